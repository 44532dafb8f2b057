/*
 * Builds a panel where the learner says, for each model configuration, whether it increases,
 * decreases or has no effect. The choices are written into a shared map from parameter name to 1,
 * -1 or 0. setOptions fills the table with one row per config: a label, an icon stacked on a
 * button, and a description label. Clicking an icon hides it and opens the ChangeOptions popup
 * over it. Picking an option copies its drawable to the icon, rebuilds the map from the rows and
 * enables submit only when no icon still shows the question mark.
 */
package com.ixrefen.scienceengine.tutor.worker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.ITutor;

import java.util.List;
import java.util.Map;

public class AbstractorActor  extends Group {
    /**
     * Prefix for image names. ChangeOptions strips it to get back the parameter name, and each of
     * the three option images is named with this prefix plus its suffix, which is also its message
     * key.
     */
    final static String ABSTRACTOR = "$Abstractor.";
    private static final Fixture FixtureConfigLabel = new Fixture(
		 "", FixtureType.Label, null, null, 
		 350, 80, -1, Color.DARK_GRAY, "my-abstractor-default-tiny");
	private static final Fixture FixtureAbstractorButton = new Fixture("", FixtureType.Image, null, null,
			66, 66, -1, null, "guru/abstractor-button"); 
	private static final Fixture FixtureAbstractorLabel = new Fixture("", FixtureType.Label, null, null,
			76, 0, -1, Color.GRAY, "default-tiny");
	/**
	 * Static so the static nested ChangeOptions can compare drawables against them by identity;
	 * each constructor call replaces all three.
	 */
	static Image increase, decrease, noeffect;
	private Drawable question;
	private Skin skin;
    private Vector2 coords = new Vector2(0, 0);
	private ChangeOptions changeOptions;
	private Table configTable;
	private TextButton submitButton;
	
	public AbstractorActor(TextButton submitButton, Skin skin) {
        question = AbstractLearningGame.newDrawable("guru/abstractor-questionmark", false);
        
    	this.skin = skin;
		increase = new Image(AbstractLearningGame.newDrawable("guru/abstractor-increase", false));
		decrease = new Image(AbstractLearningGame.newDrawable("guru/abstractor-decrease", false));
		noeffect = new Image(AbstractLearningGame.newDrawable("guru/abstractor-cross", false));
		
		increase.setName(ABSTRACTOR + "Increases");
		decrease.setName(ABSTRACTOR + "Decreases");
		noeffect.setName(ABSTRACTOR + "NoEffect");
        
		configTable = new Table(skin);
		configTable.setName("Configs");
		this.submitButton = submitButton;
		// The popup keeps the live children array of configTable, so it sees rows added later by
		// setupConfigTable. The option images are passed in this order, which is their order in
		// the popup.
		changeOptions = new ChangeOptions(skin, question, submitButton, configTable.getChildren(), decrease, noeffect, increase);
        changeOptions.setVisible(false);
		addActor(configTable);
        addActor(changeOptions);
	}

    /**
     * Rebuilds the rows and shows the panel with submit visible but disabled, so it only becomes
     * usable once ChangeOptions finds every row answered.
     */
    public void setOptions(ITutor tutor, List<IModelConfig<?>> configList, 
    		Map<String, Integer> chosenParameters) {      			
 		setupConfigTable(configList, chosenParameters);
 		setTouchable(Touchable.enabled);
        submitButton.setDisabled(true);
        submitButton.setVisible(true);
 		setVisible(true);
     }

