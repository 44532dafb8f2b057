/*
 * Builds the ring-shaped pop-up menu that opens around the menu indicator, with buttons for news,
 * profile and settings. Clicking the indicator toggles visibility. The overridden setVisible
 * animates the ring growing or shrinking, and on opening it refreshes the profile and makes the
 * news icon blink and wobble when news is pending. Each button hides the menu before showing its
 * dialog. The public setVisible uses challenge1 and news, so those must exist before it is first
 * called.
 */
package com.ixrefen.scienceengine.app.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.timeScale;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.dialogs.NewsDialog;
import com.ixrefen.scienceengine.app.dialogs.ProfileDialog;
import com.ixrefen.scienceengine.app.dialogs.SettingsDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;
import com.ixrefen.scienceengine.core.view.CommandClickListener;

public final class MenuBar extends Group {
	// Position of Buttons
	private static final Fixture FixtureNews = new Fixture(
			"$News",
			FixtureType.ImageButton, Fixture.XAlign.CENTER(-150),
			Fixture.YAlign.TOP(30), 80, 80, -1, Color.CLEAR);
	
	/**
	 * Placed on an arc between the news and settings buttons, which sit at ±150: the x offset is
	 * 150·cos 60° = 75 and the top offset is 130·sin 60° ≈ 112.6.
	 */
	private static final Fixture FixtureProfile = new Fixture(
			"$Profile",
			FixtureType.ImageButton, Fixture.XAlign.CENTER(150 * MathUtils.cosDeg(60)),
			Fixture.YAlign.TOP(130 * MathUtils.sinDeg(60)), 80, 80, -1,
			Color.CLEAR, null, "profile");
	
	private static Fixture FixtureSettings = new Fixture("$Settings",
			FixtureType.ImageButton, Fixture.XAlign.CENTER(150),
			Fixture.YAlign.TOP(30), 80, 80, -1,
			Color.CLEAR, null, "settings");
	
	/**
	 * Two question-mark images stacked in news; this one is added last, so it sits on top and is
	 * the one that blinks to reveal the other.
	 */
	private static final Fixture FixtureChallenge1 = new Fixture("$Challenge",
				FixtureType.Image, Fixture.XAlign.LEFT(0),
				Fixture.YAlign.BOTTOM(0), 80, 80, -1,
				"qmark");
	
	private static final Fixture FixtureChallenge2 = new Fixture("$Challenge",
			FixtureType.Image, Fixture.XAlign.LEFT(0),
			Fixture.YAlign.BOTTOM(0), 80, 80, -1,
			"-qmark");
	
	private Profile profile;
	private Image challenge1;
	private Image challenge2;
	private Stack news;

	private static final Color COLOR_ORANGE = new Color(Color.ORANGE.r * 2.0f, Color.ORANGE.g, Color.ORANGE.b, 0.8f);
    
