/*
 * Models one end of a wave string as a circuit component with two terminals. On each step,
 * singleStep stores the displacements the neighbours deliver. getTerminalPosition answers from
 * those stored values according to the boundary type. setConfig records which terminal faces the
 * left box and which boxes lie on each side, and only the looped case reads them. The vector
 * returned is one shared object that is overwritten on every call, so callers must copy it before
 * asking again.
 */
package com.ixrefen.scienceengine.domains.waves.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * End of a wave string. Its terminal positions are the displacements the neighbouring wave boxes
 * see beyond their end balls:
 * Fixed holds the end still, so the wave comes back inverted;
 * Free gives back the displacement arriving at that end, so the wave comes back upright;
 * Looped passes what arrives on one side through to the other, so the wave goes on without
 * reflection - into the next box, or, with no box beyond, back into the start of its own box
 * (WaveModel feeds terminal 1 of a looped boundary to the start).
 */
public class Boundary extends CircuitComponent implements ICircuit.Wave {
  public enum BoundaryType { Fixed, Free, Looped }

  private BoundaryType boundaryType = BoundaryType.Fixed;
  // Index of the terminal that faces the left wave box
  private int leftTerminal = 0;
  private WaveBox leftBox, rightBox;
  /**
   * The last displacements delivered to terminals 0 and 1. They are zero after construction and
   * after reset, so free and looped ends report zero until the first step.
   */
  private final Vector3[] arriving = new Vector3[] {new Vector3(), new Vector3()};
  private final Vector3 terminalPosition = new Vector3();

  public Boundary(IScience2DModel model, String name,
      ComponentType componentType, float x, float y, float angle) {
    super(model, name, componentType, x, y, angle);
  }

  public void setConfig(boolean isLeft, WaveBox leftBox, WaveBox rightBox) {
    // isLeft true makes terminal 0 face the left box; false makes it terminal 1.
    this.leftTerminal = isLeft ? 0 : 1;
    this.leftBox = leftBox;
    this.rightBox = rightBox;
  }

  /**
   * Keeps the displacements arriving at the two terminals from the neighbouring elements.
   */
  @Override
  public void singleStep(Vector3 t0Signal, Vector3 t1Signal) {
    arriving[0].set(t0Signal);
    arriving[1].set(t1Signal);
  }

  @Override
  public Vector3 getTerminalPosition(int index) {
    switch (boundaryType) {
    case Free:
      return terminalPosition.set(arriving[index]);
    case Looped:
      // Only the terminal facing the left box, on a boundary with no right box, takes this
      // wrap-around path. The other terminal, or a boundary between two boxes, falls through to
      // the pass-through below.
      if (index == leftTerminal && rightBox == null && leftBox != null) {
        // With no box beyond, the end ball moves as if the string ran on: it sees its own
        // displacement of one step back, so nothing is reflected
        return terminalPosition.set(leftBox.canonicalize(leftBox.getBall(-1).previousDelta));
      }
      // Terminal 0 reports what reached terminal 1 and the reverse, so a displacement crosses the
      // boundary unchanged.
      return terminalPosition.set(arriving[1 - index]);
    default:
      // Fixed, and any type without a case, reports zero.
      return terminalPosition.set(0, 0, 0);
    }
  }

  @Override
  public void reset() {
    super.reset();
    arriving[0].set(0, 0, 0);
    arriving[1].set(0, 0, 0);
  }

  public BoundaryType getBoundaryType() {
    return boundaryType;
  }

  public void setBoundaryType(BoundaryType boundaryType) {
    this.boundaryType = boundaryType;
  }

  @Override
  protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> modelConfigs) {
    IModelConfig<?> modelConfig;
    // Offers every BoundaryType as a list choice; other parameters go to the parent's handling.
    if (Parameter.BoundaryType.name().equals(param.name)) {
      modelConfig = new AbstractModelConfig<BoundaryType>(IModelConfig.ConfigType.LIST, this,
          Parameter.BoundaryType, "", (Object[]) BoundaryType.values()) {
        @Override
        public BoundaryType getValue() {
          return getBoundaryType();
        }

        @Override
        public void setValue(BoundaryType value) {
          setBoundaryType(value);
        }

        @Override
        public boolean isPossible() {
          return Boundary.this.isActive();
        }
      };
      modelConfigs.add(modelConfig);
    } else {
      modelConfig = super.addKnownConfig(param, modelConfigs);
    }
    return modelConfig;
  }
}
