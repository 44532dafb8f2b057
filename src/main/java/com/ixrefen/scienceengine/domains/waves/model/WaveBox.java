/*
 * Simulates a damped string as a chain of balls whose displacements are rebuilt from their
 * neighbours on each step. As a circuit component, the string's ends are driven by the
 * displacements of a predecessor and a successor. singleStep carries each step: localize turns
 * outside displacements into the box's rotated, velocity-scaled frame, and canonicalize and
 * getTerminalPosition hand the end balls' displacements back out. Tutor configs let the user set
 * tension, mass per unit length, spacing, ball count and damping, and read energy and speed. The
 * static scratch vectors are shared by every instance, and localize and canonicalize return one of
 * them, so callers must copy the result before the next call.
 */
package com.ixrefen.scienceengine.domains.waves.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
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
 * Implements a string model of Waves.
 * Interior balls of string can be queried for amplitudes from this class.  
 *  
 *  x  x  x  x  x  x  x  x  
 * x  x  x  x  x  x  x  x  x
 *   x  x  x  x  x  x  x  x  
 */
public class WaveBox extends CircuitComponent implements ICircuit.Wave {
  /**
   * Weight of the neighbour sum in singleStep's update.
   */
  private static final float ALPHA_SQUARE = 1.0f;
  private WaveMaker waveMaker;
  /**
   * Holds a displacement's x and y so its angle can be read in localize and canonicalize.
   */
  private static final Vector2 scratchXY = new Vector2();
  public static final int MAX_TENSION = 10;
  private float massPerUnitLength = 1.0f; // gm per unit length
  /**
   * Stays empty until the constructor calls setNumBalls.
   */
  private Ball[] balls = new Ball[0];
  private float ballWidth, ballHeight, spacing;
  private float tension = MAX_TENSION;
  private float waveSpeed = (float) Math.sqrt(tension / massPerUnitLength);
  /**
   * Counts every call to singleStep, including the skipped ones, to drive the slowdown there.
   */
  private int simulationTime = 0;
  // Damping amounts
  private float beta = 0.05f;
  /**
   * Counts performed steps; when it reaches the ball count, the energy window restarts.
   */
  private int iter;
  /**
   * Largest sum of squared displacements seen in the current window.
   */
  private float waveEnergy;
  private static final int MAX_BALLS = 40;
  /**
   * Static and shared by all instances; localize and canonicalize return this object.
   */
  private static Vector3 scratch = new Vector3();
  private static Vector3 predecessorDelta = new Vector3();
  private static Vector3 successorDelta = new Vector3();

  /**
   * One mass on the string: pos is its rest position, and delta and previousDelta are its
   * displacements at the current and previous step.
   */
  public static class Ball {
    public final Vector3 previousDelta = new Vector3();
    public final Vector3 delta = new Vector3();
    /**
     * Set from setNumBalls as one-based, so the first ball sits one pitch away from the origin.
     */
    private final int index;
    public Vector3 pos;


    Ball(int index) {
      this.index = index;
      this.pos = new Vector3();
      previousDelta.set(0, 0, 0);
      delta.set(0, 0, 0);
    }

    void reposition(float width, float height, float spacing) {
      // Example: width 2, spacing 1, index 3 gives x = 9; height scales y the same way but callers
      // pass 0, so balls lie on a line.
      pos.set(index * (width + spacing), index * height, 0);
    }
  }
  
  public WaveBox(IScience2DModel model, String name,
      ComponentType componentType, float posX, float posY, float angleDeg) {
    super(model, name, componentType, posX, posY, angleDeg);
    // New balls start with pos at the origin until reset or setSpacing repositions them.
    setNumBalls(MAX_BALLS);
  }

