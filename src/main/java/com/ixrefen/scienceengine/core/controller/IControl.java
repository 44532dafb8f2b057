/*
 * One control panel widget over a config: the actor to place, a refresh from the model and an
 * availability check.
 */
package com.ixrefen.scienceengine.core.controller;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A control panel widget bound to one model config.
 */
public interface IControl {
	Actor getActor();

	/**
	 * Pulls the config's value into the widget.
	 */
	void syncWithModel();

	boolean isAvailable();
}
