/*
 * Wraps one Box2D body and adds what Box2D lacks: a z coordinate and z velocity kept beside the
 * planar state, a remembered reset place, movement and wrap modes, and the configs that tutor
 * parameters create. The model calls simulateStep each frame for every body and singleStep after
 * each world step for active ones. setPositionAndAngle is the one placement call that also moves
 * the reset place, while setTransform and setZ do not. The many IBody methods pass straight
 * through to the Box2D body.
 */
package com.ixrefen.scienceengine.core.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.controller.AbstractConfigBody;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.ArrayList;
import java.util.List;

/**
 * A body of the simulation: one Box2D body (its user data is the body name) plus a z coordinate,
 * a size in model units and the configs that tune it.
 */
public class Science2DBody extends AbstractConfigBody implements IBody {

	/** How the user may handle the body: tap it, drag it, or spin it (by force). */
	public enum MovementMode { None, Touch, Move, Rotate, RotateThrow }

	/** Whether the body re-enters on the opposite side when it leaves the model. */
	public enum Wrap { None, Horizontal, Vertical, Both }

	/**
	 * Created in the constructor in the model's world and never replaced; every IBody call
	 * forwards to it.
	 */
	private final Body body;
	private final IComponentType componentType;
	/** The body this one is tied to, e.g. the pan of a scale; set through a ProxyActor. */
	protected Science2DBody proxy;
	protected final Vector2 aVector = new Vector2();
	private final Vector3 position = new Vector3();
	private final Vector3 velocity = new Vector3();
	/**
	 * Box2D is planar, so the third coordinate and its velocity live here; only
	 * setPositionAndAngle, setZ, setLinearVelocity and reset change them.
	 */
	private float z, velocityZ;
	private float width, height;
	/** Where reset puts the body back: the last place it was put with setPositionAndAngle. */
	private final Vector3 resetPosition = new Vector3();
	/**
	 * In radians, like the Box2D angle.
	 */
	private float resetAngle;
	/**
	 * A switched-on flag, separate from isActive, which is the Box2D body's simulation state.
	 */
	private boolean activated;
	private int collisionOrdering;
	private MovementMode movementMode = MovementMode.None;
	/**
	 * Filled by setAllowedMovementModes; empty means only None can be set.
	 */
	private final List<MovementMode> allowedMovementModes = new ArrayList<MovementMode>();
	private Wrap wrap = Wrap.None;

	/**
	 * A static body at (x, y), turned by angle degrees.
	 */
	public Science2DBody(IScience2DModel model, String name, IComponentType componentType,
			float x, float y, float angle) {
		super(model, name);
		this.componentType = componentType;
		BodyDef bodyDef = new BodyDef();
		// Every body starts static; setType changes that later.
		bodyDef.type = BodyDef.BodyType.StaticBody;
		bodyDef.position.set(x, y);
		// Box2D takes radians, so the degrees are converted here; e.g. 90 becomes about 1.5708.
		bodyDef.angle = angle * MathUtils.degreesToRadians;
		body = model.getBox2DWorld().createBody(bodyDef);
		// The name as user data identifies this body from the Box2D side.
		body.setUserData(name);
		// z starts at 0 here; AbstractScience2DModel.addScience2DBody then places the body with
		// its real z, which updates this reset place.
		resetPosition.set(x, y, 0);
		resetAngle = bodyDef.angle;
	}

	public Body getBody() {
		return body;
	}

	public IComponentType getComponentType() {
		return componentType;
	}

	public IScience2DModel getModel() {
		return science2DModel;
	}

	/**
	 * Puts the body back where it was last placed and stops it.
	 */
	public void reset() {
		// Velocities are cleared too, so a reset body does not keep moving at its old speed.
		body.setTransform(resetPosition.x, resetPosition.y, resetAngle);
		z = resetPosition.z;
		body.setLinearVelocity(0, 0);
		body.setAngularVelocity(0);
		velocityZ = 0;
	}

