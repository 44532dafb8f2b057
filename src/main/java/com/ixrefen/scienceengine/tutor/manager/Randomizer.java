/*
 * Teaches a shuffled subset of its children. The count limits the subset, and a count of 0 allows
 * up to 1000. filterRefs can first drop children by their refs. The full child list is saved
 * before the first filtering or shuffling, and resetScience2DController restores it and clears
 * stats. prepareToTeach shuffles, truncates and positions before teaching.
 */
package com.ixrefen.scienceengine.tutor.manager;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.TutorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Simple tutor manager that plays a random selection of tutors
 */
public class Randomizer extends AbstractTutorManager {

	private static final int REVIEWER_MAX = 1000;
	/**
	 * This snapshot is taken before the first removal or truncation, so a reset can restore every
	 * child.
	 */
	private List<ITutor> originalChildTutors;

	public Randomizer(TutorType tutorType, Topic subTopic, AbstractTutorGroup parentTutor, TutorData tutorData) {
		super(tutorType, subTopic, parentTutor, tutorData);
		tutorData.count = tutorData.count == null ? 0: tutorData.count;
	}

	public void filterRefs(TutorUtils.RefsFilter refsFilter) {
		if (originalChildTutors == null) {
			originalChildTutors = new ArrayList<ITutor>(childTutors);
		}
		ListIterator<ITutor> it = childTutors.listIterator();
		Set<String> refs = new HashSet<String>();
		while (it.hasNext()) {
			ITutor tutor = it.next();
			refs.clear();
			refs.addAll(tutor.getRefs());
			// Points are switched off for every child checked, including those dropped.
			tutor.setUsePoints(false);
			// A child with no refs is always dropped; a null filter keeps every child that has
			// refs.
			if (refs.isEmpty() || (refsFilter != null && ! refsFilter.filter(refs))) {
				it.remove();
			} else {
				tutor.setParentTutor(this);
			}
		}
		// numChildren must match the filtered list, because the inherited end-of-sequence check
		// compares against it.
		numChildren = childTutors.size();
	}

	@Override
	public void resetScience2DController(IScience2DController science2DController) {
		if (originalChildTutors != null) childTutors = new ArrayList<ITutor>(originalChildTutors);
		stats = null;
		subtopic = science2DController.getSubTopic();
		if (getScience2DController() != science2DController)
			super.resetScience2DController(science2DController);
	}

	@Override
	public void prepareToTeach() {
		super.prepareToTeach();
		randomizeChildTutors();
		// Reset succeeded count
		getStats()[1] = 0;
	}

	@Override
	public void childFinished() {
		log.info("Randomizer finished: " + getId());
		super.childFinished();
		// Success is forced true only after the inherited step, which may already have reported to
		// the parent.
		success = true;
	}

	private void randomizeChildTutors() {
		if (originalChildTutors == null) {
			originalChildTutors = new ArrayList<ITutor>(childTutors);
		}
		getStats()[1] = 0;  // reset succeeded count
		Utils.shuffle(childTutors);
		// With 12 children, a count of 5 gives 5, and a count of 0 gives min(12, 1000) = 12.
		numChildren = Math.min(childTutors.size(), getCount() == 0 ? REVIEWER_MAX: getCount());
		childTutors = childTutors.subList(0, numChildren);
		// Repositioning happens after truncation so the index falls within the shorter list.
		positionCurrentTutor();
	}

	public void resetForReview(Topic subtopic) {
		this.subtopic = subtopic;
		for (ITutor child: getChildTutors()) {
			((AbstractTutor) child).setScopeParent(this);
		}
	}

}
