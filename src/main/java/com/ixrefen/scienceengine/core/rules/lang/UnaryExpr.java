package com.ixrefen.scienceengine.core.rules.lang;

/**
 * A UnaryExpr represents an expression of the form (op E)
 */
class UnaryExpr extends Expr {

  int rator;
  IExpr rand;

  /**
   * Make a new unary expression [op E].
   *
   * @param rator the operator, coded as the terminal symbol giving its name
   * @param rand the expression
   */

  UnaryExpr(int rator, IExpr rand) {
      this.rator = rator;
      this.rand = rand;
      // 115 is logical not, which always yields a boolean
      type = rator == 115 ? Type.BOOL : rand.getType();
  }

  /**
   * Return the result as a float.
   */

  public float fvalue() {
      // Every operator is applied to the operand's float value, so a boolean operand arrives here
      // as 1 or 0 and a vector operand as whatever its own fvalue gives.
      float arg = rand.fvalue();
      switch (rator) {
      case 110:
          arg = -arg;
          break;
      case 112:
          arg = (float) Math.sin(arg);
          break;
      case 105:
          arg = (float) Math.cos(arg);
          break;
      case 114:
          arg = (float) Math.tan(arg);
          break;
      case 102:
          arg = (float) Math.asin(arg);
          break;
      case 101:
          arg = (float) Math.acos(arg);
          break;
      case 103:
          arg = (float) Math.atan(arg);
          break;
      case 113:
          arg = (float) Math.sqrt(arg);
          break;
      case 108:
          arg = (float) Math.log(arg);
          break;
      case 106:
          arg = (float) Math.exp(arg);
          break;
      case 100:
          arg = (float) Math.abs(arg);
          break;
      case 107:
          arg = (float) Math.floor(arg);
          break;
      case 104:
          arg = (float) Math.ceil(arg);
          break;
      case 115:
          // Logical not maps exactly 0 to 1 and any other value, NaN included, to 0.
          arg = arg == 0 ? 1 : 0;
          break;
      // This operator returns its operand unchanged.
      case 109:
          break;
      case 111:
          arg = (float) Math.rint(arg);
          break;
      // Any operator code without a case here fails only when the expression is evaluated, not
      // when it is built.
      default:
          throw new RuntimeException("BUG: bad rator");
      }
      return arg;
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
      // Any nonzero result counts as true, so NaN from sqrt or log of a negative number reads as
      // true.
      return fvalue() != 0;
  }

  public float[] vvalue() {
    // Except for a negated vector, the scalar result is copied into all three components, and the
    // inherited array is returned on every call, so callers must copy it before keeping it.
    if (rator == 110 && type == Type.VECTOR) {
      float[] v = rand.vvalue();
      vvalue[0] = -v[0];
      vvalue[1] = -v[1];
      vvalue[2] = -v[2];
      return vvalue;
    }
    vvalue[0] = vvalue[1] = vvalue[2] = fvalue();
    return vvalue;
  }

  /**
   * Return the String representation.
   */

  public String toString() {
      return Parser.rator2String(rator) + " " + rand.toString();
  }
  
  public void Accept(ExprVisitor exprVisitor) {
      exprVisitor.visit(this);
  }
}
