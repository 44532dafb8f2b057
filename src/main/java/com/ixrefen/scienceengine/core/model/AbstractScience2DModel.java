/*
 * Runs a topic's simulation. The constructor makes a Box2D world, the System body and an empty
 * circuit. Bodies enter through addScience2DBody, which delegates construction to the overridable
 * factory, and are kept both in a list, for ordered stepping, and in a name map, for lookup.
 * Configs kept by name double as the values the rules language reads. Each frame, simulateSteps
 * first lets every body see the frame, then steps the world and the active bodies in slices, and
 * last lets the rules handle events raised through notifyEvent.
 */
package com.ixrefen.scienceengine.core.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.controller.IConfigBody;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.core.model.circuits.Switch;
import com.ixrefen.scienceengine.core.rules.Science2DRules;
import com.ixrefen.scienceengine.core.rules.lang.IValue;
import com.ixrefen.scienceengine.core.view.SystemBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the topic models. Owns the Box2D world (no gravity until the System.Gravity config sets
 * one), the bodies by name, the circuit, the "System" body and the configs by name.
 */
public abstract class AbstractScience2DModel implements IScience2DModel {
	/** Longest Box2D step; longer frames are split into equal steps. */
	private static final float MAX_STEP = 1 / 60f;
	/** Global fast-forward factor applied on top of every model's speed. */
	private static float speedMultiple = 1;

	private final Topic topic;
	private final World box2DWorld;
	private final List<Science2DBody> bodies = new ArrayList<Science2DBody>();
	/**
	 * Mirrors the list by name; a second body with an existing name replaces the first here while
	 * both stay in the list, so findBody(name) gives the later one.
	 */
	private final Map<String, Science2DBody> bodyMap = new HashMap<String, Science2DBody>();
	/**
	 * Insertion-ordered by config name.
	 */
	private final Map<String, IModelConfig<?>> configs = new LinkedHashMap<String, IModelConfig<?>>();
	private final Science2DBody systemBody;
	private Circuit circuit;
	private Science2DRules science2DRules;
	/**
	 * -1 until setScope is called.
	 */
	private int scope = -1;
	private float speed = 1;
	/**
	 * Scratch vectors reused for every producer in getEMField, so summing fields allocates
	 * nothing.
	 */
	private final Vector3 eField = new Vector3(), bField = new Vector3();

	public AbstractScience2DModel(Topic topic) {
		this.topic = topic;
		// Zero gravity; the second argument lets resting bodies sleep.
		box2DWorld = new World(new Vector2(0, 0), true);
		// The System body is added first, so it starts as the first entry of the list and can be
		// found by SystemBody.NAME.
		systemBody = new Science2DBody(this, SystemBody.NAME, CoreComponentType.Body, 0, 0, 0);
		addBody(systemBody);
		circuit = new Circuit(this);
	}

	public static float getSpeedMultiple() {
		return speedMultiple;
	}

	public static void setSpeedMultiple(float multiple) {
		speedMultiple = multiple;
	}

	@Override
	public Topic getTopic() {
		return topic;
	}

	@Override
	public World getBox2DWorld() {
		return box2DWorld;
	}

	@Override
	public Science2DBody getSystemBody() {
		return systemBody;
	}

	@Override
	public Circuit getCircuit() {
		return circuit;
	}

	@Override
	public void setCircuit(Circuit circuit) {
		this.circuit = circuit;
		// A new circuit is solved at once
		notifyCircuitChange(null);
	}

	/**
	 * Factory of the bodies for component type names; subclasses build their domain's types and
	 * pass the others here. is3D gives a Science3DBody. The angle is in degrees.
	 */
	protected Science2DBody createScience2DBody(String name, String type, boolean is3D,
			float x, float y, float z, float angle) {
		// The String valueOf throws IllegalArgumentException for a type that is no core constant,
		// so subclasses must catch their own types before calling here.
		CoreComponentType componentType = CoreComponentType.valueOf(type);
		// is3D wins over every core type, and z is not passed on; the caller places z afterwards.
		if (is3D) {
			return new Science3DBody(this, name, componentType, x, y, angle);
		}
		switch (componentType) {
		case Switch:
			return new Switch(this, name, componentType, x, y, angle);
		case KitchenScale:
			return new KitchenScale(this, name, x, y, angle);
		case Mic:
			return new Mic(this, name, x, y, angle);
		case Number:
			return new MNumber(this, name, x, y, angle);
		case Player:
			return new Player(this, name, x, y, angle);
		case ScienceTrain:
			return new ScienceTrain(this, name, x, y, angle);
		case TextBody:
			return new TextBody(this, name, x, y, angle);
		case Drawing:
			return new Drawing(this, name, componentType, x, y, angle);
		default:
			return new Science2DBody(this, name, componentType, x, y, angle);
		}
	}

	@Override
	public Science2DBody addScience2DBody(String name, String type, boolean is3D,
			float x, float y, float z, float angle) {
		Science2DBody body = createScience2DBody(name, type, is3D, x, y, z, angle);
		// A null from an overriding factory is returned without adding anything.
		if (body != null) {
			Vector3 position = body.getPosition();
			// Re-places the body with the given z and its current x, y and angle, which also makes
			// that the body's reset place.
			body.setPositionAndAngle(position.x, position.y, z, body.getAngle());
			addBody(body);
		}
		return body;
	}

