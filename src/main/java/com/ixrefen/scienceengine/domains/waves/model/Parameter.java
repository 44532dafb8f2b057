/*
 * Names the adjustable and measured quantities of the waves domain. Each constant finds its
 * display name under "Name." and its help text under "Help." in the message bundle.
 */
package com.ixrefen.scienceengine.domains.waves.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.IParameter;

public enum Parameter implements IParameter {
	// Wave box parameters
	Damping, Energy, MassPerUnitLength, NumBalls, Spacing, Tension,
	// Wave maker and boundary parameters
	Frequency, GenMode, WaveType, InternalState, BoundaryType,
	// Optics parameters
	DistanceScale, FocalLength, RefractiveIndex, Object, Image, Normal;

	/**
	 * Looks up "Name." plus the constant name in the message bundle.
	 */
	public String toString() {
		return AbstractLearningGame.getMsg().getMessage("Name." + name());
	}

	@Override
	public Topic getTopic() { return Topic.Waves; }

	@Override
	public String getHelpText(Topic topic) {
		// The topic argument is ignored: Frequency always reads "Help.Frequency", whichever topic
		// asks.
		return AbstractLearningGame.getMsg().getMessage("Help." + name());
	}
}
