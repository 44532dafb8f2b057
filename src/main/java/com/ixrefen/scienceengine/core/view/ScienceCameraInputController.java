/*
 * Lets one input processor drive both the stage's 2D orthographic camera (zoom and pan, kept
 * inside the viewport) and a 3D camera (rotate and zoom). 3D control is on only while a touch that
 * began on the actor named Icon3DName is held: the gesture listener hit-tests the stage on
 * touch-down, enable3DIfApplicable turns the icon red and sets the flag, and touchUp clears it.
 * Pinch, mouse scroll and pan all end in zoomEvent or panEvent, which also log the event through
 * the game's event logger. In playback run mode, pan, pinch and scroll are left unhandled.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Recorder;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.Science2DBody;

/**
 * Specialization of CameraInputController to deal with both zoomin/out and
 * panning.
 */
public class ScienceCameraInputController extends CameraInputController {
    
    /**
     * An actor must carry this exact name for a touch-down on it to switch 3D camera control on.
     */
    public static final String Icon3DName = "$Icon3D"; // Name of 3D icon
	private OrthographicCamera camera2D;
    private Stage stage;
    
    /** place holder for temporary coordinates */
    private Vector3 tmpV1 = new Vector3(); 
    
    /**
     * 2D zoom at construction or the last reset; zoomEvent never lets the 2D zoom exceed it, so
     * zooming out stops at this level.
     */
    private float original2DZoom;
    
    /**
     * Divisor that turns a scroll amount into a pinch-like distance in scrolled.
     */
    private static final float PINCH_ZOOM_FACTOR =10f;

	/**
	 * Squared distance of the 3D camera from the origin, taken at reset; zooming the 3D camera
	 * outward is allowed only while it is no farther than this.
	 */
	private float initialDistanceSq;
    
    public ScienceCameraInputController (Stage stage, Camera camera) {
        // The stage camera must be an OrthographicCamera or these casts throw; the listener is
        // created first, and the superclass links it back to this controller through its
        // controller field.
        super(new CameraGestureListener(stage, (OrthographicCamera) stage.getCamera()), camera);
        this.camera2D = (OrthographicCamera) stage.getCamera();
        original2DZoom = camera2D.zoom;
        this.stage = stage;
    }
    
