/*
 * Builds a title-less dialog showing a score message, speaks the message aloud, and shows a rating
 * image chosen from the score. Because there is no header, the inherited close button is added to
 * the content table directly and repositioned from its fixture, and closing it also stops speech.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AssessmentRating;

// Displays a score message together with its assessment rating
public class ScoreDialog extends Science2DDialog {
	
	/**
	 * Only its style name and colour are used, to style the score label.
	 */
	private static final Fixture FixtureScoreText = new Fixture("$ScoreText", 
			FixtureType.Scale, 
			null, null, 600f, 0f, -1, Color.BLACK, null,  "default-normal");
	
	public ScoreDialog(float score,	String scoreMessage) {
		// no parent, no title, dialog has it own close button, no response needed
		super(null, null, AbstractLearningGame.getInstance().getSkin(), null);
		Table table = getTable();
		table.setName("Preamble");
		table.defaults().pad(ScreenCoords.getScaledX(40f)).left();
		Label scoreText = new Label(scoreMessage, getSkin(), 
				FixtureScoreText.getStyleName(), FixtureScoreText.getColor());
		table.add(scoreText).padBottom(0f);
		scoreText.setTouchable(Touchable.disabled);
		AbstractLearningGame.speak(scoreMessage, true);
		table.row();
		// The rating image is picked from the numeric score and sized by the assessment fixture.
		Actor assessment = new Image(AssessmentRating.getTextureRegion(score));
		assessment.setName(Fixture.FixtureAssessment.name());
		table.add(assessment).width(Fixture.FixtureAssessment.getWidth()).
			height(Fixture.FixtureAssessment.getHeight()).left();
		table.row();
		// Added as a free actor, not a cell, so it is placed by its fixture alignment rather than
		// by the table layout.
		table.addActor(getClose());
		FixtureFactory.reinitializeComponent(FixtureClose, getClose());
		getClose().setName("$Acknowledge");
	}
	
	@Override
	public void hide() {
		super.hide();
		// Runs after super.hide; speaking an empty string with false ends any ongoing speech.
		AbstractLearningGame.speak("", false); // stop TTS
	}

}
