/*
 * Gives the energy topic its view: the electromagnetism view drawing the given EnergyModel with
 * the given coordinates and skin.
 */
package com.ixrefen.scienceengine.domains.energy;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.domains.electromagnetism.ElectroMagnetismView;

public class EnergyView extends ElectroMagnetismView {

    public EnergyView(ModelCoords modelCoords, EnergyModel energyModel, Skin skin) {
        super(energyModel, modelCoords, skin);
    }
}
