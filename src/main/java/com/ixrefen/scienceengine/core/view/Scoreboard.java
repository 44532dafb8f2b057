/*
 * Table holding one label-styled button that shows the profile's point total. addPoints with 0
 * just redraws the stored total and resizes the cell; with any other amount it records the points
 * in the profile at once and animates the label from the old total to the new one. The animation
 * runs at the model's speed multiple: a 1-second pause, a count-up, and another pause, then a
 * sound and a resize of the cell to fit the new text.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;

/**
 * Scoreboard shows earned points.
 * Animates changes to the points.
 * 
 */
public class Scoreboard extends Table {
    private Profile profile;
	private TextButton scoreLabel;

	public Scoreboard(Profile profile, Skin skin) {
        super(skin);
        if (AbstractLearningGame.DEV_MODE.isTableLines())
            debug();
        setName(FixtureType.Scoreboard.name());
        this.profile = profile;
        scoreLabel = new TextButton("0", skin, "label-default-normal");
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = skin.getFont("default-big");
        buttonStyle.fontColor = Color.WHITE;
        buttonStyle.up = AbstractLearningGame.newDrawable("core9/scoreframe", true);
        scoreLabel.setStyle(buttonStyle);
        scoreLabel.getLabel().setAlignment(Align.center, Align.center);
        // The cell height is fixed to the label's height at creation.
        add(scoreLabel).height(scoreLabel.getHeight()).top();
        
        // Force model to reset points to profile
        profile.addPoints(0);
        scoreLabel.setText(String.valueOf(profile.getMetric(ProfileData.Metric.Points)));
    }
    
    
    /**
     * Shown value is points + round((newPoints − points) × percent): from 100 to 150 it reads 125
     * halfway through.
     */
    private void animatePointsChange(int points, final int newPoints, int seconds) {
    	addAction(
            Actions.timeScale(
            		AbstractScience2DModel.getSpeedMultiple(),
	            	Actions.sequence(
	            		Actions.delay(1),
		            	new TemporalAction(seconds) {
	                    	@Override
	                    	protected void update(float percent) {
	                    		scoreLabel.setText(String.valueOf(
	                    				points + Math.round((newPoints - points) * percent)));
	                    	}
	                    	@Override
	                    	protected void end() {
	                    		// No sound or resize when the total did not change.
	                    		if (points != newPoints) {
				                	AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CASHREGISTER);
		                    		scoreLabel.validate();
				                    // validate first so the label width reflects the new text; the
				                    // cell is then sized to the text plus scaled padding.
				                    getCells().get(0).width(
				                    		scoreLabel.getLabel().getWidth() + ScreenCoords.padX(60));
	                    		}
	                    	}
                        }, Actions.delay(1))));
    }

    public void addPoints(int score) {
    	// A score of 0 skips the animation and shows the stored total at once.
    	if (score == 0) {
    		// simple restore
            scoreLabel.setText(String.valueOf(profile.getMetric(ProfileData.Metric.Points)));
        	scoreLabel.validate();
            getCells().get(0).width(
            		scoreLabel.getLabel().getWidth() + ScreenCoords.padX(60));
    	} else {
	        // Read before the profile is updated so the animation starts from the old total; the
	        // label then lags the profile until the animation ends.
	        int points = profile.getMetric(ProfileData.Metric.Points);
	        animatePointsChange(points, points + score, 2);
			profile.addPoints(score);
    	}
    }
}
