/*
 * Turns a tutor's score into a rating image and records the score of a spot-quiz review on the
 * tutor that was assessed. Score and rating come from stats index 6 and Assessment.getAssessment.
 * A better or equal rating replaces the old score, and a worse one keeps it. The stats are then
 * recorded, the profile is saved, and a score dialog shows the outcome.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.dialogs.ScoreDialog;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.tutor.Assessment;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;

public class AssessmentRating {

  // Number of questions in review
  public static final int NUM_SUBTOPIC_REVIEW_QUESTIONS = 10;
  /**
   * The question counts for topic-level reviews and full reviews. NUM_CARD_REVIEW_QUESTIONS is the
   * count that ActivityScreen asks for in a spot quiz.
   */
  public static final int NUM_TOPIC_REVIEW_QUESTIONS = 20;
  public static final int NUM_REVIEW_QUESTIONS = 45;
  public static final int NUM_CARD_REVIEW_QUESTIONS = 5;

  /**
   * Read when the class is loaded, so the texture region must be available by then. It is split
   * into six rows of equal height at full width.
   */
  static TextureRegion ratingsArray = AbstractLearningGame.getTextureRegion("home/ratings"); //$NON-NLS-1$
  static TextureRegion[][] ratings = ratingsArray.split(ratingsArray.getRegionWidth(),
      ratingsArray.getRegionHeight() / 6);

  public static TextureRegion getTextureRegion(float score) {
    int assessment = Assessment.getAssessment(score);
    // Rating 5 takes row 0 and rating 0 takes row 5, so ratings must fall from 0 to 5.
    return ratings[5 - assessment][0]; // risky - relying on row ordering in atlas file
  }

  public static void recordAssessment(Profile profile, ITutor tutorBeingAssessed,
      ITutor reviewCall, Stage stage) {
    AbstractTutorManager reviewTutor = (AbstractTutorManager) reviewCall;
    // stats index 6 holds the score
    float reviewScore = reviewTutor.getStats()[6];
    int newAssessment = Assessment.getAssessment(reviewTutor.getStats()[6]);
    float oldScore = tutorBeingAssessed.getStats()[6];
    int oldAssessment = Assessment.getAssessment(tutorBeingAssessed.getStats()[6]);
    String messageKey;
    // A review with no questions counts as a full score of 1 and rating 5.
    if (reviewTutor.getNumChildren() == 0) {
      messageKey = "Assessment.NoQuestions";
      reviewScore = 1;
      newAssessment = 5;
      tutorBeingAssessed.getStats()[6] = reviewScore;
    } else if (newAssessment == 0) {
      messageKey = "Assessment.DidNotEarn";
    } else if (newAssessment >= oldAssessment) {
      if (oldAssessment == 0) {
        messageKey = "Assessment.Earned";
      } else {
        messageKey = "Assessment.EarnedBetter";
      }
      tutorBeingAssessed.getStats()[6] = reviewScore;
    } else {
      messageKey = "Assessment.EarnedWorse";
      tutorBeingAssessed.getStats()[6] = oldScore;
    }
    tutorBeingAssessed.recordStats();
    profile.save();
    // The message is filled with the new and old ratings, in that order.
    String message = AbstractLearningGame.getMsg().getMessage(messageKey, 
        newAssessment, oldAssessment);
    new ScoreDialog(reviewScore, message).show(stage);
  }  
}
