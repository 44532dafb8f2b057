/*
 * Turns rule text into expression trees in two stages. tokenize splits the input into numbers,
 * strings, names, LaTeX commands and operators, ending with one END token. Scanner's
 * recursive-descent methods, one per precedence level and each calling the next tighter one, then
 * consume those tokens into Expr nodes. Scanner also gathers the variables used and whether a wait
 * function was called, and hands them over with each statement as a Lambda. The function map and
 * LaTeX mode are parser state that every later parse reads, so set them before parsing.
 */
package com.ixrefen.scienceengine.core.rules.lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses the rules language into expression trees. Precedence, lowest first: test ? a : b, or,
 * and, not, comparisons, + -, * / % (and juxtaposition in LaTeX mode), unary - +, ^ (right
 * associative) and _, then indexing v[i]. Names may hold dots (Magnet.Strength); a call on a
 * dotted name that is no function, A.B(x), is the event test System_Event(A.B, x). Strings go in
 * ' or " quotes; true and false are boolean constants.
 * In LaTeX mode _ is the subscript, \cmd{a}{b} calls a registered command with braced arguments,
 * any other \name is a symbol, \times and \cdot multiply, and operands side by side juxtapose.
 */
public class Parser {
	// Operator codes are the array indices plus 0 (binary) or 100 (unary).
	private static final String[] BINARY_RATORS = {"+", "-", "*", "/", "^", "atan2", "max", "min",
		"<", "<=", "=", "!=", ">=", ">", "and", "or", "_", " ", "=", "[", "%"};
	/**
	 * Unary codes are 100 plus the index here, e.g. "-" is 110, "+" 109, "not" 115 and "abs" 100;
	 * binary codes used below are 14 and, 15 or, 16 subscript, 17 juxtaposition, 18 assignment, 19
	 * indexing and 20 remainder.
	 */
	private static final String[] UNARY_RATORS = {"abs", "acos", "asin", "atan", "ceil", "cos",
		"exp", "floor", "log", "+", "-", "round", "sin", "sqrt", "tan", "not"};
	/**
	 * These are tokenized as names, so every place that takes a name must exclude them.
	 */
	private static final List<String> KEYWORDS = Arrays.asList("and", "or", "not");
	/**
	 * Checked before single characters, so "<=" is one token rather than "<" and "="; "==" and
	 * "<>" are spellings of "=" and "!=".
	 */
	private static final List<String> TWO_CHAR_OPS = Arrays.asList("<=", ">=", "==", "!=", "<>");
	/**
	 * "_" is added as an operator only in LaTeX mode; elsewhere it is part of names.
	 */
	private static final String ONE_CHAR_OPS = "+-*/%^()[]{},;?:<>=";
	// Calls that leave the rules waiting until the user has dismissed what they show
	private static final List<String> WAIT_FUNCTIONS = Arrays.asList("Ask", "Speak", "InvokeDialog");
	private static final String SYSTEM_EVENT = "System_Event";
	/**
	 * Token kinds; the token list always ends with exactly one END.
	 */
	private static final int NUM = 0, STR = 1, ID = 2, CMD = 3, OP = 4, END = 5;

	private final Map<String, IFunction<?>> functions = new HashMap<String, IFunction<?>>();
	private boolean latexMode;

	/**
	 * A parsed expression with the variables it uses.
	 */
	public static class Lambda {
		private final IExpr expr;
		private final Collection<Variable> variables;
		private final boolean waitsForUser;
		/**
		 * Set by RulesProcessor.bindEventBodies once the variables are bound to event bodies.
		 */
		public boolean bindingDone;

		Lambda(IExpr expr, Collection<Variable> variables, boolean waitsForUser) {
			this.expr = expr;
			this.variables = variables;
			this.waitsForUser = waitsForUser;
		}

		/**
		 * An empty input gives a lambda without expression, which is not valid.
		 */
		public boolean isValid() {
			return expr != null;
		}

		public IExpr getExpr() {
			return expr;
		}

