/*
 * Draws the samples held by a FieldMeter as field arrows and lets the user place the meter by
 * tapping. In User sample mode, a tap plays a click and converts the stage point to model
 * coordinates in pos. It then passes that point to the stage's touchBody, and finally moves the
 * meter there and sends a Position event. draw pauses the sprite batch, draws each sample with the
 * shared ShapeRenderer through drawFieldArrow, and then resumes the batch. Because hit claims
 * every point, the meter gets touches anywhere on the stage.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.model.FieldMeter;

import java.util.List;

public class FieldMeterActor extends Science2DActor {

	private static final float MIN_FIELD_STRENGTH = 0.1f;
	private static final float TOLERANCE = 0.001f;
	/**
	 * This scratch vector is shared by the touch listener and draw; each use overwrites it, so it
	 * holds nothing between calls.
	 */
	private Vector3 pos = new Vector3();
	private final FieldMeter fieldMeter;

	public FieldMeterActor(Science2DBody body, TextureRegion textureRegion) {
		super(body, textureRegion);
		fieldMeter = (FieldMeter) body;
		// Remove the first two default listeners of the actor
        removeListener(getListeners().get(0));
        // Index 0 is used again because removing the first listener shifts the second one into its
        // place.
        removeListener(getListeners().get(0));
        addListener(new ClickListener() {
        	@Override
        	public void touchUp(InputEvent event, float x, float y,
        			int pointer, int button) {
        		super.touchUp(event, x, y, pointer, button);
        		if (fieldMeter.getSampleMode() == FieldMeter.SampleMode.User) {
        			AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
        			// After this call, pos is used as the model-space point for touchBody and for
        			// moving the meter.
        			getModelCoords().viewToModel(pos.set(event.getStageX(), event.getStageY(), 0));
        			// Perform sensor action on the body at pos
        			((IScience2DView) getStage()).touchBody(fieldMeter, pos);
        			// The mode is read again after touchBody, so the move is skipped if that call
        			// switched the meter to Uniform.
        			if (fieldMeter.getSampleMode() != FieldMeter.SampleMode.Uniform) {
        				// A point with a NaN coordinate leaves the meter where it is and sends no
        				// event.
        				if (!Float.isNaN(pos.x) && !Float.isNaN(pos.y)) {
        					fieldMeter.setPositionAndAngle(pos, 0);
        					fieldMeter.notifyEvent(CoreParameter.Position, 
        							false, pos.x, pos.y);
        				}
        			}
        		}
        	}
		});
	}
    /**
     * Hits this actor for every point, unless only touchable actors are wanted and this one is not.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
    	// The coordinates are ignored, so any point inside or outside the sprite hits this actor.
    	return touchable && (getTouchable() != Touchable.enabled) ? null : this;
   }
    
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The sprite batch and the ShapeRenderer cannot draw at the same time, so the batch is
		// ended here and begun again at the end of draw for the actors drawn after this one.
		batch.end();
		ShapeRenderer shapeRenderer = AbstractLearningGame.getShapeRenderer();
		shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
		List<FieldMeter.FieldSample> fieldSamples = fieldMeter.getFieldSamples();
		// Draw in reverse order
		for (int i = fieldSamples.size()-1; i >= 0; i--) {
			// Since the loop runs from the end, sample 0 is drawn last and lies on top.
			FieldMeter.FieldSample fieldSample = fieldSamples.get(i);
			float sqrtMagnitude = (float) Math.sqrt(fieldSample.magnitude);
			// The magnitude is compressed by a square root, electric samples are further divided
			// by 40, and the result is capped at 4. An electric 6400 gives 80/40 = 2, and a
			// magnetic 25 gives 5, which is capped to 4.
			float magnitude = Math.min(fieldMeter.getSampleType() == FieldMeter.SampleType.Electric
				? sqrtMagnitude/40 : sqrtMagnitude, 4);
			pos.set(fieldSample.x, fieldSample.y, 0);
    		getModelCoords().modelToView(pos);
    		// fieldSample theta and phi are in radians, drawing expects angles in degrees
    		float theta = fieldSample.theta * MathUtils.radiansToDegrees % 360;
    		// phi is not wrapped because only its sign, and whether it is near zero, are used.
    		float phi = fieldSample.phi * MathUtils.radiansToDegrees;
    		drawFieldArrow(shapeRenderer, AbstractLearningGame.getInstance().getSkin().getColor("field"), pos.x, pos.y,
					getWidth(), getHeight(), 1f, magnitude, theta, phi);
		}
		batch.begin();
	}
	public static void drawFieldArrow(ShapeRenderer shapeRenderer, Color fieldColor, float x, float y,
			float width, float height, float thickness,
			float magnitude, float theta, float phi) {
		shapeRenderer.identity();
		// The transform is reset and moved to the sample point, so each arrow is built around
		// (0,0) and earlier arrows leave no transform behind.
		shapeRenderer.translate(x, y, 0);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		// Below 0.1, only the red centre dot is drawn.
		if (magnitude >= MIN_FIELD_STRENGTH) {
			// The arrow scales with both the magnitude and the actor size: magnitude 4 with width
			// 30 gives w = 20.
			float w = magnitude * width/6;
			float h = magnitude * height/10;
			Color c = Color.GREEN;
			shapeRenderer.setColor(c);
			// Blending is turned on only when thickness is exactly 1, but it is turned off after
			// every arrow.
			if (thickness == 1) {
	    		Gdx.gl.glEnable(GL20.GL_BLEND);
	    		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);			
			}
			// With phi near zero the field lies in the plane. The shaft spans from -1.5w to 2w
			// along the rotated x axis, and the head's tip is at 2w + 2·thickness. The second
			// rotate restores the transform.
			if (Math.abs(phi) < TOLERANCE) {
				shapeRenderer.rotate(0, 0, 1, theta);
				shapeRenderer.rect(-w - w/2, -thickness, 3.5f*w, 2 * thickness);
				shapeRenderer.triangle(w/3 + w - 2 * thickness, h + thickness,
						2 * thickness + (w + w), 0,
						w/3 + w - 2 * thickness, -h - thickness);
				shapeRenderer.rotate(0, 0, 1, -theta);
			} else if (phi > 0) {
				// positive direction out of page.
				shapeRenderer.circle(0, 0, 2*h);
			} else if (phi < 0) {
				// negative direction into the page.
				shapeRenderer.rotate(0, 0, 1, 45);
				// After the 45 degree turn, these two bars of length 8h and thickness magnitude
				// form an X.
				shapeRenderer.rect(-h*4, -magnitude/2, 8*h, magnitude);
				shapeRenderer.rect(-magnitude/2, -h*4, magnitude, 8*h);
			}
		}
		// The red dot marks the sample point for every sample, including weak ones.
		shapeRenderer.setColor(Color.RED);
		shapeRenderer.circle(0, 0, 1.5f);
		
		shapeRenderer.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}
}
