package com.ixrefen.scienceengine.app.services.loaders;

import com.badlogic.gdx.Gdx;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.graph.GraphConfig;
import com.ixrefen.scienceengine.core.view.IScience2DView;

public class GraphLoader {

  /**
   * Adds every graph config to the controller's rules; a null array means nothing to load. The
   * view argument is not read.
   */
  public static void loadGraph(GraphConfig[] graphs, IScience2DView science2DView, IScience2DController science2DController) {
    if (graphs == null) {
      return;
    }
    Gdx.app.log("com.ixrefen.scienceengine", "Loading graph configs");
    for (GraphConfig graphConfig : graphs) {
      science2DController.getRules().addGraphConfig(graphConfig);
    }
  }
}
