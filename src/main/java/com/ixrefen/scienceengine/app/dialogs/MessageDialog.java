/*
 * Card-style dialog with a localized title, a raw message text, an OK button and an optional
 * Cancel button. The message width is derived from the unwrapped message's area so that the text
 * block comes out wider than tall. OK reports true and Cancel reports false to the done callback,
 * and each then hides the dialog. Message keys are resolved through the class's own getMsg, which
 * uses the game's message source.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

public class MessageDialog extends Science2DDialog {
	/**
	 * Given to the dialog actor through setName in the constructor.
	 */
	public static final String NAME = "$MessageDialog";
	public static final Fixture FixtureNextButton = new Fixture("LaunchDialog.$OKIamReady",
			FixtureType.Button, null, null, 230, 60, -1, Color.WHITE, "default-normal");
	public static final Fixture FixtureCancelButton = new Fixture("LaunchDialog.$Cancel",
			FixtureType.Button, null, null, 230, 60, -1, Fixture.BAR_COLOR, "blue-default-normal");

	/**
	 * Title-and-message table, exposed to subclasses through getContentTable.
	 */
	private Table content;

    public MessageDialog(Skin skin, String titleKey, String messageText, String okButtonKey, String cancelButtonKey, 
    		IDoneCallback<Boolean> doneCallback) {
        super(null, null, skin, doneCallback);
        setName(NAME);
        float pad = ScreenCoords.padX(48);
        // Create content with title and message
        content = new Table();
        Label titleLabel = new Label(getMsg(titleKey), skin, "title-big", Fixture.TEXT_COLOR);
        Label msgLabel = new Label(messageText, skin, "default-normal", Fixture.TEXT_COLOR);
        // Try to keep the message shorter and wider than square
        float msgArea = msgLabel.getPrefWidth()*msgLabel.getPrefHeight();
        // padX(150) sets the smallest x, so short messages still get a width of at least
        // 4*padX(150).
        float x = Math.max(ScreenCoords.padX(150), (float) Math.sqrt(msgArea/6f));
        float width = 4*x;
        msgLabel.setWrap(true);
        msgLabel.setWidth(width);
        msgLabel.setWrap(true);
        content.add(titleLabel).width(width).left();
        content.row();
        content.add(msgLabel).width(msgLabel.getWidth()).left();

        Table buttonTable = createButtonTable(okButtonKey, cancelButtonKey);

        // Create base table with content & buttons
        Table baseTable = getTable();
        baseTable.pad(pad);
	    // The content's height is frozen at its preferred height once the title and message rows
	    // are in place.
	    baseTable.add(content).width(width).height(content.getPrefHeight()).spaceBottom(ScreenCoords.padY(50)).left();
        baseTable.row();
        baseTable.add(buttonTable).width(width).left();
        baseTable.setBackground(AbstractLearningGame.newDrawable("core9/card", true));
        // The base table is set one unit wider than its preferred width.
        baseTable.setWidth(baseTable.getPrefWidth()+1);
        if (AbstractLearningGame.DEV_MODE.isTableLines()) baseTable.debugAll();
    }

    protected Table getContentTable() {
    	return content;
    }
    
    /**
     * OK always sits in the last cell. Only when cancelButtonKey is non-null are a Cancel button
     * and an expanding spacer added before it.
     */
    public Table createButtonTable(String okButtonKey, String cancelButtonKey) {
        Table buttonTable = new Table(getSkin());
        Table nextButton = ScreenUtils.createButton(FixtureNextButton.name(), FixtureNextButton, 
        		getMsg(okButtonKey), getSkin(), false);
        nextButton.addListener(new CommandClickListener(nextButton) {
            @Override public void doCommand() {
                setDoneStatus(true);
                hide();
            }
        });
        FixtureFactory.populateComponent(nextButton, null, Fixture.Acknowledge, getSkin());
        if (cancelButtonKey != null) {
        	TextButton cancelButton = (TextButton) FixtureFactory.populateComponent(null, null, 
        			FixtureCancelButton, getSkin());
        	cancelButton.setText(getMsg(cancelButtonKey));
        	cancelButton.addListener(new CommandClickListener(cancelButton) {
        		@Override public void doCommand() {
        			setDoneStatus(false);
        			hide();
        		}
        	});
        	buttonTable.add(cancelButton).left().
        		padLeft(ScreenCoords.padX(-5));
        	buttonTable.add().expandX().fillX();
        }
        buttonTable.add(nextButton).right().
        	padRight(ScreenCoords.padX(-5));
        return buttonTable;
    }
    
    /**
     * Hides any inherited getMsg(String), so every key lookup in this class goes through the
     * game's message source.
     */
    private static String getMsg(String s) {
		return AbstractLearningGame.getMsg().getMessage(s);
	}
}
