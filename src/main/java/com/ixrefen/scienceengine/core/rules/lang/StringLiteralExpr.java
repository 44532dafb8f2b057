/*
 * Represents a string constant whose numeric, boolean and vector readings all come from parsing
 * its text as a float.
 */
package com.ixrefen.scienceengine.core.rules.lang;

/**
 * A string constant, written in ' or " quotes; in LaTeX mode also a symbol such as \Omega.
 */
class StringLiteralExpr extends Expr {
	String v;

	StringLiteralExpr(String v) {
		this.v = v;
		this.type = Type.STRING;
	}

	@Override
	public float fvalue() {
		// A string that is not a number reads as 0, as in BinaryExpr.
		try {
			return Float.parseFloat(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public String svalue() {
		return v;
	}

	@Override
	public boolean bvalue() {
		// "2.5" reads true, and "abc" reads false because it parses as 0.
		return fvalue() != 0;
	}

	@Override
	public float[] vvalue() {
		// Only the first three components are written; the rest keep their NaN, so "abc" reads as
		// the 3-vector [0, 0, 0].
		vvalue[0] = vvalue[1] = vvalue[2] = fvalue();
		return vvalue;
	}

	@Override
	public String toString() {
		return v;
	}

	@Override
	public void Accept(ExprVisitor exprVisitor) {
		exprVisitor.visit(this);
	}
}
