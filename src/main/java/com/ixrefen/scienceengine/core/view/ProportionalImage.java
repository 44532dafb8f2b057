package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * 表演者不会拉伸他的形象，反而会形成比例。
 * <p>
 * Actor that does not stretch its image to full size, rather forms in proportion.
 *
 */
public class ProportionalImage extends Table {
	
	private Image image;

	public ProportionalImage(Image image) {
		this.image = image;
		setClip(true);
	}

	@Override
	public void setSize (float width, float height) {
		super.setSize(width, height);
		float w = image.getPrefWidth();
		float h = image.getPrefHeight();
		float sw = width/w;
		float sh = height/h;
		// Uses the larger scale so the image covers the whole area keeping its aspect ratio.
		// Clipping hides the overflow, e.g. 100x50 into 100x100 is scaled by 2 to 200x100.
		float scale = Math.max(sw, sh);
		image.setSize(scale * w, scale * h);
		image.setPosition(width/2 - image.getWidth()/2, height/2 - image.getHeight()/2);
		// Called on every resize; the same image is added again.
		super.addActor(image);
	}

}