	private void setupConfigTable(List<IModelConfig<?>> configList, final Map<String, Integer> chosenParameters) {
		// Clears the earlier rows, including the submit button, which is added again at the end.
		configTable.reset();
		for (IModelConfig<?> config : configList) {
			final Label configLabel = (Label) FixtureFactory.populateComponent(null, null, FixtureConfigLabel, skin);
			configLabel.setText(config.toLocalizedString());
			configTable.add(configLabel).left().fillX().
			height(configLabel.getHeight()).width(configLabel.getWidth()).
			padBottom(ScreenCoords.padY(10));
	        configLabel.setAlignment(Align.left, Align.left);
	        
			final Image image;
			image = new Image(question);
			image.setName(ABSTRACTOR + config.getName());
			
	        Label descriptionLabel = (Label) FixtureFactory.populateComponent(null, null, FixtureAbstractorLabel, skin);
	        descriptionLabel.setWrap(false);
	        descriptionLabel.setAlignment(Align.left);
	        
	        String parameter = config.getName();
	        // A value of 0 maps to no effect, -1 to decrease and 1 to increase. A missing key, or
	        // any other value, leaves the question mark and sets no description text here.
	        final Integer value = chosenParameters.get(parameter);
            if (!chosenParameters.containsKey(parameter)) {
                image.setDrawable(question);
            } else if (value == 0) {
            	image.setDrawable(noeffect.getDrawable());
            	descriptionLabel.setText(AbstractLearningGame.getMsg().getMessage(noeffect.getName()));
            } else if (value == -1) {
            	image.setDrawable(decrease.getDrawable());
            	descriptionLabel.setText(AbstractLearningGame.getMsg().getMessage(decrease.getName()));
            } else if (value == 1) {
            	image.setDrawable(increase.getDrawable());
            	descriptionLabel.setText(AbstractLearningGame.getMsg().getMessage(increase.getName()));
            }
            
			Actor abstractorButton = FixtureFactory.populateComponent(null, null, FixtureAbstractorButton, skin);
			// The icon is the second child of the stack, and ChangeOptions reads index 1 to find
			// it.
			configTable.stack(abstractorButton, image).width(abstractorButton.getWidth()).height(abstractorButton.getHeight()).
			padLeft(ScreenCoords.padX(26));
			
			configTable.add(descriptionLabel).width(descriptionLabel.getWidth());
			
	        image.addListener(new ClickListener() {
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	                // Play click sound
	                AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
	                AbstractLearningGame.getEventLogger().logEvent(image, CoreParameter.Click, false);
	                image.setVisible(false);

	                // The popup is placed at the icon's stage origin, which is the event's stage
	                // point minus its local offset: stage (300, 200) with local (10, 5) gives
	                // (290, 195).
	                image.localToStageCoordinates(coords);
	                changeOptions.setPosition((event.getStageX()-x), (event.getStageY()-y));
	                // The popup keeps this icon, label and map, so its option clicks update this
	                // row.
	                changeOptions.setParameters(image, descriptionLabel, chosenParameters, submitButton);
	                changeOptions.setVisible(true);
	            }
	        });
			configTable.row();			

		}
		// Submit goes in its own last row, after all configs.
		configTable.add(submitButton).fill().spaceTop(ScreenCoords.padY(10));
		configTable.row();
		FixtureFactory.reinitializeComponent(Fixture.Abstractor, configTable);
	}
	
	/**
	 * Popup holding one button per option image. It edits whichever row was last passed to
	 * setParameters, so setParameters must run before any option is clicked, because img starts
	 * null.
	 */
	static class ChangeOptions extends Table {
        private static final Fixture FixtureOptionScale = new Fixture(
        		"$OptionScale", FixtureType.Scale, null, null,
        		66, 66, -1, null, "");        
        Image img;
        Label label;
        Map<String, Integer> chosenParameters;
		public ChangeOptions(Skin skin, final Drawable question, 
				final Button submitButton, final com.badlogic.gdx.utils.Array<Actor> choices,
				final Image ...options) {
			super(skin);
			for(final Image option : options){
				option.addListener(new CommandClickListener(option) {
					@Override
					public void doCommand() {
						img.setDrawable(option.getDrawable());
						img.setVisible(true);
						label.setText(AbstractLearningGame.getMsg().getMessage(option.getName()));
						
						setVisible(false);
						boolean disableSubmit = false;
						// The map is rebuilt from scratch from the rows so it matches the icons.
						// Rows are the Stack children of the config table, so labels and the
						// submit button are skipped.
						chosenParameters.clear();
						for (Actor actor : choices) {
							if (!(actor instanceof Stack)) {
								continue;
							}
							Stack stack = (Stack) actor;
							Image image = (Image) stack.getChildren().get(1);
							String name = image.getName();
							String parameter = name.substring(ABSTRACTOR.length());
							if (image.getDrawable() == increase.getDrawable()) {
								chosenParameters.put(parameter, 1);
							} else if (image.getDrawable() == decrease.getDrawable()) {
								chosenParameters.put(parameter, -1);
							} else if (image.getDrawable() == noeffect.getDrawable()) {
								chosenParameters.put(parameter, 0);
							}
							// An icon still unanswered disables submit and stops the scan, so rows
							// after it are not put in the map on this pass.
							if (image.getDrawable() == question) {
								disableSubmit = true;
								break;
							}
						}
						submitButton.setDisabled(disableSubmit);
					}
				});
				add(option).width(FixtureOptionScale.getWidth()).height(FixtureOptionScale.getHeight()).left();
		        // The background is scaled by the screen scale and the asset scale and then sets
		        // the popup size. It is set again for each option, and the last one set is kept.
		        Drawable background = AbstractLearningGame.newDrawable("guru/abstractor-options-bg", false);
				setBackground(background);
				background.setMinWidth(ScreenCoords.getScaledX(background.getMinWidth()) * AbstractLearningGame.getAssetScale());
				background.setMinHeight(ScreenCoords.getScaledY(background.getMinHeight()) * AbstractLearningGame.getAssetScale());
				setSize(background.getMinWidth(), background.getMinHeight());
			}
		}
		public void setParameters(Image image, Label label, Map<String,Integer> chosenparameters, TextButton submitButton) {
			// Shows the icon of the previously edited row again, because opening the popup hid it
			// and the learner may have moved on without choosing.
			if(img != null){
				img.setVisible(true);
			}
			this.img = image;
			this.label=label;
			this.chosenParameters = chosenparameters;
			setTouchable(Touchable.enabled);
		}
	}
}
