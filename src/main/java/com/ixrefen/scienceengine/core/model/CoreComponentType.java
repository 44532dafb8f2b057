/*
 * Lists the component types known to every topic; each reports the root topic and shows a
 * localized name looked up under "Name." plus the constant.
 */
package com.ixrefen.scienceengine.core.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;

/**
 * Component types every model and controller knows. "Body" is a plain body.
 */
public enum CoreComponentType implements IComponentType {
	Body, Connector, Switch, KitchenScale, Mic, Number, ParticleEffect, Player, ScienceTrain,
	TextBody, Drawing, Label, Image, Zoom, KenBurns, Proxy, Animated;

	@Override
	public String toString() {
		return AbstractLearningGame.getMsg().getMessage("Name." + name());
	}

	/**
	 * Matches by name; null when no core type has that name.
	 */
	public static CoreComponentType valueOf(IComponentType cType) {
		for (CoreComponentType type : values()) {
			if (type.name().equals(cType.name())) return type;
		}
		return null;
	}

	@Override
	public Topic getTopic() {
		return Topic.ROOT;
	}
}
