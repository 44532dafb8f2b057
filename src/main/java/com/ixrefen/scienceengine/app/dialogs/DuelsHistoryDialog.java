/*
 * Shows the player's duels in a scrollable dialog, grouped into four coloured sections: waiting
 * for network, my turn, their turn and completed. prepareDuels rebuilds the shared duels field
 * from the profile's outbox and inbox, sorts it and returns the boundaries between status blocks.
 * refreshDuelsTable uses those boundaries to hand each block to createTitledDuels, which lays out
 * one row per duel as a one-on-one or a group row. The list is rebuilt in the constructor and
 * again on every show. A button starts a new online duel, each row opens a detail dialog, and the
 * completed section can delete all its duels.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.screens.NavScreen;
import com.ixrefen.scienceengine.app.services.Duel;
import com.ixrefen.scienceengine.app.services.DuelManager;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.services.loaders.SyllabusLoader;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.manager.Randomizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DuelsHistoryDialog extends Science2DDialog {

	private List<Duel> duels;
	private Table duelsTable;
	public static final String NAME = "$DuelsDialog";
	/**
	 * Wastebin image placed near the top-right corner of a section title; only the completed-duels
	 * section gets it.
	 */
	private static final Fixture FixtureDelete = new Fixture(
			"Delete", FixtureType.Image, Fixture.XAlign.RIGHT(-50f), Fixture.YAlign.TOP(-50f), 64f, 64f, -1,
			null, "wastebin");
	private static final Fixture FixtureAccept = new Fixture("$AcceptChallenge",
			FixtureType.Button, null, null, 300f, 0f, -1, "box-default-normal");

	/**
	 * Builds a fixed layout: the start button on top, then a scroll pane that holds duelsTable.
	 * Only duelsTable's rows are rebuilt later, so the other widgets are created once here.
	 */
	public DuelsHistoryDialog(Science2DDialog parentDialog, final Skin skin) {
		super(parentDialog, getMsg("ScienceEngine.$Duels"), skin, null);
		Table contentTable = new Table(skin);
		duelsTable = new Table(skin);
		// prepareDuels is evaluated as the argument, so the duels field is filled before
		// refreshDuelsTable reads it.
		refreshDuelsTable(duelsTable, prepareDuels(), skin);
		final ScrollPane scrollPane = new ScrollPane(contentTable, skin, "clear-scroll");
		scrollPane.setFadeScrollBars(false);
		// Disables horizontal scrolling and keeps vertical scrolling, so a long list scrolls down
		// and never sideways.
		scrollPane.setScrollingDisabled(true, false);
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			contentTable.debug();
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			this.debugAll();

		contentTable.add(duelsTable).padLeft(ScreenCoords.padX(26f)).padRight(ScreenCoords.padX(26f));
		
		TextButton startDuel = (TextButton) FixtureFactory.populateComponent(null, null, FixtureAccept, skin);
		startDuel.setName("$StartDuel");
		startDuel.setText(getMsg("DuelDialog.StartDuel"));
		startDuel.addListener(new CommandClickListener(startDuel) {
			@Override
			public void doCommand() {
				// Loads the review subtopic of the root syllabus for the generic board and takes
				// its first child tutor. The cast fails if that child is not a Randomizer.
				Topic topic = Topic.ROOT;
				AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
				AbstractTutorManager reviewRoot = TopicUtil.loadSubtopicRoot(
						screen.getAssetManager(), screen.getScience2DController(), Topic.ROOT, Topic.Review, null, 
						SyllabusLoader.loadSyllabus(topic, ProfileData.Board.GENERIC));
				Randomizer reviewer = (Randomizer) reviewRoot.getChildTutors().get(0);
				// The count must be set before prepareToTeach, because the loop below reads
				// NUM_DUEL_QUESTIONS child tutors by index. If fewer were prepared, get(i) throws
				// IndexOutOfBoundsException.
				reviewer.setCount(DuelManager.NUM_DUEL_QUESTIONS);
				reviewer.resetScience2DController(screen.getScience2DController());
				reviewer.prepareToTeach();
				ArrayList<String> tutors = new ArrayList<String>();
				for (int i = 0; i < DuelManager.NUM_DUEL_QUESTIONS; i++)
					tutors.add(reviewer.getChildTutors().get(i).getId());
				// Only the tutor ids are sent to start the online duel; the dialog then hides
				// itself.
				AbstractLearningGame.getDuelManager().invokeOnlineDuel(tutors);
				DuelsHistoryDialog.this.hide();
			}
		});
		getTable().add(startDuel).center().padBottom(ScreenCoords.padY(50f));
		getTable().row();
		getTable().add(scrollPane);
		// Caps the dialog at 90% of the viewport height; the scroll pane handles any overflow.
		getTable().setHeight(ScreenCoords.VIEWPORT_HEIGHT * 0.9f);
	}

	@Override
	public void show(Stage stage) {
		// Rebuilds the rows on every show, so duels added or changed since the dialog was built,
		// or since a delete, appear.
		super.show(stage);
		AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.TIDBIT);
		refreshDuelsTable(duelsTable, prepareDuels(), getSkin());
	}

	/**
	 * index holds three boundaries into the sorted duels field, as returned by prepareDuels. The
	 * four sublists [0,i0), [i0,i1), [i1,i2) and [i2,size) become the four sections. Any empty
	 * sublist is skipped by createTitledDuels.
	 */
	private void refreshDuelsTable(Table table, int[] index, Skin skin) {
		// Clearing first stops repeated calls from show stacking a second copy of every section.
		table.clear();
		float pad = ScreenCoords.getScaledX(50);
		table.pad(pad);
		// With no duels at all, a single yellow banner spanning six columns replaces the sections.
		if (duels.size() == 0) {
			Table emptyTable = new Table(skin);
			emptyTable.setName("DuelsTitle");
			emptyTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Color.YELLOW)));
			emptyTable.add(new Label(getMsg("NewsDialog.NoDuels"), skin, "title-big", Color.BLACK));
			emptyTable.row();
			table.add(emptyTable).colspan(6).pad(pad).expandX().fillX();
		} else {
			// Refresh Duels table
			createTitledDuels(table, skin, duels.subList(0, index[0]), getMsg("NewsDialog.WaitingForNetwork"), Color.BLUE, false);
			createTitledDuels(table, skin, duels.subList(index[0], index[1]), getMsg("NewsDialog.MyTurn"), Color.RED, false);
			createTitledDuels(table, skin, duels.subList(index[1], index[2]), getMsg("NewsDialog.TheirTurn"), new Color(0.35f, 0.7f, 0.35f, 1f), false);
			createTitledDuels(table, skin, duels.subList(index[2], duels.size()), getMsg("NewsDialog.CompletedDuels"), Color.DARK_GRAY, true);
		}
	}
	@SuppressWarnings("unused")
	private List<ProfileData.Social.Message> initialize(String me) {
		List<ProfileData.Social.Message> messages = new ArrayList<ProfileData.Social.Message>();
		int now = (int) (System.currentTimeMillis()/1000L);
		ProfileData.Social.Message msg = new ProfileData.Social.Message();
		msg.messageId = 1;
		msg.messageType = ProfileData.Social.Message.Type.Duel;
		msg.userId = "alice@x.y";
		msg.timeInSeconds = now - 82800;
		msg.text = "{id:Me1, rivals: [{id:alice,name:TestAlice,avatarId:3,score:0,result:MyTurn},{id:bob,name:TestBob,avatarId:2,score:0,result:MyTurn},{id:"
				+ me + ",name:Me,avatarId:1,score:0, result:MyTurn}], tutorIds:[102$R1.1,102$R1.2,102$R1.3,102$R1.4], status:WaitingForNetwork}";
		messages.add(msg);
		ProfileData.Social.Message msg1 = new ProfileData.Social.Message();
		msg1.messageId = 2;
		msg1.messageType = ProfileData.Social.Message.Type.Duel;
		msg1.userId = "bob@x.y";
		msg1.timeInSeconds = now - 172800;
		msg1.text = "{id:Me2, rivals: [{id: bob,name: TestBob,avatarId:2,score:2,result:RivalTurn},{id:" + me + ",name:Me,avatarId:1,score:0, result:MyTurn}], tutorIds:[101$R1.1], status:MyTurn}";
		messages.add(msg1);
		ProfileData.Social.Message msg2 = new ProfileData.Social.Message();
		msg2.messageId = 3;
		msg2.messageType = ProfileData.Social.Message.Type.Duel;
		msg2.userId = "mary@x.y";
		msg2.timeInSeconds = now - 86400;
		msg2.text = "{id:Me3, rivals: [{id: mary,name: \"TestMary Bombeck\",avatarId:4,score:0,result:MyTurn},{id:" + me + ",name:Me,avatarId:1,score:3, result:RivalTurn}],tutorIds:[101$R1.1], status:RivalTurn}";
		messages.add(msg2);
		ProfileData.Social.Message msg3 = new ProfileData.Social.Message();
		msg3.messageId = 4;
		msg3.messageType = ProfileData.Social.Message.Type.Duel;
		msg3.userId = "ryan@x.y";
		msg3.timeInSeconds = now - 22464000;
		msg3.text = "{id: Me4, rivals: [{id: ryan,name: \"TestRyan Steele\",avatarId:5,score:2,result:RivalTurn},{id:" + me + ",name:Me,avatarId:1,score:3, result:RivalTurn}],tutorIds:[101$R1.1], status:Completed}";
		messages.add(msg3);
		ProfileData.Social.Message msg4 = new ProfileData.Social.Message();
		msg4.messageId = 5;
		msg4.messageType = ProfileData.Social.Message.Type.Duel;
		msg4.userId = "bob@x.y";
		msg4.timeInSeconds = now - 172800;
		msg4.text = "{id:Me2, rivals: [{id: bob,name: TestBob,avatarId:2,score:2,result:Loss},{id:" + me + ",name:Me,avatarId:1,score:3, result:Win}],tutorIds:[101$R1.1], status:Completed}";
		messages.add(msg4);
		return messages;
	}
	
	/**
	 * Merges outgoing duels (flagged true) and incoming duels (flagged false) into one list and
	 * runs completion processing on it. It then sorts the list and finds where each status block
	 * ends.
	 */
	private int[] prepareDuels() {
		String myUserId = AbstractLearningGame.getInstance().getProfileManager().getProfileUserId();
		Profile myProfile = AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile();
		String installationId = AbstractLearningGame.getPlatformAdapter().getInstallationId();
		this.duels = Duel.convertFromMessages(installationId,
				myUserId, myProfile.getOutbox(), true); 
		this.duels.addAll(Duel.convertFromMessages(installationId,
				myUserId, myProfile.getInbox(), false));
		Duel.processForCompletion(this.duels, myUserId, myProfile);
		Collections.sort(duels, Duel.comparator);
		// index[k] is the end of the block of sorted duels whose status ordinal is k
		int[] index = new int[] {duels.size(), duels.size(), duels.size()};
		// The sorted list must group duels by ascending status ordinal. When the status moves past
		// j, every block from j up to the new status ends at i. Example statuses [0,0,1,3]: at
		// i=2, index[0]=2; at i=3, index[1]=3 and index[2]=3, giving [2,3,3]. The their-turn block
		// [3,3) is then empty and the completed block is [3,4).
		for (int i = 0, j = 0; i < duels.size() && j < index.length; i++) {
			int status = duels.get(i).status.ordinal();
			while (j != status && j < index.length) {
				index[j++] = i;
			}
		}
		return index;
	}

	/**
	 * Adds one section to table: a coloured title bar, then a row per duel that the current user
	 * takes part in. duels here is a sublist view of the dialog's list. With deleteAll, the title
	 * also gets a delete button for the whole section.
	 */
	private void createTitledDuels(Table table, final Skin skin, final List<Duel> duels, 
			String title, Color titleColor, boolean deleteAll) {
		// An empty block produces no title, so sections with no duels do not appear.
		if (duels.size() == 0) return;
		Table outer = new Table(skin);
		outer.pad(ScreenCoords.getScaledX(50));
		table.add(outer);
		table.row();
		Table titleTable = new Table(skin);
		titleTable.setName("DuelsTitle");
		titleTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(titleColor)));
		Label titleLabel = new Label("  " + title, skin, "title-big", Color.WHITE);
		titleTable.add(titleLabel).left().expandX().fill();
		if (deleteAll) {
			Image deleteButton = (Image) FixtureFactory.populateComponent(null, null, FixtureDelete, skin);
			titleTable.add(deleteButton).right().width(deleteButton.getWidth()).height(deleteButton.getHeight());
			deleteButton.addListener(new CommandClickListener(deleteButton) {
				public void doCommand() {
					(new MessageDialog(skin, 
							"ScienceEngine.Warning", getMsg("NewsDialog.DeleteAllDuels"), 
							"Message.Yes", "Message.No", new IDoneCallback<Boolean>() {
								public void done(Boolean result) {
									if (result) {
										// Reads the stage before hiding, then shows the dialog
										// again on that stage. show rebuilds the list, so the
										// deleted duels disappear.
										Stage stage = DuelsHistoryDialog.this.getStage();
										Duel.deleteList(duels);
										DuelsHistoryDialog.this.hide();
										DuelsHistoryDialog.this.show(stage);
									}
								}
							})).show(DuelsHistoryDialog.this.getStage());			
				}
			});
		}
		outer.add(titleTable).colspan(6).expandX().fillX();
		outer.row();
		String myUserId = AbstractLearningGame.getInstance().getProfileManager().getProfileUserId();
		for (final Duel duel: duels) {
			Duel.Rival me = duel.getRival(myUserId);
			// Skips duels where the current user is not among the rivals; without this, the status
			// and score calls would get a null rival.
			if (me == null) continue;
			Table duelTable;
			// Exactly two rivals means a one-on-one row; any other count, including one or three
			// or more, uses the group row.
			if (duel.rivals.size() == 2) {
				duelTable = createOneOnOneDuel(skin, titleColor, duel, me); 
			} else {
				duelTable = createGroupDuel(skin, titleColor, duel, me); 
			}
			outer.add(duelTable).colspan(6).expandX().fillX();
			outer.row();
		}
	}

	/**
	 * Builds a row with the opponent's avatar, then name, status and time in one column. Beside it
	 * sit the two scores split by a thin vertical line, and under both a two-column divider.
	 */
	private Table createOneOnOneDuel(final Skin skin, Color titleColor, final Duel duel,
			Duel.Rival me) {
		// Get Rival
		Duel.Rival rival = duel.rivals.get(duel.rivals.get(0).equals(me) ? 1 : 0);
		Table duelTable = new Table(skin);
		Actor avatar = AbstractLearningGame.getAvatarManager().createAvatarImage(rival.avatarId, false, true);
		duelTable.add(avatar).width(avatar.getWidth()).height(avatar.getHeight());
		Table detailsTable = new Table(skin);
		duelTable.add(detailsTable).expandX().left();
		duelTable.row();
		
		// Details table
		Table statusTable = new Table(skin);
		statusTable.left().padLeft(ScreenCoords.padX(40));
		
		Label rivalLabel = new Label(rival.name, skin, "default-big", Color.GRAY);
		statusTable.add(rivalLabel).left();
		statusTable.row();
		Label status = new Label(duel.getStatusString(me), skin, "default-normal", titleColor);
		statusTable.add(status).left();
		statusTable.row();
		Label date = new Label(duel.getTimeString(), skin, "default-normal", Color.GRAY);
		statusTable.add(date).left();
		statusTable.row();

		detailsTable.add(statusTable).width(ScreenCoords.getScaledX(1000f)).left().fill();

		Table scoreTable = new Table(skin);
		Table meTable = new Table(skin);
		Label label1 = new Label(getMsg("NewsDialog.Me"), skin, "default-small", Color.GRAY);
		meTable.add(label1);
		meTable.row();
		Label scoreString = new Label(duel.getScoreString(me), skin, "default-small", Color.GRAY);
		meTable.add(scoreString);
		scoreTable.add(meTable).left();
		// A 1px-wide gray image sized to meTable's preferred height acts as the vertical separator
		// between the two scores.
		scoreTable.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GRAY))))
				.height(meTable.getPrefHeight()).width(1f)
				.padLeft(ScreenCoords.getScaledX(20f)).padRight(ScreenCoords.getScaledX(20f));

		Table rivalTable = new Table(skin);
		Label label2 = new Label(getMsg("NewsDialog.Rival"), skin, "default-small", Color.GRAY);
		rivalTable.add(label2);
		rivalTable.row();
		Label scoreString2 = new Label(duel.getScoreString(rival), skin, "default-small", Color.GRAY);
		rivalTable.add(scoreString2);
		scoreTable.add(rivalTable).right();
		detailsTable.add(scoreTable);
		detailsTable.row();
		detailsTable.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GRAY)))).fill().colspan(2)
				.height(2f).padTop(ScreenCoords.padY(25)).padBottom(ScreenCoords.padY(25));
		// The duel id as the actor name lets the row be found with a findActor lookup by name.
		duelTable.setName(String.valueOf(duel.id));
		duelTable.addListener(new CommandClickListener() {
		
			@Override
			public void doCommand() {
				// The one-on-one detail dialog opens only when the current screen is a NavScreen;
				// on other screens the click does nothing.
				if (AbstractLearningGame.getAbstractScreen() instanceof NavScreen) {
					DuelOneOnOneDialog dialog = new DuelOneOnOneDialog(DuelsHistoryDialog.this, duel, skin);
					dialog.show(DuelsHistoryDialog.this.getStage());
				}
			}
		});
		return duelTable;
	}

	/**
	 * Lays out a group row like the one-on-one row, but with a shared multiplayer image instead of
	 * an avatar. It shows an online or offline label and a player count instead of the two scores.
	 */
	private Table createGroupDuel(final Skin skin, Color titleColor, final Duel duel,
			Duel.Rival me) {
		Table duelTable = new Table(skin);
		Image avatar = new Image(AbstractLearningGame.newDrawable("multiplayer", false));
		// The generic image is sized to the Avatar fixture, so group rows line up with one-on-one
		// avatar rows.
		duelTable.add(avatar).width(Fixture.Avatar.getWidth()).height(Fixture.Avatar.getHeight());
		Table detailsTable = new Table(skin);
		duelTable.add(detailsTable).expandX().left();
		duelTable.row();
		
		// Details table
		Table statusTable = new Table(skin);
		statusTable.left().padLeft(ScreenCoords.padX(40));
		
		Label rivalLabel = new Label(getMsg(duel.isOnline ? 
				"NewsDialog.OnlineDuel" : "NewsDialog.OfflineDuel"), skin, "default-big", Color.GRAY);
		statusTable.add(rivalLabel).left();
		statusTable.row();
		Label status = new Label(duel.getStatusString(me), skin, "default-normal", titleColor);
		statusTable.add(status).left();
		statusTable.row();
		Label date = new Label(duel.getTimeString(), skin, "default-normal", Color.GRAY);
		statusTable.add(date).left();
		statusTable.row();

		detailsTable.add(statusTable).width(ScreenCoords.getScaledX(1000f)).left().fill();

		// Shows the rival count, for example three rivals gives "3 " followed by the Players
		// message.
		Label scoreString = new Label(String.valueOf(duel.rivals.size()) + " " + 
							getMsg("ScienceEngine.Players"), 
				skin, "default-small", Color.GRAY);
		detailsTable.add(scoreString);
		detailsTable.row();
		detailsTable.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GRAY)))).fill().colspan(2)
				.height(2f).padTop(ScreenCoords.padY(25)).padBottom(ScreenCoords.padY(25));
		duelTable.setName(String.valueOf(duel.id));
		duelTable.addListener(new CommandClickListener() {
		
			@Override
			public void doCommand() {
				// The click opens the online dialog for online duels and the offline dialog
				// otherwise, with this dialog as parent in both cases.
				Science2DDialog dialog = ((duel.isOnline) ? 
						new DuelOnlineDialog(DuelsHistoryDialog.this, duel, skin, null)
						: new DuelOfflineDialog(DuelsHistoryDialog.this, duel, skin));
				dialog.show(DuelsHistoryDialog.this.getStage());
			}
		});
		return duelTable;
	}

}
