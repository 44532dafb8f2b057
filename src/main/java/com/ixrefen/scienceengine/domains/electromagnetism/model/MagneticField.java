/*
 * Models a uniform magnetic field: every position sees the same B vector and a zero electric
 * field. Each tutor parameter becomes a config (an in-plane vector, an out-of-screen z value or an
 * orientation choice). Each config reads or writes the shared field3 vector. The orientation
 * decides which of the two field configs is possible, and switching it rotates field3 while
 * keeping its length. Each change to field3 through these configs or setOrientation calls
 * notifyFieldChange on the model.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IElectroMagneticField;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

public class MagneticField extends Science2DBody implements IElectroMagneticField.Producer {

	public static final float MAX_STRENGTH = 30.0f;
	/**
	 * Current field; it starts in the screen plane with a length of about 0.707, which matches the
	 * ParallelToScreen default.
	 */
	private final Vector3 field3 = new Vector3(0.5f, 0.5f, 0.0f);
	private Orientation orientation = Orientation.ParallelToScreen;

	public MagneticField(IScience2DModel model, String compId, float x, float y, float angle) {
		super(model, compId, ComponentType.MagneticField, x, y, angle);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig<?> config;
		// Each matched branch both adds its config to configs and returns it; unmatched names go
		// to the base class.
		if (Parameter.Field.name().equals(param.name)) {
			config = new AbstractModelConfig<float[]>(IModelConfig.ConfigType.VECTOR, this,
					Parameter.Field, "\\vec{B}", new float[][] {
							{-MAX_STRENGTH, -MAX_STRENGTH}, {MAX_STRENGTH, MAX_STRENGTH}}) {

				@Override
				public float[] getValue() {
					return new float[] {field3.x, field3.y, field3.z};
				}

				@Override
				public void setValue(float[] field) {
					// Writing an in-plane vector drops any z part, so the field stays consistent
					// with ParallelToScreen.
					field3.x = field[0]; field3.y = field[1]; field3.z = 0;
					getModel().notifyFieldChange();						
				}

				@Override
				public boolean isPossible() {
					return isActive() && orientation == Orientation.ParallelToScreen;
				}
			};
			configs.add(config);
		} else if (Parameter.FieldZ.name().equals(param.name)) {
			// The z range comes from the parameter's values, with plus and minus MAX_STRENGTH
			// passed as the bounds.
			float[] range = Utils.getRange(param.values, -MAX_STRENGTH, MAX_STRENGTH);
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
					Parameter.FieldZ, "\\vec{B}", new Float[] {range[0], range[1]}) {

				@Override
				public Float getValue() {
					return field3.z;
				}

				@Override
				public void setValue(Float fieldZ) {
					// Zeroing x and y keeps the field purely perpendicular to the screen.
					field3.z = fieldZ; field3.x = field3.y = 0;
					getModel().notifyFieldChange();						
				}

				@Override
				public boolean isPossible() {
					return isActive() && orientation == Orientation.PerpendicularToScreen;
				}
			};
			configs.add(config);
		} else if (Parameter.Orientation.name().equals(param.name)) {
			config = new AbstractModelConfig<Orientation>(IModelConfig.ConfigType.LIST, this,
					Parameter.Orientation, "", Orientation.values()) {

				@Override
				public Orientation getValue() {
					return getOrientation();
				}

				@Override
				public void setValue(Orientation ph) {
					setOrientation(ph);
				}

				@Override
				public boolean isPossible() {
					return isActive();
				}
			};
			configs.add(config);
		} else {
			config = super.addKnownConfig(param, configs);		
		}
		return config;
	}

	@Override
	public void getEMField(Vector3 position, Vector3 eField, Vector3 bField) {
		bField.set(field3);
		// The position is ignored because the field is uniform and has no electric part.
		eField.set(Vector3.Zero);
	}
	
	public static enum Orientation { ParallelToScreen, PerpendicularToScreen };
	
	// Keeps the field magnitude while rotating it into the new orientation
	private void setOrientation(Orientation ph) {
		// Choosing the current orientation again also skips the change notification.
		if (ph == orientation) return;
		orientation = ph;
		float magnitude = field3.len();
		switch (orientation) {
		case ParallelToScreen:
			// The length is split evenly over x and y, so a length of 2 gives about 1.414 on each
			// axis.
			field3.set((float) (magnitude / Math.sqrt(2)), (float) (magnitude / Math.sqrt(2)), 0.0f);
			break;
		case PerpendicularToScreen:
			// The length is never negative, so (3, 4, 0) becomes (0, 0, 5).
			field3.set(0.0f, 0.0f, magnitude);
			break;
		}
		getModel().notifyFieldChange();				
	}

	private Orientation getOrientation() {
		return orientation;
	}

}
