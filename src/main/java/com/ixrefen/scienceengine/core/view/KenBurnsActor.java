/*
 * Drives a half-transparent background image through an endless pan, zoom and rotate loop, while
 * the actor itself draws nothing and ignores its body's position. reset puts the image on the
 * stage behind the other actors, so it only shows after reset has run. Setting the AnimateType
 * parameter picks a begin and end pair from the positions table and starts the loop on the image.
 * Each Position is stored at twice its given size and scaled to the screen when the animation is
 * built.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.tutor.TutorData;

public class KenBurnsActor extends Science2DActor {
	public KenBurnsActor(Science2DBody body, TextureRegion textureRegion) {
		super(body, textureRegion);
		// With a null region only an error is logged, and no image is created.
		if (textureRegion == null) {
			Gdx.app.error("com.ixrefen.scienceengine", "null texture region - KenBurnsActor");
		} else {
			kenBurnsImage = new Image(textureRegion);
			kenBurnsImage.getColor().a = 0.5f;
			// The actor ignores touches.
			setTouchable(Touchable.disabled);
		}
	}

	@Override
	protected void setViewPositionFromBody() {
		// No-op; animation takes care.
	}

	private Image kenBurnsImage;
	private int animateType;

	@Override
	protected IModelConfig<?> addParameter(TutorData.Param param) {
		IModelConfig<?> config;
		// AnimateType is a RANGE config whose value is the current type as a float. It is possible
		// only while the body is active and is never permitted.
		if (CoreParameter.AnimateType.name().equals(param.name))  {
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, getBody(), CoreParameter.AnimateType, "A") {
				public Float getValue() {
					return (float) animateType;
				}

				public void setValue(Float value) {
					setAnimateType(value);
				}

				@Override
				public boolean isPossible() {
					return getBody().isActive();
				}

				@Override
				public boolean isPermitted() {
					return false;
				}			
			};
			getBody().addConfig(config);
		} else {
			config = super.addParameter(param);
		}
		return config;
	}

	/**
	 * SCALE applies only to the y of the first and fourth entries. The table holds four entries,
	 * that is two pairs, so type 0 uses entries 0 and 1 and type 1 uses entries 2 and 3.
	 */
	private static final float SCALE = 0.75f;
	// Pairs of begin and end positions, one pair per animate type
	private static Position[] positions = new Position[] {
		new Position(-224 - MathUtils.sinDeg(3.0f) * 944, SCALE * (-199 + MathUtils.cosDeg(3.0f) * 944 - 768), 1459, 708, 3.0f),
		new Position(-315, -302.25f, 2431, 1179.75f, 0.0f),
		new Position(-165, -54.75f, 1217, 684.75f, 0.0f),
		new Position(-845, SCALE * (1643 - 1433 * MathUtils.cosDeg(30)), 1911, 1074.75f, -30F),
	};

	/**
	 * Drawing is left to the image, which the stage draws as its own actor.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
	}
	
	@Override
	public void reset() {
		super.reset();
		getStage().addActor(kenBurnsImage);
		// toBack places the image under every other stage actor, so it acts as a background.
		kenBurnsImage.toBack();
		// Copies the actor's colour, alpha included, over the 0.5 alpha set in the constructor.
		kenBurnsImage.setColor(getColor());
	}

	private void setAnimateType(Float type) {
		// The float is rounded to pick the pair. For example, 0.6 rounds to 1, which selects
		// positions[2] and positions[3].
		this.animateType = Math.round(type);
		clearActions();
		kenBurnsImage.addAction(Actions.forever(kenBurnsAnimation(kenBurnsImage, positions[this.animateType * 2], positions[this.animateType * 2 + 1])));
	}



	/**
	 * Position keeps x, y, w and h doubled but leaves r as given. For example, (-315, -302.25f,
	 * 2431, 1179.75f, 0) is stored as x -630, y -604.5, w 4862, h 2359.5.
	 */
	public static class Position {
		public final float x;
		public final float y;
		public final float w;
		final float h;
		public final float r;
		
		public Position(float x, float y, float w, float h, float r) {
			this.x = 2 * x;
			this.y = 2 * y;
			this.w = 2 * w;
			this.h = 2 * h;
			this.r = r;
		}
		
	}

	/**
	 * Snaps the image to begin right away and returns one cycle. The cycle sizes, moves and
	 * rotates to end over 30 seconds, waits 5, goes back to begin over 30, and waits 5 more, for
	 * 70 seconds in all. setAnimateType wraps it in forever to repeat it.
	 */
	public static Action kenBurnsAnimation(Image backgroundImage, Position begin, Position end) {
		float zoomTime = 30;
		float delay = 5;
		backgroundImage.setSize(ScreenCoords.getScaledX(begin.w), ScreenCoords.getScaledY(begin.h));
		backgroundImage.setPosition(ScreenCoords.getScaledX(begin.x), ScreenCoords.getScaledY(begin.y));
		backgroundImage.setRotation(begin.r);
		return new ParallelAction(
				Actions.sequence(
						Actions.parallel(Actions.sizeTo(ScreenCoords.getScaledX(end.w), ScreenCoords.getScaledY(end.h), zoomTime),
								Actions.moveTo(ScreenCoords.getScaledX(end.x), ScreenCoords.getScaledY(end.y), zoomTime),
								Actions.rotateTo(end.r, zoomTime)),
								Actions.delay(delay),
								Actions.parallel(Actions.sizeTo(ScreenCoords.getScaledX(begin.w), ScreenCoords.getScaledY(begin.h), zoomTime),
										Actions.moveTo(ScreenCoords.getScaledX(begin.x), ScreenCoords.getScaledY(begin.y), zoomTime),
										Actions.rotateTo(begin.r, zoomTime)),
										Actions.delay(delay)
						)
				);
	}
	
}
