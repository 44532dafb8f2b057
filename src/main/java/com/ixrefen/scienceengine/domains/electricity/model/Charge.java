/*
 * Models a point charge that both creates an electric field and is moved by one. Tutor configs
 * change its strength and sign, and each change asks the model to refresh every field consumer.
 * The model then hands the new field back through setEMField or notifyFieldChange. singleStep
 * turns that stored field into a force on dynamic bodies, and the signed value from getCharge
 * feeds both the field it emits and the force it feels.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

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
 * A point charge: it produces the field E = q r / |r|^3 around it and, as a dynamic body, is
 * pushed by the electric field at its position, as a ChargeBag is.
 */
public class Charge extends Science2DBody implements IElectroMagneticField.Producer, IElectroMagneticField.Consumer {

	public static enum Sign { Positive, Negative }

	/**
	 * Upper default passed to Utils.getRange for the strength slider.
	 */
	private static final float MAX_STRENGTH = 200;
	private Sign sign = Sign.Positive;
	private float strength = 10;
	/**
	 * Field at this charge's own position, as last delivered by the model; singleStep reads only
	 * eFieldVector.
	 */
	private Vector3 eFieldVector = new Vector3();
	private Vector3 mFieldVector = new Vector3();
	private Vector2 force = new Vector2();

	public Charge(IScience2DModel model, String id, float x, float y, float angle) {
		super(model, id, ComponentType.Charge, x, y, angle);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param parameter, List<IModelConfig<?>> configs) {
		IModelConfig<?> config;
		// Each matching parameter adds one config; any other name falls through to Science2DBody.
		if (Parameter.ChargeStrength.name().equals(parameter.name)) {
			float[] range = Utils.getRange(parameter.values, 0, MAX_STRENGTH);
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, 
					Parameter.ChargeStrength, "q", range[0], range[1]) {
				@Override
				public Float getValue() {
					return strength;
				}

				@Override
				public void setValue(Float value) {
					// Notifying the model after the write makes every consumer see the new field,
					// including this charge, whose own contribution is zero at its position.
					strength = value;
					getModel().notifyFieldChange();
				}

				@Override
				public boolean isPossible() {
					return isActive();
				}};
			configs.add(config);
		} else if (Parameter.Sign.name().equals(parameter.name)) {
			config = new AbstractModelConfig<Sign>(IModelConfig.ConfigType.LIST, this, 
					Parameter.Sign, "", (Object[]) Sign.values()) {
				@Override
				public Sign getValue() {
					return getSign();
				}

				@Override
				public void setValue(Sign value) {
					sign = value;
					getModel().notifyFieldChange();
				}

				@Override
				public boolean isPossible() {
					return isActive();
				}};
			configs.add(config);
		} else {
			config = super.addKnownConfig(parameter, configs);
		}
		return config;
	}

	public Sign getSign() {
		return sign;
	}

	/**
	 * Signed charge: +strength for a positive charge, -strength for a negative one.
	 */
	private float getCharge() {
		return sign == Sign.Positive ? strength : -strength;
	}

	@Override
	public void reset() {
		super.reset();
		eFieldVector.set(0f, 0f, 0f);
		setLinearVelocity(0f, 0f, 0f);
	}

	@Override
	public void singleStep(float dt) {
		super.singleStep(dt);
		// Bodies of any other type only produce a field and are not pushed by it.
		if (getBody().getType() == BodyDef.BodyType.DynamicBody) {
			// qE is the force on the charge, scaled as for a ChargeBag
			force.set(eFieldVector.x, eFieldVector.y).scl(getCharge()).scl(0.075f);
			// The force uses the field stored at the last notification, so it follows the model
			// only as fast as the field is refreshed.
			applyForce(force, getWorldCenter(), true);
		}
	}

	@Override
	public void getEMField(Vector3 position, Vector3 eField, Vector3 bField) {
		// bField is always zeroed, so this source adds only an electric field.
		bField.set(Vector3.Zero);
		getPointField(getPosition(), getCharge(), position, eField);
	}

	/**
	 * Into field, the field at position of a point source of strength q at source, q r / |r|^3
	 * (a Monopole's too); none at the source itself.
	 */
	public static Vector3 getPointField(Vector3 source, float q, Vector3 position, Vector3 field) {
		field.set(position).sub(source);
		float len2 = field.len2();
		// Points closer than 1e-3 (squared distance 1e-6) get zero field instead of a division by
		// a near-zero length.
		if (len2 < 1e-6f) {
			return field.set(Vector3.Zero);
		}
		// Example: q = 10 at the origin and position (2, 0, 0) give len2 = 4 and scale 10 / (4 *
		// 2) = 1.25, so the field is (2.5, 0, 0), that is q / r^2 along r.
		return field.scl(q / (len2 * (float) Math.sqrt(len2)));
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
		// Pulls the total field at its own position from the model, where its own term is zero by
		// getPointField.
		getModel().getEMField(getPosition(), eFieldVector, mFieldVector);
	}
}
