package com.ixrefen.scienceengine.core.rules.lang;

/**
 * A sort of symbol table for variable names and their values.
 *
 */
public interface IValueMap {
	/**
	 * Looks up the value bound to a variable name.
	 */
	public IValue get(String name);
}
