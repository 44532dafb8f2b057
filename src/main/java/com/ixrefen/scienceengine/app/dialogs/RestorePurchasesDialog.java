/*
 * Shows a short message and a single restore button with an icon on it. Clicking the button
 * reports true to the caller's callback, when one was given, and hides the dialog. The dialog does
 * nothing else, so handling the restore is up to the callback's owner.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

public class RestorePurchasesDialog extends Science2DDialog {

    private static final Fixture FixtureRestoreButton = new Fixture(RestorePurchasesDialog.class.getSimpleName() + ".$Restore",
            FixtureType.Button, null, null, 0, 0, -1, "command-title-normal-green");
    private static final Fixture FixtureRestoreImage = new Fixture("RestoreImage", FixtureType.Image, 
    		Fixture.XAlign.LEFT(15), Fixture.YAlign.MIDDLE(0), 40, 31, -1, "core/restore");
    /**
     * The label is 800 wide, and that width is reused below as its table cell width.
     */
    private static final Fixture FixtureMessage = new Fixture("RestoreMessage", FixtureType.Label, null, null, 800, 0, -1, Color.DARK_GRAY, "default-small");

    public RestorePurchasesDialog(final Science2DDialog parentDialog, Skin skin, final IDoneCallback<Boolean> doneCallback) {
        super(parentDialog, getMsg("RestorePurchasesDialog.$RestoreTransactions"), skin, null);

        Label message = (Label) FixtureFactory.populateComponent(null, null, FixtureMessage, skin);
        message.setText(getMsg("RestorePurchasesDialog.ClickOnRestore"));
        final TextButton restoreButton = (TextButton) 
        		FixtureFactory.populateComponent(null, null, FixtureRestoreButton, skin);
		// Adds the icon as a child of the button, aligned to the left and centred vertically.
		FixtureFactory.populateComponent(restoreButton, null, FixtureRestoreImage, skin);
        
        restoreButton.addListener(new CommandClickListener(restoreButton) {
            @Override
            public void doCommand() {
                // The callback runs before hide, and with a null callback the click only closes
                // the dialog.
                if (doneCallback != null) doneCallback.done(true);
        		RestorePurchasesDialog.this.hide();
            }
        });

        getTable().add(message).width(message.getWidth()).padTop(20);
        getTable().row();
        getTable().add(restoreButton).center().padBottom(30).padTop(20);
    }

}
