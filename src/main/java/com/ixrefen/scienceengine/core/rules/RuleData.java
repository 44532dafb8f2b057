/*
 * Serializable plain data holding one rule as text, with a type that defaults to System. Instances
 * sort by the declaration order of RuleType, from Learning to System.
 */
package com.ixrefen.scienceengine.core.rules;

import java.io.Serializable;

public class RuleData implements Serializable, Comparable<RuleData> {
    public String events;
    public String condition;
    public String actions;
    public String activeText;
    public RuleType type = RuleType.System;

    // Ordering of rule types
    public static enum RuleType {Learning, Success, Failure, Hint, System};

    @Override
    public int compareTo(RuleData that) {
        return Integer.compare(this.type.ordinal(), that.type.ordinal());
    }
}