		/**
		 * An invalid lambda reads as NaN, "", false or an empty vector, so callers need not test
		 * isValid first.
		 */
		public float fvalue() {
			return isValid() ? expr.fvalue() : Float.NaN;
		}

		public String svalue() {
			return isValid() ? expr.svalue() : "";
		}

		public boolean bvalue() {
			return isValid() && expr.bvalue();
		}

		public float[] vvalue() {
			return isValid() ? expr.vvalue() : new float[0];
		}

		/**
		 * Every variable of the expression, function arguments included, each once.
		 */
		public Collection<Variable> getVariables() {
			return variables;
		}

		/**
		 * True when the statement calls Ask, Speak or InvokeDialog.
		 */
		public boolean needsToWaitForUser() {
			return waitsForUser;
		}

		public void Accept(ExprVisitor exprVisitor) {
			if (isValid()) {
				expr.Accept(exprVisitor);
			}
		}
	}

	/**
	 * Adds to the functions calls may name; earlier ones of the same name are replaced.
	 */
	public void allowFunctions(Map<String, IFunction<?>> functions) {
		// Registered names take precedence over built-in function names, since name() consults
		// this map first.
		this.functions.putAll(functions);
	}

	public void setLatexMode(boolean latexMode) {
		this.latexMode = latexMode;
	}

	public void clearVariables() {
		Variable.clearVariables();
	}

	/**
	 * For example, 110 gives "-", 17 gives " " and 18 gives "="; codes in neither range throw.
	 */
	public static String rator2String(int rator) {
		if (rator >= 0 && rator < BINARY_RATORS.length) {
			return BINARY_RATORS[rator];
		}
		if (rator >= 100 && rator < 100 + UNARY_RATORS.length) {
			return UNARY_RATORS[rator - 100];
		}
		throw new IllegalArgumentException("Unknown operator: " + rator);
	}

	/**
	 * Parses one expression; variables are made through Variable.make(name, valueMap).
	 */
	public Lambda parseString(String input, IValueMap valueMap) throws SyntaxException {
		Scanner scanner = new Scanner(input, valueMap);
		// Null, empty or whitespace-only input yields an invalid lambda rather than an error.
		if (scanner.isOp(null)) {
			return new Lambda(null, Collections.<Variable>emptyList(), false);
		}
		IExpr expr = scanner.conditional();
		// Forces the whole input to be consumed: outside LaTeX mode, "1 2" fails with "Expected
		// end of input, found '2'".
		scanner.expect(null);
		return scanner.lambda(expr);
	}

	/**
	 * Parses statements separated by ';', or the list form [s1, s2, ...] whose items may also be
	 * quoted statements (as a JSON array of strings arrives). A statement is an expression or an
	 * assignment name = expression.
	 */
	public List<Lambda> parseStatements(String input, IValueMap valueMap) throws SyntaxException {
		List<Lambda> statements = new ArrayList<Lambda>();
		Scanner scanner = new Scanner(input, valueMap);
		// A whole input such as "[a = 1, b]" is a list of two statements, not a vector literal.
		if (scanner.isListForm()) {
			scanner.expect("[");
			while (!scanner.isOp("]")) {
				// A quoted item followed by "," or "]" is parsed again as its own statement text,
				// so ['a = 1; b = 2', "c"] gives three lambdas.
				if (scanner.peek().kind == STR && (scanner.isOpAfter(",") || scanner.isOpAfter("]"))) {
					statements.addAll(parseStatements(scanner.next().text, valueMap));
				} else {
					statements.add(scanner.lambda(scanner.statement()));
				}
				// A trailing comma is accepted, since the loop then sees "]"; any other token
				// fails in expect.
				if (!scanner.skip(",")) break;
			}
			scanner.expect("]");
		} else {
			while (!scanner.isOp(null)) {
				// Empty statements such as ";;" are skipped, and a final ";" is allowed.
				if (scanner.skip(";")) continue;
				statements.add(scanner.lambda(scanner.statement()));
				if (!scanner.isOp(null)) scanner.expect(";");
			}
		}
		scanner.expect(null);
		return statements;
	}

