/*
 * Shows a wave maker that the user can drag with the first pointer while its mode is Manual or
 * Repeat, recording the motion between touch down and touch up. reset stores the actor's rest
 * position. act uses it to snap the maker back once released in Manual or Pulse mode. In internal
 * state the drawn figure is chosen from the height above or below that rest position.
 */
package com.ixrefen.scienceengine.domains.waves.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.waves.model.WaveMaker;

public class WaveMakerActor extends Science2DActor {
	private WaveMaker waveMaker;
	private boolean touchDown;
	private Vector2 originalPos = new Vector2();
	private TextureRegion [] persons = new TextureRegion[3];
	
	public WaveMakerActor(Science2DBody body, TextureRegion textureRegion) {
		super(body, textureRegion);
		waveMaker = (WaveMaker)body;
		persons[0] = AbstractLearningGame.getTextureRegion("waves/person0");
		persons[1] = AbstractLearningGame.getTextureRegion("waves/person1");
		persons[2] = AbstractLearningGame.getTextureRegion("waves/person2");

		addListener(new ClickListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// Only the first pointer in Manual or Repeat mode starts a drag; returning false
				// stops drag and up events for this touch.
				touchDown = pointer == 0 && 
						(waveMaker.getGenMode() == WaveMaker.GenMode.Manual ||
						 waveMaker.getGenMode() == WaveMaker.GenMode.Repeat);
				waveMaker.beginRecording();
				return touchDown;
			}
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
			    if (pointer == 0) {
			    	setPositionFromViewCoords(false);
			    }
			}
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				touchDown = false;
				waveMaker.endRecording();
			}
		});
	}
	
	@Override
	public TextureRegion getTextureRegion() {
		TextureRegion region;
		if (waveMaker.isInternalState()) {
			// Offsets are divided by 10, so 25 units above rest gives 2.5 and picks persons[2];
			// between -20 and 20 gives persons[1].
			float delta = (getPosition().y - originalPos.y)/10;
			region = persons[delta <= -2 ? 0 : (delta <= 2 ? 1: 2)];
 		} else {
			region = super.getTextureRegion();
 		}
		return region;
	}


	@Override
	public void act(float delta) {
		super.act(delta);
		
		// The snap back to rest is skipped while touched, when already at rest, or unless the mode
		// is Manual or Pulse.
		if (touchDown || (getPosition().x == originalPos.x && getPosition().y == originalPos.y) ||
			! (waveMaker.getGenMode() == WaveMaker.GenMode.Manual ||
			 waveMaker.getGenMode() == WaveMaker.GenMode.Pulse))
			return;
		setPosition(originalPos.x, originalPos.y);
		setPositionFromViewCoords(false);
	}

	@Override
	public void reset() {
		// The model is reset before the actor, and the rest position is read only after
		// super.reset has placed the actor.
		waveMaker.reset();
		super.reset();
		originalPos.set(getX(), getY()); 
  	    if (waveMaker.isInternalState()) {
			setColor(Color.BLACK);
		}
	}
}
