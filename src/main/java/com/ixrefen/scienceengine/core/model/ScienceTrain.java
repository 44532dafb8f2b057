package com.ixrefen.scienceengine.core.model;

/**
 * A plain body tagged with the ScienceTrain component type and no behaviour of its own.
 */
public class ScienceTrain  extends Science2DBody {

    public ScienceTrain(IScience2DModel model, String name, float x, float y, float angle) {
        super(model, name, CoreComponentType.ScienceTrain, x, y, angle);
    }

}