	/**
	 * pos is the index of the token's first character after whitespace; spaceBefore drives the
	 * LaTeX "m (x)" rule.
	 */
	private static class Token {
		final int kind;
		final String text;
		final int pos;
		final boolean spaceBefore;

		Token(int kind, String text, int pos, boolean spaceBefore) {
			this.kind = kind;
			this.text = text;
			this.pos = pos;
			this.spaceBefore = spaceBefore;
		}
	}

	/**
	 * The state of one parse: tokens, position and what the current statement uses.
	 */
	private class Scanner {
		final String input;
		final IValueMap valueMap;
		final List<Token> tokens;
		int at;
		/**
		 * Insertion-ordered, so variables are listed in first-use order, each once.
		 */
		Set<Variable> variables = new LinkedHashSet<Variable>();
		boolean waitsForUser;

		Scanner(String input, IValueMap valueMap) throws SyntaxException {
			this.input = input == null ? "" : input;
			this.valueMap = valueMap;
			this.tokens = tokenize(this.input);
		}

		/**
		 * Resets the collected state so the next statement starts empty; the statement must be
		 * fully parsed before this is called.
		 */
		Lambda lambda(IExpr expr) {
			Lambda lambda = new Lambda(expr, variables, waitsForUser);
			variables = new LinkedHashSet<Variable>();
			waitsForUser = false;
			return lambda;
		}

		Token peek() {
			return tokens.get(at);
		}

		Token next() {
			return tokens.get(at++);
		}

		/**
		 * Whether the next token is the given operator; null stands for the end of input.
		 */
		boolean isOp(String op) {
			Token token = peek();
			return op == null ? token.kind == END : token.kind == OP && token.text.equals(op);
		}

		// Whether the token after the next one is the given operator
		boolean isOpAfter(String op) {
			// Clamped to the last token, END, so looking past the input never goes out of range.
			Token token = tokens.get(Math.min(at + 1, tokens.size() - 1));
			return token.kind == OP && token.text.equals(op);
		}

		boolean isWord(String word) {
			return peek().kind == ID && peek().text.equals(word);
		}

		boolean skip(String op) {
			if (!isOp(op)) return false;
			at++;
			return true;
		}

		void expect(String op) throws SyntaxException {
			if (!skip(op)) {
				throw error(op == null ? "Expected end of input" : "Expected '" + op + "'", peek());
			}
		}

		SyntaxException error(String message, Token token) {
			return new SyntaxException(token.kind == END ? message + ", input ended"
					: message + ", found '" + token.text + "'", input, token.pos);
		}

		/**
		 * True when the input is one bracket list, i.e. the '[' first matches the ']' last.
		 */
		boolean isListForm() {
			int depth = 0;
			// Stops before END. The first "]" that closes to depth 0 decides: in "[a]; [b]" it is
			// at index 2, not the second-last token, so the input is parsed as statements.
			for (int i = 0; i < tokens.size() - 1; i++) {
				Token token = tokens.get(i);
				if (token.kind != OP) continue;
				if (token.text.equals("[")) depth++;
				if (token.text.equals("]") && --depth == 0) {
					return i == tokens.size() - 2 && tokens.get(0).text.equals("[");
				}
			}
			return false;
		}

		IExpr statement() throws SyntaxException {
			Token token = peek();
			// "x == 1" does not assign, since "==" is its own token; in "a = b = 1" only the first
			// "=" assigns and the second compares (code 10).
			if (token.kind == ID && !KEYWORDS.contains(token.text) && isOpAfter("=")) {
				at += 2;
				return new BinaryExpr(18, variable(token.text), conditional());
			}
			return conditional();
		}

		IExpr conditional() throws SyntaxException {
			IExpr test = or();
			if (!skip("?")) return test;
			// Recursing on both branches makes it right-associative: a ? b : c ? d : e is a ? b :
			// (c ? d : e).
			IExpr consequent = conditional();
			expect(":");
			return new ConditionalExpr(test, consequent, conditional());
		}

		IExpr or() throws SyntaxException {
			IExpr expr = and();
			while (isWord("or")) {
				at++;
				expr = new BinaryExpr(15, expr, and());
			}
			return expr;
		}

