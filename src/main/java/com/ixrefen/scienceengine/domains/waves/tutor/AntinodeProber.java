/*
 * Finds which wave-box balls swing widest and asks the learner to pick one of them. Each frame,
 * act widens each ball's recorded minimum and maximum vertical displacement and tracks the ball
 * with the largest range. teach clears those ranges, lets the simulation run through a 5-unit
 * delay, then polls until that ball is high on its swing. It then freezes the view and hands the
 * local peaks of swing range to the shared WaveBallSelector as targets. prepareStage must run
 * first, since it creates the arrays that act and teach read.
 */
package com.ixrefen.scienceengine.domains.waves.tutor;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.view.SimulatedTimeScaleAction;
import com.ixrefen.scienceengine.domains.waves.model.WaveBox;
import com.ixrefen.scienceengine.domains.waves.view.WaveBoxActor;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.ArrayList;
import java.util.List;

public class AntinodeProber extends AbstractTutor {
    private WaveBox waveBox;
    private WaveBoxActor waveBoxActor;
    /**
     * Array index of the ball with the widest swing so far, recomputed from 0 every frame; ties
     * keep the lower index.
     */
    private int someAntinode;
    private float[] min;
    private float[] max;
    private WaveBallSelector waveBallSelector;

    public AntinodeProber(ITutor.ITutorType tutorType, Topic topic, AbstractTutorGroup parentTutor, TutorData tutorData) {
        super(tutorType, topic, parentTutor, tutorData);
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        // The arrays exist only after prepareStage, so frames before it do nothing.
        if (max == null) return;
        someAntinode = 0;
        for (int i = 0; i < waveBox.getNumBalls(); i++) {
            // Slot i records ball number i+1, so getBall is always called one higher than the
            // array index.
            WaveBox.Ball ball = waveBox.getBall(i + 1);
            if (max[i] < ball.delta.y) max[i] = ball.delta.y;
            else if (min[i] > ball.delta.y) min[i] = ball.delta.y;
            if (max[i] - min[i] > max[someAntinode] - min[someAntinode]) someAntinode = i;
        }
    }


    
    @Override
    public void prepareStage() {
        super.prepareStage();
        waveBoxActor = (WaveBoxActor) getScience2DController().getView().findActor("WaveBox");
        waveBox = (WaveBox) waveBoxActor.getBody();
        // One slot per ball, numbered as in act.
        max = new float[(int) waveBox.getNumBalls()];
        min = new float[max.length];
        waveBallSelector = waveBoxActor.getBallSelector();
    }

    @Override
    public void teach() {
        super.teach();
        // Reset the observed extremes, then wait for the largest swinging ball to move away from its maximum
        for (int i = 0; i < min.length; i++) min[i] = max[i] = 0;
        addAction(new SimulatedTimeScaleAction(getScience2DController().getModel(), 
        		Actions.sequence(Actions.delay(5), new Action() {

            @Override
            public boolean act(float delta) {
                // Check if you have transitioned from max or min to some intermediate point
                WaveBox.Ball ball = waveBox.getBall(someAntinode+1);
                // Passes when the displacement is above 60% of the recorded maximum: max 10 and y
                // 7 give 3 < 4, while y 5 gives 5, not below 4, so false is returned and the check
                // repeats next frame. max > 0 keeps a ball that never rose from passing.
                if (max[someAntinode] - ball.delta.y < 0.4f * max[someAntinode] &&
                        max[someAntinode] > 0) {
                    // Speed goes to zero before selection opens, so the wave holds still while the
                    // learner picks.
                    getScience2DController().getView().setSpeed(0);
                    waveBallSelector.enableSelection(true);
                    waveBallSelector.setTargetBalls(AntinodeProber.this, 
                    		findNodesOrAntinodes());
                } else return false;
                return true;
            }
        })));
    }

    @Override
    public void systemReadyToFinish(ITutor child, boolean success) {
        // Reporting waits 2 delay units; success then closes selection and failure reopens it so
        // the learner can try again.
        addAction(Actions.sequence(Actions.delay(2), new Action() {
            
            @Override
            public boolean act(float delta) {
                AntinodeProber.super.systemReadyToFinish(child, success);
                waveBallSelector.enableSelection(!success);
                return true;
            }
        }));
    }

	private List<Integer> findNodesOrAntinodes() {
		List<Integer> nodes = new ArrayList<Integer>();
		// A ball counts when its range beats both neighbours. At loop step i, previousDiff, diff
		// and nextDiff hold slots i-2, i-1 and i, so adding i gives the ball number of slot i-1,
		// the numbering getBall and the selector use. For example, ranges 1, 3, 2 in slots 0 to 2
		// add 2. The end slots are never peaks.
		float previousDiff = max[0] - min[0];
		float diff = max[1] - min[1];
		for (int i = 2; i < waveBox.getNumBalls(); i++) {
			float nextDiff = max[i] - min[i];
			if (diff > previousDiff && diff > nextDiff)
				nodes.add(i);
			previousDiff = diff;
			diff = nextDiff;
		}
		return nodes;
	}
}
