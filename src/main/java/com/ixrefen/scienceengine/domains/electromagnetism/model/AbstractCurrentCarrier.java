/*
 * Gives current-carrying circuit parts two things: a Current slider that the tutor can add by
 * name, and a setCurrent that tells the model its field has changed whenever the value really
 * changes, so that field consumers such as a Compass can recompute. Subclasses supply getEMField
 * and terminal positions. Any other param falls through to CircuitComponent.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.core.model.IElectroMagneticField;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.circuits.CircuitComponent;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * A circuit part whose current makes a magnetic field (Wire, CurrentCoil, ElectroMagnet): a new
 * current tells the model that the field has changed. Its Current config sets the current.
 */
public abstract class AbstractCurrentCarrier extends CircuitComponent implements ICircuit.Sink, IElectroMagneticField.Producer {

	public AbstractCurrentCarrier(IScience2DModel model, String name, IComponentType componentType,
			float x, float y, float angle) {
		super(model, name, componentType, x, y, angle);
	}

	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig<?> config;
		// Only a param named exactly like CoreParameter.Current gets this slider. Its bounds come
		// from Utils.getRange, given the param's values and -5..5.
		if (CoreParameter.Current.name().equals(param.name)) {
			float[] v = Utils.getRange(param.values, -5, 5);
			configs.add(config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
					CoreParameter.Current, "I", v[0], v[1]) {
				@Override
				public Float getValue() { return getCurrent(); }

				@Override
				public void setValue(Float value) { setCurrent(value); }

				@Override
				public boolean isPossible() { return isActive(); }
			});
		} else {
			config = super.addKnownConfig(param, configs);
		}
		return config;
	}

	@Override
	public void setCurrent(float current) {
		// The comparison is an exact float test. Setting the same value again sends no
		// field-change notice, so repeated slider updates with an unchanged current cause no field
		// recomputation.
		if (current != getCurrent()) {
			super.setCurrent(current);
			getModel().notifyFieldChange();
		}
	}
}
