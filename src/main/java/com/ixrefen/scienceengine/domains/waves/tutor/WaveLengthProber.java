/*
 * Asks the learner to find the ball one wavelength behind a marked ball. A marker circle made in
 * the constructor is added to the stage and centred on the wave box in prepareStage. teach runs
 * the simulation through a 4-unit delay, stops the view, and marks a random ball near the far end.
 * It then derives the wavelength from the wave maker's frequency and the box tension and hands the
 * single target to the shared WaveBallSelector. systemReadyToFinish reports after 3 delay units.
 */
package com.ixrefen.scienceengine.domains.waves.tutor;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.core.view.SimulatedTimeScaleAction;
import com.ixrefen.scienceengine.domains.waves.model.ComponentType;
import com.ixrefen.scienceengine.domains.waves.model.WaveBox;
import com.ixrefen.scienceengine.domains.waves.model.WaveMaker;
import com.ixrefen.scienceengine.domains.waves.view.WaveBoxActor;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.Arrays;

public class WaveLengthProber extends AbstractTutor {
    private WaveBox waveBox;
    private WaveBoxActor waveBoxActor;
    private WaveBallSelector waveBallSelector;
    private Vector3 pos = new Vector3();
	private WaveMaker waveMaker;
	private int targetBall;
	private Actor ballCircle;

    public WaveLengthProber(ITutor.ITutorType tutorType, Topic topic, AbstractTutorGroup parentTutor, TutorData tutorData) {
        super(tutorType, topic, parentTutor, tutorData);
        // Built with the tutor as owner; prepareStage adds it to the stage view.
        this.ballCircle = FixtureFactory.populateComponent(this, null, WaveBallSelector.FixtureBallSelector, null);
    }


    @Override
    public void prepareStage() {
        super.prepareStage();
        ((Stage) getScience2DController().getView()).addActor(ballCircle);
        waveBoxActor = (WaveBoxActor) getScience2DController().getView().findActor("WaveBox");
        waveMaker = (WaveMaker) getScience2DController().getModel().findBody(ComponentType.WaveMaker);
        waveBox = (WaveBox) waveBoxActor.getBody();
        waveBallSelector = waveBoxActor.getBallSelector();
        ballCircle.setSize(waveBoxActor.getBallWidth()*1.5f, waveBoxActor.getBallHeight()*1.5f);
        // Centred on the wave box until teach moves it onto the chosen ball.
        ballCircle.setPosition(waveBoxActor.getX() + waveBoxActor.getWidth()/2 - ballCircle.getWidth()/2, 
    					waveBoxActor.getY() + waveBoxActor.getHeight()/2 - ballCircle.getHeight()/2);
    }

    @Override
    public void teach() {
    	super.teach();
        addAction(new SimulatedTimeScaleAction(getScience2DController().getModel(), 
        		Actions.sequence(Actions.delay(4), new Action() {
            @Override
            public boolean act(float delta) {
            	// The view is stopped first, so the marked ball stays where the circle is drawn.
            	getScience2DController().getView().setSpeed(0);
            	int numBalls = (int)waveBox.getNumBalls();
				// Drawn from numBalls-6 to numBalls-1 as Rand.random bounds it, e.g. around 34 to
				// 39 for 40 balls, leaving room to count back a wavelength.
				int selectedBall = Rand.random(numBalls-6, numBalls-1);
				waveBallSelector.enableSelection(true);
				WaveBox.Ball ball = waveBox.getBall(selectedBall);
		        pos.set(ball.pos).add(ball.delta);
		        // Same centring as WaveBallSelector.highlightBall: rest point plus displacement,
		        // scaled, shifted by half the circle, then offset by the box origin.
		        getScience2DController().getView().getModelCoords().modelToViewScale(pos).sub(ballCircle.getWidth()/2, 
		        		ballCircle.getHeight()/2, 0);
		        ballCircle.setPosition(waveBoxActor.getX() + pos.x, 
		        					   waveBoxActor.getY() + pos.y);
		        // Wavelength in ball steps: frequency 0.05 and tension 1 give 1/(0.05*10) = 2, so
		        // ball 36 targets 34. With a positive frequency, tension 11 makes the divisor zero
		        // and the result infinite, and the max below then gives 1.
		        float waveLength = 1/(waveMaker.getFrequency()*(11 - waveBox.getTension()));
				// The target is kept at 1 or above if the wavelength exceeds the chosen ball's index.
				targetBall = Math.max(1, Math.round(selectedBall - waveLength));
				// The selector accepts the target or either neighbour, so for target 34 any of 33
				// to 35 passes.
				waveBallSelector.setTargetBalls(WaveLengthProber.this, Arrays.asList(targetBall));
                return true;
            }
        })));
    }

    @Override
    public void systemReadyToFinish(ITutor child, boolean success) {
        // The delay runs on the wave-box actor; success then closes selection and failure reopens
        // it for another try.
        waveBoxActor.addAction(Actions.sequence(Actions.delay(3), new Action() {
            @Override
            public boolean act(float delta) {
                WaveLengthProber.super.systemReadyToFinish(child, success);
                waveBallSelector.enableSelection(!success);
                return true;
            }
        }));
    }


}
