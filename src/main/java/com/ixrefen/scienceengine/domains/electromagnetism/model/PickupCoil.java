/*
 * Makes a coil a source of induced current. Each singleStep samples the model's field across every
 * loop to get the flux, compares it with the flux stored from the previous step, sets the current
 * from the change and then tells the model that the circuit changed. reset clears the stored flux,
 * so the first step after it only records a baseline. The loop count comes from a NumberOfLoops
 * slider, and a Current sensor shows the induced current.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * A coil of loops seen edge on, its axis along the body's x axis and successive loops COIL_OFFSET
 * apart along it. Each step it measures the magnetic flux through its loops, and a change of flux
 * drives the current emf / R = -(dFlux/dt) / R round the circuit.
 */
public class PickupCoil extends CircuitComponent implements ICircuit.Source {

	/** Distance between successive loops, in model units. */
	public static final float COIL_OFFSET = 2f;
	/** Loops are 16 model units high. */
	private static final float COIL_RADIUS = 8f;
	/**
	 * Samples per loop, spread evenly across its 16-unit height at offsets -8, -6, ... 8 from the
	 * axis.
	 */
	private static final int NUM_SAMPLES = 9;
	private float numberOfLoops = 2;
	/**
	 * The flux from the previous step. It is meaningful only while hasFlux is true.
	 */
	private float flux;
	/**
	 * False after a reset and before the first step, so no current is computed from a flux that
	 * was never measured.
	 */
	private boolean hasFlux;
	private Vector3 firstTerminal = new Vector3();
	private Vector3 secondTerminal = new Vector3();
	private Vector3 samplePoint = new Vector3();
	private Vector3 eField = new Vector3(), bField = new Vector3();
	private Vector2 pos = new Vector2();

	/**
	 * @param resistance of the coil, which turns its emf into its current
	 */
	public PickupCoil(IScience2DModel model, String name, float x, float y, float angle, float resistance) {
		this(model, name, ComponentType.PickupCoil, x, y, angle, resistance);
	}

	protected PickupCoil(IScience2DModel model, String name, IComponentType componentType,
			float x, float y, float angle, float resistance) {
		super(model, name, componentType, x, y, angle);
		setResistance(resistance);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig<?> config;
		if (Parameter.NumberOfLoops.name().equals(param.name)) {
			// The slider bounds come from Utils.getRange, given the param's values and 1..4.
			float[] v = Utils.getRange(param.values, 1, 4);
			configs.add(config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
					Parameter.NumberOfLoops, "N", v[0], v[1]) {
				@Override
				public Float getValue() { return getNumberOfLoops(); }

				@Override
				public void setValue(Float value) { numberOfLoops = Math.round(value); }

				@Override
				public boolean isPossible() { return isActive(); }
			});
		} else if (CoreParameter.Current.name().equals(param.name)) {
			float[] v = Utils.getRange(param.values, -0.02f, 0.02f);
			configs.add(config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
					CoreParameter.Current, "I_coil", v[0], v[1]) {
				@Override
				public Float getValue() { return getCurrent(); }

				@Override
				public void setValue(Float value) {}

				@Override
				public boolean isSensor() { return true; }

				@Override
				public boolean isPossible() { return isActive(); }
			});
		} else {
			config = super.addKnownConfig(param, configs);
		}
		return config;
	}

	public float getNumberOfLoops() {
		return numberOfLoops;
	}

	/**
	 * A coil at any angle other than 0 is drawn with its loops stacked upwards.
	 */
	public boolean isRotated() {
		// The comparison is exact, so any nonzero angle, however small, counts as rotated.
		return getAngle() != 0;
	}

	@Override
	public void reset() {
		super.reset();
		// Forgets the stored flux, so the first step after a reset drives no current, even if the
		// field has jumped.
		hasFlux = false;
		setCurrent(0);
	}

	@Override
	public void singleStep(float dt) {
		super.singleStep(dt);
		float newFlux = getFlux();
		// This is emf = -dFlux/dt and current = emf / R. Example: a flux of 100 and then 140 over
		// dt 0.1 with R 1000 gives -(40 / 0.1) / 1000 = -0.4. The first step after a reset, or a
		// dt of zero or less, gives 0.
		float current = (hasFlux && dt > 0) ? -(newFlux - flux) / dt / getResistance() : 0;
		flux = newFlux;
		hasFlux = true;
		// Only a real change is pushed to the circuit, so a steady field causes no circuit update.
		if (current != getCurrent()) {
			setCurrent(current);
			getModel().notifyCircuitChange(this);
		}
	}

	/**
	 * Flux through all loops: for each loop, the field along the axis averaged over NUM_SAMPLES
	 * points across the loop, times the loop's area.
	 */
	private float getFlux() {
		float angle = getAngle();
		// A unit vector along the coil axis. Its perpendicular (-axisY, axisX) runs across each
		// loop.
		float axisX = MathUtils.cos(angle), axisY = MathUtils.sin(angle);
		Vector3 center = getPosition();
		float cx = center.x, cy = center.y;
		float sum = 0;
		// Rounded again here, so the loop count used is always whole.
		int loops = Math.round(numberOfLoops);
		for (int loop = 0; loop < loops; loop++) {
			for (int i = 0; i < NUM_SAMPLES; i++) {
				// t runs from -8 to 8 in steps of 2: i = 0 gives -8, i = 4 gives 0 and i = 8 gives
				// 8.
				float t = COIL_RADIUS * (2f * i / (NUM_SAMPLES - 1) - 1);
				// Loop number loop sits loop x 2 units along the axis from the body position, and
				// t moves the sample across it.
				samplePoint.set(cx + axisX * loop * COIL_OFFSET - axisY * t,
						cy + axisY * loop * COIL_OFFSET + axisX * t, 0);
				getModel().getEMField(samplePoint, eField, bField);
				// Only the field component along the axis passes through a loop.
				sum += bField.x * axisX + bField.y * axisY;
			}
		}
		// The sum covers all loops but is divided only by the sample count, so the result is the
		// sum of each loop's mean axial field times the area PI x 8^2. Example: a uniform axial
		// field of 1 with 2 loops gives 18 / 9 x 64 PI ≈ 402.
		return sum / NUM_SAMPLES * MathUtils.PI * COIL_RADIUS * COIL_RADIUS;
	}

	@Override
	public Vector3 getTerminalPosition(int index) {
		// The bottom of the first loop and of the last loop
		float along = (index == 0) ? 0 : (Math.round(numberOfLoops) - 1) * COIL_OFFSET;
		pos.set(getWorldPoint(pos.set(along, -COIL_RADIUS)));
		return (index == 0 ? firstTerminal : secondTerminal).set(pos.x, pos.y, 0);
	}
}
