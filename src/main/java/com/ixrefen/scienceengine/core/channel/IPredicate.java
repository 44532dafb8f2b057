/*
 * Single-method test that reports whether a candidate of type T matches.
 */
package com.ixrefen.scienceengine.core.channel;

public interface IPredicate<T> {
    boolean apply(T candidate);
}
