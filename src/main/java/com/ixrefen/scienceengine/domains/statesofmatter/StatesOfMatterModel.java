/*
 * Builds the states-of-matter model. Its one domain body is a molecule box holding the N molecules
 * given at construction. Any type name outside this domain's ComponentType goes to the parent
 * model's factory, so shared components still get created.
 */
package com.ixrefen.scienceengine.domains.statesofmatter;

import com.badlogic.gdx.math.MathUtils;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.domains.statesofmatter.model.ComponentType;
import com.ixrefen.scienceengine.domains.statesofmatter.model.LJMoleculeBox;

/**
 * States of matter model: a box of N Lennard-Jones molecules.
 */
public class StatesOfMatterModel extends AbstractScience2DModel {
	private final int N;

	public StatesOfMatterModel(int N) {
		super(Topic.StatesOfMatter);
		this.N = N;
	}

	@Override
	protected Science2DBody createScience2DBody(String name, String type,
			boolean is3D, float x, float y, float z, float rotation) {
		ComponentType componentType;
		try {
			// Names of other domains' components make valueOf throw, and that exception hands them
			// to the parent.
			componentType = ComponentType.valueOf(type);
		} catch (IllegalArgumentException e) {
			return super.createScience2DBody(name, type, is3D, x, y, z, rotation);
		}
		Science2DBody body = null;
		switch (componentType) {
		case MoleculeBox:
			body = new LJMoleculeBox(this, name, N);
			// Rotation arrives in degrees and is stored in radians. A constant with no case here
			// yields null.
			body.setPositionAndAngle(x, y, z, rotation * MathUtils.degreesToRadians);
			break;
		default:
			break;
		}
		return body;
	}
}
