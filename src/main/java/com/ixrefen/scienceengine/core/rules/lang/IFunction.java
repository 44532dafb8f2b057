/*
 * A callable evaluated over operand expressions, whose result type is declared by getType.
 */
package com.ixrefen.scienceengine.core.rules.lang;

public interface IFunction<T> {
	public T eval(IValue aggregate, IExpr... expressions);
	public int arity();
	public IExpr.Type getType();
}
