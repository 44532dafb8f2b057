/*
 * Draws the set text as a scrolling title through a tilted perspective camera. act() moves the
 * camera along y by SCROLL_SPEED units per second until it passes -5. draw() flushes the batch,
 * uses the camera's combined matrix rotated 45 degrees about x, draws the text as a wide centred
 * wrapped block, and flushes again. setText and reset() put the camera back at y = -30.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.FontManager;

public class Introduction extends Group {

	/**
	 * In camera units per second along y; moving from -30 to -5 covers 25 units, about 25 / 2.2 ≈
	 * 11.4 s.
	 */
	private static final float SCROLL_SPEED = 2.2f;  
    private final PerspectiveCamera perspectiveCamera;
    private final BitmapFont bitmapFont;
	private String text;
	public Introduction(Topic topic, Skin skin) {
		setName("Introduction");
		float fieldOfView = 90;
		// The viewport is 10 units wide with height scaled by the screen aspect ratio. For
		// example, 1280x800 gives 10 by 6.25, using floating-point division of height*10 by width.
		perspectiveCamera = new PerspectiveCamera(fieldOfView, 10, Gdx.graphics.getHeight() * 10f / Gdx.graphics.getWidth());
		FontManager fontManager = new FontManager(AbstractLearningGame.getPlatformAdapter());
		bitmapFont = fontManager.loadFont("en", ScreenCoords.FontStyle.RegularHuge);
		bitmapFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		bitmapFont.setUseIntegerPositions(false);
		// The font is scaled down to 0.08 because the camera's viewport is only 10 units wide.
		bitmapFont.getData().setScale(.08f);
		bitmapFont.setColor(Color.RED);
		reset();
	}
	
	public void reset() {
		perspectiveCamera.position.set(0, -30, 20);
		perspectiveCamera.lookAt(0, 0, 0);
		// The direction is set explicitly after lookAt, so this vector, not the look-at point,
		// decides where the camera faces.
		perspectiveCamera.direction.set(0, .75f, -.5f);
		perspectiveCamera.update(true);
	}

	@Override
	public void act(float delta) {
		if (perspectiveCamera.position.y < -5) {
			perspectiveCamera.translate(0, SCROLL_SPEED * delta, 0);
		}
	}
	
	@Override
	public void draw(Batch batch, float alpha) {
		// A camera below -30 on y stops the music and resets, and nothing is drawn that frame.
		if (perspectiveCamera.position.y < -30) {
			AbstractLearningGame.getInstance().getMusicManager().stop();
			reset();
			return;
		}
		// Ending and restarting the batch flushes what was batched under the previous projection
		// before the camera matrix is swapped in; the final end/begin flushes the text the same
		// way.
		batch.end();
		batch.begin();
		perspectiveCamera.update(false);
        perspectiveCamera.combined.rotate(1,  0, 0, 45);
		batch.setProjectionMatrix(perspectiveCamera.combined);  // view to screen coords
		// The text box runs from -3 to +3 viewport widths with its top at 5 viewport heights; with
		// a width of 10 that is x from -30 to 30.
		bitmapFont.draw(batch, text, 
				perspectiveCamera.viewportWidth * -3, perspectiveCamera.viewportHeight * 5, 
				perspectiveCamera.viewportWidth * 6, Align.center, true);
		batch.end();
		batch.begin();
	}

	public void setText(String text) {
		this.text = text;
		reset();
	}
}
