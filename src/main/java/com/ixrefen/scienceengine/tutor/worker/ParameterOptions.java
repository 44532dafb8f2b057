/*
 * Lets the user say how a probed parameter affects the system: it increases it, decreases it, has
 * no effect, or makes it spin clockwise or anticlockwise. setOptions must run first. It stores the
 * tutor, the expected result type and the result flag, rebuilds a table of three labelled option
 * buttons, and places an animated yellow arrow at a given actor's center. The click listener built
 * in the constructor reads that stored state and matches the clicked actor's name against the
 * option images. It then reports whether the choice was correct through the tutor's
 * systemReadyToFinish.
 */
package com.ixrefen.scienceengine.tutor.worker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.view.AnimateAction;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.worker.ParameterProber.ResultType;

public class ParameterOptions extends Group {
	private final static Fixture FixtureAbstractorButton = new Fixture("", FixtureType.Image, null, null, 66, 66, -1, null, "guru/abstractor-button");
	/**
	 * The option images are static, so every instance shares the same five actors and their names.
	 */
	private static final Image clockwise = new Image(AbstractLearningGame.newDrawable("guru/clockwise", false));
	private static final Image antiClockwise = new Image(AbstractLearningGame.newDrawable("guru/anticlockwise", false));
	private static final Image decrease = new Image(AbstractLearningGame.newDrawable("guru/abstractor-decrease", false));
	private static final Image noeffect = new Image(AbstractLearningGame.newDrawable("guru/abstractor-cross", false));
	private static final Image increase = new Image(AbstractLearningGame.newDrawable("guru/abstractor-increase", false));
	static {
		clockwise.setName("Clockwise");
		antiClockwise.setName("AntiClockwise");
		decrease.setName("Decreases");
		noeffect.setName("NoEffect");
		increase.setName("Increases");
	}
	private ITutor tutor;
	private ResultType resultType;
	private Boolean result;
	private Table changeOptions;
	private Vector2 coords = new Vector2();
	private Image delta;
	private Skin skin;

	public ParameterOptions(final Skin skin) {
		this.skin = skin;
		setVisible(false);
		// The forever sequence snaps the arrow's width to 0 and then grows it to 50 over 2
		// seconds, at height 30.
		delta = new Image(AbstractLearningGame.newDrawable("-core/backarrow", true));
		delta.setColor(Color.YELLOW);
		addActor(delta);
		delta.addAction(Actions.forever(Actions.sequence(
		          AnimateAction.sizeTo(0, 30, 0), // width, height, duration
		          AnimateAction.sizeTo(50, 30, 2))));

		changeOptions = new Table(skin) {
			@Override
			protected void drawBackground(Batch batch, float parentAlpha, float x,
					float y) {
				if (getBackground() == null) return;
				// Center background on the table's position
				getBackground().draw(batch, getX() - getPrefWidth()/2, getY() - getPrefHeight()/2, 
						getPrefWidth(), getPrefHeight());
			}
		};
		// Labels carry the same name as their option image, so clicking the label or the image
		// counts as that choice; a target with any other name matches no branch.
		changeOptions.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
				AbstractLearningGame.getEventLogger().logEvent(
						event.getTarget(), CoreParameter.Click, false);
				// Blinks the clicked actor three times, with a 0.5 second fade-out and a 0.5
				// second fade-in each time.
				event.getTarget().addAction(Actions.repeat(3, Actions.sequence(Actions.alpha(0, 0.5f), Actions.alpha(1, 0.5f))));
				boolean success;
				if (event.getTarget().getName().equals(increase.getName())) {
					// Increase is correct for Direct with result false, or for Inverse with result
					// true; result is unboxed here, so it must be non-null for these types.
					if (resultType == ResultType.Direct && !result || (resultType == ResultType.Inverse && result)) {
						success = true;
					} else success = false;
					tutor.systemReadyToFinish(null, success);
				} else if (event.getTarget().getName().equals(decrease.getName())) {
					// Decrease mirrors increase: it is correct for Inverse with false, or for
					// Direct with true.
					if (resultType == ResultType.Inverse && !result || (resultType == ResultType.Direct && result)) {
						success = true;
					} else success = false;
					tutor.systemReadyToFinish(null, success);
				} else if (event.getTarget().getName().equals(noeffect.getName())) {
					// No effect is correct only for ResultType.None, whatever result holds.
					if (resultType == ResultType.None) {
						success = true;
					} else success = false;
					tutor.systemReadyToFinish(null, success);
				} else if (event.getTarget().getName().equals(clockwise.getName())) {
					// For Spin, a true result makes clockwise correct and a false result makes
					// anticlockwise correct.
					if (resultType == ResultType.Spin && result) {
						success = true;
					} else success = false;
					tutor.systemReadyToFinish(null, success);
				} else if (event.getTarget().getName().equals(antiClockwise.getName())) {
					if (resultType == ResultType.Spin && !result) {
						success = true;
					} else success = false;
					tutor.systemReadyToFinish(null, success);
				}
			}
		});
		addActor(changeOptions);
		// Adding delta again moves it to the end of the group's children, so it draws above the
		// table.
		addActor(delta);
	}
	
	/**
	 * Call this before any click, since the listener reads the tutor, resultType and result stored
	 * here; for non-Spin types result must be non-null because it is unboxed below.
	 */
	public void setOptions(ITutor tutor, Actor actor, ParameterProber.ResultType resultType, Boolean result) {
		this.tutor = tutor;
		this.resultType = resultType;
		this.result = result;
		if (AbstractLearningGame.DEV_MODE.isTableLines()) changeOptions.debug();
		changeOptions.clearChildren();
		float pad = ScreenCoords.padX(26);
		Image[] images;
		// Spin uses clockwise, no effect and anticlockwise rows; every other type uses decrease,
		// no effect and increase.
		if (resultType == ResultType.Spin)
			images = new Image[] {clockwise, noeffect, antiClockwise};
		else 
			images = new Image[] {decrease, noeffect, increase};
		for (Image image : images) {
			String text = AbstractLearningGame.getMsg().getMessage("$Abstractor." + image.getName());
			Label label = new Label(text, skin, "default-small", Fixture.GoalChallenge.getColor());
			label.setName(image.getName());
			changeOptions.add(label).left().fill().padLeft(pad).padRight(2*pad).padBottom(pad);
			Actor abstractorButton = FixtureFactory.populateComponent(null, null, FixtureAbstractorButton, skin);
			// Each row has the label on the left and, on the right, the image stacked over a
			// button fixture, sized to that button's width and height.
			changeOptions.stack(abstractorButton, image).width(abstractorButton.getWidth()).height(abstractorButton.getHeight()).right();
			changeOptions.row();
		}
		// Orient delta arrow by result, then place it at the actor's center
		if (resultType != ResultType.Spin) {
			delta.setVisible(true);
			// A true result mirrors the arrow horizontally through a scale of -1.
			delta.setScaleX(result ? -1 : 1);
		} else {
			delta.setVisible(false);
			delta.setScaleX(1);
		}
		// Takes the actor's center in local coordinates and converts it in place to stage
		// coordinates.
		coords.set(actor.getWidth()/2, actor.getHeight()/2);
		actor.localToStageCoordinates(coords);
		delta.setPosition(coords.x, coords.y);
		
		FixtureFactory.reinitializeComponent(Fixture.ChangeOptions, changeOptions);
		setVisible(true);		
	}
}