		IExpr and() throws SyntaxException {
			IExpr expr = not();
			while (isWord("and")) {
				at++;
				expr = new BinaryExpr(14, expr, not());
			}
			return expr;
		}

		IExpr not() throws SyntaxException {
			if (isWord("not")) {
				at++;
				return new UnaryExpr(115, not());
			}
			return comparison();
		}

		IExpr comparison() throws SyntaxException {
			IExpr expr = additive();
			while (peek().kind == OP) {
				String op = peek().text;
				// Comparisons are indices 8 to 13 of BINARY_RATORS, so "<" gives 8 and ">" 13; any
				// other operator gives indexOf -1 plus 8, i.e. 7, which ends the loop. Chains
				// group left: a < b < c is (a < b) < c.
				int rator = op.equals("==") ? 10 : op.equals("<>") ? 11 : Arrays.asList(BINARY_RATORS).subList(8, 14).indexOf(op) + 8;
				if (rator < 8) break;
				at++;
				expr = new BinaryExpr(rator, expr, additive());
			}
			return expr;
		}

		IExpr additive() throws SyntaxException {
			IExpr expr = multiplicative();
			while (isOp("+") || isOp("-")) {
				// Left-associative: a - b - c is (a - b) - c.
				int rator = next().text.equals("+") ? 0 : 1;
				expr = new BinaryExpr(rator, expr, multiplicative());
			}
			return expr;
		}

		IExpr multiplicative() throws SyntaxException {
			IExpr expr = unary();
			while (true) {
				if (isOp("*") || isOp("/") || isOp("%")) {
					String op = next().text;
					expr = new BinaryExpr(op.equals("*") ? 2 : op.equals("/") ? 3 : 20, expr, unary());
				} else if (latexMode && startsOperand(peek())) {
					expr = new BinaryExpr(17, expr, unary());
				} else {
					return expr;
				}
			}
		}

		/**
		 * "[" is not an operand start, and keywords are excluded so "a and b" is not a product.
		 */
		boolean startsOperand(Token token) {
			return token.kind == NUM || token.kind == STR || token.kind == CMD
					|| (token.kind == ID && !KEYWORDS.contains(token.text))
					|| (token.kind == OP && (token.text.equals("(") || token.text.equals("{")));
		}

		IExpr unary() throws SyntaxException {
			// A sign binds looser than power, so -x^2 is -(x^2).
			if (skip("-")) return new UnaryExpr(110, unary());
			if (skip("+")) return new UnaryExpr(109, unary());
			return power();
		}

		IExpr power() throws SyntaxException {
			IExpr expr = postfix();
			while (isOp("^") || isOp("_")) {
				boolean superscript = next().text.equals("^");
				// Subscripts chain left: x_i_j is (x_i)_j.
				expr = new BinaryExpr(superscript ? 4 : 16, expr, superscript ? exponent() : postfix());
			}
			return expr;
		}

		// The exponent takes no subscript, so x^a_b is (x^a)_b; x^a^b is x^(a^b).
		IExpr exponent() throws SyntaxException {
			// x^-2 is accepted because the exponent takes its own sign.
			if (skip("-")) return new UnaryExpr(110, exponent());
			IExpr expr = postfix();
			return skip("^") ? new BinaryExpr(4, expr, exponent()) : expr;
		}

		IExpr postfix() throws SyntaxException {
			IExpr expr = primary();
			while (skip("[")) {
				// Indexes chain: v[i][j] nests two code-19 nodes.
				IExpr index = conditional();
				expect("]");
				expr = new BinaryExpr(19, expr, index);
			}
			return expr;
		}

