/*
 * Holds a nullable whole number and an editable flag for a body that shows numbers, and exposes
 * both to tutor configuration. addKnownConfig turns a Value parameter into a float range config
 * and an Edit parameter into a toggle, and passes any other parameter to the parent. Both configs
 * are possible only while the body is active.
 */
package com.ixrefen.scienceengine.core.model;

import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * MNumber is a Science Body which is like a number. Used to show numbers in experiments.
 */
public class MNumber extends Science2DBody {

    private Integer value;
    private boolean isEditable, isLeftAligned;

    public MNumber(IScience2DModel model, String name, float x, float y, float angle) {
        super(model, name, CoreComponentType.Number, x, y, angle);
    }

    @SuppressWarnings("serial")
    @Override
    protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
        IModelConfig<?> config;
        if (CoreParameter.Value.name().equals(param.name)) {
            // The bounds -100000 and 100000 are passed to Utils.getRange along with the
            // parameter's values, and the first two entries of the result become the config range.
            float[] v = Utils.getRange(param.values, -100000, 100000);
            config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, CoreParameter.Value,
                    "", new Float[] {v[0], v[1]}) {
                @Override
                public Float getValue() {
                    // The config works in floats while the field may be null, so a missing value
                    // is reported as NaN.
                    return MNumber.this.getValue() == null ? Float.NaN : MNumber.this.getValue().floatValue();
                }
                @Override
                public void setValue(Float value) {
                    // Converts back by rounding to the nearest integer, so 2.6 becomes 3 and -2.5
                    // becomes -2, while NaN clears the value to null.
                    MNumber.this.setValue(value.isNaN() ? null : Math.round(value));
                }
                @Override
                public boolean isPossible() {
                    return MNumber.this.isActive();
                }
            };
            configs.add(config);
        } else if (CoreParameter.Edit.name().equals(param.name)) {
            config = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, this, CoreParameter.Edit, "",
                    new Boolean[] {false}) {
                @Override
                public Boolean getValue() {
                    return MNumber.this.isEditable();
                }
                @Override
                public void setValue(Boolean value) {
                    MNumber.this.setEditable(value);
                }
                @Override
                public boolean isPossible() {
                    return MNumber.this.isActive();
                }
            };
            configs.add(config);
        } else {
            // Any other parameter is handled by the parent's implementation, and its result is
            // returned unchanged.
            config = super.addKnownConfig(param, configs);
        }
        return config;
    }

    public Integer getValue() {
        return value;
    }
    public void setValue(Integer value) {
        this.value = value;
    }
    public boolean isEditable() {
        return isEditable;
    }
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }
    public boolean isLeftAligned() {
        return isLeftAligned;
    }
    public void setLeftAligned(boolean isLeftAligned) {
        this.isLeftAligned = isLeftAligned;
    }

	public enum Align {Left, Center, Right};
}
