/*
 * Holds the state shared by expression nodes: the result type and a fixed-length vector buffer,
 * pre-filled with NaN, that subclasses overwrite in place.
 */
package com.ixrefen.scienceengine.core.rules.lang;

import java.util.Arrays;

/**
 * Base of the expression nodes built by the Parser. The type may stay null until the operands
 * are bound; vvalue is a scratch array the nodes write vector results into.
 */
abstract class Expr implements IExpr {
	/**
	 * Longest vector an expression can hold; unused components stay NaN, so a reader can count
	 * the real ones (DataSeries does).
	 */
	static final int MAX_DIMENSION = 8;

	Type type;
	/**
	 * StringLiteralExpr returns this array itself from vvalue, so each call overwrites the
	 * previous result.
	 */
	float[] vvalue = new float[MAX_DIMENSION];

	Expr() {
		Arrays.fill(vvalue, Float.NaN);
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public abstract void Accept(ExprVisitor exprVisitor);
}
