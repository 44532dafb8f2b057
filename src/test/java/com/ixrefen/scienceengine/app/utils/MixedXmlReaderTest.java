/*
 * Checks ActiveText.stripActiveText on mixed markup: tags such as b are dropped while their text
 * stays in place, and a formula's text is kept, set off by spaces.
 */
package com.ixrefen.scienceengine.app.utils;

import static org.junit.Assert.assertEquals;

import com.ixrefen.scienceengine.GdxTestSupport;
import com.ixrefen.scienceengine.tutor.ActiveText;

import org.junit.Test;

/** Active text is read by ScreenUtils.MixedXmlReader: text runs in order, formulas verbatim. */
public class MixedXmlReaderTest {

	@Test
	public void activeTextKeepsItsTextRunsInOrder() {
		GdxTestSupport.start();
		assertEquals("Press start now x^2 ",
				ActiveText.stripActiveText("Press <b>start</b> now<formula>x^2</formula>"));
		assertEquals("!", ActiveText.stripActiveText("Press <b>start"));
	}
}
