/*
 * A modal dialog built on a scene2d Table, which wraps its content in an inner table with a card
 * background and, when a title is given, a header row holding the title and a close button. While
 * on screen it dims the whole viewport behind itself and claims every tap through hit. show packs
 * and centres it, attaches it to the "$CoreGroup" group if one exists (otherwise to the stage),
 * and removes any parent dialog. hide reverses that: it either resumes suspended rule events or
 * re-shows the parent, then removes itself and reports the stored status to the done callback
 * once. A capture listener moves the dialog vertically on input so a focused text field stays
 * visible, and returns focus to an invalid ValidatingTextField.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.ValidatingTextField;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

public class Science2DDialog extends Table {
	/**
	 * Scaled from a 48-unit base; the header uses the negated values to cancel the wrapper's own
	 * padding so it reaches the card edges.
	 */
	protected static final float PAD_Y = ScreenCoords.padY(48f);
	protected static final float PAD_X = ScreenCoords.padX(48f);
	/**
	 * Close button spec: right-aligned 24 units in, 5 units from the top, 128 by 80, drawn with
	 * the "core/cross" image.
	 */
	protected static final Fixture FixtureClose = new Fixture("$Close", 
			FixtureType.EmbeddedImageButton, 
			Fixture.XAlign.RIGHT(-24f), Fixture.YAlign.TOP(5f), 
			128f, 80f, 
			-1, Fixture.BAR_COLOR, null, "core/cross");
	private Color backgroundColor;
	private final Drawable background = AbstractLearningGame.newDrawable("core9/card", true);
	/**
	 * One-colour texture stretched over the whole viewport in draw, behind the dialog.
	 */
	private final TextureRegion GRAY = AbstractLearningGame.getTextureRegion(new
		PixmapSpec(Fixture.GRAY_COLOR));
	private final Vector2 coords = new Vector2();
	/**
	 * Passed to the callback by hide; subclasses change it through setDoneStatus.
	 */
	private boolean doneStatus = true; // default status to be propagated to callback
	/**
	 * Removed from the stage while this dialog shows, and shown again by hide unless rule events
	 * were suspended.
	 */
	private final Science2DDialog parentDialog;
	private final Table wrapperTable;
	private IDoneCallback<Boolean> doneCallback;
	private Actor close;
	private final Table headerTable;

	public Science2DDialog(Science2DDialog parent, String title, Skin skin, 
					IDoneCallback<Boolean> doneCallback) {
		super(skin);
		this.parentDialog = parent;
		wrapperTable = new Table(skin);
		wrapperTable.setName("Wrapper");
		setName(title + ".Dialog");
		this.doneCallback = doneCallback;
		add(wrapperTable);
		// Created before the header because createHeader places this actor in the header row.
		close = FixtureFactory.populateComponent(null, null, FixtureClose, skin);
		close.addListener(new CommandClickListener(close) {
			@Override
			public void doCommand() {
				Science2DDialog.this.hide();
			};
		});
		// Without a title there is no header, so the close button sits nowhere until a subclass
		// adds it, as ScoreDialog does.
		headerTable = (title != null) ? createHeader(title, skin): null;
		// Must follow the headerTable assignment, since reset adds the header to the wrapper.
		reset();

		defaults().pad(0);
		if (AbstractLearningGame.DEV_MODE.isTableLines()) {
			wrapperTable.debug();
		}
		EventListener listener = new EventListener() {
			@Override
			public boolean handle(Event e) {
				// The listener returns false on every path, so it only observes events in the
				// capture phase and never consumes them.
				if (e instanceof InputEvent) {
					InputEvent ie = (InputEvent)e;
					if (ie.getType() == InputEvent.Type.enter
							|| ie.getType() == InputEvent.Type.exit			
							|| ie.getType() == InputEvent.Type.mouseMoved) {
						// Hover and mouse-move events are ignored so plain pointer motion never
						// moves the dialog.
						return false;
					}
					// Any other input event first re-centres the dialog vertically; the branches
					// below may override this.
					setY(ScreenCoords.VIEWPORT_HEIGHT/2 - getHeight()/2);
					Actor actor;
					if (Science2DDialog.this.getStage() != null) {
						actor = Science2DDialog.this.getStage().getKeyboardFocus();
					} else {
						actor = null;
					}
					final float DELTA = ScreenCoords.padY(200f);
					boolean isInDialog = false;
					// Walks up from the focused actor to see whether focus lies inside this
					// dialog's wrapper table.
					for (Actor a = actor; a != null; a = a.getParent()) {
						if (a == wrapperTable)
							isInDialog = true;
					}
					if (isInDialog) {
						// Focus is on a validating field while the event targets some other actor.
						if (actor instanceof ValidatingTextField && actor != e.getTarget()) {
							// key board focus is away from this field
							ValidatingTextField field = (ValidatingTextField) actor;
							if (!field.isValid()) {
								// focus back to field
								getStage().setKeyboardFocus(null);
								getStage().setKeyboardFocus(field);
								// keep dialog room at top of input field for soft keyboard
								coords.set(0, 0);
								field.localToStageCoordinates(coords);
								// Raises the dialog so the field sits high on screen; e.g. with
								// viewport height 800, dialog height 400, field at stage y 300 and
								// DELTA taken as 200, y = 800 - 200 - 300 + 200 = 500.
								setY(ScreenCoords.VIEWPORT_HEIGHT - getHeight()/2 - coords.y + DELTA);
								return false;
							}
						}						
						// Tapping any text field inside the dialog moves the dialog by the same
						// formula.
						if (e.getTarget() instanceof TextField) {
							// keep dialog room at top of input field for soft keyboard
							TextField field = (TextField) e.getTarget();
							coords.set(0, 0);
							field.localToStageCoordinates(coords);
							setY(ScreenCoords.VIEWPORT_HEIGHT - getHeight()/2 - coords.y + DELTA);
							return false;
						}  
						// A touch elsewhere in the dialog drops keyboard focus.
						if (ie.getType() == InputEvent.Type.touchDown) {
							getStage().setKeyboardFocus(null);
							return false;
						}
					}			
				}
				return false;
			}			
		};
		addCaptureListener(listener);
	}

	/**
	 * Static so subclasses can build constructor arguments with it before super runs.
	 */
	protected static String getMsg(String msgId, Object... args) {
		return AbstractLearningGame.getMsg().getMessage(msgId, args);
	}

	@Override
	public void reset() {
		wrapperTable.reset();
		wrapperTable.pad(PAD_X);
		if (headerTable != null) {
			wrapperTable.add(headerTable).fillX().colspan(10).top().
				height(ScreenCoords.getScaledY(120f)).
				padLeft(-PAD_X).padRight(-PAD_X).padTop(-PAD_Y);
			wrapperTable.row();
		}
		wrapperTable.setBackground(background);
		if (backgroundColor != null) {
			wrapperTable.setColor(backgroundColor);
		}
	}

	/**
	 * Stored so a later reset can reapply the tint.
	 */
	protected void setBackgroundColor(Color color) {
		this.backgroundColor = color;
		wrapperTable.setColor(color);
	}
	
	private Table createHeader(String title, Skin skin) {
		Table headerTable = new Table(skin);
		Label headerLabel = new Label(title, skin, "title-big", Fixture.TEXT_COLOR);
		headerLabel.setColor(Color.BLACK);
		headerLabel.setAlignment(Align.left);
		headerTable.add(headerLabel).left().expandX().
				padLeft(PAD_X).padTop(PAD_Y);
		// Half the padding, negated, pushes the close button outward past the header's right and
		// top edges.
		final float closeX = -PAD_X/2;
		final float closeY = -PAD_Y/2;
		headerTable.add(close).right().
				padRight(closeX).
				padTop(closeY).width(close.getWidth()).height(close.getHeight());
		return headerTable;
	}

	public void show(Stage stage) {
		// Sizes to the preferred size of the content, then centres in the viewport.
		pack();
		setSize(getPrefWidth(), getPrefHeight());
		setPosition(
				ScreenCoords.VIEWPORT_WIDTH/2 - getWidth()/2, 
				ScreenCoords.VIEWPORT_HEIGHT/2 - getHeight()/2);
		Group coreGroup = (Group) stage.getRoot().findActor("$CoreGroup");
		if (coreGroup != null) {
			// The status actor is brought in front again after the dialog is added, so it stays
			// above it.
			Actor status = coreGroup.findActor(Fixture.Status.name());
			coreGroup.addActor(this);
			if (status != null)
				status.toFront();
		} else {
			stage.addActor(this);
		}
		if (parentDialog != null) {
			// The parent is removed rather than hidden, so its own done callback is not called
			// here.
			parentDialog.remove();
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		int x = 0;
		int y = 0;
		// Drawn at full viewport size before the dialog's own content, dimming everything behind
		// it.
		batch.draw(GRAY, x, y, 0, 0, ScreenCoords.VIEWPORT_WIDTH, 
				ScreenCoords.VIEWPORT_HEIGHT, 1, 1, 0);
		super.draw(batch, parentAlpha);
	}

	public void callDoneCallback(boolean status) {
		if (doneCallback != null) { 
			doneCallback.done(status);
			// Clearing the field makes any later call a no-op, so the callback runs at most once.
			doneCallback = null; // Make it hard to be done again.
		}
	}

	protected void setDoneStatus(boolean status) {
		this.doneStatus = status;
	}
	
	public void fling(float velocityX, float velocityY) {
		// intentionally does nothing
	}

	/**
	 * Runs only one of the two branches: resuming suspended events takes precedence over
	 * re-showing the parent; removal and the callback follow in every case.
	 */
	public void hide() {
		if (getStage() != null) {
			AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
			IScience2DController science2DController = screen.getScience2DController();
			if (science2DController != null && science2DController.getRules().isEventsSuspended()) {
				science2DController.getRules().setEventsSuspended(false);
			} else if (parentDialog != null) {
				parentDialog.show(getStage());
			}
		}
		remove();
		callDoneCallback(doneStatus);
	}

	protected Table getTable() {
		return wrapperTable;
	}
	
	@Override
	// Add complete dialog to stage to trap all taps
	public Actor hit(float x, float y, boolean touchable) {
		// Falls back to this dialog for points outside its bounds too, so taps anywhere on the
		// stage land on the dialog instead of actors beneath it.
		Actor hitActor = super.hit(x, y, touchable);
		if (hitActor == null) 
			hitActor = this;
		return hitActor;
	}

	public Actor getClose() {
		return close;
	}

}
