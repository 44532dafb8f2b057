/*
 * A single-line text field that checks its whole text against an optional regular expression and
 * reports a changed value once the field loses focus. A hint label is owned by the field: the
 * field acts and draws it, and it is not added to the stage. The label floats up above the field
 * on focus and stays there. On focus loss the focus listener recolours the background, then either
 * calls showError or hides the shared stage-wide error label and calls save. save logs the new
 * text and passes it to the done callback. Pressing Enter or Return drops keyboard focus, which
 * runs that same path.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.util.regex.Pattern;

public class ValidatingTextField2 extends ValidatingTextField {

    private static final String ERROR_LABEL = "$ValidatingTextFieldError";
	/**
	 * Null when no validation pattern was given, which makes every text valid.
	 */
	private final Pattern pattern;
    private final IDoneCallback<String> doneCallback;
    /**
     * Last text handed to the done callback; save compares against it so an unchanged value is not
     * reported twice.
     */
    private String savedText;
	private TextButton messageLabel; // For animation. Hidden by default
	private Drawable focusedBackground;
	private Drawable normalBackground;
	private String errorText;
	/**
	 * Scratch vector reused by the label's act override and by showMessageLabel for
	 * stage-coordinate conversion, so no vector is allocated per frame.
	 */
	private Vector2 coords = new Vector2(0, 0);

	public ValidatingTextField2(String text, String validationPattern,
			String styleName, IDoneCallback<String> doneCallback) {
		super(text, new ValidatingTextFieldStyle(AbstractLearningGame
				.getInstance().getSkin().get(styleName,
						ValidatingTextField.ValidatingTextFieldStyle.class)));
		this.savedText = text;
		this.doneCallback = doneCallback;

		pattern = validationPattern != null ? Pattern
				.compile(validationPattern) : null;

		// Context help label
        messageLabel = new TextButton("", AbstractLearningGame.getInstance().getSkin(), "clear-default-normal") {
            @Override
            public void act(float delta) {
                super.act(delta);
                // The label follows the field only once the rise animation has finished, pinned
                // one font line above the field's origin in stage coordinates; moving it while
                // actions run would fight the moveTo.
                if (getActions().size == 0) {
                    float yOffset = getStyle().font.getLineHeight() * 1.0f;
                    ValidatingTextField2.this.localToStageCoordinates(coords.set(0, yOffset));
                    messageLabel.setPosition(coords.x, coords.y);
                }
            }
        };
		// The original backgrounds are kept because the focus listener overwrites the style's
		// background fields with the error background and must be able to put them back.
		focusedBackground = getStyle().focusedBackground;
		normalBackground = getStyle().background;
		TextButton.TextButtonStyle messageLabelStyle = new TextButton.TextButtonStyle(null, null, null, getStyle().messageFont == null ? getStyle().font : getStyle().messageFont);
		messageLabelStyle.fontColor = getStyle().messageFontColor;
		messageLabel.setStyle(messageLabelStyle);
        // Transform is needed for the 0.75 scale set by showMessageLabel to show when the label is
        // drawn.
        messageLabel.setTransform(true);
		messageLabel.setVisible(false);

		this.addListener(new FocusListener() {
			@Override
			public void keyboardFocusChanged(FocusEvent event, Actor actor,
					boolean focused) {
				getOnscreenKeyboard().show(focused);
                // Stops a rise animation still running from an earlier focus change before the
                // label is placed again.
                messageLabel.clearActions();
				// Error text from any earlier check is cleared; showError returns without showing
				// anything while it is null or empty.
				setErrorText(null);
				boolean isValid = isValid();
	
				// An empty field never gets the error background, even when the pattern rejects
				// empty text.
				if (!isValid && getStyle().errorBackground != null
						&& getText().length() > 0) {
					getStyle().focusedBackground = getStyle().errorBackground;
					getStyle().background = getStyle().errorBackground;
				} else {
					getStyle().focusedBackground = focusedBackground;
					getStyle().background = normalBackground;
				}
				if (!focused) {
					if (!isValid) {
				      showError();
					} else {
				      hideError();
				      save();
					}
                    messageLabel.setVisible(true);
				} else {
				  showMessageLabel();
				}
			}
		});
	}

	@Override
	protected InputListener createInputListener() {
		return new TextFieldClickListener() {
			@Override
			public boolean keyTyped(InputEvent event, char character) {
				// The cursor is clamped to the text length before the base listener uses it, so
				// its indexing stays in range.
				if (cursor > text.length()) {
					cursor = text.length();
				}
				if (!super.keyTyped(event, character))
					return false;
				// Enter or Return removes keyboard focus, which fires the focus listener's
				// validate-and-save path.
				boolean focusOut = character == '\r' || character == '\n';
				if (focusOut) {
					getStage().setKeyboardFocus(null);
				}
				return true;
			}
		};
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The label starts hidden, so the first act places and animates it; after that it stays
		// visible.
		if (!messageLabel.isVisible()) {
			showMessageLabel();
		}
        // The label is not on the stage, so its actions only run because the field acts it here.
        messageLabel.act(delta);
	}

	protected void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	private void hideError() {
        // Hide current error message if any
        if (getStage() != null) {
            // The error label is found by its fixed name anywhere on the stage, so all such fields
            // share one label.
            Label error = (Label) getStage().getRoot().findActor(ERROR_LABEL);
            if (error != null) {
                error.setVisible(false);
            }
        }
	}

	private void showError() {
		// Show error label above the field
		if (errorText == null || errorText.length() == 0
				|| getStage() == null || getStage().getRoot() == null) {
			return;
		}
		Label error = (Label) getStage().getRoot().findActor(ERROR_LABEL);
		if (error == null) {
			error = new Label(errorText, AbstractLearningGame.getInstance().getSkin(),
					getStyle().errorLabelStyle == null ? "error-default-small": getStyle().errorLabelStyle);
			error.setName(ERROR_LABEL);
			// Gives the label its own copy of the skin's LabelStyle, so setting fontColor below
			// does not recolour every label using that style.
			error.setStyle(new Label.LabelStyle(error.getStyle()));
			error.setWrap(true);
			error.setAlignment(Align.left, Align.left);
			error.setWidth(getWidth());
			if (getStyle().errorFontColor != null) {
				error.getStyle().fontColor = getStyle().errorFontColor;
			}
			if (getStyle().errorBackground != null) {
				getStyle().focusedBackground = getStyle().errorBackground;
				getStyle().background = getStyle().errorBackground;
			}
		} else { 
			error.setVisible(true);
		}
		// Point (0, height) is the field's top-left corner; converted to parent coordinates it
		// becomes the label's bottom-left, so the label sits just above the field.
		Vector2 coords = new Vector2(0, getHeight());
		localToAscendantCoordinates(getParent(), coords);
		error.setText(errorText);
		error.setPosition(coords.x, coords.y);
		// Adding the label to this field's parent moves a label created for another field next to
		// this one.
		getParent().addActor(error);
		// Tapping the label removes it from the stage.
		error.addListener(new CommandClickListener(error) {
			@Override
			public void doCommand() {
				if (ValidatingTextField2.this.getStage() != null) {
					Actor error = ValidatingTextField2.this.getStage().getRoot().findActor(ERROR_LABEL);
					if (error != null) 
						error.remove();
				}
			}
		});
		// After a 10 second delay the label is removed, and returning true ends the action; the
		// catch covers the field no longer having a stage.
		error.addAction(Actions.sequence(Actions.delay(10), new Action() {
			@Override
			public boolean act(float delta) {
				try {
					Actor error = ValidatingTextField2.this.getStage().getRoot().findActor(ERROR_LABEL);
					if (error != null)
						error.remove();
				} catch (NullPointerException e) {
					// Just in case the text field is removed from stage, ignore exception
				}
				return true;
			}
		}));
	}

	@Override
	public boolean isValid() {
		// matches() needs the whole text to fit the pattern: with [0-9]+, "12" is valid while
		// "12a" and the empty text are not.
		return pattern == null || pattern.matcher(getText()).matches();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Drawn after the field so the hint appears on top of it.
		if (messageLabel.isVisible()) {
			messageLabel.draw(batch, parentAlpha);
		}
	}

	@Override
	public void setText(String str) {
		super.setText(str);
		// The base constructor sets the initial text before this class is initialised; that text
		// is not a changed value.
		if (messageLabel != null) {
			save();
		}
	}

	private void save() {
		// Every call with a changed text logs an event; savedText only advances when a callback
		// exists, so the callback sees each distinct value once.
		if (!getText().equals(savedText)) {
		    AbstractLearningGame.getEventLogger().logEvent(this, 
		    		CoreParameter.Value, false, getText());
			if (doneCallback != null) {
			    savedText = getText();
				doneCallback.done(getText());
			}
		}
	}

	private void showMessageLabel() {
		// Show message label, and animate
        messageLabel.setVisible(true);
        messageLabel.setScale(1.0f);
        float yOffset = getStyle().font.getLineHeight() * 1.0f;
        messageLabel.setText(getMessageText());
        messageLabel.setWidth(messageLabel.getPrefWidth());
        // The label starts at the field's origin in stage coordinates.
        localToStageCoordinates(coords.set(0, 0));
        messageLabel.setPosition(coords.x, coords.y);

        // With empty text the label takes one second to shrink to 0.75 and rise one line height;
        // with text already entered it jumps there at once.
        float duration = "".equals(getText()) ? 1 : 0;
        messageLabel.addAction(Actions.parallel(
              Actions.scaleTo(0.75f, 0.75f, duration), 
              Actions.moveTo(coords.x, coords.y + yOffset, duration)));
	}
}
