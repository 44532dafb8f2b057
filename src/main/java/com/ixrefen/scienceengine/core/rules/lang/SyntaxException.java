/*
 * Carries the parser's error with the character position and the whole input appended, e.g.
 * "Expected ')', input ended at position 5 in: f(2+3".
 */
package com.ixrefen.scienceengine.core.rules.lang;

/**
 * Thrown by the Parser for input that is not an expression; the message tells what was wrong,
 * where, and in which input.
 */
public class SyntaxException extends Exception {
	private static final long serialVersionUID = 1L;

	public SyntaxException(String message, String input, int position) {
		super(message + " at position " + position + " in: " + input);
	}
}
