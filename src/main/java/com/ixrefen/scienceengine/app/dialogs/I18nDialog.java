/*
 * Shows a dialog titled "Translation" that displays the given text as a wrapped grey label above
 * an editable text field prefilled with the same text, followed by a Cancel/OK button row. The
 * constructor stacks these three rows in the dialog's table. createButtonTable wires the buttons.
 * OK records a done status of true and Cancel records false, and each then hides the dialog.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.ValidatingTextField2;

public class I18nDialog extends Science2DDialog {

	/**
	 * Fixture for the OK button. Its name becomes the created button's name in createButton, and
	 * the Fixture.Acknowledge fixture is applied to that button afterwards.
	 */
	public static final Fixture FixtureNextButton = new Fixture("LaunchDialog.$OKIamReady",
			FixtureType.Button, null, null, 230, 60, -1, Color.WHITE, "default-normal");
	/**
	 * Fixture from which FixtureFactory builds the Cancel button. The cast below relies on that
	 * result being a TextButton.
	 */
	public static final Fixture FixtureCancelButton = new Fixture("LaunchDialog.$Cancel",
			FixtureType.Button, null, null, 230, 60, -1, Fixture.BAR_COLOR, "blue-default-normal");


	public I18nDialog(Skin skin, CharSequence text) {
		super(null, "Translation", skin, null);
		this.setBackgroundColor(Color.WHITE);
		Table t = getTable();
		Label textLabel = new Label(text, skin, "default-normal", Color.GRAY);
		// Half the viewport width is used both as the label width and as the cell width, so the
		// wrapped text and its cell agree.
		textLabel.setWidth(ScreenCoords.VIEWPORT_WIDTH/2);
		// label alignment: center, line alignment: left
		textLabel.setAlignment(Align.center, Align.left);
		textLabel.setWrap(true);
		t.add(textLabel).width(ScreenCoords.VIEWPORT_WIDTH/2).center();
		t.row();
		// The label accepts a CharSequence, but the text field needs a String, hence the
		// toString().
		t.add(new ValidatingTextField2(text.toString(), null, "textfield2-default-normal", null))
			.width(ScreenCoords.VIEWPORT_WIDTH/2).center();
		t.row();
		t.add(createButtonTable()).width(ScreenCoords.VIEWPORT_WIDTH/2);
	}

	/**
	 * Lays out three cells: Cancel on the left, an expanding empty cell, and OK on the right, so
	 * the two buttons sit at opposite edges of whatever width the caller gives the row.
	 */
	public Table createButtonTable() {
		Table buttonTable = new Table(getSkin());
		Table nextButton = ScreenUtils.createButton(FixtureNextButton.name(), FixtureNextButton, 
				getMsg("Message.OK"), getSkin(), false);
		nextButton.addListener(new CommandClickListener(nextButton) {
			@Override public void doCommand() {
				setDoneStatus(true);
				hide();
			}
		});
		FixtureFactory.populateComponent(nextButton, null, Fixture.Acknowledge, getSkin());
		// The button's text is replaced right after creation with the localized "Message.Cancel"
		// string.
		TextButton cancelButton = (TextButton) FixtureFactory.populateComponent(null, null, FixtureCancelButton, getSkin());
		cancelButton.setText(getMsg("Message.Cancel"));
		cancelButton.addListener(new CommandClickListener(cancelButton) {
			@Override public void doCommand() {
				setDoneStatus(false);
				hide();
			}
		});
		// The negative padding, scaled by ScreenCoords, pulls each button slightly past its cell
		// edge.
		buttonTable.add(cancelButton).left().
			padLeft(ScreenCoords.padX(-5));
		buttonTable.add().expandX().fillX();
		buttonTable.add(nextButton).right().
			padRight(ScreenCoords.padX(-5));
		return buttonTable;
	}

}
