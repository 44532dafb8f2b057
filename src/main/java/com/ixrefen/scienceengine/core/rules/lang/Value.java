/*
 * Holds one named value that can be a float, string, boolean or vector, with the kind fixed by the
 * last set call. set stores the argument in the field for its kind and records the type, and the
 * fvalue, svalue, bvalue and vvalue readers then convert from that kind. Until set succeeds the
 * type is null, and the readers fall back to the boolean branch, so the value reads as 0, "0.0" or
 * false.
 */
package com.ixrefen.scienceengine.core.rules.lang;

import java.util.Arrays;

/**
 * Holds a named value which can be a float, string, boolean or vector.
 */
class Value implements IValue {
  private float fval = 0f;
  private float[] vval;
  private String sval;
  private boolean bval;
  /**
   * Scratch array reused by vvalue for scalar kinds, so each call overwrites the array returned by
   * the previous call.
   */
  private float[] tvval = new float[3];
  private Type type;
  private String name;

  public Value(String name) {
    this.name = name;
  }
  
  @Override
  public String getName() {
      return name;
  }

  public Type getType() {
      return type;
  }
  
  @Override
  public String toString() {
      return svalue();
  }

  @Override
  public float fvalue() {
      // A string is parsed, so non-numeric text throws NumberFormatException, and a vector yields
      // only its first component.
      return type == Type.STRING ? Float.parseFloat(sval)
              : type == Type.FLOAT ? fval : type == Type.VECTOR
                      ? vval[0] : bval ? 1 : 0; 
    }

  @Override
  public String svalue() {
      return type == Type.STRING ? sval
              : type == Type.FLOAT ? String.valueOf(fval) : type == Type.VECTOR
                      ? Arrays.toString(vval) : bval ? "1.0" : "0.0"; 
 }

  @Override
  public boolean bvalue() {
      return type == Type.STRING ? (Double.parseDouble(sval) == 0 ? false : true)
              : type == Type.FLOAT ? (fval == 0 ? false : true) : type == Type.VECTOR
                      ? (vval[0] == 0 ? false : true) : bval; 
    }

  public float[] vvalue() {
      // The type only becomes non-null, so this branch runs only before any set, when the scratch
      // array is still all zeros.
      if (type == null) {
          tvval[0] = 0;
          return tvval;
      }
      switch (type) {
      case FLOAT:
          tvval[0] = tvval[1] = tvval[2] = fval;
          break;
      case STRING:
          tvval[0] = tvval[1] = tvval[2] = Float.parseFloat(sval);
          break;
      case BOOL:
          tvval[0] = tvval[1] = tvval[2] = bval ? 1 : 0;
          break;
      case VECTOR:
          // Hands out the stored array itself, so a caller's writes change this value.
          return vval;
      default:
          break;
      }
      return tvval;
  }

  @Override
  public void Accept(ExprVisitor exprVisitor) {
  }

  @Override
  public void set(Object newValue) {
    // Other argument types, null included, leave the value and its type unchanged.
    if (newValue instanceof Double) {
        fval = ((Double)newValue).floatValue();
        type = Type.FLOAT;
    } else if (newValue instanceof Float) {
        fval = ((Float) newValue);
        type = Type.FLOAT;
    } else if (newValue instanceof String) {
        sval = ((String) newValue);
        type = Type.STRING;
    } else if (newValue instanceof float[]) {
        vval = ((float[]) newValue);
        type = Type.VECTOR;
    } else if (newValue instanceof Boolean) {
        bval = ((Boolean) newValue);
        type = Type.BOOL;
    }
  }

}
