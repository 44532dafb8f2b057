/*
 * Lists the states-of-matter component types, with display names looked up from the game's
 * messages and a lookup from any IComponentType by its name.
 */
package com.ixrefen.scienceengine.domains.statesofmatter.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.IComponentType;

public enum ComponentType implements IComponentType {
    MoleculeBox;

    public String toString() {
        return AbstractLearningGame.getMsg().getMessage("Name." + name());
    }

    /**
     * Matches only on name(), so a constant from another enum with the same name maps here;
     * returns null when no constant matches.
     */
    static public ComponentType valueOf(IComponentType cType) {
        for (ComponentType ctType : ComponentType.values()) {
            if (ctType.name().equals(cType.name())) {
                return ctType;
            }
        }
        return null;
    }

    public Topic getTopic() {
        return Topic.StatesOfMatter;
    }
}
