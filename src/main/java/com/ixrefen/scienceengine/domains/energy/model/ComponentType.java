package com.ixrefen.scienceengine.domains.energy.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.IComponentType;

/**
 * Energy component types; the constant names are matched against type strings from the model and
 * controller.
 */
public enum ComponentType implements IComponentType {
    Energy;

    @Override
    public String toString() {
        // Display name is looked up as "Name." plus the constant name, e.g. "Name.Energy".
        return AbstractLearningGame.getMsg().getMessage("Name." + this.name());
    }

    /**
     * Returns the constant of this type whose name matches the name of the
     * given component type, or null if there is none.
     */
    public static ComponentType valueOf(IComponentType enumType) {
        for (ComponentType cType : ComponentType.values()) {
            // Matching is by name only, so a type from another domain with the same name maps to
            // this constant.
            if (cType.name().equals(enumType.name()))
                return cType;
        }
        return null;
    }

    @Override
    public Topic getTopic() {
        return Topic.Energy;
    }
}
