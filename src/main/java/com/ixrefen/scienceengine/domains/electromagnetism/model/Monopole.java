/*
 * Both produces and consumes a field. As a producer, it reports the point field that
 * Charge.getPointField gives for its position and strength. As a consumer, it stores the field
 * that the model hands it or that it fetches on notifyFieldChange. Each simulation step then
 * pushes a dynamic body along that stored field, so the force uses the field as last stored.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IElectroMagneticField;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.domains.electricity.model.Charge;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * A single magnetic pole, north for a positive strength and south for a negative one. Its field
 * points radially away from (north) or towards (south) it, B = q r / |r|^3, the magnetic form of a
 * point charge; as a dynamic body it is pushed along the magnetic field at its position.
 */
public class Monopole extends Science2DBody implements IElectroMagneticField.Producer, IElectroMagneticField.Consumer {

	/**
	 * Bounds of the strength slider: ±1000 is passed to Utils.getRange. The default strength is
	 * 100.
	 */
	private static final float MAX_STRENGTH = 1000;
	/**
	 * Force per unit of strength and field. For example, a strength of 100 in a field of (2, 0)
	 * gives 100 x 0.075 x 2 = a force of (15, 0).
	 */
	private static final float FORCE_SCALE = 0.075f;
	private float strength = 100;
	private Vector3 mFieldVector = new Vector3();
	private Vector3 eFieldVector = new Vector3();
	private Vector2 force = new Vector2();

	public Monopole(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.Monopole, x, y, angle);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig<?> config;
		if (Parameter.MagnetStrength.name().equals(param.name)) {
			float[] v = Utils.getRange(param.values, -MAX_STRENGTH, MAX_STRENGTH);
			configs.add(config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, Parameter.MagnetStrength, 
				"q_m", v[0], v[1]) {
	
				@Override
				public Float getValue() { return getStrength(); }
	
				@Override
				public void setValue(Float value) {
					setStrength(value);
				}
	
				@Override
				public boolean isPossible() {
					return isActive();
				}
			});
		} else {
			config = super.addKnownConfig(param, configs);
		}
		return config;
	}

	public float getStrength() {
		return strength;
	}

	public void setStrength(float strength) {
		// Any change alters this pole's own field, so the model is told to refresh its consumers.
		this.strength = strength;
		getModel().notifyFieldChange();
	}

	@Override
	public void singleStep(float dt) {
		super.singleStep(dt);
		// Static and kinematic bodies get no force. A south pole, with negative strength, is
		// pushed against the field.
		if (getBody().getType() == BodyDef.BodyType.DynamicBody) {
			force.set(mFieldVector.x, mFieldVector.y).scl(strength * FORCE_SCALE);
			applyForce(force, getWorldCenter(), true);
		}
	}

	@Override
	public void getEMField(Vector3 position, Vector3 eField, Vector3 bField) {
		eField.set(Vector3.Zero);
		// There is no electric field; the pole's own position is the source point.
		Charge.getPointField(getPosition(), strength, position, bField);
	}

	@Override
	public void setEMField(Vector3 eField, Vector3 bField) {
		eFieldVector.set(eField);
		mFieldVector.set(bField);
	}

	@Override
	public void getEMField(Vector3 eField, Vector3 bField) {
		eField.set(eFieldVector);
		bField.set(mFieldVector);
	}

	@Override
	public void notifyFieldChange() {
		// Only stores the new field; the force picks it up in the next singleStep.
		getModel().getEMField(getPosition(), eFieldVector, mFieldVector);
	}
}
