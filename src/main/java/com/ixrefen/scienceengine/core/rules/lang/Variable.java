package com.ixrefen.scienceengine.core.rules.lang;

import java.util.HashMap;

/**
 * A Variable represents a programmer defined dependent or independent variable
 */
public class Variable implements IExpr {
    /**
     * The registry is shared by every parse until clearVariables is called, so equal names resolve
     * to the same Variable.
     */
    private static HashMap<String, Variable> variables =
            new HashMap<String, Variable>();
    
    private IValue value;
    private String name;

    public static synchronized Variable make(String name) {
        return make(name, null);
    }

    public static synchronized Variable make(String name, IValueMap valueMap) {
        // A value taken from the map is used only when no Variable of that name is registered yet;
        // an existing one keeps its earlier value.
        IValue value = valueMap != null ? valueMap.get(name) : null;
        if (value == null) {
            value = new Value(name);
        }
        Variable v = variables.get(value.getName());
        if (v != null) {
            return v;
        }
        Variable newVar = new Variable(name, value);
        variables.put(name, newVar);
        return newVar;
    }

    private Variable(String name, IValue value) {
        this.value = value;
        this.name = name;
    }

    /**
     * Clears hash table of variables. This is needed to clear state between
     * parses since otherwise two consecutive parses of the same formula will
     * share data. Before each time you invoke the parser, call
     * Variable.clearVariables().
     */
    public static void clearVariables() {
        variables.clear();
    }

    /**
     * @return the name
     */
    public String name() {
        return name;
    }
    
    /**
     * @return the value
     */
    public IValue getValue() {
        return value;
    }
    
    /**
     * Return the String representation.
     */
    public String toString() {
        return name();
    }

    /**
     * Return the type of the value
     */
    public Type getType() {
        return value.getType();
    }

    /**
     * Return the result as a float.
     */
    @Override
    public float fvalue() {
        return value != null ? value.fvalue() : Float.NaN;
    }

    /**
     * Return the result as a String.
     */
    @Override
     public String svalue() {
        return value != null ? value.svalue() : "";
    }

    /**
     * Return the result as a boolean.
     */
    @Override
    public boolean bvalue() {
        return value != null ? value.bvalue() : false;
    }

    /**
     * Return the result as a float[].
     */
     public float[] vvalue() {
        return value != null ? value.vvalue() : new float[] {Float.NaN, Float.NaN, Float.NaN}; 
    }

     public void setValue(IValue config) {
         this.value = config;
     }
     
    /**
     * Set the value
     */
    public void setValue(Object value) {
        // A float assigned to a boolean variable is true only when it equals exactly 1.0, so 0.5
        // or 2 both give false.
        if (getType() == Type.BOOL && value instanceof Float) {
            this.value.set(((Float) value) == 1.0);
        } else {
            this.value.set(value);
        }
    }

    public void Accept(ExprVisitor exprVisitor) {
        exprVisitor.visit(this);
        // The visitor sees the Variable first and then its value.
        exprVisitor.visit(value);
    }
}
