/*
 * Builds one lookup table when the class loads, from the Greek names and the symbol pairs, and
 * answers every lookup from that table.
 */
package com.ixrefen.scienceengine.core.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps LaTeX symbol names (with their backslash, e.g. "\\Omega") to the Unicode characters that
 * formulas are drawn with.
 */
public class Unicode2Latex {
	private static final String[] GREEK = {"Alpha", "Beta", "Gamma", "Delta", "Epsilon", "Zeta",
		"Eta", "Theta", "Iota", "Kappa", "Lambda", "Mu", "Nu", "Xi", "Omicron", "Pi", "Rho", "Sigma",
		"Tau", "Upsilon", "Phi", "Chi", "Psi", "Omega"};
	/**
	 * Each pair is a LaTeX name, backslash included, followed by its text; several names share one
	 * text, as \\le and \\leq do.
	 */
	private static final String[][] SYMBOLS = {
		{"\\times", "\u00D7"}, {"\\cdot", "\u22C5"}, {"\\div", "\u00F7"}, {"\\pm", "\u00B1"},
		{"\\le", "\u2264"}, {"\\leq", "\u2264"}, {"\\ge", "\u2265"}, {"\\geq", "\u2265"},
		{"\\ne", "\u2260"}, {"\\neq", "\u2260"}, {"\\approx", "\u2248"}, {"\\infty", "\u221E"},
		{"\\rightarrow", "\u2192"}, {"\\leftarrow", "\u2190"}, {"\\degree", "\u00B0"},
		{"\\propto", "\u221D"}, {"\\partial", "\u2202"}, {"\\sqrt", "\u221A"}, {"\\sum", "\u2211"},
		{"\\varphi", "\u03C6"}, {"\\varepsilon", "\u03B5"}};
	private static final Map<String, String> LATEX_TO_UNICODE = new HashMap<String, String>();
	static {
		for (int i = 0; i < GREEK.length; i++) {
			// Both Greek blocks have a gap after rho (U+03A2 unassigned, U+03C2 final sigma).
			int offset = i + (i >= 17 ? 1 : 0);
			LATEX_TO_UNICODE.put("\\" + GREEK[i], String.valueOf((char) (0x0391 + offset)));
			// The lower-case key, as \\alpha from Alpha, uses the same offset in the small-letter
			// block.
			LATEX_TO_UNICODE.put("\\" + GREEK[i].toLowerCase(), String.valueOf((char) (0x03B1 + offset)));
		}
		// The pairs are added after the Greek letters, so a pair whose name is already a key
		// replaces that entry.
		for (String[] symbol : SYMBOLS) {
			LATEX_TO_UNICODE.put(symbol[0], symbol[1]);
		}
	}

	/**
	 * Returns the Unicode text of a LaTeX name such as "\\mu", or null when the name is unknown.
	 */
	public static String latexToUnicode(String latexName) {
		// Names are matched exactly, case included, so \\Mu and \\mu give different letters.
		return LATEX_TO_UNICODE.get(latexName);
	}
}
