/*
 * Turns a quick drag into a fling event and a swipe record. touchDown stores the stage point where
 * the touch began and the actor under it, and pan moves the end point along with the finger.
 * fling, which the detector reports only for a drag that ends within half a second, reads both
 * points and the remembered actor. Every handler returns false, so the same touch goes on to the
 * input processors after this one.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.CoreParameter;

/**
 * First in the input chain: a fling (a drag of at most half a second) fires a FlingEvent on the
 * actor under the touch and, on a science view, is a swipe across from where the touch began to
 * where it ended (in model units), told to the controller and kept in System.SwipeAcross. It
 * consumes nothing.
 */
public class Science2DGestureDetector extends GestureDetector {
	/** A swipe is over within this many seconds; a slower drag (moving a body, wiring) is none. */
	private static final float MAX_SWIPE_SECONDS = 0.5f;

	public Science2DGestureDetector(Stage stage, IScience2DController science2DController) {
		// Besides the fling limit, 20 is the half-size in pixels of the square a tap must stay in.
		// 0.4 is the number of seconds between taps that still count as one multi-tap, and 1.1 is
		// the number of seconds before a long press.
		super(20, 0.4f, 1.1f, MAX_SWIPE_SECONDS, new Science2DGestureListener(stage, science2DController));
	}

	private static class Science2DGestureListener extends GestureAdapter {
		private final Stage stage;
		private final IScience2DController science2DController;
		/**
		 * Stage coordinates of the touch, reused across gestures; modelStart and modelEnd get the
		 * same points in model units.
		 */
		private final Vector2 start = new Vector2(), end = new Vector2();
		private final Vector3 modelStart = new Vector3(), modelEnd = new Vector3();
		private Actor hitActor;

		Science2DGestureListener(Stage stage, IScience2DController science2DController) {
			this.stage = stage;
			this.science2DController = science2DController;
		}

		@Override
		public boolean touchDown(float x, float y, int pointer, int button) {
			stage.screenToStageCoordinates(start.set(x, y));
			// Without this, a fling with no pan in between would end at the previous gesture's
			// last point; instead it measures from start to start, a swipe of zero length.
			end.set(start);
			// Only touchable actors count, and the fling is fired on this actor even if the finger
			// has left it by the time the fling is reported.
			hitActor = stage.hit(start.x, start.y, true);
			return false;
		}

		@Override
		public boolean pan(float x, float y, float deltaX, float deltaY) {
			stage.screenToStageCoordinates(end.set(x, y));
			return false;
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean fling(float velocityX, float velocityY, int button) {
			if (hitActor != null) {
				FlingEventListener.FlingEvent flingEvent = new FlingEventListener.FlingEvent();
				flingEvent.velocityX = velocityX;
				flingEvent.velocityY = velocityY;
				flingEvent.setStage(stage);
				hitActor.fire(flingEvent);
			}
			if (science2DController != null && stage instanceof IScience2DView) {
				IScience2DView view = (IScience2DView) stage;
				view.getModelCoords().viewToModel(modelStart.set(start.x, start.y, 0));
				view.getModelCoords().viewToModel(modelEnd.set(end.x, end.y, 0));
				// The key is the system body's name plus ".SwipeAcross". A model without that
				// config still gets the notification below. The stored array is always startX,
				// startY, endX, endY.
				IModelConfig<float[]> swipeConfig = (IModelConfig<float[]>) science2DController.getModel()
						.getConfig(science2DController.getModel().getSystemBody().name() + "." + CoreParameter.SwipeAcross.name());
				if (swipeConfig != null) {
					swipeConfig.setValue(new float[] {modelStart.x, modelStart.y, modelEnd.x, modelEnd.y});
				}
				// A swipe that began on no actor is told as the stage's ("Global")
				science2DController.notifyEvent(hitActor != null ? hitActor : stage.getRoot(), CoreParameter.SwipeAcross, false,
						modelStart.x, modelStart.y, modelEnd.x, modelEnd.y);
			}
			return false;
		}
	}
}