  @Override
  public void singleStep(Vector3 predecessor, Vector3 successor) {
    /* 
     * Each ball's new displacement is computed from its neighbours'
     * current displacements and its own previous displacement,
     * with damping beta (implicit scheme).
     */
    // Slow down iterations
    int iterations = (int)(MAX_TENSION+1 - getTension());

    // Runs only every (11 − tension)th call: tension 10 steps every call, tension 1 every tenth
    // call.
    if (simulationTime++ % iterations != 0) return;
    // Copied immediately because localizing the successor below overwrites the shared scratch.
    predecessorDelta.set(this.localize(predecessor));
    float kineticEnergy = 0;
    
    iter++;
    // After one full window of ball-count steps, the running energy maximum starts again from
    // zero.
    if (iter >= balls.length) {
      iter = 0;
      waveEnergy = 0; // reset energy
    }
    for (int i = 0; i < balls.length; i++) {
      // The right neighbour is the next ball's not yet updated delta; the last ball instead uses
      // the localized successor.
      successorDelta.set((i+1) < balls.length ? balls[i+1].delta : 
              this.localize(successor));
      // Example with beta 0.05, left 1, right 0, previous 0: x = (1 + 0 − 0.95·0)/1.05 ≈ 0.952.
      float x = 1 / (beta + 1)
          * (ALPHA_SQUARE * (predecessorDelta.x + successorDelta.x) + (beta - 1)
              * balls[i].previousDelta.x);
      float y = 1 / (beta + 1)
          * (ALPHA_SQUARE * (predecessorDelta.y + successorDelta.y) + (beta - 1)
              * balls[i].previousDelta.y);
      // Previous values change to current ones.
      balls[i].previousDelta.set(balls[i].delta);
      // Saving the old delta before overwriting it makes the next ball see its left neighbour's
      // pre-update value, as it sees its right one.
      predecessorDelta.set(balls[i].delta);
      balls[i].delta.set(x, y, 0);
      // Sums squared displacement lengths over all balls.
      kineticEnergy += balls[i].delta.len2();
    }
    waveEnergy = Math.max(waveEnergy, kineticEnergy);
  }

  /**
   * See if the position is near a ball's new position.
   * @param position position to test
   * @param mustBeMoving if ball must be in motion
   * @return ball index if there was a collision, -1 otherwise
   */

  public int collidesWithBall(Vector3 position, boolean mustBeMoving, 
          float tx, float ty) {
    for (int i = 0; i < balls.length; i++) {
      // A ball counts as moving when its last step changed its displacement by a squared length of
      // at least 0.1.
      scratch.set(balls[i].delta).sub(balls[i].previousDelta);
      if (mustBeMoving && scratch.len2() < .1f)
        continue;
      // Rest position rotated by the box angle plus the displacement; no component position is
      // added, so the test is relative to the box origin.
      scratch.set(balls[i].pos);
      scratch.rotate(getAngle() * MathUtils.radiansToDegrees, 0, 0, 1);
      scratch.add(balls[i].delta);
      scratch.sub(position);
      // Hit when the point is within tx horizontally and ty vertically.
      if (Math.abs(scratch.x) < tx && Math.abs(scratch.y) < ty) {
        Gdx.app.log("com.ixrefen.scienceengine", "Collision: " + name() + " " + (i) + " " + scratch);
          // One-based, matching getBall's positive indexing.
          return i + 1;
      }
    }
    return -1;
  }

  /**
   * Rotates a vector by minus the box angle, then scales it by the normalized velocity, so that a
   * box at 90° maps (0,1) to (1,0) at tension 10 and mass 1.
   */
  private Vector3 localize(Vector3 delta) {
    float angleDegrees = getAngle() * MathUtils.radiansToDegrees;
    scratchXY.set(delta.x, delta.y);
    scratch.set((delta.len() * MathUtils.cosDeg(scratchXY.angle() - angleDegrees)),
                      (delta.len() * MathUtils.sinDeg(scratchXY.angle() - angleDegrees)),
                      0);
    return scratch.scl(getNormalizedVelocity());
  }

