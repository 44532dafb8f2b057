/*
 * A text field that is checked against an optional regular expression when it loses keyboard
 * focus. Invalid text makes the field shake, shows a temporary error button on the stage, and
 * disables the linked label button. Valid text re-enables that button, logs the value and passes
 * it to the done callback. Typing a key only ever re-enables the label once the text is valid.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.util.regex.Pattern;

/**
 * TextField which validates the text provided and indicate errors.
 * Currently, we use a pattern and if the pattern matches, then the entry is valid.
 * If not we show an error.
 */

public class ValidatingTextField1 extends ValidatingTextField {
	/**
	 * Horizontal shake distance, scaled to the screen width.
	 */
	private static final float DELTA_X = ScreenCoords.getScaledX(15);
	public Label.LabelStyle labelNormal;
	public final Label.LabelStyle labelError;
	private final Pattern pattern;
	private String errorText;
	private final IDoneCallback<String> doneCallback;
	
	private static final String ERROR_LABEL = "$ValidatingTextFieldError";

	public ValidatingTextField1 (final TextButton label, String text, 
			String pattern, String styleName, IDoneCallback<String> doneCallback) {
		super(text, 
				AbstractLearningGame.getInstance().getSkin().get(styleName, ValidatingTextFieldStyle.class));
        labelNormal = new Label.LabelStyle(AbstractLearningGame.getInstance().getSkin().getFont("title-normal"), Color.BLACK);
        labelError = new Label.LabelStyle(AbstractLearningGame.getInstance().getSkin().getFont("title-normal"), Color.RED);
		this.doneCallback = doneCallback;
		// A null pattern makes every text valid.
		this.pattern = (pattern != null) ? Pattern.compile(pattern) : null;

		if (label != null) {
			label.setDisabled(false);
			// Wire up the label button to the text field
			addListener(new InputListener() {
				// Re-enable the label as soon as the typed text is valid.
				@Override
				public boolean keyTyped (InputEvent event, char character) {
					// Typing never disables the label; disabling happens only on focus loss.
					if (isValid()) {
						label.setDisabled(false);
					}
					return true;
				}
			});
		}
		addListener(new FocusListener() {
			@Override
			public void keyboardFocusChanged (FocusEvent event, Actor actor, boolean focused) {
				getOnscreenKeyboard().show(focused);
				if (!focused) {
					// Error text is cleared before validation. showError returns early while it is
					// null or empty, so a message appears only if error text is set after this
					// point.
					setErrorText(null);
					if (!isValid()) {
						// Three right-then-left moves of 0.25s each, 1.5s in total, ending back at
						// the starting x.
						addAction(Actions.repeat(3, Actions.sequence(Actions.moveBy(DELTA_X, 0, 0.25f), Actions.moveBy(-DELTA_X, 0, 0.25f))));
						showError();
						if (label != null) label.setDisabled(true);
					} else {
						if (label != null) label.setDisabled(false);
						save();
					}
				}
			}
		});
	}

	protected void setErrorText (String errorText) {
		this.errorText = errorText;
	}
	
	private void showError() {
		if (this.errorText == null || this.errorText.length() == 0) return;
		// At most one error button exists, found by name anywhere under the stage root. Reusing it
		// cancels its pending timed removal.
		TextButton error = (TextButton) getStage().getRoot().findActor(ERROR_LABEL);
		if (error == null) {
			error = new TextButton(this.errorText,
					AbstractLearningGame.getInstance().getSkin(),
					"help-title-small");
			error.setName(ERROR_LABEL);
			error.getLabel().setWrap(true);
			error.setWidth(ScreenCoords.padX(700));
		} else {
			error.clearActions();
		}
		
		Vector2 coords = new Vector2();
		// Converts the field's local origin, its bottom-left corner, into stage coordinates so the
		// error appears over the field.
		localToStageCoordinates(coords);
		error.setPosition(coords.x, coords.y);
		error.setText(errorText);
		getStage().addActor(error);
		error.addListener(new CommandClickListener(error) {
			@Override
			public void doCommand() {
				// Remove the error message.
				if (ValidatingTextField1.this.getStage() == null) return;
				Actor actor = ValidatingTextField1.this.getStage().getRoot().findActor(ERROR_LABEL);
				if (actor != null) actor.remove();
			}
		});
		// Removes the error after 5 seconds. Returning true ends the action after a single run.
		error.addAction(Actions.sequence(Actions.delay(5), new Action() {
			@Override
			public boolean act(float delta) {
				try {
					Actor actor = getStage().getRoot().findActor(ERROR_LABEL);
					if (actor != null) actor.remove();
				} catch (NullPointerException e) {
					// Stage may no longer be available
				}
				return true;
			}}));
	}

	@Override
	public boolean isValid() {
		// matches() requires the whole text to fit the pattern, not just a substring of it.
		return pattern == null || pattern.matcher(getText()).matches();
	}

	private void save() {
		// Logs the value before notifying the callback.
		AbstractLearningGame.getEventLogger().logEvent(this, CoreParameter.Value, false, getText());
		if (doneCallback != null) doneCallback.done(getText());
	}

}
