/*
 * Checks Message lookups. The same key filled with 3 must read as English, then differently and in
 * Devanagari after switching to "hi". An unknown key must come back unchanged, free text must be
 * filled in through getFPMessage, and the fingerprint must ignore extra spaces and line breaks.
 */
package com.ixrefen.scienceengine.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixrefen.scienceengine.BasicMessages;
import com.ixrefen.scienceengine.GdxTestSupport;

import org.junit.Test;

public class MessageTest {

	private static boolean hasDevanagari(String s) {
		for (char c : s.toCharArray()) {
			// U+0900 to U+097F is the Unicode Devanagari block.
			if (c >= '\u0900' && c <= '\u097F') return true;
		}
		return false;
	}

	@Test
	public void messageInEnglishAndHindiWithAnArgument() {
		GdxTestSupport.start();
		Message message = new Message(new BasicMessages());
		String english = message.getMessage("Tutor.NumCards", 3);
		// "{0}" is the placeholder, so its absence shows the argument was substituted.
		assertTrue(english, english.contains("3") && !english.contains("{0}"));
		assertTrue(english, !hasDevanagari(english));

		message.setLanguage("hi");
		assertEquals("hi", message.getLanguage());
		String hindi = message.getMessage("Tutor.NumCards", 3);
		assertTrue(hindi, hindi.contains("3") && hasDevanagari(hindi));
		assertNotEquals(english, hindi);

		// A missing key shows as itself; free text without a translation is itself, filled in
		assertEquals("No.Such.Key", message.getMessage("No.Such.Key"));
		assertEquals("Move it 5 cm", message.getFPMessage("-action", "Move it {0} cm", 5));
		// Two texts that differ only by one word must each keep their own wording.
		assertEquals("Don't move it 5 cm", message.getFPMessage("-action", "Don't move it {0} cm", 5));
		// A double space, a newline and a trailing space must give the same fingerprint as the
		// single-spaced text.
		assertEquals(message.getFingerprint("Move  it {0}\ncm "), message.getFingerprint("Move it {0} cm"));
	}
}
