/*
 * Contract for a component type: its name, topic and display string.
 */
package com.ixrefen.scienceengine.core.model;

import com.ixrefen.scienceengine.Topic;

public interface IComponentType {
    public String name();
    
    public Topic getTopic();

    public String toString();
}
