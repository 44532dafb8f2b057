/*
 * Declares what every node of the tutor tree offers to the screens and to other tutors: its
 * identity and content (goal, refs, units), its place in the tree (parent, children, active
 * child), its outcome and stats, and the lifecycle calls that drive it. A teacher calls
 * prepareToTeach, prepareStage or loadStage, then teach, and the tutor ends through
 * systemReadyToFinish and userReadyToFinish, through finish, or through abort. ITutorType gives
 * each tutor its category, card order and points. The shared Comparator uses that order to line up
 * the cards of a subtopic.
 */
package com.ixrefen.scienceengine.tutor;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.controller.IModelConfig;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A tutor: a node of the tutor tree that teaches one goal, alone or through its child tutors.
 * Lifecycle: Constructed, PreparedToTeach, Teaching, SystemFinished, Finished (or Aborted).
 * Stats: [0] attempts, [1] successes, [2] progress % (0..100), [3] time spent (s), [4] unused,
 * [5] points, [6] score (0..1).
 */
public interface ITutor {

	/**
	 * Describes a kind of tutor. name() has the same signature as the enum method, so an enum such
	 * as TutorType implements it with no extra code.
	 */
	public interface ITutorType {
		public String name();
		public int getSuccessPoints();
		public int getFailurePoints();
		public String getTextureName();
		public Category getCategory();
		public boolean isManager();
		public Topic getTopic();
		public Order getOrder();
	}

	/** What the learner does; stats are kept per category, so no more than these four. */
	public enum Category {Learn, Apply, Test, None};

	/** Order of the cards of a subtopic (the unshown Preview last: a card is locked until the one before it is done). */
	public enum Order {Learn, Video, Application, Challenge, Play, Review, Preview};

	public enum TutorState {Constructed, PreparedToTeach, Teaching, SystemFinished, Finished, Aborted};

	/**
	 * Plain serializable record of a unit a card covers. The no-argument constructor leaves every
	 * field null, and the two-argument one sets only title and description.
	 */
	public static class Unit implements Serializable {
		public String title;
		public String description;
		public String tutorId;
		public String[] keyterms;
		public String[] images;

		public Unit() {
		}

		public Unit(String title, String description) {
			this.title = title;
			this.description = description;
		}
	}

	/** Orders tutors by the order of their type, then by id. */
	public static final java.util.Comparator<ITutor> Comparator = new java.util.Comparator<ITutor>() {
		@Override
		public int compare(ITutor t1, ITutor t2) {
			// Enum values compare by declaration position, so a Learn tutor sorts before a Video
			// tutor and Preview sorts last. Ties fall back to the string order of ids, so "a10"
			// sorts before "a2". Both tutors need a non-null type and id.
			int c = t1.getType().getOrder().compareTo(t2.getType().getOrder());
			return c != 0 ? c : t1.getId().compareTo(t2.getId());
		}
	};

	public String getId();
	public String getGoal();
	public ITutorType getType();
	public Topic getTopic();
	public Topic getSubTopic();
	public Set<String> getRefs();
	public List<Unit> getUnits();
	public int getNumUnits();
	public boolean isCard();
	public boolean isTutorManager();

	/** Child tutors, or null for a leaf. */
	public List<ITutor> getChildTutors();
	public ITutor getParentTutor();
	/**
	 * Takes the concrete group, while getParentTutor hands back only the interface.
	 */
	public void setParentTutor(AbstractTutorGroup parentTutor);
	public int getActiveChildIndex();
	public void goTo(ITutor childTutor, int level);
	public ITutor findTutor(String id);
	/** Adds to matches this tutor or its descendants whose refs meet the given refs. */
	public void matchesRefs(Collection<ITutor> matches, Set<String> refs);
	/** Returns {number of units, minutes} of the tutors matching the (lower case) spec; null matches all. */
	public int[] searchTutors(String lowerCaseSpec);

	public TutorState getState();
	/** Null until answered. */
	public Boolean isSuccess();
	public float[] getStats();
	public void recordStats();
	/** Seconds spent teaching this tutor. */
	public float getSimulationTimeElapsed();
	public List<String> getLearnings();
	public int getLevel();
	public void setLevel(int level);
	public int getMaxLevel();
	public void setUsePoints(boolean usePoints);
	public void setTutorIndex(int tutorIndex);

	/**
	 * Starts the lifecycle order that the rest of this group follows: prepareToTeach, then
	 * prepareStage or loadStage, then teach.
	 */
	public void prepareToTeach();
	public void prepareStage();
	public void loadStage();
	public void teach();
	/**
	 * The system reports an outcome here. TutorHelper's Submit button calls it with a null child
	 * and true.
	 */
	public void systemReadyToFinish(ITutor child, boolean success);
	/**
	 * The learner confirms the end. TutorHelper's Next button calls it only once the tutor is
	 * SystemFinished, or at once for an MCQ that is still Teaching.
	 */
	public void userReadyToFinish(boolean immediate);
	public void finish();
	public void childFinished();
	public void abort(boolean sendMessageToParent);

	public IModelConfig<?> findConfig(String name);

	/** Releases the assets the tutor loaded for itself. */
	public void disposeAssets();
}
