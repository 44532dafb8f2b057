/*
 * Keeps the last electric and magnetic field seen at its position and turns the body to the
 * magnetic field's direction. This happens either when the model pushes a field through setEMField
 * or when notifyFieldChange makes the compass query the model itself. getEMField(eField, bField)
 * hands back that stored pair.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.IElectroMagneticField;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;

/**
 * Compass whose needle turns to the direction of the magnetic field in the page at its position.
 * Where there is no such field, the needle stays where it is.
 */
public class Compass extends Science2DBody implements IElectroMagneticField.Consumer {

	private Vector3 mFieldVector = new Vector3();
	private Vector3 eFieldVector = new Vector3();

	public Compass(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, ComponentType.Compass, x, y, angle);
	}

	@Override
	public void setEMField(Vector3 eField, Vector3 bField) {
		eFieldVector.set(eField);
		mFieldVector.set(bField);
		pointToField();
	}

	@Override
	public void getEMField(Vector3 eField, Vector3 bField) {
		eField.set(eFieldVector);
		bField.set(mFieldVector);
	}

	@Override
	public void notifyFieldChange() {
		getModel().getEMField(getPosition(), eFieldVector, mFieldVector);
		pointToField();
	}

	private void pointToField() {
		// A zero in-page field has no direction, so the angle is left as it was. Otherwise atan2
		// gives radians; for example, a field of (0, 1) sets the angle to PI/2.
		if (mFieldVector.x != 0 || mFieldVector.y != 0) {
			setAngle((float) Math.atan2(mFieldVector.y, mFieldVector.x));
		}
	}
}
