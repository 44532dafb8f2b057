/*
 * Lets the learner pick a wave-box ball by touch and judges the pick against a target list.
 * Touches are scaled to model coordinates, WaveBox reports the ball hit, and a yellow ring is
 * moved onto it. On release, green rings mark the targets and the tutor given to setTargetBalls is
 * told whether the pick was right. All rings are added to the wave-box actor's parent, so their
 * positions add that actor's origin.
 */
package com.ixrefen.scienceengine.domains.waves.tutor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.domains.waves.model.WaveBox;
import com.ixrefen.scienceengine.domains.waves.view.WaveBoxActor;
import com.ixrefen.scienceengine.tutor.ITutor;

import java.util.List;

/**
 * A listener to select the ball 
 *
 */
public final class WaveBallSelector extends ClickListener {
    /**
     * Scratch vector reused by selectBall and highlightBall; each call overwrites it.
     */
    private Vector3 pos = new Vector3();
    public static final Fixture FixtureBallSelector = new Fixture("", FixtureType.Image, null, null,
            40f, 40f, -1, Color.YELLOW, "waves/ballselector");
    private WaveBoxActor waveBoxActor;
    private ModelCoords modelCoords;
    private WaveBox waveBox;
    private Actor selectionCircle;
    /**
     * Fixed pool of target rings; touchUp uses one per target, so a target list may hold at most
     * 15 balls.
     */
    private Actor[] targetCircle = new Actor[15];
    /**
     * -1 means no ball is selected, and highlightBall hides the ring for it.
     */
    private int selectedBall = -1;
    private boolean isSelectionEnabled = true;
    private List<Integer> targetBalls;
    private ITutor tutor;
    public WaveBallSelector(WaveBoxActor waveBoxActor, ModelCoords modelCoords) {
        this.waveBoxActor = waveBoxActor;
        this.modelCoords = modelCoords;
        this.waveBox = (WaveBox)waveBoxActor.getBody();
        // Add selectionCircle to the parent of waveBoxActor, not to the actor itself
        this.selectionCircle = FixtureFactory.populateComponent(waveBoxActor.getParent(), 
                null, FixtureBallSelector, null);
        // The selection ring is 1.8 times the ball size and the target rings 1.5 times, so a pick
        // on a target shows both.
        this.selectionCircle.setSize(waveBoxActor.getBallWidth() * 1.8f, waveBoxActor.getBallHeight() * 1.8f);
        this.selectionCircle.setVisible(false);
        for (int i = 0; i < targetCircle.length; i++) {
            targetCircle[i] = FixtureFactory.populateComponent(waveBoxActor.getParent(), 
                    null, FixtureBallSelector, null);
            targetCircle[i].setColor(Color.GREEN);
            this.targetCircle[i].setSize(waveBoxActor.getBallWidth() * 1.5f, waveBoxActor.getBallHeight() * 1.5f);
            this.targetCircle[i].setVisible(false);
        }
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer,
            int button) {
        // Returning false means scene2d sends this listener no drag or release for the touch;
        // cancel clears ClickListener's pressed state.
        boolean accept = super.touchDown(event, x, y, pointer, button) 
        		&& isSelectionEnabled;
        if (accept) selectBall(x, y);
        else cancel();
        return accept;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        super.touchDragged(event, x, y, pointer);
        // Each drag event reselects, so the ring follows the finger from ball to ball.
        selectBall(x, y);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer,
            int button) {
        super.touchUp(event, x, y, pointer, button);
        selectBall(x,y);
        // Targets are shown only on release, after the pick. The answer counts if the picked ball
        // is a target or next to one: targets [4, 8] with ball 7 pass through contains(8), while a
        // miss (-1) passes only if 0, -1 or -2 is a target.
        if (targetBalls != null) {
        	for (int i = 0; i < targetBalls.size(); i++)
        		highlightBall(targetBalls.get(i), targetCircle[i]);
            if (tutor != null) {
                tutor.systemReadyToFinish(null, targetBalls.contains(selectedBall) || 
       			     targetBalls.contains(selectedBall + 1) || 
       			     targetBalls.contains(selectedBall - 1));
            }
        }
    }

    public void enableSelection(boolean enable) {
		isSelectionEnabled = enable;
		// Hides the pick and every shown target ring; the target list and tutor stay set until
		// setTargetBalls replaces them.
		selectionCircle.setVisible(false);
		selectedBall = -1;
        if (targetBalls != null) {
        	for (int i = 0; i < targetBalls.size(); i++)
        		targetCircle[i].setVisible(false);
        }
    }
    
	private void selectBall(float x, float y) {
    	this.pos.set(x,y,0);
        this.modelCoords.viewToModelScale(pos);
    	this.selectedBall = ((WaveBox)waveBoxActor.getBody()).collidesWithBall(
    			pos, false, 0.7f, 20);
        Gdx.app.log("com.ixrefen.scienceengine", "selected ball: " + selectedBall + " targets: " + targetBalls);
        this.highlightBall(selectedBall, selectionCircle);
    }
	
	/**
	 * Public way to move the selection ring to the selected ball's current position.
	 */
	public void hightlightSelectedBall() {
		highlightBall(selectedBall, selectionCircle);
	}

	private void highlightBall(int selectedBall, Actor selectionCircle) {
		if (selectedBall == -1) {
            selectionCircle.setVisible(false);
        } else {
	        WaveBox.Ball ball = waveBox.getBall(selectedBall);
	        // The ball's place is its rest point plus its current displacement, scaled to view
	        // units and shifted by half the ring so the ring centres on it, then offset by the
	        // actor's origin because the rings live in its parent.
	        pos.set(ball.pos).add(ball.delta);
	        modelCoords.modelToViewScale(pos).sub(selectionCircle.getWidth()/2, 
	        		selectionCircle.getHeight()/2, 0);
	        selectionCircle.setPosition(waveBoxActor.getX() + pos.x, 
            waveBoxActor.getY() + pos.y);
	        selectionCircle.setVisible(true);
	        // Brings the ring to the front of its parent so it draws over the balls.
	        selectionCircle.toFront();
        }
	}

	public void setTargetBalls(ITutor tutor, List<Integer> targetBalls) {
		this.tutor = tutor;
		this.targetBalls = targetBalls;
	}

}
