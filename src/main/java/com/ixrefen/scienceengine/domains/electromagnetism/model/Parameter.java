/*
 * Names the electromagnetism parameters. Each constant's name is the lookup key for both its
 * display name and its help text in the message bundle, and all of them belong to the
 * Electromagnetism topic.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.IParameter;

/**
 * Electromagnetism parameters. The enum names must match the param names used by the tutor data
 * and the message keys "Name.X" and "Help.X". Field and FieldZ are also used by the electricity
 * ElectricField, Selector by the waves WaveBoxActor.
 */
public enum Parameter implements IParameter {

	// Field parameters
	Field, FieldZ, Orientation,

	// Magnet parameters
	MagnetStrength, Flip, MagnetType, Cost,

	// Coil parameters
	NumberOfLoops,

	// Selection of a body by the learner
	Selector;

	public String toString() {
		return AbstractLearningGame.getMsg().getMessage("Name." + name());
	}

	@Override
	public Topic getTopic() {
		return Topic.Electromagnetism;
	}

	@Override
	public String getHelpText(Topic topic) {
		// The topic argument is not used: every topic gets the same "Help.<name>" message.
		return AbstractLearningGame.getMsg().getMessage("Help." + name());
	}
}
