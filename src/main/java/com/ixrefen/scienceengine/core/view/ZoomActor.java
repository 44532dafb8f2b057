/*
 * Zoom levels are shared by all instances through static fields: the current level, and the
 * highest level any reset has seen. reset finds each actor's place among its parent's children and
 * links it to its neighbours. setZoomLevel is driven by flings or by the ZoomLevel config and
 * walks those links to find the actor shown now and the one for the new level. Those two then run
 * paired five-second animations: zoomOut and zoomIn with show false take the current actor off,
 * and with show true bring the target in at normal size, centred on the model area.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

/**
 * ZoomActor represents the actor in different levels of zoom.
 * 'zoom' parameter is the zoom factor relative to the default zoom level, computed on reset.
 * ZoomActor instances are chained together in the order in which they get added to the scene.
 * These are chained from smaller (low zoom) to larger (high zoom).
 * Visibility cycles between a bigger actor and smaller actor when zooming in or out.
 */
public class ZoomActor extends Science2DActor {
	/**
	 * Seconds each zoom animation takes.
	 */
	private static final float DURATION = 5.0f;
	/**
	 * Current level for every instance; -1 after reset means no actor is shown at a level yet, and
	 * the first fling to the right moves it to 0.
	 */
	private static int zoomLevel = -1;
	/**
	 * Highest zoom index any instance has computed in reset; it only grows, and setZoomLevel
	 * rejects levels above it.
	 */
	private static int MaxZoomLevel = 0;
	/**
	 * Resting bounds captured in reset; the small marker animations shrink to and grow from these.
	 */
	private float originalWidth;
	private float originalHeight;
	float originalX;
	float originalY;
	/**
	 * This actor's place in the chain: the number of ZoomActors added to the parent after it, so
	 * the last-added one has 0.
	 */
	private int zoom; 
	private ZoomActor smaller;
	private ZoomActor bigger;
	
	/**
	 * Multipliers on the original size: with an original 200x100, BIG is 2000x1000 and SMALL is
	 * 5x2.5.
	 */
	private enum ZOOM {
		SMALL(0.025f),
		NORMAL(1f),
		BIG(10f);
		private final float scale;
		
		ZOOM(float scale) {
			this.scale = scale;
		}
	}
	
	public ZoomActor(Science2DBody body, TextureRegion textureRegion) {
		super(body, textureRegion);
		addListener(new FlingEventListener()
		{
			@Override
			public void fling(FlingEvent event, Actor actor) {
				// A fling to the left lowers the level by one and a fling to the right raises it;
				// zero horizontal velocity does nothing. From -1 a left fling asks for -2, which
				// setZoomLevel rejects.
				if (event.getVelocityX() < 0) 
					setZoomLevel(zoomLevel - 1);
				else if (event.getVelocityX() > 0)
					setZoomLevel(zoomLevel + 1);
			}
		});
	}
	
	@Override
    public void reset() {
		super.reset();
		originalX = getX();
		originalY = getY();
		originalWidth = this.getWidth();
		originalHeight = this.getHeight();
		Group parent = getParent();
		// Requires the actor to already have a parent.
		final SnapshotArray<Actor> children = parent.getChildren();
		zoom = 0; int i;
		// Counting from the end: with children [A, B, C], all ZoomActors, C gets zoom 0, B gets 1
		// and A gets 2; B's bigger is A and its smaller is C. Only a ZoomActor directly next to
		// this one in the child list becomes a link.
		for (i = children.size-1; i >= 0; i--) {
			if (children.get(i) == this) break;
			if (children.get(i) instanceof ZoomActor) {
				zoom++;
			}
		}
		MaxZoomLevel = Math.max(MaxZoomLevel, zoom);
		Actor bigger = i-1 >= 0 ? children.get(i-1) : null;
		this.bigger = bigger instanceof ZoomActor ? (ZoomActor)bigger : null;
		Actor smaller = i+1< children.size ? children.get(i+1) : null;
		this.smaller = smaller instanceof ZoomActor ? (ZoomActor)smaller : null;
		// Every reset of any instance puts the shared level back to -1.
		zoomLevel = -1;
		getBody().setPositionAndAngle(40, 30, 25, 0);
	}

