/*
 * Wraps a subexpression written inside brackets, takes its type and delegates every evaluation to
 * it. The opener character is kept only so toString can rebuild the matching closing bracket.
 */
package com.ixrefen.scienceengine.core.rules.lang;

class BracketedExpr extends Expr {

	IExpr v;  /* subexpression */
	char opener; /* "(", "[", or "{" */

	BracketedExpr(IExpr expr, int ttype) {
		this.v = expr;
		this.type = expr.getType();
		this.opener = (char) ttype;
	}

	public float fvalue() {
		return v.fvalue();
	}

	public String svalue() {
		return v.svalue();
	}

	public boolean bvalue() {
		return v.bvalue();
	}

	public float[] vvalue() {
		return v.vvalue();
	}
	
	@Override
	public String toString() {
		return opener + v.toString() + 
			((opener == '(') ? ')' : (opener == '[') ? ']' : '}');
	}

	@Override
	public void Accept(ExprVisitor exprVisitor) {
		exprVisitor.visit(this);
	}
}
