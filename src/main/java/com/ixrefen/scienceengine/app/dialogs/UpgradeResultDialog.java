/*
 * Shows the result of an upgrade as a dialog: a success or failure title and, after a success in a
 * mentor-enabled product, a mentor email field and an OK button. Each value the field reports is
 * stored in the profile and then decides whether OK is enabled. OK closes the dialog only while
 * the email validates. Closing after a success reloads the current screen.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.HelpLabel;
import com.ixrefen.scienceengine.core.view.ValidatingTextField;
import com.ixrefen.scienceengine.core.view.ValidatingTextField1;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

public class UpgradeResultDialog extends Science2DDialog {
	private boolean success;
	private ValidatingTextField mentorEmail;
	private TextButton okButton;
	private Profile profile;
	
	public UpgradeResultDialog(Science2DDialog parentDialog, Profile profile, boolean success, Skin skin) {
		// The dialog title comes from the outcome: the Info message on success, the Warning
		// message on failure.
		super(parentDialog, getMsg(success ? "ScienceEngine.Info" : "ScienceEngine.Warning"), skin, null);
		this.profile = profile;
		this.success = success;
	}

	@Override
	public void show(Stage stage) {
		super.show(stage);
		reset();
		Table table = new Table(getSkin());
		getTable().add(table);

		final float gapLen = ScreenCoords.getScaledX(40);
		table.defaults().pad(gapLen).center();
		if (success) {
			Label label = new Label(getMsg("PurchaseDialog.UpgradeSuccess"), getSkin(), "title-big", Fixture.BAR_COLOR);
			label.setAlignment(Align.center);
			// colspan(5) lets the title span the whole row above the rows that follow.
			table.add(label).colspan(5).expandX().fill().padBottom(ScreenCoords.padY(100));
			table.row();
			if (AbstractLearningGame.getInstance().getProduct().isMentorEnabled()) {
				mentorEmail = addMentorEmailField(table);
				//------------- Last row
				okButton = new TextButton(getMsg("MessageDialog.OK"), getSkin(), "command-title-normal");
				okButton.setName("OK");
				table.add(okButton).width(ScreenCoords.getScaledX(600)).colspan(5);
				okButton.addListener(new CommandClickListener(okButton) {
					public void doCommand() {
						UpgradeResultDialog.this.getStage().setKeyboardFocus(null);
						// Keyboard focus is cleared first; if OK is disabled or the email is
						// invalid, focus goes back to the field, OK stays disabled and the dialog
						// remains open.
						if (okButton.isDisabled() || mentorEmail != null && !mentorEmail.isValid()) {
							UpgradeResultDialog.this.getStage().setKeyboardFocus(mentorEmail);
							okButton.setDisabled(true);
							return;
						}
						hide();
					}
				});
				// Sets OK's first state from the email already in the profile, so a stored valid
				// address or a blank field leaves OK enabled.
				tryToEnableDone();
			}
		} else {
			Label label = new Label(getMsg("PurchaseDialog.UpgradeFail"), getSkin(), "title-big", Fixture.BAR_COLOR);
			table.add(label).colspan(5).expandX().fill().padBottom(ScreenCoords.padY(100));
			label.setAlignment(Align.center);
			table.row();
		}
		table.row();
	}

	private ValidatingTextField1 addMentorEmailField(Table table) {
		String request = getMsg("Profile.MentorEmailRequest");
		// The $ME placeholder in the request text is replaced with the profile's name.
		request = request.replace("$ME",profile.getName());
		Label preamble = new Label(request, getSkin(), "title-normal", Color.WHITE);
		
		table.add(preamble).colspan(2).padTop(ScreenCoords.getScaledY(-40));
		table.row();
		TextButton label = new HelpLabel(getMsg("Profile.MentorEmail"), getMsg("Profile.MentorEmailNote"), getSkin(), "label-default-normal");
		label.setName("Profile.MentorEmailLabel");
		// Accepts a valid email address or an empty string
		ValidatingTextField1 mentorEmailField = new ValidatingTextField1(label, profile.getMentorEmail(), "(^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$)|(^$)", "my-textfield-default-normal", new IDoneCallback<String>() {
			
			@Override
			public void done(String result) {
				// The profile is updated before OK is rechecked, so the value that decides the
				// button is the one just saved.
				profile.setMentorEmail(result);
				tryToEnableDone();
			}

		}) {
			public boolean isValid() {
				// If user and mentor email are same, invalid.
				return super.isValid() && !profile.getUserId().equals(getText());
			}
		};
		mentorEmailField.setName("Profile.MentorEmail");
		// The hint shown in the empty field asks the user to leave it blank, which the pattern
		// accepts.
		mentorEmailField.setMessageText(getMsg("Profile.LeaveBlank"));
		table.add(label);
		table.add(mentorEmailField).width(ScreenCoords.getScaledX(600));
		table.row();
		return mentorEmailField;
	}
	
	public void hide() {
		super.hide();
		// The screen reloads only after a successful upgrade; a failure closes the dialog and
		// leaves the screen as it was.
		if (success) AbstractLearningGame.getAbstractScreen().reload();			
	}

	private void tryToEnableDone() {
		// This relies on okButton having been created. A null field keeps OK enabled; otherwise OK
		// is enabled exactly while the email validates.
		okButton.setDisabled(mentorEmail != null && !mentorEmail.isValid());
	}
}
