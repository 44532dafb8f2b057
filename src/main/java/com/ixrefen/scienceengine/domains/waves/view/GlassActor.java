/*
 * Adds a normal to the optical-device actor for a glass body. A Normal tutor parameter names
 * another actor in the view, and setNormal looks that actor up and passes its body to the Glass
 * model. drawRays replaces the inherited ray drawing with a three-segment path from the object's
 * origin, across the glass at the normal's height, to the image's origin.
 */
package com.ixrefen.scienceengine.domains.waves.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig.ConfigType;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.waves.model.Glass;
import com.ixrefen.scienceengine.domains.waves.model.Parameter;
import com.ixrefen.scienceengine.tutor.TutorData;

public class GlassActor extends OpticalDeviceActor {
	protected Glass glass;
	protected Science2DActor normalActor;
	protected Vector3 pos = new Vector3();

	public GlassActor(Glass body, TextureRegion region) {
		super(body, region);
		// Holds the same body typed as Glass so setNormal can reach the model's setNormal.
		glass = body;
	}

	@Override
	protected IModelConfig<?> addParameter(TutorData.Param paramData) {
		IModelConfig<?> newConfig;
		String paramName = paramData.name;

		// Normal is a command whose value is the normal actor's name. It is possible only while
		// the device is active and is never permitted, and a first listed value is applied at
		// once. Every other name goes to the parent, which handles Object and Image.
		if (Parameter.Normal.name().equals(paramName)) {
			newConfig = new AbstractModelConfig<String>(ConfigType.COMMAND, getBody(), Parameter.Normal, 
				"\\Nu", new String[0]) {
				@Override
				public String getValue() {
					return getNormal();
				}
				@Override
				public void setValue(String value) {
					setNormal(value);
				}
				@Override
				public boolean isPossible() {
					return opticalDevice.isActive();
				}
				@Override
				public boolean isPermitted() {
					return false;
				}
			};
			if (paramData.values.length > 0)
				setNormal(paramData.values[0]);
			opticalDevice.addConfig(newConfig);
		} else {
			newConfig = super.addParameter(paramData);
		}
		return newConfig;
	}

	public String getNormal() {
		return normalActor != null ? normalActor.getName() : null;
	}

	public void setNormal(String normalName) {
		// An unknown name leaves normalActor null and clears the model's normal, which turns off
		// drawRays.
		normalActor = (Science2DActor) getView().findActor(normalName);
		if (normalActor != null) {
			glass.setNormal(normalActor.getBody());
			normalActor.toFront();
		} else {
			glass.setNormal(null);
		}
	}
	
	@Override
	protected void drawRays(ShapeRenderer shapeRenderer) {
		if (objectActor == null || imageActor == null || normalActor == null)
			return;
		
		float objectX = objectActor.getX() + objectActor.getOriginX();
		float objectY = objectActor.getY() + objectActor.getOriginY();
		float imageX = imageActor.getX() + imageActor.getOriginX();
		float imageY = imageActor.getY() + imageActor.getOriginY();
		
		drawRay(shapeRenderer, objectX, objectY, getX()-getOriginX(), normalActor.getY(), Color.BLUE);
		float normal = normalActor.getY();
		// The exit height repeats the entry offset below the image. For example, object y 100,
		// normal y 150 and image y 120 give y = 120 - 50 = 70.
		float y = imageY - (normal - objectY);
		drawRay(shapeRenderer, getX()-getOriginX(), normalActor.getY(), getX()+getWidth(), y, Color.BLUE);
		drawRay(shapeRenderer, getX()+getWidth(), y, imageX, imageY, Color.BLUE);

	}
}
