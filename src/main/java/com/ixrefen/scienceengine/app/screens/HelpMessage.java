/*
 * Shows one help tooltip next to a science body, then fades it out on its own. show() ignores
 * inactive bodies and puts the label in the stage root just before the "$CoreGroup" actor. It
 * returns early if the same text is already visible under the pointer; otherwise showHelpText
 * sizes the label, places it from the body's kind and starts a timed fade sequence. A click
 * listener clears the actions and text and hides the label, and draw() puts the batch colour back
 * after the label is drawn.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.Science3DBody;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.core.view.Science3DActor;
import com.ixrefen.scienceengine.core.view.ScienceCameraInputController;

public class HelpMessage extends Label {

	public static final String NAME = "$HelpMessage";
	private Vector3 viewPos = new Vector3();
	private Vector2 coords = new Vector2();
    private Science2DBody body;
    private String help;

    /**
     * Holds the batch colour that draw() saves before the label is drawn and restores afterwards,
     * so later actors are not drawn in the label's tint.
     */
    private Color c = new Color();
	public HelpMessage(Stage stage, Skin skin) {
		super("", skin, "default-small", Color.BLACK);
		setName("$HelpMessage");
		this.getStyle().background = AbstractLearningGame.newDrawable("core9/card", true);
		setColor(Fixture.HELP_COLOR);
		setVisible(false);
		setAlignment(Align.left, Align.center);
		setTouchable(Touchable.disabled);
		addListener(new CommandClickListener() {
			@Override
			public void doCommand() {
				HelpMessage.this.clearActions();
				HelpMessage.this.setText("");
				HelpMessage.this.setVisible(false);
			}
		});
	}

	public void show(Science2DBody body, final String help) {
		if (!body.isActive()) {
			return;
		}
		this.body = body;
        Actor coreGroup = getStage().getRoot().findActor("$CoreGroup");
        getStage().getRoot().addActorBefore(coreGroup, this);
		
		// The raw pointer position is mapped into this label's local space, so the hit test below
		// asks whether the pointer is over the label.
		coords.set(Gdx.input.getX(), Gdx.input.getY());
		screenToLocalCoordinates(coords);
		// Asking again for the same text while the label is visible under the pointer leaves the
		// current fade running; any other case restarts the sequence with the new text.
		if (help.equals(this.help) && isVisible() 
		        && hit(coords.x, coords.y, false) != null) {
		    return;
		}
		// New text added, recompute height and reset timer
		// Different text => transition
		this.help = help;
		showHelpText(help);
	}
	
    @Override
    public void draw(Batch batch, float parentAlpha) {
        c.set(batch.getColor());
        super.draw(batch, parentAlpha);
        batch.setColor(c);
    }
    
	private void showHelpText(String help) {
		// Wrapping is turned off first so getPrefWidth reports the new text on a single line.
		setWrap(false);
		invalidate();
		toFront();
		setText(help);
		
		// Text wider than 360 scaled units wraps to that width, and validate() lays out the
		// wrapped lines so getPrefHeight then covers all of them.
		float maxWidth = ScreenCoords.getScaledX(360);
		if (getPrefWidth() > maxWidth) {
			setWrap(true);
			setWidth(maxWidth);
			validate();
		} else {
		    setWidth(getPrefWidth());
		}
		setHeight(getPrefHeight());

		IScience2DView science2DView = (IScience2DView) getStage();
		// 3D bodies use their projected bounding-box centre, "FieldMeter" and "System" bodies use
		// the pointer, and all other bodies use their model position mapped to view coordinates.
		if (body instanceof Science3DBody) {
			Science3DActor actor = (Science3DActor) science2DView.findActor(body.name());
			if (actor == null) { // may have been deleted in the meantime
				return;
			}
			viewPos.set(actor.getBoundingBox().getCenter(viewPos));
			((ScienceCameraInputController) science2DView.getCameraController()).camera.project(viewPos);
			viewPos.add(0, ScreenCoords.padY(80), 0);
		} else if ("FieldMeter".equals(body.namebase()) || "System".equals(body.namebase())) {
            viewPos.set(Gdx.input.getX(), Gdx.input.getY(), 0);
		    getStage().getCamera().unproject(viewPos);
            viewPos.add(0, ScreenCoords.padY(80), 0);
		} else {
		    Actor actor = science2DView.findActor(body.name());
		    if (actor == null) { // may have been deleted in the meantime
		        return;
		    }
		    viewPos.set(body.getPosition());
		    science2DView.getModelCoords().modelToView(viewPos);
		    // Raises the point by half the actor's height plus half the label's height, so the
		    // label's centre sits above the body position.
		    viewPos.add(0, actor.getHeight()/2 + getHeight()/2, 0);
		}
		// Centres the label on viewPos and keeps its left and bottom edges at 0 or more; for
		// example viewPos.x 50 with width 200 gives 50 - 100 = -50, so x becomes 0.
		setPosition(Math.max(viewPos.x - getWidth()/2, 0), Math.max(viewPos.y - getHeight()/2, 0));
		
		// Any running fade is cancelled first. The new one fades in over 1 s, holds for 3 s, fades
		// out over 1 s and then hides the label, with all times scaled by the model speed
		// multiple.
		clearActions();
		addAction(Actions.timeScale(AbstractScience2DModel.getSpeedMultiple(),
				Actions.sequence(Actions.visible(true),
    					Actions.alpha(0), 
                        Actions.alpha(1, 1), 
                        Actions.delay(3),
                        Actions.alpha(0, 1), 
                        Actions.visible(false))));		
		
	}
	
}
