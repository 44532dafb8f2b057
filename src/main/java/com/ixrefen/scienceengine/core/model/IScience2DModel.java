/*
 * Declares what controllers, views and rules need from a topic model: building, finding and
 * removing bodies, looking up configs, advancing and resetting the simulation, summing
 * electromagnetic fields, and forwarding body events to the rules given by setRules.
 * AbstractScience2DModel drops events while no rules are set, so setRules must come before events
 * matter.
 */
package com.ixrefen.scienceengine.core.model;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.controller.IConfigBody;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.core.rules.Science2DRules;
import com.ixrefen.scienceengine.core.rules.lang.IValueMap;

import java.util.List;

/**
 * Model of a topic: a Box2D world with its bodies, one circuit, the "System" body and the configs
 * of all of them, which are also the values the rules language sees (get(name) = getConfig(name)).
 */
public interface IScience2DModel extends IValueMap {

	Topic getTopic();

	Circuit getCircuit();

	void setCircuit(Circuit circuit);

	World getBox2DWorld();

	Science2DBody getSystemBody();

	/**
	 * Creates the body for a component type name (core or domain) and adds it to the model; angle
	 * in degrees.
	 */
	Science2DBody addScience2DBody(String name, String type, boolean is3D, float x, float y, float z, float angle);

	void removeBody(Science2DBody body);

	Science2DBody findBody(String name);

	/**
	 * Returns the first body in insertion order whose type has the same name, or null.
	 */
	Science2DBody findBody(IComponentType componentType);

	List<Science2DBody> getBodies();

	/**
	 * A config by its name "<body>.<Parameter>"; a bare body name gives the body's default config.
	 */
	IModelConfig<?> getConfig(String name);

	/**
	 * Configs are keyed by name, so a later config with the same name replaces the earlier one.
	 */
	void addConfigs(List<IModelConfig<?>> configs);

	/**
	 * Advances the simulation by the given simulated time.
	 */
	void simulateSteps(float delta);

	void reset();

	int getScope();

	void setScope(int scope);

	/**
	 * Speed of simulated time relative to real time; 0 pauses the simulation.
	 */
	float getSpeed();

	void setSpeed(float speed);

	void notifyCircuitChange(ICircuit.Source source);

	void notifyFieldChange();

	/**
	 * Sum of the fields of all active producers at the position.
	 */
	void getEMField(Vector3 position, Vector3 eField, Vector3 bField);

	/**
	 * The rules that hear the events of the model's config bodies.
	 */
	void setRules(Science2DRules science2DRules);

	/**
	 * systemEvent and args pass unchanged to the rules' notifyEvent.
	 */
	void notifyEvent(IConfigBody body, IParameter parameter, boolean systemEvent, Object... args);
}
