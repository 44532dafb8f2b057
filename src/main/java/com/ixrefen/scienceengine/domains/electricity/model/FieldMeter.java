/*
 * Keeps a list of FieldSample records. In User mode, setPositionAndAngle adds one at each new
 * meter position; in Uniform mode, createUniformSamples fills a grid. computeSample asks the model
 * for the field at a point and turns the chosen field into a magnitude and two angles.
 * notifyFieldChange reruns computeSample for every stored sample in place. Mode, type, interval
 * and count come from tutor configs, and changing the mode discards the existing samples.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.IElectroMagneticField;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples the electric or magnetic field of the model: at each point the user taps (User mode,
 * newest first, at most Count samples) or on a grid over the model (Uniform mode). Every sample is
 * recomputed whenever the field changes.
 */
public class FieldMeter extends Science2DBody implements IElectroMagneticField.Consumer {

	public static enum SampleMode { User, Uniform }
	public static enum SampleType { Electric, Magnetic }

	/**
	 * Field at a point in model coordinates: theta is the direction in the page and phi the
	 * elevation out of the page (positive out, negative in), both in radians.
	 */
	public static class FieldSample {
		public float x, y;
		public float magnitude, theta, phi;

		public FieldSample(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	private SampleMode sampleMode = SampleMode.User;
	private SampleType sampleType = SampleType.Magnetic;
	/**
	 * Grid spacing in model units for Uniform mode.
	 */
	private float sampleInterval = 8;
	/**
	 * Cap on User-mode samples; the oldest ones beyond it are dropped.
	 */
	private int maxSamples = 20;
	private List<FieldSample> fieldSamples = new ArrayList<FieldSample>();
	private Vector3 pos = new Vector3();
	/**
	 * Scratch vectors shared by computeSample; setEMField also writes into them.
	 */
	private Vector3 eField = new Vector3(), bField = new Vector3();

	public FieldMeter(IScience2DModel model, String id, float x, float y, float angle) {
		super(model, id, ComponentType.FieldMeter, x, y, angle);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig<?> config;
		if (CoreParameter.SampleMode.name().equals(param.name)) {
			config = new AbstractModelConfig<SampleMode>(IModelConfig.ConfigType.LIST, this,
					CoreParameter.SampleMode, "", (Object[]) SampleMode.values()) {
				@Override
				public SampleMode getValue() {
					return getSampleMode();
				}

				@Override
				public void setValue(SampleMode value) {
					setSampleMode(value);
				}

				@Override
				public boolean isPossible() {
					return isActive();
				}
			};
			configs.add(config);
		} else if (Parameter.SampleType.name().equals(param.name)) {
			config = new AbstractModelConfig<SampleType>(IModelConfig.ConfigType.LIST, this,
					Parameter.SampleType, "", (Object[]) SampleType.values()) {
				@Override
				public SampleType getValue() {
					return getSampleType();
				}

				@Override
				public void setValue(SampleType value) {
					sampleType = value;
					// Switching between electric and magnetic recomputes the existing samples in
					// place instead of rebuilding the list.
					notifyFieldChange();
				}

				@Override
				public boolean isPossible() {
					return isActive();
				}
			};
			configs.add(config);
		} else if (CoreParameter.SampleInterval.name().equals(param.name)) {
			float[] v = Utils.getRange(param.values, 4, 20);
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
					CoreParameter.SampleInterval, "", new Float[] {v[0], v[1]}) {
				@Override
				public Float getValue() {
					return sampleInterval;
				}

				@Override
				public void setValue(Float value) {
					sampleInterval = value;
					// In User mode the interval is only stored; it applies once the mode switches
					// to Uniform.
					if (sampleMode == SampleMode.Uniform) {
						createUniformSamples();
					}
				}

				@Override
				public boolean isPossible() {
					return isActive() && sampleMode == SampleMode.Uniform;
				}
			};
			configs.add(config);
		} else if (CoreParameter.Count.name().equals(param.name)) {
			float[] v = Utils.getRange(param.values, 1, 50);
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
					CoreParameter.Count, "", new Float[] {v[0], v[1]}) {
				@Override
				public Float getValue() {
					return (float) maxSamples;
				}

				@Override
				public void setValue(Float value) {
					// The value is rounded (7.6 gives 8), and excess samples are trimmed at once.
					maxSamples = Math.round(value);
					trimSamples();
				}

				@Override
				public boolean isPossible() {
					return isActive() && sampleMode == SampleMode.User;
				}
			};
			configs.add(config);
		} else {
			config = super.addKnownConfig(param, configs);
		}
		return config;
	}

