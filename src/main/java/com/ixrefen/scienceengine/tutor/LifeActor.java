/*
 * Shows a row of life icons and tracks how many lives remain. The constructor adds one alive image
 * per life, sized from a fixture, plus a click listener that posts an info status message. Each
 * decrementLives call turns the next icon from the left into the dead image until none remain.
 */
package com.ixrefen.scienceengine.tutor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.StatusType;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.core.view.CommandClickListener;

/**
 * Game life tracker.
 * Shows one image per life.
 * A life that remains shows the alive image.
 * A life that is lost shows the dead image.
 *
 */
public class LifeActor extends Table {
	private static final Fixture FixtureAlive =
			new Fixture("$Alive", FixtureType.ProportionalImage, null, null, 80, 80, -1, "guru/life-alive");
	static {
		// Runs once when the class loads and sets linear filtering on both textures, so the icons
		// are smoothed when drawn at the fixture size.
		AbstractLearningGame.getTextureRegion("guru/life-alive").
				getTexture().setFilter(Texture.TextureFilter.Linear, 
						Texture.TextureFilter.Linear);
		AbstractLearningGame.getTextureRegion("guru/life-dead").
			getTexture().setFilter(Texture.TextureFilter.Linear, 
						Texture.TextureFilter.Linear);
	}
	private final Drawable ALIVE = AbstractLearningGame.newDrawable("guru/life-alive", false);
	private final Drawable DEAD = AbstractLearningGame.newDrawable("guru/life-dead", false);
	
	// Game parameters
	private int numLives;

	// Game events
	private int numLivesLeft;

	// View actors
	private final Image life[];
	
	public LifeActor(int numLives, Skin skin) {
		super(skin);

		this.numLives = numLives;
		this.numLivesLeft = numLives;
		life = new Image[numLives];
		setName("LifeActor");
		// The fixture supplies only the cell size; every life cell gets the same width, height and
		// horizontal padding.
		float width = FixtureAlive.getWidth();
		float height = FixtureAlive.getHeight();
		for (int i = 0; i < numLives; i++) {
			life[i] = new Image();
			life[i].setDrawable(ALIVE);
			add(life[i]).width(width).height(height).
			padLeft(ScreenCoords.padX(15)).padRight(ScreenCoords.padX(15));
		}
 		// A click anywhere on the table shows a localized info message about lives.
 		addListener(new CommandClickListener(this) {
			@Override
			public void doCommand() {
				AbstractScreen.displayStatusMessage(LifeActor.this.getStage(), StatusType.INFO,
						AbstractLearningGame.getMsg().getMessage("PlayScreen.$Life"));
			}
		});
	}

	public void decrementLives() {
		if (numLivesLeft > 0) {
			// Lives are lost from left to right: with 3 lives and 3 left, index 0 turns dead and 2
			// remain, so the next call marks index 1. At zero left, further calls change nothing.
			life[numLives - numLivesLeft].setDrawable(DEAD);
			numLivesLeft--;
		}
	}
	
	public int numLivesLeft() {
		return numLivesLeft;
	}
}
