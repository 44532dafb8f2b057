/*
 * Describes one tunable value of a config body: the typed value and its bounds, its kind, and the
 * flags that decide whether it is offered. setValue takes the typed value, while setStrValue takes
 * values given by name. isPermitted can be set from outside, but isPossible is only read.
 */
package com.ixrefen.scienceengine.core.controller;

import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.rules.lang.IValue;

/**
 * A user or rule tunable quantity of a config body, named "<body>.<Parameter>". Being an IValue, a
 * config can be bound to a variable of the rules language.
 */
public interface IModelConfig<T> extends IValue {

	enum ConfigType { RANGE, TOGGLE, VECTOR, LIST, TEXT, COMMAND }

	T getValue();

	void setValue(T value);

	/**
	 * Sets a LIST value from its name, e.g. the name of an enum constant.
	 */
	void setStrValue(String value);

	IParameter getParameter();

	IConfigBody getBody();

	ConfigType getConfigType();

	T getLow();

	T getHigh();

	/**
	 * Names of the values of a LIST config.
	 */
	String[] getList();

	/**
	 * Whether the config applies in the current state of its body.
	 */
	boolean isPossible();

	boolean isPermitted();

	void setPermitted(boolean permitted);

	/**
	 * Permitted and possible.
	 */
	boolean isAvailable();

	/**
	 * A sensor only reports its value; controls do not write it back.
	 */
	boolean isSensor();

	boolean hasProbeMode();

	void setProbeMode();

	void doCommand();

	String toLocalizedString();
}
