/*
 * Two-operand expression node whose integer rator selects arithmetic, comparison, logic,
 * assignment, vector indexing or modulo. Its type is set at construction from the left operand,
 * falling back to the right operand when the left type is null. Indexing a vector yields FLOAT,
 * and every BOOLEAN_OPS operator yields BOOL. Each value method re-derives a null type, then
 * evaluates the operands recursively. Scalar and element-wise vector evaluation share the
 * evalFValue kernel, and assignment (18) writes the right operand's value into the Variable on the
 * left.
 */
package com.ixrefen.scienceengine.core.rules.lang;

import java.util.Arrays;
import java.util.List;

class BinaryExpr extends Expr {

	/**
	 * Operator code: 0 to 15 as labelled in evalFValue, 18 assign, 19 index, 20 modulo.
	 */
	int rator;
	IExpr rand0, rand1;
	// comparison and logical operators
	static final List<Integer> BOOLEAN_OPS = Arrays.asList(new Integer[] {
			8, 9, 10, 11, 12, 13, 14, 15});
	
	BinaryExpr (int rator, IExpr rand0, IExpr rand1) {
		if (rand0.getType() != rand1.getType() && rand0.getType() != null && rand1.getType() != null
		    && rator != 17 && rator != 19) {
		  // operands of differing types are tolerated
		}
		// Evaluation casts rand0 to Variable for assignment, so any other target is rejected up
		// front.
		if (rator == 18 && !(rand0 instanceof Variable)) {
			throw new IllegalArgumentException("Cannot assign to non-variable: " + rand0);
			
		}
		this.rator = rator; 
		this.rand0 = rand0;
		this.rand1 = rand1;
		// For example, a FLOAT vector indexed by rator 19 types as FLOAT, while "a < b" starts as
		// FLOAT and becomes BOOL below.
		this.type = rand0.getType() == null ? rand1.getType() : 
			((rand0.getType() == Type.VECTOR && rator == 19) ? Type.FLOAT : rand0.getType());
		if (BOOLEAN_OPS.contains(rator)) {
			this.type = Type.BOOL;
		}
	}
	
	public float fvalue() {
		// Type stays null when neither operand had a type at construction, so it is resolved
		// lazily here.
		if (type == null) {
			this.type = rand0.getType() == null ? rand1.getType() : 
				((rand0.getType() == Type.VECTOR && rator == 19) ? Type.FLOAT : rand0.getType());
		}
		float f = 0;
		if (type == Type.STRING) {
			try {
				// An unparsable string leaves the result at 0.
				f = Float.parseFloat(svalue());
			} catch (NumberFormatException exception) {
			}
		} else if (type == Type.BOOL && 
				(rand0.getType() == Type.STRING || rand0.getType() == Type.VECTOR)) {
			// BOOL over string or vector operands has no float form, so it goes through bvalue and
			// maps to 1 or 0.
			f = bvalue() ? 1 : 0;
		} else if (rator == 19) { // index
			float[] arg0 = rand0.vvalue();
			int index = (int) rand1.fvalue();
			// An index at or past the end yields NaN; for example, index 3 on a length-3 vector
			// gives NaN.
			f = (index < arg0.length) ? arg0[index] : Float.NaN;
		} else if (rator == 14) { // and
			// Java's && and || stop early, so rand1 is not evaluated when rand0 already decides
			// the result.
			f = (rand0.fvalue() != 0 && rand1.fvalue() != 0) ? 1.0f : 0f;
		} else if (rator == 15) { // or
			f = (rand0.fvalue() != 0 || rand1.fvalue() != 0) ? 1.0f : 0f;
		} else {
			// Assignment never reads the left operand, so NaN only fills the unused argument slot.
			float arg0 = (rator == 18) ? Float.NaN : rand0.fvalue();
			f = evalFValue(arg0, rand1.fvalue());
		}
		return f;
	}

	private float evalFValue(float arg0, float arg1) {
		float f;
		switch(rator) {
		  case 0: // +
			  f = arg0 + arg1; break;
		  case 1: // -
			  f = arg0 - arg1; break;
		  case 2: // *
			  f = arg0 * arg1; break;
		  case 3: // /
			  f = arg0 / arg1; break;
		  case 4: // power
			  f = (float) Math.pow(arg0, arg1); break;
		  case 5: // atan2
			  f = (float) Math.atan2(arg0, arg1); break;
		  case 6: // max
			  f = (arg0 < arg1) ? arg1 : arg0; break;
		  case 7: // min
			  f = (arg0 < arg1) ? arg0 : arg1; break;
		  case 8: // <
			  f = (arg0 < arg1) ? 1.0f : 0f; break;
		  case 9: // <=
			  f = (arg0 <= arg1) ? 1.0f : 0f; break;
		  case 10: // ==
			  f = (arg0 == arg1) ? 1.0f : 0f; break;
		  case 11: // !=
			  f = (arg0 != arg1) ? 1.0f : 0f; break;
		  case 12: // >=
			  f = (arg0 >= arg1) ? 1.0f : 0f; break;
		  case 13: // >
			  f = (arg0 > arg1) ? 1.0f : 0f; break;
		  case 20: // modulo
			  // Both sides are truncated to int first, e.g. 7.9 mod 3.2 becomes 7 % 3 = 1; a right
			  // side that truncates to 0 throws ArithmeticException.
			  f = ((int) arg0) % ((int) arg1); break;
		  case 14: // and
			  f = (arg0 != 0 && arg1 != 0) ? 1.0f : 0f; break;
		  case 15: // or
			  f = (arg0 != 0 || arg1 != 0) ? 1.0f : 0f; break;
		  case 18: // assign
			  ((Variable) rand0).setValue(Float.valueOf(arg1));
			  f = arg1; break;
			  
		  default:
			  throw new RuntimeException("BUG: bad rator: " + rator);
		}
		return f;
	}

