/*
 * Renders an expression tree as a nested list for a LaTeX-style display rather than as one string.
 * Each visit appends strings to the list on top of the stack. Fractions, derivatives, vectors,
 * deltas and super/subscripts instead build a child list headed by an operator name, push it or
 * its parts while their operands are visited, pop, and then attach it to the parent. Pushes and
 * pops are paired, so the caller's list is on top again after every visit.
 */
package com.ixrefen.scienceengine.core.rules.lang;

import com.ixrefen.scienceengine.core.view.Unicode2Latex;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ExprLatexSerializer implements ExprVisitor {
	Stack<List<Object>> stack;
	public enum Operator {
		Fraction("\\frac", 2), 
		Vector("\\vec", 1),
		Derivative("\\derivative",2),
		Delta("\\delta",1) ,
		SupSub("\\supsub",2),
		Eval("\\eval", 1);
		public final String name;
		public final int arity;
		Operator(String name, int c) {
			this.name = name; this.arity = c;
		}
		/**
		 * Returns null for any name not listed, which sends the function to the flattened fallback
		 * branch.
		 */
		static public Operator findOperator(Object name) {
			for (Operator o : values()) {
				if (o.name.equals(name)) return o;
			}
			return null;
		}
	}

	/**
	 * The given table is the bottom of the stack and receives all top-level output.
	 */
	public ExprLatexSerializer(Parser parser, List<Object> table) {
		stack = new Stack<List<Object>>();
		stack.push(table);
	}

	public void visit(NumberLiteralExpr expr) {
		stack.peek().add(expr.toString());
	}

	public void visit(VectorExpr expr) {
		String delimiter = "[";
		for (IExpr e : expr.rand) {
			stack.peek().add(delimiter);
			e.Accept(this);
			delimiter = ", ";
		}
		stack.peek().add(" ]");
	}

	public void visit(StringLiteralExpr expr) {
		stack.peek().add(getUnicodeName(expr.toString()));
	}
	
	/**
	 * Falls back to the original text when latexToUnicode returns null, so unknown names are shown
	 * as written.
	 */
	private String getUnicodeName(String str) {
		String unicode = Unicode2Latex.latexToUnicode(str);
		if (unicode == null) unicode = str;
		return unicode;
	}

	public void visit(ConditionalExpr expr) {
		expr.test.Accept(this);
		stack.peek().add(" ? ");
		expr.consequent.Accept(this);
		stack.peek().add(" : ");
		expr.alternative.Accept(this);		
	}

	/**
	 * Names without a leading backslash are written inline as separate entries. For example, f
	 * with closer ')' and operands a, b gives "f(", a's output, ",", b's output and ")".
	 */
	public void visit(FunctionExpr expr) {
		List<Object> table = stack.peek();
		if (!expr.name.startsWith("\\")) {
			String opener = expr.name + 
					(expr.closer == ')' ? "(" : expr.closer == '}' ? "{" : "");
			table.add(opener);
			boolean isFirst = true;
			for (IExpr e : expr.rand) {
				if (!isFirst) {
					table.add(",");
				}
				isFirst = false;
				e.Accept(this);
			}
			table.add(expr.closer == ' ' ? "" : expr.closer+"");
			return;
		}
		Operator op = null;
		try {
			op = Operator.findOperator(expr.name);			
		} catch (IllegalArgumentException e) {}
		// Produces [name, numerator list, denominator list]. Each operand is visited with its own
		// list on top of the stack, so its output lands there and not in the parent.
		if (op == Operator.Fraction) {
			List<Object> column = new ArrayList<Object>();
			List<Object> numerator = new ArrayList<Object>();
			List<Object> denominator = new ArrayList<Object>();
			column.add(expr.name);
			// An outer bracket around an operand is dropped because the fraction layout already
			// groups it, so (a+b) as numerator shows no parentheses.
			IExpr num = expr.rand[0] instanceof BracketedExpr ? ((BracketedExpr)expr.rand[0]).v : expr.rand[0];
			IExpr denom = expr.rand[1] instanceof BracketedExpr ? ((BracketedExpr)expr.rand[1]).v : expr.rand[1];
			
			stack.push(numerator);
			num.Accept(this);
			stack.pop();
			stack.push(denominator);
			denom.Accept(this);
			stack.pop();
			column.add(numerator);
			column.add(denominator);
			table.add(column);
		} else if (op == Operator.Vector) {
			List<Object> column = new ArrayList<Object>();
			column.add(expr.name);
			stack.push(column);
			expr.rand[0].Accept(this);
			stack.pop();
			table.add(column);			
		} else if (op == Operator.Delta) {
			List<Object> column = new ArrayList<Object>();
			column.add(expr.name);
			stack.push(column);
			expr.rand[0].Accept(this);
			stack.pop();
			table.add(column);			
		} else if (op == Operator.Derivative) {
			List<Object> column = new ArrayList<Object>();
			List<Object> numerator = new ArrayList<Object>();
			List<Object> denominator = new ArrayList<Object>();
			column.add("\\frac");
			IExpr num = expr.rand[0] instanceof BracketedExpr ? ((BracketedExpr)expr.rand[0]).v : expr.rand[0];
			IExpr denom = expr.rand[1] instanceof BracketedExpr ? ((BracketedExpr)expr.rand[1]).v : expr.rand[1];
			stack.push(numerator);
			numerator.add(Unicode2Latex.latexToUnicode("\\Delta"));
			num.Accept(this);
			stack.pop();
			stack.push(denominator);
			denominator.add(Unicode2Latex.latexToUnicode("\\Delta"));
			denom.Accept(this);
			stack.pop();
			column.add(numerator);
			column.add(denominator);
			table.add(column);
		} else if (op == Operator.Eval) {
			table.add(expr.rand[0].svalue());
		} else {
			// Other backslash names are flattened: the child list only gathers the opener, the
			// operands written back to back with no separator, and the closer, and its entries are
			// then copied into the parent.
			List<Object> column = new ArrayList<Object>();
			String opener = expr.name + 
					(expr.closer == ')' ? "(" : expr.closer == '}' ? "{" : "");
			column.add(opener);
			stack.push(column);
			for (IExpr e : expr.rand) {
				e.Accept(this);
			}
			stack.pop();
			column.add(expr.closer == ' ' ? "" : expr.closer+"");
			table.addAll(column);
		}
	}

	public void visit(UnaryExpr expr) {
		List<Object> table = stack.peek();
		// Code 100 wraps the operand in vertical bars; any other code writes the operator text
		// directly before the operand.
		if (expr.rator == 100) {
			table.add("|");
			expr.rand.Accept(this);
			table.add("|");
		} else {
			table.add(Parser.rator2String(expr.rator) + "");
			expr.rand.Accept(this);
		}
	}

	public void visit(BinaryExpr expr) {
		List<Object> table = stack.peek();
		switch (expr.rator) {
		case 2:
			expr.rand0.Accept(this);
			table.add(Unicode2Latex.latexToUnicode("\\times"));
			expr.rand1.Accept(this);
			break;			
		// Code 4 places the right operand's output in slot 1 of a four-entry list [\supsub, slot
		// 1, null, slot 3].
		case 4:
			expr.rand0.Accept(this);
			List<Object> column = new ArrayList<Object>();
			List<Object> sup = new ArrayList<Object>();
			stack.push(sup);
			expr.rand1.Accept(this);
			stack.pop();
			// If the left operand has just appended a \supsub list whose slot 1 is empty, that
			// slot is filled instead of a new list being added. For example, code 4 applied to
			// (code 16 on x and i) with 2 yields x followed by a single [\supsub, [2], null, [i]].
			Object col = table.get(table.size()- 1);
			if (col instanceof List && ((List)col).get(0).equals("\\supsub") &&
					((List)col).get(1) == null) {
				((List)col).set(1, sup);
			} else {
				column.add("\\supsub");
				column.add(sup); column.add(null); column.add(null);
				table.add(column);
			}
			break;
		// Code 16 mirrors code 4 using slot 3, and merges into a preceding \supsub list whose slot
		// 3 is empty.
		case 16:
			expr.rand0.Accept(this);
			column = new ArrayList<Object>();
			List<Object> sub = new ArrayList<Object>();
			stack.push(sub);
			expr.rand1.Accept(this);
			stack.pop();
			col = table.get(table.size()- 1);
			if (col instanceof List && ((List)col).get(0).equals("\\supsub") &&
					((List)col).get(3) == null) {
				((List)col).set(3, sub);
			} else {
				column.add("\\supsub");
				column.add(null); column.add(null); column.add(sub);
				table.add(column);
			}
			break;
		// Code 17 writes the entry \+ between the operands, with no spaces.
		case 17:
			expr.rand0.Accept(this);
			table.add("\\+");
			expr.rand1.Accept(this);
			break;
		// Other codes get the operator text padded by single spaces.
		default:
			expr.rand0.Accept(this);
			table.add(" " + Parser.rator2String(expr.rator) + " ");
			expr.rand1.Accept(this);
			break;
		}
	}

	public void visit(BracketedExpr expr) {
		List<Object> table = stack.peek();
		// Curly braces act only for grouping and are not printed; round and square brackets get
		// their closing bracket written back.
		table.add(expr.opener == '{' ? "" : ""+expr.opener);
		expr.v.Accept(this);
		table.add(expr.opener == '(' ? ")" : expr.opener == '[' ? "]" : "");
	}

	/**
	 * Typed values show their current string value; untyped ones show their name, passed through
	 * getUnicodeName.
	 */
	public void visit(IValue value) {
		if (value.getType() != null) 
			stack.peek().add(value.svalue());
		else 
			stack.peek().add(getUnicodeName(value.getName()));
	}

	public void visit(Variable variable) {
	}

	/**
	 * Returns the starting table only once every push has been popped, which holds after a
	 * complete visit.
	 */
	public List<Object> getOutput() {
		return stack.peek();
	}
}
