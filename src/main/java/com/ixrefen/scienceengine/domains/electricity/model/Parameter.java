/*
 * Lists the electricity parameters that components use as tutor config keys, and each one reports
 * the Electricity topic. Display names and help text are looked up in the game's messages under
 * "Name." and "Help." followed by the constant's name.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.core.model.IParameter;

public enum Parameter implements IParameter {

	// Source parameters
	CurrentType, CurrentFrequency, MaxCurrent, CurrentDirection,
	ChargeStrength, Sign, Phase,
	
	// Capacitor parameters
	Capacitance, Leakage,
	
	// Meter parameters
	RecorderMode, CurrentRange, VoltageRange,
	ACMode, MaxVoltage,
	
	// Alternater parameters
	Field,
	
	// Microphone parameters
	SampleType,
	
	// Whole circuit parameters
	Schematic, ShowLabel;

	public String toString() {
		return AbstractLearningGame.getMsg().getMessage("Name." + name());
	}

	@Override
	public Topic getTopic() {
		return Topic.Electricity;
	}

	@Override
	public String getHelpText(Topic topic) {
		return AbstractLearningGame.getMsg().getMessage("Help." + name());
	}

	/**
	 * Matches on name alone and returns null when no constant has the component type's name.
	 */
	public static Parameter valueOf(IComponentType cType) {
		for (Parameter componentType: values()) {
			if (componentType.name().equals(cType.name())) 
				return componentType;
		}
		return null;
	}
}
