/*
 * Declares the find, start, end and group operations of a regex matcher.
 */
package com.ixrefen.scienceengine.core.utils;

public interface IRegexMatcher {

    public int end();

    public boolean find();

    public String group(int i);

    public int start();

}
