/*
 * Holds three public string constants: a service key, a token key and a user suffix.
 */
package com.ixrefen.scienceengine;

public class LMS {
	public static final String EDMODO = "edmodo";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String USER_SUFFIX = "@learner.example";
}
