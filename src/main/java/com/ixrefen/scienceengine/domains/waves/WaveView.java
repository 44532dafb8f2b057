/*
 * Connects the wave model to the generic 2D view with the given coordinates and skin, adding
 * nothing of its own.
 */
package com.ixrefen.scienceengine.domains.waves;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.view.AbstractScience2DView;

public class WaveView extends AbstractScience2DView {
	public WaveView(ModelCoords modelCoords, WaveModel waveModel, Skin skin) {
		super(waveModel, modelCoords, skin);
	}
}
