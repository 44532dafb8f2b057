/*
 * Builds tutors for the tutor tree through the controller, which decides which tutor types exist.
 * A tutor type the controller rejects is logged and left out. Reviewers and group tutors are
 * handed to the base loader's helpers, which fill in their question banks or their child tutors.
 */
package com.ixrefen.scienceengine.app.services.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.utils.JsonValue;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;

/**
 * Loads the tutor tree with every tutor type the controller can create; group types get their
 * child tutors, a Reviewer the questions of its question banks.
 */
public class TutorLoader extends BasicTutorLoader {

  public TutorLoader(ScienceAssetManager assetManager, IScience2DController science2DController,
      Topic topic, Topic subTopic) {
    super(assetManager, science2DController, topic, subTopic);
  }

  @Override
  protected AbstractTutor loadTutor(Topic subTopic, AbstractTutorGroup parent,
      TutorData tutorData, JsonValue childTutorsObj) {
    log.info("Loading tutor: " + tutorData.type + " " + tutorData.id);
    AbstractTutor tutor;
    try {
      // The controller signals an unknown type with IllegalArgumentException. That is caught here
      // and turned into a null return instead of stopping the load.
      tutor = science2DController.createTutor(subTopic, parent, tutorData);
    } catch (IllegalArgumentException e) {
      // Unknown tutor type: the tutor is left out
      Gdx.app.error("com.ixrefen.scienceengine", "Unknown tutor type: " + tutorData.type + " " + tutorData.id);
      return null;
    }
    if (tutor == null) {
      // A null from the controller is passed on as null, without logging.
      return null;
    } else if (tutor.getType() == TutorType.Reviewer) {
      return makeReviewer(tutorData, (AbstractTutorManager) tutor);
    } else if (tutor.getType().isManager()) {
      return makeTutorManager(subTopic, childTutorsObj, tutorData, (AbstractTutorGroup) tutor);
    }
    return tutor;
  }
}
