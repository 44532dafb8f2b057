/*
 * Draws a pickup coil as repeated coil textures spaced along x, or along y when the coil is
 * rotated, plus two terminal images placed at the model's terminal positions. reset creates the
 * terminal images on its first call, rotates them to the body angle and computes the loop spacing,
 * so draw depends on reset having run. Proxy drawing reuses the same loop drawing with the proxy's
 * texture, and a proxy hit is shifted by half the width and then checked against this actor. The
 * hit test accepts points from half the width to the end of the last loop.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.view.ProxyActor;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electromagnetism.model.PickupCoil;

public class PickupCoilActor extends Science2DActor {
	private float coilOffset;
	private Vector3 terminal;
	private PickupCoil pickupCoil;
	private Image terminalLeft;
	private Image terminalRight;

	public PickupCoilActor(PickupCoil pickupCoil,
			TextureRegion region) {
		super(pickupCoil, region);
		// Stays 0 until reset, so all loops would draw on top of each other.
		this.coilOffset = 0;
		// Scratch vector reused for both terminals each frame.
		this.terminal = new Vector3();
		this.pickupCoil = pickupCoil;
	}
	
	@Override
	public void reset() {
		super.reset();
		// Created only on the first reset; later resets only update rotation and spacing.
		if (terminalLeft == null) {
			terminalLeft = new Image(AbstractLearningGame.newDrawable(
					"electromagnetism/electromagnet-front", false));
			terminalLeft.setSize(getModelCoords().modelToViewScaleX(2.695f),
					getModelCoords().modelToViewScaleY(0.625f));
			terminalLeft.setOrigin(terminalLeft.getWidth() / 2, terminalLeft.getHeight() / 2);
			terminalRight = new Image(AbstractLearningGame.newDrawable(
					"electromagnetism/electromagnet-back", false));
			terminalRight.setSize(getModelCoords().modelToViewScaleX(3.5f),
					getModelCoords().modelToViewScaleY(0.86f));
			terminalRight.setOrigin(terminalRight.getWidth() / 2, terminalRight.getHeight() / 2);
		}
		float degrees = pickupCoil.getAngle() * MathUtils.radiansToDegrees;
		// Body angle minus 90, e.g. an angle of pi/2 gives a rotation of 0.
		terminalLeft.setRotation(degrees - 90);
		terminalRight.setRotation(degrees - 90);
		// With equal x and y scales the model scale cancels, leaving getWidth() * COIL_OFFSET /
		// 16.
		coilOffset = getModelCoords().modelToViewScaleX(PickupCoil.COIL_OFFSET)
				* getWidth() / getModelCoords().modelToViewScaleY(16.0f);  
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Each branch shifts the terminal points by different model amounts, then subtracts the
		// image size so each image's top-right corner sits on the converted point.
		if (!pickupCoil.isRotated()) {
			terminal.set(pickupCoil.getTerminalPosition(0)).add(1.2f, -1.2f, 0.0f);
			getModelCoords().modelToView(terminal);
			terminalLeft.setPosition(terminal.x - terminalLeft.getWidth(),
					terminal.y - terminalLeft.getHeight());
			terminal.set(pickupCoil.getTerminalPosition(1)).add(1.1f, -0.7f, 0.0f);
			getModelCoords().modelToView(terminal);
			terminalRight.setPosition(terminal.x - terminalRight.getWidth(),
					terminal.y - terminalRight.getHeight());
		} else {
			terminal.set(pickupCoil.getTerminalPosition(0)).add(0.0f, 0.25f, 0.0f);
			getModelCoords().modelToView(terminal);
			terminalLeft.setPosition(terminal.x - terminalLeft.getWidth(),
					terminal.y - terminalLeft.getHeight());
			terminal.set(pickupCoil.getTerminalPosition(1)).add(0.1f, 0.0f, 0.0f);
			getModelCoords().modelToView(terminal);
			terminalRight.setPosition(terminal.x - terminalRight.getWidth(),
					terminal.y - terminalRight.getHeight());
		}
		// Terminals are drawn before the coils, so the coils paint over them.
		terminalLeft.draw(batch, parentAlpha);
		terminalRight.draw(batch, parentAlpha);
		// Paint coils
		drawCoils(batch, getTextureRegion());
		// Draw the terminals
		drawTerminals(batch);
	}

	private void drawCoils(Batch batch, TextureRegion textureRegion) {
		// Runs from the last loop down to the first, so loop 1 at offset 0 is drawn last, on top.
		// A fractional count truncates, e.g. 3.7 draws 3, and 0 draws nothing.
		for (int i = (int)pickupCoil.getNumberOfLoops(); i >= 1; i--) {
			// E.g. loop 3 with spacing 10 is drawn 20 units right, or 20 units up when rotated.
			float xOffset = (i-1) * coilOffset, yOffset = 0;
			if (pickupCoil.isRotated()) {
				xOffset = 0;
				yOffset = (i-1) * coilOffset;
			}
			// Origin (0, 0) makes rotation pivot at the bottom-left corner.
			batch.draw(textureRegion, getX() + xOffset, getY() + yOffset, 0, 0, getWidth(), getHeight(), 1, 1, getRotation());
		}
	}

	/* Proxy drawing paints the coils with the textureRegion passed in. */
	@Override
	public void drawProxy(Batch batch, float parentAlpha, ProxyActor proxyActor) {
		drawCoils(batch, proxyActor.getTextureRegion());
	}
	
	/* A hit on the proxy is checked against the actor itself. */
	@Override 
	public Actor hitProxy(float x, float y, boolean touchable, ProxyActor proxyActor) {
		// compensate by half width.
		return hit(x + getWidth()/2, y, touchable);
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Only when touchability matters does a non-enabled actor reject the hit.
		if (touchable && getTouchable() != Touchable.enabled) return null;
		// When rotated, y is shifted down by the height, so only local y from the height up to
		// twice the height is accepted.
		if (pickupCoil.isRotated()) y -= getHeight();
		// E.g. width 40, 3 loops and spacing 10 accept x from 20 up to, but not including, 60; the
		// spacing extends x even when rotated.
		return (x >= getWidth()/2 && x < getWidth() + (pickupCoil.getNumberOfLoops() - 1) * coilOffset && 
				y >= 0 && y < getHeight()) ? this : null;
	}
}
