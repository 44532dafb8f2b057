/*
 * Runs a group of child tutors side by side and finishes once a set number of them have reported
 * finished. Each report from a child raises finishCount. When it equals getCount(), the group's
 * success becomes the AND of all children's success and is passed to the parent. A null report
 * restarts the round. Going back to Teaching from SystemFinished recounts the children that
 * already succeeded and sends only the others back to teaching.
 */
package com.ixrefen.scienceengine.tutor.worker;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;

public class Array extends AbstractTutorGroup {

    /**
     * Number of child finish reports in the current round. It is reset in prepareStage, on a null
     * report and on re-teaching.
     */
    private int finishCount;

    public Array(TutorType tutorType, Topic subTopic,
                 AbstractTutorGroup parentTutor, TutorData tutorData) {
        super(tutorType, subTopic, parentTutor, tutorData);
    }

    @Override
    public void systemReadyToFinish(ITutor child, boolean state) {
        if (child == null) {
        	// Called at start of recursion: the children answer afresh, so the count starts again
        	finishCount = 0;
            for (ITutor tutor : childTutors) {
                ((AbstractTutor) tutor).initializeForTeaching();
            }
            // Pending rule events are processed only after every child has been reinitialised.
            getScience2DController().getRules().processEvents();
            return;
        } 
        ++finishCount;
        // Only exact equality fires. With count 2 and three children, the group reports after the
        // second finish, and later reports only raise the count.
        if (finishCount == getCount()) { // all children have finished
       		// Set our condition same as children's final condition
            success = true;
            for (ITutor currentTutor : childTutors) {
	            // The non-short-circuit & queries every child, and a null result counts as
	            // failure.
	            success = success & Boolean.TRUE.equals(currentTutor.isSuccess());        			
            }
        	changeState(ITutor.TutorState.SystemFinished);
        	getParentTutor().systemReadyToFinish(this, success);
        }
    }

    @Override
    public void changeState(ITutor.TutorState state) {
    	// Example: with three children of which two succeeded, finishCount becomes 2 and only the
    	// failed one goes back to Teaching, with its success points set to its failure points.
    	if (state == ITutor.TutorState.Teaching && getState() == ITutor.TutorState.SystemFinished ) {
    		finishCount = 0;
    		for (ITutor currentTutor : childTutors) {
    			if (Boolean.TRUE.equals(currentTutor.isSuccess())) {
    				finishCount++;
    			} else {
    				((AbstractTutor) currentTutor).changeState(ITutor.TutorState.Teaching);
    				((AbstractTutor) currentTutor).setSuccessPoints(((AbstractTutor) currentTutor).getFailurePoints());
    			}
    		}
    	}
    	super.changeState(state);
    }
    
    @Override
    public void userReadyToFinish(boolean answer) {
    	if (answer) {
	    	float percentProgress = 0, totalLevels = 0;
	    	for (ITutor childTutor : childTutors) {
	    		childTutor.finish();
	    		// stats slot 2 holds progress, weighted by each child's levels
	    		percentProgress += childTutor.getStats()[2] * childTutor.getMaxLevel();
	    		totalLevels += childTutor.getMaxLevel();
	    	}
	    	// Example: children at 100 with 2 levels and at 50 with 1 level give (200 + 50) / 3 =
	    	// 83.3.
	    	this.getStats()[2] = percentProgress / totalLevels;
    	}
    	super.userReadyToFinish(answer);
    }
    @Override
    public void childFinished() {
    } 

    @Override
    public void teach() {
    	for (ITutor tutor : childTutors) {
    		tutor.teach();
    	}
        super.teach(); 
        getTutorHelper().enableSubmit(true);
    }

    @Override
    public void prepareStage() {
        // Rules stay disabled while children are added, prepared and loaded, and are enabled again
        // only after that.
        for (ITutor currentTutor : childTutors) {
            addActor((AbstractTutor) currentTutor);
            currentTutor.prepareToTeach();
        }
        getScience2DController().getRules().enableRules(false);

        super.prepareStage();
        finishCount = 0;
        // A null count means every child has to finish.
        if (tutorData.count == null) setCount(childTutors.size());
        int index = 0;
        for (ITutor child : childTutors) {
            // Each child gets its position in the list as its tutor index.
            child.setTutorIndex(index++);
            child.loadStage();
        }
        getScience2DController().getModel().setScope(-1);
        getScience2DController().getRules().enableRules(true);
        getTutorHelper().setActiveTutor(this);
    }

    @Override
    public void abort(boolean sendMessageToParent) {
        // The state check makes the abort run only once. Children are aborted with false, so they
        // don't send a message back to this group.
        if (getState() != ITutor.TutorState.Aborted) {
            changeState(ITutor.TutorState.Aborted);
            for (ITutor tutor : childTutors) {
            	tutor.abort(false);
            }
            super.abort(sendMessageToParent);
        }
    }

    @Override
    public int getMaxLevel() {
    	// The group uses the first child's level count as its own.
    	return childTutors.get(0).getMaxLevel();
    }
}
