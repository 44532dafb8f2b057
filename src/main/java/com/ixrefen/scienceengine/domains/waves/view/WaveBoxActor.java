/*
 * Draws a wave box as a row of balls (or person figures in internal state) over a gray band whose
 * opacity follows the wave's normalized velocity. It also sizes and places that row from the body,
 * and reports a Collision event when a text body's actor overlaps a ball. reset must run with the
 * actor on a stage, because it searches the stage root for the text actor that act then tests
 * every frame. The Selector toggle creates a WaveBallSelector once and attaches or detaches it as
 * a listener; draw asks it to highlight its ball.
 */
package com.ixrefen.scienceengine.domains.waves.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreComponentType;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.waves.model.WaveBox;
import com.ixrefen.scienceengine.domains.waves.tutor.WaveBallSelector;
import com.ixrefen.scienceengine.tutor.TutorData;

public class WaveBoxActor extends Science2DActor {
	private WaveBox waveBox;
	/**
	 * Scratch vectors reused by reset and draw: delta holds the origin shift, then each ball's
	 * view offset, and scaledDelta holds the rotated ball displacement.
	 */
	private final Vector3 delta = new Vector3();
	private final Vector3 scaledDelta = new Vector3();
	private Color color = new Color();
	private WaveBallSelector waveBallSelector;
	/**
	 * Figures chosen by vertical displacement when the box is in internal state.
	 */
	private TextureRegion [] persons = new TextureRegion[3];
	private TextureRegion tensionTexture;
	private Actor checkCollisionActor;
	private Science2DBody checkCollisionBody;
	private boolean isBallSelectorEnabled;
	
	public WaveBoxActor(Science2DBody waveBox, TextureRegion textureRegion) {
		super(waveBox, textureRegion);
		this.waveBox = (WaveBox) waveBox;
		persons[0] = AbstractLearningGame.getTextureRegion("waves/person0");
		persons[1] = AbstractLearningGame.getTextureRegion("waves/person1");
		persons[2] = AbstractLearningGame.getTextureRegion("waves/person2");
		tensionTexture = AbstractLearningGame.getTextureRegion(new PixmapSpec(Color.GRAY));
	}
	@Override
	public void reset() {
		// The base reset sets the actor size, which becomes the size of one ball.
		super.reset();
		// Size the waveBoxes to appropriate size
		float ballWidth = super.getWidth();
		float ballHeight = super.getHeight();
		waveBox.setBallSize(getModelCoords().viewToModelScaleX(ballWidth), getModelCoords().viewToModelScaleY(ballHeight));
		waveBox.reset();
		
		// Setup the new origin of the waveBoxs
		delta.set(getOriginX(), getOriginY(), 0);
		if (getOriginX() > 0) {
			// If origin is on the right, move it to the end
			float sw = getModelCoords().modelToViewScaleX(waveBox.getSpacing());
			// The row spans numBalls slots of ball width plus view spacing; with 10 balls, 20 wide
			// and spacing 5, the origin goes to x = 250.
			setOrigin(waveBox.getNumBalls() * (ballWidth + sw), ballHeight/2);
		} else {
			setOrigin(0, ballHeight/2);
		}
		// Move position accordingly - origin should remain fixed
		delta.sub(getOriginX(), getOriginY(), 0);
		getModelCoords().viewToModelScale(delta);
		// Moving the body back by the origin shift keeps the origin's world point where it was
		// before the origin moved.
		delta.set(getBody().getPosition().sub(delta));
		getBody().setPositionAndAngle(delta, getBody().getAngle());
		
		// The text actor is found by the body's name, so the two must share a name; with no text
		// body, act skips collision checks.
		checkCollisionBody = getBody().getModel().findBody(CoreComponentType.TextBody);
		if (checkCollisionBody != null) {
			checkCollisionActor = getStage().getRoot().findActor(checkCollisionBody.name());
		}
	}
	
