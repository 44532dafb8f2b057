/*
 * Models a capacitor as a circuit sink. Its stored charge is built up step by step from the
 * current the circuit passes in through setCurrent, minus a leakage term, and is clamped so that
 * the voltage charge/capacitance stays between 0 and MAX_VOLTAGE+1. Tutor parameters named
 * Capacitance, Voltage or Leakage become configs bound to the same fields. reset clears the stored
 * charge and current, while resetDynamics clears the voltage drop and MNA values used by the
 * circuit solve.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.domains.electricity.model.circuits.DynamicBranch;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

public class Capacitor extends CircuitComponent implements ICircuit.Sink, DynamicBranch {
  /**
   * Stored charge that singleStep updates and getVoltage reads; singleStep keeps it within 0 and
   * capacitance*(MAX_VOLTAGE+1).
   */
  private float charge;
  /**
   * Last value passed to setCurrent; only its magnitude is used, so current in either direction
   * charges the capacitor.
   */
  private float current; 
  private Vector3 firstTerminal = new Vector3();
  private Vector3 secondTerminal = new Vector3();
  private float capacitance;
  private float leakage;
  private static final float SCALE = 2; // scale up by 2 for model computations
  public static final float MAX_VOLTAGE = 10.0f;

  /**
   * Starts at 0.5 capacitance with a resistance of 1E-8 rather than zero.
   */
  public Capacitor(IScience2DModel model, String id, float x, float y, float angle) {
    super(model, id, ComponentType.Capacitor, x, y, angle);
    capacitance = 0.5f;
    setResistance(1E-8f);
  }
  
  @Override
  protected IModelConfig<?> addKnownConfig(TutorData.Param parameter,
      List<IModelConfig<?>> configs) {
    IModelConfig<?> config;
    // Each matched parameter gets a range from Utils.getRange with fallback bounds, and is only
    // enabled while the component is active; any other name goes to the superclass.
    if (Parameter.Capacitance.name().equals(parameter.name)) {
      float[] range = Utils.getRange(parameter.values, 0, 1.5f);
      config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, 
          Parameter.Capacitance, "C", range[0], range[1]) {
        @Override
        public Float getValue() {
          return getCapacitance();
        }

        @Override
        public void setValue(Float value) {
          setCapacitance(value);
        }

        @Override
        public boolean isPossible() {
          return isActive();
        }};
      configs.add(config);
    } else if (CoreParameter.Voltage.name().equals(parameter.name)) {
      // Voltage bounds default to plus or minus MAX_VOLTAGE.
      float[] range = Utils.getRange(parameter.values, -MAX_VOLTAGE, MAX_VOLTAGE);
      config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, 
          CoreParameter.Voltage, "V", range[0], range[1]) {
        @Override
        public Float getValue() {
          return getVoltage();
        }

        @Override
        public void setValue(Float value) {
          
        }

        // Voltage is shown as a sensor reading derived from charge, so setting it has no effect.
        @Override
        public boolean isSensor() {
          return true;
        }

        @Override
        public boolean isPossible() {
          return isActive();
        }};
      configs.add(config);
    } else if (Parameter.Leakage.name().equals(parameter.name)) {
      float[] range = Utils.getRange(parameter.values, 0, 1);
      config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, 
          Parameter.Leakage, "I_L", range[0], range[1]) {
        @Override
        public Float getValue() {
          return getLeakage();
        }

        @Override
        public void setValue(Float value) {
          setLeakage(value);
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
  public void reset() {
    super.reset();
    // Clearing charge here drops getVoltage to zero, since the voltage is computed from charge.
    charge = 0;
    current = 0;
  }
  
  @Override
  public void resetDynamics() {
    setVoltageDrop(0);
    setCurrent(0);
    setMNACurrent(0);
    setMNAVoltageDrop(0);
  }
  
  @Override
  public void setTime(float time) {
  }
  
  /**
   * Computed from the voltage drop held by the superclass, not from the stored charge field, so it
   * can differ from charge.
   */
  public float getCharge() {
    return getCapacitance() * getVoltageDrop();
  }
  
  /**
   * Holds charge fixed while capacitance changes by rescaling the voltage drop: with C=0.5 and a 4
   * V drop, q=2, so changing to C=1 sets the drop to 2 V; newCapacitance must be nonzero.
   */
  public void setCapacitanceConstantCharge(float newCapacitance) {
    float q = getCharge();
    setCapacitance(newCapacitance);
    setVoltageDrop(q/newCapacitance);
  }

  @Override
  public void singleStep(float dt) {
    // any external current is pushing more charge in the capacitor
    super.singleStep(dt);
    // Worked example: with |current|=0.1, leakage 0 and dt=0.5, charge rises by 0.1*0.5*2=0.1; a
    // leakage larger than |current| makes the charge fall.
    charge += (Math.abs(current)-leakage) * dt * SCALE;
    // Caps the voltage at MAX_VOLTAGE+1: with C=0.5 the charge stops at 5.5, which is 11 V.
    charge = Math.min(charge, capacitance * (MAX_VOLTAGE+1));
    // Leakage cannot take the charge below zero, which keeps getVoltage non-negative.
    charge = Math.max(charge, 0);
  }

  @Override
  public Vector3 getTerminalPosition(int index) {
    // Offsets are added to the position in world axes without rotation; the two vectors are
    // reused, so each call overwrites the previous result for that terminal.
    return (index == 0) ?
        (firstTerminal.set(getPosition()).add(-7, 2, 0)) :
          (secondTerminal.set(getPosition()).add(-7, -2, 0));
  }
  /************************************************************************
   * @see com.ixrefen.scienceengine.core.model.ICircuit.Sink#setCurrent(float)
   ************************************************************************/
  @Override
  public void setCurrent(float current) {
    this.current = current;
  }

  /**
   * @return the capacitor voltage is charge/capacitance, which is never negative
   */
  public float getVoltage() {
    // A capacitance of zero gives an infinite or NaN voltage.
    return charge/capacitance;
  }

  /**
   * @return the capacitance of the capacitor
   */
  public float getCapacitance() {
    return capacitance;
  }

  /**
   * @param capacitance the capacitance to set
   */
  public void setCapacitance(float capacitance) {
    this.capacitance = capacitance;
  }

  public float getLeakage() {
    return leakage;
  }

  public void setLeakage(float leakage) {
    this.leakage = leakage;
  }
}
