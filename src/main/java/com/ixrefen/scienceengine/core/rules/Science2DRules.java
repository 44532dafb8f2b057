/*
 * Runs the rule engine for a 2D science simulation. Events from bodies and actors are queued by
 * notifyEvent. processEvents then drains them one at a time: it evaluates every rule's condition
 * under that rule's scope, queues the actions of rules that fire, and executes the action queue. A
 * shared timer event is processed when more than TIMER_INTERVAL_S has passed since the last one.
 * It counts idle cycles, and those counts gate hint, learning and success rules and trigger goal
 * reminders. An action that must wait for the user suspends event processing until
 * setEventsSuspended clears the flag.
 */
package com.ixrefen.scienceengine.core.rules;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Logger;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.screens.SpeechBubble;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.controller.IConfigBody;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.graph.GraphConfig;
import com.ixrefen.scienceengine.core.model.graph.GraphModel;
import com.ixrefen.scienceengine.core.rules.lang.Parser;
import com.ixrefen.scienceengine.core.rules.lang.SyntaxException;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.ScienceJournal;
import com.ixrefen.scienceengine.tutor.ScoreImage;
import com.ixrefen.scienceengine.tutor.TutorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Science2DRules {

	private static final float TIMER_INTERVAL_S = 0.1f;

	private List<Rule> rules = new ArrayList<Rule>();
	/**
	 * Events waiting to be processed. The head event stays in the queue while it is processed and
	 * is removed only if processEvent returns true, so an event interrupted by suspension is
	 * retried on the next processEvents call.
	 */
	private List<Event> eventQueue = new ArrayList<Event>();
	/**
	 * FIFO of pending actions, each paired with its owning rule so that rule's scope can be
	 * restored before running it. Entries left behind by a suspension run on a later
	 * executeActions.
	 */
	private List<ScopedAction> actionQueue = new ArrayList<ScopedAction>();

	/**
	 * The event most recently handed to processEvent. notifyEvent compares new body notifications
	 * against it to drop repeats, and addRule and enableRules clear it so the next notification is
	 * never dropped.
	 */
	private Event currentEvent;
	private Rule currentRule;
	private float lastTimerEventTime;
	private final IScience2DModel science2DModel;
	private final IScience2DView science2DView;
	/**
	 * A single instance shared by every timer tick and compared by identity in processEvent. It
	 * never enters eventQueue, so processEvents never frees it.
	 */
	private final Event TIMER_EVENT;
	private RulesProcessor rulesProcessor;
	private final GraphModel graphModel;
	private Logger log = new Logger("ScienceRules", Logger.ERROR);
	private boolean rulesEnabled;
	/**
	 * Idle counter in timer ticks. Non-system events, screen touches and fired progress rules
	 * reset it to zero.
	 */
	private int numConsecutiveTimers;
	private SpeechBubble hinter;
	private int lastHintShownCycleCount;
	private ScienceJournal scienceJournal;
	private boolean isEventsSuspended;
	private ITutor activeTutor;
	/**
	 * Tick thresholds. Since ticks are more than 0.1 s apart, 100 ticks is over 10 s, 20 is over 2
	 * s and 25 is over 2.5 s.
	 */
	private static final int IDLE_NUM_TIMERS = 100;
	private static final int LEARNING_IDLE_NUM_TIMERS = 20;
	private static final int HINT_IDLE_NUM_TIMERS = 25;
	private static final int SHOW_HINT_CYCLE_COUNT = 5;
	
	private static class ScopedAction {
		public final Rule rule;
		public final Parser.Lambda expr;
		public ScopedAction(Rule rule, Parser.Lambda expr) {
			this.rule = rule;
			this.expr = expr;
		}
	}

	/**
	 * The RulesProcessor is built first because GraphModel needs it. The timer event is a system
	 * event on the system body's Time parameter.
	 */
	public Science2DRules(IScience2DModel science2DModel,
			IScience2DView science2DView) {
		this.rulesProcessor = new RulesProcessor(science2DModel, science2DView,
				this);
		this.graphModel = new GraphModel(rulesProcessor);
		this.science2DModel = science2DModel;
		this.science2DView = science2DView;
		this.TIMER_EVENT = Event.init(science2DModel.getSystemBody(),
				CoreParameter.Time, true);
	}

	public Rule addRule(ITutor tutor, RuleData ruleData) {
		return addRule(tutor, ruleData, null);
	}

	/**
	 * A null ruleData adds nothing and returns null, though currentEvent is still cleared.
	 * currentRule points to the new rule before initialize runs, so getCurrentRule reports it
	 * during initialization.
	 */
	public Rule addRule(ITutor tutor, RuleData ruleData,
			IDoneCallback<Event> successCallback) {
		currentEvent = null;
		Rule rule = null;
		if (ruleData != null) {
			log.info("Adding rule: " + tutor.getId() + ": "
					+ ruleData.events + ": " + ruleData.condition);
			currentRule = rule = new Rule(rulesProcessor, tutor, ruleData,
					science2DModel.getScope(), science2DModel, successCallback);
			rule.initialize(rulesProcessor);
			rules.add(rule);
		}
		return rule;
	}

	/**
	 * Pending events are processed first so they still reach the rules about to be removed.
	 * Iterating backwards keeps indices valid while removing.
	 */
	public void clearRules(ITutor tutor) {
		log.info("Clearing rules for tutor: " + tutor.getId());
		processEvents();
		for (int i = rules.size() - 1; i >= 0; i--) {
			if (rules.get(i).getTutor() == tutor) {
				rules.remove(i);
			}
		}
	}

	/**
	 * Setting the current value again does nothing. rulesEnabled is forced true while
	 * processEvents drains the queue, so pending events are still run through the rules even when
	 * rules are being disabled; the requested value is stored afterwards.
	 */
	public void enableRules(boolean rulesEnabled) {
		if (this.rulesEnabled == rulesEnabled)
			return;
		log.info("Enabling rules: " + rulesEnabled);
		scienceJournal = (ScienceJournal) science2DView
				.findActor("$ScienceJournal");
		if (rulesEnabled) {
			hinter = (SpeechBubble) science2DView.findActor("$SpeechBubble");
			currentEvent = null;
			for (Rule rule : rules) {
				currentRule = rule;
				science2DModel.setScope(rule.getScope());
				rule.initialize(rulesProcessor);
			}
		}
		this.rulesEnabled = true;
		processEvents();
		this.rulesEnabled = rulesEnabled;
	}

	/**
	 * Parses the condition against the model, binds it to the given tutor with the flag false, and
	 * returns its boolean value.
	 */
	public boolean eval(ITutor activeTutor, String condition) {
		Parser.Lambda lambda = rulesProcessor.parse(condition, science2DModel);
		rulesProcessor.bind(lambda, activeTutor, false);
		return lambda.bvalue();
	}

	/**
	 * Manager tutors never become activeTutor. The initialization text is registered as a rule
	 * with condition "false" so its actions have an owning rule and scope. The actions are queued,
	 * bound and run at once using the timer event; any actions after one that waits for the user
	 * stay queued.
	 */
	public void initialize(ITutor activeTutor, String initialization) {
		if (!activeTutor.getType().isManager()) {
			this.activeTutor = activeTutor;
		}
		// Parse initialization
		if (initialization != null) {
			RuleData initRuleData = new RuleData();
			initRuleData.actions = initialization;
			initRuleData.condition = "false";
			currentRule = addRule(activeTutor, initRuleData);

			List<Parser.Lambda> actions = rulesProcessor.parseStatements(initialization, science2DModel);

			for (Parser.Lambda action : actions) {
				actionQueue.add(new ScopedAction(currentRule, action));
				rulesProcessor.bind(action, activeTutor, true); // bind action
			}
			
			executeActions(TIMER_EVENT);
		}
	}

	/**
	 * A notification is dropped only when body and parameter are the same instances as in
	 * currentEvent and the args are equal element by element. Dropped notifications are not logged
	 * either.
	 */
	public void notifyEvent(IConfigBody body, IParameter parameter,
			boolean systemEvent, Object... args) {
		if (currentEvent == null 
				|| currentEvent.getBody() != body 
				|| currentEvent.getParameter() != parameter
				|| !Arrays.equals(currentEvent.getArgs(), args)) {
			eventQueue.add(Event.init(body, parameter, systemEvent, args));
			AbstractLearningGame.getEventLogger().logEvent(body, parameter, systemEvent, args);
		}
	}
	
	/**
	 * Actor notifications are never deduplicated.
	 */
	public void notifyEvent(Actor actor, IParameter parameter,
			boolean systemEvent, Object... args) {
		eventQueue.add(Event.init(actor, parameter, systemEvent, args));
		AbstractLearningGame.getEventLogger().logEvent(actor, parameter, systemEvent, args);
	}

	/**
	 * Returns false only when action execution stops on suspension or a wait, which keeps the
	 * event at the head of the queue. When rules are disabled it returns true, so processEvents
	 * discards the event.
	 */
	private boolean processEvent(Event event) {
		// ignore events when rules are disabled
		if (!rulesEnabled)
			return true;

		// A timer tick increments the counter only when the previous event was a system event or
		// absent. For example, after a user event, the first tick leaves the counter at 0 and the
		// second makes it 1.
		if ((currentEvent != null && !currentEvent.isSystemEvent()) || event != TIMER_EVENT) {
			if (!event.isSystemEvent()) {
				numConsecutiveTimers = 0;
			}
		} else
			numConsecutiveTimers++;
		if (Gdx.input.isTouched()) {
			numConsecutiveTimers = 0;
		}
		// When waiting for progress - give journal a break.
		if (scienceJournal != null && scienceJournal.isWaitingForProgress() &&
			numConsecutiveTimers >= LEARNING_IDLE_NUM_TIMERS) {
			numConsecutiveTimers = 0;
		}
		currentEvent = event;
		
		// Leftover actions run first. If they suspend again, no rule is evaluated for this event.
		if (!executeActions(currentEvent))
			return false;

		graphModel.doSample();

		List<Rule> callbackRules = new ArrayList<Rule>();
		// capture list of applicable rules first - before firing of rules
		// will make some of the previously applicable rules inapplicable.
		List<Rule> applicableProgressRules = new ArrayList<Rule>();
		// System rules fire as soon as they are found applicable. Other applicable rules are
		// collected and ranked afterwards. A hint that has fired and is no longer applicable is
		// disabled and its bubble hidden.
		for (Rule rule : rules) {
			currentRule = rule;
			science2DModel.setScope(rule.getScope());
			if (rule.isApplicable(rulesProcessor)) {
				if (rule.getType() == RuleData.RuleType.System) {
					fireRule(callbackRules, rule);
				} else {
					applicableProgressRules.add(rule);
				}
			} else if (rule.ruleType == RuleData.RuleType.Hint && rule.hasFired()
					&& !rule.isDisabled()) {
				// When the hint ends
				rule.setDisabled(true);
				hinter.setVisible(false);
			}
		}
		// Scope -1 is restored after the per-rule scopes used in the loop.
		science2DModel.setScope(-1);
		if (processProgressRules(callbackRules, applicableProgressRules)) {
			numConsecutiveTimers = 0;
		}

		// The second executeActions runs the actions that fireRule queued. Its result is ignored,
		// so the event counts as processed even if one of these actions suspends.
		processCallbackRules(event, callbackRules);

		// need to execute actions again - now we may have actions in queue
		// from processRule above.
		executeActions(event);

		return true;
	}

	/**
	 * Failure rules are always ready, after notifying the user. Hints need at least 25 idle ticks
	 * and a tutor without a result. Success rules notify the user and are marked fired. Once every
	 * Learning rule has fired, a success rule is ready if the journal is not waiting or at least
	 * 20 ticks are idle; otherwise it falls through to the Learning check, which it fails.
	 * Learning rules are ready when event-based or after 20 idle ticks.
	 */
	private boolean isReadyToFire(Rule rule, List<Rule> applicableProgressRules) {
		if (rule.ruleType == RuleData.RuleType.Failure) {
			notifyUser(rule, false);
		} else if (rule.ruleType == RuleData.RuleType.Hint) {
			if (numConsecutiveTimers < HINT_IDLE_NUM_TIMERS ||
				rule.getTutor().isSuccess() != null) return false;
		} else {
			if (rule.ruleType == RuleData.RuleType.Success) {
				notifyUser(rule, true);
				rule.setFired(true); // mark fired before checking whether all learning rules are done

				boolean allLearningDone = true;
				for (Rule r : rules) {
					if (r.getType() == RuleData.RuleType.Learning && !r.hasFired()) {
						allLearningDone = false;
						break;
					}
				}
				if (allLearningDone) {
					// only once we are idle for LEARNING_IDLE_NUM_TIMERS and we 
					// are not waiting for user should distribute success rules
					return !scienceJournal.isWaitingForProgress() || 
							numConsecutiveTimers >= LEARNING_IDLE_NUM_TIMERS; 
				}
			}
			if ((rule.ruleType == RuleData.RuleType.Learning && (numConsecutiveTimers >= LEARNING_IDLE_NUM_TIMERS || rule.isEventBased()))) {
				return true;
			}
			return false;
		}
		
		return true;
	}

	/**
	 * Sound and score image are produced only on the rule's first notification. With the journal
	 * visible, the image slides over 5 s to the journal's width, waits 5 s, then hides.
	 */
	private void notifyUser(Rule rule, boolean success) {
		if (!rule.hasFired()) {
			AbstractLearningGame.getInstance().getSoundManager()
				.play(success ? ScienceSoundManager.ScienceEngineSound.SUCCESS
						: ScienceSoundManager.ScienceEngineSound.FAILURE);
			ScoreImage check = new ScoreImage(((AbstractTutor)rule.getTutor()).getOrigin(), success);
			((Stage)science2DView).addActor(check);
			// If journal visible, move graphics there over time...
			if (scienceJournal.isVisible()) {
				check.clearActions();
				check.addAction(Actions.sequence(
						Actions.moveTo(Fixture.ScienceJournal.getWidth(), check.getY(), 5f),
						Actions.delay(5f),
						Actions.visible(false)));
			}
			hinter.setVisible(false);
		}
	}

	/**
	 * Actions are only queued here; executeActions runs them later. The callback is recorded while
	 * the tutor has no result, and for System rules always.
	 */
	private void fireRule(List<Rule> callbackRules, Rule rule) {
		for (Parser.Lambda action : rule.getActions()) {
			actionQueue.add(new ScopedAction(rule, action));
		}

		if (rule.getSuccessCallback() != null && 
			(rule.getTutor().isSuccess() == null || rule.getType() == RuleData.RuleType.System)) {
			callbackRules.add(rule);
		}
		showActiveText(rule);
	}

	/*
	 * Returns true if a progress rule fired or the user has been idle too
	 * long - so that we can reset idle counter
	 */
	private boolean processProgressRules(List<Rule> callbackRules,
			List<Rule> applicableRules) {
		boolean idle = false;
		// Sorted using Rule's own ordering. The first rule to fire ends the scan unless its
		// tutor's parent is an Array tutor, in which case later ready rules may fire too.
		Collections.sort(applicableRules);
		if (applicableRules.size() > 0) {
			for (Rule rule : applicableRules) {
				if (isReadyToFire(rule, applicableRules)) {
					fireRule(callbackRules, rule);
					// Break on first learn rule firing so that we focus
					// on lesson
					if (rule.getTutor().getParentTutor().getType() != TutorType.Array) {
						return true;
					}
				}
			}
		}
		// Strictly more than 100 ticks. Returning true resets the counter, so the goal reminder
		// repeats at most once every 101 ticks. It shows only for a KnowledgeUnit active tutor
		// with no result and a non-empty goal.
		if (numConsecutiveTimers > IDLE_NUM_TIMERS) {
			// Idle too long - remind user of the goal
			if (activeTutor != null && 
				activeTutor.getType() == TutorType.KnowledgeUnit && 
				activeTutor.isSuccess() == null &&
				activeTutor.getGoal().length() > 0) {
				hinter.displaySpeechBubble(false, activeTutor.getGoal(),
						Fixture.HELP_COLOR, false, 0, null);
			}
			idle = true;
		}
		return idle;
	}

	/**
	 * Callbacks are skipped while the simulation speed is zero or the tutor is finished, aborted
	 * or only prepared to teach.
	 */
	private void processCallbackRules(Event event, List<Rule> callbackRules) {
		// Call the callbacks for all callback rules.
		for (Rule rule : callbackRules) {
			IDoneCallback<Event> callback = rule.getSuccessCallback();
			ITutor.TutorState state = rule.getTutor().getState();
			if (science2DModel.getSpeed() > 0
					&& state != ITutor.TutorState.SystemFinished
					&& state != ITutor.TutorState.Finished
					&& state != ITutor.TutorState.Aborted
					&& state != ITutor.TutorState.PreparedToTeach) {
				log.info("Rule callback at event: " + event
						+ " Rule: " + rule);
				callback.done(event);
			}
		}
	}

	/**
	 * Hints from a tutor that already has a result are dropped. A hint counts as fired only if it
	 * was actually shown. Learning, success and failure text goes to the journal as a message
	 * fingerprint, but only for event-based rules or when the journal is not waiting. Under
	 * Application or Guide tutors these rules are disabled after one firing, except event-based
	 * Learning rules.
	 */
	private void showActiveText(Rule rule) {
		if (rule.getTutor().isSuccess() != null) {
			// knowledge unit already complete - no more messages from it
			if (rule.ruleType == RuleData.RuleType.Hint) return;
		}

		if (rule.ruleType == RuleData.RuleType.Hint && 
			showHint(rule, rule.getTutor(), rule.getActiveText()))
			rule.setFired(true);

		// LEARNING rules and
		// SUCCESS/FAILURE rule that has not been fired
		if (rule.isEventBased() || !scienceJournal.isWaitingForProgress()) {
			if (rule.ruleType == RuleData.RuleType.Learning
					|| rule.ruleType == RuleData.RuleType.Success
					|| rule.ruleType == RuleData.RuleType.Failure) {
				rule.setFired(true);
				ITutor.ITutorType tutorType = ScreenUtils
						.getTutorType(rule.getTutor());
				if ((tutorType == TutorType.Application || tutorType == TutorType.Guide)
						&& (rule.ruleType != RuleData.RuleType.Learning || !rule
								.isEventBased())) {
					rule.setDisabled(true); // These rules cannot fire more than
											// once.
				}
				// Show text - but wait until progress received
				if (rule.getActiveText() != null) {
					// Show active text
					String fp = AbstractLearningGame.getMsg().getFingerprint(
							rule.getActiveText());
					scienceJournal.progress(fp);
				}
			}
		}
	}

	/**
	 * A successful Apply-category tutor other than Application gets the result message, prefixed
	 * with the text of its first applicable Learning rule. Application and KnowledgeUnit tutors
	 * get the plain message whatever the outcome. MCQ tutors get their first Learning rule's text.
	 * In any other case nothing is shown and doneCallback is not called.
	 */
	public void showCompletion(String resultMsgKey, String levelStr,
			final IDoneCallback<Boolean> doneCallback) {
		String completeMessage = null;
		ITutor.ITutorType tutorType = ScreenUtils.getTutorType(activeTutor);
		if (Boolean.TRUE.equals(activeTutor.isSuccess())
				&& tutorType.getCategory() == ITutor.Category.Apply
				&& tutorType != TutorType.Application) {
			completeMessage = AbstractLearningGame.getMsg().getMessage(
					resultMsgKey, levelStr);
			for (Rule r : rules) {
				if (r.getTutor() == activeTutor
						&& r.getType() == RuleData.RuleType.Learning
						&& r.isApplicable(rulesProcessor)) {
					completeMessage = r.getActiveText() + "<br/><br/>"
							+ completeMessage;
					break;
				}
			}
		} else if (activeTutor.getType() == TutorType.Application
				|| activeTutor.getType() == TutorType.KnowledgeUnit) {
			completeMessage = AbstractLearningGame.getMsg().getMessage(
					resultMsgKey, levelStr);
		} else if (activeTutor.getType() == TutorType.MCQ) {
			for (Rule r : rules) {
				if (r.getTutor() == activeTutor && r.getType() == RuleData.RuleType.Learning) {
					completeMessage = r.getActiveText();
					break;
				}
			}
		}
		if (completeMessage != null) {
			AbstractLearningGame
			.getInstance()
			.getSoundManager()
			.play(ScienceSoundManager.ScienceEngineSound.HINT);
			hinter.toFront();
			// A NEXT link named after the NextButton fixture is appended, and doneCallback is
			// handed to the bubble.
			hinter.displaySpeechBubble(false,
					completeMessage
					+ "<p name=\""
					+ Fixture.NextButton.name()
					+ "\" align=\"right\" color=\"4a90e2ff\">NEXT</p>",
									Fixture.HELP_COLOR, false, 0, doneCallback);
		}
	}

	/**
	 * The counter increments only when the bubble is visible, because of short-circuiting. While
	 * another hint is on screen, the comparisons see 0, 1, 2, 3, 4, and the sixth attempt (seeing
	 * 5) replaces it. The same rule is never re-shown while still attached to the bubble. A true
	 * result from the bubble disables the rule.
	 */
	private boolean showHint(final Rule hintRule, ITutor tutor, String activeText) {
		boolean shown = false;
		if (hinter != null
				&& tutor.isSuccess() == null
				// not already animating or more than 5 hint cycle counts
				&& (!hinter.isVisible() || lastHintShownCycleCount++ >= SHOW_HINT_CYCLE_COUNT)
				// Not same hint as before
				&& hinter.getUserObject() != hintRule) {
			hinter.setUserObject(hintRule);
			lastHintShownCycleCount = 0;
			Gdx.app.log("com.ixrefen.scienceengine", "Showing hint: "
					+ activeText);
			hinter.displaySpeechBubble(false, activeText, Fixture.HELP_COLOR,
					false, 0, new IDoneCallback<Boolean>() {
				@Override
				public void done(Boolean result) {
					if (result && hintRule != null) {
						hintRule.setDisabled(true);
					}
				}
			});

			AbstractLearningGame
			.getInstance()
			.getSoundManager()
			.play(ScienceSoundManager.ScienceEngineSound.HINT);
			shown = true;
		}
		return shown;
	}

	/**
	 * Returns false without running anything while suspended. Each action is removed before it
	 * runs, so one that throws is logged and skipped, not retried. After an action that must wait
	 * for the user, the rest remain queued and events are suspended.
	 */
	private boolean executeActions(Event event) {
		if (isEventsSuspended())
			return false;
		boolean result = true;
		while (actionQueue.size() > 0) {
			ScopedAction action = actionQueue.remove(0);
			currentRule = action.rule;
			// Set the correct scope based on which rule we are firing
			science2DModel.setScope(action.rule.getScope());
			try {
				action.expr.bvalue();
			} catch (RuntimeException e) {
				Gdx.app.error("com.ixrefen.scienceengine", "Coult not execute: "
						+ action.rule, e);
			}
			if (action.expr.needsToWaitForUser()) {
				setEventsSuspended(true);
				result = false;
				break;
			}
		}
		science2DModel.setScope(-1);
		return result;
	}

	/**
	 * The timer tick is still attempted after the loop stops on suspension; its action execution
	 * then returns false at once. The time is read again after the tick so its processing time is
	 * not counted toward the next interval.
	 */
	public void processEvents() {
		while (eventQueue.size() > 0) {
			Event event = eventQueue.get(0);
			if (!processEvent(event))
				break;
			if (eventQueue.size() > 0) {
				Event oldEvent = eventQueue.remove(0);
				oldEvent.free();
			}
		}

		float curTime = AbstractLearningGame.getTime();
		if (curTime - lastTimerEventTime > TIMER_INTERVAL_S) {
			processEvent(TIMER_EVENT);
			lastTimerEventTime = AbstractLearningGame.getTime();
		}
	}

	Event getCurrentEvent() {
		return currentEvent;
	}

	Rule getCurrentRule() {
		return this.currentRule;
	}

	public void addGraphConfig(GraphConfig graphConfig) {
		graphModel.addGraphConfig(graphConfig);
	}

	public GraphModel getGraphModel() {
		return graphModel;
	}

	/**
	 * Backslash-space sequences become a single backslash before parsing. A syntax error is logged
	 * and yields null; other exceptions propagate.
	 */
	public Parser.Lambda parseLatexFormula(ITutor activeTutor, String formula) {
		Parser parser = rulesProcessor.getLatexParser();
		formula = formula.replace("\\ ", "\\");
		Parser.Lambda lambda = null;
		try {
			lambda = parser.parseString(formula, science2DModel);
			rulesProcessor.bind(lambda, activeTutor, false);
		} catch (SyntaxException e) {
			Gdx.app.error("com.ixrefen.scienceengine", "Syntax error: " + formula,
					e);
			lambda = null;
		}
		return lambda;
	}

	public Parser getLatexParser() {
		return rulesProcessor.getLatexParser();
	}

	/**
	 * While true, executeActions runs nothing and processEvents keeps retrying the head event.
	 * Nothing in this class sets it back to false.
	 */
	public void setEventsSuspended(boolean isEventsSuspended) {
		this.isEventsSuspended = isEventsSuspended;
	}

	public boolean isEventsSuspended() {
		return isEventsSuspended;
	}
}