	/**
	 * Advances the body by dt seconds of simulated time; called for active bodies after each
	 * Box2D step.
	 */
	public void singleStep(float dt) {
		// Zeroing the linear velocity after each step cancels any drift the step produced, while
		// angular velocity is left alone.
		if (movementMode == MovementMode.Rotate) {
			// A body being spun turns in place.
			body.setLinearVelocity(0, 0);
		}
		if (wrap != Wrap.None) {
			Vector2 p = body.getPosition();
			float x = p.x, y = p.y;
			// Horizontal or Both wrap x; Vertical or Both wrap y. With width W, x = -1 gives (-1 %
			// W + W) % W = W - 1 and x = W + 2 gives 2; adding W first keeps Java's negative
			// remainder from giving a negative result.
			if (wrap != Wrap.Vertical) {
				x = (x % ModelCoords.MODEL_WIDTH + ModelCoords.MODEL_WIDTH) % ModelCoords.MODEL_WIDTH;
			}
			if (wrap != Wrap.Horizontal) {
				y = (y % ModelCoords.MODEL_HEIGHT + ModelCoords.MODEL_HEIGHT) % ModelCoords.MODEL_HEIGHT;
			}
			// The transform is only set when a coordinate changed; unlike setPositionAndAngle,
			// this leaves the reset place as it was.
			if (x != p.x || y != p.y) {
				body.setTransform(x, y, body.getAngle());
			}
		}
	}

	/**
	 * Called every frame for every body, active or not, with the simulated time elapsed (0 while
	 * paused).
	 */
	public void simulateStep(float dt) {
	}

	/**
	 * Called once the body's parameters, fixtures and proxy are all in place.
	 */
	public void initializeConfigs() {
	}