		IExpr primary() throws SyntaxException {
			Token token = next();
			switch (token.kind) {
			case NUM:
				// The tokenizer gives only digits with an optional fraction and exponent here, so
				// parseFloat accepts them.
				return new NumberLiteralExpr(Float.parseFloat(token.text));
			case STR:
				return new StringLiteralExpr(token.text);
			case CMD:
				return command(token);
			case ID:
				if (!KEYWORDS.contains(token.text)) return name(token);
				break;
			case OP:
				if (token.text.equals("(") || token.text.equals("{")) {
					IExpr expr = conditional();
					expect(token.text.equals("(") ? ")" : "}");
					// The opening character is kept, so the node can print the same brackets.
					return new BracketedExpr(expr, token.text.charAt(0));
				}
				if (token.text.equals("[")) {
					// "[]" gives an empty vector.
					return new VectorExpr(list("]"));
				}
				break;
			default:
				break;
			}
			throw error("Expected an operand", token);
		}

		IExpr[] list(String closer) throws SyntaxException {
			List<IExpr> items = new ArrayList<IExpr>();
			// Empty lists are allowed, but a comma must be followed by an item.
			if (!isOp(closer)) {
				items.add(conditional());
				while (skip(",")) {
					items.add(conditional());
				}
			}
			expect(closer);
			return items.toArray(new IExpr[items.size()]);
		}

		IExpr name(Token token) throws SyntaxException {
			String name = token.text;
			// Checked before calls and variables, so true and false can never be variable names.
			if (name.equals("true") || name.equals("false")) {
				return bool(name);
			}
			if (!isOp("(")) {
				return variable(name);
			}
			IFunction<?> function = functions.get(name);
			if (function != null) {
				at++;
				return call(name, function, list(")"));
			}
			int rator = Arrays.asList(UNARY_RATORS).indexOf(name);
			if (rator >= 0 && Character.isLetter(name.charAt(0))) {
				at++;
				IExpr arg = conditional();
				expect(")");
				// abs is shown as |x|, the others keep their brackets
				return new UnaryExpr(100 + rator, rator == 0 ? arg : new BracketedExpr(arg, '('));
			}
			rator = Arrays.asList(BINARY_RATORS).subList(0, 8).indexOf(name);
			// Among the first eight binary entries only atan2 (5), max (6) and min (7) can be
			// names; "max(a)" fails with "max takes 2 arguments" at the "(".
			if (rator >= 5) {
				Token open = next();
				IExpr[] args = list(")");
				if (args.length != 2) throw error(name + " takes 2 arguments", open);
				return new BinaryExpr(rator, args[0], args[1]);
			}
			// In LaTeX mode "m (x)" is m times (x).
			if (latexMode && peek().spaceBefore) {
				return variable(name);
			}
			function = functions.get(SYSTEM_EVENT);
			// For example, Magnet.Touched(x) becomes System_Event(Magnet.Touched, x) with the
			// dotted name as a variable; an undotted unknown name such as foo(1) is an error.
			if (!name.contains(".") || function == null) {
				throw error("Unknown function", token);
			}
			at++;
			List<IExpr> args = new ArrayList<IExpr>();
			args.add(variable(name));
			args.addAll(Arrays.asList(list(")")));
			return call(SYSTEM_EVENT, function, args.toArray(new IExpr[args.size()]));
		}

		/**
		 * A registered LaTeX command takes its arguments as {...} groups (a bare operand is put in
		 * braces); any other command is a symbol.
		 */
		IExpr command(Token token) throws SyntaxException {
			// Token text keeps the backslash, so LaTeX commands must be registered under names
			// like "\frac", and an unregistered \Omega becomes the string "\Omega".
			IFunction<?> function = functions.get(token.text);
			if (function == null) {
				return new StringLiteralExpr(token.text);
			}
			// A negative arity means no arguments. With arity 2, \frac{a}{b} takes two braced
			// groups, and in \frac x y both x and y are wrapped in braces.
			IExpr[] args = new IExpr[Math.max(function.arity(), 0)];
			for (int i = 0; i < args.length; i++) {
				args[i] = isOp("{") ? primary() : new BracketedExpr(postfix(), '{');
			}
			if (WAIT_FUNCTIONS.contains(token.text)) waitsForUser = true;
			return new FunctionExpr(0, token.text, function, ' ', args);
		}

