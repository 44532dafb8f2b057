/*
 * A model bound to the root topic that adds nothing to its parent.
 */
package com.ixrefen.scienceengine.core.model;

import com.ixrefen.scienceengine.Topic;

public class RootModel extends AbstractScience2DModel {
    public RootModel() {
        super(Topic.ROOT);
    }
}
