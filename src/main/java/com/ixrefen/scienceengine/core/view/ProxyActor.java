/*
 * Draws and hit-tests through another Science2DActor. setProxy stores that actor and sets its
 * body's proxy to this body. draw and hit then call the other actor's drawProxy and hitProxy,
 * passing this actor. The drawProxy and hitProxy here run the plain superclass behaviour. With no
 * proxy set, nothing is drawn and hit returns null.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ixrefen.scienceengine.core.model.Science2DBody;

/**
 * Proxy actor. Drawing and hit detection are delegated to the actor set as proxy.
 *
 */
public class ProxyActor extends Science2DActor {

	private Science2DActor proxyActor;

	public ProxyActor(Science2DBody body, TextureRegion textureRegion) {
		super(body, textureRegion);
	}
	
	public void setProxy(Science2DActor actor) {
		proxyActor = actor;
		actor.getBody().setProxy(getBody());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (proxyActor != null)
			proxyActor.drawProxy(batch, parentAlpha, this);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return proxyActor == null ? null : proxyActor.hitProxy(x, y, touchable, this);
	}
	
	public void drawProxy(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	
	public Actor hitProxy(float x, float y, boolean touchable) {
		return super.hit(x, y, touchable);
	}
}