	public MenuBar(Group coreGroup, final AbstractScreen screen, final Skin skin, Profile profile) {
		
		this.profile = profile;
		
		final Actor menuIndicator = FixtureFactory.populateComponent(coreGroup, null,
				Fixture.MenuIndicator, skin);
		menuIndicator.addListener(new CommandClickListener(menuIndicator) {

			@Override
			public void doCommand() {
				// Toggling goes through the overridden setVisible, so it animates. Bringing both
				// actors to the front keeps the menu above other actors and the indicator
				// clickable above the menu.
				MenuBar.this.setVisible(!MenuBar.this.isVisible());
				MenuBar.this.toFront();
				menuIndicator.toFront();
			}
		});
		
		// Transparent set of menu buttons
		setName("MenuBar");
		// Calls the base version directly, because the override would animate and touch challenge1
		// and news, which are still null here.
		super.setVisible(false);
		Image menuCircle = new Image(AbstractLearningGame.newDrawable(new PixmapSpec(PixmapSpec.Shape.Annulus, COLOR_ORANGE, 120, 210)));
		menuCircle.setSize(ScreenCoords.getScaledX(420), ScreenCoords.getScaledY(420));
		addActor(menuCircle);
		// The group sits at the indicator's centre with a 1×1 size, so its children are laid out
		// around that point and scaling grows the ring outward from the indicator.
		setPosition(menuIndicator.getX() + menuIndicator.getWidth() / 2, menuIndicator.getY() + menuIndicator.getHeight() / 2);
		setSize(1, 1);
		// Centres the 420-unit ring on the group's origin by offsetting it by half its scaled
		// width and height.
		menuCircle.setPosition(-menuCircle.getWidth() / 2, -menuCircle.getHeight() / 2);
		
		challenge1 = (Image) FixtureFactory.populateComponent(
				null, null,
				FixtureChallenge1, skin);
		challenge2 = (Image) FixtureFactory.populateComponent(
				null, null,
				FixtureChallenge2, skin);
		news = new Stack();
		// Puts the pivot at the icon's centre and turns transform on, so the rotation set in
		// setVisible shows as a wobble in place.
		news.setOrigin(FixtureChallenge1.getWidth()/2, FixtureChallenge1.getHeight()/2);
		news.setTransform(true);
		news.add(challenge2);
		news.add(challenge1);
		addActor(news);
		news.addListener(new CommandClickListener(news) {
			@Override
			public void doCommand() {
				MenuBar.this.setVisible(false);
				new NewsDialog(null, skin)
				    .show(MenuBar.this.getStage());
			}
		});
		// and align the News icon
		FixtureFactory.reinitializeComponent(FixtureNews, news);

		// User Profile.
		final Actor profileImage = 
			FixtureFactory.populateComponent(this, screen, 
					FixtureProfile, skin);
		
		profileImage.addListener(new CommandClickListener(profileImage) {

			@Override
			public void doCommand() {
				MenuBar.this.setVisible(false);
				ProfileDialog dialog = new ProfileDialog(null, profile, false, skin);
				dialog.show(MenuBar.this.getStage());
			}
		});

		final TextButton settings = 
				(TextButton) FixtureFactory.populateComponent(this, screen, 
						FixtureSettings, skin);
		settings.addListener(new CommandClickListener(settings) {

			@Override
			public void doCommand() {
				MenuBar.this.setVisible(false);
				SettingsDialog dialog = new SettingsDialog((AbstractLearningGame) AbstractLearningGame.getInstance(), MenuBar.this.getStage(), skin);
				dialog.show(MenuBar.this.getStage());
			}
			
		});
		// Settings cannot be opened from an ActivityScreen.
		settings.setDisabled(screen instanceof ActivityScreen);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			super.setVisible(visible);
			// Opening jumps to full opacity at quarter scale, then grows to full size over one
			// second.
			addAction(sequence(fadeIn(0f), scaleTo(0.25f, 0.25f),
					scaleTo(1f, 1f, 1f)));
			profile.reInitialize();
			// Clearing first stops forever actions from earlier openings from piling up; resetting
			// rotation leaves the icon upright when no news is pending.
			challenge1.clearActions();
			news.clearActions();
			news.setRotation(0);
			if (profile.isNewsPending()) {
				// Three-second blink at normal speed: fade out over 1s, fade in over 1s, hold for
				// 1s; timeScale multiplies the pace by the model's speed multiple.
				challenge1.addAction(timeScale(AbstractScience2DModel.getSpeedMultiple(),
						forever(sequence(alpha(0, 1f), alpha(1, 1f), alpha(1, 1f)))));
				// Swings between -45° and 45°, two seconds per swing before time scaling.
				news.addAction(timeScale(AbstractScience2DModel.getSpeedMultiple(),
						forever(sequence(rotateTo(-45, 2), rotateTo(45, 2)))));
			}
		} else {
			// Closing shrinks from full to quarter scale over one second, and only then hides
			// through the base setVisible, so isVisible stays true while the animation runs.
			addAction(sequence(scaleTo(1f, 1f), scaleTo(0.25f, 0.25f, 1f),
					new Action() {

						@Override
						public boolean act(float delta) {
							MenuBar.super.setVisible(false);
							return true;
						}
					}));
		}
	}
}
