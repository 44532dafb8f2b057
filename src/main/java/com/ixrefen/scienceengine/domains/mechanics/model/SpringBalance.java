package com.ixrefen.scienceengine.domains.mechanics.model;

import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;

/**
 * A spring is modeled as a prismatic joint that supports a restoring force. 
 */
public class SpringBalance extends Science2DBody {

	private static final float DAMPING = 10.0f;
	private static final float SPRING_CONSTANT = 1000;
	private static float ELASTIC_LIMIT = 10000f;

	private PrismaticJoint springJoint;
	boolean lostElasticity = false;

	public SpringBalance(IScience2DModel model, String name, float x, float y,
			float rotation) {
		super(model, name, ComponentType.SpringBalance, x, y, rotation);
	}

	/**
	 * Joint between balance and weight.
	 */
	@Override
	public void initializeConfigs() {
		super.initializeConfigs();
		
		PrismaticJointDef springJointDef = new PrismaticJointDef();
		// The joint slides along the vertical axis (0, 1) and is anchored at this balance's
		// current position.
		springJointDef.initialize(getBody(), proxy.getBody(), getBody().getPosition(), aVector.set(0, 1));
		// Add a high amount of damping on proxy
		proxy.getBody().setLinearDamping(100.0f);  // stops - does not allow oscillation to build up
		
		springJointDef.enableLimit = true;
		// The limits span -1 to 1, a range of 2. getExtension divides by this range, so a
		// translation of 0.5 gives 0.25.
		springJointDef.lowerTranslation = -1;
		springJointDef.upperTranslation = 1;

		springJointDef.enableMotor = true;

		springJoint = (PrismaticJoint) getModel().getBox2DWorld()
				.createJoint(springJointDef);
	}
	
	/**
	 * Returns the spring extension as a fraction of the joint's travel range.
	 */
	public float getExtension() {
		// Get extension as fraction of the distance between limits
		float extn =  springJoint.getJointTranslation()/
				(springJoint.getUpperLimit() - springJoint.getLowerLimit());
		
		// Check if spring exceeded its elastic limit
		if (Math.abs(extn) > ELASTIC_LIMIT) {
			// Once set, this flag is never cleared, so the spring stays inelastic from then on.
			lostElasticity = true;
		} 
		if (lostElasticity) {
			// Past the limit, magnitude grows only by 0.2 times the square root of the raw
			// extension, keeping the sign.
			extn = Math.signum(extn)*(ELASTIC_LIMIT + 0.2f*(float)Math.sqrt(Math.abs(extn)));
		}
		return extn;
	}

    @Override
	public void simulateStep(float delta) {
		if (springJoint != null) {
			float extn =  getExtension();
			float speedAlongSpringAxis = springJoint.getJointSpeed();
			// For example, an extension of 0.25 at zero speed gives 1000 * 0.25 = 250.
			float restoringForce = SPRING_CONSTANT*extn + DAMPING*speedAlongSpringAxis;
			// set the applied force opposite to the direction of extension
			springJoint.setMaxMotorForce(Math.abs(restoringForce));
			// The motor drives slowly back toward zero. The maximum motor force above sets how
			// hard it may push.
			springJoint.setMotorSpeed(extn > 0 ? -0.1f : 0.1f);
		}
	}

}
