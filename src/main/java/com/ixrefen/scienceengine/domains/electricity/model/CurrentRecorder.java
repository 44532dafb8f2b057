/*
 * Records the current through this component into a circular buffer of up to 3600 samples, one
 * sample per singleStep while in Record mode. In Playback mode, when playing is switched on, it
 * steps through the same buffer. Each replayed sample is pushed as the component's current, and
 * the model is told the circuit changed. External setCurrent calls are ignored during playback, so
 * only replayed samples drive the current. Tutor configs expose the current as a sensor, the mode
 * as a list and playing as a toggle.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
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
 * Records the current flowing through it and can play it back
 *
 */
public class CurrentRecorder extends CircuitComponent implements ICircuit.Sink, ICircuit.Source {
  private boolean isPlaying;
  
  enum RecorderMode {
    Record,
    Playback,
  }
  /**
   * One sample per singleStep, so 60*60 gives 3600 slots.
   */
  private static final int MAX_SAMPLES = 60*60;
  private RecorderMode recorderMode = RecorderMode.Record;
  private float[] samples = new float[MAX_SAMPLES];
  /**
   * Length of the circular buffer; it grows by one each recording step until it reaches
   * MAX_SAMPLES.
   */
  private int maxIndex = 1; // recorded_samples + 1
  /**
   * Shared by recording and playback, so playback continues from wherever recording left the
   * index.
   */
  int index;
  private Vector2 pos = new Vector2();
  private Vector3 firstTerminal = new Vector3();
  private Vector3 secondTerminal = new Vector3();

  public static final float DEFAULT_MAX_CURRENT = 0.02f;

  /**
   * Current recorder with two terminal connectors
   * @param model parent of the model object
   * @param id unique id
   */
  public CurrentRecorder(IScience2DModel model, String id, float x, float y, float angle) {
    super(model, id, ComponentType.CurrentRecorder, x, y, angle);
  }

  @Override
  protected IModelConfig<?> addKnownConfig(TutorData.Param parameter,
      List<IModelConfig<?>> configs) {
    IModelConfig<?> config;
    if (CoreParameter.Current.name().equals(parameter.name)) {
      float[] range = Utils.getRange(parameter.values, -100, 100);
      config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, 
          CoreParameter.Current, "I_coil", range[0], range[1]) {
        @Override
        public Float getValue() {
          return getCurrent();
        }

        @Override
        public void setValue(Float value) {
          setCurrent(value);
        }

        @Override
        public boolean isSensor() {
          return true;
        }

        @Override
        public boolean isPossible() {
          return isActive();
        }};
      configs.add(config);
    } else if (Parameter.RecorderMode.name().equals(parameter.name)) {
      config = new AbstractModelConfig<RecorderMode>(IModelConfig.ConfigType.LIST, this, 
          Parameter.RecorderMode, "", RecorderMode.values()) {
        @Override
        public RecorderMode getValue() {
          return recorderMode;
        }

        @Override
        public void setValue(RecorderMode value) {
          recorderMode = value;
        }

        @Override
        public boolean isPossible() {
          return isActive();
        }};
      configs.add(config);
    } else if (CoreParameter.Switch.name().equals(parameter.name)) {
      config = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, this, 
          CoreParameter.Switch, "", false) {
        @Override
        public Boolean getValue() {
          return isPlaying();
        }

        @Override
        public void setValue(Boolean value) {
          setPlaying(value);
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

  
  @Override
  public void setCurrent(float current) {
    // During playback, ignoring outside writes keeps the replayed sample as the current.
    if (recorderMode == RecorderMode.Playback) {
      // Can't set current in playback mode
    } else {
      super.setCurrent(current);
    }
  }
  
  @Override
  public void singleStep(float delta) {
    if (recorderMode == RecorderMode.Record) {
      // recording
      if (maxIndex < MAX_SAMPLES && index == (maxIndex - 1)) {
        // Need to increment maxIndex as we don't know how many samples to reserve
        maxIndex = Math.min(index + 2, MAX_SAMPLES);
      }
      // Once maxIndex reaches MAX_SAMPLES the index wraps to 0 and the oldest samples are
      // overwritten.
      index = (index+1) % maxIndex;
      samples[index] = getCurrent();
    } else if (recorderMode == RecorderMode.Playback) {
      // playback
      if (isPlaying) {
        index = (index+1) % maxIndex;
      // Calls the superclass directly because the overridden setCurrent discards values in
      // Playback mode.
      super.setCurrent(samples[index]);
      // Lets the model react to the new current the recorder now supplies as a source.
      getModel().notifyCircuitChange(this);
      }
    }
  }
  
  @Override
  public Vector3 getTerminalPosition(int index) {
    if (index == 0) {
      // The local offsets (-6,-4) and (4,-4) go through getWorldPoint, so the terminals follow the
      // body's rotation; the returned vectors are reused on each call.
      pos.set(-6, -4);
      pos.set(getWorldPoint(pos));
      firstTerminal.set(pos.x, pos.y, 0);
      return firstTerminal;
    }
    pos.set(4, -4);
    pos.set(getWorldPoint(pos));
    secondTerminal.set(pos.x, pos.y, 0);
    return secondTerminal;
  }

  public boolean isPlaying() {
    return isPlaying;
  }

  public boolean isPlayback() {
    return recorderMode == RecorderMode.Playback;
  }

  public void setPlaying(boolean isPlaying) {
    this.isPlaying = isPlaying;
  }
}
