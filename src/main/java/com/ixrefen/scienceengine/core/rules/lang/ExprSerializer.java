/*
 * Flattens an expression tree into one plain-text string by appending to str as each node is
 * visited. Operands come in order and operators have no surrounding spaces; values add nothing and
 * variables add their name.
 */
package com.ixrefen.scienceengine.core.rules.lang;

public class ExprSerializer implements ExprVisitor {
	String str = "";
	public void visit(NumberLiteralExpr expr) {
		// Whole numbers drop the fractional part: 3.0 becomes 3, while 2.5 stays 2.5.
		if (Math.round(expr.v) == expr.v)
			str += Math.round(expr.v);
		else 
			str += expr.v;
	}

	public void visit(VectorExpr expr) {
		String delimiter = "[";
		for (IExpr e : expr.rand) {
			str += delimiter;
			e.Accept(this);
			delimiter = ", ";
		}
		str += " ]";
	}

	public void visit(StringLiteralExpr expr) {
		str += expr.v;
	}

	public void visit(ConditionalExpr expr) {
		expr.test.Accept(this);
		str += " ? ";
		expr.consequent.Accept(this);
		str += ":";
		expr.alternative.Accept(this);		
	}

	/**
	 * The opener is '(' for closer ')', '{' for '}', and a space otherwise. The closer is always
	 * appended, so sin with closer ')' and operand x gives sin(x).
	 */
	public void visit(FunctionExpr expr) {
		str += expr.name + 
				(expr.closer == ')' ? '(' : expr.closer == '}' ? '{' : ' ');
		String delimiter = "";
		for (IExpr e : expr.rand) {
			str += delimiter;
			e.Accept(this);
			delimiter = ",";
		}
		str += expr.closer;
	}

	public void visit(UnaryExpr expr) {
		str += Parser.rator2String(expr.rator);
		expr.rand.Accept(this);

	}

	public void visit(BinaryExpr expr) {
		expr.rand0.Accept(this);
		str += Parser.rator2String(expr.rator);
		expr.rand1.Accept(this);
	}

	public void visit(BracketedExpr expr) {
		str += expr.opener;
		expr.v.Accept(this);
		// '(' is closed with ')', '[' with ']', and any other opener with '}'.
		str += expr.opener == '(' ? ')' : expr.opener == '[' ? ']' : '}';
	}

	public void visit(IValue value) {
	}

	public void visit(Variable expr) {
		str += expr.name();
	}
	
	public String getOutput() {
		return str;
	}
	
}
