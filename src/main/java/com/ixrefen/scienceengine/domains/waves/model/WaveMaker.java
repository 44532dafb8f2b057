/*
 * Produces one displacement per model step in singleStep and exposes it on both terminals. The
 * source of the value depends on the mode and the recording flag. It is the body's offset from its
 * rest position, a sine counted by pulseStep, a loop over recordedDrag, or a sine counted by step.
 * beginRecording and endRecording bracket a drag, while setGenMode and reset restart the counters.
 * Transverse output goes on y and longitudinal output on x.
 */
package com.ixrefen.scienceengine.domains.waves.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.FloatArray;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * Drives the start of a wave string. Its terminal position is the displacement it makes: dragged
 * by hand (Manual), one half-sine pulse (Pulse) or a continuous sine or a recorded drag played
 * over and over (Repeat). Frequency is per model step, so a wave box of tension T, which moves
 * the wave one ball every 11 - T steps, shows a wavelength of 1/(f * (11 - T)) balls.
 */
public class WaveMaker extends CircuitComponent implements ICircuit.Wave {
  public enum GenMode { Manual, Pulse, Repeat }
  public enum WaveType { Transverse, Longitudinal }

  // Longest recorded drag, in model steps
  private static final int MAX_RECORDING = 1000;

  private GenMode genMode = GenMode.Repeat;
  private WaveType waveType = WaveType.Transverse;
  /**
   * The defaults give a peak of 5 and one sine period every 20 steps.
   */
  private float amplitude = 5;
  private float frequency = 0.05f;
  private boolean internalState;
  /**
   * Steps since the last mode change, reset or end of recording. It indexes both the repeat sine
   * and the recorded loop.
   */
  private int step;
  // Steps into the current pulse; -1 when no pulse is running
  private int pulseStep = -1;
  /**
   * While true, the drag drives the output whatever the mode, and each value is stored.
   */
  private boolean recording;
  /**
   * Stored drag values, one per step, up to MAX_RECORDING. Repeat plays them instead of the sine
   * whenever any are held.
   */
  private final FloatArray recordedDrag = new FloatArray();
  private final Vector3 restPosition = new Vector3();
  private final Vector3 displacement = new Vector3();
  /**
   * Shared vector returned by getTerminalPosition; callers must copy it before the next call.
   */
  private final Vector3 terminalPosition = new Vector3();

  public WaveMaker(IScience2DModel model, String name,
      ComponentType componentType, float x, float y, float angle) {
    super(model, name, componentType, x, y, angle);
    restPosition.set(getPosition());
  }

  /**
   * One step of the generator; the signals from the neighbours do not affect it.
   */
  @Override
  public void singleStep(Vector3 t0Signal, Vector3 t1Signal) {
    float d;
    if (genMode == GenMode.Manual || recording) {
      d = getDraggedDisplacement();
    } else if (genMode == GenMode.Pulse) {
      d = 0;
      if (pulseStep >= 0) {
        // Half a period of the sine, then rest
        d = amplitude * MathUtils.sin(MathUtils.PI2 * frequency * pulseStep);
        pulseStep++;
        // At a frequency of 0.05 the pulse runs for pulseStep 0 to 9, peaking at the amplitude on
        // step 5. It ends when the count reaches 10, since 0.05 × 10 = 0.5. A frequency of 0 never
        // ends it, though the output then stays 0.
        if (frequency * pulseStep >= 0.5f) pulseStep = -1;
      }
    } else if (recordedDrag.size > 0) {
      // With a recording of 40 values, value 0 is replayed on steps 0, 40, 80 and so on.
      d = recordedDrag.get(step % recordedDrag.size);
    } else {
      d = amplitude * MathUtils.sin(MathUtils.PI2 * frequency * step);
    }
    // Once 1000 values are stored, the drag still drives the output but nothing more is kept.
    if (recording && recordedDrag.size < MAX_RECORDING) {
      recordedDrag.add(d);
    }
    // Counted in every mode. setGenMode and endRecording set it back to 0, so repeat output starts
    // from its first value.
    step++;
    if (waveType == WaveType.Transverse) {
      displacement.set(0, d, 0);
    } else {
      displacement.set(d, 0, 0);
    }
  }

  /**
   * Offset of the body from its rest position along the direction of the wave type.
   */
  private float getDraggedDisplacement() {
    Vector3 position = getPosition();
    return waveType == WaveType.Transverse ? 
        position.y - restPosition.y : position.x - restPosition.x;
  }

  @Override
  public Vector3 getTerminalPosition(int index) {
    // Both terminals carry the displacement being made
    return terminalPosition.set(displacement);
  }

  /**
   * Starts a pulse in Pulse mode; otherwise starts recording the drag.
   */
  public void beginRecording() {
    // In Pulse mode this restarts the pulse from its beginning, even mid-pulse, and never records.
    if (genMode == GenMode.Pulse) {
      pulseStep = 0;
      return;
    }
    // Clearing first means each new drag replaces the old loop instead of extending it.
    recordedDrag.clear();
    recording = true;
  }

