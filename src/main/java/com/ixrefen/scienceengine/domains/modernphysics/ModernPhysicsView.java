package com.ixrefen.scienceengine.domains.modernphysics;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.domains.electricity.ElectricityView;

/**
 * Shows a modern physics model using the electricity view unchanged; the constructor only narrows
 * the model type it accepts.
 */
public class ModernPhysicsView extends ElectricityView {

	public ModernPhysicsView(ModernPhysicsModel modernPhysicsModel,
			ModelCoords modelCoords, Skin skin) {
		super(modernPhysicsModel, modelCoords, skin);
	}

}
