/*
 * Displays the states-of-matter model by passing the model, coordinate mapping and skin straight
 * to the base view, adding no behaviour of its own.
 */
package com.ixrefen.scienceengine.domains.statesofmatter;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.view.AbstractScience2DView;

public class StatesOfMatterView extends AbstractScience2DView {

	public StatesOfMatterView(IScience2DModel statesOfMatterModel,
			ModelCoords modelCoords, int N, Skin skin) {
		super(statesOfMatterModel, modelCoords, skin);
	}
}
