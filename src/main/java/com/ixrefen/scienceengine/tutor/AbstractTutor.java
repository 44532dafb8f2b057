/*
 * Defines the shared behaviour of every tutor: identity, searching a tutor tree, per-user stats,
 * state changes and loading a stage into the simulation controller. A tutor is built from
 * TutorData, whose text is translated once, and is then driven by its parent through
 * prepareToTeach, prepareStage or loadStage, and teach. A result goes up through
 * systemReadyToFinish, then finish records stats, clears the tutor's rules and calls the parent's
 * childFinished. Timing, stats and the controller are resolved lazily, so the same tutor object
 * can serve several users and screens.
 */
package com.ixrefen.scienceengine.tutor;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Logger;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.loaders.CircuitLoader;
import com.ixrefen.scienceengine.app.services.loaders.GraphLoader;
import com.ixrefen.scienceengine.app.services.loaders.PermissionsLoader;
import com.ixrefen.scienceengine.app.services.loaders.ReactionLoader;
import com.ixrefen.scienceengine.core.controller.IConfigBody;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.rules.RuleData;
import com.ixrefen.scienceengine.core.rules.Science2DRules;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.core.view.Scoreboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of all tutors. A tutor is a scene2d group (so it can carry actors and actions while it
 * teaches) and a config body (so rules can refer to its configs as Tutor.X or localId.X).
 * Its full id is "subTopicId$localId"; the actor name is the full id, the body name the local id.
 */
public abstract class AbstractTutor extends Group implements ITutor, IConfigBody {

	/**
	 * Shared with translate and the loaders; the translation is written back into it, so every
	 * tutor built later from the same data sees it.
	 */
	protected TutorData tutorData;
	protected List<ITutor> childTutors;
	/**
	 * Reference tags from the data; matchesRefs compares them only at leaves.
	 */
	protected Set<String> refs;
	/**
	 * Null until a result arrives; teach and initializeForTeaching reset it to null.
	 */
	protected Boolean success;
	/**
	 * Cached per-user stats; getStats refills it whenever the active profile changes or
	 * setScopeParent clears it.
	 */
	protected float[] stats;
	private Profile statsProfile;
	protected Topic subtopic;
	protected IScience2DController science2DController;
	protected boolean isStageLoaded;
	protected Logger log;

	private final ITutor.ITutorType tutorType;
	private final String id;
	private AbstractTutorGroup parentTutor;
	private AbstractTutorGroup scopeParent;
	private TutorState state = TutorState.Constructed;
	private int level = 1;
	private int tutorIndex = -1;
	private boolean usePoints = true;
	private int successPoints;
	private int failurePoints;
	private boolean isInitialized;
	private boolean isActive = true;
	protected float timeElapsed;
	/**
	 * Game time when the current Teaching spell began; only meaningful while state is Teaching.
	 */
	private float teachingBeginTime;
	private final List<IModelConfig<?>> configs = new ArrayList<IModelConfig<?>>();

	public AbstractTutor(ITutor.ITutorType tutorType, Topic subTopic, AbstractTutorGroup parentTutor,
			TutorData tutorData) {
		this.tutorType = tutorType;
		this.subtopic = subTopic;
		this.parentTutor = parentTutor;
		this.tutorData = tutorData;
		// For example, subtopic "ElectricCircuits" and local id "T1" give "ElectricCircuits$T1".
		this.id = subTopic.getTopicId() + "$" + tutorData.id;
		this.log = new Logger(getClass().getSimpleName(), Logger.ERROR);
		this.refs = new HashSet<String>(Arrays.asList(tutorData.refs));
		this.successPoints = tutorType.getSuccessPoints();
		this.failurePoints = tutorType.getFailurePoints();
		setName(id);
		// Progress rules are the learnings of the tutor, shown in the journal
		for (RuleData rule : tutorData.progress) {
			rule.type = RuleData.RuleType.Learning;
		}
		// The flag lives on the data, so data shared by several tutors is translated at most once.
		if (!tutorData.isTranslated) {
			translate();
		}
		// Units that name no tutor are assigned to this one; units already naming a tutor keep it.
		for (Unit unit : tutorData.units) {
			if (unit.tutorId == null) unit.tutorId = id;
		}
	}

