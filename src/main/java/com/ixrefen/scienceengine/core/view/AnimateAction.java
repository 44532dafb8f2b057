/*
 * Gives animation code a named sizeTo that returns libGDX's sizeTo action, which resizes linearly
 * over the duration.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Actions used in animations.
 */
public class AnimateAction {
	/** Resizes the actor over the duration in seconds. */
	public static Action sizeTo(float width, float height, float duration) {
		return Actions.sizeTo(width, height, duration);
	}
}
