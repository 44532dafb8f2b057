/*
 * Binds a touchpad to a float-array property whose high array holds the maximum x and y. Dragging
 * the knob turns knob percentages into model values, with a dead zone near the centre, stores z as
 * 0 and notifies the body with the new x and y. syncWithModel places the knob at the model value
 * divided by each maximum. A tether line is drawn from the centre to the knob on top of the
 * touchpad.
 */
package com.ixrefen.scienceengine.core.controller;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.utils.MyTouchpad;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.IScience2DView;

public class TouchpadControl implements IControl {
  private static final Color TETHER_COLOR = new Color(0x10 / 255f, 0x1A / 255f, 0x1B / 255f, 1);
  /**
   * Fraction of knob travel treated as zero; any knob percentage with an absolute value below it
   * counts as no movement.
   */
  private static float MIN_PERCENT = .20f;
  private final MyTouchpad touchpad;
  private final IModelConfig<float[]> property;

  public TouchpadControl(final IModelConfig<float[]> property, Skin skin, String styleName) {
    touchpad = new MyTouchpad(5, skin, styleName) {
      private Vector2 pos = new Vector2();
      private TextureRegion line = 
          AbstractLearningGame.getTextureRegion(new PixmapSpec(TETHER_COLOR));
      @Override
      public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Offset of the knob from the pad's centre. Its length and angle set the width and
        // rotation of a one-pixel-high line, drawn from the centre with its origin at its start.
        pos.set(getKnobX(), getKnobY()).sub(getWidth()/2, getHeight()/2);
        batch.draw(line, getX() + getWidth() / 2, getY() + getHeight() / 2, 0, 0, pos.len(), 1, 1, 1, pos.angle());
      }
    };
    this.property = property;
    syncWithModel();
    touchpad.setName(property.getName());
    touchpad.addListener(new ChangeListener() {
      @SuppressWarnings({ "rawtypes", "unchecked" })
      public void changed(ChangeEvent event, Actor actor) {
        // scale percentX, percentY
        float xPercent = scaleKnobPercent(touchpad.getKnobPercentX());
        float yPercent = scaleKnobPercent(touchpad.getKnobPercentY());
        // Update the model
        property.setValue(new float[] {
            xPercent * property.getHigh()[0], 
            yPercent * property.getHigh()[1],
            0});
        // The body is notified with the values read back from the property, not the local array.
        float[] f = property.getValue();
        // Notify the body of the new value
        property.getBody().notifyEvent(property.getParameter(), false, f[0], f[1]);
      }

      private float scaleKnobPercent(float knobPercent) {
        float percent = knobPercent;
        if (Math.abs(percent) < MIN_PERCENT) {
          // Trim small values
          percent = 0;
        }
        else {
          // Removes the dead zone and rescales the rest. For example, 0.6 becomes 0.4 and then
          // 0.5, -0.6 becomes -0.5, and 1 stays 1.
          percent += percent >= 0 ? -MIN_PERCENT : MIN_PERCENT;
          // Stretch what is left of the range back to 0..1
          percent *= 1 / (1 - MIN_PERCENT);
        }
        return percent;
      }
    });
    touchpad.addListener(new CommandClickListener() {

      @Override
      public void doCommand() {
        IScience2DView science2DView = ((IScience2DView) touchpad.getStage());
        // The stage is null while the touchpad is not on one, so selection is skipped in that
        // case.
        if (science2DView != null) {
          science2DView.selectParameter(property);
        }
      }
    });
  }
  
  public void syncWithModel() {
    // Knob percentage is the value over its maximum; for example, x of 3 with a maximum of 6 puts
    // the knob at 0.5.
    final float x = property.getValue()[0] / property.getHigh()[0];
    final float y = property.getValue()[1] / property.getHigh()[1];
    touchpad.setKnobPosition(x, y);
  }

  @Override
  public boolean isAvailable() {
    return property.isAvailable();
  }

  @Override
  public Actor getActor() {
    return touchpad;
  }
}
