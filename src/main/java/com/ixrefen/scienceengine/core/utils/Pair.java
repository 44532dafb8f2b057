/*
 * Holds two public, mutable values; its text is the text of the second value, so "null" when
 * second is null.
 */
package com.ixrefen.scienceengine.core.utils;

/**
 * A pair of values; shown (e.g. in a SelectBox) by its second value.
 */
public class Pair<A, B> {
    public A first;
    public B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public String toString() {
        return String.valueOf(second);
    }
}
