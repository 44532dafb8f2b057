/*
 * Base IFunction implementation that stores a declared arity and an expected class for each
 * argument position. Subclasses call validateArgs on an argument array before evaluating it.
 * Validation first checks the count and then checks each position that has a declared class. By
 * default eval returns null and getType reports FLOAT.
 */
package com.ixrefen.scienceengine.core.rules.lang;

import com.ixrefen.scienceengine.core.controller.IModelConfig;

public class AbstractFunction<T> implements IFunction<T> {

	private int arity;
	/**
	 * classes[i] is the expected class of argument i; arguments past the end of this array are not
	 * type-checked.
	 */
	private Class<?>[] classes;

	public AbstractFunction(int arity, Class... classes) {
		this.arity = arity;
		this.classes = classes;
	}

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.core.rules.lang.IFunction#arity()
	 */
	@Override
	public int arity() {
		return arity;
	}

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.core.rules.lang.IFunction#eval(com.ixrefen.scienceengine.core.rules.lang.IValue, com.ixrefen.scienceengine.core.rules.lang.IExpr[])
	 */
	@Override
	public T eval(IValue aggregate, IExpr... args) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.core.rules.lang.IFunction#getType()
	 */
	@Override
	public IExpr.Type getType() {
		return IExpr.Type.FLOAT;
	}
	
	protected void validateArgs(IExpr[] args) {
		// An arity of -1 accepts any count; otherwise it must match exactly, so arity 2 given
		// three args throws.
		if (arity != -1 && args.length != arity) {
			throw new IllegalArgumentException("Number of args mismatch: " +
					args.length + " invalid: should be:" + arity);
		}
		for (int i = 0; i < args.length && i < classes.length; i++) {
			// An IExpr arg is any expression, left for the function to evaluate (Delay runs it later).
			if (classes[i] == IExpr.class) continue;
			// An argument whose type is still unknown is evaluated once, because expressions such
			// as BinaryExpr fill in a null type while evaluating.
			if (args[i].getType() == null) {
				args[i].bvalue();
			}
			// An argument passes on an exact class match, a Variable slot given a Variable, an
			// IModelConfig slot given a Variable holding an IModelConfig, or a subclass of the
			// slot class.
			if (args[i].getType().claz != classes[i] &&
					!(classes[i] == Variable.class && args[i] instanceof Variable) &&
					!(classes[i] == IModelConfig.class && args[i] instanceof Variable && 
					  ((Variable) args[i]).getValue() instanceof IModelConfig) &&
					!(isAssignableFrom(classes[i], args[i].getType().claz))) {
				throw new IllegalArgumentException("Arg "+ i +
						" invalid: should be:" + classes[i] + " but is " + args[i].getType().claz);
			}
		}
	}
	
	/**
	 * Walks only the superclass chain of source, so Integer against Number is true, equal classes
	 * are true, and a null on either side is false.
	 */
	private boolean isAssignableFrom(Class<?> target, Class<?> source) {
	    boolean result = true;
	    if (target == null || source == null) {
	        result = false;
	    } else if (!target.equals(source)) {
	        for (Class<?> cls = source.getSuperclass(); cls != null; cls = cls.getSuperclass()) {
	            if (cls.equals(target)) {
	                return result;
	            }
	        }

	        result = false;
	    }

	    return result;
	}
}
