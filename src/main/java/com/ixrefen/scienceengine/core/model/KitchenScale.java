/*
 * Models a scale as a body tied to its proxy body by a vertical prismatic joint whose motor acts
 * as a damped spring. initializeConfigs creates the joint, and each simulateStep then caps the
 * motor force using the current extension and joint speed. Until the joint exists, stepping does
 * nothing.
 */
package com.ixrefen.scienceengine.core.model;

import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;

public class KitchenScale extends Science2DBody {

    private PrismaticJoint springJoint;
    private final static float DAMPING = 10.0f;
    private final static float SPRING_CONSTANT = 4000;

    public KitchenScale(IScience2DModel model, String name, float x, float y,
            float angle) {
        super(model, name, CoreComponentType.KitchenScale, x, y, angle);
    }

    @Override
    public void initializeConfigs() {
        super.initializeConfigs();
        PrismaticJointDef springJointDef = new PrismaticJointDef();
        // The axis (0, 1) lets the proxy move only vertically relative to this body, anchored at
        // this body's current position.
        springJointDef.initialize(getBody(), proxy.getBody(), getBody()
                .getPosition(), aVector.set(0, 1));
        proxy.getBody().setLinearDamping(100.0f);
        springJointDef.enableLimit = true;
        springJointDef.lowerTranslation = -1;
        springJointDef.upperTranslation = 1;
        springJointDef.enableMotor = true;
        springJoint = (PrismaticJoint) getModel().getBox2DWorld()
                .createJoint(springJointDef);
    }

    /**
     * Divides the translation by the full travel; with limits -1 and 1 the span is 2, so a
     * translation of 0.4 gives 0.2.
     */
    public float getExtension() {
        return springJoint.getJointTranslation()
                / (springJoint.getUpperLimit() - springJoint.getLowerLimit());
    }

    @Override
    public void simulateStep(float dt) {
        if (springJoint != null) {
        	float extension = springJoint.getJointTranslation()
                    / (springJoint.getUpperLimit() - springJoint.getLowerLimit());
        	float jointSpeed = springJoint.getJointSpeed();
        	// jointSpeed +ve means spring will move up. Force to move down
        	// this leads to oscillation as a result.
        	// springForce = kx
        	// dampForce = dv

            springJoint.setMaxMotorForce(Math.abs(SPRING_CONSTANT * extension + DAMPING * jointSpeed));
            // The motor always drives back toward zero at speed 0.1, and the cap set above, |k·x +
            // d·v|, limits how hard it pushes: extension 0.2 at rest allows 4000 × 0.2 = 800.
            springJoint.setMotorSpeed(extension > 0 ? -0.1f : 0.1f);
        }
    }
}
