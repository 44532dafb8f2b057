/*
 * Models a bar magnet whose strength and size are tied together. Strength is the material's bhMax
 * times area times one half, so asking for a strength resizes the magnet at a fixed 4:1 aspect,
 * clamped to a maximum width. Tutor parameters for strength, cost and material become configs in
 * addKnownConfig. The strength config's upper bound is kept at the strength of the largest allowed
 * magnet whenever the material or maximum width changes, so addKnownConfig must have created
 * strengthConfig first. The magnet adds no B field of its own.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.badlogic.gdx.math.Vector2;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

public class TrainMagnet extends AbstractMagnet {
	private static final int CANONICAL_WIDTH = 8;
	private static final int CANONICAL_HEIGHT = 2;
	private static final int CANONICAL_AREA = CANONICAL_WIDTH * CANONICAL_HEIGHT;
	public enum MagnetType {
		Ferrite(2f, 4f), 
		Smco(100f, 26f),
		Neodymium(50f, 41f);
		private static final float OUTPUT_SCALE = 0.5f;
		private float costPerLb;
		private float bhMax;
		
		/**
		 * Strength for a given area, e.g. Neodymium at the canonical area 16 gives 41 * 16 * 0.5 =
		 * 328.
		 */
		private float getStrength(float area) {
			return bhMax * area * OUTPUT_SCALE;
		}
		
		private MagnetType(float costPerLb, float bhMax) {
			this.costPerLb = costPerLb;
			this.bhMax = bhMax;
		}
	}
	
	private MagnetType magnetType = MagnetType.Neodymium;
	private float maxWidth = 16f;
	private float maxHeight = 4f;
	private AbstractModelConfig<Float> strengthConfig;
	
	public TrainMagnet(IScience2DModel model2D, String name, float x, float y, float angle) {
		super(model2D, name, ComponentType.TrainMagnet, x, y, angle);
		setSize(CANONICAL_WIDTH, CANONICAL_HEIGHT);
    }

	@Override
    protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig<?> config;
		if (Parameter.MagnetStrength.name().equals(param.name)) {
			// The upper bound set here is later replaced by the material's maximum strength in
			// reset and the setters.
			float[] v = Utils.getRange(param.values, 0, 1600);
			strengthConfig = new AbstractModelConfig<Float>(
					IModelConfig.ConfigType.RANGE, this, Parameter.MagnetStrength, "M",
					new Float[] { v[0], v[1] }) {
								
				@Override
				public Float getValue() {
					return getStrength();
				}
				
				@Override
				public void setValue(Float magnetStrength) {
					setStrength(magnetStrength);
				}
				
				@Override
				public boolean isPossible() {
					return TrainMagnet.this.isActive();
				}
			};
			configs.add(strengthConfig);
			config = strengthConfig;
		} else if (Parameter.Cost.name().equals(param.name)) {
			float[] v = Utils.getRange(param.values, 0, 1000000);
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, Parameter.Cost,"$", new Float[] { v[0], v[1] }) {

				@Override
				public Float getValue() {
					// Cost is area times the material's cost per pound, e.g. a default 8 by 2
					// Neodymium magnet gives 16 * 50 = 800.
					return getWidth() * getHeight() * magnetType.costPerLb;
				}

				@Override
				public void setValue(Float value) {
				}
				
				@Override
				public boolean isPossible() {
					return TrainMagnet.this.isActive();
				}
			};
			configs.add(config );
		} else if (Parameter.MagnetType.name().equals(param.name)) {
			config = new AbstractModelConfig<MagnetType>(IModelConfig.ConfigType.LIST, this, Parameter.MagnetType,"", MagnetType.values()) {

				@Override
				public MagnetType getValue() {
					return getMagnetType();
				}

				@Override
				public void setValue(MagnetType value) {
					setMagnetType(value);
				}
				
				@Override
				public boolean isPossible() {
					return TrainMagnet.this.isActive();
				}
			};
			configs.add(config );
		} else {
			config = super.addKnownConfig(param, configs);
		}
		return config;
	}
	
	@Override
	public void reset() {
		// Cap the strength range at the largest magnet, then derive strength from the current size
		// before the base reset runs.
		strengthConfig.setRange(strengthConfig.getLow(), magnetType.getStrength(maxWidth * maxHeight));
		super.setStrength(magnetType.getStrength(getWidth() * getHeight()));
		super.reset();
	}

    @Override
	public void setStrength(float strength) {
		// Now adjust area accordingly 
		float scale =  (float) Math.sqrt(strength / magnetType.getStrength(CANONICAL_AREA));  
		// Example: Neodymium asked for 1600 gives scale sqrt(1600 / 328), about 2.21, so width
		// 17.7 exceeds 16; scale drops to 2 and strength to 41 * 64 * 0.5 = 1312.
		if (scale * CANONICAL_WIDTH > maxWidth) {
			scale = maxWidth / CANONICAL_WIDTH;
			strength =  magnetType.getStrength(maxWidth * maxHeight);
		}
		setSize(scale * CANONICAL_WIDTH, scale * CANONICAL_HEIGHT);
		super.setStrength(strength);
	}


	public float getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(float maxWidth) {
		this.maxWidth = maxWidth;
		// Keeps the 4:1 aspect, so the maximum area is maxWidth squared over four.
		maxHeight = CANONICAL_HEIGHT * maxWidth / CANONICAL_WIDTH;
		strengthConfig.setRange(strengthConfig.getLow(), magnetType.getStrength(maxHeight * maxWidth));
	}

	public MagnetType getMagnetType() {
		return magnetType;
	}

	public void setMagnetType(MagnetType magnetType) {
		this.magnetType = magnetType;
		// Re-applying the current strength resizes the magnet so the new material still reaches
		// it, within the width clamp.
		setStrength(getStrength());
		strengthConfig.setRange(strengthConfig.getLow(), this.magnetType.getStrength(maxWidth * maxHeight));
	}

	@Override
	protected Vector2 getBFieldRelative(Vector2 p, Vector2 b) {
		assert p != null;
		assert b != null;
		// The zero field is written into b in place.
		b.set(0,0);
		return b;
	}	
}
