/*
 * Base actor for optical devices. It links a device model to an object actor and an image actor,
 * both picked by name through tutor parameters. Each act step sizes and tints the image from the
 * model's magnification and virtual-image flag. Each draw step, after the texture, hands over to
 * the shared ShapeRenderer for the outline and ray diagram, but only while object and image are
 * set and the image is visible.
 */
package com.ixrefen.scienceengine.domains.waves.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig.ConfigType;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.waves.model.OpticalDevice;
import com.ixrefen.scienceengine.domains.waves.model.Parameter;
import com.ixrefen.scienceengine.tutor.TutorData;

public class OpticalDeviceActor extends Science2DActor {
	/**
	 * Scratch vector and arrowhead size shared by all instances. With h = 4, each arrow arm
	 * reaches 8 back and 4 to the side.
	 */
	private static Vector2 v = new Vector2();
	private static float h = 4;
	protected OpticalDevice opticalDevice;
	protected Science2DActor objectActor;
	protected Science2DActor imageActor;
	protected Vector3 pos = new Vector3();
	
	public OpticalDeviceActor(OpticalDevice body, TextureRegion region) {
		super(body, region);
		opticalDevice = body;
	}

	@Override
	protected IModelConfig<?> addParameter(TutorData.Param paramData) {
		IModelConfig<?> newConfig;
		String paramName = paramData.name;

		// Object and Image are command configs whose value is an actor's name. They are possible
		// only while the device is active and never permitted, and a first listed value is applied
		// at once.
		if (Parameter.Object.name().equals(paramName)) {
			newConfig = new AbstractModelConfig<String>(ConfigType.COMMAND, getBody(), Parameter.Object, 
				"\\Omicron", new String[0]) {
				@Override
				public String getValue() {
					return getObject();
				}
				@Override
				public void setValue(String value) {
					setObject(value);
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
				setObject(paramData.values[0]);
			opticalDevice.addConfig(newConfig);
		} else if (Parameter.Image.name().equals(paramName)) {
			newConfig = new AbstractModelConfig<String>(ConfigType.COMMAND, getBody(), Parameter.Image, 
				"\\Iota", new String[0]) {
				@Override
				public String getValue() {
					return getImage();
				}
				@Override
				public void setValue(String value) {
					setImage(value);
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
				setImage(paramData.values[0]);
			opticalDevice.addConfig(newConfig);
		} else {
			newConfig = super.addParameter(paramData);
		}
		return newConfig;
	}

	public void setObject(String objectName) {
		// An unknown name leaves objectActor null and clears the model's object, which stops act
		// and draw from using it.
		objectActor = (Science2DActor) getView().findActor(objectName);
		if (objectActor != null) {
			opticalDevice.setObject(objectActor.getBody());
			objectActor.toFront();
		} else {
			opticalDevice.setObject(null);
		}
	}
	

	public String getImage() {
		return imageActor != null ? imageActor.getName() : null;
	}

	public void setImage(String imageName) {
		imageActor = (Science2DActor) getView().findActor(imageName);
		if (imageActor != null) {
			opticalDevice.setImage(imageActor.getBody());
			imageActor.toFront();
		} else {
			opticalDevice.setImage(null);
		}
	}
	
	public String getObject() {
		return objectActor != null ? objectActor.getName() : null;
	}

	public void act(float delta) {
		super.act(delta);
		if (!isVisible() || objectActor == null || imageActor == null)
			return;
		// A 40 by 80 object with magnification 1.5 gives a 60 by 120 image. Cyan marks a virtual
		// image and blue a real one, both at half alpha.
		float magnification = opticalDevice.getMagnification();
		float imageWidth = objectActor.getWidth() * magnification;
		float imageHeight = objectActor.getHeight() * magnification;
		imageActor.setSize(imageWidth, imageHeight);
		imageActor.getColor().set(opticalDevice.isVirtualImage() ? Color.CYAN : Color.BLUE);
		imageActor.getColor().a = 0.5f;
	}

	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		super.draw(spriteBatch, parentAlpha);
		if (!isVisible() || objectActor == null || imageActor == null || !imageActor.isVisible())
			return;
		Color tmp = imageActor.getColor();
		imageActor.getColor().set(tmp.r, tmp.g, tmp.b, 0.5f);
		// The sprite batch must end before the ShapeRenderer begins, and it is reopened afterwards
		// for the caller.
		spriteBatch.end();
		ShapeRenderer shapeRenderer = AbstractLearningGame.getShapeRenderer();
		// The stage camera puts shapes in stage coordinates. identity clears the translation and
		// rotation that drawRay leaves behind.
		shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
		shapeRenderer.identity();
		shapeRenderer.setColor(Color.BLACK);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		// Draw shape if texture not defined
		if (getTextureRegion() == null) {
			// Runs before drawRays, while the transform is still identity, which subclass outlines
			// rely on.
			drawShape(shapeRenderer);
		}
		drawRays(shapeRenderer);
		shapeRenderer.end();
		spriteBatch.begin();
	}

	/**
	 * Callers must make sure objectActor and imageActor are set; draw checks both before calling
	 * this.
	 */
	protected void drawRays(ShapeRenderer shapeRenderer) {
		// Draw all incoming rays from object
		for (float[] p : opticalDevice.getRays()) {
			// Each ray point is scaled to view units, then offset by the device origin in stage
			// coordinates.
			pos.set(p[0], p[1], 0);
			getModelCoords().modelToViewScale(pos);
			drawLightRay(shapeRenderer, pos.x+getX()+getOriginX(), pos.y+getY()+getOriginY());
		}
		// Draw defining rays through the center of the device and
		// at the heights of the top of the object and of the image
		drawLightRay(shapeRenderer, getX()+getOriginX(), getY()+getOriginY());
		drawLightRay(shapeRenderer, getX()+getOriginX(), objectActor.getY() + objectActor.getHeight());
		drawLightRay(shapeRenderer, getX()+getOriginX(), imageActor.getY() + imageActor.getHeight());
	}
	
	protected void drawLightRay(ShapeRenderer shapeRenderer, float lx, float ly) {
		// Points above or below the device's vertical extent draw nothing.
		if (ly > getY() + getHeight() || ly < getY()) {
			return;
		}
		float objectHeight = objectActor.getHeight();
		float imageHeight = imageActor.getHeight();
		float objectX = objectActor.getX() + objectActor.getOriginX();
		float objectY = objectActor.getY() + objectHeight;
		float imageX = imageActor.getX() + imageActor.getOriginX();
		float imageY = imageActor.getY() + imageHeight;
		// Draw from object up to the device, then on to the image
		drawRay(shapeRenderer, objectX, objectY, lx, ly, Color.BLUE);
		if (opticalDevice.isVirtualImage()) {
			// The line through the image top and the device point is extended to imageX mirrored
			// about the device centre. For example, centre 300 and imageX 250 give 350. That
			// extension is drawn blue and the trace back to the image cyan.
			float rightObjectX = 2*(getX()+getOriginX()) - imageX;
			// y = mx + c
			float m = (ly - imageY) / (lx - imageX);
			float c = ly - m * lx;
			float rightObjectY = m * rightObjectX + c;
						
			drawRay(shapeRenderer, lx, ly, rightObjectX, rightObjectY, Color.BLUE);
			drawRay(shapeRenderer, lx, ly, imageX, imageY, Color.CYAN);
		} else {
			drawRay(shapeRenderer, lx, ly, imageX, imageY, Color.BLUE);
		}
	}

	protected void drawRay(ShapeRenderer shapeRenderer, float x1, float y1, float x2,
			float y2, Color color) {
		shapeRenderer.setColor(color);
		shapeRenderer.identity();
		shapeRenderer.line(x1, y1, x2, y2);
		// Moving to the midpoint and turning by the line's angle in degrees makes the two short
		// lines an arrowhead pointing from the first point to the second.
		shapeRenderer.translate((x1+x2)/2, (y1+y2)/2, 0);
		v.set(x2, y2).sub(x1, y1);
		shapeRenderer.rotate(0, 0, 1, v.angle());
		shapeRenderer.line(-2*h, h, 0, 0);
		shapeRenderer.line(-2*h, -h, 0, 0);			
	}

	/**
	 * Subclasses draw their outline here while the ShapeRenderer is in Line mode with an identity
	 * transform.
	 */
	protected void drawShape(ShapeRenderer shapeRenderer) {
		//noop
	}
}
