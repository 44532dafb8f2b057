package com.ixrefen.scienceengine.core.utils;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.controller.IModelConfig;

/**
 * Utility class to hold a Pair of a value and its label (String).
 * The trick: it uses the first as key and second as value.
 */
public class LocalizedString extends Pair<String, String> {

    /** Create a pair consisting of the parameter value and the localized value.
     * Caution: This assumes that the localized string looks up .properties file 
     * using the name of the parameter as part of the lookup key.
     */
    public LocalizedString(IModelConfig<?> config, String value) {
        // The message key is the parameter name, then a dot, then the value, so that key must
        // exist in the message bundle.
        super(value, AbstractLearningGame.getMsg().getMessage(
                config.getParameter().name() + "." + value));
    }

    public LocalizedString(Enum<?> val) {
        super(val.name(), AbstractLearningGame.getMsg().getMessage(
                val.getClass().getSimpleName() + "." + val.name()));
    }
    
    public LocalizedString(String u, String f) {
        super(u, f);
    }

    /**
     * toString returns the localized text, while getText returns the untranslated key.
     */
    public String toString() {
        return second;
    }

    public String getText() {
        return first;
    }

    /**
     * Equality and hashing use only the key, so two entries with the same key but different labels
     * are equal; a null key makes hashCode throw.
     */
    @Override
    public int hashCode() {
        return first.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof LocalizedString) || first == null)
            return false;
        LocalizedString that = (LocalizedString) o; 
        return this.first.equals(that.first);
    }
}
