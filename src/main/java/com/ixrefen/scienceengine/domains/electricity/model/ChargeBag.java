package com.ixrefen.scienceengine.domains.electricity.model;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IElectroMagneticField;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.ArrayList;
import java.util.List;

/**
 * A ChargeBag is a box2d body holding a bag of charges scattered at random positions. It 
 * is influenced by an electromagnetic field.
 *
 */
public class ChargeBag extends Science2DBody implements IElectroMagneticField.Producer, IElectroMagneticField.Consumer {
  /**
   * Strength is also the number of drawn charges, so this bounds the charges list at 200 entries.
   */
  private static final float MAX_STRENGTH = 200;
  private float chargeStrength; // +ve for positive charge, -ve for negative charge
  // field vectors at center of object
  private Vector3 eFieldVector = new Vector3();
  private Vector3 mFieldVector = new Vector3();
  private Vector2 force = new Vector2();
  
  // positions of the individual charges
  private List<Vector2> charges = new ArrayList<Vector2>();
  /**
   * Create a model object based on gdx Box2D physics
   * @param model parent of the model object
   * @param id unique id
   */
  public ChargeBag(IScience2DModel model, String id, float x, float y, float angle) {
    super(model, id, ComponentType.ChargeBag, x, y, angle);
    // Angular damping stops the bag from spinning indefinitely after being struck.
    getBody().setAngularDamping(0.9f);
  }

  @Override
  protected IModelConfig<?> addKnownConfig(TutorData.Param parameter,
      List<IModelConfig<?>> configs) {
    IModelConfig<?> config;
    if (Parameter.ChargeStrength.name().equals(parameter.name)) {
      float[] range = Utils.getRange(parameter.values, -MAX_STRENGTH, MAX_STRENGTH);
      config = new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, 
          Parameter.ChargeStrength, "q", range[0], range[1]) {
        @Override
        public Float getValue() {
          return getStrength();
        }

        @Override
        public void setValue(Float value) {
          setStrength(value);
        }

        @Override
        public boolean isPossible() {
          return isActive();
        }};
      configs.add(config);
    } else {
      config = super.addKnownConfig(parameter, configs);
    }
    return config;
  }
  /**
   * @return the strength
   */
  public float getStrength() {
    return chargeStrength;
  }

  /**
   * @param strength the strength to set
   */
  public void setStrength(float strength) {
    // Out-of-range values are dropped silently, leaving the current strength unchanged.
    if (Math.abs(strength) > MAX_STRENGTH) return;
    // On a sign change all charges are discarded and regrown from zero. Zero has its own sign, so
    // going to or from zero also clears the list.
    if (Math.signum(chargeStrength) != Math.signum(strength)) {
      charges.clear();
      chargeStrength = 0;
    }
    if (Math.abs(chargeStrength) < Math.abs(strength)) {
      // The integer part of the magnitude is the charge count; 3.7 to 5.2 adds two charges at
      // random points within the unit disc.
      for (int i = (int) Math.abs(chargeStrength); i < (int) Math.abs(strength); i++) {
        float theta = Rand.random(360);
        float r = Rand.random();
        Vector2 charge = new Vector2(MathUtils.cosDeg(theta), MathUtils.sinDeg(theta)).scl(r);
        charges.add(charge);
      }
    } else {
      // Removing from the end keeps the positions of the remaining charges stable.
      while (charges.size() > (int) Math.abs(strength)) {
        charges.remove(charges.size()-1);
      }
    }
    this.chargeStrength = strength;
  }
  
  @Override
  public void reset() {
    super.reset();
    eFieldVector.set(0f, 0f, 0f);
    setLinearVelocity(0f, 0f, 0f);
  }
  
  @Override
  public void singleStep(float dt) {
    super.singleStep(dt);
    if (getBody().getType() == BodyDef.BodyType.DynamicBody) {
      // qE is magnitude of force on a charge
      force.set(eFieldVector.x, eFieldVector.y).scl(chargeStrength).scl(0.075f);
      applyForce(force, getWorldCenter(), true);
    }
  }

  public List<Vector2> getCharges() {
    return charges;
  }

  @Override
  public void setEMField(Vector3 eField, Vector3 mField) {
    eFieldVector.set(eField);
    mFieldVector.set(mField);
  }

  @Override
  public void getEMField(Vector3 eField, Vector3 mField) {
    // A bag reports only its own stored electric field and never a magnetic field.
    mField.set(Vector3.Zero);
    eField.set(eFieldVector);
  }
  
  @Override
  public void notifyFieldChange() {
    // The field is sampled at the body position and cached for singleStep and getEMField.
    getModel().getEMField(getPosition(), eFieldVector, mFieldVector);  
  }

  @Override
  public void getEMField(Vector3 position, Vector3 obsEField,
      Vector3 obsMField) {
     obsMField.set(Vector3.Zero);
     obsEField.set(Vector3.Zero);
     // Only a dynamic bag produces a field.
     if (getType() == BodyDef.BodyType.DynamicBody) {
       // point charge E = kq/r^2; here k is desired to be = 1, and none at the bag itself
       Charge.getPointField(getPosition(), chargeStrength, position, obsEField);
    }
  }
}