	private void translate() {
		if (tutorData.goal != null) {
			tutorData.goal = ActiveText.getTranslatedText(id, tutorData.goal);
		}
		// Options are replaced in place within the same array.
		for (int i = 0; i < tutorData.options.length; i++) {
			tutorData.options[i] = ActiveText.getTranslatedText(id, tutorData.options[i]);
		}
		List<RuleData> rules = new ArrayList<RuleData>(Arrays.asList(tutorData.rules));
		rules.addAll(Arrays.asList(tutorData.progress));
		// Success and failure may be null, which is why the loop below checks each rule for null.
		rules.add(tutorData.success);
		rules.add(tutorData.failure);
		for (RuleData rule : rules) {
			if (rule != null && rule.activeText != null) {
				rule.activeText = ActiveText.getTranslatedText(id, rule.activeText);
			}
		}
		tutorData.isTranslated = true;
	}

	/** One-time setup done when the tutor is first prepared to teach. */
	protected void initialize() {
	}

	/** Makes the tutor ready for another attempt at the current stage. */
	public void initializeForTeaching() {
		success = null;
		changeState(TutorState.Teaching);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getGoal() {
		return tutorData.goal;
	}

	@Override
	public ITutor.ITutorType getType() {
		return tutorType;
	}

	/** The domain topic of the subtopic, e.g. Electricity for ElectricCircuits; ROOT for Review. */
	@Override
	public Topic getTopic() {
		return subtopic.getParent() != null ? subtopic.getParent() : subtopic;
	}

	@Override
	public Topic getSubTopic() {
		return subtopic;
	}

	@Override
	public Set<String> getRefs() {
		return refs;
	}

	@Override
	public List<Unit> getUnits() {
		return tutorData.units;
	}

	@Override
	public int getNumUnits() {
		// A leaf counts at least one unit even with an empty unit list; a group reports the count
		// stored in its data.
		return childTutors == null ? Math.max(1, tutorData.units.size()) : tutorData.numUnits;
	}

	@Override
	public boolean isCard() {
		return tutorData.card;
	}

	@Override
	public boolean isTutorManager() {
		return false;
	}

	@Override
	public List<ITutor> getChildTutors() {
		return childTutors;
	}

	@Override
	public AbstractTutorGroup getParentTutor() {
		return parentTutor;
	}

	@Override
	public void setParentTutor(AbstractTutorGroup parentTutor) {
		this.parentTutor = parentTutor;
	}

	/** The tutor whose subtopic scopes the stats of this tutor (a reviewer for its questions). */
	public void setScopeParent(AbstractTutorGroup scopeParent) {
		this.scopeParent = scopeParent;
		// Forces the next getStats to reload under the new scope parent's subtopic.
		this.stats = null;
	}

	@Override
	public int getActiveChildIndex() {
		return -1;
	}

	@Override
	public void goTo(ITutor childTutor, int level) {
		childTutor.setLevel(level);
	}

	/** The full or the local id, in any case: a launch link's tutor id arrives in lower case. */
	@Override
	public ITutor findTutor(String tutorId) {
		// Checks itself first, then its children depth first; the first match wins.
		if (id.equalsIgnoreCase(tutorId) || tutorData.id.equalsIgnoreCase(tutorId)) return this;
		if (childTutors == null) return null;
		for (ITutor child : childTutors) {
			ITutor tutor = child.findTutor(tutorId);
			if (tutor != null) return tutor;
		}
		return null;
	}

	/** Adds to tutorIds the ids of the leaf tutors whose id contains the lower case spec. */
	public void findTutors(Set<String> tutorIds, String lowerCaseSpec) {
		// Only leaves are collected; a group whose own id matches adds nothing for itself.
		if (childTutors == null) {
			if (id.toLowerCase().contains(lowerCaseSpec)) tutorIds.add(id);
			return;
		}
		for (ITutor child : childTutors) {
			((AbstractTutor) child).findTutors(tutorIds, lowerCaseSpec);
		}
	}

	@Override
	public void matchesRefs(Collection<ITutor> matches, Set<String> refs) {
		if (childTutors == null) {
			if (!Collections.disjoint(this.refs, refs)) matches.add(this);
			return;
		}
		for (ITutor child : childTutors) {
			child.matchesRefs(matches, refs);
		}
	}

	@Override
	public int[] searchTutors(String lowerCaseSpec) {
		// A match, or a null spec, returns this tutor's whole unit count and minutes without
		// visiting children. Otherwise the children's counts are summed. For example, two children
		// returning {3,10} and {1,5} give {4,15}, and a leaf that does not match gives {0,0}.
		if (lowerCaseSpec == null || matches(lowerCaseSpec)) {
			return new int[] {getNumUnits(), tutorData.minutes};
		}
		int[] counts = new int[2];
		if (childTutors != null) {
			for (ITutor child : childTutors) {
				int[] childCounts = child.searchTutors(lowerCaseSpec);
				counts[0] += childCounts[0];
				counts[1] += childCounts[1];
			}
		}
		return counts;
	}

	private boolean matches(String lowerCaseSpec) {
		// The search covers the full id, the goal, and each unit's title and key terms;
		// comparisons are case-insensitive because the text is lower-cased here.
		if (id.toLowerCase().contains(lowerCaseSpec)
				|| (tutorData.goal != null && tutorData.goal.toLowerCase().contains(lowerCaseSpec))) {
			return true;
		}
		for (Unit unit : tutorData.units) {
			if (unit.title != null && unit.title.toLowerCase().contains(lowerCaseSpec)) return true;
			if (unit.keyterms != null) {
				for (String keyterm : unit.keyterms) {
					if (keyterm.toLowerCase().contains(lowerCaseSpec)) return true;
				}
			}
		}
		return false;
	}

	@Override
	public TutorState getState() {
		return state;
	}

	public void changeState(TutorState newState) {
		// Leaving Teaching adds the spell to timeElapsed. For example, a spell that began at 10
		// and ends at 25 adds 15. Entering Teaching restarts the clock.
		float now = AbstractLearningGame.getTime();
		if (state == TutorState.Teaching) {
			timeElapsed += now - teachingBeginTime;
		}
		if (newState == TutorState.Teaching) {
			teachingBeginTime = now;
		}
		log.info("State " + getId() + ": " + state + " -> " + newState);
		// The outcome is added to the logged event only once a result exists.
		if (success != null) {
			AbstractLearningGame.getEventLogger().logEvent((Actor) this, CoreParameter.TutorState, true,
					state.name(), newState.name(), success);
		} else {
			AbstractLearningGame.getEventLogger().logEvent((Actor) this, CoreParameter.TutorState, true,
					state.name(), newState.name());
		}
		state = newState;
	}

	@Override
	public Boolean isSuccess() {
		return success;
	}

	@Override
	public float[] getStats() {
		// Tutors are loaded once for all users: after a change of user they read that user's stats
		if (stats == null || statsProfile != getProfile()) {
			statsProfile = getProfile();
			// A scope parent's subtopic takes precedence, so a question held by a reviewer records
			// its stats under the reviewer's subtopic.
			Topic statsTopic = scopeParent != null ? scopeParent.getSubTopic() : subtopic;
			stats = getProfile().getStats(statsTopic, getId(), 0, 7);
		}
		return stats;
	}

	private static Profile getProfile() {
		return AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile();
	}

	/** Stats live in the profile; this keeps them. Groups first aggregate their children. */
	@Override
	public void recordStats() {
		getStats();
		getProfile().save();
	}

	/**
	 * Records the outcome of an attempt: progress, score and points (points only if
	 * usePoints; shown on the scoreboard if showPoints).
	 */
	public void registerResult(boolean success, boolean showPoints) {
		float[] stats = getStats();
		int maxPoints = tutorType.getSuccessPoints();
		// Stats slots written by this class: 0 attempts, 1 successes, 2 last score, 3 time, 5
		// points, 6 share of the maximum points.
		stats[2] = success ? 100 : 0;
		// The ratio falls back to 1 when the type allows no points, which avoids dividing by zero.
		// For example, 5 success points of a maximum 10 give 0.5. A failure always gives 0.
		stats[6] = !success ? 0 : (maxPoints == 0 ? 1 : (float) successPoints / maxPoints);
		int points = success ? successPoints : 0;
		// Points go either to the scoreboard or straight to the profile, never to both. A failure
		// earns none.
		if (usePoints && points > 0) {
			stats[5] += points;
			AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
			Scoreboard scoreboard = screen == null ? null
					: (Scoreboard) screen.getStage().getRoot().findActor(Fixture.Scoreboard.name());
			if (showPoints && scoreboard != null) {
				scoreboard.addPoints(points);
			} else {
				getProfile().addPoints(points);
			}
		}
	}

	@Override
	public float getSimulationTimeElapsed() {
		// Adds the running spell while still Teaching, so the value is current without a state
		// change.
		return timeElapsed
				+ (state == TutorState.Teaching ? AbstractLearningGame.getTime() - teachingBeginTime : 0);
	}

	@Override
	public List<String> getLearnings() {
		List<String> learnings = new ArrayList<String>();
		for (RuleData rule : tutorData.progress) {
			if (rule.activeText != null) learnings.add(rule.activeText);
		}
		return learnings;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int getMaxLevel() {
		return tutorData.levels;
	}

	@Override
	public void setUsePoints(boolean usePoints) {
		this.usePoints = usePoints;
	}

	@Override
	public void setTutorIndex(int tutorIndex) {
		this.tutorIndex = tutorIndex;
	}

	public int getFailurePoints() {
		return failurePoints;
	}

	public void setSuccessPoints(int successPoints) {
		this.successPoints = successPoints;
	}

	@Override
	public void prepareToTeach() {
		// initialize runs only on the first preparation; later calls just change state.
		if (!isInitialized) {
			initialize();
			isInitialized = true;
		}
		changeState(TutorState.PreparedToTeach);
	}

	/** Resets the simulation and loads the stage of this tutor. */
	@Override
	public void prepareStage() {
		IScience2DController controller = getScience2DController();
		// Rules are cleared before the reset so the reset does not run this tutor's old rules, and
		// isStageLoaded stays false while loading is in progress.
		controller.getRules().clearRules(this);
		controller.reset();
		isStageLoaded = false;
		loadStage();
	}

	/**
	 * Loads what this tutor puts on the stage: components, circuit, reactions, graphs,
	 * permissions, location groups and rules; then runs its initialization.
	 */
	@Override
	public void loadStage() {
		IScience2DController controller = getScience2DController();
		IScience2DView view = controller.getView();
		Science2DRules rules = controller.getRules();
		// The model scope is set first so that the components, circuit and permissions below are
		// loaded under this tutor's index, which is -1 until setTutorIndex is called.
		controller.getModel().setScope(tutorIndex);
		if (tutorData.components != null) {
			controller.loadComponents(tutorData.components);
		}
		CircuitLoader.loadCircuit(tutorData.circuit, controller.getModel(), view);
		ReactionLoader.loadReactions(tutorData.reactions, controller, view);
		ReactionLoader.loadReactionRules(view, this);
		GraphLoader.loadGraph(tutorData.graph, view, controller);
		PermissionsLoader.loadPermissions(tutorData.permissions, controller.getModel());
		// Controls show for the configs permitted now
		controller.getControlPanel().refresh();
		if (tutorData.groups != null) {
			// Each group is a list of actor names on the view, and together they form one location
			// group.
			for (String[] group : tutorData.groups) {
				Actor[] actors = new Actor[group.length];
				for (int i = 0; i < group.length; i++) {
					actors[i] = view.findActor(group[i]);
				}
				view.addLocationGroup(actors);
			}
		}
		// Ordinary rules are added first, then the progress rules. Initialization runs last so it
		// starts with every rule in place.
		for (RuleData rule : tutorData.rules) {
			rules.addRule(this, rule);
		}
		for (RuleData rule : tutorData.progress) {
			rules.addRule(this, rule);
		}
		rules.initialize(this, tutorData.initialization);
		isStageLoaded = true;
	}

	@Override
	public void teach() {
		setVisible(true);
		success = null;
		// Counts an attempt and starts this attempt's timer from zero.
		getStats()[0]++;
		timeElapsed = 0;
		changeState(TutorState.Teaching);
		// A tutor manager never becomes the helper's active tutor and never changes the view
		// speed.
		if (!isTutorManager()) {
			getTutorHelper().setActiveTutor(this);
			getScience2DController().getView().setSpeed(1);
		}
		getScience2DController().getRules().enableRules(true);
	}

	/** The system has a result: record it and let the parent decide what comes next. */
	@Override
	public void systemReadyToFinish(ITutor child, boolean success) {
		// A tutor that is already finished or aborted ignores late results. Otherwise the result
		// is recorded and then passed up to the parent with this tutor as the child.
		if (state == TutorState.Finished || state == TutorState.Aborted) return;
		this.success = success;
		registerResult(success, true);
		changeState(TutorState.SystemFinished);
		if (parentTutor != null) {
			parentTutor.systemReadyToFinish(this, success);
		}
	}

	/**
	 * With immediate, finishes now; otherwise the guru shows the completion and finishes the
	 * tutor when the learner goes on.
	 */
	@Override
	public void userReadyToFinish(boolean immediate) {
		if (immediate) {
			finish();
		} else {
			getScience2DController().getGuru().showCompletion(this);
		}
	}

	@Override
	public void finish() {
		log.info("finish: " + getId());
		// Only leaves add time and successes, so a group does not count its children's time a
		// second time.
		if (childTutors == null) {
			getStats()[3] += getSimulationTimeElapsed();
			if (Boolean.TRUE.equals(success)) getStats()[1]++;
		}
		changeState(TutorState.Finished);
		recordStats();
		getScience2DController().getRules().clearRules(this);
		// The parent is told last, after this tutor's stats are saved and its rules are cleared.
		if (parentTutor != null) {
			parentTutor.childFinished();
		}
	}

	@Override
	public void childFinished() {
	}

	/** Aborts this tutor; with uptoRoot also its ancestors. */
	@Override
	public void abort(boolean uptoRoot) {
		// The state is left as it is when already ended, but rules are cleared in every case.
		if (state != TutorState.Aborted && state != TutorState.Finished) {
			changeState(TutorState.Aborted);
		}
		getScience2DController().getRules().clearRules(this);
		if (uptoRoot && parentTutor != null) {
			parentTutor.abort(true);
		}
	}

	/**
	 * The controller set by resetScience2DController, else the parent's, else the one of the
	 * current screen. A leaf with a parent takes the parent's each time: a question of a cached
	 * question bank is taught on one screen after another, by whichever reviewer holds it then.
	 */
	public IScience2DController getScience2DController() {
		// A group keeps its first resolved controller until resetScience2DController is called. A
		// leaf with a parent looks it up again on every call.
		if (science2DController == null || (childTutors == null && parentTutor != null)) {
			if (parentTutor != null) {
				science2DController = parentTutor.getScience2DController();
			} else if (AbstractLearningGame.getAbstractScreen() != null) {
				science2DController = AbstractLearningGame.getAbstractScreen().getScience2DController();
			}
		}
		return science2DController;
	}

	public void resetScience2DController(IScience2DController science2DController) {
		this.science2DController = science2DController;
	}

	public TutorHelper getTutorHelper() {
		return getScience2DController().getGuru().getTutorHelper();
	}

	public TutorData getTutorData() {
		return tutorData;
	}

	/** A tutor loads no assets of its own; see McqTutor. */
	@Override
	public void disposeAssets() {
	}

	/** Stage point where feedback on this tutor (such as a ScoreImage) is shown. */
	public Vector3 getOrigin() {
		// A tutor with no size or no stage falls back to the centre of the viewport.
		if (getWidth() == 0 || getHeight() == 0 || getStage() == null) {
			return new Vector3(ScreenCoords.VIEWPORT_WIDTH / 2, ScreenCoords.VIEWPORT_HEIGHT / 2, 0);
		}
		Vector2 point = localToStageCoordinates(new Vector2(getWidth() / 2, getHeight() / 2));
		return new Vector3(point.x, point.y, 0);
	}

	/** Text localised by its fingerprint in the given context. */
	public String getFPMessage(String context, String text) {
		return AbstractLearningGame.getMsg().getFPMessage(context, text);
	}

	// IConfigBody: the body name is the local id, so rules name configs as "localId.Param"

	@Override
	public String name() {
		return tutorData.id;
	}

	@Override
	public String namebase() {
		return tutorData.id;
	}

	@Override
	public IModelConfig<?> findConfig(IParameter parameter) {
		for (IModelConfig<?> config : configs) {
			if (config.getParameter() == parameter) return config;
		}
		return null;
	}

	@Override
	public IModelConfig<?> findConfig(String name) {
		for (IModelConfig<?> config : configs) {
			// Matches either the config's own name or the name of its parameter.
			if (config.getName().equals(name) || config.getParameter().name().equals(name)) return config;
		}
		return null;
	}

	@Override
	public List<IModelConfig<?>> getConfigs() {
		return configs;
	}

	@Override
	public void addConfig(IModelConfig<?> config) {
		configs.add(config);
	}

	@Override
	public boolean isActive() {
		return isActive;
	}

	@Override
	public void setActive(boolean active) {
		this.isActive = active;
	}

	@Override
	public void notifyEvent(IParameter parameter, boolean systemEvent, Object... args) {
		// Events are reported with this tutor as the body, so rules that name its configs can
		// react.
		getScience2DController().getRules().notifyEvent((IConfigBody) this, parameter, systemEvent, args);
	}
}
