/*
 * Adds reaction data to a ReactionManager actor in the view's activity group, creating that
 * manager on first use. A later call resets the manager and loads the rules for a given tutor.
 */
package com.ixrefen.scienceengine.app.services.loaders;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Json;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.controller.ReactionData;
import com.ixrefen.scienceengine.core.controller.ReactionManager;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.tutor.ITutor;

public class ReactionLoader {

  public static void loadReactions(ReactionData[] reactions, IScience2DController science2DController, IScience2DView science2DView) {
    if (reactions != null) {
      // The view must hold a Group named "$ActivityGroup", and both casts assume the found actors
      // have the expected types.
      Group activityGroup = (Group) science2DView.findActor("$ActivityGroup");
      ReactionManager reactionManager = (ReactionManager) activityGroup.findActor("$ReactionManager");
      if (reactionManager == null) {
    	reactionManager = new ReactionManager(science2DController);
        activityGroup.addActor(reactionManager);
      }
      Json json = new Json();
      json.setIgnoreUnknownFields(true);
      for (ReactionData reaction : reactions) {
          reactionManager.addReaction(reaction);
      }
    }
  }

  public static void loadReactionRules(IScience2DView science2DView, ITutor tutor) {
    // The manager is searched for from the view as a whole; when none is found, nothing is reset
    // and no rules are loaded.
    ReactionManager reactionManager = (ReactionManager) science2DView.findActor("$ReactionManager");
    if (reactionManager != null) {
      // Clear any old state
      reactionManager.reset();
      // Load the tutor specific reactions
      reactionManager.loadReactionRules(tutor);
    }
  }
}
