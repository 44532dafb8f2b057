/*
 * Packs numbers into short codes of 6-bit digits drawn from a 64-character alphabet, with a check
 * character. A bonus code holds an id, most significant digit first, and ends in a character that
 * combines id % 7 with a month slot from 0 to 8. Decoding returns the id, -1 for a bad length or
 * check, or -2 when the slot is neither the current one nor the one after it. A course code joins
 * school and course digits, least significant first, with '-' and ends in a (school² + course) %
 * 64 check. The month slot counts 30-day months from a fixed second count.
 */
package com.ixrefen.scienceengine.app.utils;

public class ReferralUtil {
	private static final String BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final int SHIFT = 6;
    private static final char[] BASE64_CHARTAB = BASE64_CHARS.toCharArray();

    public static long getReferrerIdFromBonusCode(String bonusCode, long currentTimeMillis) {
        // Codes shorter than 5 characters are rejected, and computeBonusCode always produces at
        // least 5 (4 or more digits plus the check).
        if (bonusCode == null || bonusCode.length() < 5) return -1;
        int len = bonusCode.length();
        long id = 0;
        for (int i = 0; i < len - 1; i++) {
            id = (id << SHIFT) + BASE64_CHARS.indexOf(bonusCode.charAt(i));
        }
        int checkAndIssue = BASE64_CHARS.indexOf(bonusCode.charAt(len - 1));
        // The last character's index packs created*7 + check, so index 15 gives created 2 and
        // check 1. With check under 7 and created under 9, the largest index is 62.
        int created = checkAndIssue / 7;
        int check = checkAndIssue % 7;
        if (check != id % 7) return -1;
        
        System.out.println("id = " + id);
        System.out.println("created = " + created);
        long nowEpochMonths = getNowEpochMonths(currentTimeMillis);
        long currentMod = nowEpochMonths % 9;
        if (! (created == currentMod || created == (currentMod+1)%9)) {
            return -2;
        }
        return id;
    }

    public static String encodeCourseId(int schoolId, int courseId) {
        StringBuffer buf = new StringBuffer();
        // Digits are emitted least significant first, with at least three even for small values,
        // so 65 (1*64 + 1) becomes "BBA".
        for (int i=0, n=schoolId; (n!=0) || i<=2; i++, n>>>= SHIFT) {
        		buf.append(BASE64_CHARTAB[n & ((1<<SHIFT)-1)]);
        }
        buf.append('-');
        for (int i=0, n=courseId; (n!=0) || i<=2; i++, n>>>= SHIFT) {
        		buf.append(BASE64_CHARTAB[n & ((1<<SHIFT)-1)]);
        }
        // For school 65 and course 1, (4225 + 1) % 64 = 2 gives 'C', and the full code is
        // "BBA-BAAC".
        byte check = (byte) ((schoolId*schoolId + courseId) % 64);
        buf.append((BASE64_CHARTAB[check & ((1<<SHIFT)-1)]));
        return buf.toString();
    }

    public static int[] decodeCourseId(String courseCode) {
        int[] result = null;
		if (courseCode == null || courseCode.length() < 5) return result;
        int len = courseCode.length();
        int i;
        int id = 0;
        // Walking left from just before the check character reverses the little-endian digits, so
        // "BAA" reads back as 1. The loop stops at '-'.
        for (i = len - 2; i >= 0; i--) {
            char c;
            if ((c = courseCode.charAt(i)) == '-') break;
            id = (id << SHIFT) + BASE64_CHARS.indexOf(c);
        }
        int schoolId = 0;
        // The first decrement steps over the '-'. If there is no '-', i is already -1 and schoolId
        // stays 0.
        for (i--; i >= 0; i--) {
            schoolId = (schoolId << SHIFT) + BASE64_CHARS.indexOf(courseCode.charAt(i));
        }
        int check = BASE64_CHARS.indexOf(courseCode.charAt(len-1));
        if (check != (schoolId*schoolId + id) % 64) return result;
        
        System.out.println("schoolid = " + schoolId);
        System.out.println("courseid = " + id);
        result = new int[] {schoolId, id};
        return result;
    }

    public static String computeBonusCode(long id, long currentTimeMillis) {
        long nowEpochMonths = getNowEpochMonths(currentTimeMillis) % 9;
        // With the slot from 0 to 8 and id % 7 from 0 to 6, the check fits in one 6-bit digit.
        byte check = (byte) (nowEpochMonths * 7 + ((id % 7)));
        StringBuffer buf = new StringBuffer();
        buf.append(BASE64_CHARTAB[check & ((1<<SHIFT)-1)]);
        int i = 0;
        // At least four digits are written, least significant first, after the check. Reversing
        // then puts the most significant digit first and the check last, so id 1 in slot 2 gives
        // "PBAAA" and then "AAABP".
        for (long n = id; (n!=0) || i<=3; i++, n>>>= SHIFT) {
        		buf.append(BASE64_CHARTAB[(int) (n & ((1<<SHIFT)-1))]);
        }
        return buf.reverse().toString();
        
    }

    public static String computePromoCode(long schoolId, long currentTimeMillis) {
        // The school id is moved to the upper 32 bits, so decoding the code with
        // getReferrerIdFromBonusCode returns schoolId << 32.
        return computeBonusCode(schoolId<<32, currentTimeMillis);
    }

    private static final int getNowEpochMonths(long currentTimeMillis) {
    		long durationSeconds = currentTimeMillis/1000 - 1420070400; // Value of 2015-Jan-1 0:00, 0
    	    // Every month counts as 2,592,000 seconds, and the division truncates, so a partial
    	    // month adds nothing.
    	    long monthSeconds = 30*24*60*60;   // Estimate 30 days month
    		return (int) (durationSeconds/monthSeconds); 
    }
}
