/*
 * A constant float leaf typed FLOAT, read as its value, as true when nonzero, or repeated across
 * the vector slots.
 */
package com.ixrefen.scienceengine.core.rules.lang;

class NumberLiteralExpr extends Expr {
	float v;

	NumberLiteralExpr(float v) {
		this.v = v;
		this.type = Type.FLOAT;
	}
	
	@Override
	public float fvalue() {
		return v;
	}

	@Override
	public String svalue() {
		return String.valueOf(fvalue());
	}

	@Override
	public boolean bvalue() {
		return fvalue() != 0 ? true : false;
	}

	@Override
	public float[] vvalue() {
		// Regard float as a vector of all the same elements
		vvalue[0] = vvalue[1] = vvalue[2] = fvalue();
		return vvalue;
	}

	/**
	 * Whole values print without .0, so 4.0 prints as 4 while svalue gives 4.0.
	 */
	public String toString() {
		return Math.round(v) == v ? String.valueOf(Math.round(v)) : String.valueOf(v);
	}
	@Override
	public void Accept(ExprVisitor exprVisitor) {
		exprVisitor.visit(this);
	}
}
