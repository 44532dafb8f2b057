/*
 * Builds tutors for the light app from tutor data, limiting the tutor types it accepts. Each type
 * name is checked against a fixed list, and unknown or unlisted types are rewritten to Prober
 * before the controller creates the tutor. Group types are then passed with their child tutor JSON
 * to makeTutorManager, and Reviewer goes to makeReviewer.
 */
package com.ixrefen.scienceengine.app.services.loaders;

import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.utils.JsonValue;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;

import java.util.Arrays;

/**
 * Loads the tutor tree for the light version of the app.
 */
public class TutorLightLoader extends BasicTutorLoader {

  public TutorLightLoader(ScienceAssetManager assetManager,
      IScience2DController science2dController,
      Topic topic, Topic subTopic, Syllabus syllabus) {
    super(assetManager, science2dController, topic, subTopic);
  }

  @Override
  protected AbstractTutor loadTutor(Topic subTopic, AbstractTutorGroup parent,
      TutorData tutorData, JsonValue childTutorsObj) {
    AbstractTutor tutor;
    log.info("Loading tutor: " + tutorData.type + " " + tutorData.id);
    try {
      // valueOf throws IllegalArgumentException for a name that matches no constant, and the catch
      // below maps that case to Prober as well.
      TutorType tutorType = TutorType.valueOf(tutorData.type);
      if (! Arrays.asList(TutorType.Play, 
          TutorType.Challenge,
          TutorType.Application, TutorType.Guide, TutorType.Assignment,
          TutorType.Array, TutorType.Repeater, TutorType.Root, TutorType.Reviewer, TutorType.KnowledgeUnit, TutorType.Video,
          TutorType.Preview, TutorType.MCQ, TutorType.AssociativeTable)
          .contains(tutorType)) {
        tutorData.type = TutorType.Prober.name(); // Unsupported types default to Prober
      }
    } catch(IllegalArgumentException e) {
      // Unknown tutor type
      tutorData.type = TutorType.Prober.name();
    }

    // The tutor data handed to the controller already carries any rewritten type.
    tutor = science2DController.createTutor(subTopic, parent, tutorData);
    // A null tutor, or one whose type is not a TutorType, is returned unchanged, as are Prober and
    // the other types the switch does not list.
    if (tutor != null && tutor.getType() instanceof TutorType) {
      switch((TutorType) tutor.getType()) {
      case Root: case Guide: case Challenge: case Application: case Array:
      case Repeater: case Play: case Assignment:
        tutor = makeTutorManager(subTopic, childTutorsObj, tutorData,
            (AbstractTutorGroup) tutor);
        break;
      case Reviewer:
        // The cast requires the controller to have created a Reviewer as an AbstractTutorManager.
        tutor = makeReviewer(tutorData, (AbstractTutorManager) tutor);
        break;
      default:
        // Do nothing
        break;
      }
    }
    return tutor;
  }
}
