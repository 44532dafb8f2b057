/*
 * An expression node read through four typed accessors; Type names each kind of result and links
 * it to the Java class that holds it.
 */
package com.ixrefen.scienceengine.core.rules.lang;

public interface IExpr {
	enum Type {
		FLOAT(Float.class),
		STRING(String.class),
		BOOL(Boolean.class),
		VECTOR(float[].class);
		
		public final Class<?> claz;
		Type(Class<?> claz) {
			this.claz = claz;
		}
	}


	public float fvalue();
	public String svalue();
	public float[] vvalue();
	public boolean bvalue();
	public Type getType();
	public void Accept(ExprVisitor exprVisitor);
	public String toString();
}