  /**
   * Inverse of localize: rotates by plus the box angle and divides by the normalized velocity.
   */
  public Vector3 canonicalize(Vector3 delta) {
    float angleDegrees = this.getAngle() * MathUtils.radiansToDegrees;
    scratchXY.set(delta.x, delta.y);
    scratch.set((delta.len() * MathUtils.cosDeg(scratchXY.angle() + angleDegrees)),
                      (delta.len() * MathUtils.sinDeg(scratchXY.angle() + angleDegrees)),
                      0);
    scratch.scl(1/getNormalizedVelocity());
    return scratch;
  }
  @Override
  public void reset() {
    // Set all previous locations and velocities to 0.
    super.reset();
    // Clears both displacement histories and puts every ball back on a straight line with the
    // current spacing.
    for (Ball b : balls) {
      b.delta.set(0, 0, 0);
      b.previousDelta.set(0, 0, 0);
      b.reposition(ballWidth, 0, spacing);
    }
    waveEnergy = 0;
  }

  /**
   * Width is used by later repositioning.
   */
  public void setBallSize(float width, float height) {
    this.ballWidth = width;
    this.ballHeight = height;
  }

  /**
   * @return velocity normalized relative to  wave velocity for tension=10, M/L = 1 
   */
  public float getNormalizedVelocity() {
    // Example: tension 2.5 and mass 1 give sqrt(2.5/10) = 0.5; tension 10 and mass 1 give 1.
    return (float)Math.sqrt(tension/(massPerUnitLength*MAX_TENSION));
  }

  public float getTension() {
    return tension;
  }

  public void setTension(float t) {
    // Also changes singleStep's step interval and the scaling in localize and canonicalize.
    tension = t;
  }
  
  public float getDamping() {
    return beta;
  }
  
  public void setDamping(float beta) {
    this.beta = beta;
  }
  
