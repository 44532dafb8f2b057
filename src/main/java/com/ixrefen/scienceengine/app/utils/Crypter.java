/*
 * Produces salted SHA-1 hashes, as lower-case hex, for values the server checks by hashing the
 * same parts itself. The salt and the ":" join must match the server exactly.
 */
package com.ixrefen.scienceengine.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes for links the server checks (e.g. the dashboard link): the server recomputes the same
 * hash from the same parts.
 */
public class Crypter {
    private static final String SALT = "ScienceEngine";

    /**
     * SHA-1 (hex, lower case) of the salt followed by the parts, each part preceded by ":".
     * e.g. saltedSha1Hash("a", "b") = sha1hex("ScienceEngine:a:b").
     */
    public static String saltedSha1Hash(String... parts) {
        StringBuilder s = new StringBuilder(SALT);
        for (String part : parts) {
            // Every part gets a leading ":", so no parts gives the hash of the salt alone, and a
            // null part is added as the text "null".
            s.append(':').append(part);
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(s.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two lower-case hex digits. The mask after the shift drops the
                // sign bits, so byte 0xA3 gives "a3" rather than a negative digit.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are turned into unchecked ones, since a Java runtime is
            // expected to provide SHA-1 and UTF-8.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
