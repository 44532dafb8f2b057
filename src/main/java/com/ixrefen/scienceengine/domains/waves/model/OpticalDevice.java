package com.ixrefen.scienceengine.domains.waves.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.ArrayList;
import java.util.List;

/**
 * Optical device (lens or mirror) that positions the image of an object.
 * A NaN focal length disables the image computation.
 */

public class OpticalDevice extends Science2DBody {

	private static float TOLERANCE = 0.1f;
	/** Focal length of the device */
	private float focalLength;
	/** Object being imaged and its image */
	protected Science2DBody object, image;
	private Vector3 pos = new Vector3();

	private float magnification = 1;
	private List<float[]> rays = new ArrayList<float[]>();

	protected Float distanceScale = 1f;
	protected boolean isMirror;
	
	public OpticalDevice(IScience2DModel model, String name, IComponentType componentType, 
			float x, float y, float angle, boolean isMirror) {
		super(model, name, componentType, x, y, angle);
		this.isMirror = isMirror;
	}

	@Override
	public void notifyEvent(IParameter param, boolean systemEvent, Object... args) {
		if (param == CoreParameter.Touch) {
			// Touch rays are only recorded while image computation is enabled; Glass, with its NaN
			// focal length, never records them.
			if (!Float.isNaN(focalLength)) {
				// A touch is told with its point's x and y, as every Touch event is
				Vector3 p = getPosition();
				// Rays are stored relative to the device position and are never cleared here, so
				// the list grows with every touch.
				rays.add(new float[] { (Float) args[0] - p.x, (Float) args[1] - p.y });
			}
		}
		super.notifyEvent(param, systemEvent, args);
	}

	public List<float[]> getRays() {
		return rays;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig config;
		if (Parameter.FocalLength.name().equals(param.name)) {
			final float[] v = Utils.getRange(param.values, -20, 20);
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
					Parameter.FocalLength, "f", v[0], v[1]) {
				@Override
				public Float getValue() {
					return getFocalLength();
				}

				@Override
				public void setValue(Float value) {
					setFocalLength(value);
				}

				@Override
				public boolean isPossible() {
					return OpticalDevice.this.isActive();
				}
			};
			configs.add(config);
		} else if (Parameter.DistanceScale.name().equals(param.name)) {
			final float[] v = Utils.getRange(param.values, 1, 10);
			config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this,
					Parameter.DistanceScale, "S", v[0], v[1]) {
				@Override
				public Float getValue() {
					return distanceScale;
				}

				@Override
				public void setValue(Float value) {
					distanceScale = value;
				}

				@Override
				public boolean isPossible() {
					return OpticalDevice.this.isActive();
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
		if (object != null && image != null && !Float.isNaN(focalLength)) {
			pos.set(getPosition());
			Vector3 objectPos = object.getPosition();
			// u is scaled by distanceScale, so image distances are computed in scaled units but
			// added to positions unscaled.
			float u = (pos.x-objectPos.x) * distanceScale;
			// A zero focal length is treated as a plane mirror: magnification is 1 and the image
			// is reflected about the device angle.
			if (focalLength == 0) {
				magnification = 1f;
				// When the object is almost level with the device in x, the y offset stands in for
				// u so the reflection still has a distance.
				if (Math.abs(u) < TOLERANCE) {
					// 90deg case, u=0. Adjust by y
					u = objectPos.y - pos.y;
				} else {
					// Rays parallel to axis - so set image y to be same as object y
					pos.y = objectPos.y;
				}
				pos.x += MathUtils.cos(getAngle() * 2 + object.getAngle()) * u;
				pos.y += MathUtils.sin(getAngle() * 2 + object.getAngle()) * u;
			} else {
				// Rays parallel to axis - so set image y to be same as object y
				pos.y = objectPos.y;
				// Compute image v from formula 1/f = 1/u + 1/v and m=-v/u.
				float v = 1 / ((1 / focalLength) - (1 / u));
				magnification =  - (v / u);
				if (isVirtualImage()) {
					// The virtual-image test reads the image's current position, which is set from
					// the previous step.
					magnification *= distanceScale;
				}
				// A mirror forms its image on the object's side, so v is negated.
				if (isMirror) v = -v; 
				pos.x += v;
			}
			// Image angle is the object angle reflected about the device angle
			image.setPositionAndAngle(pos, getAngle()*2 - object.getAngle());
		}
	}

	/*
	 * Lens: image is real when it is on the other side from the object.
	 * Mirror: image is real when it is on the same side as the object.
	 */
	public boolean isVirtualImage() {
		float ox = object.getPosition().x;
		float ix = image.getPosition().x;
		float myX = getPosition().x;
		if (isMirror()) {
			// Requires object and image to be set, or this throws. If either x equals the device
			// x, the signum is 0 and the comparison can flip the result.
			return (Math.signum(ox - myX) == Math.signum(myX - ix));
		} else {
			return !(Math.signum(ox - myX) == Math.signum(myX - ix));
		}
	}

	public void setObject(Science2DBody obj) {
		this.object = obj;
	}

	public void setImage(Science2DBody obj) {
		this.image = obj;
	}

	public float getFocalLength() {
		return focalLength;
	}

	public void setFocalLength(float focalLength) {
		this.focalLength = focalLength;
	}

	public float getMagnification() {
		return magnification;
	}

	public boolean isMirror() {
		return isMirror;
	}

	public float getDistanceScale() {
		return distanceScale;
	}
}
