/*
 * Plain holder pairing a token with its channel key, with package-visible fields and no behavior.
 */
package com.ixrefen.scienceengine.core.channel;

public class TokenContainer {
	String token;
	String channelKey;
}