  /**
   * Stops recording; Repeat mode then plays the recorded drag from its start.
   */
  public void endRecording() {
    recording = false;
    // In Manual mode the drag keeps driving the output, so the recording plays only once the mode
    // is Repeat.
    step = 0;
  }

  @Override
  public void reset() {
    super.reset();
    // Taken after super.reset, so drags are measured from whatever position the body has after it.
    restPosition.set(getPosition());
    displacement.set(0, 0, 0);
    step = 0;
    // A running pulse, a recording in progress and the stored loop are all dropped, so Repeat
    // falls back to the sine.
    pulseStep = -1;
    recording = false;
    recordedDrag.clear();
  }

  public GenMode getGenMode() {
    return genMode;
  }

  /**
   * Pulse mode sends one pulse as it is chosen.
   */
  public void setGenMode(GenMode genMode) {
    this.genMode = genMode;
    // step is zeroed for every mode. Choosing any mode other than Pulse cancels a running pulse,
    // but a recording in progress carries on.
    step = 0;
    pulseStep = genMode == GenMode.Pulse ? 0 : -1;
  }

  public WaveType getWaveType() {
    return waveType;
  }

  public void setWaveType(WaveType waveType) {
    // The change reaches the terminals from the next singleStep. restPosition is kept, so a drag
    // is then measured on the new axis from the same rest point.
    this.waveType = waveType;
  }

  public float getAmplitude() {
    return amplitude;
  }

  public void setAmplitude(float amplitude) {
    this.amplitude = amplitude;
  }

  public float getFrequency() {
    return frequency;
  }

  public void setFrequency(float frequency) {
    this.frequency = frequency;
  }

  public boolean isInternalState() {
    return internalState;
  }

  public void setInternalState(boolean internalState) {
    this.internalState = internalState;
  }

  @Override
  protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> modelConfigs) {
    IModelConfig<?> modelConfig;
    // Each recognised name builds a config bound to this maker, adds it to the list and returns
    // it. Unknown names go to the parent.
    if (Parameter.GenMode.name().equals(param.name)) {
      modelConfig = new AbstractModelConfig<GenMode>(IModelConfig.ConfigType.LIST, this,
          Parameter.GenMode, "", (Object[]) GenMode.values()) {
        @Override
        public GenMode getValue() {
          return getGenMode();
        }

        @Override
        public void setValue(GenMode value) {
          setGenMode(value);
        }

        @Override
        public boolean isPossible() {
          return WaveMaker.this.isActive();
        }
      };
      modelConfigs.add(modelConfig);
    } else if (Parameter.WaveType.name().equals(param.name)) {
      modelConfig = new AbstractModelConfig<WaveType>(IModelConfig.ConfigType.LIST, this,
          Parameter.WaveType, "", (Object[]) WaveType.values()) {
        @Override
        public WaveType getValue() {
          return getWaveType();
        }

        @Override
        public void setValue(WaveType value) {
          setWaveType(value);
        }

        @Override
        public boolean isPossible() {
          return WaveMaker.this.isActive();
        }
      };
      modelConfigs.add(modelConfig);
    } else if (CoreParameter.Amplitude.name().equals(param.name)) {
      float[] range = Utils.getRange(param.values, 0f, 10f);
      modelConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          CoreParameter.Amplitude, "A", new Float[]{range[0], range[1]}) {
        @Override
        public Float getValue() {
          return getAmplitude();
        }

        @Override
        public void setValue(Float value) {
          setAmplitude(value);
        }

        @Override
        public boolean isPossible() {
          return WaveMaker.this.isActive();
        }
      };
      modelConfigs.add(modelConfig);
    } else if (Parameter.Frequency.name().equals(param.name)) {
      // The bounds 0.01 and 0.2 given to Utils.getRange correspond to periods from 100 steps down
      // to 5.
      float[] range = Utils.getRange(param.values, 0.01f, 0.2f);
      modelConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          Parameter.Frequency, "f", new Float[]{range[0], range[1]}) {
        @Override
        public Float getValue() {
          return getFrequency();
        }

        @Override
        public void setValue(Float value) {
          setFrequency(value);
        }

        @Override
        public boolean isPossible() {
          return WaveMaker.this.isActive();
        }
      };
      modelConfigs.add(modelConfig);
    } else if (Parameter.InternalState.name().equals(param.name)) {
      modelConfig = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, this,
          Parameter.InternalState, "", new Boolean[]{false}) {
        @Override
        public Boolean getValue() {
          return isInternalState();
        }

        @Override
        public void setValue(Boolean value) {
          setInternalState(value);
        }

        @Override
        public boolean isPossible() {
          return WaveMaker.this.isActive();
        }
      };
      modelConfigs.add(modelConfig);
    } else {
      modelConfig = super.addKnownConfig(param, modelConfigs);
    }
    return modelConfig;
  }
}
