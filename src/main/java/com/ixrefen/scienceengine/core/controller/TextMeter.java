/*
 * Shows a property's value in a centred white label. The label starts with the parameter's name,
 * which is replaced on each syncWithModel call. Clicking the label selects the property in the
 * view through the stage, which is cast to the view type.
 */
package com.ixrefen.scienceengine.core.controller;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.app.utils.Format;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.IScience2DView;

/*
 * Displays the value of a model property as a text label.
 */
public class TextMeter implements IControl {

  private final Label label;
  private final IModelConfig property;

  public TextMeter(final IModelConfig property, Skin skin, String styleName) {
    label = new Label(property.getParameter().toString(), skin, styleName);
    label.setAlignment(Align.center, Align.center);
    label.setColor(Color.WHITE);
    this.property = property;
    label.setName(property.getName());
    label.addListener(new CommandClickListener() {

      @Override
      public void doCommand() {
        ((IScience2DView) label.getStage()).selectParameter(property);
      }
    });
  }

  @Override
  public Actor getActor() {
    return label;
  }

  @Override
  public void syncWithModel() {
    // Update the label from the model
    if (property.getValue() instanceof Float) {
      // Float values go through Format.formatTime. Every other value uses String.valueOf, which
      // gives "null" for a null value.
      label.setText(Format.formatTime((Float) property.getValue()));
    } else {
      label.setText(String.valueOf(property.getValue()));
    }
  }

  @Override
  public boolean isAvailable() {
    return property.isAvailable();
  }
}
