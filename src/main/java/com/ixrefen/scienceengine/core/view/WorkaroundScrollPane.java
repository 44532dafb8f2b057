/*
 * A ScrollPane whose draw puts back the batch colour it found on entry, so any colour the pane's
 * own drawing leaves on the batch does not tint actors drawn after it.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class WorkaroundScrollPane extends ScrollPane {

    /**
     * Reused each frame to hold the entry colour without allocating.
     */
    private Color c = new Color();

    public WorkaroundScrollPane(Actor widget) {
		super(widget);
	}

	public WorkaroundScrollPane(Actor widget, ScrollPaneStyle style) {
		super(widget, style);
	}

	public WorkaroundScrollPane(Actor widget, Skin skin) {
		super(widget, skin);
	}

	public WorkaroundScrollPane(Actor widget, Skin skin, String styleName) {
		super(widget, skin, styleName);
	}

	@Override
    public void draw (Batch batch, float parentAlpha) {
		c.set(batch.getColor());
		super.draw(batch, parentAlpha);
		batch.setColor(c);
	}
}
