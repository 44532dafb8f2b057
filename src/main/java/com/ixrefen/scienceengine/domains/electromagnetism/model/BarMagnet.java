/*
 * Sizes a magnet at 16 x 4 with strength 1000 and computes its field with getBarField, which
 * ElectroMagnet also calls with its own strength. A MagnetStrength param adds a slider whose
 * changes go through setStrength, so the model hears of each one.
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
 * Bar magnet of size WIDTH x HEIGHT. Outside it, its field is that of a north pole of the magnet's
 * strength at its +x end and a south pole at its -x end, each pole's field falling off as 1/r^2;
 * inside it, the field runs uniformly from the south to the north pole.
 */
public class BarMagnet extends AbstractMagnet {

	private static final float WIDTH = 16, HEIGHT = 4;
	private static final float DEFAULT_STRENGTH = 1000;

	public BarMagnet(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.BarMagnet, x, y, angle);
		setSize(WIDTH, HEIGHT);
		setStrength(DEFAULT_STRENGTH);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig<?> config;
		if (Parameter.MagnetStrength.name().equals(param.name)) {
			// The slider bounds come from Utils.getRange, given the param's values and 0..4000.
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
		} else {
			config = super.addKnownConfig(param, configs);
		}
		return config;
	}

	@Override
	protected Vector2 getBFieldRelative(Vector2 p, Vector2 outputVector) {
		// The magnet's current size and strength are passed on, so a resized magnet gets a
		// matching field.
		return getBarField(getStrength(), getWidth(), getHeight(), p, outputVector);
	}

	/**
	 * Field at p of a bar of the given size and pole strength centred at the origin with its north
	 * pole towards +x. Each pole's distance is held to at least half the height, so that the field
	 * stays finite near the poles.
	 */
	static Vector2 getBarField(float strength, float width, float height, Vector2 p, Vector2 out) {
		float halfWidth = width / 2, halfHeight = height / 2;
		if (Math.abs(p.x) <= halfWidth && Math.abs(p.y) <= halfHeight) {
			// Inside: the field at the pole faces, from south to north
			return out.set(strength / (halfHeight * halfHeight), 0);
		}
		// The north pole sits at (+halfWidth, 0) and the south pole at (-halfWidth, 0). nx and sx
		// are the x offsets of p from them.
		float nx = p.x - halfWidth, sx = p.x + halfWidth;
		// Clamping to halfHeight keeps the cube in the divisor away from zero at the pole points
		// themselves.
		float dNorth = Math.max((float) Math.sqrt(nx * nx + p.y * p.y), halfHeight);
		float dSouth = Math.max((float) Math.sqrt(sx * sx + p.y * p.y), halfHeight);
		// Dividing by d cubed and then multiplying by the offset gives a magnitude of strength /
		// d^2. Example for the default bar at p = (16, 0): nx = 8 and sx = 24, north = 1000/512
		// and south = 1000/13824, so Bx = 15.625 - 1.736 ≈ 13.9 and By = 0.
		float north = strength / (dNorth * dNorth * dNorth), south = strength / (dSouth * dSouth * dSouth);
		// Away from the north pole, towards the south pole
		return out.set(nx * north - sx * south, p.y * (north - south));
	}
}