  @Override
  protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> modelConfigs) {
    IModelConfig<?> modelConfig;
    // Builds one range config per known parameter name; the two numbers from Utils.getRange become
    // its bounds, and each config applies only while the box is active.
    if (Parameter.Energy.name().equals(param.name)) {
      // Read-only sensor: setValue ignores input and getValue reports the windowed energy.
      float[] range = Utils.getRange(param.values, 0f, 1000f);
      modelConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          Parameter.Energy, "E", new Float[]{range[0], range[1]}) {
        @Override
        public Float getValue() {
            return getEnergy();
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
          return WaveBox.this.isActive();
        }
      };
      modelConfigs.add(modelConfig);
    } else if (Parameter.MassPerUnitLength.name().equals(param.name)) {
      // Changes the normalized velocity used when converting displacements.
      float[] range = Utils.getRange(param.values, 1f, 10f);
      modelConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          Parameter.MassPerUnitLength, "\\mu", new Float[]{range[0], range[1]}) {
        @Override
        public Float getValue() {
            return massPerUnitLength;
        }

        @Override
        public void setValue(Float value) {
            massPerUnitLength = (float) value;
        }
        
        @Override
        public boolean isPossible() {
          return WaveBox.this.isActive();
        }
      };
      modelConfigs.add(modelConfig);
    } else if (Parameter.Spacing.name().equals(param.name)) {
      // Setting spacing repositions all balls at once.
      float[] range = Utils.getRange(param.values, 0f, 5f);
      modelConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          Parameter.Spacing, " ", new Float[]{range[0], range[1]}) {
        @Override
        public Float getValue() {
            return getSpacing();
        }

        @Override
        public void setValue(Float value) {
          setSpacing(value);
        }
        
        @Override
        public boolean isPossible() {
          return WaveBox.this.isActive();
        }
      };
      modelConfigs.add(modelConfig);
    } else if (Parameter.NumBalls.name().equals(param.name)) {
      // Changing the count rebuilds the ball array.
      float[] range = Utils.getRange(param.values, 10, 40);
      modelConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          Parameter.NumBalls, "N", new Float[]{range[0], range[1]}) {
        @Override
        public Float getValue() {
            return getNumBalls();
        }

        @Override
        public void setValue(Float value) {
          setNumBalls(value);
        }

        @Override
        public boolean isPossible() {
          return WaveBox.this.isActive();
        }
      };
      modelConfigs.add(modelConfig);
    } else if (Parameter.Tension.name().equals(param.name)) {
      float[] range = Utils.getRange(param.values, 1f, 10f);
      modelConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          Parameter.Tension, "T", new Float[]{range[0], range[1]}) {
        @Override
        public Float getValue() {
            return getTension();
        }

        @Override
        public void setValue(Float value) {
            setTension(value);
        }
        
        @Override
        public boolean isPossible() {
          return WaveBox.this.isActive();
        }
      };
      modelConfigs.add(modelConfig);
    } else if (Parameter.Damping.name().equals(param.name)) {
      float[] range = Utils.getRange(param.values, 0f, 0.1f);
      modelConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          Parameter.Damping, "k", new Float[]{range[0], range[1]}) {
        @Override
        public Float getValue() {
            return getDamping();
        }

        @Override
        public void setValue(Float value) {
            setDamping(value);
        }
        
        @Override
        public boolean isPossible() {
          return WaveBox.this.isActive();
        }
      };
      modelConfigs.add(modelConfig);
    } else if (CoreParameter.Speed.name().equals(param.name)) {
      // Read-only sensor giving the reciprocal of singleStep's interval: tension 10 gives 1,
      // tension 1 gives 0.1.
      float[] range = Utils.getRange(param.values, 0f, 10f);
      modelConfig = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
          CoreParameter.Speed, "v", new Float[]{range[0], range[1]}) {
        @Override
        public Float getValue() {
            return 1/((float) MAX_TENSION + 1 - tension);
        }

        @Override
        public void setValue(Float value) {
        }
        
        @Override
        public boolean isPossible() {
          return WaveBox.this.isActive();
        }
        
        @Override
        public boolean isSensor() { return true; }
      };
      modelConfigs.add(modelConfig);
    } else {
      // Names not handled here go to the superclass.
      modelConfig = super.addKnownConfig(param, modelConfigs);
    }
    return modelConfig;
  }

  
  public Ball getBall(int index) {
    // Negative indices count from the end (−1 is the last ball); positive ones are one-based (1 is
    // the first).
    return balls[index < 0 ? balls.length + index : index - 1];
  }

  public float getNumBalls() {
    return balls.length;
  }

  public void setSpacing(float spacing) {
    this.spacing = spacing;
    for (Ball b : balls) {
      b.reposition(ballWidth, 0, spacing);
    }
  }

  public float getSpacing() {
    return spacing;
  }
  
  public void setNumBalls(float numBalls) {
    // Same truncated count keeps the existing balls and their state; otherwise all displacements
    // are lost and the fractional part is dropped, so 25.7 gives 25 balls.
    if (balls.length != (int) numBalls) {
      balls = new Ball[(int)numBalls];
      for (int i = 0; i < balls.length; i++) {
        balls[i] = new Ball(i + 1);
      }
    }
  }

  public boolean isInternalState() {
    // False when no wave maker is attached.
    return waveMaker != null && waveMaker.isInternalState();
  }
  
  @Override
  public Vector3 getTerminalPosition(int index) {
    // Index 0 gives the first ball's displacement in outside coordinates; any other index gives
    // the last ball's.
    return index == 0 ? canonicalize(this.balls[0].delta) : 
      canonicalize(balls[balls.length-1].delta);
  }

  public void setConfig(WaveMaker waveMaker) {
    this.waveMaker = waveMaker;
  }

  /**
   * Value of Transverse Amplitude at moment
   */
  
  public float getTransverseAmplitude() {
    // Nonzero only when a wave maker is attached and set to transverse; the longitudinal getter
    // mirrors this.
    return waveMaker != null && waveMaker.getWaveType() == WaveMaker.WaveType.Transverse ? waveMaker.getAmplitude() : 0;
  }
  
  /**
   * Value of Longitudinal Amplitude at moment
   */
  public float getLongitudinalAmplitude() {
    return waveMaker != null && waveMaker.getWaveType() == WaveMaker.WaveType.Longitudinal ? waveMaker.getAmplitude() : 0;
  }
  
  /**
   * Window maximum kept by singleStep; reset clears it.
   */
  public float getEnergy() {
    return waveEnergy;
  }
}
