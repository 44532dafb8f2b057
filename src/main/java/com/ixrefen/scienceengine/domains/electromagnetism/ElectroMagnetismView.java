/*
 * Builds the electromagnetism screen by handing its model, coordinate mapping and skin unchanged
 * to ElectricityView, so it draws and behaves as that view does.
 */
package com.ixrefen.scienceengine.domains.electromagnetism;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.domains.electricity.ElectricityView;

/**
 * View for the electromagnetism topic; all behaviour comes from ElectricityView.
 */
public class ElectroMagnetismView extends ElectricityView {
	public ElectroMagnetismView(ElectroMagnetismModel model, ModelCoords modelCoords, Skin skin) {
		super(model, modelCoords, skin);
	}
}
