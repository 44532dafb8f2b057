/*
 * Group that draws a train from ScreenUtils plus a coach taken from the view's "Coach" drawing
 * actor, and can loop itself across the screen. Each frame, act snapshots the drawing when it has
 * changed and, the first time one is found, adds its coach to this group.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.model.CoreComponentType;
import com.ixrefen.scienceengine.core.model.Science2DBody;

public class ScienceTrainActor extends Group {

    private final IScience2DView science2DView;
	/**
	 * Null until the first frame that finds the drawing actor; after that it is kept as is.
	 */
	Actor coach;

    public ScienceTrainActor(Science2DBody body, IScience2DView science2DView, Skin skin) {
    	setName(CoreComponentType.ScienceTrain.name());
    	body.setActive(true);
        this.science2DView  = science2DView;
        addActor(ScreenUtils.createScienceTrain(50));
	}

	@Override
	public void act(float delta) {
        super.act(delta);
    	// Looked up by name every frame; null when the view has no such actor.
    	CoachDrawingActor coachDrawing = ((CoachDrawingActor)science2DView.findActor("Coach"));
    	if (coachDrawing != null) {
    		if (coachDrawing.hasChangedSinceSnapshot()) {
    			coachDrawing.takeSnapshot();
    		}
			// The coach is fetched and added only once, so later drawing changes only refresh the
			// snapshot.
			if (coach == null) {
				if (coach != null) coach.remove();
				coach = coachDrawing.getCoach();
				// Put to the left of the train by its own width plus a scaled offset.
				coach.setPosition(ScreenCoords.getScaledX(-250) - coach.getWidth(), ScreenCoords.getScaledY(-20));
		    	addActor(coach);
			}
		}
	}

	public void reset() {
        // Stops the loop; the group stays where it is.
        clearActions();
	}

	public void animate() {
    	// Repeats forever: jump to x 0 at the current y, move right one viewport width over 10
    	// seconds, then jump back at once.
    	addAction(
    			Actions.repeat(-1,
    			Actions.sequence(
	    			Actions.moveTo(0, getY()),
			    	Actions.moveBy(ScreenCoords.VIEWPORT_WIDTH, 0, 10),
	    			Actions.moveBy(-ScreenCoords.VIEWPORT_WIDTH, 0))));
	}
}