		IExpr call(String name, IFunction<?> function, IExpr[] args) {
			if (WAIT_FUNCTIONS.contains(name)) waitsForUser = true;
			return new FunctionExpr(0, name, function, ')', args);
		}

		Variable variable(String name) {
			// Every use, including assignment targets and event names, is recorded for the Lambda.
			Variable variable = Variable.make(name, valueMap);
			variables.add(variable);
			return variable;
		}

		IExpr bool(final String name) {
			Value value = new Value(name) {
				@Override
				public String toString() {
					return name;
				}

				@Override
				public void Accept(ExprVisitor exprVisitor) {
					exprVisitor.visit(this);
				}
			};
			// The value is Boolean.valueOf of the name, so only "true" is true.
			value.set(Boolean.valueOf(name));
			return value;
		}
	}

	private List<Token> tokenize(String s) throws SyntaxException {
		List<Token> tokens = new ArrayList<Token>();
		int i = 0, n = s.length();
		while (true) {
			int start = i;
			while (i < n && Character.isWhitespace(s.charAt(i))) i++;
			// Whitespace is dropped but recorded on the token that follows it.
			boolean spaceBefore = i > start;
			if (i >= n) {
				// END sits at position n, so errors at the end report the input length.
				tokens.add(new Token(END, "", n, spaceBefore));
				return tokens;
			}
			char c = s.charAt(i);
			int begin = i;
			int kind;
			String text = null;
			// ".5", "2" and "1.5e-3" are numbers; in "1e" the e has no digits and becomes a
			// separate name, and "1." fails with "Unexpected character '.'".
			if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
				kind = NUM;
				i = digits(s, i);
				if (i + 1 < n && s.charAt(i) == '.' && Character.isDigit(s.charAt(i + 1))) {
					i = digits(s, i + 1);
				}
				if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
					int j = i + 1;
					if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-')) j++;
					if (j < n && Character.isDigit(s.charAt(j))) i = digits(s, j);
				}
			} else if (isNameChar(c, false)) {
				kind = ID;
				while (i < n && isNameChar(s.charAt(i), true)) i++;
			} else if (c == '\'' || c == '"') {
				kind = STR;
				StringBuilder sb = new StringBuilder();
				for (i++; ; i++) {
					if (i >= n) throw new SyntaxException("Unterminated string", s, begin);
					char d = s.charAt(i);
					if (d == c) break;
					// \" \' and \\ stand for the character itself
					if (d == '\\' && i + 1 < n && (s.charAt(i + 1) == c || s.charAt(i + 1) == '\\')) {
						d = s.charAt(++i);
					}
					sb.append(d);
				}
				i++;
				text = sb.toString();
			} else if (c == '\\' && latexMode && i + 1 < n && Character.isLetter(s.charAt(i + 1))) {
				kind = CMD;
				for (i++; i < n && Character.isLetter(s.charAt(i)); i++);
				String command = s.substring(begin, i);
				if (command.equals("\\times") || command.equals("\\cdot")) {
					kind = OP;
					text = "*";
				}
			} else if (i + 1 < n && TWO_CHAR_OPS.contains(s.substring(i, i + 2))) {
				kind = OP;
				i += 2;
			} else if (ONE_CHAR_OPS.indexOf(c) >= 0 || (c == '_' && latexMode)) {
				kind = OP;
				i++;
			} else {
				throw new SyntaxException("Unexpected character '" + c + "'", s, i);
			}
			tokens.add(new Token(kind, text != null ? text : s.substring(begin, i), begin, spaceBefore));
		}
	}

	// Any letter or other non-ASCII character (a unit such as °C, Devanagari) may make up a name
	private boolean isNameChar(char c, boolean inside) {
		// Digits and dots may only continue a name, so "x2" and "Magnet.Strength" are names but
		// "2x" is a number and then a name; in LaTeX mode "x_1" splits into x, _ and 1.
		return Character.isLetter(c) || (c > 127 && !Character.isWhitespace(c)) || (c == '_' && !latexMode)
				|| (inside && (Character.isDigit(c) || c == '.'));
	}

	private static int digits(String s, int i) {
		while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
		return i;
	}
}
