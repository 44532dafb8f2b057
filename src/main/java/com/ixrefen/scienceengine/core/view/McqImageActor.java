/*
 * Shows a multiple-choice image that carries a group of markers. Hits inside the actor are
 * resolved by the marker group, and markers are rescaled whenever the size changes. Splitting the
 * texture shifts each marker into the new region's frame and hides any that fall outside it.
 * Single-letter markers A to D can be swapped for four checkbox buttons placed over them.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.utils.Array;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.tutor.TutorData;

public class McqImageActor extends Science2DActor {
    private static final int NUM_MARKERS = 4;

    public McqImageActor(Science2DBody body, TextureRegion textureRegion) {
        super(body, textureRegion);
        if (textureRegion != null) {
	        Texture texture = textureRegion.getTexture();
	        // Linear filtering smooths the texture when it is drawn scaled.
	        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
    }
    
    @Override
    public void setSize(float width, float height) {
    	super.setSize(width, height);
        scaleMarkers();
    }

    @Override
    protected void setViewPositionFromBody() {
    	// no op; do not set from body.
    }
    
    @Override
    public Actor hit(float x, float y, boolean touchable) {
    	Actor actor = super.hit(x, y, touchable);
    	// A hit inside the actor is handed on to the marker group, so the result comes from the
    	// markers or buttons.
    	if (actor != null && markerGroup != null)
    		actor = markerGroup.hit(x, y, touchable);
    	return actor;
    }
	
    /**
     * Reposition markers based on splitting; hide those outside the new region.
     */
    public void splitTextureRegion(TextureRegion textureRegion, int x, int y, int w, int h) {
		// The old height is read before the region is replaced, because the y shift needs it.
		int origHeight = this.getTextureRegion().getRegionHeight();
    	super.setTextureRegion(textureRegion);
    	// set markers in the new image or hide if needed.
    	if (markerGroup != null) {
	    	for (Actor actor: markerGroup.getChildren()) {
	    		TutorData.Marker jsonMarker = (TutorData.Marker) actor.getUserObject();
	    		// The marker user objects change in place. For example, with x=1 and w=200 a
	    		// marker at x 250 moves to 50. With origHeight 400, y=0 and h=200, a marker at y
	    		// 350 moves to 200 - (400 - 350) = 150 and stays visible.
	    		jsonMarker.x -= x * w;
	    		jsonMarker.y = h - (origHeight - jsonMarker.y - y * h);
	    		if (jsonMarker.x < 0 || jsonMarker.x > w || jsonMarker.y < 0 || jsonMarker.y > h) {
	    			actor.setVisible(false);
	    		} else {
	    			actor.setVisible(true);
	    		}
	    	}
    	}
    }
    
    /**
     * Labels that are not a single letter A to D are skipped. Each matching button is sized to its
     * marker and centred on it, and that marker is hidden. All four buttons are then added, so
     * buttons must hold at least four.
     */
    public void layoutMarkerButtons(Array<? extends CheckBox> buttons) {
        for (Actor actor : markerGroup.getChildren()) {
        	TutorData.Marker jsonMarker = (TutorData.Marker) actor.getUserObject();
        	if (jsonMarker != null) {
        		if (jsonMarker.label.length() != 1) continue;
        		int index = jsonMarker.label.charAt(0) - 'A';
        		if (index < 0 || index >= NUM_MARKERS) continue;
        		CheckBox button = buttons.get(index);
        		button.setSize(actor.getWidth(), actor.getHeight());
        		button.setPosition(actor.getX() + actor.getWidth()/2 - button.getWidth()/2, 
        				actor.getY() + actor.getHeight()/2 - button.getHeight()/2);
            	actor.setVisible(false);
        	}
        }
        for (int i = 0; i < NUM_MARKERS; i++) {
        	CheckBox button = buttons.get(i);
    		markerGroup.addActor(button);
        }
    }
}
