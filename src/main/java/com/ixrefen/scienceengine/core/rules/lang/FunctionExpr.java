/*
 * A call node pairing a named function with its operand expressions. Evaluation passes the
 * operands, together with an aggregate Value named after the function, to function.eval. Each
 * typed accessor then converts that result according to the type the function reported at
 * construction.
 */
package com.ixrefen.scienceengine.core.rules.lang;

class FunctionExpr extends Expr {
	int rator;
	String name; 
	IFunction<?> function;
	int arity;
	char closer;
	IExpr[] rand;
	IValue aggregate;
	FunctionExpr(int rator, String name, 
			IFunction<?> function, char closer, IExpr[] rand) {
		this.rator = rator;
		this.name = name; 
		this.function = function;
		this.arity = rand.length;
		this.closer = closer;
		this.rand = rand;
		// The function must be non-null; its declared type becomes this node's type.
		this.type = function.getType();
		aggregate = new Value(name);
	}
	
	/**
	 * A Float gives itself, a float[] its first element, a Boolean 1 or 0, and a String or any
	 * other object 0.
	 */
	private float coerceFloat(Object o) {
		float f = 0;
		if (o instanceof Float) {
			f = (float) o;
		} else if (o instanceof String) {
		} else if (o instanceof float[]) {
			f = ((float[])o)[0];
		} else if (o instanceof Boolean) {
			f = ((Boolean)o) ? 1.0f : 0.0f;
		}
		return f;
	}
	
	@SuppressWarnings("unchecked")
	public Object eval() {
		return function.eval(aggregate, rand);
	}

	@Override
	public float fvalue() {
		Object o = eval();
		return coerceFloat(o);
		}

	public String svalue() {
		return type == Type.STRING ? (String)eval() : String.valueOf(fvalue());
	}
	
	@Override
	public boolean bvalue() {
		return type == Type.BOOL ? (Boolean)eval() : fvalue() != 0 ? true : false;
	}
	
	@Override
	public float[] vvalue() {
		if (type == Type.VECTOR) {
			return (float[]) eval();
		}
		// Regard float as a vector of all the same elements
		vvalue[0] = vvalue[1] = vvalue[2] = fvalue();
		return vvalue;
	}
	
	/**
	 * Prints the name, the opener matching the closer, the comma-joined operands and the closer,
	 * for example max(a,b).
	 */
	public String toString() {
		String s = 
				name + (closer == ')' ? '(' : closer == ']' ? '[' : closer == '}' ? '{' : ' ');
		String delimiter = "";
		for (IExpr e : rand) {
			s += delimiter + e.toString();
			delimiter = ",";
		}
		s += closer;
		return s;
	}
	@Override
	public void Accept(ExprVisitor exprVisitor) {
		exprVisitor.visit(this);		
	}
}
