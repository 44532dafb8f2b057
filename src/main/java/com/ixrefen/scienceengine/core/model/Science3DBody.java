/*
 * Extends a 2D body with motion along z: singleStep does not call the parent's version and only
 * advances z by z velocity times dt, so velocity 2 over 0.5 adds 1.
 */
package com.ixrefen.scienceengine.core.model;

public class Science3DBody extends Science2DBody {

    public Science3DBody(IScience2DModel model, String name, IComponentType componentType,
            float x, float y, float angle) {
        super(model, name, componentType, x, y, angle);
    }

    @Override
    public void reset() {
        super.reset();
        setPositionAndAngle(getPosition(), this.getAngle());
    }
    
	@Override
	public void singleStep(float dt) {
		// 3d simulation
		float deltaZ = getVelocityZ();
		setZ(getZ() + deltaZ * dt);
	}
}
