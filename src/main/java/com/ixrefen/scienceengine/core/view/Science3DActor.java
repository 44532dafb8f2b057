/*
 * Binds a Science2DBody to one node of a libGDX ModelInstance, keeping the node's translation,
 * rotation and scale in step with the body and offering 3D size, position and ray picking.
 * set3DModelInstance must be called before anything else, because it records the node's measured
 * dimensions and starting rotation, which sizing, the size getters and body syncing all read. Body
 * movement reaches the node through setViewPositionFromBody, which rebuilds transforms only when
 * the body's angle or position changed and marks the cached bounding box stale. Size and position
 * are also exposed as tutor parameters.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.tutor.TutorData;

public class Science3DActor extends Science2DActor {
	/**
	 * Scratch vector shared by getPosition, setPosition, setSize and findIntersectDistanceSquared;
	 * getPosition returns it directly, so a held result is overwritten by later calls.
	 */
	private final Vector3 aPosition = new Vector3();
	/**
	 * Node dimensions measured when the model is attached; reported width, height and depth are
	 * these multiplied by the node's current scale.
	 */
	private final Vector3 size = new Vector3();
	private final Vector3 intersection = new Vector3(); 

	private Quaternion originalRotation;
	private Quaternion quaternion = new Quaternion();
	private float rx = 0.0f, ry = 1.0f, rz = 0.0f;
	/**
	 * Last body angle and position copied to the node, used to skip redundant transform rebuilds.
	 */
	private float prevAngle = -1f;
	private final Vector3 prevPosition = new Vector3();
	private ModelInstance modelInstance;
	private Node modelInstanceNode;
	// Is this overkill? Each object can also have its own Material.
	private Material material;
	private BoundingBox boundingBox;
	/**
	 * Set by setViewPositionFromBody and cleared when getBoundingBox recomputes the box.
	 */
	private boolean boundingBoxIsDirty;
	
	public Science3DActor(Science2DBody body) {
		super(body, null);
	}
	
	@Override
	public void setWidth(float width) {
		// Routed through setSize so the new width becomes a scale factor while the other two
		// dimensions stay unchanged.
		setSize(width, getHeight(), getDepth());
	}

	@Override
	public void setHeight(float height) {
		setSize(getWidth(), height, getDepth());
	}
	
	public void setDepth(float depth) {
		setSize(getWidth(), getHeight(), depth);
	}
	
	@Override
	public void setColor(Color color) {
		if (color == null) {
			setMaterial(null);
		} else {
			// Materials are cached in the game skin under "#" plus the color string, so actors of
			// the same color share one Material; the first request creates and registers it.
			Material material = AbstractLearningGame.getInstance().getSkin().optional("#" + color.toString(), Material.class);
			if (material == null) {
				material = new Material(ColorAttribute.createDiffuse(color));
				AbstractLearningGame.getInstance().getSkin().add("#" + color.toString(), material);
			}
			setMaterial(material);
		}
	}

	public void set3DModelInstance(ModelInstance modelInstance, Node modelInstanceNode) {
		this.modelInstance = modelInstance;
		this.modelInstanceNode = modelInstanceNode;
		boundingBox = new BoundingBox();
		modelInstanceNode.calculateBoundingBox(boundingBox);
		boundingBox.getDimensions(size);
		// Kept so body rotations can be composed onto the model's own starting orientation.
		originalRotation = modelInstanceNode.rotation.cpy();
		Gdx.app.log("com.ixrefen.scienceengine", "3DBody " + modelInstanceNode.id + ": " +boundingBox);
	}

	@Override
	public Vector3 getPosition() {
		aPosition.set(getBody().getPosition());
		return aPosition;
	}

	public void setPosition(float x, float y, float z) {
		aPosition.set(x, y, z);
		setPosition(aPosition);
	}

	@Override
	public void setSize(float width, float height, float depth) {
		// Turns absolute sizes into scale factors, e.g. size.x 2 and width 4 give scale.x 2, and
		// getWidth then returns 2 × 2 = 4.
		aPosition.set(width / size.x, height / size.y, depth / size.z);
		modelInstanceNode.scale.set(aPosition);
		// Recalculating from the parent refreshes this node's global transform and those of its
		// siblings and children.
		if (modelInstanceNode.getParent() != null)
		  modelInstanceNode.getParent().calculateTransforms(true);
		else
		  modelInstanceNode.calculateTransforms(true);
	}

	@Override
	public void setScale(float scale) {
		// Multiplies the current scale rather than replacing it; a factor of 1.005 is ignored,
		// while 1.5 grows every axis by half.
		if (Math.abs(scale - 1) < 0.01f) return; // Avoid tiny scale change
		modelInstanceNode.scale.scl(scale); // Scale in-place
		if (modelInstanceNode.getParent() != null)
			  modelInstanceNode.getParent().calculateTransforms(true);
			else
			  modelInstanceNode.calculateTransforms(true);
	}

	@Override
	public float getWidth() {
		return size.x * modelInstanceNode.scale.x;
	}

	@Override
	public float getHeight() {
		return size.y * modelInstanceNode.scale.y;
	}
	
	@Override
	public float getDepth() {
		return size.z * modelInstanceNode.scale.z; 
	}

	public void setAxis(float rx, float ry, float rz) {
		this.rx = rx;
		this.ry = ry;
		this.rz = rz;
		// The body angle is in radians and setRotation takes degrees, hence the conversion.
		setRotation(getBody().getAngle() * MathUtils.radiansToDegrees);
	}

	@Override
	public void reset() {
		// Only a node with a parent pushes its translation back into the body, and the angle is
		// reset to 0.
		if (modelInstanceNode.getParent() != null)
			getBody().setPositionAndAngle(modelInstanceNode.translation, 0);
	}

	@Override
	protected IModelConfig<?> addParameter(TutorData.Param param) {
		IModelConfig<?> config;
		if (CoreParameter.Size.name().equals(param.name)) {
			config = new AbstractModelConfig<float[]>(IModelConfig.ConfigType.VECTOR, getBody(), CoreParameter.Size, "\\vec{size}",
					new float[][] {new float[] {-100, -100}, new float[] {100 , 100}}) {
				// Reused on every getValue call, so a returned array changes on the next read.
				float[] values = new float[3];
				@Override
				public float[] getValue() {
					values[0] = getWidth();
					values[1] = getHeight();
					values[2] = getDepth();
					return values;
				}
	
				@Override
				public void setValue(float[] value) {
					setSize(value[0], value[1], value[2]);
				}
	
				@Override
				public boolean isPossible() {
					return getBody().isActive();
				}
			};
			getBody().addConfig(config);
		} else if (CoreParameter.Position.name().equals(param.name)) {
			config = new AbstractModelConfig<float[]>(IModelConfig.ConfigType.VECTOR, getBody(), CoreParameter.Position, "\\vec{P}",
					new float[][] {new float[] {-100, -100}, new float[] {100 , 100}}) {
				
				float[] values = new float[3];
				@Override
				public float[] getValue() {
					Vector3 p = getPosition();
					values[0] = p.x;
					values[1] = p.y;
					values[2] = p.z;
					return values;
				}
	
				@Override
				public void setValue(float[] value) {
					// Qualified so the actor's three-float setPosition is called rather than a
					// config member.
					Science3DActor.this.setPosition(value[0], value[1], value[2]);
				}
	
				@Override
				public boolean isPossible() {
					return getBody().isActive();
				}
			};
			getBody().addConfig(config);
		} else {
			// Any other parameter is handled by Science2DActor.
			config = super.addParameter(param);
		}
		return config;
	}	

	@Override
	public void setPosition(Vector3 position) {
		// The body keeps its angle; only its position and the node's translation change.
		getBody().setPositionAndAngle(position, getBody().getAngle());
		modelInstanceNode.translation.set(position);
		if (modelInstanceNode.getParent() != null)
		  modelInstanceNode.getParent().calculateTransforms(true);
		else
  		  modelInstanceNode.calculateTransforms(true);
	}

	@Override
	protected void setViewPositionFromBody() {
		// Position is compared with a tolerance of 0.01 per component, while the angle must match
		// exactly.
		if (prevAngle != getBody().getAngle() || !prevPosition.epsilonEquals(getBody().getPosition(), 0.01f)) {
			quaternion.setFromAxisRad(rx, ry, rz, getBody().getAngle());
			// quaternion.mul(originalRotation) forms body rotation × original rotation, so the
			// model's own orientation is applied first and the body's turn about (rx, ry, rz)
			// comes after it.
			modelInstanceNode.rotation.set(quaternion.mul(originalRotation));

			modelInstanceNode.translation.set(getBody().getPosition());
			if (modelInstanceNode.getParent() != null)
				modelInstanceNode.getParent().calculateTransforms(true);
			else
				modelInstanceNode.calculateTransforms(true);
			boundingBoxIsDirty = true;	
			prevAngle = getBody().getAngle();
			prevPosition.set(getBody().getPosition());
		}
	}

	@Override
	public void setRotation(float degrees) {
		quaternion.setFromAxisRad(rx, ry, rz, degrees * MathUtils.degreesToRadians);
		// The original rotation is not composed in here; setViewPositionFromBody replaces this
		// rotation the next time the body's angle or position changes.
		modelInstanceNode.rotation.set(quaternion);
		if (modelInstanceNode.getParent() != null)
			modelInstanceNode.getParent().calculateTransforms(true);
		else
			modelInstanceNode.calculateTransforms(true);
	}

	public Node get3DModelInstance() {
		return modelInstanceNode;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	public Material getMaterial() {
		return material;
	}

	public BoundingBox getBoundingBox() {
		if (boundingBoxIsDirty) {
			modelInstanceNode.calculateBoundingBox(boundingBox);
			boundingBoxIsDirty = false;
		}
        // A new box is returned each time so callers can change it without touching the cache;
        // multiplying by the instance transform puts it in world space.
        BoundingBox transformed = new BoundingBox(boundingBox);         
        transformed.mul(modelInstance.transform);
        return transformed;
	}

	public float findIntersectDistanceSquared(Ray ray) {
		// On a hit, the result is the squared distance from the box centre to the hit point, e.g.
		// centre (0,0,0) and hit (0,0,1) give 1; a miss gives Float.MAX_VALUE, so a search for the
		// smallest value passes over it.
		intersection.set(ray.origin);
		BoundingBox bb = getBoundingBox();
		float dst2;
		if (Intersector.intersectRayBounds(ray,  bb, intersection)) {
			bb.getCenter(aPosition);
			dst2 = aPosition.dst2(intersection);
		} else
			dst2 = Float.MAX_VALUE;
		return dst2;
	}
}
