/*
 * Binds a horizontal slider to a float property. The constructor picks one of three layouts from
 * the property's low and high bounds. A range that straddles zero gets a marker drawn at zero. A
 * range with low above high and both bounds positive becomes an inverted scale: the slider value
 * is mirrored and the model receives its reciprocal. Any other range is a plain slider. Every
 * layout has ten steps. A user drag writes the model and notifies the property's body.
 * syncWithModel pushes model values into the slider and records them in syncVal, so the change
 * listener can tell its own events from the user's.
 */
package com.ixrefen.scienceengine.core.controller;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.core.view.IScience2DView;

public class SliderControl implements IControl {

  private final Slider slider;
  /* property is the property I am controlling.
   * range: can be min to max or max to min. 
   * 
   */
  private final IModelConfig<Float> property;
  private final boolean invertedScale;
  private static final float DELTA = 60;
  private Float syncVal;

  public SliderControl(final IModelConfig<Float> property, Skin skin, String styleName) {
    float lowValue = property.getLow();
    float highValue = property.getHigh();

    // For a range that crosses zero the step is a tenth of the span; for example, low -5 and high
    // 5 give a step of 1.
    if (lowValue < 0 && highValue > 0) {
      slider = new Slider(lowValue, highValue, (highValue - lowValue) / 10,
          false, skin) {
        
        BitmapFont font = skin.getFont("default-normal");
        
        public void draw(Batch batch, float parentAlpha) {
          super.draw(batch, parentAlpha);
          // 0 value shows relative position of 0 in slider.
          float lowValue = property.getLow();
          float highValue = property.getHigh();
          // This is the distance of zero from the left edge. With low -2 and high 6, w0 is 2/8, a
          // quarter of the width.
          float w0 = -lowValue / (highValue - lowValue) * getWidth();
          font.draw(batch, "I", getX() + w0, getY() + ScreenCoords.getScaledY(DELTA));
        }
      };
      Slider.SliderStyle ss = new Slider.SliderStyle(
          skin.get("default-horizontal", Slider.SliderStyle.class));
      // The edit is made on a copy of the skin's style, so clearing the fill before the knob
      // leaves the shared skin style unchanged.
      ss.knobBefore = null;
      slider.setStyle(ss);
      invertedScale = false;
    } else if (lowValue > highValue && highValue > 0) {
      // The slider runs from high up to low. For example, low 10 and high 2 give a range of 2 to
      // 10 with a step of 0.8.
      slider = new Slider(highValue, lowValue, (lowValue - highValue) / 10,
          false, skin);
      invertedScale = true;
    } else {
      // Normal scale
      slider = new Slider(lowValue, highValue, (highValue - lowValue) / 10,
          false, skin);
      invertedScale = false;
    }

    this.property = property;
    syncWithModel();
    slider.setName(property.getName());
    slider.addListener(new ChangeListener() {
      @SuppressWarnings({ "unchecked", "rawtypes" })
      public void changed(ChangeEvent event, Actor actor) {
        if (property.isSensor()) return; // sensor values are not set from the slider
        // Update the model
        property.setValue(invertedScale ? 1 / (inverseMap(slider.getValue()))
            : slider.getValue());
        // syncVal holds the value that syncWithModel just set. A change event carrying that value
        // came from the sync, so only other values play the click and notify the body; syncVal is
        // then cleared.
        if (syncVal == null || syncVal != slider.getValue()) {
          // Change came from user, notify listener
          AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
          property.getBody().notifyEvent(property.getParameter(), false, property.getValue());
          syncVal = null;
        }
      }

      private float inverseMap(float value) {
        // Mirrors a value within the slider's range. With min 2 and max 10, a value of 3 maps to
        // 9, and the listener stores 1/9 in the model.
        return slider.getMaxValue() - value + slider.getMinValue();
      }
    });

    // Stop the touch down event from going through to actors below.
    slider.addListener(new ClickListener() {
      public boolean touchDown(InputEvent event, float x, float y, int pointer,
          int button) {
        // The event is cancelled only when the superclass accepted the touch.
        boolean retVal = super.touchDown(event, x, y, pointer, button);
        if (retVal) event.cancel();
        return retVal;
      }
      
      public void clicked(InputEvent event, float x, float y) {
        AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
        ((IScience2DView) slider.getStage()).selectParameter(property);
      }
    });
  }

  public void syncWithModel() {
    // make sure value is rounded to slider's step size
    float value;
    if (invertedScale) {
      // Undoes the listener's mapping. A model value of 0.25 with a range of 2 to 10 gives 2 + 10
      // - 4 = 8.
      value = slider.getMinValue() + slider.getMaxValue() - (1 / property.getValue());
    } else {
      value = property.getValue();
    }
    // Rounds to the step and then clamps into range; with a step of 1, a value of 3.4 becomes 3.
    value = Math.round(value / slider.getStepSize()) * slider.getStepSize();
    value = MathUtils.clamp(value, slider.getMinValue(), slider.getMaxValue());
    // Writes only on a real difference. syncVal is set before setValue so the resulting change
    // event is recognised. The rounded, clamped value is then written back, so the model matches
    // what the slider shows.
    if (slider.getValue() != value) { 
      syncVal = value;
      slider.setValue(value);
      // Update the model
      property.setValue(invertedScale ? 1 / (slider.getMaxValue() - slider.getValue() + slider.getMinValue())
          : slider.getValue());
    }
  }

  @Override
  public boolean isAvailable() {
    return property.isAvailable();
  }

  @Override
  public Actor getActor() {
    return slider;
  }
}