	@Override
	protected IModelConfig<?> addParameter(TutorData.Param param) {
		if (CoreParameter.ZoomLevel.name().equals(param.name)) {
			// v holds the lower and upper bound the config allows.
			final float[] v = Utils.getRange(param.values, 0, 10);
			AbstractModelConfig<Float> config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, getBody(), 
					CoreParameter.ZoomLevel, "", v[0], v[1]) {
				@Override
				public Float getValue() {
					return getZoomLevel();
				}
				@Override	
				public void setValue(Float value) {
					// The value is clamped to the config range, then truncated to an int by
					// setZoomLevel: 1.6 gives level 1, and a value above MaxZoomLevel is ignored.
					float s = MathUtils.clamp(value, v[0], v[1]);
					setZoomLevel(s);
				}
				@Override
				public boolean isPossible() {
					return getBody().isActive();
				}
			};
			getBody().addConfig(config);
			return config;
		} else {
		  return super.addParameter(param);
		}
	}
	
	/**
	 * The on-screen place comes from the zoom animations, not from the body's position.
	 */
	@Override
	protected void setViewPositionFromBody() {
		// Do nothing
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// Size actions call setSize on every step, so markers are rescaled as the actor grows and
		// shrinks.
		this.scaleMarkers();
	}
	
	public void setZoomLevel(float nzoomLevel) {
		// Ignored outside 0..MaxZoomLevel and while this instance still has actions running, so a
		// new zoom cannot start on it mid-animation.
		if (nzoomLevel < 0 || nzoomLevel > MaxZoomLevel || getActions().size > 0) 
			return;
		float currZoomLevel = getZoomLevel();
		if (currZoomLevel == nzoomLevel) 
			return;
		
		// Find the outer level (including this)
        ZoomActor action = this;
		// Walk to the actor whose zoom equals the current level; when the level is -1 no actor
		// matches and action ends null.
		while (action != null && action.zoom > currZoomLevel)
			action = action.smaller;
		while (action != null && action.zoom < currZoomLevel)
			action = action.bigger;

		// When nothing is shown yet, the actor for the new level just grows in from its small
		// marker; after reset, level 0 brings in the last-added actor.
		if (action == null) {
	        action = this;
			while (action != null && action.zoom > (int) nzoomLevel)
				action = action.smaller;
			while (action != null && action.zoom < (int) nzoomLevel)
				action = action.bigger;
			if (action != null) 
				action.zoomIn(true);
			zoomLevel = (int) nzoomLevel;
			return;
		}
		
		zoomLevel = (int) nzoomLevel;
		// The actor shown for the new level is found along the chain from the current one.
		ZoomActor target = action;
		// target is the actor for the new level, reached from action by following bigger or
		// smaller links.
		while (target != null && target.zoom < zoomLevel)
			target = target.bigger;
		while (target != null && target.zoom > zoomLevel)
			target = target.smaller;
		// Moving to a higher level, the current actor shrinks to a faint marker at its resting
		// place while the target shrinks from 10x down to normal. Moving lower, the current actor
		// grows to 10x and fades away while the target grows from its marker.
		if (currZoomLevel < zoomLevel) {
			action.zoomOut(false);
			if (target != null) 
				target.zoomOut(true);
		} else if (currZoomLevel > zoomLevel) {
			action.zoomIn(false);
			if (target != null) 
				target.zoomIn(true);
		}
	}

	protected void zoomOut(boolean show) {
		setVisible(true);
		// Clearing first lets the new animation replace any that is running.
		clearActions();
		// Centre of the model area in view coordinates, used as the centre for the normal and big
		// sizes.
		float centerX = getModelCoords().getOrigin().x
				+ getModelCoords().modelToViewScaleX(ModelCoords.MODEL_WIDTH) / 2;
		float centerY = getModelCoords().getOrigin().y
				+ getModelCoords().modelToViewScaleY(ModelCoords.MODEL_HEIGHT) / 2;
		if (!show) {
			Gdx.app.log("com.ixrefen.scienceengine","" + getName() +
					" 1X -> 0X");

			setShowMarkers(false);

			// Snap to normal size at the centre, then over DURATION shrink to the small size at
			// the resting position while fading out, finishing at 0.3 alpha as a faint marker.
			addAction(Actions.sequence(
				Actions.sizeTo(ZOOM.NORMAL.scale*originalWidth, ZOOM.NORMAL.scale*originalHeight),
				Actions.alpha(1), Actions.visible(true), 
				Actions.moveTo(
						centerX
								- ZOOM.NORMAL.scale*originalWidth / 2,
						centerY
								- ZOOM.NORMAL.scale*originalHeight / 2),

				Actions.parallel(
					Actions.sizeTo(ZOOM.SMALL.scale*originalWidth, ZOOM.SMALL.scale*originalHeight, DURATION, Interpolation.sine),
					Actions.moveTo(originalX, originalY, DURATION, Interpolation.sine),
					Actions.alpha(0, DURATION, Interpolation.sine)),
				Actions.alpha(.30f)
			));
			
			if (smaller != null) {
				Gdx.app.log("com.ixrefen.scienceengine","" + smaller.getName() +
						" 0X -> invisible");
				// The next smaller level's actor is hidden while this one becomes its marker.
				smaller.setVisible(false);
			}		
		} else if (show) {
			Gdx.app.log("com.ixrefen.scienceengine","" + getName() +
					" 10X -> 1X");
			
			setShowMarkers(true);
			
			// Start at ten times the size, transparent and centred, then shrink to the normal size
			// while fading in.
			addAction(Actions.sequence(
				Actions.sizeTo(ZOOM.BIG.scale * originalWidth, ZOOM.BIG.scale * originalHeight),
				Actions.alpha(0), Actions.visible(true), 
				Actions.moveTo(centerX - ZOOM.BIG.scale * originalWidth / 2,
						centerY - ZOOM.BIG.scale * originalHeight / 2),
			
				Actions.parallel(
					Actions.sizeTo(originalWidth, originalHeight, DURATION, Interpolation.sine),
					Actions.moveTo(centerX
							- ZOOM.NORMAL.scale*originalWidth / 2, centerY
							- ZOOM.NORMAL.scale*originalHeight / 2, DURATION, Interpolation.sine), 
				    Actions.alpha(1, DURATION, Interpolation.sine))
			));
			
			if (smaller != null) {
				smaller.setVisible(true);
			}		
		}
	}

	protected void zoomIn(boolean show) {
		clearActions();
		float centerX = getModelCoords().getOrigin().x
				+ getModelCoords().modelToViewScaleX(ModelCoords.MODEL_WIDTH) / 2;
		float centerY = getModelCoords().getOrigin().y
				+ getModelCoords().modelToViewScaleY(ModelCoords.MODEL_HEIGHT) / 2;
		if (!show) {
			Gdx.app.log("com.ixrefen.scienceengine","" + getName() +
					" 1X -> 10X");
			// Increase size to fill screen
			float initialWidth = ZOOM.NORMAL.scale*originalWidth, finalWidth = ZOOM.BIG.scale*originalWidth;
			float initialHeight = ZOOM.NORMAL.scale*originalHeight, finalHeight = ZOOM.BIG.scale*originalHeight;	
			float initialX = centerX - initialWidth / 2;
			float initialY = centerY - initialHeight / 2;
			
			setShowMarkers(false);
			
			// Grow from normal to ten times the size around the centre while fading out, then
			// hide; alpha goes back to 1 so the actor is opaque the next time it is shown.
			addAction(Actions.sequence(
					Actions.sizeTo(initialWidth, initialHeight),
					Actions.alpha(1f), Actions.visible(true),
					Actions.moveTo(initialX, initialY),
          Actions.parallel(
            Actions.sizeTo(finalWidth, finalHeight, DURATION, Interpolation.sine),
            Actions.moveTo(
                centerX - finalWidth / 2,
                centerY - finalHeight / 2, DURATION, Interpolation.sine),
            Actions.alpha(0f, DURATION, Interpolation.sine)),
          Actions.visible(false),
          Actions.alpha(1f)));
		} else if (show) {
			Gdx.app.log("com.ixrefen.scienceengine","" + getName() +
            	" 0X -> 1X");
            float initialWidth = ZOOM.SMALL.scale*originalWidth, finalWidth = ZOOM.NORMAL.scale*originalWidth;
            float initialHeight = ZOOM.SMALL.scale*originalHeight, finalHeight = ZOOM.NORMAL.scale*originalHeight;
            float initialX = originalX, initialY = originalY;

            setShowMarkers(true);

            // Start at the small size on the resting position, transparent, then grow to normal
            // size centred while fading in.
            addAction(Actions.sequence(Actions.sizeTo(initialWidth, initialHeight),
                    Actions.alpha(0f),
                    Actions.visible(true),
                    Actions.moveTo(initialX, initialY),
    		        Actions.parallel(
                    	Actions.sizeTo(finalWidth, finalHeight, DURATION, Interpolation.sine),
                    	Actions.moveTo(
                       		centerX - finalWidth / 2,
                       		centerY - finalHeight / 2, DURATION, Interpolation.sine),
                       	Actions.alpha(1, DURATION, Interpolation.sine))
	            ));

            // The next smaller actor reappears as a faint marker at its own resting place,
            // reaching 0.3 alpha over DURATION with its markers off.
            if (smaller != null) {
               Gdx.app.log("com.ixrefen.scienceengine","" + smaller.getName() +
                    		" Invisible -> 0X");	
				
				smaller.clearActions();
				smaller.setShowMarkers(false);
				smaller.addAction(Actions.sequence(
					Actions.sizeTo(ZOOM.SMALL.scale*smaller.originalWidth, ZOOM.SMALL.scale*smaller.originalHeight),
					Actions.alpha(0f), 
                    Actions.visible(true),
                    Actions.moveTo(smaller.originalX, smaller.originalY),
                    Actions.alpha(.30f, DURATION, Interpolation.sine)
                    ));
			}
        }
	}

	public float getZoomLevel() {
		// Returns the shared level, not this instance's zoom index; it is -1 after reset.
		return zoomLevel;
	}
}
