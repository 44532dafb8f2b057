package com.ixrefen.scienceengine.tutor;

public class Assessment {
	/**
	 * Indexed by getAssessment's 0..5 result; 0 maps to D and 5 to A.
	 */
	private static String[] GRADE_VALUE = { "D", "C", "C", "B", "A", "A" };
	
    private static float clamp(float value, float min, float max) {
		return (value < min) ? min : ((value > max) ? max : value);
	}

	/**
     * Convert a score to an assessment value between 0 and 5.
     * 
     * @param score value expected between 0 and 1
     * @return 0..5 for 0 to 1
     */
	public static int getAssessment(float score) {
		// Example: score 0.7 gives round(3.5) = 4, which is grade "A".
		return Math.round(5.0f * clamp(score, 0.0f, 1.0f));
	}

	public final static String getGrade(float[] stats) {
		String grade;
		float progress = stats[2];
		// Under 33% progress there is too little done to grade, so "?" is returned.
		if (progress < 33) 
			grade = "?";
		else {
			float score = stats[6];
			int gradeNum = getAssessment(score);
			grade = GRADE_VALUE[gradeNum];
		}
		return grade;
	}
}
