/*
 * An expression that also carries a name and can be assigned.
 */
package com.ixrefen.scienceengine.core.rules.lang;

public interface IValue extends IExpr {
	public String getName();
	public void set(Object o);
}