	public SampleMode getSampleMode() {
		return sampleMode;
	}

	public void setSampleMode(SampleMode sampleMode) {
		this.sampleMode = sampleMode;
		// Both modes start from an empty list, so switching discards earlier taps or grid points.
		fieldSamples.clear();
		if (sampleMode == SampleMode.Uniform) {
			createUniformSamples();
		}
	}

	public SampleType getSampleType() {
		return sampleType;
	}

	public List<FieldSample> getFieldSamples() {
		return fieldSamples;
	}

	@Override
	public void reset() {
		super.reset();
		// Reapplying the current mode rebuilds the grid or clears the taps.
		setSampleMode(sampleMode);
	}

	/**
	 * In User mode the meter is moved to each tapped point, and a sample is taken there.
	 */
	@Override
	public void setPositionAndAngle(Vector3 position, float angle) {
		super.setPositionAndAngle(position, angle);
		if (sampleMode == SampleMode.User) {
			// The sample is taken at the passed position and inserted at index 0, so the list runs
			// newest first; with maxSamples 20, the 21st tap drops the oldest.
			FieldSample sample = new FieldSample(position.x, position.y);
			computeSample(sample);
			fieldSamples.add(0, sample);
			trimSamples();
		}
	}

	private void trimSamples() {
		// Newest samples sit at the front, so removing from the end drops the oldest; in Uniform
		// mode nothing is trimmed.
		while (sampleMode == SampleMode.User && fieldSamples.size() > maxSamples) {
			fieldSamples.remove(fieldSamples.size() - 1);
		}
	}

	private void createUniformSamples() {
		fieldSamples.clear();
		// Points start half an interval in from the edges: interval 8 gives x = 4, 12, 20 and so
		// on below MODEL_WIDTH, likewise for y, listed column by column.
		for (float x = sampleInterval / 2; x < ModelCoords.MODEL_WIDTH; x += sampleInterval) {
			for (float y = sampleInterval / 2; y < ModelCoords.MODEL_HEIGHT; y += sampleInterval) {
				FieldSample sample = new FieldSample(x, y);
				computeSample(sample);
				fieldSamples.add(sample);
			}
		}
	}

	private void computeSample(FieldSample sample) {
		getModel().getEMField(pos.set(sample.x, sample.y, 0), eField, bField);
		Vector3 field = sampleType == SampleType.Electric ? eField : bField;
		// phi is measured from the page plane, so it needs the in-plane length rather than the
		// full magnitude.
		float inPlane = (float) Math.sqrt(field.x * field.x + field.y * field.y);
		sample.magnitude = field.len();
		sample.theta = MathUtils.atan2(field.y, field.x);
		// Example: field (1, 0, 1) gives magnitude about 1.414, theta 0 and phi PI/4, while field
		// (3, 4, 0) gives magnitude 5 and phi 0.
		sample.phi = MathUtils.atan2(field.z, inPlane);
	}

	@Override
	public void notifyFieldChange() {
		// Positions stay fixed; only magnitude and angles are refreshed.
		for (FieldSample sample : fieldSamples) {
			computeSample(sample);
		}
	}

	@Override
	public void setEMField(Vector3 eField, Vector3 bField) {
		this.eField.set(eField);
		this.bField.set(bField);
	}

	@Override
	public void getEMField(Vector3 eField, Vector3 bField) {
		// Reports the model's field at the meter's own position, not at any stored sample.
		getModel().getEMField(getPosition(), eField, bField);
	}
}
