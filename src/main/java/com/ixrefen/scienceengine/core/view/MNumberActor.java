/*
 * Shows an MNumber body's integer value either as a read-only right-aligned label or as an
 * editable digits-only text field, chosen every frame by isEditable. The field and label are
 * separate actors: reset puts them into the parent, and remove takes them out. act keeps them
 * positioned and writes the value into them, while the field's listener writes typed digits back
 * into the number. The LeftAlign parameter switches the field between centred and right-aligned
 * entry.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.MNumber;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.tutor.TutorData;

public class MNumberActor extends Science2DActor {
	private static final int ALIGN_CENTER = Align.center;
	private static final int ALIGN_RIGHT = Align.right;

	/**
	 * One style is shared by every instance and is built from the first field's style.
	 */
	private static TextField.TextFieldStyle numberStyle;

	private final MNumber number;
	private Label label;
	private TextField field;
	private static final Color COLOR_GRAY = 
			new Color(Color.LIGHT_GRAY.r, Color.LIGHT_GRAY.g, 
					Color.LIGHT_GRAY.b, 0.5f);

	public MNumberActor(Science2DBody body, TextureRegion textureRegion) {
		super(body, textureRegion);
		number = (MNumber) body;
		label = new Label("", AbstractLearningGame.getInstance().getSkin(), "default-big", Color.WHITE);
		label.setAlignment(ALIGN_RIGHT);
		label.setVisible(false);
		label.setName(getName() + "-Label");
		field = new ValidatingTextField1(null, "", "[0-9]*", "my-textfield-default-big", null);
		if (numberStyle == null) {
			numberStyle = new TextField.TextFieldStyle(field.getStyle());
			numberStyle.background = AbstractLearningGame.newDrawable(new PixmapSpec(COLOR_GRAY));
		}
		// This changes the shared style, so it affects every instance's cursor.
		numberStyle.cursor.setMinWidth(-ScreenCoords.getScaledX(40));
		field.setStyle(numberStyle);
		field.setName(getName());
		field.setVisible(false);
		field.setTextFieldFilter(new TextField.TextFieldFilter() {
			@Override
			public boolean acceptChar(TextField textField, char c) {
				return c >= '0' && c <= '9';
			}
		});
		field.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField textField, char c) {
				// For left-aligned entry backspace drops the last digit, and otherwise the first,
				// because the cursor is kept at 0. For example, "123" becomes "12" or "23".
				if (c == '\b' && field.getText().length() > 0) {
					if (number.isLeftAligned()) {
						field.setText(field.getText().substring(0, field.getText().length() - 1));
					} else {
						field.setText(field.getText().substring(1));
					}
				} 
				if (!number.isLeftAligned()) {
					field.setCursorPosition(0);
				}
				// Empty text sets the value to null; text too long for an int is put back to the
				// current value.
				if (field.getText().length() == 0) {
					number.setValue(null);
				} else {
					try {
						number.setValue(Integer.valueOf(field.getText()));
					} catch (NumberFormatException e) {
						// The field goes back to the current value, or to empty text when the
						// value is null.
						field.setText(number.getValue() == null ? "" : String.valueOf(number.getValue()));
					}
				}
			}
		});
		field.setAlignment(number.isLeftAligned() ? ALIGN_CENTER : ALIGN_RIGHT);
	}

	@Override
	protected IModelConfig<?> addParameter(TutorData.Param param) {
		IModelConfig<?> config;
		if (CoreParameter.LeftAlign.name().equals(param.name))  {
			// A TOGGLE config, possible only while the number is active. Setting it updates the
			// body's alignment and the field's alignment together.
			config = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE, number, CoreParameter.LeftAlign, "", false) {
				@Override
				public Boolean getValue() {
					return number.isLeftAligned();
				}

				@Override
				public void setValue(Boolean leftAligned) {
					number.setLeftAligned(leftAligned);
					field.setAlignment(leftAligned ? ALIGN_CENTER : ALIGN_RIGHT);
				}

				@Override
				public boolean isPossible() {
					return number.isActive();
				}			
			};
			number.addConfig(config);
		} else {
			config = super.addParameter(param);
		}
		return config;
	}
	
	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		field.setWidth(width);
		label.setWidth(width);
		// The origin is kept at the centre, so 2 * originX in act equals the width.
		setOriginX(width/2);
	}
	
	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		field.setHeight(height);
		label.setHeight(height);
		setOriginY(height/2);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// At most one of the label and the field is visible, depending on editability.
		label.setVisible(visible && !number.isEditable());
		field.setVisible(visible && number.isEditable());
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (number.isEditable()) {
			// The actor's y is used as the field's vertical centre line.
			field.setPosition(getX(), getY() - field.getHeight()/2);
			field.setVisible(isVisible());
			// Checking the length first keeps parseInt from being handed empty text. The text is
			// rewritten only when it differs from the value.
			if (field.getText().length() == 0 || number.getValue() == null || Integer.parseInt(field.getText()) != number.getValue()) {
				field.setText(number.getValue() == null ? "" : String.valueOf(number.getValue()));
			}
			label.setVisible(false);
		} else {
			label.setColor(getColor());
			label.setText(number.getValue() == null ? "" : String.valueOf(number.getValue()));
			label.pack();
			// The packed label is right-aligned to the actor's right edge and centred on y.
			label.setPosition(getX() + 2 * getOriginX() - label.getWidth(), 
					getY() - label.getHeight()/2);
			label.setVisible(isVisible());
			field.setVisible(false);
		}
	}

	/** The field and label live in the parent too: they leave with the number. */
	@Override
	public boolean remove() {
		field.remove();
		label.remove();
		return super.remove();
	}

	@Override
	public void reset() {
		super.reset();
		// reset needs a parent. The value and the text are both cleared, so the number starts out
		// empty.
		getParent().addActor(field);
		getParent().addActor(label);
		number.setValue(null);
		field.setText("");
	}
}
