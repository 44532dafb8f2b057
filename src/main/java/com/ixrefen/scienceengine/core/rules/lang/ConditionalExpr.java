/*
 * Ternary test ? consequent : alternative node, typed from the consequent or else the alternative.
 * Each value method chooses a branch through test.bvalue and converts when the requested kind
 * differs from the node type.
 */
package com.ixrefen.scienceengine.core.rules.lang;

class ConditionalExpr extends Expr {

	IExpr test;
	IExpr consequent;
	IExpr alternative;

	ConditionalExpr(IExpr test, IExpr consequent, IExpr alternative) {
		this.test = test;
		this.consequent = consequent;
		this.alternative = alternative;
		this.type = this.consequent.getType();
		if (type == null) {
			this.type = alternative.getType();
			}
	}

	public float fvalue() {
		// BOOL type maps bvalue to 1 or 0. VECTOR type returns the chosen branch's fvalue.
		return (type == Type.FLOAT) ? (test.bvalue() ? consequent.fvalue() : alternative.fvalue() ) :
				(type == Type.STRING) ? Float.parseFloat(svalue()) :
				(type == Type.VECTOR) ? (test.bvalue() ? consequent.fvalue() : alternative.fvalue()) :
				bvalue() ? 1 : 0;
	}
	
	public String svalue() {
		return (type == Type.STRING) ? (test.bvalue() ? consequent.svalue(): alternative.svalue())  :
			(type == Type.FLOAT) ? String.valueOf(fvalue()) :
			bvalue() ? "1.0" : "0.0";
	}


	public boolean bvalue() {
		if (type == Type.STRING) {
			// For STRING type the chosen branch's string is parsed, and a
			// non-numeric branch throws.
			return (Float.parseFloat(svalue()) == 0) ? false : true;
		}
		if (type == Type.FLOAT) {
			return (fvalue() == 0f) ? false : true;
		}
		return test.bvalue() ? consequent.bvalue() : alternative.bvalue();
	}

	
	@Override
	public float[] vvalue() {
		// Vector evaluation ignores the node type and always delegates to the chosen branch.
		return test.bvalue() ? consequent.vvalue() : alternative.vvalue();
	}
	
	@Override
	public String toString() {
		return test.toString() + " ? " +
			consequent.toString() + " : " +
			alternative.toString();
	}

	@Override
	public void Accept(ExprVisitor exprVisitor) {
		exprVisitor.visit(this);
	}
}
