/*
 * Binds an image toggle button to a boolean property. A click stores the button's checked state in
 * the model, resyncs the button and selects the property in the view. syncWithModel sets the
 * checked state from the model. It then points the style's up and down images at either its
 * checked image or its disabled image.
 */
package com.ixrefen.scienceengine.core.controller;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.core.view.IScience2DView;

public class ToggleButtonControl implements IControl {

  protected final Button toggleButton;
  /*
   * property is the property I am controlling.
   */
  private final IModelConfig<Boolean> property;

  public ToggleButtonControl(IModelConfig<Boolean> property, Skin skin) {
    // Uses the "toggle" style.
    this(property, skin, "toggle");
  }
  
  public ToggleButtonControl(IModelConfig<Boolean> property, Skin skin, String styleName) {
    toggleButton = new ImageButton(
        new ImageButton.ImageButtonStyle(
            skin.get("default-small".equals(styleName) ? "toggle" : styleName, ImageButton.ImageButtonStyle.class))) {
      
      @Override
      public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
      }
      
    };
    
    this.property = property;
    toggleButton.setName(property.getName());
    toggleButton.addListener(new ClickListener() {
      public boolean touchDown(InputEvent event, float x, float y, int pointer,
          int button) {
        // The touch-down is cancelled only when the superclass accepted it.
        boolean retVal = super.touchDown(event, x, y, pointer, button);
        if (retVal) event.cancel();
        return retVal;
      }
      
      public void clicked(InputEvent event, float x, float y) {
        AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
        // Reads the button's checked state after the click and stores it in the model.
        // syncWithModel then updates the images from that model value.
        property.setValue(toggleButton.isChecked());
        syncWithModel();
        ((IScience2DView) toggleButton.getStage()).selectParameter(property);
      }
    });
  }

  @Override
  public Actor getActor() {
    return toggleButton;
  }

  @Override
  public void syncWithModel() {
    toggleButton.setChecked(property.getValue());
    Button.ButtonStyle style = toggleButton.getStyle();
    if (toggleButton.isChecked()) {
      // Up and down share one image, so pressing the button does not change its look. The checked
      // state shows the checked image and the unchecked state shows the disabled image.
      style.up = style.down = style.checked;
    } else {
      style.up = style.down = style.disabled;
    }
  }

  @Override
  public boolean isAvailable() {
    return property.isAvailable();
  }
}
