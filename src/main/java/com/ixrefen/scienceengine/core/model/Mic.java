/*
 * Connects a body to the platform microphone: activating the body starts recording, and
 * deactivating it stops recording. For an Amplitude parameter it adds a range config whose value
 * is read live from the platform adapter. Other parameters go to the parent.
 */
package com.ixrefen.scienceengine.core.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

public class Mic extends Science2DBody {

    public Mic(IScience2DModel model, String name, float x, float y, float angle) {
        super(model, name, CoreComponentType.Mic, x, y, angle);
    }

    @SuppressWarnings("serial")
	@Override
    protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
        IModelConfig<?> config;
        if (CoreParameter.Amplitude.name().equals(param.name)) {
            // The range defaults to 0 to 4 when passed to Utils.getRange with the parameter's
            // values.
            float[] v = Utils.getRange(param.values, 0, 4);
            config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, CoreParameter.Amplitude,
                    "A", new Float[] {v[0],v[1]}) {
                @Override
                public Float getValue() {
                    return AbstractLearningGame.getPlatformAdapter().getAmplitude();
                }
                @Override
                public void setValue(Float value) {
                }
                @Override
                public boolean isPossible() {
                    return Mic.this.isActive();
                }
            };
            configs.add(config);
        } else {
            config = super.addKnownConfig(param, configs);
        }
        return config;
    }

	@Override
	public void setActivated(boolean isActivated, boolean isUserAction) {
		super.setActivated(isActivated, isUserAction);
        // Reads the state back after the parent call instead of using the argument, so recording
        // follows the state as the parent set it.
        if (isActivated()) {
            AbstractLearningGame.getPlatformAdapter().startRecording();
        } else {
            AbstractLearningGame.getPlatformAdapter().stopRecording();
        }
	}
}
