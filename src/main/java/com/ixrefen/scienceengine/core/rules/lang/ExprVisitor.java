/*
 * Double dispatch over expression nodes: each node's Accept calls the overload for its own class,
 * and the visitor recurses into operands itself.
 */
package com.ixrefen.scienceengine.core.rules.lang;

public interface ExprVisitor {
	public void visit(NumberLiteralExpr expr);
	public void visit(VectorExpr expr);
	public void visit(StringLiteralExpr expr);
	public void visit(ConditionalExpr expr);
	public void visit(FunctionExpr expr);
	public void visit(UnaryExpr expr);
	public void visit(BinaryExpr expr);
	public void visit(BracketedExpr expr);
	public void visit(IValue value);
	public void visit(Variable variable);
}
