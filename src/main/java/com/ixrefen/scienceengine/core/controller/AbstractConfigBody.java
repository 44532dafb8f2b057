/*
 * Holds a body's configs in a list and finds one by parameter identity or by parameter name;
 * publishConfigs hands the current list to the model's addConfigs. A null parameter stands for the
 * body itself, answered by a COMMAND config built on first use, and every event is passed to the
 * model with this body as its source.
 */
package com.ixrefen.scienceengine.core.controller;

import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.model.IScience2DModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A named owner of configs within a model. Its events go to the model's rules.
 */
public abstract class AbstractConfigBody implements IConfigBody {
	protected final IScience2DModel science2DModel;
	/**
	 * Not final and returned as it is by getConfigs, so subclasses and callers work on this very
	 * list.
	 */
	protected List<IModelConfig<?>> configs = new ArrayList<IModelConfig<?>>();
	private final String name;
	/**
	 * Bodies start active; the default config is possible only while its body is active.
	 */
	private boolean active = true;
	private IModelConfig<?> defaultConfig;

	public AbstractConfigBody(IScience2DModel science2DModel, String name) {
		this.science2DModel = science2DModel;
		this.name = name;
	}

	@Override
	public String name() {
		return name;
	}

	/**
	 * Clones are named "<name>.<n>", so the namebase is the part before the first '.'.
	 */
	@Override
	public String namebase() {
		int pos = name.indexOf('.');
		// "Magnet.2" gives "Magnet"; a name without a dot is its own namebase.
		return pos < 0 ? name : name.substring(0, pos);
	}

	@Override
	public IModelConfig<?> findConfig(IParameter parameter) {
		if (parameter == null) {
			return getDefaultConfig();
		}
		for (IModelConfig<?> config : configs) {
			// Compared by identity (==); the first match in list order wins.
			if (config.getParameter() == parameter) return config;
		}
		return null;
	}

	@Override
	public IModelConfig<?> findConfig(String parameterName) {
		for (IModelConfig<?> config : configs) {
			// Configs without a parameter are skipped; names are compared case-sensitively.
			if (config.getParameter() != null && config.getParameter().name().equals(parameterName)) {
				return config;
			}
		}
		return null;
	}

	/**
	 * The COMMAND config named like this body, which stands for the body itself in rules (e.g. as
	 * the other body of a collision). Its value is the namebase, so "Body = A" holds for clones of A.
	 */
	private IModelConfig<?> getDefaultConfig() {
		if (defaultConfig == null) {
			// Built once on first use and never added to configs, so getConfigs and publishConfigs
			// never include it.
			defaultConfig = new AbstractModelConfig<String>(IModelConfig.ConfigType.COMMAND, this, null, "") {
				@Override
				public String getValue() {
					return namebase();
				}

				@Override
				public void setValue(String value) {
				}

				@Override
				public boolean isPossible() {
					return AbstractConfigBody.this.isActive();
				}
			};
		}
		return defaultConfig;
	}

	@Override
	public List<IModelConfig<?>> getConfigs() {
		return configs;
	}

	@Override
	public void addConfig(IModelConfig<?> config) {
		configs.add(config);
	}

	/**
	 * Registers the configs with the model, so that getConfig("<body>.<Param>") finds them.
	 */
	public void publishConfigs() {
		science2DModel.addConfigs(configs);
	}

	@Override
	public boolean isActive() {
		return active;
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public void notifyEvent(IParameter parameter, boolean systemEvent, Object... args) {
		science2DModel.notifyEvent(this, parameter, systemEvent, args);
	}
}