	private void addBody(Science2DBody body) {
		bodies.add(body);
		bodyMap.put(body.name(), body);
	}

	/**
	 * The body leaves the model and its configs; it stays in the world, inactive.
	 */
	@Override
	public void removeBody(Science2DBody body) {
		bodies.remove(body);
		bodyMap.remove(body.name());
		// Iterator removal drops every config of the body without a
		// ConcurrentModificationException.
		for (Iterator<IModelConfig<?>> it = configs.values().iterator(); it.hasNext();) {
			if (it.next().getBody() == body) it.remove();
		}
		body.setActive(false);
	}

	@Override
	public Science2DBody findBody(String name) {
		return bodyMap.get(name);
	}

	@Override
	public Science2DBody findBody(IComponentType componentType) {
		// Compares names, so a domain type and a core type with the same name match.
		for (Science2DBody body : bodies) {
			if (body.getComponentType().name().equals(componentType.name())) return body;
		}
		return null;
	}

	@Override
	public List<Science2DBody> getBodies() {
		return bodies;
	}

	@Override
	public IModelConfig<?> getConfig(String name) {
		IModelConfig<?> config = configs.get(name);
		if (config == null) {
			Science2DBody body = findBody(name);
			if (body != null) {
				// The cast picks the IParameter overload of findConfig; this path serves bare body
				// names.
				config = body.findConfig((IParameter) null);
			}
		}
		return config;
	}

	@Override
	public IValue get(String name) {
		return getConfig(name);
	}

	@Override
	public void addConfigs(List<IModelConfig<?>> configList) {
		for (IModelConfig<?> config : configList) {
			configs.put(config.getName(), config);
		}
	}

	/**
	 * Every body gets simulateStep(delta); the world and the active bodies then advance in steps
	 * of at most MAX_STEP, and the rules process the events raised (even while paused).
	 */
	@Override
	public void simulateSteps(float delta) {
		// Index loops keep working when bodies are added during the frame.
		for (int i = 0; i < bodies.size(); i++) {
			bodies.get(i).simulateStep(delta);
		}
		// A zero delta (paused) skips stepping but still lets bodies and rules run.
		if (delta > 0) {
			// E.g. delta 0.04: 0.04 / (1/60) = 2.4, ceiled to 3 steps of about 0.0133 each, so no
			// step exceeds MAX_STEP.
			int numSteps = MathUtils.ceil(delta / MAX_STEP);
			for (int i = 0; i < numSteps; i++) {
				singleStep(delta / numSteps);
			}
		}
		if (science2DRules != null) {
			science2DRules.processEvents();
		}
	}

	protected void singleStep(float dt) {
		// 8 velocity and 3 position iterations per Box2D step; bodies step after the world so
		// their corrections, such as wrapping, apply to the new positions.
		box2DWorld.step(dt, 8, 3);
		for (int i = 0; i < bodies.size(); i++) {
			Science2DBody body = bodies.get(i);
			if (body.isActive()) {
				body.singleStep(dt);
			}
		}
	}

	@Override
	public void reset() {
		for (int i = 0; i < bodies.size(); i++) {
			bodies.get(i).reset();
		}
	}

	@Override
	public int getScope() {
		return scope;
	}

	@Override
	public void setScope(int scope) {
		this.scope = scope;
	}

	@Override
	public float getSpeed() {
		return speed;
	}

	@Override
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * Does nothing here, so the call from setCircuit has no effect unless overridden.
	 */
	@Override
	public void notifyCircuitChange(ICircuit.Source source) {
	}

	@Override
	public void notifyFieldChange() {
		propagateField();
	}

	/**
	 * Lets every active field consumer read the field at its position.
	 */
	protected void propagateField() {
		for (int i = 0; i < bodies.size(); i++) {
			Science2DBody body = bodies.get(i);
			if (body instanceof IElectroMagneticField.Consumer && body.isActive()) {
				((IElectroMagneticField.Consumer) body).notifyFieldChange();
			}
		}
	}

	@Override
	public void getEMField(Vector3 position, Vector3 outE, Vector3 outB) {
		// Outputs are cleared first, so with no active producer the fields are zero.
		outE.set(0, 0, 0);
		outB.set(0, 0, 0);
		for (int i = 0; i < bodies.size(); i++) {
			Science2DBody body = bodies.get(i);
			if (body instanceof IElectroMagneticField.Producer && body.isActive()) {
				((IElectroMagneticField.Producer) body).getEMField(position, eField, bField);
				outE.add(eField);
				outB.add(bField);
			}
		}
	}

	@Override
	public void setRules(Science2DRules science2DRules) {
		this.science2DRules = science2DRules;
	}

	@Override
	public void notifyEvent(IConfigBody body, IParameter parameter, boolean systemEvent, Object... args) {
		// Without rules set, events are dropped.
		if (science2DRules != null) {
			science2DRules.notifyEvent(body, parameter, systemEvent, args);
		}
	}
}
