/*
 * Names the modern-physics parameters, Decay and HalfLife, taking each label from the key
 * "Name.<constant>" and each help text from "Help.<constant>".
 */
package com.ixrefen.scienceengine.domains.modernphysics.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.core.model.IParameter;

public enum Parameter implements IParameter {
	Decay, HalfLife;

	public String toString() {
	return AbstractLearningGame.getMsg().getMessage("Name." + name());
}

	@Override
	public Topic getTopic() { return Topic.ModernPhysics; }

	@Override
	public String getHelpText(Topic topic) {
		return AbstractLearningGame.getMsg().getMessage("Help." + name());
	}

	/**
	 * Maps another component type onto a parameter by identical name and returns null when no
	 * parameter has that name.
	 */
	public static Parameter valueOf(IComponentType cType) {
		for (Parameter componentType : values())
			if (componentType.name().equals(cType.name()))
				return componentType;
		return null;
	}
}
