/*
 * Models a magnet block whose magnetic field has the same value at every point, set by its
 * strength along its own x-axis. The tutor can tune the strength over a range and flip the magnet
 * by turning it half a turn. Any other parameter goes to the parent class.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.badlogic.gdx.math.Vector2;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * Magnet modelled as a block with a uniform magnetic field, typically used
 * to provide a magnetic field in a region.
 */
public class FieldMagnet extends AbstractMagnet {

	private static final float B_FIELD_MAGNITUDE = 10;

	public FieldMagnet(IScience2DModel model, String id, float xCenter, float yBottom, float angle) {
		super(model, id, ComponentType.FieldMagnet, xCenter, yBottom, angle);
		setSize(32, 32);
		setStrength(B_FIELD_MAGNITUDE);
	}

	@Override
	protected Vector2 getBFieldRelative(Vector2 p, Vector2 outputVector) {
		// The point p is ignored, so the field is uniform: with strength 10, every point reads
		// (10, 0) in the magnet's own frame.
		outputVector.set(getStrength(), 0);
		return outputVector;
	}
	
	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig<?> config;
		if (Parameter.MagnetStrength.name().equals(param.name)) {
			// The slider bounds v[0] and v[1] come from Utils.getRange over the tutor's values,
			// with 0 and 4000 also passed in.
			float[] v = Utils.getRange(param.values, 0, 4000);
			configs.add(config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, Parameter.MagnetStrength, 
				"M", v[0], v[1]) {
	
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
		} else if (Parameter.Flip.name().equals(param.name)) {
			configs.add(config = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, this, Parameter.Flip, 
					"", false) {
	
				@Override
				public Boolean getValue() { 
					// Any non-zero angle reads as flipped, not only π.
					return getAngle() != 0? true : false;
				}
	
				@Override
				public void setValue(Boolean value) {
					// Flipping turns the magnet by π, which reverses the field direction;
					// unflipping restores angle 0.
					setAngle(value? (float) Math.PI : 0) ;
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
}
