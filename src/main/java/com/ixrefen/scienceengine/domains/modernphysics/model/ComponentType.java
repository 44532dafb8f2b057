/*
 * Lists the modern-physics component kinds, each belonging to the ModernPhysics topic and shown
 * through a localized name looked up under the key "Name." plus the constant's name.
 */
package com.ixrefen.scienceengine.domains.modernphysics.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.IComponentType;

/**
 * Components used in modern physics.
 */
public enum ComponentType implements IComponentType {
	Radioactive;
	
	public String toString() {
		return AbstractLearningGame.getMsg().getMessage("Name." + name());
	}

	/**
	 * Matches only by constant name, so any type whose name has no constant here yields null.
	 */
	public static ComponentType valueOf(IComponentType cType) {
		for (ComponentType componentType : values())
			if (componentType.name().equals(cType.name()))
				return componentType;
		return null;
	}

	@Override
	public Topic getTopic() { return Topic.ModernPhysics; }

}
