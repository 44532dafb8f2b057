/*
 * Exercises the rules language parser in two setups: a plain parser for statements and variable
 * look-ups, and a LaTeX-mode parser that also allows the serializer's operator functions. Both get
 * a System_Event function that compares a variable's name to currentEvent, and a Speak function,
 * before any expression is parsed. Parsed input comes back as Lambdas evaluated by the value type
 * asked for (fvalue, bvalue, svalue, vvalue). The plain parser's variables are cleared before each
 * test.
 */
package com.ixrefen.scienceengine.core.rules.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules language through Parser, set up as RulesProcessor.createParser and getLatexParser do:
 * rule conditions and formulas go through the LaTeX parser, actions through parseStatements.
 */
public class ParserTest {
	private Parser parser;
	private Parser latexParser;
	/**
	 * The event name System_Event matches against; null until a test sets it.
	 */
	private String currentEvent;

	@Before
	public void setUp() {
		parser = createParser();
		latexParser = createParser();
		latexParser.setLatexMode(true);
		Map<String, IFunction<?>> functions = new HashMap<String, IFunction<?>>();
		for (ExprLatexSerializer.Operator op : ExprLatexSerializer.Operator.values()) {
			// Each serializer operator is registered by its name with its arity, so LaTeX formulas
			// that use it parse.
			functions.put(op.name, new AbstractFunction<>(op.arity));
		}
		latexParser.allowFunctions(functions);
		parser.clearVariables();
	}

	private Parser createParser() {
		Parser parser = new Parser();
		Map<String, IFunction<?>> functions = new HashMap<String, IFunction<?>>();
		// Matches when the current event has the variable's name, like RulesProcessor's simple match
		functions.put("System_Event", new AbstractFunction<Boolean>(-1) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				// The first argument must be a Variable; the cast fails for any other expression.
				return ((Variable) args[0]).name().equals(currentEvent);
			}
		});
		functions.put("Speak", new AbstractFunction<Boolean>(-1, String.class) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				// Speak is declared with a String argument type, checks its arguments through
				// validateArgs, then always returns true.
				validateArgs(args);
				return true;
			}
		});
		parser.allowFunctions(functions);
		return parser;
	}

	private Parser.Lambda parse(String s) throws SyntaxException {
		// parse goes through the LaTeX parser, as rule conditions and formulas do.
		return latexParser.parseString(s, null);
	}

	@Test
	public void evaluatesArithmeticComparisonsConditionalsVectorsAndStrings() throws SyntaxException {
		// By precedence: 3^2 = 9, 2*9 = 18, 8/4 = 2, 2%3 = 2, so 1 + 18 - 2 = 17.
		assertEquals(17f, parse("1 + 2 * 3 ^ 2 - 8 / 4 % 3").fvalue(), 1e-6);
		// Power groups to the right: 3^2 = 9 first, then 2^9 = 512.
		assertEquals(512f, parse("2 ^ 3 ^ 2").fvalue(), 1e-6);
		// Unary minus binds looser than power: -(2^2) = -4.
		assertEquals(-4f, parse("-2 ^ 2").fvalue(), 1e-6);
		assertEquals(9f, parse("(1 + 2) * 3").fvalue(), 1e-6);

		assertTrue(parse("3 > 2 and not 1 >= 2").bvalue());
		assertFalse(parse("1 = 2 or 2 <> 2").bvalue());
		assertTrue(parse("not false and true").bvalue());
		// Single and double quotes both make strings, and equal contents compare equal.
		assertTrue(parse("'on' = \"on\"").bvalue());

		assertEquals("yes", parse("2 > 1 ? 'yes' : 'no'").svalue());
		assertEquals(20f, parse("2 < 1 ? 10 : 20").fvalue(), 1e-6);

		assertEquals(5f, parse("[4, 5, 6][1]").fvalue(), 1e-6);
		// Index 3 is past the three given components and gives NaN rather than an error.
		assertTrue(Float.isNaN(parse("[4, 5, 6][3]").fvalue()));
		float[] vector = parse("[4, 5]").vvalue();
		// Unused components are NaN, which is how DataSeries counts a vector's dimension
		assertEquals(Arrays.asList(4f, 5f, Float.NaN), Arrays.asList(vector[0], vector[1], vector[2]));

		assertEquals("Hello World", parse("'Hello ' + \"World\"").svalue());
	}

	@Test
	public void runsStatementListsWithAssignments() throws SyntaxException {
		// Statements are separated by semicolons and run in order; Y reads X's value from the
		// earlier assignment, since the variables live in the parser.
		List<Parser.Lambda> statements = parser.parseStatements("X = 2; Y = X * 3; Speak('msg', Y)", null);
		assertEquals(3, statements.size());
		for (Parser.Lambda statement : statements) {
			statement.bvalue();
		}
		assertEquals(6f, parser.parseString("Y", null).fvalue(), 1e-6);
		// Only the Speak call is marked as waiting for the user; the assignment is not.
		assertFalse(statements.get(1).needsToWaitForUser());
		assertTrue(statements.get(2).needsToWaitForUser());

		// A JSON array of actions arrives as its JSON text
		statements = parser.parseStatements("[\"Z = 'on'\",\"Speak(\\\"msg\\\")\"]", null);
		assertEquals(2, statements.size());
		statements.get(0).bvalue();
		assertEquals("on", parser.parseString("Z", null).svalue());
	}

	@Test
	public void matchesRuleEventsOnDottedCalls() throws SyntaxException {
		// Dotted calls become variables named with the dot, and their arguments such as Body
		// become variables too, in source order.
		Parser.Lambda events = parse("[A.Collision(Body), B.Decay()]");
		List<String> names = new ArrayList<String>();
		for (Variable variable : events.getVariables()) {
			names.add(variable.name());
		}
		assertEquals(Arrays.asList("A.Collision", "Body", "B.Decay"), names);
		// With no current event nothing matches; once B.Decay is current the list evaluates true.
		assertFalse(events.bvalue());
		currentEvent = "B.Decay";
		assertTrue(events.bvalue());
	}

	@Test
	public void serializesLatexFormulas() throws SyntaxException {
		List<Object> table = new ArrayList<Object>();
		// The serializer appends to table: plain tokens as strings, commands as nested lists, and
		// juxtaposed terms separated by "\\+".
		parse("\\frac{a + 1}{b} = x^2_1 \\vec{B} \\Omega").Accept(new ExprLatexSerializer(latexParser, table));
		// \\supsub holds the superscript, a null slot, then the subscript; \\vec wraps its
		// argument in empty strings; \\Omega comes out as the Greek letter itself.
		List<Object> expected = Arrays.<Object>asList(
				Arrays.asList("\\frac", Arrays.asList("a", " + ", "1"), Arrays.asList("b")),
				" = ", "x", Arrays.asList("\\supsub", Arrays.asList("2"), null, Arrays.asList("1")),
				"\\+", Arrays.asList("\\vec", "", "B", ""), "\\+", "\u03A9");
		assertEquals(expected, table);
	}

	@Test
	public void rejectsBadInput() {
		// A trailing operator, an unclosed bracket, a function that was never allowed, an unclosed
		// quote and two operands with no operator must each fail, with the input quoted in the
		// message.
		for (String input : new String[] {"1 +", "(1 + 2", "Foo(1)", "'open", "1 2"}) {
			try {
				parser.parseString(input, null);
				fail("parsed: " + input);
			} catch (SyntaxException e) {
				assertTrue(e.getMessage().contains(input));
			}
		}
	}
}
