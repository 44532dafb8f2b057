/*
 * Gives train magnets an actor type of their own and leaves all behaviour to MagnetActor, which
 * receives the body and texture region unchanged.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.view;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixrefen.scienceengine.core.model.Science2DBody;

/**
 * A train magnet, shaded by its strength as any magnet; like every body with a size, it is drawn
 * at the size its strength gives it.
 */
public class TrainMagnetActor extends MagnetActor {

	public TrainMagnetActor(Science2DBody body, TextureRegion region) {
		super(body, region);
	}
}
