/*
 * Keeps a position in an EventLogger and moves it one step forward or back, or by searching for
 * unit starts and tutor clicks. After clear() drops the log, every query acts as on an empty
 * recording.
 */
package com.ixrefen.scienceengine.app.services;

import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.rules.lang.LogEvent;

/**
 * A cursor over the events of a recording being replayed. When looping forever it starts over
 * after the last event; otherwise it ends there (getEvent() gives null).
 */
public class EventSource {
	private EventLogger eventLog;
	private final boolean loopForever;
	private int position;

	public EventSource(EventLogger eventLog, boolean loopForever) {
		this.eventLog = eventLog;
		this.loopForever = loopForever;
	}

	/** @return the event at the cursor, or null at the end */
	public LogEvent getEvent() {
		if (eventLog == null) return null;
		// Looping wraps only when the cursor has run past the end, e.g. with 40 events a position
		// of 40 is read as 0.
		if (loopForever && position >= eventLog.getNumEvents()) {
			position = 0;
		}
		return eventLog.getEvent(position);
	}

	public void next() {
		// The cursor stops at getNumEvents(), the end position.
		if (eventLog != null && position < eventLog.getNumEvents()) position++;
	}

	public void previous() {
		if (position > 0) position--;
	}

	public boolean isLoopForever() {
		return loopForever;
	}

	/**
	 * Moves the cursor on to where the next unit begins: the event before the next Tutoring event
	 * (the click that started it), or the next navigation event (negative delta time).
	 * @return false, with the cursor at the end, if there is no further unit
	 */
	public boolean forwardToNextUnit() {
		if (eventLog == null) return false;
		for (int i = position + 1; i < eventLog.getNumEvents(); i++) {
			LogEvent event = eventLog.getEvent(i);
			// The i - 1 > position test passes over a Tutoring event right after the cursor, so
			// the unit the cursor stands before is not matched again. E.g. from 3, a Tutoring
			// event at 4 is skipped, and one at 9 puts the cursor at 8.
			if (CoreParameter.Tutoring.name().equals(event.getParameter()) && i - 1 > position) {
				position = i - 1;
				return true;
			}
			if (event.getDeltaTime() < 0) {
				position = i;
				return true;
			}
		}
		position = eventLog.getNumEvents();
		return false;
	}

	/** Ends the replay: no more events. */
	public void clear() {
		eventLog = null;
		position = 0;
	}

	/** @return the position of the first click on the tutor (or unit) at or after from, or -1 */
	public int findPosition(String tutorId, int from) {
		if (eventLog == null) return -1;
		// A negative from is read as 0.
		for (int i = Math.max(0, from); i < eventLog.getNumEvents(); i++) {
			LogEvent event = eventLog.getEvent(i);
			if (CoreParameter.Click.name().equals(event.getParameter()) && tutorId.equals(event.getActor())) {
				return i;
			}
		}
		return -1;
	}

	public void setPositionAt(Integer position) {
		this.position = position;
	}

	public int getNumEvents() {
		return eventLog == null ? 0 : eventLog.getNumEvents();
	}

	public int getCurrentEventIdx() {
		return position;
	}
}
