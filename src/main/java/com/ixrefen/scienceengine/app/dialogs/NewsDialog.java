/*
 * Builds a news panel with three stacked parts inside a vertical scroll pane: an optional blinking
 * update prompt, the user's inbox chat messages, and the user's duels grouped into status
 * sections. The constructor lays everything out once. Each show() rebuilds only the duels part
 * from the profile, so duel changes since the last opening appear. prepareDuels() fills the shared
 * duels field and returns group boundaries, and refreshDuelsTable() reads both, so it must run
 * after prepareDuels(). In the constructor and in show() the argument prepareDuels() is evaluated
 * before refreshDuelsTable() runs, which gives that order.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.NavScreen;
import com.ixrefen.scienceengine.app.services.Duel;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.services.TidbitData;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsDialog extends Science2DDialog {

	public static final String NAME = "$NewsDialog";

	/**
	 * Wastebin image fixture, 64 by 64, offset 50 units in from the top-right. It is shared by the
	 * per-chat delete button and the completed-duels delete-all button.
	 */
	private static final Fixture FixtureDelete = new Fixture("Delete", FixtureType.Image, Fixture.XAlign.RIGHT(-50.0f),
			Fixture.YAlign.TOP(-50.0f), 64.0f, 64.0f, -1, null, "wastebin");

	private Table messagesTable;
	private Table duelsTable;

	/**
	 * Rebuilt by every prepareDuels() call; sorted so that sublists between the returned indices
	 * form the status sections.
	 */
	private List<Duel> duels;

	public NewsDialog(Science2DDialog parentDialog, Skin skin) {
		super(null, getMsg("ScienceEngine.News"), skin, null);
		this.setBackgroundColor(new Color(0.85f, 0.85f, 0.85f, 1.0f));
		Table contentTable = new Table(skin);

		ProfileManager profileManager = AbstractLearningGame.getInstance().getProfileManager();
		TidbitData tidbitData = profileManager.getTidbitData();

		Table versionTable = new Table(getSkin());
		// Without tidbit data, versionTable stays empty and no update prompt is shown.
		if (tidbitData != null) {
			String latestVersion = tidbitData.latestVersion;
			String version = AbstractLearningGame.getPlatformAdapter().getVersion();
			// String.compareTo orders versions lexicographically, character by character, not
			// numerically; the prompt appears only when the installed version sorts before the
			// latest one.
			if (version.compareTo(latestVersion) < 0) {
				final Label update = new Label(getMsg("NewsDialog.NewVersionAvailable"), skin, "title-normal", Color.RED);
				update.setName("Update");
				// Pulses forever: the alpha jumps to 0.2, then fades back to 1.0 over 1.5 seconds.
				update.addAction(Actions.forever(Actions.sequence(
						Actions.alpha(0.2f),
						Actions.alpha(1.0f, 1.5f))));
				update.addListener(new CommandClickListener(update) {

					@Override
					public void doCommand() {
						AbstractLearningGame.getPlatformAdapter().updateApp();
					}
				});
				versionTable.add(update);
			}
		}
		
		duelsTable = new Table(skin);
		refreshDuelsTable(duelsTable, prepareDuels(), skin);

		messagesTable = new Table(skin);
		refreshMessagesTable(messagesTable, skin);

		// Scroll pane with messages
		ScrollPane scrollPane = new ScrollPane(contentTable, skin, "clear-scroll");
		// Keeps the scroll bars visible instead of fading them out when idle.
		scrollPane.setFadeScrollBars(false);
		// Disables horizontal scrolling only, so content scrolls vertically within the fixed
		// height set below.
		scrollPane.setScrollingDisabled(true, false);

		if (AbstractLearningGame.DEV_MODE.isTableLines())
			contentTable.debug();
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			this.debugAll();
		contentTable.add(versionTable).left();
		contentTable.row();
		contentTable.add(messagesTable)
		    .padLeft(ScreenCoords.padX(26.f))
		    .padRight(ScreenCoords.padX(26.0f));
		contentTable.row();
		contentTable.add(duelsTable)
		    .padLeft(ScreenCoords.padX(26.f))
		    .padRight(ScreenCoords.padX(26.0f));
		
		// The scroll pane is fixed at 90% of the viewport height, and longer content scrolls
		// inside it.
		getTable().add(scrollPane).height(ScreenCoords.VIEWPORT_HEIGHT * 0.9f);
	}

	@Override
	public void show(Stage stage) {
		super.show(stage);
		AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.TIDBIT);
		// Re-reads outbox and inbox so duels added, completed or deleted since construction are
		// reflected; the messages table is not rebuilt here.
		refreshDuelsTable(duelsTable, prepareDuels(), getSkin());
	}

	private void refreshMessagesTable(Table table, Skin skin) {
		// Clearing first lets the method rebuild from scratch without duplicating rows.
		table.clear();

		final float pad = ScreenCoords.getScaledX(50.0f);
		table.pad(pad);
		final Profile myProfile = AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile();
		Json json = new Json(JsonWriter.OutputType.javascript);
		// Extra fields in a chat message's JSON are skipped instead of causing a parse failure.
		json.setIgnoreUnknownFields(true);
		table.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Color.WHITE)));
		int messageCount = 0;
		for (ProfileData.Social.Message message : myProfile.getInbox()) {
			// Only Chat messages are shown here; duel messages are handled by prepareDuels().
			if (message.messageType == ProfileData.Social.Message.Type.Chat) {
				final Chat chat = Chat.fromJson(json, message);
				// Messages whose JSON yields no Chat are skipped and not counted, so they don't
				// suppress the empty-inbox notice.
				if (chat != null) {
					messageCount++;
					// Add nesting to display details of sender
					final Table chatTable = new Table(skin);
					Actor avatar = AbstractLearningGame.getAvatarManager().createAvatarImage(chat.avatarId, false, true);
					chatTable.add(avatar)
					    .width(avatar.getWidth())
					    .height(avatar.getHeight());
					Table detailsTable = new Table(skin); 

					chatTable.add(detailsTable).expandX().left();
					chatTable.row();
					Table headerTable = new Table(skin);
					headerTable.left().padLeft(ScreenCoords.padX(40.0f));
					Label sender = new Label(chat.name, skin, "title-big", Color.GRAY);
					headerTable.add(sender).left();
					headerTable.row();
					Label date = new Label(Chat.getTimeString(message.timeInSeconds), 
							skin, "title-normal", Color.GRAY);
					headerTable.add(date).left();
					headerTable.row();
					detailsTable.add(headerTable);
					detailsTable.add(new Label(chat.text, skin, "title-big", Color.BLACK))
					.padLeft(ScreenCoords.getScaledX(50.0f));

					Actor delete = FixtureFactory.populateComponent
							(chatTable, null, FixtureDelete, skin);
					delete.setColor(Color.RED);
					// Runs on click, after this loop has finished, so the inbox is not changed
					// while it is being iterated.
					delete.addListener(new CommandClickListener() {

						@Override
						public void doCommand() {
							// Removes the message from the inbox and persists the profile; the row
							// is only hidden, not removed from the table.
							myProfile.getInbox().remove(chat.message);
							chatTable.setVisible(false);
							myProfile.save();
						}
					});

					table.add(chatTable);
					table.row();
				}
			}
		}
		// Shown when no Chat message parsed, including when the inbox holds only duel messages.
		if (messageCount == 0) {
			table.add(new Label(getMsg("NewsDialog.NoMessages"), skin, "title-normal", Color.BLACK));
		}
	}

	/**
	 * index holds the three boundaries from prepareDuels(); for example [2,3,3] with five duels
	 * gives sections of sizes 2, 1, 0 and 2.
	 */
	private void refreshDuelsTable(Table table, int[] index, Skin skin) {
		table.clear();

		final float pad = ScreenCoords.getScaledX(50.0f);
		table.pad(pad);

		// The points row is always first, even when there are no duels.
		Table pointsTable = createPointsTable(skin, pad);
		table.add(pointsTable).expandX().fill();
		table.row();

		if (duels.size() == 0) {
			// No duels
			Table emptyTable = new Table(skin);
			emptyTable.setName("DuelsTitle");
			emptyTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Color.YELLOW)));
			emptyTable.add(new Label(getMsg("NewsDialog.NoDuels"), skin, "title-big", Color.BLACK));
			emptyTable.row();
			// colspan 6 matches the span used by duel rows so the notice stretches across the full
			// width.
			table.add(emptyTable).colspan(6).pad(pad).expandX().fillX();
		} else {
			// The four sections map, in order, to status ordinals 0, 1 and 2, then all remaining
			// duels. Empty sublists produce nothing because createTitledDuels returns early.
			createTitledDuels(table, skin, duels.subList(0, index[0]), getMsg("NewsDialog.WaitingForNetwork"), Color.BLUE, false);
			createTitledDuels(table, skin, duels.subList(index[0], index[1]), getMsg("NewsDialog.MyTurn"), Color.RED, false);
			createTitledDuels(table, skin, duels.subList(index[1], index[2]), getMsg("NewsDialog.TheirTurn"), new Color(0.35f, 0.7f, 0.35f, 1), false);
			createTitledDuels(table, skin, duels.subList(index[2], duels.size()), getMsg("NewsDialog.CompletedDuels"), Color.DARK_GRAY, true);
		}
	}

	private Table createPointsTable(Skin skin, final float pad) {
		Table pointsTable = new Table(skin);
		// Points are read from the active profile on every rebuild, so the total stays current
		// across show() calls.
		Profile profile = AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile();
		int totalPoints = profile.getPoints();
		pointsTable.add(new Label(getMsg("DuelDialog.TotalPoints") + ":", skin, "title-big", Color.BLACK)).padRight(pad);
		pointsTable.add(new Label(String.valueOf(totalPoints), skin, "title-big", Color.BLACK)).padLeft(pad).padRight(pad);
		return pointsTable;
	}

	@SuppressWarnings("unused")
	private List<ProfileData.Social.Message> initialize(String me) {
		List<ProfileData.Social.Message> messages = new ArrayList<ProfileData.Social.Message>();
		int now = (int) (System.currentTimeMillis()/1000);
		ProfileData.Social.Message msg;
		msg = new ProfileData.Social.Message();
		msg.messageId = 1;
		msg.messageType = ProfileData.Social.Message.Type.Duel;
		msg.userId = "alice@x.y";
		msg.timeInSeconds = now - 23 * 3600;
		msg.text = "{id:Me1, rivals: [{id:alice,name:TestAlice,avatarId:3,score:0,result:MyTurn},"+
				"{id:bob,name:TestBob,avatarId:2,score:0,result:MyTurn},"+
				"{id:" + me + ",name:Me,avatarId:1,score:0, result:MyTurn}], "+
				"tutorIds:[102$R1.1,102$R1.2,102$R1.3,102$R1.4],"+
				" status:WaitingForNetwork}";
		messages.add(msg);
		msg = new ProfileData.Social.Message();
		msg.messageId = 2;        
		msg.messageType = ProfileData.Social.Message.Type.Duel;
		msg.userId = "bob@x.y";
		msg.timeInSeconds = now - 2*24*3600;
		msg.text = "{id:Me2, rivals: [{id: bob,name: TestBob,avatarId:2,score:2,result:RivalTurn},"+
				"{id:" + me + ",name:Me,avatarId:1,score:0, result:MyTurn}],"+
				" tutorIds:[101$R1.1], status:MyTurn}";
		messages.add(msg);
		msg = new ProfileData.Social.Message();
		msg.messageId = 3;        
		msg.messageType = ProfileData.Social.Message.Type.Duel;
		msg.userId = "mary@x.y";
		msg.timeInSeconds = now - 24*3600;
		msg.text = "{id:Me3, rivals: [{id: mary,name: \"TestMary Bombeck\",avatarId:4,score:0,result:MyTurn},"+
				"{id:" + me + ",name:Me,avatarId:1,score:3, result:RivalTurn}],"+
				"tutorIds:[101$R1.1], status:RivalTurn}";
		messages.add(msg);
		msg = new ProfileData.Social.Message();
		msg.messageId = 4;        
		msg.messageType = ProfileData.Social.Message.Type.Duel;
		msg.userId = "ryan@x.y";
		msg.timeInSeconds = now - 260*24*3600;
		msg.text = "{id: Me4, rivals: [{id: ryan,name: \"TestRyan Steele\",avatarId:5,score:2,result:RivalTurn},"+
				"{id:" + me + ",name:Me,avatarId:1,score:3, result:RivalTurn}],"+
				"tutorIds:[101$R1.1], status:Completed}";
		messages.add(msg);
		msg = new ProfileData.Social.Message();
		msg.messageId = 5;        
		msg.messageType = ProfileData.Social.Message.Type.Duel;
		msg.userId = "bob@x.y";
		msg.timeInSeconds = now - 2*24*3600;
		msg.text = "{id:Me2, rivals: [{id: bob,name: TestBob,avatarId:2,score:2,result:Loss},"+
				"{id:" + me + ",name:Me,avatarId:1,score:3, result:Win}],"+
				"tutorIds:[101$R1.1], status:Completed}";
		messages.add(msg);
		return messages;
	}

	/**
	 * Collects the duels from outbox and inbox and sorts them by status.
	 * @return indices where the first three status groups end
	 */
	private int[] prepareDuels() {
		final String myUserId = AbstractLearningGame.getInstance().getProfileManager().getProfileUserId();
		Profile myProfile = AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile();
		String installationId = AbstractLearningGame.getPlatformAdapter().getInstallationId();
		// Outbox duels are converted with true and inbox duels with false, and both land in one
		// list.
		duels = Duel.convertFromMessages(installationId, myUserId,myProfile.getOutbox(), true);
		duels.addAll(Duel.convertFromMessages(installationId, myUserId, myProfile.getInbox(), false));
		// Mark those duels as complete which have been finished
		Duel.processForCompletion(duels, myUserId, myProfile);

		Collections.sort(duels, Duel.comparator);

		// Each boundary defaults to duels.size(), so a status with no duels, and every status
		// after the last one present, yields an empty range at the end.
		int[] index = new int[] {duels.size(), duels.size(), duels.size()};
		// Walks the list, which must be ordered by ascending status ordinal. Whenever the current
		// status differs from the duel's ordinal, the boundary for that status is set to i and
		// status advances. For example, ordinals [0,0,1,3] give: at i=2 index[0]=2; at i=3
		// index[1]=3 and index[2]=3; result [2,3,3]. The loop stops once all three boundaries are
		// set.
		for (int status = 0, i = 0; i < duels.size() && status < index.length; i++) {
			while (status != duels.get(i).status.ordinal() && status < index.length) {
				index[status++] = i;
			}
		}

		return index;
	}

	private void createTitledDuels(Table table, final Skin skin, final List<Duel> duels, String title,
			Color titleColor, boolean showDelete) {
		// Empty groups get no heading at all.
		if (duels.size() == 0) return;
		// Each section gets its own padded nested table, added as one row of the outer table.
		Table tab = new Table(skin);
		tab.pad(ScreenCoords.getScaledX(50.0f));
		table.add(tab);
		table.row();

		Table titleTable = new Table(skin);
		titleTable.setName("DuelsTitle");
		titleTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(titleColor)));
		Label titleLabel = new Label("  " + title, skin, "title-big", Color.WHITE);
		titleTable.add(titleLabel).left().expandX().fill();
		// Only the completed section passes true, so only it offers delete-all.
		if (showDelete) {
			final Image deleteButton = (Image) FixtureFactory.populateComponent(null, null, FixtureDelete, skin);
			titleTable.add(deleteButton).right().width(deleteButton.getWidth()).height(deleteButton.getHeight());
			deleteButton.addListener(new CommandClickListener(deleteButton) {

				@Override
				public void doCommand() {
					// Asks for confirmation with Yes/No before anything is deleted.
					new MessageDialog(skin, "ScienceEngine.Warning", getMsg("NewsDialog.DeleteAllDuels"), "Message.Yes", "Message.No", 
							new IDoneCallback<Boolean>() {
								@Override
								public void done(Boolean result) {
									// A false result, meaning No, leaves the duels untouched.
									if (result) {
										// The stage is taken before hide() so show() reopens the
										// dialog on the same stage, and show() then rebuilds the
										// duels from the profile.
										Stage stage = getStage();
										// Deletes only this section's sublist, not every duel.
										Duel.deleteList(duels);
										hide(); show(stage);
									}
								}
					}).show(getStage());
				}});
		}
		tab.add(titleTable).colspan(6).expandX().fillX();
		tab.row();
		final String myUserId = AbstractLearningGame.getInstance().getProfileManager().getProfileUserId();
		for (final Duel duel: duels) {
			Duel.Rival me = duel.getRival(myUserId);
			// Duels in which the current user is not a rival are not shown.
			if (me == null) {
				continue;
			}
			// Exactly two rivals gets the one-on-one layout with the opponent's avatar and scores;
			// any other count uses the group layout.
			if (duel.rivals.size() == 2) {				
				Table duelTable = createOneOnOneDuel(skin, titleColor, duel, me);
				tab.add(duelTable).colspan(6).expandX().fillX();
			} else {
				Table duelTable = createGroupDuel(skin, titleColor, duel, me);
				tab.add(duelTable).colspan(6).expandX().fillX();
			}
			tab.row();
		}

	}

	private Table createOneOnOneDuel(final Skin skin, Color titleColor, final Duel duel, Duel.Rival me) {
		// Add nesting to display details of rival
		final Duel.Rival rival = duel.rivals.get(0).equals(me) ? duel.rivals.get(1) : duel.rivals.get(0);
		final Table duelTable = new Table(skin);
		Actor avatar = AbstractLearningGame.getAvatarManager().createAvatarImage(rival.avatarId, false, true);
		duelTable.add(avatar)
		    .width(avatar.getWidth())
		    .height(avatar.getHeight());
		Table detailsTable = new Table(skin); 

		duelTable.add(detailsTable).expandX().left();
		duelTable.row();
		Table statusTable = new Table(skin);
		statusTable.left().padLeft(ScreenCoords.padX(40.0f));
		Label rivalLabel = new Label(rival.name, skin, "default-big", Color.GRAY);
		statusTable.add(rivalLabel).left();
		statusTable.row();
		Label status = new Label(duel.getStatusString(me), 
				skin, "default-normal", titleColor);
		statusTable.add(status).left();
		statusTable.row();
		Label date = new Label(duel.getTimeString(), 
				skin, "default-normal", Color.GRAY);
		statusTable.add(date).left();
		statusTable.row();
		// A fixed scaled width for the status column keeps the score column aligned across rows.
		detailsTable.add(statusTable).width(ScreenCoords.getScaledX(1000)).left().fill();

		Table scoreTable = new Table(skin);
		Table playerTable = new Table(skin);
		playerTable.add(new Label(getMsg("NewsDialog.Me"), skin, "default-small", Color.GRAY));
		playerTable.row();
		playerTable.add(new Label(duel.getScoreString(me), skin, "default-small", Color.GRAY));
		scoreTable.add(playerTable).left();
		// A 1-pixel gray vertical divider, as tall as the "me" column, separates the two scores.
		scoreTable.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GRAY))))
			.height(playerTable.getPrefHeight()).width(1f).padLeft(ScreenCoords.getScaledX(20.0f)).padRight(ScreenCoords.getScaledX(20.0f));
		playerTable = new Table(skin);
		playerTable.add(new Label(getMsg("NewsDialog.Rival"), skin, "default-small", Color.GRAY));
		playerTable.row();
		playerTable.add(new Label(duel.getScoreString(rival), skin, "default-small", Color.GRAY));
		scoreTable.add(playerTable).right();
		detailsTable.add(scoreTable);
		detailsTable.row();
		// A 2-pixel gray rule spanning both detail columns separates this duel from the next.
		detailsTable.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GRAY))))
		.fill().colspan(2).height(2f).padTop(ScreenCoords.padY(25.0f)).padBottom(ScreenCoords.padY(25.0f));
		// The row is named after the duel id so it can be found by name.
		duelTable.setName(String.valueOf(duel.id));
		duelTable.addListener(new CommandClickListener() {

			@Override
			public void doCommand() {
				// Opening the duel detail dialog is limited to when the current screen is a
				// NavScreen; on other screens the click does nothing.
				if (AbstractLearningGame.getAbstractScreen() instanceof NavScreen)
					new DuelOneOnOneDialog(NewsDialog.this, duel, skin).show(getStage());
			}
		});
		return duelTable;
	}

	private Table createGroupDuel(final Skin skin, Color titleColor, final Duel duel, Duel.Rival me) {
		final Table duelTable = new Table(skin);
		// Group duels show a shared multiplayer icon sized like a standard avatar fixture instead
		// of a rival's avatar.
		Image avatar = new Image(AbstractLearningGame.newDrawable("multiplayer", false));
		duelTable.add(avatar)
		    .width(Fixture.Avatar.getWidth()).height(Fixture.Avatar.getHeight());
		Table detailsTable = new Table(skin); 

		duelTable.add(detailsTable).expandX().left();
		duelTable.row();
		Table statusTable = new Table(skin);
		statusTable.left().padLeft(ScreenCoords.padX(40.0f));
		Label rivalLabel = new Label(getMsg("NewsDialog.GroupDuel"), skin, "default-big", Color.GRAY);
		statusTable.add(rivalLabel).left();
		statusTable.row();
		Label status = new Label(duel.getStatusString(me), 
				skin, "default-normal", titleColor);
		statusTable.add(status).left();
		statusTable.row();
		Label date = new Label(duel.getTimeString(), 
				skin, "default-normal", Color.GRAY);
		statusTable.add(date).left();
		statusTable.row();
		detailsTable.add(statusTable).width(ScreenCoords.getScaledX(1000)).left().fill();

		// Shows the player count, which includes the current user.
		detailsTable.add(new Label(String.valueOf(duel.rivals.size()) + " " + getMsg("ScienceEngine.Players"),
				skin, "default-small", Color.GRAY));
		detailsTable.row();
		detailsTable.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GRAY))))
		.fill().colspan(2).height(2f).padTop(ScreenCoords.padY(25.0f)).padBottom(ScreenCoords.padY(25.0f));
		duelTable.setName(String.valueOf(duel.id));
		duelTable.addListener(new CommandClickListener() {

			@Override
			public void doCommand() {
				// Unlike one-on-one rows, this opens its dialog without checking the current
				// screen.
				new DuelOfflineDialog(NewsDialog.this, duel, skin).show(getStage());
			}
		});
		return duelTable;
	}

}