    @Override
    public void reset() {
    	super.reset();
    	original2DZoom = camera2D.zoom;
    	// NaN when there is no 3D camera, which makes every comparison in is3DZoomNeeded false.
    	initialDistanceSq = camera != null ? camera.position.len2() : Float.NaN;
    }
    
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
    	CameraGestureListener gestureListener = ((CameraGestureListener) this.gestureListener);
    	// Releasing any touch ends 3D mode; if the last touched actor is the icon, it is also
    	// turned back to black.
    	gestureListener.enable3DIfApplicable(false);
    	return super.touchUp(screenX, screenY, pointer, button);
    }

    public void rotateEvent(float deltaX, float deltaY) {
        // The tilt axis is direction × up with its y part zeroed, then normalized, so it lies
        // flat; vertical drag tilts about it and horizontal drag turns about world Y.
        tmpV1.set(camera.direction).crs(camera.up).y = 0f;
        camera.rotateAround(target, tmpV1.nor(), rotateAngle * deltaY);
        camera.rotateAround(target, Vector3.Y, -rotateAngle * deltaX);
    }
    
    public void panEvent(float deltaX, float deltaY) {
        // deltaX is subtracted and deltaY added because screen y grows downward while camera y
        // grows upward; positionCamera then clamps the result.
        positionCamera(camera2D, camera2D.position.x - deltaX, camera2D.position.y + deltaY);
        AbstractLearningGame.getEventLogger().logEvent(stage.getRoot(), CoreParameter.Pan, false, deltaX, deltaY);
    }
    
    /**
     * Zooms the 2D view, and the 3D camera too while 3D mode is on. Returns the zoom depth
     * reached, which the caller passes back in on the next pinch event; 1 when 3D mode is off.
     */
    public float zoomEvent(float previous3DZoom, float previous2DZoom, float initialDistance, float distance) {
    	// 2D level: scale the orthographic camera, never beyond its original zoom
    	float factor = Math.min(previous2DZoom * initialDistance/distance, original2DZoom);
    	// Lower zoom magnifies: with previous2DZoom 1, initialDistance 100 and distance 200 the
    	// factor is 0.5; with distance 50 it would be 2, capped at original2DZoom.
    	zoom(camera2D, factor);
        if (!((CameraGestureListener)gestureListener).isEnabled3D()) {
        	// With 3D off, the value returned to the listener is 1.
        	previous3DZoom = 1f;
        } else {
        	// 3D level: move the 3D camera by the change in pinch distance
        	float zoomDepth = distance - initialDistance;
        	// Scroll can pass negative distances, so the sign is flipped to keep "scroll up"
        	// inward: delta -10 gives initial -12 and distance -10, so depth 2 becomes -2
        	// (outward).
        	if (distance < 0) zoomDepth = -zoomDepth;
        	// A positive depth counts as zooming inward, which is always allowed; outward needs
        	// the camera to be within the distance recorded at reset.
        	boolean perform3DZoom = is3DZoomNeeded(zoomDepth > 0);
			if (perform3DZoom) {
				// Only the change since the previous pinch event is applied, so the camera moves
				// step by step; for example, 50 pixels more pinch on a 1000-pixel-high screen
				// moves it 10 × 50 / 1000 = 0.5 along its view direction.
				float deltaZoomDepth = zoomDepth - previous3DZoom;
				previous3DZoom = zoomDepth;
        		// Update camera param below	
				super.zoom(10 * deltaZoomDepth/Gdx.graphics.getHeight());
			}
        }
    	AbstractLearningGame.getEventLogger().logEvent(stage.getRoot(), CoreParameter.Zoom, false, 
    			previous3DZoom, previous2DZoom, initialDistance, distance);
        // The listener stores this and passes it back, which keeps the next delta relative; scroll
        // passes 0 and ignores the result.
        return previous3DZoom;
    }

    @Override
    protected boolean process (float deltaX, float deltaY, int button) {
    	boolean handled;
        // Drags move the 3D camera only in 3D mode; otherwise returning false leaves them to other
        // handlers.
        if (!((CameraGestureListener)gestureListener).isEnabled3D()) {
        	handled = false;
        } else {
        	if (button == rotateButton) {
                AbstractLearningGame.getEventLogger().logEvent(stage.getRoot(), CoreParameter.Rotate, false, deltaX, deltaY);
           	}
        	handled = super.process(deltaX, deltaY, button);
    	}
        return handled;
    }

    @Override
    public boolean touchDragged (int screenX, int screenY, int pointer) {
        // With no 3D camera, a negative button makes the superclass touchDragged return before its
        // own camera processing.
        if (camera == null) {
        	button = -1;
        }
        return super.touchDragged(screenX, screenY, pointer);
    }
    
    @Override
    public boolean scrolled (float amountX, float amountY) {
        boolean handled;
        if (AbstractLearningGame.getInstance().getRunMode() == Recorder.RunMode.PLAYBACK) {
            handled = false;
        } else {
            // Scroll becomes a pixel-like length, truncated to int, then a fake pinch with a 1.2
            // ratio: delta 10 gives initial 10 and distance 12, so the 2D zoom becomes zoom ×
            // 10/12.
            int delta = (int) (amountY * (scrollFactor * translateUnits * Gdx.graphics.getHeight()/PINCH_ZOOM_FACTOR));
            zoomEvent(0, camera2D.zoom, 
            		(delta < 0) ? (delta * 1.2f) : delta,
            		(delta < 0) ? delta : (delta * 1.2f));
            handled = true;
        }
        return handled;
    }

	private boolean is3DZoomNeeded(boolean zoomInward) {
		// Zooming inward is always allowed; zooming outward stops once the camera is farther from
		// the origin than at reset.
		return (camera != null && (zoomInward || camera.position.len2() <= initialDistanceSq));
	}
    
    private static void zoom(OrthographicCamera orthographicCamera, float magnification) {
        Gdx.app.debug("com.ixrefen.scienceengine", "Zooming - magnification: " + magnification);
        orthographicCamera.zoom = magnification;
        // The camera is re-centred on the pointer, with screen y flipped against viewportHeight,
        // before clamping.
        float cameraX = Gdx.input.getX();
        float cameraY = orthographicCamera.viewportHeight - Gdx.input.getY();
        positionCamera(orthographicCamera, cameraX, cameraY);
    }

    private static void positionCamera(OrthographicCamera orthographicCamera, float cameraX, float cameraY) {
        // Half the visible extent at this zoom is the nearest the centre may come to an edge:
        // viewportWidth 800 at zoom 0.5 gives min x 200 and max x VIEWPORT_WIDTH − 200.
        final float minCameraX = orthographicCamera.zoom * (orthographicCamera.viewportWidth/2);
        final float maxCameraX = ScreenCoords.VIEWPORT_WIDTH - minCameraX;
        final float minCameraY = orthographicCamera.zoom * (orthographicCamera.viewportHeight/2);
        final float maxCameraY = ScreenCoords.VIEWPORT_HEIGHT - minCameraY;
        orthographicCamera.position.set(Math.min(maxCameraX, Math.max(cameraX, minCameraX)), 
                Math.min(maxCameraY, Math.max(cameraY, minCameraY)), 0);
        orthographicCamera.update();
    }

    protected static class CameraGestureListener extends CameraInputController.CameraGestureListener {

        private OrthographicCamera camera2D;
        private Stage stage;
        /**
         * Captured at each non-playback touch-down: the 2D zoom that every pinch in the gesture
         * scales from, and a 3D depth of 0 that zoomEvent then updates.
         */
        private float previous3DZoom, previous2DZoom;
        private Vector2 lastTouch = new Vector2();
        /**
         * Actor under the last non-playback touch-down; pan and enable3DIfApplicable decide from
         * it.
         */
        private Actor lastActor;
        private boolean isEnabled3D;

        public CameraGestureListener(Stage stage, OrthographicCamera camera2D) {
            super();
            this.camera2D = camera2D;
            this.stage = stage;
        }

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            // Returns false so the touch-down is not consumed here.
            super.touchDown(x, y, pointer, button);
            if (AbstractLearningGame.getInstance().getRunMode() != Recorder.RunMode.PLAYBACK) {
	            previous2DZoom = camera2D.zoom;
				previous3DZoom = 0;
	            // Find if a 3D icon is hit
	            stage.screenToStageCoordinates(lastTouch.set(x,y));
	            lastActor = stage.hit(lastTouch.x, lastTouch.y, true);
	            enable3DIfApplicable(true);
	        }
        	return false;
        }

		/**
		 * Passing true has effect only when the last actor is the 3D icon; passing false always
		 * clears the flag.
		 */
		public void enable3DIfApplicable(boolean enable) {
			if (lastActor != null && ScienceCameraInputController.Icon3DName.equals(lastActor.getName())) {
            	lastActor.setColor(enable ? Color.RED : Color.BLACK);
            	isEnabled3D = enable;
            }
            if (!enable) isEnabled3D = false;
		}

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            boolean handled;
            if (AbstractLearningGame.getInstance().getRunMode() == Recorder.RunMode.PLAYBACK) {
                handled = false;
            } else if (camera2D.zoom == 1) {
                handled = false;
            } else if (lastActor != null &&  lastActor.getName() != null && lastActor.getName().contains(".")) {
            	// if on a science body or its expanded form, pan shouldn't do anything
                handled = false;
            } else if (lastActor instanceof Science2DActor && ((Science2DActor)lastActor).getBody().getMovementMode() != Science2DBody.MovementMode.Touch) {
                // Also skipped when the touch began on a Science2DActor whose body's movement mode
                // is not Touch.
                handled = false;
            } else {
                ((ScienceCameraInputController)controller).panEvent(deltaX, deltaY);
                handled = true;
            }
            return handled;
        }
        
        @Override
        public boolean zoom(float initialDistance, float distance) {
            boolean handled;
            if (AbstractLearningGame.getInstance().getRunMode() == Recorder.RunMode.PLAYBACK) {
                handled = false;
            } else {
            	// 2D zoom is computed against the zoom captured at touch-down, while the 3D depth
            	// returned here makes the next 3D step relative to this one.
            	previous3DZoom = ((ScienceCameraInputController)controller).zoomEvent(previous3DZoom, previous2DZoom, initialDistance, distance);
                handled = true;
            }
            return handled;
        }

		public boolean isEnabled3D() {
			return isEnabled3D;
		}
    }

}
