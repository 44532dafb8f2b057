/*
 * Enumerates the body kinds of the mechanics domain. Each reports Mechanics as its topic and looks
 * up a display name by its constant name.
 */
package com.ixrefen.scienceengine.domains.mechanics.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.IComponentType;

/**
 * Components of the mechanics domain.
 */
public enum ComponentType implements IComponentType {
	/**
	 * The constant names double as message keys after "Name.", so renaming one needs the bundle
	 * changed too.
	 */
	SimpleBody, SpringBalance;

	/**
	 * Display name from the message bundle key "Name." plus the constant name.
	 */
	public String toString() {
		return AbstractLearningGame.getMsg().getMessage("Name." + name());
	}

	@Override
	public Topic getTopic() { return Topic.Mechanics; }

}
