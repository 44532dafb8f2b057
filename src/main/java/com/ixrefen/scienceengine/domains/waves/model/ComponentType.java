/*
 * Enumerates the body kinds of the waves domain, all of which report Waves as their topic.
 */
package com.ixrefen.scienceengine.domains.waves.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.IComponentType;

/**
 * Components of the waves domain: the wave string parts and the optical devices.
 */
public enum ComponentType implements IComponentType {
	/**
	 * The constant names double as message keys after "Name.", so renaming one needs the bundle
	 * changed too.
	 */
	WaveBox, Boundary, WaveMaker,
	Mirror, ConcaveMirror, ConvexMirror, ConcaveLens, ConvexLens, Glass;

	/**
	 * Display name from the message bundle key "Name." plus the constant name.
	 */
	public String toString() {
		return AbstractLearningGame.getMsg().getMessage("Name." + name());
	}

	@Override
	public Topic getTopic() { return Topic.Waves; }

}
