/*
 * Models an iron filing pushed by the magnetic field stored for its position. setEMField stores
 * the field directly, and notifyFieldChange asks the model for the field at the current position.
 * Each simulation step turns the stored field into a force on the body, with a tutor parameter
 * scaling the x part through xStrength.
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
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * Iron filing which is moved by the magnetic field at its position.
 */
public class IronFiling extends Science2DBody implements IElectroMagneticField.Consumer {

	private static final float STRENGTH = 5;
	private Vector3 mFieldVector = new Vector3();
	private Vector3 eFieldVector = new Vector3();
	/**
	 * Scales only the x component of the force. It starts at 0, so until the MagnetStrength config
	 * sets it, the filing is pushed only along y.
	 */
	protected float xStrength;
	private Vector2 force = new Vector2();
	

	public IronFiling(IScience2DModel model, String id, 
			float xCenter, float yBottom, float angle) {
		super(model, id, ComponentType.IronFiling, xCenter, yBottom, angle);
	}

	@Override
	public void reset() {
		super.reset();
		// Only the magnetic field is cleared, so no force acts until a field is stored again; the
		// electric field is kept.
		mFieldVector.set(0, 0, 0);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig<?> config;
		if (Parameter.MagnetStrength.name().equals(param.name)) {
			// The bounds for xStrength come from Utils.getRange over the tutor's values, with 0
			// and 1 also passed in.
			float[] v = Utils.getRange(param.values, 0, 1);
			configs.add(config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, Parameter.MagnetStrength, 
				"", v[0], v[1]) {
	
				@Override
				public Float getValue() { return xStrength; }
	
				@Override
				public void setValue(Float value) {
					xStrength = value;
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

	@Override
	public void singleStep(float deltaTime) {
		super.singleStep(deltaTime);
		// Static and kinematic bodies are skipped, since Box2D forces only move dynamic bodies.
		if (getBody().getType() != BodyDef.BodyType.DynamicBody) {
			return; // not attracted to magnet
		}
		// For a field (2, 3) and xStrength 0.5, the vector is (1, 3) scaled by -5, giving (-5,
		// -15), opposite to the field.
		force.set(mFieldVector.x * xStrength, mFieldVector.y).scl(-STRENGTH);
		applyForce(force, getWorldCenter(), true);
	}

	@Override
	public void setEMField(Vector3 electricField, Vector3 magneticField) {
		mFieldVector.set(magneticField);
		eFieldVector.set(electricField);
	}

	@Override
	public void getEMField(Vector3 eField, Vector3 bField) {
		bField.set(mFieldVector);
		eField.set(eFieldVector);
	}

	@Override
	public void notifyFieldChange() {
		getModel().getEMField(getPosition(), eFieldVector, mFieldVector);
	}
}
