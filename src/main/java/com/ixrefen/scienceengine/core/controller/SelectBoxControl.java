/*
 * Binds a dropdown to one model property. The dropdown's items are built once, in the constructor,
 * from the property's list. When the user picks an item, its text is written into the model and
 * the property is marked as selected in the view. syncWithModel runs the other way and pulls the
 * model value back into the dropdown.
 */
package com.ixrefen.scienceengine.core.controller;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.ixrefen.scienceengine.core.utils.LocalizedString;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.IScience2DView;

public class SelectBoxControl<T> implements IControl {

  private final SelectBox<LocalizedString> selectBox;
  /* property is the property I am controlling.
   * 
   */
  private final IModelConfig<T> property;

  public SelectBoxControl(final IModelConfig<T> property, Skin skin, String styleName) {
    selectBox = new SelectBox<LocalizedString>(skin, styleName);
    // One item per entry of the property's list; each item wraps the property together with the
    // raw entry string.
    LocalizedString[] items = new LocalizedString[property.getList().length];
    for (int i = 0; i < items.length; i++) {
      items[i] = new LocalizedString(property, property.getList()[i]);
    }
    selectBox.setItems(items);
    this.property = property;
    // Runs only after the property field is assigned, because syncWithModel reads it.
    syncWithModel();
    selectBox.setName(property.getName());
    selectBox.addListener(new ChangeListener() {

      @Override
      public void changed(ChangeEvent event, Actor actor) {
        // Update the model
        property.setStrValue(selectBox.getSelected().getText());
        ((IScience2DView) selectBox.getStage()).selectParameter(property);
      }
    });
    selectBox.addListener(new CommandClickListener() {
      
      @Override
      public void doCommand() {
        
      }
    });
  }
  
  public void syncWithModel() {
    // Select only when dropdown is not shown
    if (selectBox.getScrollPane().hasParent()) return;
    // Null model values are skipped. The selected item's first field is compared with the value's
    // string form, so setSelected is called only when the model holds a different entry.
    if (property.getValue() != null &&
        !selectBox.getSelected().first.equals(property.getValue().toString())) {
      selectBox.setSelected(new LocalizedString(property, property.getValue().toString()));
    }
  }

  @Override
  public boolean isAvailable() {
    return property.isAvailable();
  }

  @Override
  public Actor getActor() {
    return selectBox;
  }
}
