package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;

/**
 * A Button clicking on which displays the given help text in a note.
 * If help is empty or starts with "!" - no help is attached.
 * Otherwise a "?" icon is added to the label and the note is shown on click.
 */
public class HelpLabel extends TextButton {
	public final Fixture FixtureQMark = new Fixture("", FixtureType.Image, 
			Fixture.XAlign.LEFT(20), Fixture.YAlign.TOP(-60), 40, 40, -1, null, null, "core/qmark");
	
	public HelpLabel(String text, String help, Skin skin, String style) {
		super(text, skin, style);
		// Null, empty or "!"-prefixed help produces a plain button with no icon and no listener.
		if (help == null || help.length() == 0 || help.charAt(0) == '!') {
			return;
		}
		setName(help);
		FixtureFactory.populateComponent(this, null, FixtureQMark, skin);
		addListener(new CommandClickListener(this) {
			
			@Override
			public void doCommand() {
				String noteText = help;
				final TextButton note = new TextButton("\n" + noteText + "\n", skin, "help-title-small");
				note.setName("ReferralIdNote");
				note.getLabel().setWrap(true);
				note.setWidth(ScreenCoords.padX(700));
				Vector2 coords = new Vector2();
				actor.localToParentCoordinates(coords);
				actor.getParent().addActor(note);
				note.setPosition(coords.x, coords.y);
				note.validate();
				// The height is the number of wrapped lines times the line height with 20% extra.
				// It is measured after validate() so the text wrapping is already done.
				note.setHeight(note.getLabel().getGlyphLayout().runs.size * 
						note.getLabel().getStyle().font.getLineHeight() * 1.2f);
				
				// Note disappears on click
				note.addListener(new CommandClickListener(note) {
					@Override
					public void doCommand() {
						note.remove();
					}
				});
				// Note is removed after 5 seconds 
				note.addAction(Actions.sequence(Actions.delay(5f), new Action() {
					@Override
					public boolean act(float delta) {
						note.remove();
						return true;
					}
				}));
			}
		});
		return;
	}

	public void resetHelp() {
		// The icon is looked up by fixture name, which is empty here. A null result leaves the
		// help without an icon to reset.
		Actor qmark = findActor(FixtureQMark.name());
		if (qmark != null) {
			FixtureFactory.reinitializeComponent(FixtureQMark, qmark);
		}
	}
}