	/**
	 * Creates the config for a parameter given in tutor data and adds it to configs; returns null
	 * for a parameter this body does not know. Subclasses handle their own parameters and pass the
	 * rest here.
	 */
	@SuppressWarnings("serial")
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig<?> config = null;
		CoreParameter coreParameter;
		try {
			// An unknown name makes valueOf throw, which turns into a null result with nothing
			// added.
			coreParameter = CoreParameter.valueOf(param.name);
		} catch (IllegalArgumentException e) {
			return null;
		}
		// Each case builds an anonymous config whose getValue and setValue go straight to this
		// body's state, so the config never holds a copy of its own.
		switch (coreParameter) {
		case Active:
			// Unlike the other configs this one is always possible, so an inactive body can still
			// be switched back on.
			config = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, this, coreParameter, "",
					new Boolean[] {true}) {
				public Boolean getValue() { return Science2DBody.this.isActive(); }
				public void setValue(Boolean value) { Science2DBody.this.setActive(value); }
				public boolean isPossible() { return true; }
			};
			break;
		case Position: {
			// The range call is given the model's full extent as its other arguments; the four
			// results form the low corner {v[0], v[1]} and high corner {v[2], v[3]} of the allowed
			// position.
			float[] v = Utils.getRange(param.values, 0, 0, ModelCoords.MODEL_WIDTH, ModelCoords.MODEL_HEIGHT);
			config = new AbstractModelConfig<float[]>(IModelConfig.ConfigType.VECTOR, this, coreParameter, "\\vec{P}",
					new float[][] {{v[0], v[1]}, {v[2], v[3]}}) {
				public float[] getValue() {
					Vector3 p = getPosition();
					// A new array, because getPosition hands back the shared vector that the next
					// call would overwrite.
					return new float[] {p.x, p.y, p.z};
				}
				public void setValue(float[] value) {
					Vector3 p = getPosition();
					// Missing or NaN entries keep the current coordinate: {5, NaN} moves x to 5
					// and keeps y and z. The angle stays, and the new place becomes the reset
					// place.
					setPositionAndAngle(component(value, 0, p.x), component(value, 1, p.y),
							component(value, 2, p.z), getAngle());
				}
				public boolean isPossible() { return isActive(); }
			};
			break;
		}
		case Velocity: {
			// Same corner layout as Position, with -20 and 20 given to the range call.
			float[] v = Utils.getRange(param.values, -20, -20, 20, 20);
			config = new AbstractModelConfig<float[]>(IModelConfig.ConfigType.VECTOR, this, coreParameter, "\\vec{v}",
					new float[][] {{v[0], v[1]}, {v[2], v[3]}}) {
				public float[] getValue() {
					Vector3 vel = getLinearVelocity();
					return new float[] {vel.x, vel.y, vel.z};
				}
				public void setValue(float[] value) {
					Vector3 vel = getLinearVelocity();
					// The z entry goes to velocityZ, since Box2D only takes x and y.
					setLinearVelocity(component(value, 0, vel.x), component(value, 1, vel.y),
							component(value, 2, vel.z));
				}
				public boolean isPossible() { return isActive(); }
			};
			break;
		}
		case RotationAngle: {
			float[] v = Utils.getRange(param.values, 0, 360);
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, coreParameter, "\\theta",
					v[0], v[1]) {
				// The config works in degrees and the body in radians: 90 maps to about 1.5708 on
				// the way in, and back on the way out. Setting it also moves the reset angle,
				// through setAngle.
				public Float getValue() { return getAngle() * MathUtils.radiansToDegrees; }
				public void setValue(Float value) { setAngle(value * MathUtils.degreesToRadians); }
				public boolean isPossible() { return isActive(); }
			};
			break;
		}
		case RotationVelocity: {
			float[] v = Utils.getRange(param.values, -10, 10);
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, coreParameter, "\\omega",
					v[0], v[1]) {
				public Float getValue() { return getAngularVelocity(); }
				public void setValue(Float value) { setAngularVelocity(value); }
				public boolean isPossible() { return isActive(); }
			};
			break;
		}
		case Density: {
			float[] v = Utils.getRange(param.values, 0, 10);
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, coreParameter, "\\rho",
					v[0], v[1]) {
				public Float getValue() {
					Array<Fixture> fixtures = getFixtureList();
					// setValue gives all fixtures the same density, so the first one stands for
					// them; a body without fixtures shows 0.
					return fixtures.size == 0 ? 0f : fixtures.get(0).getDensity();
				}
				public void setValue(Float value) {
					for (Fixture fixture : getFixtureList()) {
						fixture.setDensity(value);
					}
					// Box2D does not recompute mass when a fixture's density changes, so the mass
					// data is rebuilt here; without it the new density would have no effect.
					resetMassData();
				}
				public boolean isPossible() { return isActive(); }
			};
			break;
		}
		case MovementMode:
			config = new AbstractModelConfig<MovementMode>(IModelConfig.ConfigType.LIST, this, coreParameter, "",
					(Object[]) MovementMode.values()) {
				public MovementMode getValue() { return getMovementMode(); }
				// Goes through setMovementMode, so a mode the body does not allow is silently
				// ignored.
				public void setValue(MovementMode value) { setMovementMode(value); }
				public boolean isPossible() { return isActive(); }
			};
			break;
		case Wrap:
			config = new AbstractModelConfig<Wrap>(IModelConfig.ConfigType.LIST, this, coreParameter, "",
					(Object[]) Wrap.values()) {
				public Wrap getValue() { return getWrap(); }
				public void setValue(Wrap value) { setWrap(value); }
				public boolean isPossible() { return isActive(); }
			};
			break;
		case Name:
		case Type:
			// Name and Type share one read-only text config; the final flag picks which value
			// getValue reports.
			final boolean isName = coreParameter == CoreParameter.Name;
			config = new AbstractModelConfig<String>(IModelConfig.ConfigType.TEXT, this, coreParameter, "",
					new String[] {""}) {
				public String getValue() {
					return isName ? Science2DBody.this.toString() : componentType.name();
				}
				// Input is ignored, and isSensor makes cloneConfigs skip these.
				public void setValue(String value) { }
				public boolean isPossible() { return isActive(); }
				public boolean isSensor() { return true; }
			};
			break;
		default:
			return null;
		}
		// Only a built config reaches here; unknown parameters returned earlier without touching
		// the list.
		configs.add(config);
		return config;
	}

	private static float component(float[] value, int i, float current) {
		// E.g. value {1} with i = 2 is too short, so the current value is kept.
		return (value.length > i && !Float.isNaN(value[i])) ? value[i] : current;
	}

	/**
	 * Adds the config for a parameter from tutor data; null if the parameter is unknown.
	 */
	public IModelConfig<?> addParameter(TutorData.Param param) {
		// Adds to this body's own config list, which cloneConfigs later walks.
		return addKnownConfig(param, configs);
	}

	/**
	 * Copies the config values of the body this one was cloned from (the body named by the
	 * namebase).
	 */
	@SuppressWarnings("unchecked")
	public void cloneConfigs() {
		Science2DBody template = getModel().findBody(namebase());
		// No template, or the body being its own template, leaves the configs as they are.
		if (template == null || template == this) return;
		for (IModelConfig<?> config : configs) {
			IModelConfig<?> templateConfig = template.findConfig(config.getParameter());
			// Commands, sensors and configs without a parameter are skipped; the rest take the
			// template's current value through their setter, so setter rules such as allowed
			// movement modes still apply.
			if (templateConfig != null && config.getParameter() != null
					&& config.getConfigType() != IModelConfig.ConfigType.COMMAND && !config.isSensor()) {
				((IModelConfig<Object>) config).setValue(templateConfig.getValue());
			}
		}
	}

	public boolean isActivated() {
		return activated;
	}

	/**
	 * Switches the body on or off (e.g. a microphone), telling the rules when the user did it.
	 */
	public void setActivated(boolean activated, boolean isUserAction) {
		// The flag is always stored; only a user action raises the Active event, as a non-system
		// event carrying the new state.
		this.activated = activated;
		if (isUserAction) {
			notifyEvent(CoreParameter.Active, false, activated);
		}
	}

	/** Angle in radians, like getAngle(). */
	public void setPositionAndAngle(Vector3 position, float angle) {
		setPositionAndAngle(position.x, position.y, position.z, angle);
	}

	/**
	 * Places the body; this is also where reset puts it back.
	 */
	public void setPositionAndAngle(float x, float y, float z, float angle) {
		// Box2D gets x, y and the angle in radians; z is kept here.
		body.setTransform(x, y, angle);
		this.z = z;
		resetPosition.set(x, y, z);
		resetAngle = angle;
	}

	public void setAngle(float angle) {
		Vector2 p = body.getPosition();
		// Keeps x, y and z, and through setPositionAndAngle also makes the new angle the reset
		// angle.
		setPositionAndAngle(p.x, p.y, z, angle);
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		// Changes only the current z; reset still returns to the z last given to
		// setPositionAndAngle.
		this.z = z;
	}

	public float getVelocityZ() {
		return velocityZ;
	}

	/** Width in model units; 0 when the body has no size of its own. */
	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setSize(float width, float height) {
		// No check on sign or zero; 0 is the unsized default.
		this.width = width;
		this.height = height;
	}

	public String getHelpText() {
		// Looks up the message under "Help." plus the component type name, e.g. "Help.Mic" for a
		// Mic.
		return AbstractLearningGame.getMsg().getMessage("Help." + componentType.name());
	}

	public String getMoreHelpText() {
		return AbstractLearningGame.getMsg().getMessage("MoreHelp." + componentType.name());
	}

	public Science2DBody getProxy() {
		return proxy;
	}

	public void setProxy(Science2DBody proxy) {
		this.proxy = proxy;
	}

	/**
	 * Of two colliding dynamic bodies, the one with the lower ordering raises the collision event.
	 */
	public int getCollisionOrdering() {
		return collisionOrdering;
	}

	public void setCollisionOrdering(int collisionOrdering) {
		this.collisionOrdering = collisionOrdering;
	}

	public MovementMode getMovementMode() {
		return movementMode;
	}

	/**
	 * Takes effect only for None or a mode the body allows.
	 */
	public void setMovementMode(MovementMode movementMode) {
		// E.g. with allowed {Move}, Rotate is ignored and the mode stays as it was, while None is
		// always accepted.
		if (movementMode == MovementMode.None || allowedMovementModes.contains(movementMode)) {
			this.movementMode = movementMode;
		}
	}

	/**
	 * Names of MovementMode constants; the first becomes the current mode.
	 */
	public void setAllowedMovementModes(String[] movementModes) {
		allowedMovementModes.clear();
		if (movementModes != null) {
			for (String mode : movementModes) {
				// valueOf throws IllegalArgumentException for a name that is no MovementMode
				// constant, leaving the list partly filled; duplicates are kept.
				allowedMovementModes.add(MovementMode.valueOf(mode));
			}
		}
		// Null or an empty array leaves only None; otherwise the first listed mode becomes
		// current, even if the current mode was another allowed one.
		movementMode = allowedMovementModes.isEmpty() ? MovementMode.None : allowedMovementModes.get(0);
	}

	public List<MovementMode> getAllowedMovementModes() {
		return allowedMovementModes;
	}

	public Wrap getWrap() {
		return wrap;
	}

	public void setWrap(Wrap wrap) {
		this.wrap = wrap;
	}

	@Override
	public String toString() {
		return name();
	}

	// ---------------- IBody: Box2D with a z coordinate ----------------
	@Override
	public BodyDef.BodyType getType() {
		return body.getType();
	}

	@Override
	public void setType(BodyDef.BodyType type) {
		body.setType(type);
	}

	/** Returns a vector owned by this body, overwritten on the next call. */
	@Override
	public Vector3 getPosition() {
		Vector2 p = body.getPosition();
		// z is taken from the field, not from Box2D.
		return position.set(p.x, p.y, z);
	}

	@Override
	public void setTransform(Vector2 position, float angle) {
		// Unlike setPositionAndAngle, neither z nor the reset place changes.
		body.setTransform(position, angle);
	}

	@Override
	public void setTransform(float x, float y, float angle) {
		body.setTransform(x, y, angle);
	}

	@Override
	public float getAngle() {
		return body.getAngle();
	}

	@Override
	public Vector2 getWorldCenter() {
		return body.getWorldCenter();
	}

	@Override
	public Vector2 getLocalCenter() {
		return body.getLocalCenter();
	}

	/** Returns a vector owned by this body, overwritten on the next call. */
	@Override
	public Vector3 getLinearVelocity() {
		Vector2 v = body.getLinearVelocity();
		// Pairs Box2D's planar velocity with velocityZ.
		return velocity.set(v.x, v.y, velocityZ);
	}

	@Override
	public float getAngularVelocity() {
		return body.getAngularVelocity();
	}

	@Override
	public void applyForce(Vector2 force, Vector2 point, boolean wake) {
		body.applyForce(force, point, wake);
	}

	@Override
	public void applyForce(float forceX, float forceY, float pointX, float pointY, boolean wake) {
		body.applyForce(forceX, forceY, pointX, pointY, wake);
	}

	@Override
	public void applyForceToCenter(Vector2 force, boolean wake) {
		body.applyForceToCenter(force, wake);
	}

	@Override
	public void applyForceToCenter(float forceX, float forceY, boolean wake) {
		body.applyForceToCenter(forceX, forceY, wake);
	}

	@Override
	public void applyTorque(float torque, boolean wake) {
		body.applyTorque(torque, wake);
	}

	@Override
	public void applyLinearImpulse(Vector2 impulse, Vector2 point, boolean wake) {
		body.applyLinearImpulse(impulse, point, wake);
	}

	@Override
	public void applyLinearImpulse(float impulseX, float impulseY, float pointX, float pointY, boolean wake) {
		body.applyLinearImpulse(impulseX, impulseY, pointX, pointY, wake);
	}

	@Override
	public void applyAngularImpulse(float impulse, boolean wake) {
		body.applyAngularImpulse(impulse, wake);
	}

	@Override
	public MassData getMassData() {
		return body.getMassData();
	}

	@Override
	public void setMassData(MassData massData) {
		body.setMassData(massData);
	}

	@Override
	public void resetMassData() {
		body.resetMassData();
	}

	@Override
	public Vector2 getWorldPoint(Vector2 localPoint) {
		return body.getWorldPoint(localPoint);
	}

	@Override
	public Vector2 getWorldVector(Vector2 localVector) {
		return body.getWorldVector(localVector);
	}

	@Override
	public Vector2 getLocalPoint(Vector2 worldPoint) {
		return body.getLocalPoint(worldPoint);
	}

	@Override
	public Vector2 getLocalVector(Vector2 worldVector) {
		return body.getLocalVector(worldVector);
	}

	@Override
	public Vector2 getLinearVelocityFromWorldPoint(Vector2 worldPoint) {
		return body.getLinearVelocityFromWorldPoint(worldPoint);
	}

	@Override
	public Vector2 getLinearVelocityFromLocalPoint(Vector2 localPoint) {
		return body.getLinearVelocityFromLocalPoint(localPoint);
	}

	@Override
	public void setLinearVelocity(Vector3 v) {
		setLinearVelocity(v.x, v.y, v.z);
	}

	@Override
	public void setLinearVelocity(float x, float y, float z) {
		body.setLinearVelocity(x, y);
		// Box2D has no z, so the third component is only stored; singleStep does not move z by it.
		velocityZ = z;
	}

	@Override
	public void setAngularVelocity(float omega) {
		body.setAngularVelocity(omega);
	}

	/**
	 * An inactive body is left out of the simulation and of collisions, and its configs are not
	 * possible.
	 */
	@Override
	public void setActive(boolean state) {
		// AbstractScience2DModel.removeBody uses this to take a body out without destroying it.
		body.setActive(state);
	}

	@Override
	public boolean isActive() {
		return body.isActive();
	}

	@Override
	public void setFixedRotation(boolean flag) {
		body.setFixedRotation(flag);
	}

	@Override
	public boolean isFixedRotation() {
		return body.isFixedRotation();
	}

	@Override
	public void setBullet(boolean flag) {
		body.setBullet(flag);
	}

	@Override
	public boolean isBullet() {
		return body.isBullet();
	}

	@Override
	public void setSleepingAllowed(boolean flag) {
		body.setSleepingAllowed(flag);
	}

	@Override
	public boolean isSleepingAllowed() {
		return body.isSleepingAllowed();
	}

	@Override
	public void setAwake(boolean flag) {
		body.setAwake(flag);
	}

	@Override
	public boolean isAwake() {
		return body.isAwake();
	}

	@Override
	public float getGravityScale() {
		return body.getGravityScale();
	}

	@Override
	public void setGravityScale(float scale) {
		body.setGravityScale(scale);
	}

	@Override
	public Fixture createFixture(Shape shape, float density) {
		return body.createFixture(shape, density);
	}

	@Override
	public Fixture createFixture(FixtureDef def) {
		return body.createFixture(def);
	}

	@Override
	public void destroyFixture(Fixture fixture) {
		body.destroyFixture(fixture);
	}

	@Override
	public float getMass() {
		return body.getMass();
	}

	@Override
	public float getInertia() {
		return body.getInertia();
	}

	@Override
	public Transform getTransform() {
		return body.getTransform();
	}

	@Override
	public Array<Fixture> getFixtureList() {
		return body.getFixtureList();
	}

	@Override
	public Array<JointEdge> getJointList() {
		return body.getJointList();
	}

	@Override
	public World getWorld() {
		return body.getWorld();
	}

	@Override
	public float getLinearDamping() {
		return body.getLinearDamping();
	}

	@Override
	public void setLinearDamping(float v) {
		body.setLinearDamping(v);
	}

	@Override
	public float getAngularDamping() {
		return body.getAngularDamping();
	}

	@Override
	public void setAngularDamping(float v) {
		body.setAngularDamping(v);
	}

	@Override
	public void setUserData(Object userData) {
		// Replaces the body name stored there by the constructor.
		body.setUserData(userData);
	}

	@Override
	public Object getUserData() {
		return body.getUserData();
	}
}
