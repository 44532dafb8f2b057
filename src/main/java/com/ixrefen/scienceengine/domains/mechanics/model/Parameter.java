/*
 * Lists the mechanics settings a tutor can adjust, resolving labels and help text from the game's
 * message bundle by constant name.
 */
package com.ixrefen.scienceengine.domains.mechanics.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.core.model.IParameter;

/**
 * Parameters configurable in the mechanics domain.
 */
public enum Parameter implements IParameter {
	
	Field;

    @Override
    public String toString() {
        return AbstractLearningGame.getMsg().getMessage("Name." + this.name());
    }
    
    @Override
    public Topic getTopic() {
        return Topic.Mechanics;
    }
    
    @Override
    public String getHelpText(Topic topic) {
        // The key uses only the constant's name; the topic argument is not consulted.
        return AbstractLearningGame.getMsg().getMessage("Help." + this.name());
    }

	/**
	 * Matches on name alone and returns null when no constant shares cType's name.
	 */
	public static Parameter valueOf(IComponentType cType) {
		for (Parameter componentType : values()) {
			if (componentType.name().equals(cType.name())) {
				return componentType;
			}
		}
		return null;
	}
}
