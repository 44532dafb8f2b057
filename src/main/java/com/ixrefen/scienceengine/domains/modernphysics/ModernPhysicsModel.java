/*
 * Creates modern physics bodies, building a Radioactive for that type and leaving names it does
 * not recognise to the electricity model.
 */
package com.ixrefen.scienceengine.domains.modernphysics;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.domains.electricity.ElectricityModel;
import com.ixrefen.scienceengine.domains.modernphysics.model.ComponentType;
import com.ixrefen.scienceengine.domains.modernphysics.model.Radioactive;

public class ModernPhysicsModel extends ElectricityModel {

	public ModernPhysicsModel() {
		super(Topic.ModernPhysics);
	}

	@Override
	protected Science2DBody createScience2DBody(String name, String type,
			boolean is3D, float x, float y, float z, float rotation) {
		ComponentType componentType;
		try { componentType = ComponentType.valueOf(type);}
		catch (IllegalArgumentException e) {
			// Unknown modern physics type 
			return super.createScience2DBody(name, type, is3D, x, y, z, rotation);
		}
		Science2DBody body;
		switch (componentType) {
		case Radioactive:
			// Radioactive is placed in 2D; is3D and z are not passed on.
			body = new Radioactive(this, name, x, y, rotation);
			break;
		default:
			// Other modern physics types yield no body, so callers get null.
			body = null;
			break;
		}
		return body;
	}

}
