/*
 * Models a uniform electric field that exposes adjustable settings to the tutor and reports the
 * same field at every position. addKnownConfig builds config objects for the in-plane vector and
 * for the z component. Their setters write into one shared vector and notify the model. getEMField
 * copies that vector out as E with B zeroed.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IElectroMagneticField;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.domains.electromagnetism.model.Parameter;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * Model for an Electric Field box.
 **/
public class ElectricField extends Science2DBody implements IElectroMagneticField.Producer {

	public final static float MAX_STRENGTH = 30f;
	/**
	 * Holds E in all three components; the vector config and the z config each write their own
	 * parts of it.
	 */
	private final Vector3 field3 = new Vector3(0.5f, 0.5f, 0f);
	private Orientation orientation = Orientation.ParallelToScreen;
	
	public ElectricField(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.ElectricField, x, y, angle);
	}
	
	public static enum Orientation {
		ParallelToScreen, PerpendicularToScreen
	};

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param,
			List<IModelConfig<?>> modelConfigs) {
		IModelConfig<?> modelConfig = null;
		if (Parameter.Field.name().equals(param.name)) {
			// Vector config bounded to [-30, 30] on x and y; setting it clears z, so the field
			// stays in the screen plane.
			modelConfig = new AbstractModelConfig<float[]>(IModelConfig.ConfigType.VECTOR, this, Parameter.Field, "\\vec{E}", new float[][] {{-MAX_STRENGTH, -MAX_STRENGTH}, {MAX_STRENGTH, MAX_STRENGTH}}) {
				@Override public float[] getValue() { return new float[] {field3.x, field3.y, field3.z}; }
				@Override public void setValue(float[] value) { 
					field3.x = value[0];
					field3.y = value[1];
					field3.z = 0;
					getModel().notifyFieldChange();
				}
				@Override public boolean isPossible() { 
					// Offered only while the body is active and its orientation is
					// ParallelToScreen.
					return isActive() && orientation == Orientation.ParallelToScreen;
				}
			};
			modelConfigs.add(modelConfig);
		} else if (Parameter.FieldZ.name().equals(param.name)) {
			// Range is taken by Utils.getRange from the parameter's values together with the ±30
			// bounds.
			float[] range = Utils.getRange(param.values, -MAX_STRENGTH, MAX_STRENGTH);
			modelConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, Parameter.FieldZ, "\\vec{B}", new Float[] {range[0], range[1]}) {
				@Override public Float getValue() { return field3.z; }
				@Override public void setValue(Float value) { 
					field3.z = value;
					getModel().notifyFieldChange();
				}
				@Override public boolean isPossible() { 
					return isActive();
				}
			};
			modelConfigs.add(modelConfig);
		} else {
			modelConfig = super.addKnownConfig(param, modelConfigs);
		}
		return modelConfig;
	}
	
	@Override
	public void getEMField(Vector3 position, Vector3 E, Vector3 B) {
		// Position is ignored because the field is uniform, and this producer contributes no
		// magnetic field.
		B.set(Vector3.Zero);
		E.set(field3);
	}
	
}
