/*
 * Defines the two sides of electromagnetic coupling: producers write the electric and magnetic
 * field at a position into caller-supplied vectors, and consumers receive those fields.
 */
package com.ixrefen.scienceengine.core.model;

import com.badlogic.gdx.math.Vector3;

public interface IElectroMagneticField {
	interface Consumer {
		void setEMField(Vector3 eField, Vector3 bField);
		Vector3 getPosition();
		boolean isActive();
		void getEMField(Vector3 eField, Vector3 bField);
		void notifyFieldChange();
	}
	interface Producer {
		void getEMField(Vector3 position, Vector3 eField, Vector3 bField);
		Vector3 getPosition();
		boolean isActive();
	}
}
