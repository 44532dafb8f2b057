/*
 * Declares what every owner of configs offers the rules and the control panel: a name and the
 * namebase its clones share, config lookup by parameter or by parameter name, adding configs, an
 * active flag, and a way to raise events.
 */
package com.ixrefen.scienceengine.core.controller;

import com.ixrefen.scienceengine.core.model.IParameter;

import java.util.List;

/**
 * Anything that owns configs and raises events for the rules: bodies, the circuit, reactions,
 * tutors.
 */
public interface IConfigBody {
	String name();

	/**
	 * The name without the clone suffix, so clones of a body share it.
	 */
	String namebase();

	/**
	 * A null parameter gives the body's default COMMAND config, named like the body.
	 */
	IModelConfig<?> findConfig(IParameter parameter);

	IModelConfig<?> findConfig(String parameterName);

	List<IModelConfig<?>> getConfigs();

	void addConfig(IModelConfig<?> config);

	boolean isActive();

	void setActive(boolean active);

	void notifyEvent(IParameter parameter, boolean systemEvent, Object... args);
}
