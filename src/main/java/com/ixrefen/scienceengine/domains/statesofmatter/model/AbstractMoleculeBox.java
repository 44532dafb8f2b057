/*
 * Runs a two-dimensional molecular dynamics simulation and exposes its targets and readings as
 * model configs. singleStep turns model time into a backlog of simulated time and spends it in
 * fixed steps. Each step moves the molecules and then, if the volume is free, the lid. It then
 * reflects molecules off the walls and asks the subclass for new accelerations. Finally it
 * rescales velocities and updates the smoothed pressure. Measured temperature, volume and state
 * are derived from the molecules and box each time they are read.
 */
package com.ixrefen.scienceengine.domains.statesofmatter.model;

import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * A box of N molecules moving under the forces of computeAccelerations, in reduced units
 * (molecule size, mass, well depth and Boltzmann's constant are 1).
 * The molecules are moved by velocity Verlet steps. A thermostat draws their temperature towards
 * the set Temperature. Unless the volume is fixed, the lid moves until the pressure of the
 * molecules on the walls matches the set Pressure.
 */
public abstract class AbstractMoleculeBox extends Science2DBody implements IMoleculeBox {
  // Time of one Verlet step and simulated time per second of model time
  private static final float DT = 0.02f;
  /**
   * A model step of 0.05 adds 0.3 of simulated time, which is spent as about 15 Verlet steps.
   */
  private static final float TIME_SCALE = 6f;
  /**
   * Caps the work per call at 50 steps, or 1.0 of simulated time. Anything beyond that is dropped
   * rather than carried over.
   */
  private static final int MAX_STEPS_PER_CALL = 50;
  // Relaxation time of the thermostat
  private static final float THERMOSTAT_TIME = 1f;
  // How fast the lid follows a pressure difference
  private static final float LID_RATE = 20f;
  private static final float MIN_HEIGHT = 5f;
  // Lattice spacing of the initial molecules, near the distance of least potential energy
  private static final float LATTICE_SPACING = 1.2f;
  // Temperatures below which the molecules form a solid and a liquid
  private static final float MELTING_TEMPERATURE = 0.4f;
  private static final float BOILING_TEMPERATURE = 0.8f;

  protected final int N;
  protected Molecule[] molecules;
  /**
   * boxWidth is set only when the molecules are initialised; boxHeight also moves with the lid.
   */
  protected float boxWidth, boxHeight;

  private float temperature = 0.5f;
  private float pressure = 0.1f;
  private boolean fixedVolume = true;
  private float potentialEnergy;
  private float modelPressure;
  private float simulatedTime;
  /**
   * Simulated time owed but not yet stepped. After each singleStep it is always below DT.
   */
  private float timeToSimulate;

  public AbstractMoleculeBox(IScience2DModel model, String name, int N) {
    super(model, name, ComponentType.MoleculeBox, 0, 0, 0);
    this.N = N;
    this.molecules = new Molecule[N];
    // This runs before any subclass constructor body, so computeAccelerations must not rely on
    // fields a subclass sets in its constructor.
    initializeMolecules();
  }

  /**
   * Sets the accelerations of all molecules from their positions.
   * @return potential energy of the molecules
   */
  abstract float computeAccelerations();

  /**
   * Places the molecules on a square lattice at the bottom of a canonical box.
   */
  private void initializeMolecules() {
    boxWidth = CANONICAL_WIDTH;
    boxHeight = CANONICAL_HEIGHT;
    // With a width of 14, perRow = (int) (12 / 1.2) = 10 and x0 = (14 − 9 × 1.2) / 2 = 1.6. This
    // centres the rows with at least 1.6 of margin on each side. A width below 3.2 makes perRow 0,
    // and then i % perRow throws.
    int perRow = (int) ((boxWidth - 2) / LATTICE_SPACING);
    float x0 = (boxWidth - (perRow - 1) * LATTICE_SPACING) / 2;
    for (int i = 0; i < N; i++) {
      // Row i / perRow sits at a height of 1.2 × (row + 1), so the bottom row is 1.2 above the
      // floor.
      molecules[i] = new Molecule(x0 + (i % perRow) * LATTICE_SPACING, 
          LATTICE_SPACING * (1 + i / perRow));
    }
    // Accelerations must exist before the first Verlet step. Seeding the pressure average from the
    // initial wall force keeps it from starting at zero.
    potentialEnergy = computeAccelerations();
    modelPressure = getWallForce() / (2 * (boxWidth + boxHeight));
    simulatedTime = 0;
    timeToSimulate = 0;
  }

  @Override
  public void reset() {
    super.reset();
    initializeMolecules();
  }

  @Override
  public void singleStep(float dt) {
    super.singleStep(dt);
    timeToSimulate += dt * TIME_SCALE;
    for (int i = 0; timeToSimulate >= DT && i < MAX_STEPS_PER_CALL; i++) {
      verletStep();
      timeToSimulate -= DT;
    }
    // A full step still owed here means the 50-step cap was hit. For example, a model step of 0.5
    // owes 3.0: 1.0 is stepped and the other 2.0 is dropped.
    if (timeToSimulate >= DT) timeToSimulate = 0;
  }

  private void verletStep() {
    float halfDtSquare = 0.5f * DT * DT;
    // This is the first half of velocity Verlet: positions advance with the old accelerations,
    // then velocities get half the old kick.
    for (Molecule m : molecules) {
      m.x += m.vx * DT + m.ax * halfDtSquare;
      m.y += m.vy * DT + m.ay * halfDtSquare;
      m.vx += 0.5f * m.ax * DT;
      m.vy += 0.5f * m.ay * DT;
    }
    if (!fixedVolume) {
      // The lid rises while the molecules push harder than the set pressure
      boxHeight += LID_RATE * (modelPressure - pressure) * DT;
      // With a step of 0.02 the lid moves 0.4 × (modelPressure − pressure) per step: 0.3 measured
      // against 0.1 set raises it by 0.08.
      boxHeight = Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, boxHeight));
    }
    // Walls are applied after the lid moves, so a lowered lid reflects the molecules left above
    // it. They are applied before the forces, so accelerations come from positions inside the box.
    for (Molecule m : molecules) {
      keepInBox(m);
    }
    potentialEnergy = computeAccelerations();
    for (Molecule m : molecules) {
      m.vx += 0.5f * m.ax * DT;
      m.vy += 0.5f * m.ay * DT;
    }
    // Velocity scaling thermostat
    float t = getModelTemperature();
    // Skipped when every molecule is still, since the ratio would divide by zero. With a target of
    // 0.5 and a measurement of 1, scale = √(1 + 0.02 × (−0.5)) ≈ 0.995. For any target of 0 or
    // more, the argument of the root stays at least 0.98.
    if (t > 0) {
      float scale = (float) Math.sqrt(1 + DT / THERMOSTAT_TIME * (temperature / t - 1));
      for (Molecule m : molecules) {
        m.vx *= scale;
        m.vy *= scale;
      }
    }
    // Pressure is the wall force per unit length of wall, smoothed over about 100 steps
    float pressureNow = getWallForce() / (2 * (boxWidth + boxHeight));
    // If the instant pressure jumps from 0 to 1, the average moves only 0.01 in the first step.
    modelPressure += (pressureNow - modelPressure) * 0.01f;
    simulatedTime += DT;
  }

  /**
   * A molecule that got past a wall in one step bounces back off it.
   */
  private void keepInBox(Molecule m) {
    // A molecule at −0.3 is mirrored to 0.3 and sent right. The min keeps a molecule that overshot
    // by more than the width inside the box.
    if (m.x < 0) {
      m.x = Math.min(-m.x, boxWidth);
      m.vx = Math.abs(m.vx);
    } else if (m.x > boxWidth) {
      m.x = Math.max(2 * boxWidth - m.x, 0);
      m.vx = -Math.abs(m.vx);
    }
    if (m.y < 0) {
      m.y = Math.min(-m.y, boxHeight);
      m.vy = Math.abs(m.vy);
    } else if (m.y > boxHeight) {
      // The top wall is the current lid, so a molecule left above a dropping lid is mirrored down:
      // with a height of 8, y = 8.5 becomes 7.5.
      m.y = Math.max(2 * boxHeight - m.y, 0);
      m.vy = -Math.abs(m.vy);
    }
  }

  private float getKineticEnergy() {
    float ke = 0;
    for (Molecule m : molecules) {
      ke += 0.5f * (m.vx * m.vx + m.vy * m.vy);
    }
    return ke;
  }

  /**
   * Kinetic temperature: two degrees of freedom per molecule, so kT = KE / N.
   */
  public float getModelTemperature() {
    // With N of zero this is 0/0, which gives NaN.
    return getKineticEnergy() / N;
  }

  public float getModelPressure() {
    return modelPressure;
  }

  public float getModelVolume() {
    // The box area is the volume of this two-dimensional model. The width is constant, so the
    // volume changes only with the lid.
    return boxWidth * boxHeight;
  }

  @Override
  public float getEnergy() {
    // Potential energy is the value from the latest computeAccelerations, so it matches the
    // positions after the last step or initialisation.
    return getKineticEnergy() + potentialEnergy;
  }

  @Override
  public float getHeight() {
    return boxHeight;
  }

  /**
   * Height up to which the molecules fill the box.
   */
  @Override
  public float getContentHeight() {
    float top = 0;
    for (Molecule m : molecules) {
      top = Math.max(top, m.y);
    }
    // The 0.5 is half a molecule's unit size above the highest centre. With no molecules the
    // result is 0.5, capped at the box height.
    return Math.min(top + 0.5f, boxHeight);
  }

  @Override
  public Molecule getMolecule(int i) {
    // i must lie in 0 to N − 1; any other index throws ArrayIndexOutOfBoundsException.
    return molecules[i];
  }

  @Override
  public float getSimulatedTime() {
    return simulatedTime;
  }

  @Override
  public StateOfMatter getState() {
    float t = getModelTemperature();
    // The state is judged from the measured temperature alone: 0.3 is solid, 0.6 is liquid, and
    // exactly 0.8 is already gas.
    return t < MELTING_TEMPERATURE ? StateOfMatter.Solid : 
      (t < BOILING_TEMPERATURE ? StateOfMatter.Liquid : StateOfMatter.Gas);
  }

  public float getTemperature() {
    return temperature;
  }

  public void setTemperature(float temperature) {
    this.temperature = temperature;
  }

  public float getPressure() {
    return pressure;
  }

  public void setPressure(float pressure) {
    this.pressure = pressure;
  }

  public boolean isFixedVolume() {
    return fixedVolume;
  }

  public void setFixedVolume(boolean fixedVolume) {
    this.fixedVolume = fixedVolume;
  }

  @Override
  protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
    IModelConfig<?> config;
    // Each recognised name builds one config bound to this box, adds it to configs and returns it.
    // An unrecognised name is passed to the parent.
    if (Parameter.Temperature.name().equals(param.name)) {
      float[] range = Utils.getRange(param.values, 0.1f, 2f);
      config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          Parameter.Temperature, "T", new Float[] {range[0], range[1]}) {
        @Override
        public Float getValue() {
          return getTemperature();
        }

        @Override
        public void setValue(Float value) {
          setTemperature(value);
        }

        @Override
        public boolean isPossible() {
          return AbstractMoleculeBox.this.isActive();
        }
      };
      configs.add(config);
    } else if (Parameter.Pressure.name().equals(param.name)) {
      float[] range = Utils.getRange(param.values, 0f, 1f);
      config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          Parameter.Pressure, "P", new Float[] {range[0], range[1]}) {
        @Override
        public Float getValue() {
          return getPressure();
        }

        @Override
        public void setValue(Float value) {
          setPressure(value);
        }

        @Override
        public boolean isPossible() {
          // The target pressure is adjustable only when the volume is free, because verletStep
          // reads it only to move the lid.
          return AbstractMoleculeBox.this.isActive() && !isFixedVolume();
        }
      };
      configs.add(config);
    } else if (Parameter.FixedVolume.name().equals(param.name)) {
      config = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, this,
          Parameter.FixedVolume, "", new Boolean[] {true}) {
        @Override
        public Boolean getValue() {
          return isFixedVolume();
        }

        @Override
        public void setValue(Boolean value) {
          setFixedVolume(value);
        }

        @Override
        public boolean isPossible() {
          return AbstractMoleculeBox.this.isActive();
        }
      };
      configs.add(config);
    } else if (Parameter.ModelTemperature.name().equals(param.name)) {
      // This and the following measured values are read-only sensors: setValue ignores its input,
      // and getValue derives the reading afresh.
      float[] range = Utils.getRange(param.values, 0f, 2f);
      config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          Parameter.ModelTemperature, "T", new Float[] {range[0], range[1]}) {
        @Override
        public Float getValue() {
          return getModelTemperature();
        }

        @Override
        public void setValue(Float value) {
        }

        @Override
        public boolean isSensor() {
          return true;
        }

        @Override
        public boolean isPossible() {
          return AbstractMoleculeBox.this.isActive();
        }
      };
      configs.add(config);
    } else if (Parameter.ModelPressure.name().equals(param.name)) {
      float[] range = Utils.getRange(param.values, 0f, 1f);
      config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          Parameter.ModelPressure, "P", new Float[] {range[0], range[1]}) {
        @Override
        public Float getValue() {
          return getModelPressure();
        }

        @Override
        public void setValue(Float value) {
        }

        @Override
        public boolean isSensor() {
          return true;
        }

        @Override
        public boolean isPossible() {
          return AbstractMoleculeBox.this.isActive();
        }
      };
      configs.add(config);
    } else if (Parameter.ModelVolume.name().equals(param.name)) {
      // The width never changes and the height is clamped to MAX_HEIGHT, so CANONICAL_WIDTH ×
      // MAX_HEIGHT is the largest volume the box can reach.
      float[] range = Utils.getRange(param.values, 0f, CANONICAL_WIDTH * MAX_HEIGHT);
      config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          Parameter.ModelVolume, "V", new Float[] {range[0], range[1]}) {
        @Override
        public Float getValue() {
          return getModelVolume();
        }

        @Override
        public void setValue(Float value) {
        }

        @Override
        public boolean isSensor() {
          return true;
        }

        @Override
        public boolean isPossible() {
          return AbstractMoleculeBox.this.isActive();
        }
      };
      configs.add(config);
    } else if (Parameter.StateOfMatter.name().equals(param.name)) {
      config = new AbstractModelConfig<String>(IModelConfig.ConfigType.TEXT, this,
          Parameter.StateOfMatter, "", new String[] {""}) {
        @Override
        public String getValue() {
          return getState().name();
        }

        @Override
        public void setValue(String value) {
        }

        @Override
        public boolean isSensor() {
          return true;
        }

        @Override
        public boolean isPossible() {
          return AbstractMoleculeBox.this.isActive();
        }
      };
      configs.add(config);
    } else {
      config = super.addKnownConfig(param, configs);
    }
    return config;
  }
}
