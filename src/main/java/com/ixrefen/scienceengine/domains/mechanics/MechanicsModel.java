/*
 * Supplies the mechanics topic's model. It turns the SimpleBody and SpringBalance type names into
 * bodies at the given x, y and rotation. For these two types, z and is3D are not used.
 */
package com.ixrefen.scienceengine.domains.mechanics;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.domains.mechanics.model.ComponentType;
import com.ixrefen.scienceengine.domains.mechanics.model.SimpleBody;
import com.ixrefen.scienceengine.domains.mechanics.model.SpringBalance;

public class MechanicsModel extends AbstractScience2DModel {

    public MechanicsModel() {
        super(Topic.Mechanics);
    }
	
    @Override
    protected Science2DBody createScience2DBody(String name, String type, 
                                                boolean is3D, float x, float y, float z,
                                                float rotation) {
        ComponentType componentType;
        try {
            // Other type names throw and are built by the base model instead.
            componentType = ComponentType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return super.createScience2DBody(name, type, is3D, x, y, z, rotation);
        }
        Science2DBody userObject;
        switch(componentType) {
        case SimpleBody: 
            userObject = new SimpleBody(this, name, x, y, rotation);
            break;
        case SpringBalance:
            userObject = new SpringBalance(this, name, x, y, rotation);
            break;
        // Any other mechanics component type gets a null body.
        default: userObject = null;
        }
        return userObject;
    }
}
