/*
 * Records user and system actions as LogEvents, each stamped with the seconds since the previous
 * recorded user event, so a replay can reproduce the timing. Init events go to a separate list
 * that is not serialized. Any other event is logged, appended, sent to every registered channel
 * and resets the timer. clearEvents trims the recorded list back to the last event with a given
 * parameter and replaces what it removed with one Pause event covering the same time. write and
 * read move the screen size, version and event list through libGDX Json.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Logger;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.channel.IChannel;
import com.ixrefen.scienceengine.core.controller.IConfigBody;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.rules.lang.LogEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The Logger, logs different events and writes to json and allows:
 *   replay of events.
 *   add events of another logger into this logger.
 */
public class EventLogger implements Json.Serializable  {

	public static final String GLOBAL = "Global";
	private float screenWidth;
	private float screenHeight;
	private String version;
	private ArrayList<LogEvent> logEvents;
	/**
	 * Transient and left out of write, so init events never appear in a saved log.
	 */
	private transient ArrayList<LogEvent> systemEvents;

	/**
	 * Baseline for the next event's delta time; only non-init events and clears move it forward.
	 */
	private transient float lastEventTime;
	/**
	 * Created at level NONE, so the info call in logEvent prints nothing unless the level is
	 * raised.
	 */
	transient Logger log = new Logger(EventLogger.class.getSimpleName(), Logger.NONE);
	private transient List<IChannel<LogEvent>> channelEventSenders;

	public EventLogger() {
		this.logEvents = new ArrayList<LogEvent>();
		this.systemEvents = new ArrayList<LogEvent>();
		lastEventTime = AbstractLearningGame.getTime();
		channelEventSenders = new ArrayList<IChannel<LogEvent>>();
	}

	public LogEvent logEvent(IConfigBody body, IParameter parameter,
			boolean init, Object... parameters) {
		// Body events are recorded with a null actor and the body's name.
		return logEvent(null, body.name(), parameter, init, parameters);
	}

	public LogEvent logEvent(Actor actor, IParameter parameter, boolean init, Object ...parameters) {
		LogEvent logEvent;
		// Unnamed actors are still recorded, under the fixed name "NoNameActor", so the event is
		// not lost.
		if (actor.getName() == null) {
			Gdx.app.log("com.ixrefen.scienceengine", "Actor has no name");
			logEvent = logEvent("NoNameActor", null, parameter, init, parameters);
		} else {
			logEvent = logEvent(actor.getName(), null, parameter, init, parameters);
		}
		return logEvent;
	}

	private LogEvent logEvent(String actor, String body, IParameter parameter, boolean init, Object ...parameters) {
		// An init event does not reset lastEventTime, so the next user event's delta still counts
		// from the previous user event.
		LogEvent logEvent = new LogEvent(actor, body, parameter.name(), parameters, AbstractLearningGame.getTime() - lastEventTime);
		if (init) {
			systemEvents.add(logEvent);
		} else {
			log.info("Log Event - " + logEvent.toString());
			logEvents.add(logEvent);
			for (IChannel<LogEvent> channelEventSender : channelEventSenders) {
				channelEventSender.sendMessage(logEvent);
			}
			lastEventTime = AbstractLearningGame.getTime();
		}
		return logEvent;
	}

	public void clearAllEvents() {
		logEvents.clear();
		systemEvents.clear();
		lastEventTime = AbstractLearningGame.getTime();
	}

	/**
	 * Example: events [A, Reset, B(2s), C(3s)] cleared with Reset drop C and B and append
	 * Pause(5s), giving [A, Reset, Pause(5s)]. If the parameter never occurs, every event is
	 * removed and the Pause covers the whole log.
	 */
	public void clearEvents(CoreParameter coreParameter) {
		systemEvents.clear();
		if (AbstractLearningGame.DEV_MODE.isRecord()) {
			// In record mode, we want everything
			return;
		}
		float dt = 0;
		// Keep back to last reset event occurrence 
		for (int i = logEvents.size() - 1; i >= 0; i--) {
			LogEvent e = logEvents.get(i);
			if (e.getParameter().equals(coreParameter.name())) {
				break;
			}
			logEvents.remove(i);
			dt += e.getDeltaTime();
		}
		// Add a Pause event at the end representing what was removed
		LogEvent logEvent = new LogEvent(GLOBAL, null, CoreParameter.Pause.name(), 
				new Object[] {}, dt);
		logEvents.add(logEvent);
		lastEventTime = AbstractLearningGame.getTime();
	}
	
	@Override
	public void write(Json json) {
		// Screen size and version are taken from the running app at save time, replacing any
		// values read from an earlier file.
		screenWidth = ScreenCoords.VIEWPORT_WIDTH;
		screenHeight = ScreenCoords.VIEWPORT_HEIGHT;
		version = AbstractLearningGame.getPlatformAdapter().getVersion();
		json.writeValue("screenWidth", screenWidth);
		json.writeValue("screenHeight", screenHeight);
		json.writeValue("version", version);
		json.writeValue("logEvents", logEvents.toArray(), LogEvent[].class, LogEvent.class);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void read(Json json, JsonValue jsonData) {
		screenWidth = jsonData.getFloat("screenWidth");
		screenHeight = jsonData.getFloat("screenHeight");
		// Files without a version field are read as version "2.0".
		version = jsonData.has("version") ? jsonData.getString("version") : "2.0";
		logEvents = json.readValue(ArrayList.class, LogEvent.class, jsonData.get("logEvents"));
	}

	public LogEvent getEvent(int i) {
		// Returns null for any index outside the list instead of throwing.
		return (i >= logEvents.size() || i < 0) ? null : logEvents.get(i);
	}
	public float getScreenWidth() {
		// A zero width means it was neither read nor set, so the current viewport is used and
		// stored.
		if (screenWidth == 0) screenWidth = ScreenCoords.VIEWPORT_WIDTH; 
		return screenWidth;
	}

	public float getScreenHeight() {
		if (screenHeight == 0) screenHeight = ScreenCoords.VIEWPORT_HEIGHT; 
		return screenHeight;
	}
	
	public String getVersion() {
		if (version == null) {
			version = AbstractLearningGame.getPlatformAdapter().getVersion();
		}
		return version;
	}
	/**
	 * Add events of another log file - usually another topic
	 * @param overlayEventLog
	 */
	public void addTopicEvents(EventLogger overlayEventLog) {
		logEvents.addAll(overlayEventLog.logEvents);
		if (screenWidth == 0) {
			screenWidth = overlayEventLog.getScreenWidth();
		}
		if (screenHeight == 0) {
			screenHeight = overlayEventLog.getScreenHeight();
		}
	}

	public int getNumEvents() {
		return logEvents.size();
	}

	public LogEvent logActorEvent(String actor, IParameter parameter, Object ...parameters) {
		return logEvent(actor, null, parameter, false, parameters);
	}

	public void addListener(IChannel<LogEvent> channelEventSender) {
		// A channel already in the list, by equals, is not added again, so it gets each event
		// once.
		if (channelEventSenders.contains(channelEventSender)) return;
		channelEventSenders.add(channelEventSender);
	}

	public void clearListeners() {
		channelEventSenders.clear();
	}
}