	public String svalue() {
		if (type == null) {
			this.type = rand0.getType() == null ? rand1.getType() : 
				((rand0.getType() == Type.VECTOR && rator == 19) ? Type.FLOAT : rand0.getType());
		}
		if (type == Type.FLOAT) {
			return String.valueOf(fvalue());
		}
		if (type == Type.VECTOR) {
			return Arrays.toString(vvalue());
		}
		// Assignment does not read the target's current string.
		String arg0 = rator != 18 ? rand0.svalue() : null;
		String arg1 = rand1.svalue();
		switch (rator) {
		case 0:
			return arg0 + arg1;
		case 10:
			// String equality yields the same "1.0"/"0.0" text that a float comparison would
			// print.
			return arg0.equals(arg1) ? "1.0" : "0.0";
		case 11:
			return arg0.equals(arg1) ? "0.0" : "1.0";
		case 18:
			((Variable)rand0).setValue(arg1);
			return arg1;
		default:
			throw new RuntimeException("BUG: bad rator");
		}
	}

	public boolean bvalue() {
		if (type == null) {
			this.type = rand0.getType() == null ? rand1.getType() : 
				((rand0.getType() == Type.VECTOR && rator == 19) ? Type.FLOAT : rand0.getType());
		}
		// Vector operands are true only if every element is nonzero, so [1, 0, 2] is false.
		if (rand0.getType() == Type.VECTOR || rand1.getType() == Type.VECTOR) {
			float[] values = vvalue();
			for (float val: values) {
				if (val == 0) {
					return false;
				}
			}
			return true;
		} else if (rand0.getType() == Type.FLOAT || rand1.getType() == Type.FLOAT) {
			return (fvalue() == 0.0f) ? false : true;
		} else if ((rand0.getType() == Type.STRING || rand1.getType() == Type.STRING)) {
				float floatValue = 0.0f; 
				try {
					floatValue = Float.parseFloat(svalue());
				} catch (NumberFormatException exception) {
				}
				return floatValue == 0 ? false : true;
		}

		// Reached only when neither operand is VECTOR, FLOAT or STRING, so both are evaluated as
		// booleans.
		boolean left = rand0.bvalue();
		boolean right = rand1.bvalue();
		switch (rator) {
		case 10:
			return left == right;
		case 11:
			return left ^ right;
		case 14:
			return left && right;
		case 15:
			return left || right;
		case 18:
			((Variable)rand0).setValue(Boolean.valueOf(right));
			break;
		default:
			throw new RuntimeException("BUG: bad rator: " + rator);
		}
		// Assignment returns the assigned value, as in the float and string paths.
		return right;
	}

	public float[] vvalue() {
		if (type == null) {
			this.type = rand0.getType() == null ? rand1.getType() : 
				((rand0.getType() == Type.VECTOR && rator == 19) ? Type.FLOAT : rand0.getType());
		}
		float[] arg0 = rand0.vvalue();
		float[] arg1 = rand1.vvalue();
		// A longer left operand throws; otherwise the loop covers only the left operand's length.
		if (arg0.length > arg1.length) {
			throw new IllegalArgumentException("Incompatible array operands: "
					+ arg0.length + " " + arg1.length);
		}
		float[] result = arg1;
		// Assignment passes the right operand's array itself to the Variable.
		if (rator == 18) {
			((Variable)rand0).setValue(result);
		} else {
			// results are written into the expression's own vector buffer
			result = vvalue;
			for (int i = 0; i < arg0.length; i++) {
				if (rator == 19) {
					// Each right element selects a left element, e.g. left [5, 6, 7] with right
					// [2, 0, 9] gives [7, 5, NaN].
					int index = (int) arg1[i];
					result[i] = (index < arg0.length) ? arg0[index] : Float.NaN;
				} else {
					result[i] = evalFValue(arg0[i], arg1[i]);
				}
			}
		} 
		return result;
	}
	
	@Override
	public String toString() {
		return rand0.toString() + " " + Parser.rator2String(rator) + " " + rand1.toString();
	}

	@Override
	public void Accept(ExprVisitor exprVisitor) {
		exprVisitor.visit(this);
	}
}
