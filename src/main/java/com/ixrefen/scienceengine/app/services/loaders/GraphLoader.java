/*
 * Registers graph configurations with the controller's rules and, when the graph model is
 * available, shows the model's first config on the view through a single GraphActor.
 */
package com.ixrefen.scienceengine.app.services.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.graph.GraphConfig;
import com.ixrefen.scienceengine.core.model.graph.GraphModel;
import com.ixrefen.scienceengine.core.view.GraphActor;
import com.ixrefen.scienceengine.core.view.IScience2DView;

public class GraphLoader {

  /**
   * Adds every graph config to the controller's rules; a null array means nothing to load. The
   * first config the rules hold is plotted, with its axis titles, by one GraphActor on the view.
   */
  public static void loadGraph(GraphConfig[] graphs, IScience2DView science2DView, IScience2DController science2DController) {
    if (graphs == null) {
      return;
    }
    Gdx.app.log("com.ixrefen.scienceengine", "Loading graph configs");
    for (GraphConfig graphConfig : graphs) {
      science2DController.getRules().addGraphConfig(graphConfig);
    }
    GraphModel graphModel = science2DController.getRules().getGraphModel();
    // When the model reports itself unavailable, the configs stay registered but nothing is
    // selected or drawn.
    if (!graphModel.isAvailable()) return;
    GraphConfig graphConfig = graphModel.getGraphConfigs()[0];
    graphModel.setGraphConfig(null, graphConfig);
    // If an actor named "$Control." plus the graph model's name is already on the view, no new
    // actor is made, and only the config chosen above changes.
    if (science2DView.findActor("$Control." + GraphModel.NAME) == null) {
      // The axis labels use the game's shared skin with the title-normal style and the axis-label
      // color.
      Skin skin = AbstractLearningGame.getInstance().getSkin();
      GraphActor graphActor = new GraphActor(skin, graphModel);
      graphActor.setXAxisLabel(new Label(graphConfig.xAxisTitle, skin, "title-normal", GraphActor.GRAPH_AXISLABEL_COLOR));
      graphActor.setYAxisLabel(new Label(graphConfig.yAxisTitle, skin, "title-normal", GraphActor.GRAPH_AXISLABEL_COLOR));
      ((Stage) science2DView).addActor(graphActor);
      // The actor is added to the stage before the GraphPanel fixture is applied to it, and the
      // cast above requires the view to be a Stage.
      FixtureFactory.reinitializeComponent(Fixture.GraphPanel, graphActor);
    }
  }
}
