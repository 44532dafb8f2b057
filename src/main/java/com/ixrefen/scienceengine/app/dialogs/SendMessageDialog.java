/*
 * Lets the active user pick an online player from a drop-down, type a message, and send it through
 * their profile as a chat message. The selected recipient is tracked in toPlayer, kept in sync by
 * a change listener on the drop-down, and the send button acts only when a recipient exists.
 * Sending hides the dialog, which brings back the parent dialog passed in.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.services.UserData;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.ValidatingTextField1;

import java.util.List;

public class SendMessageDialog extends Science2DDialog {
	private Button sendButton;
	private UserData toPlayer;
	private Profile profile;
	
	public SendMessageDialog(Skin skin, ProfileManager profileManager, Science2DDialog parent) {
		// No done callback is given, so hide reports to nobody; the title is the localized send
		// text uppercased.
		super(parent, getMsg("ScienceEngine.SendMessage").toUpperCase(), skin, null);
		Table contentTable = getTable();
		profile = profileManager.getActiveUserProfile(); 
		// A plain black background replaces the inherited card background for this dialog.
		contentTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Color.BLACK)));
		contentTable.defaults().space(ScreenCoords.padX(50f));

		contentTable.add(new Label(getMsg("SendMessageDialog.Player"), skin, 
				"title-normal", Color.WHITE));
		Actor playerChooser = createPlayerChooser(profileManager, skin);
		contentTable.add(playerChooser).width(ScreenCoords.getScaledX(500f));
		contentTable.row();

		contentTable.add(new Label(getMsg("SendMessageDialog.Message"), 
				skin, "title-normal", Color.WHITE));
		final TextField chatTextField = 
				new ValidatingTextField1(null, "", null, "my-textfield-default-normal", null);
		chatTextField.setName("Message");

		contentTable.add(chatTextField).height(ScreenCoords.padY(200f)).fillX();
		contentTable.row();

		sendButton = new TextButton(getMsg("ScienceEngine.SendMessage"), skin, "command-title-big");
		sendButton.setName("SendMessage");
		sendButton.addListener(new CommandClickListener(sendButton) {
			public void doCommand() {
				// toPlayer is null when no users are online, so nothing is sent then.
				if (!sendButton.isDisabled() && toPlayer != null) {
					// The chat carries the sender's avatar id, name and the typed text, and is
					// sent as JSON to the chosen user's id.
					Chat chat = new Chat(null, profile.getAvatarId(), 
							profile.getName(), chatTextField.getText());
					profile.sendMessage(toPlayer.getUserId(), 
							ProfileData.Social.Message.Type.Chat, chat.toJson());
					SendMessageDialog.this.hide();
				}
			}
		});
		// Spans both the label column and the input column, centred below them.
		contentTable.add(sendButton).width(150f).center().colspan(2);
	}

	private Actor createPlayerChooser(ProfileManager profileManager, Skin skin) {
		// Lists only users the profile manager reports as online.
		final List<UserData> nearbyUsers = profileManager.getOnlineUsers();
		final SelectBox<UserData> friendsList = new SelectBox<UserData>(skin, "default-normal");
		friendsList.setItems(nearbyUsers.toArray(new UserData[0]));
		friendsList.setName("FriendsList");
		// Starts with the drop-down's initial selection so sending works without any change event.
		this.toPlayer = friendsList.getSelected();
		friendsList.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Keeps the recipient in step with each new selection.
				toPlayer = friendsList.getSelected();
			}
		});
		return friendsList;
	}
}
