/*
 * Places an image body by refraction through a slab of glass instead of focusing it. The
 * constructor gives the base device a NaN focal length, so the base step and touch handling leave
 * the image alone. This class's step then sets the image from the object, the glass and a separate
 * normal body, which must be set with setNormal before the image moves. The refractive index is
 * offered as a range setting.
 */
package com.ixrefen.scienceengine.domains.waves.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

public class Glass extends OpticalDevice {

	protected Science2DBody normal;
	private Vector3 pos = new Vector3();
	private Vector3 posNormal = new Vector3();
	private float refractiveIndex = 1.5f;

	public Glass(IScience2DModel model, String name, IComponentType componentType, float x, float y, float angle,
			boolean isMirror) {
		super(model, name, componentType, x, y, angle, false);
		// NaN makes OpticalDevice skip its lens formula and ignore touches.
		super.setFocalLength(Float.NaN);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig config;
		if (Parameter.RefractiveIndex.name().equals(param.name)) {
			final float[] v = Utils.getRange(param.values, 1, 10);
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
					Parameter.RefractiveIndex, "\\mu", v[0], v[1]) {
				@Override
				public Float getValue() {
					return getRefractiveIndex();
				}

				@Override
				public void setValue(Float value) {
					setRefractiveIndex(value);
				}

				@Override
				public boolean isPossible() {
					return Glass.this.isActive();
				}
			};
			configs.add(config);
		} else {
			config = super.addKnownConfig(param, configs);
		}
		return config;
	}

	@Override
	public void singleStep(float dt) {
		super.singleStep(dt);
		// Without a normal body the image is never moved.
		if (object != null && image != null && normal != null) {
			pos.set(getPosition());
			Vector3 objectPos = object.getPosition();
			float THICKNESS=20;
			// Set image pos.x to pos.x + THICKNESS
			// Set image y, so that sin(theta1)/sin(theta2) = mu
			//    where theta1 = angle of incidence.
			float u = pos.x-objectPos.x;
			pos.x += THICKNESS;
			posNormal.set(normal.getPosition());
			float h = posNormal.y-objectPos.y;
			// Example: u=10, h=10 gives incidence π/4; with μ=1.5, sin 0.707/1.5=0.471, refraction
			// about 0.491 rad, so the slab of 20 shifts y by about 10.7.
			double incidenceAngle = Math.atan2(h,u);
			double refractionAngle = Math.asin (Math.sin(incidenceAngle)/refractiveIndex);
			pos.y = posNormal.y + (float)(THICKNESS * Math.tan (refractionAngle));

			// Adjust for actual object position
			pos.x += u;
			pos.y += h;
			// The image's own angle is kept.
			image.setPositionAndAngle(pos, image.getAngle());		
		}

	}

	public void setNormal(Science2DBody obj) {
		this.normal = obj;
	}

	public float getRefractiveIndex() {
		return refractiveIndex;
	}

	public void setRefractiveIndex(float refractiveIndex) {
		this.refractiveIndex = refractiveIndex;
	}
}
