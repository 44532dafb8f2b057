/*
 * Models a contactless dynamic disc of radius 10 that is pushed by a stored force. The tutor reads
 * and writes that force through the vector config built in addKnownConfig, singleStep applies it
 * at the world centre, and reset sets it back to zero.
 */
package com.ixrefen.scienceengine.domains.mechanics.model;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.List;

/**
 * SimpleBody is the simplest object - 
 * A circular body with uniform mass subject to a force.
 */
public class SimpleBody extends Science2DBody {

	/**
	 * Maximum force strength - static
	 */
	public static final float MAX_STRENGTH = 300;


	/**
	 * Kept between steps; getForce returns this same object, so changing the returned vector
	 * changes the force.
	 */
	private Vector2 force = new Vector2();

	public SimpleBody(IScience2DModel model, String name, float x, float y,
			float rotation) {
		super(model, name, ComponentType.SimpleBody, x, y, rotation);
		Body pBody = getBody();
		pBody.setType(BodyDef.BodyType.DynamicBody);
        
        FixtureDef fixtureDef = new FixtureDef();
		CircleShape shape = new CircleShape();
		shape.setRadius(10);
		
		fixtureDef.density = 1.0f;
		fixtureDef.shape = shape;
		
		// Make contactless
		fixtureDef.filter.categoryBits = 0x000;
		// With both category and mask bits at zero the filter matches no other fixture, so the
		// disc never collides with anything.
		fixtureDef.filter.maskBits = 0x0000;
		
		createFixture(fixtureDef);
		
		// Box2D copies the shape into the fixture, so the native shape can be freed once
		// createFixture returns.
		shape.dispose();
	}
	
	@Override
	public void reset() {
		super.reset();
		this.force.set(0, 0);
	}
	
	@Override
	protected IModelConfig<?> addKnownConfig(TutorData.Param param, List<IModelConfig<?>> configs) {
		IModelConfig<?> config;
		if (Parameter.Field.name().equals(param.name)) {
			// Bounds run from (-300, -300) to (300, 300); getValue pads a zero z component,
			// setValue reads only the first two entries, and the setting is offered only while the
			// body is active.
			config = new AbstractModelConfig<float[]>(IModelConfig.ConfigType.VECTOR,
					this, Parameter.Field, "\\vec{F}", new float[][] {{ -MAX_STRENGTH, -MAX_STRENGTH}, {MAX_STRENGTH, MAX_STRENGTH}}) {
				@Override
				public float[] getValue() {
					return new float[] {SimpleBody.this.force.x, SimpleBody.this.force.y, 0};
				}
				@Override
				public void setValue(float[] forceValue) {
					setForce(forceValue[0], forceValue[1]);
				}
				@Override
				public boolean isPossible() {
					return SimpleBody.this.isActive();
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
		// Applied again on every step, so the push lasts for as long as the force stays set.
		applyForce(this.force, this.getWorldCenter(), true);
	}
	
	public void setForce(float x, float y) {
		this.force.set(x, y);
	}
	
	public Vector2 getForce() {
		return this.force;
	}
}
