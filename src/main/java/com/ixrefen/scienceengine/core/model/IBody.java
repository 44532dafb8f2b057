package com.ixrefen.scienceengine.core.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

/**
 * Body abstraction whose methods mirror the Box2D body API, but position, linear velocity and
 * velocity setters use Vector3 so implementations can carry a z component.
 */
public interface IBody {
    /**
     * The body type decides how the body responds to forces: static, kinematic or dynamic, as in
     * Box2D.
     */
    BodyDef.BodyType getType();
    void setType(BodyDef.BodyType type);

    /**
     * Get the world position of the body.
     * @return the world position.
     */
    Vector3 getPosition();

    /**
     * Set the position of the body's origin and rotation.
     * @param position
     * @param angle
     */
    void setTransform(Vector2 position, float angle);

    /**
     * Get the angle in radians.
     * @return the current world rotation angle in radians.
     */
    float getAngle();

    /**
     * Get the world position of the center of mass.
     * @return
     */
    Vector2 getWorldCenter();

    /**
     * Get the local position of the center of mass.
     * @return
     */
    Vector2 getLocalCenter();

    /**
     * Get the linear velocity of the center of mass.
     * @return the linear velocity of the center of mass.
     */
    Vector3 getLinearVelocity();

    /**
     * Get the angular velocity.
     * @return the angular velocity in radians/second.
     */
    float getAngularVelocity();

    /**
     * Apply a force at a world point. If the force is not
     * applied at the center of mass, it will generate a torque and
     * affect the angular velocity. This wakes up the body.
     * @param force the world force vector, usually in Newtons (N).
     * @param point the world position of the point of application.
     * @param wake also wake up the body
     */
    void applyForce(Vector2 force, Vector2 point, boolean wake);

    /**
     * Apply a force at a world point. If the force is not
     * applied at the center of mass, it will generate a torque and
     * affect the angular velocity. This wakes up the body.
     * @param forceX the world force vector, usually in Newtons (N).
     * @param forceY the world force vector, usually in Newtons (N).
     * @param pointX the world position of the point of application.
     * @param pointY the world position of the point of application.
     * @param wake also wake up the body
     */
    void applyForce(float forceX, float forceY, float pointX, float pointY, boolean wake);

    /**
     * Apply a force to the center of mass. This wakes up the body.
     * @param force the world force vector, usually in Newtons (N).
     * @param wake also wake up the body
     */
    void applyForceToCenter(Vector2 force, boolean wake);

    /**
     * Apply a force to the center of mass. This wakes up the body.
     * @param forceX the world force vector, usually in Newtons (N).
     * @param forceY the world force vector, usually in Newtons (N).
     * @param wake also wake up the body
     */
    void applyForceToCenter(float forceX, float forceY, boolean wake);

    /**
     * Apply a torque. This affects the angular velocity
     * without affecting the linear velocity of the center of mass.
     * @param torque about the z-axis (out of the screen), usually in N-m.
     * @param wake also wake up the body
     */
    void applyTorque(float torque, boolean wake);

    /**
     * Apply an impulse at a point. This immediately modifies the velocity.
     * It also modifies the angular velocity if the point of application
     * is not at the center of mass. This wakes up the body.
     * @param impulse the world impulse vector, usually in Nm (or kg - m/s).
     * @param point the world position of the point of application.
     * @param wake also wake up the body
     */
    void applyLinearImpulse(Vector2 impulse, Vector2 point, boolean wake);

    /**
     * Apply an impulse at a point. This immediately modifies the velocity.
     * It also modifies the angular velocity if the point of application
     * is not at the center of mass. This wakes up the body.
     * @param impulseX the world impulse vector, usually in Nm (or kg - m/s).
     * @param impulseY the world impulse vector, usually in Nm (or kg - m/s).
     * @param pointX the world position of the point of application.
     * @param pointY the world position of the point of application.
     * @param wake also wake up the body
     */
    void applyLinearImpulse(float impulseX, float impulseY, float pointX, float pointY, boolean wake);

    /**
     * Apply an angular impulse.
     * @param impulse the angular impulse in units of kg*m*m/s
     * @param wake also wake up the body
     */
    void applyAngularImpulse(float impulse, boolean wake);

    /**
     * Mass properties of the body; see setMassData and resetMassData for overriding or recomputing
     * them.
     */
    MassData getMassData();

    /**
     * Overrides the mass computed from fixtures; a later fixture change or resetMassData may
     * recompute it.
     */
    void setMassData(MassData massData);

    /**
     * Recomputes mass from the attached fixtures' densities, discarding any value set through
     * setMassData.
     */
    void resetMassData();

    /**
     * Get the world coordinates of a point given the local coordinates.
     * @param localPoint a point on the body measured relative the the body's origin.
     * @return the same point expressed in world coordinates.
     */
    Vector2 getWorldPoint(Vector2 localPoint);

    /**
     * Get the world coordinates of a vector given the local coordinates.
     * @param localVector a vector fixed in the body.
     * @return the same vector expressed in world coordinates.
     */
    Vector2 getWorldVector(Vector2 localVector);

    /**
     * Gets a local point relative to the body's origin given a world point.
     * @param worldPoint a point in world coordinates.
     * @return the corresponding local point relative to the body's origin.
     */
    Vector2 getLocalPoint(Vector2 worldPoint);

    /**
     * Gets a local vector given a world vector.
     * @param worldVector a vector in world coordinates.
     * @return the corresponding local vector.
     */
    Vector2 getLocalVector(Vector2 worldVector);

    /**
     * Get the world linear velocity of a world point attached to this body.
     * @param worldPoint a point in world coordinates.
     * @return the world velocity of a point.
     */
    Vector2 getLinearVelocityFromWorldPoint(Vector2 worldPoint);

