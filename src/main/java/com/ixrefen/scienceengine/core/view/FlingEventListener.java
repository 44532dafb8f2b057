/*
 * Passes scene2d events that are fling events, with their x and y velocities, to a subclass's
 * fling method along with the event's target.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/**
 * Listens for fling event and processes them
 * 
 */
public abstract class FlingEventListener implements EventListener {

	public static class FlingEvent extends Event {
		float velocityX, velocityY;

		public float getVelocityX() {
			return velocityX;
		}

		public float getVelocityY() {
			return velocityY;
		}
	}

	@Override
	public boolean handle(Event event) {
		if (event instanceof FlingEvent) {
			fling((FlingEvent) event, event.getTarget());
		}
		// Returns false even after a fling, so the event is never reported as handled.
		return false;
	}

	abstract public void fling(FlingEvent flingEvent, Actor target);

}
