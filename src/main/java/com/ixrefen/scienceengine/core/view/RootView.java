/*
 * Science2D view for the root model, passing the model, coordinates and skin unchanged to
 * AbstractScience2DView.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.RootModel;

public class RootView extends AbstractScience2DView {

	public RootView(ModelCoords modelCoords, RootModel rootModel, Skin skin) {
		super(rootModel, modelCoords, skin);
	}

}
