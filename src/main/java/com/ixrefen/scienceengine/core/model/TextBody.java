/*
 * Holds a string for a body that shows text and lets the tutor edit it through a text config when
 * a Value parameter is declared. Other parameters go to the parent. The config reads and writes
 * the field directly and is possible only while the body is active.
 */
package com.ixrefen.scienceengine.core.model;

import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * Body which holds text. Typically used in diagrams and related scenarios.
 */
public class TextBody extends Science2DBody {

    /**
     * Starts as an empty string rather than null, so readers get text before any value is set;
     * setValue itself does not reject null.
     */
    private String value = "";

    public TextBody(IScience2DModel model, String name, float x, float y, float angle) {
        super(model, name, CoreComponentType.TextBody, x, y, angle);
    }

    @SuppressWarnings("serial")
    @Override
    protected IModelConfig<?> addKnownConfig(final TutorData.Param param, List<IModelConfig<?>> configs) {
        IModelConfig<?> config;
        if (CoreParameter.Value.name().equals(param.name)) {
            // A single empty string serves as the config's list of values.
            config = new AbstractModelConfig<String>(IModelConfig.ConfigType.TEXT, this, CoreParameter.Value, "",
                    new String[] {""}) {
                @Override
                public String getValue() {
                    return TextBody.this.getValue();
                }
                @Override
                public void setValue(String value) {
                    TextBody.this.setValue(value);
                }
                @Override
                public boolean isPossible() {
                    return TextBody.this.isActive();
                }
            };
            configs.add(config);
        } else {
            config = super.addKnownConfig(param, configs);
        }
        return config;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
}
