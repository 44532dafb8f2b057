package com.ixrefen.scienceengine.core.controller;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.RootModel;
import com.ixrefen.scienceengine.core.view.RootView;

public class RootController extends AbstractScience2DController {

  /**
   * Static, so construction of two RootControllers at once on different threads would share one
   * model.
   */
  private static RootModel m;
  // The same model is needed for both the super constructor and the view
  // before this instance exists, so it is held here until construction is done.
  private static RootModel m() {
    if (m == null) {
      m = new RootModel();
    }
    return m;
  }

  public RootController(AbstractLearningGame scienceEngine, Topic subTopic, 
      ModelCoords modelCoords, Skin skin, Fixture[] fixtures) {
    super(scienceEngine, Topic.ROOT, subTopic, m(), new RootView(modelCoords, m(), skin), skin, fixtures);
    // Clearing the field makes the next construction create a fresh model instead of reusing this
    // one.
    m = null;
  }
}
