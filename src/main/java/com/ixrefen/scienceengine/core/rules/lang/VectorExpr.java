package com.ixrefen.scienceengine.core.rules.lang;

/**
 * A VectorExpr represents an expression of the form [E1, E2, ...]
 */

class VectorExpr extends Expr {

  IExpr[] rand;

  /**
   * Make a new vector expression.
   *
   * @param rand the list of components
   */
  VectorExpr(IExpr[] rand) {
      this.rand = rand;
      this.type = Type.VECTOR;
  }

  /**
   * Return the result as a float.
   */
  public float fvalue() {
      float d = 0;
      for (IExpr r : rand) {
          d += r.fvalue();
      }
      return d;
  }

  /**
   * Return the result as a float string.
   */
  public String svalue() {
    return String.valueOf(fvalue());
  }

  /**
   * Return the result as a boolean.
   */
  public boolean bvalue() {
    return fvalue() != 0;
  }

  /**
   * Return the result as an vector.
   */
  public float[] vvalue() {
      // The number of components written equals rand.length, so it must fit in the inherited
      // array, which is shared across calls.
      for (int i = 0; i < rand.length; i++) {
          vvalue[i] = rand[i].fvalue();
      }
      return vvalue;
  }

  /**
   * Return the String representation.
   */

  public String toString() {
    String s = "[";
    for (IExpr r : rand) {
        s += r.toString() + ", ";
    }
    // Removes the trailing ", " after the last component, so [a, b] prints without a separator at
    // the end; an empty vector prints as "[]".
    return (rand.length > 0 ? s.substring(0, s.length()-2) : s) + "]";
  }

  public void Accept(ExprVisitor exprVisitor) {
      exprVisitor.visit(this);
  }
}
