package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.IElectroMagneticField;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;

/** Field sensor: detects electromagnetic fields at its position and
 * reports direction and strength of the magnetic field.
 */
public class FieldSensor extends Science2DBody implements IElectroMagneticField.Consumer {

	private Vector3 mFieldVector = new Vector3();
	private Vector3 eFieldVector = new Vector3();
	
	private Vector2 field2 = new Vector2();

	private float magnitude = 0;
	private float thickness = 3;

	public FieldSensor(IScience2DModel model, String id, float xCenter, float yBottom, float angle) {
		super(model, id, ComponentType.FieldSensor, 
				xCenter, yBottom, angle);
	}

	@Override
	public void setPositionAndAngle(Vector3 position, float angle) { // angle in radians
		super.setPositionAndAngle(position, angle);
		// Re-reads the field at the new position so the reported direction and magnitude follow
		// the sensor as it moves.
		getModel().getEMField(getPosition(), eFieldVector, mFieldVector);
	}
	
	/** If this method is NOT called, the magnitude of field is calculated.
	 * This method is used to fix the sensor magnitude to a constant irrespective of field strength.
	 * @param magnitude if value is zero, it resets the magnitude to be calculated.
	 */
	public void setMagnitude(float magnitude) {
		this.magnitude = magnitude;
	}

	/**
	 * A fixed magnitude of zero means "not fixed", so the live field length is returned instead.
	 */
	public float getMagnitude() {
		return magnitude == 0? mFieldVector.len(): magnitude;
	}
	
	/** Direction of the magnetic field in radians. */
	@Override
	public float getAngle() {
		// Only the x and y components set the direction; z is dropped. Vector2.angle() gives
		// degrees, so the result is converted to radians.
		field2.set(mFieldVector.x, mFieldVector.y);
		return field2.angle() * MathUtils.degreesToRadians; 
	}

	@Override
	public void setEMField(Vector3 eField, Vector3 bField) {
		eFieldVector.set(eField);
		mFieldVector.set(bField);
	}
	
	@Override
	public void getEMField(Vector3 eField, Vector3 bField) {
		bField.set(mFieldVector);
		eField.set(eFieldVector);
	}

	@Override
	public void notifyFieldChange() {
		// Pulls the field at the current position from the model, so stored values match the
		// latest sources.
		getModel().getEMField(getPosition(), eFieldVector, mFieldVector);
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
	}

	public float getThickness() {
		return thickness;
	}

}
