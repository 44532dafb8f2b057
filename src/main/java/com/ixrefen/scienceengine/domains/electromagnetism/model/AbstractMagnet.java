/*
 * Turns a subclass's field, written in the magnet's own frame, into the model frame. getEMField
 * moves the query point into body coordinates, asks getBFieldRelative for the local field and
 * rotates the answer back with the body. Strength is state shared with subclasses, and every
 * change of it notifies the model so that field consumers refresh.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.IComponentType;
import com.ixrefen.scienceengine.core.model.IElectroMagneticField;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;

/**
 * A magnet: a body whose magnetic field is given in its own frame (x along the magnet, the north
 * pole towards +x) by getBFieldRelative and turned with the body into the model frame. It has no
 * electric field.
 */
public abstract class AbstractMagnet extends Science2DBody implements IElectroMagneticField.Producer {

	/**
	 * Pole strength, read by subclasses through getStrength. It stays zero until setStrength is
	 * called.
	 */
	private float strength;
	private Vector2 localPoint = new Vector2();
	private Vector2 localField = new Vector2();

	public AbstractMagnet(IScience2DModel model, String name, IComponentType componentType,
			float x, float y, float angle) {
		super(model, name, componentType, x, y, angle);
	}

	public float getStrength() {
		return strength;
	}

	public void setStrength(float strength) {
		this.strength = strength;
		getModel().notifyFieldChange();
	}

	/**
	 * Magnetic field at point p, both in the magnet's own frame.
	 */
	protected abstract Vector2 getBFieldRelative(Vector2 p, Vector2 outputVector);

	@Override
	public void getEMField(Vector3 position, Vector3 eField, Vector3 bField) {
		eField.set(Vector3.Zero);
		// The z component of position is dropped; only the page plane is used. The query point is
		// reused in localPoint and replaced by its body-frame coordinates.
		localPoint.set(getBody().getLocalPoint(localPoint.set(position.x, position.y)));
		getBFieldRelative(localPoint, localField);
		localField.set(getBody().getWorldVector(localField));
		// The z component of bField is always zero: a magnet adds no field out of the page.
		bField.set(localField.x, localField.y, 0);
	}
}
