package com.ixrefen.scienceengine.tutor;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.controller.IScience2DController;

import java.util.ArrayList;
import java.util.List;

/**
 * Composite tutor holding child tutors; numChildren and tutorBeginTime are sized only when
 * initialize runs, so addTutor after that is not reflected in numChildren.
 */
public abstract class AbstractTutorGroup extends AbstractTutor {

	protected int numChildren;
	protected float[] tutorBeginTime;

	public AbstractTutorGroup(ITutor.ITutorType tutorType, Topic subTopic, 
			AbstractTutorGroup parentTutor, TutorData tutorData) {
		super(tutorType, subTopic, parentTutor, tutorData);
		childTutors = new ArrayList<ITutor>();
	}
	
	/**
	 * Maximum number of questions to be asked per Parent tutor
	 * Will decide number of children to be picked for an Abstract tutor
	 * @param count
	 */
	public void setCount(int count) {
		this.tutorData.count = count;
	}
	
	protected int getCount() {
		return tutorData.count;
	}
	
	@Override
	public void prepareToTeach() {
		super.prepareToTeach();
		// An explicit usePoints in the data wins; otherwise points are off for every type except
		// Root.
		if (tutorData.usePoints != null) {
			setUsePoints(tutorData.usePoints);
		} else {
			// Only Root keeps its default usePoints setting.
			if (getType() != TutorType.Root) {
				setUsePoints(false);
			}
		}
		getScience2DController().getRules().addRule(this, tutorData.success);
	}

	@Override
	public List<String> getLearnings() {
		List<String> learnings = new ArrayList<String>();
		// Iterates up to numChildren rather than childTutors.size(), so tutors added after
		// initialize are skipped.
		for (int i=0; i<numChildren; i++)
		{
			learnings.addAll(childTutors.get(i).getLearnings());
		}
		// A card's goal heads its learnings in upper case, but only when some child contributed
		// any.
		if (learnings.size() > 0 && isCard()) learnings.add(0, getGoal().toUpperCase()); 
		return learnings;
	}
	
	public int getNumChildren() {
		return numChildren;
	}
	
	/**
	 * Initialize a tutor and its children.
	 * This method should be called while creating a new ITutor. 
	 * @param childTutors
	 */
	public void initialize(List<ITutor> childTutors) {
		this.childTutors = childTutors;
		// if this is a parent tutor
		if (childTutors.size() > 0) {
			// Stats are rebuilt by summing over children, so they start from zero here;
			// searchTutors(null) yields {units, minutes}.
			tutorData.minutes = 0;
			tutorData.numUnits = 0; 
			tutorData.units = new ArrayList<Unit>();
			for (ITutor child: childTutors) {
				// Set current as parent for all the children tutors. 
				child.setParentTutor(this);
				// Add all goals for child refs
				refs.addAll(child.getRefs());
				// Process child for stats
				int[] childMatch = child.searchTutors(null);
				tutorData.minutes += childMatch[1];
				tutorData.numUnits += childMatch[0];
				// If child is a card then do not add the child's 
				// units to current tutor's list.
				if (!child.isCard() && (getType() != TutorType.Array || tutorData.units.isEmpty()))
					tutorData.units.addAll(child.getUnits());
				science2DController = null;
			}
		}
		// Initialize all maps
		clear();
		numChildren = childTutors.size();
		// One extra slot beyond the child count, so index numChildren is valid.
		tutorBeginTime = new float[childTutors.size() + 1];
	}
	
	public void addTutor(ITutor tutor) {
		if (tutor != null) {
			childTutors.add(tutor);
		}
	}
	
	@Override
	public List<ITutor> getChildTutors() {
		return childTutors;
	}
	
	/**
	 * Records stats for each tutortype. Necessary for assessment.
	 */
	@Override
	public void recordStats() {
		// First calculate current tutor's stats. 
		// Then update current tutor's stats to parent tutor.
		TutorUtils.calculateStats(getStats(), getChildTutors(), numChildren, 
				isCard()? getType().name() : null);
		super.recordStats();
	}
	
	@Override
	public void resetScience2DController(IScience2DController science2DController) {
		// Stops when the controller is already set, which also prevents repeated descent into
		// children.
		if (getScience2DController() == science2DController) return;
		super.resetScience2DController(science2DController);
		for (ITutor tutor: childTutors)
			((AbstractTutor) tutor).resetScience2DController(science2DController);
	}

}
