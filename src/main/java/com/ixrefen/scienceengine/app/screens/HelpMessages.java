/*
 * Full-screen overlay that puts a title card with an arrow on every visible, non-zero-sized
 * Science2DActor and keeps each card tracking its actor. The constructor removes any earlier
 * overlay and inserts this one before "$CoreGroup". It builds one Table per actor inside an inner
 * group and removes itself at once if none were built. Otherwise a click anywhere sets the view
 * speed to 1 and removes the overlay, and the view speed is set to 0 after 0.1 s. Each act() reads
 * each card's actor from its user object and recomputes the card's position, clamping it to the
 * viewport and pushing it up past overlapping cards.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.core.view.Science3DActor;
import com.ixrefen.scienceengine.core.view.ScienceCameraInputController;

import java.util.List;

public class HelpMessages extends Group {
	public static final String NAME = "$HelpMessages";
	/**
	 * Shared arrow definition; act() finds each card's arrow by this fixture's name.
	 */
	private static final Fixture FixtureArrow = new Fixture(
			"HelpArrow", FixtureType.Image, null, null, 20, 20, -1, "core/help-arrow");
	private Vector3 viewPos = new Vector3();		
	private Vector2 v2 = new Vector2();
	private Group internal;

	public HelpMessages(final Stage stage, Skin skin, List<Science2DActor> actors) {
		setName(NAME);
		// The group spans the viewport minus the top bar, so its click listener catches clicks
		// anywhere in that area.
		setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT - Fixture.TopBar.getHeight());
		// Only one overlay may exist, so a previous one found by name is removed first.
		Actor oldHelpMessages = stage.getRoot().findActor(HelpMessages.NAME);
		if (oldHelpMessages != null) {
			oldHelpMessages.remove();
		}
        Actor coreGroup = stage.getRoot().findActor("$CoreGroup");
        stage.getRoot().addActorBefore(coreGroup, this);
		internal = new Group();
		addActor(internal);
		internal.setName("$Acknowledge");
		for (Science2DActor actor: actors) {
			if (!actor.isVisible() || actor.getWidth() == 0 || actor.getHeight() == 0) {
				continue;
			}
			Table helpBox = createHelpBox(skin, actor);
			internal.addActor(helpBox);
		}
		final IScience2DView science2DView = (IScience2DView) stage;
		// With no cards built, the speed is put back to 1 and the overlay removes itself without
		// adding a listener.
		if (internal.getChildren().size == 0) {
			// no message was shown.!
			science2DView.setSpeed(1);
			endHelp();
			return;
		} 
		addListener(new CommandClickListener(this, false) {
			@Override
			public void doCommand() {
				// click anywhere to dismiss
				science2DView.setSpeed(1);
				endHelp();
			}
		});
		// The speed is first set to 1, then a one-shot action sets it to 0 after 0.1 s; that
		// action returns true, so it runs only once.
		science2DView.setSpeed(1);
		addAction(Actions.sequence(Actions.delay(.1F), 
		        new Action() {
                    @Override
                    public boolean act(float delta) {
                        science2DView.setSpeed(0);
                        return true;
                    }}));
		return;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	    IScience2DView science2DView = (IScience2DView) getStage();
		Camera camera = ((ScienceCameraInputController) science2DView.getCameraController()).camera;
		SnapshotArray<Actor> helpBoxes = internal.getChildren();
		float helpX, helpY;
		for (Actor helpBox : helpBoxes) {
			Actor actor = (Actor) helpBox.getUserObject();
			if (actor instanceof Science3DActor) {
				Science3DActor science3DActor = (Science3DActor) actor;
				viewPos.set(science3DActor.getBoundingBox().getCenter(viewPos));
				camera.project(viewPos);
				viewPos.add(0, ScreenCoords.padY(80), 0);
				helpX = viewPos.x;
				helpY = viewPos.y;
			} else {
				float width = actor.getWidth();
				float height = actor.getHeight();
				// For 2D actors the anchor is a quarter of the actor's width in from its left edge
				// and 40 padded units above its top. If the actor is narrower than the card, a
				// quarter of the card width is added; for example x=100, width 40 and a card 120
				// wide give 100 + 10 + 30 = 140.
				helpX = actor.getX() + width/4;
				if (width < helpBox.getWidth()) {
				    helpX += helpBox.getWidth()/4;
				}
				helpY = actor.getY() + height + ScreenCoords.padY(40);
			}
			// The anchor is taken relative to the actor's origin and rotated by the actor's
			// rotation, so the card follows a rotated actor. The arrow is shown only at rotation
			// 0.
			v2.set(helpX - actor.getX() - actor.getOriginX(), helpY - actor.getY() - actor.getOriginY());
			Actor arrow = ((Group)helpBox).findActor(FixtureArrow.name());
			arrow.setVisible(actor.getRotation() == 0);
			v2.rotate(actor.getRotation());
			helpX = actor.getX() + actor.getOriginX() + v2.x;
			helpY = actor.getY() + actor.getOriginY() + v2.y;
			// Clamps the card inside the viewport. The Math.max with the card's current position
			// means x and y never decrease from one frame to the next.
			float x = MathUtils.clamp(helpX - helpBox.getWidth() / 2, 0, ScreenCoords.VIEWPORT_WIDTH - helpBox.getWidth());
			x = Math.max(x, helpBox.getX());
			float y = MathUtils.clamp(helpY - helpBox.getHeight() / 2, 0, ScreenCoords.VIEWPORT_HEIGHT - helpBox.getHeight());
			y = Math.max(y, helpBox.getY());
			// The card is hidden while the hit tests run so they do not find the card itself.
			helpBox.setVisible(false);
			// If another helpbox is at this position, push this upwards
			Actor hit = internal.hit(x, y, false);
			if (hit instanceof Layout && hit != helpBox && hit.getZIndex() > helpBox.getZIndex()) {
				y += ((Layout) hit).getPrefHeight();
			}
			hit = internal.hit(x + helpBox.getWidth(), y + helpBox.getHeight(), false);
			if (hit instanceof Layout && hit != helpBox && hit.getZIndex() > helpBox.getZIndex()) {
				y += ((Layout) hit).getPrefHeight();
			}
			helpBox.setPosition(x,y);
			helpBox.setVisible(true);
		}
	}

	/**
	 * Builds a card holding the actor's toString() in upper case, with side padding of 10 scaled
	 * units. pack() must run before the arrow is added, because the arrow position is taken from
	 * the packed width and height. Position 6 puts the arrow below the card at a quarter of its
	 * width.
	 */
	private static Table createHelpBox(Skin skin, Science2DActor actor) {
		final Table helpBox = new Table(skin);
		helpBox.setUserObject(actor);
		helpBox.setBackground(AbstractLearningGame.newDrawable("core9/card", true));
	
		String title = actor.toString().toUpperCase();
		helpBox.setColor(Fixture.HELP_COLOR);
		Label text = new Label("", skin, "default-small", Fixture.TEXT_COLOR);
		text.setAlignment(Align.left, Align.left);
		text.setText(title.toUpperCase());
		float padding = ScreenCoords.getScaledY(10);			
		// This combination of constraints is tricky - ensures label is expanded to full width.
		helpBox.add(text).width(text.getPrefWidth()).left().pad(0, padding, 0, padding);
	
		helpBox.pack();
		// Create the arrow
		helpBox.addActor(createArrow(helpBox, 6, skin));

		return helpBox;
	
	}

	/**
	 * helpPosition picks where the arrow goes: 0 and 1 on the right edge at 1/3 and 2/3 height, 2
	 * and 3 above the card at 3/4 and 1/4 width, 4 and 5 on the left edge at 2/3 and 1/3 height, 6
	 * and 7 below at 1/4 and 3/4 width. -1 hides both the arrow and the card, and any other value
	 * hides only the arrow.
	 */
	public static Image createArrow(final Table helpBox, int helpPosition, Skin skin) {
		Image arrow =  (Image) FixtureFactory.populateComponent(null, null, FixtureArrow, skin);
		// Rotations turn the arrow around this scaled (14, 19) origin.
		arrow.setOrigin(ScreenCoords.getScaledX(14), ScreenCoords.getScaledY(19));
		arrow.setColor(Fixture.HELP_COLOR);
		switch (helpPosition) {
		case -1:
			arrow.setVisible(false);
			helpBox.setVisible(false);
			break;
		case 0:
			arrow.setRotation(180);
			arrow.setPosition(
					helpBox.getWidth()  + ScreenCoords.getScaledX(6), 
					helpBox.getHeight() * .33F - arrow.getHeight()/2);
			break;
		case 1:
			arrow.setRotation(180);
			arrow.setPosition(
					helpBox.getWidth()  + ScreenCoords.getScaledX(6), 
					helpBox.getHeight() * .66F - arrow.getHeight()/2);
			break;
		case 2:
			arrow.setRotation(-90);
			arrow.setPosition(
					helpBox.getWidth() * .75F - arrow.getHeight()/2,
					helpBox.getHeight() + ScreenCoords.getScaledY(1));
			break;
		case 3:
			arrow.setRotation(-90);
			arrow.setPosition( 
					helpBox.getWidth() * .25F - arrow.getHeight()/2, 
					helpBox.getHeight() + ScreenCoords.getScaledY(1));
			break;
		case 4:
			arrow.setRotation(0);
			arrow.setPosition(
					-arrow.getWidth()  + ScreenCoords.getScaledX(3), 
					helpBox.getHeight() * .66F - arrow.getHeight()/2);
			break;
		case 5:
			arrow.setRotation(0);
			arrow.setPosition(
					-arrow.getWidth()  + ScreenCoords.getScaledX(3), 
					helpBox.getHeight() * .33F - arrow.getHeight()/2);
			break;
		case 6:
			arrow.setRotation(90);
			arrow.setPosition(
					helpBox.getWidth() * .25F - arrow.getHeight()/2,
					-arrow.getHeight()/2 - ScreenCoords.getScaledY(6));
			break;
		case 7:
			arrow.setRotation(90);
			arrow.setPosition(
					helpBox.getWidth() * .75F - arrow.getHeight()/2,
					-arrow.getHeight()/2 - ScreenCoords.getScaledY(6));
			break;
			
		default:
			arrow.setVisible(false);
			break;
		}
		return arrow;
	}

	/**
	 * Only detaches the overlay from its parent; the speed is set by the callers before this call.
	 */
	private void endHelp() {
		remove();
	}
}
