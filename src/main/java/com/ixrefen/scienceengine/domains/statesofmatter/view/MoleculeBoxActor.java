/*
 * Draws a molecule box and its molecules in a scene. reset works out the wall thickness, the
 * molecule textures and the scale from the box's canonical size to the actor's size, and draw then
 * uses those values to paint the content, the walls and each molecule. The scale and the molecule
 * textures are set only in reset, so draw depends on reset having run first. The actor never takes
 * touch input.
 */
package com.ixrefen.scienceengine.domains.statesofmatter.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.PixmapSpec.Shape;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.statesofmatter.model.IMoleculeBox;

/**
 * MoleculeBoxActor renders the box and the molecules
 */
public class MoleculeBoxActor extends Science2DActor {

	private static final Color SPECIFIC_COLOR = Color.RED;
	private static final Color GENERIC_COLOR = Color.GRAY;
	private static final Color BOX_COLOR = Color.DARK_GRAY;
	private static final Color CONTENT_COLOR = new Color(0xBFBFBF44); // light gray
	
	private TextureRegion moleculeTextureGeneric;
	private TextureRegion moleculeTextureSpecific;
	private float scaleX, scaleY;
    private TextureRegion boxTexture;
	private TextureRegion contentTexture;
	private float thickness;
	private IMoleculeBox moleculeBox;
	/**
	 * Number of molecules drawn: draw asks the box for molecules 0 to N-1.
	 */
	private final int N;
	
	public MoleculeBoxActor(Science2DBody moleculeBox, int numMolecules) {
		super(moleculeBox, null);
        this.moleculeBox = (IMoleculeBox) moleculeBox;
        this.N = numMolecules;
		boxTexture = AbstractLearningGame.getTextureRegion(
				new PixmapSpec(BOX_COLOR));
		contentTexture = AbstractLearningGame.getTextureRegion(
				new PixmapSpec(CONTENT_COLOR));
    }
	
	@Override
	public void reset() {
		super.reset();
        thickness = getModelCoords().modelToViewScaleX(0.5f);
		// Molecule textures are built only on the first reset, and later resets keep them. Their
		// radius is half the pixels per model unit, so 20 pixels per unit gives a radius of 10.
		if (moleculeTextureGeneric == null) {
			int pixelsPerM = Math.round(getModelCoords().modelToViewScaleX(1));
			moleculeTextureGeneric = AbstractLearningGame.getTextureRegion(
					new PixmapSpec(Shape.Circle, GENERIC_COLOR, pixelsPerM/2, 0));
			moleculeTextureSpecific = AbstractLearningGame.getTextureRegion(
					new PixmapSpec(Shape.Circle, SPECIFIC_COLOR, pixelsPerM/2, 0));
		}
        // Maps canonical box coordinates to actor pixels, for both molecule positions and box
        // heights.
        scaleX = getWidth() / IMoleculeBox.CANONICAL_WIDTH;
        scaleY = getHeight() / IMoleculeBox.CANONICAL_HEIGHT;
    }

	/**
	 * render the box and the molecules
	 */
    @Override
	public void draw(Batch batch, float parentAlpha) {
    	float scaledWidth = getWidth();
		float scaledHeight = moleculeBox.getHeight()*scaleY;
		// The side walls always span the maximum box height, while the top wall sits at the
		// current height.
		float maxHeight = IMoleculeBox.MAX_HEIGHT*scaleY;
		float contentHeight = moleculeBox.getContentHeight() * scaleY;
		drawBox(batch, getX(), getY(), scaledWidth, scaledHeight, maxHeight, contentHeight);
    		
		// Plot each molecule as a circle...
		for (int i = 0; i < N; i++) {
			// Every tenth molecule (indices 0, 10, 20, ...) uses the red texture, so N=25 gives
			// three red molecules.
			TextureRegion moleculeTexture = (i % 10 == 0) ? moleculeTextureSpecific : moleculeTextureGeneric;
			batch.draw(moleculeTexture, getX() + moleculeBox.getMolecule(i).x*scaleX,
					getY() + moleculeBox.getMolecule(i).y*scaleY);
		}
    }

    private void drawBox(Batch batch, float x, float y, float width, float height, float maxHeight, float contentHeight) {
    	// The content is drawn first so the walls paint over it. The bottom and top walls extend
    	// by one thickness so they meet the right wall's outer edge.
    	batch.draw(contentTexture, x, y, width, contentHeight);
    	batch.draw(boxTexture, x, y, width + thickness, thickness);
    	batch.draw(boxTexture, x, y + height, width + thickness, thickness);
    	batch.draw(boxTexture, x, y, thickness, maxHeight + thickness);
    	batch.draw(boxTexture, x + width, y, thickness, maxHeight + thickness);
    }
    
    @Override
	public Actor hit(float x, float y, boolean touchable) {
        return null;
    }


}
