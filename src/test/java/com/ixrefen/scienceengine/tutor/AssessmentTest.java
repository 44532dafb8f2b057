/*
 * Checks getGrade on stats arrays. At 20% progress the grade is "?" even with a full score. At
 * 100% a score of 0.9 grades A, and at 50% a score of 0.3 grades C.
 */
package com.ixrefen.scienceengine.tutor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AssessmentTest {

	@Test
	public void gradeIsTheScoreOnceEnoughIsDone() {
		// stats: [2] progress %, [6] score 0..1
		assertEquals("?", Assessment.getGrade(new float[] {1, 1, 20, 0, 0, 0, 1f}));
		assertEquals("A", Assessment.getGrade(new float[] {1, 1, 100, 0, 0, 0, 0.9f}));
		assertEquals("C", Assessment.getGrade(new float[] {1, 1, 50, 0, 0, 0, 0.3f}));
	}
}
