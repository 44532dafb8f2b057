/*
 * Label that, for users whose active profile marks them as translation volunteers, opens a
 * translation dialog on a double tap; for anyone else it ignores touch. While preventLayout is
 * true, validate does nothing, so the current layout and any search highlighting stay frozen.
 * Clearing the flag invalidates the label so the next validate lays it out again.
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.dialogs.I18nDialog;
import com.ixrefen.scienceengine.tutor.ActiveText;

public final class TextActionLabel extends SearchableLabel {
    private boolean preventLayout = false;

    public TextActionLabel(CharSequence text, Skin skin, String fontName,
            Color color, boolean isSearchable) {
        super(text, skin, fontName, color, isSearchable);
        // Touch is off by default, so only volunteers get the listener and input.
        setTouchable(Touchable.disabled);
        if (AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile()
                .isI18nVolunteer()) {
            setTouchable(Touchable.enabled);
            addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    if (getTapCount() != 2)
                        return;
                    Actor actor = TextActionLabel.this;
                    // Walks up the parents to the nearest ActiveText ancestor. That ancestor's
                    // text is used; failing that, the constructor's initial text is used, not the
                    // current one.
                    while (actor != null && !(actor instanceof ActiveText)) {
                        actor = actor.getParent();
                    }
                    String s = (actor != null) ? ((ActiveText) actor)
                            .getActiveText() : text.toString();
                    new I18nDialog(skin, s).show(getStage());
                }
            });
        }
    }

    public void validate() {
        // Returning early also skips SearchableLabel's highlighting pass.
        if (preventLayout) {
            return;
        }
        super.validate();
    }

    public void setText(CharSequence text) {
        super.setText(text);
    }

    public void setPreventLayout(boolean preventLayout) {
        this.preventLayout = preventLayout;
        if (!preventLayout) {
            // Invalidation happens only on re-enabling, so text changes made while layout was
            // blocked are applied.
            super.invalidate();
        }
    }

}
