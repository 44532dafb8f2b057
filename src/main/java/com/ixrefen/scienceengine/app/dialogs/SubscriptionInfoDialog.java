/*
 * Extends the OK-only message dialog with two link labels, each added left-aligned on its own row,
 * that open external web pages in the system browser when tapped.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.core.view.CommandClickListener;

public class SubscriptionInfoDialog extends MessageDialog {
	public SubscriptionInfoDialog(final Skin skin, String titleKey, String messageText) {
    super(skin, titleKey, messageText, "Message.OK", null, null);
    Table table = getContentTable();
    
    Label privacyLink = new Label(getMsg("ScienceEngine.MazaPrivacyLink"), skin,
        "default-small", Fixture.LINK_COLOR);
    privacyLink.setName("Privacy");
    privacyLink.addListener(new CommandClickListener(privacyLink) {
      
      @Override
      public void doCommand() {
        // The address is handed to the platform to open, and nothing here hides the dialog.
        Gdx.net.openURI("http://www.learnapp.example/privacy.html");
      }
    });
    table.row();
    table.add(privacyLink).left();
    
    Label termsOfUseLink = new Label(getMsg("ScienceEngine.MazaTermsOfUseLink"), skin,
        "default-small", Fixture.LINK_COLOR);
    termsOfUseLink.setName("TermsOfUse");
    termsOfUseLink.addListener(new CommandClickListener(termsOfUseLink) {
      
      @Override
      public void doCommand() {
        Gdx.net.openURI("http://www.learnapp.example/termsofuse.html");
      }
    });
    table.row();
    table.add(termsOfUseLink).left();
    // The trailing row call ends the last link's row, so anything added later starts on a new
    // line.
    table.row();
	}
}
