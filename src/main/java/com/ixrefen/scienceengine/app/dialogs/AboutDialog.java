/*
 * Builds a one-column table of labels and adds it, padded, to the dialog's table. From the top
 * they are the game's name, its version, the installation id, the active user's id and two link
 * labels. Each link's click listener opens its url through Gdx.net.openURI.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.core.view.CommandClickListener;

/**
 * About the game: its name and version, the ids of this installation and user (to quote when
 * asking for help) and the privacy and terms of use pages.
 */
public class AboutDialog extends Science2DDialog {

	public AboutDialog(Science2DDialog parentDialog, ProfileManager profileManager, Skin skin) {
		super(parentDialog, getMsg("ScienceEngine.About"), skin, null);
		Table table = new Table(skin);
		// These defaults apply to every cell added afterwards: aligned left, with space below.
		table.defaults().left().padBottom(ScreenCoords.padY(16));
		Profile profile = profileManager.getActiveUserProfile();

		table.add(new Label(AbstractLearningGame.getInstance().getName(), skin, "title-big", Fixture.TEXT_COLOR));
		table.row();
		// getMsg with arguments puts the adapter's version string into the message's placeholder.
		table.add(new Label(getMsg("AboutDialog.Version", AbstractLearningGame.getPlatformAdapter().getVersion()),
				skin, "default-normal", Fixture.TEXT_COLOR));
		table.row();
		table.add(new Label(getMsg("AboutDialog.InstallationId", profileManager.getInstallProfile().installationId),
				skin, "default-small", Fixture.GRAY_TEXT_COLOR));
		table.row();
		table.add(new Label(getMsg("AboutDialog.UserId", profile.getProfileUserId()),
				skin, "default-small", Fixture.GRAY_TEXT_COLOR));
		table.row();
		addLink(table, skin, "ScienceEngine.MazaPrivacyLink", "Privacy", "http://www.learnapp.example/privacy.html");
		addLink(table, skin, "ScienceEngine.MazaTermsOfUseLink", "TermsOfUse", "http://www.learnapp.example/termsofuse.html");
		getTable().add(table).pad(ScreenCoords.padX(24));
	}

	private void addLink(Table table, Skin skin, String key, String name, final String url) {
		Label link = new Label(getMsg(key), skin, "default-small", Fixture.LINK_COLOR);
		// The name lets other code find the link with findActor.
		link.setName(name);
		link.setAlignment(Align.left);
		link.addListener(new CommandClickListener(link) {
			@Override
			public void doCommand() {
				// url is a final parameter so that the anonymous listener can capture it.
				Gdx.net.openURI(url);
			}
		});
		table.add(link);
		// Ending the row after each link keeps one link per line.
		table.row();
	}
}
