/*
 * Base for listeners that play a click sound and run a subclass command, either right when the
 * touch goes down or after a full click.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.core.model.CoreParameter;

/**
 * Listener which when clicked will call a command to be implemented by each implementor
 */
public abstract class CommandClickListener extends ClickListener {
    private boolean touchDownTriggers;
    protected Actor actor;

    /**
     * Leaves actor null and touchDownTriggers false, so commands run on a full click and use the
     * event target as their actor.
     */
    public CommandClickListener() {
    }

    public CommandClickListener(Actor actor) {
        this(actor, true);
    }

    public CommandClickListener(Actor actor, boolean touchDownTriggers) {
        this.actor = actor;
        this.touchDownTriggers = touchDownTriggers;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (touchDownTriggers) {
            clicked(event, x, y);
            // Returning false means this listener gets no touchUp for this touch, so clicked does
            // not run a second time.
            return false;
        } else {
            return super.touchDown(event, x, y, pointer, button);
        }
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
        // With no named actor, the event target is used as the actor only while the command runs
        // and is then cleared, and no click event is logged.
        if (this.actor == null || this.actor.getName() == null) {
            this.actor = event.getTarget();
            doCommand();
            this.actor = null;
            return;
        }
        AbstractLearningGame.getEventLogger().logEvent(this.actor, CoreParameter.Click, false);
        doCommand();
    }

    abstract public void doCommand();
}
