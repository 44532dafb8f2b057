/*
 * Electricity view that passes its model, coordinate mapping and UI skin straight to the shared 2D
 * view base and adds nothing.
 */
package com.ixrefen.scienceengine.domains.electricity;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.view.AbstractScience2DView;

public class ElectricityView extends AbstractScience2DView {
    public ElectricityView(ElectricityModel model, ModelCoords modelCoords, Skin uiSkin) {
        super(model, modelCoords, uiSkin);
    }
}
