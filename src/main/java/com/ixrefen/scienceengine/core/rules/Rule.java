/*
 * Holds one parsed rule: an event expression, an optional condition and any number of action
 * statements, all parsed from RuleData text in the constructor. The owning rules processor must
 * call initialize to bind these to the tutor before isApplicable is used. isApplicable then tests
 * the events and the condition and, when both pass, binds the matching event bodies into the
 * actions. The fired and disabled flags are set from outside, and compareTo sorts rules by the
 * parent tutor's type, then by rule type, then by whether they have fired.
 */
package com.ixrefen.scienceengine.core.rules;

import com.badlogic.gdx.Gdx;
import com.ixrefen.scienceengine.core.rules.lang.IValueMap;
import com.ixrefen.scienceengine.core.rules.lang.Parser;
import com.ixrefen.scienceengine.core.rules.lang.Variable;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Rule representing the execution of one or more actions if the corresponding
 * events are satisfied and the condition holds true. Rules are ordered by
 * tutor type, rule type and whether they have fired.
 */
public class Rule implements Comparable<Rule> {
    
    public final RuleData.RuleType ruleType;
    private final Parser.Lambda events;
    private final Parser.Lambda condition;
    private List<Parser.Lambda> actions;
    private final IDoneCallback<Event> successCallback;
    private boolean isDisabled;
    private boolean hasFired;
    private final ITutor tutor;
    private final String ruleStr;
    private final int scope;
    private final String activeText;
    
    /**
     * The processor's variables are cleared before parsing so that this rule's parse does not
     * carry over earlier variables. The events text is wrapped in brackets so it parses as a
     * single list expression. If action parsing throws, the error is logged and the rule keeps an
     * empty action list instead of failing construction.
     */
    Rule(RulesProcessor rulesProcessor, ITutor tutor, RuleData ruleData, int scope, IValueMap scriptBindings, IDoneCallback<Event> successCallback) {
        this.actions = new ArrayList<>();
        this.tutor = tutor;
        // Joins events, condition and active text with colons for toString; a missing part shows
        // as the text null.
        this.ruleStr = ruleData.events + ":" + ruleData.condition + ":" + ruleData.activeText;
        this.scope = scope;
        this.activeText = ruleData.activeText;
        this.ruleType = ruleData.type;
        rulesProcessor.clearVariables();
        this.events = ruleData.events != null ? rulesProcessor.parse("[" + ruleData.events + "]", scriptBindings)
                : null;
        this.condition = ruleData.condition != null 
                ? rulesProcessor.parse(ruleData.condition, scriptBindings)
                : null;
        if (ruleData.actions != null) {
            Gdx.app.debug("com.ixrefen.scienceengine", "Parsing action: " + ruleData.actions);
            try {
                this.actions.addAll(rulesProcessor.parseStatements(ruleData.actions, scriptBindings));
            } catch (RuntimeException e) {
            	Gdx.app.error("com.ixrefen.scienceengine", "Error in parsing actions: " + ruleData.actions, e);
            }
        }
        this.successCallback = successCallback;
    }
    
    /**
     * Whether the rule was fired in the last pass through the rule list.
     */
    public void setFired(boolean hasFired) {
        this.hasFired = hasFired;
    }

    public boolean hasFired() {
        return hasFired;
    }

    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
    }
    
    public boolean isDisabled() {
        return isDisabled;
    }
    
    void initialize(RulesProcessor rulesProcessor) {
        // bind variables and build event, condition and action graphs
        rulesProcessor.bind(events, getTutor(), false);
        if (condition != null) {
            // The condition is evaluated once, right after binding; its result is not kept here.
            rulesProcessor.bind(condition, getTutor(), true);
            condition.bvalue();
        }
        if (actions.size() > 0) {
            // Every action is bound here. Event bodies are bound into them later in
            // isApplicable.
            for (Parser.Lambda action: actions) {
                rulesProcessor.bind(action, getTutor(), true);
            }
        }
    }
    
    /**
     * Checks run in a fixed order. A disabled rule never applies, and a Success rule that has
     * fired applies without any further checks. Otherwise the event expression, when present, must
     * be true. Only then is the condition checked, with the event bodies bound into it; a rule
     * without events binds none.
     */
    public boolean isApplicable(RulesProcessor rulesProcessor) {
        if (isDisabled()) return false;
        // Success rules that have already fired stay applicable
        if (hasFired() && this.ruleType == RuleData.RuleType.Success) {
            return true;
        }

        if (events != null && ! events.bvalue()) return false;
        Collection<Variable> eventVariables;
        if (events != null) {
            eventVariables = events.getVariables();
        } else {
            eventVariables = Collections.emptyList();
        }
        rulesProcessor.bindEventBodies(condition, eventVariables);
        if (condition == null || condition.bvalue()) {
            // Event bodies are bound into the actions only when the rule applies, so the actions
            // work on the bodies from the matching events.
            for (Parser.Lambda action: actions) {
                rulesProcessor.bindEventBodies(action, eventVariables);
            }
            return true;
        }
        return false;
    }
            
    IDoneCallback<Event> getSuccessCallback() {
        return successCallback;
    }

    ITutor getTutor() {
        return tutor;
    }
    
    public String toString() {
        return ruleStr;
    }

    public int getScope() {
        return scope;
    }

    public List<Parser.Lambda> getActions() {
        return actions;
    }

    public String getActiveText() {
        return activeText;
    }

    public RuleData.RuleType getType() {
        return ruleType;
    }

    @Override
    public int compareTo(Rule that) {
        // order by tutor type - TutorType.Array is lower than everything
        final ITutor.ITutorType thisTutorType = this.getTutor().getParentTutor().getType();
        final ITutor.ITutorType thatTutorType = that.getTutor().getParentTutor().getType();
        // Two Array-type parent tutors compare equal whatever their rule types. Both rules need a
        // parent tutor, or this call fails.
        if (thisTutorType == TutorType.Array || thatTutorType == TutorType.Array) {
            if (thisTutorType == thatTutorType) {
                return 0;
            }
            return thisTutorType == TutorType.Array ? -1 : 1;
        }
        // Outside Array tutors, rules sort by lower RuleType ordinal first, so Learning comes
        // before Success. Within one type, unfired rules come before fired ones, because false
        // compares lower than true.
        int compareType = Integer.compare(this.getType().ordinal(), that.getType().ordinal());
        if (compareType == 0) {
            return Boolean.compare(this.hasFired(), that.hasFired());
        }
        return compareType;
    }

    /**
     * True only when the rule was built with an events string.
     */
    public boolean isEventBased() {
        return events != null;
    }
}