    /**
     * Get the world velocity of a local point.
     * @param localPoint a point in local coordinates.
     * @return the world velocity of a point.
     */
    Vector2 getLinearVelocityFromLocalPoint(Vector2 localPoint);

    /**
     * Set the linear velocity of the center of mass.
     * @param v the new linear velocity of the center of mass.
     */
    void setLinearVelocity(Vector3 v);

    /**
     * Set the linear velocity of the center of mass.
     * @param x,y,z the new linear velocity of the center of mass.
     */
    void setLinearVelocity(float x, float y, float z);

    /**
     * Set the angular velocity.
     * @param omega the new angular velocity in radians/second.
     */
    void setAngularVelocity(float omega);

    /**
     * Change the body's state to active or inactive. A deactivated body is not
     * simulated and cannot be collided with or woken up. If you pass a flag of
     * true, all fixtures will be added to the broad-phase. If you pass a flag
     * of false, all fixtures will be removed from the broad-phase and all
     * contacts will be destroyed. Fixtures and joints are otherwise unaffected.
     * You may continue to create/destroy fixtures and joints on inactive
     * bodies. Fixtures on an inactive body are implicitly inactive and will not
     * participate in collisions, ray-casts, or queries. Joints connected to an
     * inactive body are implicitly inactive. An inactive body is still owned by
     * a { World} object and remains in the body list.
     * @param state flag:true for active, false for inactive.
     */
    void setActive(boolean state);

    /**
     * Get the active state of the body.
     * @return True if the body is active.
     */
    boolean isActive();

    /**
     * Set this body to have fixed rotation. This causes the mass to be reset.
     * @param flag
     */
    void setFixedRotation(boolean flag);

    /**
     * Does this body have fixed rotation?
     * @return True if rotation is fixed.
     */
    boolean isFixedRotation();

    /**
     * Set this body to be a bullet.
     * @param flag setBullet
     */
    void setBullet(boolean flag);

    /**
     * Is this body a bullet?
     * @return true if this is a bullet.
     */
    boolean isBullet();

    /**
     * You can disable sleeping on this body. If you disable sleeping, the body
     * will be woken.
     * @param flag
     */
    void setSleepingAllowed(boolean flag);

    /**
     * Is this body allowed to sleep
     * @return
     */
    boolean isSleepingAllowed();

    /**
     * Set the sleep state of the body. A sleeping body has very low CPU cost.
     * @param flag set to true to wake the body, false to put it to sleep.
     */
    void setAwake(boolean flag);

    /**
     * Get the sleeping state of this body.
     * @return true if the body is awake.
     */
    boolean isAwake();

    /**
     * Get the gravity scale of the body.
     * @return
     */
    float getGravityScale();

    /**
     * Set the gravity scale of the body.
     * @param scale
     */
    void setGravityScale(float scale);

    /**
     * Creates a Fixture from a shape and attach it to this body. This is a
     * convenience function. Use FixtureDef if you need to set parameters
     * like friction, restitution, user data, or filtering. If the density is
     * non-zero, this function automatically updates the mass of the body.
     * Contacts are not created until the next time step.
     * @param shape the shape to be cloned.
     * @param density the shape density (set to zero for static bodies).
     */
    Fixture createFixture(Shape shape, float density);

    /**
     * Creates a Fixture from a FixtureDef and attach it to this body. If the
     * density is non-zero, this function automatically updates the mass of the
     * body. Contacts are not created until the next time step.
     * @param def the fixture definition.
     * @warning This function is locked during callbacks.
     */
    Fixture createFixture(FixtureDef def);

    /**
     * Destroy a fixture. This removes the fixture from the broad-phase and
     * destroys all contacts associated with this fixture. This will
     * automatically adjust the mass of the body if the body is dynamic and the
     * fixture has positive density. All fixtures attached to a body are
     * implicitly destroyed when the body is destroyed.
     * @param fixture the fixture to be removed.
     * @warning This function is locked during callbacks.
     */
    void destroyFixture(Fixture fixture);

    /**
     * Set the position of the body's origin and rotation. This breaks any
     * contacts and wakes the other bodies. Manipulating a body's transform may
     * cause non-physical behavior.
     * @param x the world x position of the body's local origin.
     * @param y the world y position of the body's local origin.
     * @param angle the world rotation in radians.
     */
    void setTransform(float x, float y, float angle);

    /**
     * Get the mass of the body, usually in kilograms.
     * @return the mass of the body.
     */
    float getMass();

    /**
     * Get the rotational inertia of the body about the local origin.
     * @return the rotational inertia, usually in kg-m^2.
     */
    float getInertia();

    /**
     * Get the body transform.
     * @return the transform of the body.
     */
    Transform getTransform();

    /**
     * Get the list of all fixtures attached to this body.
     * @return
     */
    Array<Fixture> getFixtureList();

    /**
     * Get the list of all joints attached to this body.
     * @return the joints attached to this body.
     */
    Array<JointEdge> getJointList();

    /**
     * Get the parent world of this body.
     * @return
     */
    World getWorld();

    /**
     * Get the linear damping of the body.
     * @return
     */
    float getLinearDamping();

    /**
     * Set the linear damping of the body.
     * @param v
     */
    void setLinearDamping(float v);

    /**
     * Get the angular damping of the body.
     * @return
     */
    float getAngularDamping();

    /**
     * Set the angular damping of the body.
     * @param v
     */
    void setAngularDamping(float v);

    /**
     * Set the user data of this body.
     * @param i
     */
    void setUserData(Object i);

    /**
     * Returns whatever was stored with setUserData, or null if nothing was stored; callers cast it
     * to the type they expect.
     */
    Object getUserData();

}