	public TextureRegion getTextureRegion(Vector3 delta) {
		// Index 0 for delta.y <= -1, 1 for up to 1, 2 above; a displacement of 0.5 picks
		// persons[1].
		return ! waveBox.isInternalState() ? super.getTextureRegion() : 
			persons[delta.y <= -1 ? 0 : (delta.y <= 1 ? 1: 2)];
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (checkCollisionBody != null) {
			// A ball counts as touching within 15% of the text actor's width and 20% of its
			// height, in model units.
			float xTolerance = 0.15f * getModelCoords().viewToModelScaleX(checkCollisionActor.getWidth());
			float yTolerance = 0.2f * getModelCoords().viewToModelScaleY(checkCollisionActor.getHeight());
			Vector3 boxPos = new Vector3();
			// The box's model reference point is its position moved by the rotated negative
			// origin.
			boxPos.set(-getOriginX(), 0, 0);
			boxPos.rotate(getRotation(), 0, 0, 1);
			getModelCoords().viewToModelScale(boxPos);
			boxPos.add(waveBox.getPosition());
			Vector3 actorPos = new Vector3();
			// The text actor's center, rotated about its origin and added to its body position,
			// made relative to the box for collidesWithBall.
			actorPos.set(checkCollisionActor.getWidth()/2 - checkCollisionActor.getOriginX(),
					checkCollisionActor.getHeight()/2 - checkCollisionActor.getOriginY(), 0);
			actorPos.rotate(checkCollisionActor.getRotation(), 0, 0, 1);
			getModelCoords().viewToModelScale(actorPos);
			actorPos.add(checkCollisionBody.getPosition());
			actorPos.sub(boxPos);
			if (waveBox.collidesWithBall(actorPos, true, xTolerance, yTolerance) != -1) {
				waveBox.notifyEvent(CoreParameter.Collision, true, 
						checkCollisionBody.findConfig((IParameter) null));
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		float ballWidth = super.getWidth();
		float ballHeight = super.getHeight();
		Color oldColor = new Color(batch.getColor());
		
		// Draw tension background
		float angle = MathUtils.radiansToDegrees * waveBox.getAngle();
		
		// Band alpha is 0.75 times normalized velocity, so a still wave draws no band.
		getColor().set(1, 1, 1, 0.75f * waveBox.getNormalizedVelocity());
		batch.setColor(getColor());
		float h = getHeight();
		float sw = getModelCoords().modelToViewScaleX(waveBox.getSpacing());
		// The band extends w past each end of the row so longitudinal motion stays inside it.
		float w = ballWidth + 1.1f * getModelCoords().modelToViewScaleX(waveBox.getLongitudinalAmplitude());
		float ballsWidth = (waveBox.getNumBalls() + 1) * (ballWidth + sw);
		// Drawn from y - h with origin raised by h, so it is 2h tall, centered on the row and
		// rotated with it.
		batch.draw(tensionTexture, getX() - w, getY() - h, getOriginX(), getOriginY() + h, 
				ballsWidth + 2*w, 2*h, 1, 1, angle);
		// Transform coords to standard orientation {pos, rotation}
		delta.set(-getOriginX(), -getOriginY(), 0);
		delta.rotate(angle, 0, 0, 1);
		// Screen point where the unrotated lower-left corner lands after rotating about the
		// origin.
		float x = delta.x + getX() + getOriginX();
		float y = delta.y + getY() + getOriginY();
		// A fresh 20-unit action moves color from red to green; each ball advances it by 1, so the
		// tint shifts one twentieth per ball, and the target flips on reaching it.
		ColorAction colorAction = Actions.color(Color.GREEN, 20f);
		colorAction.setColor(color);
		color.set(Color.RED);
		for (int i = 1; i <= waveBox.getNumBalls(); i++) {
			WaveBox.Ball ball = waveBox.getBall(i);
			delta.set(ball.pos);
			// Ball center in view units, shifted to its lower-left corner before rotation.
			getModelCoords().modelToViewScale(delta).sub(ballWidth/2, ballHeight/2, 0);
			delta.rotate(angle, 0, 0, 1);
			if (! waveBox.isInternalState()) {
				// Outside internal state the ball is drawn at its displaced spot; in internal
				// state it stays put and the figure shows the displacement.
				scaledDelta.set(ball.delta);
				// Displacement is turned by the angle before scaling, as the ball position is.
				scaledDelta.rotate(angle, 0, 0, 1);
				getModelCoords().modelToViewScale(scaledDelta);
				delta.add(scaledDelta);
			}
			if (color.equals(colorAction.getEndColor())) {
				colorAction.setEndColor(color.equals(Color.GREEN) ? Color.RED : Color.GREEN);
				colorAction.restart();
			}
			batch.setColor(colorAction.getColor());
			colorAction.act(1);
			batch.draw(getTextureRegion(ball.delta), x + delta.x, y + delta.y, ballWidth/2, ballHeight/2, 
					ballWidth, ballHeight, 1, 1, angle);
		}
		// Restores the batch tint so later actors are not drawn in the last ball's color.
		batch.setColor(oldColor);
		if (waveBallSelector != null) {
			waveBallSelector.hightlightSelectedBall();
		}
	}
	
	/**
	 * The base size is the size of one ball, since getWidth and getHeight are overridden for the
	 * whole row.
	 */
	public float getBallWidth() {
		return super.getWidth();
	}

	public float getBallHeight() {
		return super.getHeight();
	}
	
	@Override
	public float getWidth() {
		if (getStage() == null) return super.getWidth();
		float sw = getModelCoords().modelToViewScaleX(waveBox.getSpacing());
		// One slot more than the ball count; 10 balls of width 20 with spacing 5 give 275.
		return (super.getWidth() + sw) * (waveBox.getNumBalls() + 1);
	}
	
	@Override
	public float getHeight() {
		// Half the band drawn in draw: the ball height and the band's growth with velocity
		return getStage() == null ? super.getHeight() : 
			super.getHeight() + getModelCoords().modelToViewScaleY(10f * waveBox.getNormalizedVelocity());
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Accepts y from -height to height, matching the band drawn below and above the row.
		return x >= 0 && x <= getWidth() && y >= -getHeight() && y < getHeight() ? this : null;
	}
	
	@Override
	protected IModelConfig<?>  addParameter(TutorData.Param param) {
		IModelConfig<?> configItem = null;
		// The Selector name is matched against the electromagnetism Parameter enum; other
		// parameters go to the base class.
		if (com.ixrefen.scienceengine.domains.electromagnetism.model.Parameter.Selector.name().equals(param.name)) {
			configItem = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, 
					getBody(), com.ixrefen.scienceengine.domains.electromagnetism.model.Parameter.Selector, "", 
					new Boolean [] {false})  {

				@Override
				public Boolean getValue() {
					return isBallSelectorEnabled();
				}

				@Override
				public void setValue(Boolean value) {
					setBallSelectorEnabled(value);
				}
				
				@Override
				public boolean isPossible() {
					// Selection can be toggled only while the body is active.
					return getBody().isActive();
				}
			};
			getBody().addConfig(configItem);
		} else {
			configItem = super.addParameter(param);
		}
		return configItem;
	}
	
	private boolean isBallSelectorEnabled() {
		return isBallSelectorEnabled;
	}
	
	private void setBallSelectorEnabled(boolean enabled) {
		isBallSelectorEnabled = enabled;
		// The selector is created once; the toggle attaches or detaches it as a listener and
		// clears its highlights and selection.
		if (enabled && waveBallSelector == null) {
			waveBallSelector = new WaveBallSelector(this, getModelCoords());
		}
		if (waveBallSelector != null) {
			waveBallSelector.enableSelection(enabled);
			if (enabled) addListener(waveBallSelector); else removeListener(waveBallSelector);
		}
	}

	public WaveBallSelector getBallSelector() {
		return waveBallSelector;
	}

}
