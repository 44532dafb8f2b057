/*
 * Replays a recorded list of LogEvents against the running libGDX UI, pacing each event by its
 * recorded delta time scaled by model speed and device performance. A caller polls replayNextEvent
 * each frame. That method gates each event through isReadyToPlayEvent and dispatches it through
 * replayEvent to the body, global or actor handler. On success it advances the EventSource; on
 * failure it retries the same event, counting consecutive errors until a recovery step takes over.
 * Before each body or actor event, a Cache is refreshed with the screen, controller, model, view,
 * actor, body and args that the handlers read. Playback starts paused, so setPaused(false) must be
 * called first.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Logger;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.screens.ActivityScreen;
import com.ixrefen.scienceengine.app.screens.HomeScreen;
import com.ixrefen.scienceengine.app.screens.PlayScreen;
import com.ixrefen.scienceengine.app.screens.TopicScreen;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.Science2DBody.MovementMode;
import com.ixrefen.scienceengine.core.rules.lang.LogEvent;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.core.view.ScienceCameraInputController;
import com.ixrefen.scienceengine.core.view.Tabs;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.ITutor.TutorState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventsPlayer {

    //
    // Constants
    private static final Fixture FixtureFinger = new Fixture("$Finger",
			FixtureType.Image, null, null, 100f, 130f, -1, null,
			"core/finger-playback");
    /**
     * Minimum wait in milliseconds for Pause events, and for every retry after an odd number of
     * consecutive failures.
     */
    private static final int PAUSE_MS = 1000;
    /**
     * Consecutive-failure threshold. replayNextEvent begins recovery on the seventh straight
     * failure, while the TutorState handler acts when errorCount equals exactly this value.
     */
    private static final int MAX_ERROR_COUNT = 5;
    /**
     * Upper bound on a single event's wait, applied only when realTime is false.
     */
    private static final int MAX_EVENT_INTERVAL_MS = 5000;
    /**
     * Added to lastEventPlayedTimeMs in each of the two phases of a Back/Next navigation click, so
     * both the sighting and the click are delayed.
     */
    private static final int NORMAL_NEXT_DELAY_MS = 1000;
    /**
     * Delay added in each of the two phases of an automatic click on a visible $Acknowledge actor.
     */
    private static final int NORMAL_ACK_DELAY_MS = 500;

    //
    // Cache of screen, view, actor and body lookups
    private Cache cache = new Cache();
    
    /**
     * Reference time for measuring each event's delay. It is reset after every attempt and on
     * unpause, and pushed forward by the acknowledge and navigation waits.
     */
    private long lastEventPlayedTimeMs = 0L;
	/**
	 * Temporary variables to avoid object allocation
	 */
	private Vector2 coords = new Vector2();
	/**
	 * force and coords hold the Rotate force and its application point; coords is also reused to
	 * place the finger.
	 */
	private Vector2 force = new Vector2();
	private Vector3 tmp = new Vector3();

    /**
     * Last event attempted, whether it succeeded or failed. Comparing it with the current event
     * tells whether a failure is a repeat and whether a success should clear a recorded error.
     */
    private LogEvent lastEventPlayed;
    private EventSource eventSource;
	/**
	 * Events that failed at least once; an event is removed when it succeeds directly after its
	 * own failure.
	 */
	private List<LogEvent> replayErrors = new ArrayList<LogEvent>();
    /**
     * Consecutive failures on the current event; any success resets it to zero.
     */
    private int errorCount;
	/**
	 * Two-phase flag for automatic clicks: the first ready pass only delays, the second pass
	 * clicks and clears the flag.
	 */
	private boolean waitingForAck;
	/**
	 * Set by fastForward or setPositionAt; while set, Tutor events whose actor does not contain it
	 * are passed over.
	 */
	private String forwardedTutorId;
	/**
	 * When false, each event's wait is capped at MAX_EVENT_INTERVAL_MS instead of following
	 * recorded time.
	 */
	boolean realTime = true;
	private Actor finger;
	/**
	 * Starts paused, so no event is ready until setPaused(false) is called.
	 */
	private boolean isPaused = true;
	private Logger log = new Logger("EventsPlayer", Logger.INFO);

    /**
     * Builds the finger pointer from FixtureFinger with the game's skin and hides it. eventSource
     * stays null here, so the three-argument isReadyToPlayEvent returns false.
     */
    public EventsPlayer() {
    	lastEventPlayedTimeMs = System.currentTimeMillis();
		finger = FixtureFactory.populateComponent(null, null, FixtureFinger, AbstractLearningGame.getInstance().getSkin());
		finger.setVisible(false);
    }
   
    /**
     * Wraps the recorded log; loopForever also controls which stage events replay on and whether
     * successes are logged.
     */
    public EventsPlayer(EventLogger replayEventLog, boolean loopForever) {
    	this();
    	eventSource = new EventSource(replayEventLog, loopForever);
    }
    
    /**
     * Checks readiness of the source's current event, returning false when there is no source.
     */
    public boolean isReadyToPlayEvent(Stage stage, boolean autoAck, float renderDelta) {
    	if (eventSource == null) return false;
    	LogEvent logEvent = eventSource.getEvent();
    	return isReadyToPlayEvent(stage, logEvent, autoAck, renderDelta);
    }
    
    /**
     * True only when the event may be played now. The checks run in order: not paused, event
     * present, no loading indicator, enough time elapsed. Then, if autoAck is set, a visible
     * acknowledge button is handled, and for negative delta times a navigation button is clicked.
     * Those two paths return false, spending frames until the UI clears.
     */
    public boolean isReadyToPlayEvent(Stage stage, LogEvent logEvent, boolean autoAck, float renderDelta) {

    	if (isPaused() || logEvent == null || 
                stage.getRoot().findActor("$LoadingIndicator") != null) {
    		return false;
    	}
		// If the event is not yet ready to be played, return
    	long lastReplayDelta =  System.currentTimeMillis() - lastEventPlayedTimeMs;
    	long replayedEventsDelta = 0;
    	// Example: a deltaTime of 0.3 s gives 300 ms. A Pause event, or a retry after an odd
    	// errorCount, raises it to 1000 ms. With realTime false, a 12 s gap is cut to 5000 ms.
    	long eventDelta = (long) (1000f * logEvent.getDeltaTime());
		if (CoreParameter.Pause.name().equals(logEvent.getParameter()) 
				|| errorCount % 2 == 1) {
			eventDelta = Math.max(eventDelta, PAUSE_MS);
		}
		if (!realTime) {
			eventDelta = Math.min(eventDelta, MAX_EVENT_INTERVAL_MS);
		}
    	replayedEventsDelta += eventDelta;
		// Adjust delta according to model speed multiplier and device performance scaler
		float speedUp = 1f/AbstractScience2DModel.getSpeedMultiple() ;
		speedUp *= AbstractLearningGame.getDevicePerformanceScaler2();
		if (lastReplayDelta < replayedEventsDelta* speedUp) {
    		return false;
    	}
		
		// While an acknowledge button is visible, the event itself is held back. The first ready
		// pass delays by 500 ms and acts the stage, and the next ready pass clicks the button.
		if (autoAck) {
			Actor acknowledge = ScreenUtils.findVisibleActor(stage.getRoot(),"$Acknowledge");
			if (acknowledge != null) {
				if (!waitingForAck) {
					lastEventPlayedTimeMs += NORMAL_ACK_DELAY_MS;
					waitingForAck = true;
					// Indicate that ready to play next event
					stage.act(renderDelta);
				} else {
					waitingForAck = false;
					lastEventPlayedTimeMs += NORMAL_ACK_DELAY_MS;
					clickOnActor("$Acknowledge");
				}
				return false;
			}
		}

		// A negative delta time marks an event that is reached by clicking through tabs rather
		// than played directly.
		if (logEvent.getDeltaTime() < 0) {
			// Use Back/Next button to navigate to logs
			String activeTabName = null;
			Actor activeImage = ScreenUtils.findVisibleActor(stage.getRoot(), Tabs.FixtureActive.name());
			Actor activeFinal = null;
			if (activeImage != null) {
				activeTabName = activeImage.getParent().getName();
				// The next tab's name is the active tab's name with its last character raised by
				// one, so a tab named "Step1" leads to "Step2". The active tab is the parent of
				// the visible FixtureActive image.
				String activeTabNext = activeTabName.substring(0, activeTabName.length()-1) 
						+ Character.toString((char) (activeTabName.charAt(activeTabName.length() - 1) + 1));
				activeFinal = ScreenUtils.findVisibleActor(stage.getRoot(), activeTabNext);
				// Back replaces the next tab when no next tab is visible, or when the current
				// screen is a PlayScreen.
				if (activeFinal == null || AbstractLearningGame.getAbstractScreen() instanceof PlayScreen) {
					activeFinal = ScreenUtils.findVisibleActor(stage.getRoot(), Fixture.Back.name());
				}
			}
			// Uses the same two-phase delay-then-click handshake as acknowledge, with
			// NORMAL_NEXT_DELAY_MS.
			if (activeFinal != null) {
				if (!waitingForAck) {
					lastEventPlayedTimeMs += NORMAL_NEXT_DELAY_MS;
					waitingForAck = true;
					// Indicate that ready to play next event
					stage.act(renderDelta);
				} else {
					waitingForAck = false;
					lastEventPlayedTimeMs += NORMAL_NEXT_DELAY_MS;
					clickOnActor(activeFinal.getName());
				}
				return false;
			}
		}

    	// All gates passed, so the caller may replay the event now.
    	return true;
    }

	/**
     * Processes events until end or until events are not synced
     */
    public boolean replayNextEvent(Stage stage, float renderDelta) {
    	// status ends the loop after a failure. result is false only when recovery finds no next
    	// unit to forward to.
    	boolean status = true;
    	boolean result = true;
        // Replays consecutive ready events within one call, stopping at the first event that is
        // not ready or that fails.
        while(status) {
        	LogEvent logEvent = eventSource.getEvent();
        	
        	if (!isReadyToPlayEvent(stage, logEvent, true, renderDelta)) break;
        	// When not looping forever, replay on the stage of the current screen
        	if (!eventSource.isLoopForever()) {
        		// Replayed events may have switched screens, so non-looping playback targets the
        		// current screen's stage.
        		stage = AbstractLearningGame.getAbstractScreen().getStage();
        	}
        	// A success acts the stage, resets the error count and advances the source. If the
        	// same event failed just before, it is also dropped from replayErrors.
        	status = replayEvent(stage, logEvent);
            if (status) {
            	// Event replayed successfully, go to next
    			stage.act(renderDelta);
            	errorCount = 0;
            	if (lastEventPlayed == logEvent) {
            		replayErrors.remove(logEvent);
            	}
            	lastEventPlayed = logEvent;
            	eventSource.next();
            	// Resets the timer so the next event's delay is measured from this success.
            	lastEventPlayedTimeMs = System.currentTimeMillis();
            	if (!eventSource.isLoopForever()) {
            		log.info("EventsPlayer - Replayed event successfully: " + logEvent.toString());
            	}
            } else {
            	// Event could not be replayed, wait for next act to replay the same again
                log.error("EventsPlayer - Waiting to sync: " + errorCount + " " + logEvent.toString());
                // The comparison uses the value before incrementing. Failures one through six see
                // 0 through 5 and simply retry; the seventh sees 6 and triggers recovery, and
                // errorCount is not reset here.
                if (errorCount++ > MAX_ERROR_COUNT) {
                	lastEventPlayed = null;
    				// We have exhausted max number of errors possible at one place in events list
                    logEvent = eventSource.getEvent();
                	// Try to find the topic of the event's actor
                	Topic topic = null;
                	try {
                    	// Expects actor names of the form "<topicId>$...". If there is no $ the
                    	// substring call throws, and the catch turns that, a null actor or a
                    	// non-numeric prefix into a null topic.
                    	int pos = logEvent.getActor().indexOf("$");
    					int topicId = Integer.parseInt(logEvent.getActor().substring(0, pos));
                    	Topic subtopic = Topic.fromTopicId(topicId);
                    	topic = subtopic.getParent();
                	} catch (Exception e) {
                	}
                	// With no topic known, the source skips ahead to the next unit, and that
                	// outcome becomes the return value.
                	if (topic == null) {
						result = eventSource.forwardToNextUnit();
                	} else {
                    	AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
                    	// Steers toward the event's parent topic. An ActivityScreen goes back, a
                    	// TopicScreen goes back only for a different topic, and a HomeScreen
                    	// clicks the actor named after the topic.
                    	if (screen instanceof ActivityScreen) {
                    		screen.goBack();
                            break;
						} else if (screen instanceof TopicScreen) {
							if (topic != screen.getScience2DController().getTopic()) {
								screen.goBack();
		                        break;
							}
						} else if (screen instanceof HomeScreen) {
                        	clickOnActor(topic.name());
						}
                	}
                } else {
					// Records the first failure of a newly attempted event, once.
					if (lastEventPlayed != logEvent) {
						if (!replayErrors.contains(logEvent)) {
							replayErrors.add(logEvent);
						}
					}
                	// Let screen and stage updates happen
                    stage.act(renderDelta);
                	// Marks later failures of this event as repeats and restarts the timer, so the
                	// retry is paced like a new event.
                	lastEventPlayed = logEvent;
                	lastEventPlayedTimeMs = System.currentTimeMillis();
                }
            	// Every failure ends this call so the next frame can retry.
            	break; // Finish in next stage.act
            }
        }
        
        return result;
    }

    /**
     * sets up cache
     * makes any actor/body/tutor event happen
     * @param logEvent
     */
	public boolean replayEvent(Stage stage, LogEvent logEvent) {
		// Body events refresh the cache by body name, and "Global" actor events skip the cache
		// entirely. Other actor events refresh it by actor name. An event with neither a body nor
		// an actor fails.
		if (logEvent.getBody() != null) {
			if (!cache.revalidate(stage, logEvent, logEvent.getBody())) return false;
			return replayBodyEvent(logEvent);
		} else if ("Global".equals(logEvent.getActor())) {
			return replayGlobalEvent(logEvent);
		} else if (logEvent.getActor() != null) {
			if (!cache.revalidate(stage, logEvent, logEvent.getActor())) return false;
			return replayActorEvent(logEvent);
		}
		return false;
	}

	/**
	 * True means the event was consumed. On the out-of-sync paths the source is stepped back with
	 * previous() while false is still returned.
	 */
	private boolean replayActorEvent(LogEvent logEvent) {
		boolean result = false;
		if ("ScienceJournalClose".equals(logEvent.getActor())) {
			result = true;
		} else if (CoreParameter.Position.name().equals(
				logEvent.getParameter())) {
			if (cache.actor == null) {
				// Processing has gone out of sync - need to skip this event
				eventSource.previous();
			} else {
				// args hold model coordinates, converted to view coordinates by the view's model
				// mapping. An optional third arg is an angle in radians, set as degrees.
				tmp.set(((Float) cache.args[0]), ((Float) cache.args[1]), 0);
				cache.science2DView.getModelCoords().modelToView(tmp);
				cache.actor.setPosition(tmp.x, tmp.y);
				if (cache.args.length == 3) {
					// Angle is passed
					cache.actor.setRotation(((Float) cache.args[2]) * MathUtils.radiansToDegrees);
				}
				result = true;
			}
		} else if (CoreParameter.TouchUp.name().equals(logEvent.getParameter())) {
			// Touch events need the cached actor and every ancestor to be visible; args are local
			// x and y.
			if (cache.actor != null && isVisible(cache.actor)) {
				cache.screen.eventOnActor(cache.actor, InputEvent.Type.touchUp, 
						(Float) cache.args[0], (Float) cache.args[1]);
				result = true;
			} else {
				// Processing has gone out of sync - need to skip this event
				eventSource.previous();
			}
		} else if (CoreParameter.TouchDown.name().equals(logEvent.getParameter())) {
			if (cache.actor != null && isVisible(cache.actor)) {
                cache.screen.eventOnActor(cache.actor, InputEvent.Type.touchDown, 
						(Float) cache.args[0], (Float) cache.args[1]);
				result = true;
			} else {
				// Processing has gone out of sync - need to skip this event
				eventSource.previous();
			}
		} else if (CoreParameter.TouchDragged.name().equals(logEvent.getParameter())) {
			if (cache.actor != null && isVisible(cache.actor)) {
                cache.screen.eventOnActor(cache.actor, InputEvent.Type.touchDragged, 
						(Float) cache.args[0], (Float) cache.args[1]);
				result = true;
			} else {
				// Processing has gone out of sync - need to skip this event
				eventSource.previous();
			}
		} else if (CoreParameter.Click.name().equals(logEvent.getParameter())) {
			// Click resolves the actor by name on the current screen, independent of the cache.
			if (clickOnActor(logEvent.getActor()) != null) {
				result = true;
			}
		} else if (CoreParameter.Value.name().equals(logEvent.getParameter())) {
			// Value clicks the actor first, then sets args[0] as its text or selection.
			if (setTextValue(logEvent.getActor(), (String) logEvent.getArgs()[0]) != null) {
				result = true;
			}
		} else if (CoreParameter.TutorState.name().equals(logEvent.getParameter())) {
			// args[0] and args[1] name the recorded from and to states. A tutor stuck in Teaching
			// returns false to retry, until errorCount equals MAX_ERROR_COUNT, when finishing is
			// forced with args[2], or true if it is absent. A tutor still in Constructed always
			// retries. Any other case is accepted.
			if (cache.screen instanceof ActivityScreen) {
				ITutor tutor = cache.screen.getScience2DController().getGuru().getActiveTutor();
					if (tutor != cache.science2DController.getGuru()) {
						if (TutorState.Teaching.name().equals(cache.args[0])
								&& TutorState.SystemFinished.name().equals(cache.args[1])) {
							if (tutor.getState() == TutorState.Teaching && errorCount == MAX_ERROR_COUNT) {
								log.error("EventsPlayer - Forced transition to SystemFinished for tutor: " 
										+ tutor.getId());
								lastEventPlayed = null;
								tutor.systemReadyToFinish(null, cache.args.length < 3 || (Boolean) cache.args[2]);
								return true;
							} else if (tutor.getState() == TutorState.Teaching) {
								// Event could not be replayed, wait for next act to replay the same again
								log.debug("EventsPlayer - Waiting for Sync to SystemFinished: " + tutor.getId());
								return result;
							}
						} else if (TutorState.Constructed.name().equals(cache.args[0])
								&& TutorState.PreparedToTeach.name().equals(cache.args[1])) {
							if (tutor.getState() == TutorState.Constructed && errorCount == MAX_ERROR_COUNT) {
								log.error("EventsPlayer - Still in Constructed state for tutor - dont know what to do: " 
										+ tutor.getId());
								// Cannot do anything, this event maybe out of sync
								return result;
							} else if (tutor.getState() == TutorState.Constructed) {
								// Event could not be replayed, wait for next act to replay the same again
								log.error("EventsPlayer - Waiting for Sync to SystemFinished: " + tutor.getId());
								return result;
							}
						}
						result = true;
					}
			} else {
				// Outside an ActivityScreen, TutorState events are accepted without any action.
				if (CoreParameter.TutorState.name().equals(logEvent.getParameter())) {
					result = true;
				}
			}
		} else {
			// Parameters not handled above fall through to the global handler.
			result = replayGlobalEvent(logEvent);
		}
		return result;
	}

	/**
	 * Returns false for unknown parameters, which makes the caller retry the event.
	 */
	private boolean replayBodyEvent(LogEvent logEvent) {
		boolean result;
		if (CoreParameter.Position.name().equals(
				logEvent.getParameter())) {
			float x = (Float) cache.args[0];
			float y = (Float) cache.args[1];
			float angle = cache.science2DBody.getAngle();
			if (cache.args.length == 3) {
				// Angle is passed
				angle = (Float) cache.args[2];
				// The body is notified before being moved. Without a third arg it keeps its
				// current angle, and z is always 0.
				cache.science2DBody.notifyEvent(CoreParameter.Position, false, x,y, angle);
			} else {
				cache.science2DBody.notifyEvent(CoreParameter.Position, false, x,y);
			}
			cache.science2DBody.setPositionAndAngle(x, y, 0, angle);
			showFingerOnActor(cache.actor, false);
			result = true;
		} else {
			// May be a parameter of body that has config
			IModelConfig<?> config = cache.science2DModel.getConfig(logEvent.getBody() 
					+ "." + logEvent.getParameter());
			if (config != null && config.getParameter() != CoreParameter.Position) {
				result = replayConfigEvent(logEvent, config);
			} else if (CoreParameter.Touch.name().equals(logEvent.getParameter())) {
				// With no args, tmp keeps whatever value it last held.
				if (cache.args.length > 0) {
					tmp.set(((Float) cache.args[0]), ((Float) cache.args[1]), 0);
				}
				cache.science2DView.touchBody(cache.science2DBody, tmp);
				showFingerOnActor(cache.actor, true);
				result = true;
			} else if (CoreParameter.Move.name().equals(logEvent.getParameter())) {
				// Just flag in tune panel. move will happen via physics events.
				cache.science2DView.selectParameter(cache.science2DBody, CoreParameter.Move, 0f);
				showFingerOnActor(cache.actor, false);
				result = true;
			} else if (CoreParameter.Rotate.name().equals(logEvent.getParameter())) {
				// Four args mean a force (args 0–1) applied at a point (args 2–3). Rotate is tried
				// first, and RotateThrow is used if the body did not take it.
				if (cache.args.length == 4) {
					// Prefer Rotate, fall back to RotateThrow if the body does not accept it
					cache.science2DBody.setMovementMode(MovementMode.Rotate);
					if (cache.science2DBody.getMovementMode() != MovementMode.Rotate)
						cache.science2DBody.setMovementMode(MovementMode.RotateThrow);
					cache.science2DBody.applyForce(force.set(((Float) cache.args[0]), ((Float)cache.args[1])), 
							coords.set(((Float) cache.args[2]), ((Float)cache.args[3])), true);
				}
				showFingerOnActor(cache.actor, false);
				// Any args at all mark the Rotate event as replayed; none makes it fail.
				if (cache.args.length >= 1) {
					// Just flag in tune panel. move will happen via physics events.
					cache.science2DView.selectParameter(cache.science2DBody, CoreParameter.Rotate, 0f);
					result = true;
				} else {
					result = false;
				}
			} else if (CoreParameter.Velocity.name().equals(logEvent.getParameter())) {
				// Sets the body's linear velocity from args 0 and 1, with z fixed at 0.
				cache.science2DBody.setLinearVelocity(((Float) cache.args[0]), ((Float) cache.args[1]), 0);
				showFingerOnActor(cache.actor, false);
				result = true;
			} else if (CoreParameter.Collision.name().equals(logEvent.getParameter())) {
				// ignore collision event - just signifies that it happened.
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Applies args[0] according to the config type and returns false for unlisted types without
	 * touching the UI. On success it selects the config in the view and shows the finger on the
	 * actor named after the config, with sound for every type except VECTOR.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean replayConfigEvent(LogEvent logEvent,
			IModelConfig<?> config) {
		boolean result = false;
		boolean playSound = true;
		switch (config.getConfigType()) {
		case RANGE:
			((IModelConfig<Float>)config).setValue((Float) cache.args[0]);
			break;
		case LIST:
			config.setStrValue((String) cache.args[0]);
			break;
		case COMMAND:
			config.doCommand();
			break;
		case TOGGLE:
			((IModelConfig<Boolean>)config).setValue((Boolean) cache.args[0]);
			break;
		case TEXT:
        	((IModelConfig)config).setValue((String) cache.args[0]);
			break;
		case VECTOR: {
			// Null args become NaN, so args {1.5f, null} give {1.5, NaN}.
			float[] values = new float[cache.args.length];
	    	for (int i = 0; i < cache.args.length; i++) {
	    		values[i] = (cache.args[i] != null) ? (Float) cache.args[i] : Float.NaN;
			}
	    	((IModelConfig<float[]>) config).setValue(values);
	    	playSound = false;
			break;
		}
		default:
			return result;
		}
		cache.science2DView.selectParameter(config);
		showFingerOnActor(cache.science2DView.findActor(config.getName()), playSound);
		result = true;
		return result;
	}

	/**
	 * Recurses up the parent chain and ends at null, so a null actor counts as visible.
	 */
	private boolean isVisible(Actor actor) {
		return actor == null || 
				(actor.isVisible() && isVisible(actor.getParent()));
	}

	private boolean replayGlobalEvent(LogEvent logEvent) {
		boolean result = false;
		if (CoreParameter.Screen.name().equals(
				logEvent.getParameter())) {
			// args[0] is a path segment and args[1] a level, combined with the base URL into the
			// screen address.
			Object[] args = logEvent.getArgs();
			AbstractLearningGame.getInstance().gotoScreen(AbstractLearningGame.getBaseUrl() + 
								"/science/cbse/" + args[0] + "?level=" + args[1], null);
			result = true;
		} else if (CoreParameter.Tutor.name().equals(
				logEvent.getParameter())) {
			AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
			String tutorId = logEvent.getActor();
			// Keep on skipping tutors till we reach the marked tutor
			if (this.forwardedTutorId != null && !tutorId.contains(forwardedTutorId)) {
				// Nothing to do here, waiting to forward to a tutor
				result = true;
			} else {
				ITutor activeTutor = screen.getScience2DController().getGuru().getActiveTutor();
				if (!activeTutor.getId().equals(tutorId)) {
					result = true;
				} else {
					result = true;
				}
			}
		} else if (CoreParameter.Tutoring.name().equals(
				logEvent.getParameter())) {
			result = true; // Ignore this event
		} else if (CoreParameter.Pause.name().equals(
				logEvent.getParameter())) {
			result = true; // Ignore this event
		} else if (CoreParameter.Pan.name().equals(
				logEvent.getParameter())) {
			// Pan, Zoom and Rotate treat the current stage as the view and pass args to its camera
			// controller. Pan and Rotate take two floats, Zoom takes four.
			AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
			IScience2DView science2DView = (IScience2DView) screen.getStage();
			ScienceCameraInputController cameraController = (ScienceCameraInputController)science2DView.getCameraController();
			Object[] args = logEvent.getArgs();
			cameraController.panEvent((Float)args[0], (Float)args[1]);
			result = true;
		} else if (CoreParameter.Zoom.name().equals(
				logEvent.getParameter())) {
			AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
			IScience2DView science2DView = (IScience2DView) screen.getStage();
			ScienceCameraInputController cameraController = (ScienceCameraInputController)science2DView.getCameraController();
			Object[] args = logEvent.getArgs();
			cameraController.zoomEvent((Float)args[0], (Float)args[1], (Float)args[2], (Float)args[3]);
			result = true;
		} else if (CoreParameter.Rotate.name().equals(
				logEvent.getParameter())) {
			AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
			IScience2DView science2DView = (IScience2DView) screen.getStage();
			ScienceCameraInputController cameraController = (ScienceCameraInputController)science2DView.getCameraController();
			Object[] args = logEvent.getArgs();
			cameraController.rotateEvent((Float)args[0], (Float)args[1]);
			result = true;
		} else if (CoreParameter.SwipeAcross.name().equals(
				logEvent.getParameter())) {
			// Told again as the gesture detector told it: on its actor, or, when it began on none
			// (or on one without a name), on the stage's root, where only its line counts
			AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
			Actor actor = EventLogger.GLOBAL.equals(logEvent.getActor()) || cache.actor == null
					? screen.getStage().getRoot() : cache.actor;
			// Without a controller the swipe is not replayed, so it is retried.
			if (screen.getScience2DController() != null) {
				screen.getScience2DController().notifyEvent(actor, CoreParameter.SwipeAcross, false, logEvent.getArgs());
				result = true;
			}
		}
		return result;
	}

    /**
     * Simulates a tap at the centre of a visible actor on the current screen, so an 80×40 actor
     * receives touchDown and touchUp at (40, 20). Returns null if no visible actor has that name.
     */
    public Actor clickOnActor(String actorName) {
        AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
        Stage stage = screen.getStage();
        Actor actor = ScreenUtils.findVisibleActor(stage.getRoot(), actorName);
        if (actor == null) {
        	return null;
        }
        showFingerOnActor(actor, false);
		screen.eventOnActor(actor, InputEvent.Type.touchDown, actor.getWidth()/2f, actor.getHeight()/2f);
		screen.eventOnActor(actor, InputEvent.Type.touchUp, actor.getWidth()/2f, actor.getHeight()/2f);
        return actor;
    }

    /**
     * The click happens before the type check, so other actor types are clicked but still yield
     * null.
     */
    public Actor setTextValue(String actorName, String value) {
        Actor actor = clickOnActor(actorName);
        if (actor != null) {
            if (actor instanceof TextField) {
                ((TextField)actor).setText(value);
                return actor;
            } else if (actor instanceof SelectBox) {
                @SuppressWarnings("unchecked")
                SelectBox<String> selectBox = (SelectBox<String>)actor;
                selectBox.setSelected(value);
                return actor;
            }
        }
        return null;
    }

    /**
     * A null actor hides the finger. Otherwise the finger is moved to the actor's stage with
     * earlier actions cleared. Its top edge is placed at the actor's centre, then it is shown for
     * one second.
     */
    public void showFingerOnActor(Actor actor, boolean playSound) {
    	if (actor == null) {
    		finger.setVisible(false);
    		return;
    	}
		if (playSound) {
			AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
		}
		actor.getStage().addActor(finger);
    	finger.clearActions();
		coords.set(actor.getWidth()/2f, actor.getHeight()/2f);
		actor.localToStageCoordinates(coords);
		finger.setPosition(coords.x - finger.getWidth()/2, coords.y - finger.getHeight());
		finger.addAction(Actions.sequence(Actions.visible(true), 
				Actions.delay(1f), Actions.visible(false)));
    }

    /**
     * Reads and advances events until a Click whose actor equals tutorId. It then steps back so
     * that event is current and records forwardedTutorId. If no such event exists, it logs a
     * report and returns false with all events consumed.
     */
    public boolean fastForward(String tutorId) {
		// Forward until tutorId beginning is reached
		LogEvent logEvent = eventSource.getEvent();
		eventSource.next();
		while (logEvent != null) {
			if (logEvent.getParameter().equals(CoreParameter.Click.name()) &&
					logEvent.getActor().equals(tutorId)) {
				// next() already moved one past the match, so stepping back makes the match
				// current again.
				eventSource.previous(); // Make sure the target tutor under focus
				log.info("EventsPlayer - Found tutorId: " + tutorId + " " + logEvent);
				forwardedTutorId = tutorId;
				return true;
			}
			log.info("EventsPlayer - TutorId: " + logEvent.getActor() + 
					" " + Arrays.asList(logEvent.getArgs()));
			logEvent = eventSource.getEvent();
			eventSource.next();
		}
		printReplayReport();
		log.error("EventsPlayer - Could not find tutorId: " + tutorId);
		return false;
	}

	/**
	 * True once the source has no current event.
	 */
	public boolean allEventsReplayed() {
    	return this.eventSource.getEvent() == null;
    }

	/**
	 * Returns the live list, so later replay changes show up in it.
	 */
	public List<LogEvent> getReplayErrors() {
		return replayErrors;
	}

	/**
	 * Lists failed events if there are any. Otherwise, a success message is logged only for
	 * non-looping playback.
	 */
	public void printReplayReport() {
        if (replayErrors.size() != 0) {
        	log.error("EventsPlayer - Replay Completed with Errors");
        	for (LogEvent logEvent : replayErrors) {
            	log.error("EventsPlayer - " + logEvent.toString());
        	}
        	log.info("EventsPlayer - End of Replay Completed Report");
        	return;
        } 
    	if (!eventSource.isLoopForever()) {
            log.info("Events Player - Replay Completed Successfully");
    	}
	}

	/*
	 * clear the eventLog
	 */
	public void clearEventLog() {
		this.eventSource.clear();
	}
	
	/**
	 * Also sets the current view's speed to 0 or 1 when a controller exists. Unpausing resets the
	 * timer so that paused time does not count toward the next event's delay.
	 */
	public void setPaused(boolean isPaused) {
		this.isPaused  = isPaused;
        // ensure model is not running
        AbstractScreen abstractScreen = AbstractLearningGame.getAbstractScreen();
        IScience2DController science2DController = abstractScreen.getScience2DController();
        if (science2DController != null) {
	        IScience2DView science2DView = science2DController.getView(); 
	        science2DView.setSpeed(isPaused ? 0 : 1);
        }
        if (!isPaused) {
        	// If unpausing reset play event time
        	lastEventPlayedTimeMs = System.currentTimeMillis();
        }
	}
	
	public boolean isPaused() {
		return isPaused;
	}

	public int findPosition(String tutorId, int beginPos) {
		return eventSource.findPosition(tutorId, beginPos);
	}

	/**
	 * Backs out screen by screen until a topic or home screen is current. It then jumps the source
	 * and records the event's actor so that other tutors' events are passed over.
	 */
	public void setPositionAt(Integer position) {
		// Go back until a topic or home screen is reached
		AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
		while (!(screen instanceof TopicScreen) && !(screen instanceof HomeScreen)) {
			screen.goBack();
			screen = AbstractLearningGame.getAbstractScreen();
		}
		eventSource.setPositionAt(position);
    	LogEvent logEvent = eventSource.getEvent();
    	log.info("EventsPlayer - Found tutorId: " + logEvent.getActor() + " " + logEvent);
    	forwardedTutorId = logEvent.getActor();
	}

	/**
	 * Event count and current index are returned as floats, delegated to the source.
	 */
	public float getNumEvents() {
		return eventSource.getNumEvents();
	}

	public float getCurrentEventIdx() {
		return eventSource.getCurrentEventIdx();
	}

	/**
     * cache screen, view, actor and body lookups into this class to speed up replay operation
     * provide a way to revalidate caches
     */
    private static class Cache {
		private String cachedActorName = "";
		private IScience2DView science2DView;
		private IScience2DModel science2DModel;
		private IScience2DController science2DController;
		private AbstractScreen screen;
		private Actor actor;
		/**
		 * Current event's args, refreshed on every revalidate and read by all handlers.
		 */
		private Object[] args;
		/**
		 * Set only for body events; "System" maps to the model's system body.
		 */
		private Science2DBody science2DBody;

		/**
		 * Reacquires screen, controller, model and view when the given stage differs from the
		 * cached view, and fails if there is no controller. The actor is looked up first among
		 * visible actors under the view's root, then through the view's own lookup. Body events
		 * fail unless they name "System" or resolve to a Science2DActor, while actor events
		 * succeed even if the actor is null.
		 */
		private boolean revalidate(Stage s, LogEvent logEvent, String actorName) {
			// stage has changed. Reacquire
			if (s != science2DView) {
				screen = AbstractLearningGame.getAbstractScreen();
				science2DController = screen.getScience2DController();
				if (science2DController == null) return false;
				science2DModel = science2DController.getModel();
				science2DView = science2DController.getView();
			}

			args = logEvent.getArgs();
			if (cachedActorName.equals(actorName)) {
				return true;
			} else {
				actor = ScreenUtils.findVisibleActor(((Stage) science2DView).getRoot(), actorName);
				if (actor == null) {
					// Fall back to the view's own actor lookup
					actor = science2DView.findActor(actorName);
				}
				if (logEvent.getBody() != null) {
					if ("System".equals(actorName))
						science2DBody = science2DModel.getSystemBody();
					else if (actor instanceof Science2DActor) {
						science2DBody = ((Science2DActor)actor).getBody();
					} else {
						return false;
					}
				} else {
					science2DBody = null;
				}
				return true;
			}
		}
	}

}
