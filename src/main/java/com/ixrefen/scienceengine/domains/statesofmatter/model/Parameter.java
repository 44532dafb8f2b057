package com.ixrefen.scienceengine.domains.statesofmatter.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.core.model.IParameter;

public enum Parameter implements IParameter {
	StateOfMatter,
	Temperature,		// Temperature of the box
	Pressure,			// Pressure on the box
	ModelTemperature,	// Internal temperature of molecules
	ModelPressure,		// Computed pressure on box
	ModelVolume,		// Current volume of box
	FixedVolume;
	
	@Override
	public String toString() { 
		// Display name is looked up from the message bundle under the key "Name." plus the
		// constant name.
		return AbstractLearningGame.getMsg().getMessage("Name." + this.name());
	}

	@Override
	public String getHelpText(Topic subtopic) {
		return AbstractLearningGame.getMsg().getMessage("Help." + this.name());
	}

	@Override
	public Topic getTopic() {
		return Topic.StatesOfMatter;
	}
	
	/**
	 * Matches by enum name only, so any component type whose name equals a constant here maps to
	 * it; returns null when none matches.
	 */
	public static Parameter valueOf(IComponentType cType) {
		for (Parameter componentType: values()) {
			if (componentType.name().equals(cType.name())) return componentType;
		}
		return null;
	}
}
