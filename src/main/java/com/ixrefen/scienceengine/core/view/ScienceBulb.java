/*
 * Draws a bulb image with seven ray images stacked over it. Each ray blinks on its own repeating
 * schedule, scaled by the model's speed multiple. On every frame, act shows the rays when the
 * active profile has news pending or the bulb was built shining. It swings the bulb back and forth
 * only while news is pending and the bulb is not shining. Otherwise it removes its actions and
 * resets the rotation.
 */
package com.ixrefen.scienceengine.core.view;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.timeScale;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.visible;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;

public final class ScienceBulb extends Stack {
	private static final Fixture FixtureBulb = new Fixture("$bulb", 
			FixtureType.Image, null, null, 125f, 125f, -1, "bulb");
  private static final int NUM_RAYS = 7;
  private Stack rays;
  private boolean shining;
  /**
   * Captured once at construction, so act keeps reading the profile that was active then.
   */
  private Profile profile = AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile();

  public ScienceBulb(Skin skin, boolean shining) {
  	this.shining = shining;
    Actor bulb = FixtureFactory.populateComponent(this, null, FixtureBulb, skin);
    float w = bulb.getWidth();
    // The bulb and this stack are made square using the image's width.
    bulb.setSize(w, w);
    this.setSize(w, w);
    rays = new Stack();
    this.add(rays);
    for (int i = 0; i < NUM_RAYS; i++) {
      Image ray = new Image(AbstractLearningGame.newDrawable("Ray-" + (i + 1), false));
      ray.setSize(w, w);
      rays.addActor(ray);
      // Ray i stays hidden for i*0.5 s, then is visible for (7-i)*0.5 s, so every ray repeats on a
      // 3.5 s cycle before speed scaling. Ray 0 is always visible, while ray 6 shows only in the
      // last 0.5 s, so the rays light up one after another.
      ray.addAction(timeScale(AbstractScience2DModel.getSpeedMultiple(),
      		forever(sequence(
      				visible(false), delay(i* 0.5f), visible(true), delay((NUM_RAYS - i)* 0.5f)))));
    }
    // Transform must be on for this group's rotation to be applied when drawing its children.
    this.setTransform(true);
  }
  
  @Override
  public void act(float delta) {
  	rays.setVisible(profile.isNewsPending() || shining);
  	if (profile.isNewsPending() && !shining) {
  		// The swing is added only when no action is running, so it is not restarted every frame.
  		if (getActions().size == 0) {
  			// Pivoting at the bottom centre makes the bulb swing about its base. One cycle takes 7
  			// s: 3 s to -45 degrees, a 0.5 s pause, 3 s to +45 degrees, and another 0.5 s pause.
  			setOrigin(getWidth()/2, 0);
    		addAction(forever(sequence(
   				rotateTo(-45, 3), delay(0.5f),
   				rotateTo(45, 3), delay(0.5f)
    		)));
  		}
  	} else {
  		// This removes only actions on the bulb group. The rays' blink actions belong to the ray
  		// images and keep running.
  		clearActions();
  		setRotation(0);
  	}
  	super.act(delta);
  }
  
}
