/*
 * Lists the electromagnetism component kinds. Each is tied to an image name under the
 * electromagnetism/ prefix, to a display name looked up in the message bundle and to the
 * Electromagnetism topic.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.IComponentType;

/**
 * Electromagnetism component types. An empty texture name marks types with no image of their own.
 */
public enum ComponentType implements IComponentType {
	BarMagnet("barmagnet"),
	Compass("compass"),
	ElectroMagnet("electromagnet"),
	PickupCoil("pickupcoil"),
	Wire(""),
	FieldMagnet("fieldmagnet"),
	CurrentCoil("currentcoil"),
	Dynamo("dynamo"),
	TrainMagnet("trainmagnet"),
	Monopole("monopole"),
	MagneticField(""),
	ElectromagnetismCoachDrawing(""),
	FieldSensor("fieldsensor"),
	IronFiling("ironfiling"),
	;
	private String textureName;

	ComponentType(String textureName) {
		this.textureName = textureName;
	}

	/**
	 * Region name of the image of this type, e.g. "electromagnetism/barmagnet".
	 */
	public String getTextureName() {
		return "electromagnetism/" + textureName;
	}

	@Override
	public String toString() {
		// The message key is built from the constant's name, so renaming a constant needs a
		// matching "Name.<constant>" message.
		return AbstractLearningGame.getMsg().getMessage("Name." + name());
	}

	@Override
	public Topic getTopic() {
		return Topic.Electromagnetism;
	}
}
