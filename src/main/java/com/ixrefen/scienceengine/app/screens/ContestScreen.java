/*
 * Builds a libGDX scene2d screen that shows the player's contest record next to either a contest
 * history list or the detailed table of the live contest, with buttons to start or end a live
 * contest. show builds the stage once: it creates a topic controller, uses its view as the stage,
 * adds a header to the core group and a two-card layout to the guru group. Contest lists come from
 * the profile's outbox and inbox through prepareContestsFromProfile, which also prunes expired
 * contests from the mailboxes and saves the profile. Tab switches, start, end and delete all
 * rebuild the screen through reload. render polls the contest manager whenever the last table
 * refresh is more than 5000 ms old.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.contest.Contest;
import com.ixrefen.scienceengine.app.contest.ContestData;
import com.ixrefen.scienceengine.app.contest.ContestManager;
import com.ixrefen.scienceengine.app.contest.Rival;
import com.ixrefen.scienceengine.app.dialogs.ContestTable;
import com.ixrefen.scienceengine.app.dialogs.ContestTableCondensed;
import com.ixrefen.scienceengine.app.dialogs.ContestTableDetailed;
import com.ixrefen.scienceengine.app.dialogs.MessageDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.Tabs;
import com.ixrefen.scienceengine.core.view.WorkaroundScrollPane;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.manager.Randomizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * A screen for starting contests and displaying contest status and history.
 */

public class ContestScreen extends AbstractScreen {

    public static final String NAME = "$ContestsDialog";
    /**
     * The start and end buttons share the same 300 by 70 scale layout and differ only in their
     * name and label text.
     */
    private static final Fixture FixtureStartContest = new Fixture("$StartContest", FixtureType.Scale,
            null, null, 300f, 70f, -1, Color.WHITE,
            "default-normal");
    private static final Fixture FixtureEndContest = new Fixture("$EndContest", FixtureType.Scale,
            null, null, 300f, 70f, -1, Color.WHITE,
            "default-normal");
    /**
     * A 64 by 64 red wastebin icon, placed beside the history title only when the dev mode draws
     * table lines.
     */
    private static final Fixture FixtureDelete = new Fixture("$Delete", FixtureType.Image,
            null, null, 64f, 64f, -1, Color.RED, "core/wastebin");

    /**
     * Detailed table for the live contest; it stays null when the screen is built with no contest
     * in progress, and refreshContestTable relies on that null.
     */
    private ContestTable contestTable;
    /**
     * Created only when the product enables offline contests; the tab callback reads it after
     * reload.
     */
    private Tabs<String> tabs;
	/**
	 * True selects the live tab (index 0) and false the offline tab (index 1); reload copies it
	 * into the new screen, so the chosen tab survives a rebuild.
	 */
	private boolean isLive = true;
	/**
	 * The current tab's contests as built and sorted in show; the delete command passes this whole
	 * list to deleteList.
	 */
	private List<Contest> contests;
	private Actor waitActor;
	/**
	 * Snapshot of whether a contest was in progress when show built the layout; render tests it
	 * later.
	 */
	private boolean isContestMode;
	/**
	 * Starts at zero, so the first render call always passes the 5000 ms check.
	 */
	private long lastRefreshTimeMillis;

    public ContestScreen(ILearningGame learningGame, AbstractScreen previousScreen, Syllabus syllabus) {
        super(learningGame, previousScreen, syllabus, Fixture.TopBar, Fixture.TopBarShadow, Fixture.Back);
        // One wait actor per screen, handed to the detailed contest table when one is built.
        waitActor = ScreenUtils.createWaitActor(getSkin(), true);
    }

    @Override
    public void reload() {
        // Rather than updating widgets in place, a fresh screen is built, and its show reads
        // everything again from the profile and contest manager.
        ContestScreen nextScreen = new ContestScreen(
                learningGame, getPreviousScreen(), getSyllabus());
        nextScreen.isLive = isLive;
        learningGame.loadScreen(this, nextScreen, this);
    }

    @Override
    public void show() {
        super.show();
        // A repeat show finds the stage already built, so it only refreshes the live table and
        // returns, and the layout below is built once per screen instance.
        if (isStageSetupCompleted()) {
            refreshContestTable(contestTable, getSkin());
            return;
        }

        learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.TIDBIT);
        ModelCoords modelCoords = new ModelCoords(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT, ScreenCoords.VIEWPORT_DEPTH, 0, 0, 0, false);
        // The root topic is passed as both topic arguments, and the model coordinates are sized to
        // the viewport.
        setScience2DController(learningGame.createTopicController(modelCoords, learningGame.getRootTopic(), learningGame.getRootTopic(), getSkin()));
        getScience2DController().initialize();
        // The controller's view must be a Stage; it becomes this screen's stage, and the actor
        // lookups below search it.
        setStage((Stage) getScience2DController().getView());
        getScience2DController().createGuru(getSyllabus(), null, learningGame.getProfileManager(), learningGame.getAssetManager());

        Table baseTable = new Table();
		// findActor returns null when no actor has the name, so the view must hold groups named
		// $Guru and $CoreGroup or the addActor calls throw.
		Group tutorGroup = (Group) getStage().getRoot().findActor("$Guru");
		tutorGroup.addActor(baseTable); // on top of guru tutor

        Group coreGroup = (Group) getStage().getRoot().findActor("$CoreGroup");
        Table header = createHeader();
		coreGroup.addActor(header);

        baseTable.top();
        float pad = ScreenCoords.getScaledX(32);
		baseTable.pad(pad);
        // The top padding clears the top bar plus 80 scaled units, so the cards start below the
        // header.
        baseTable.padTop(Fixture.TopBar.getHeight() + ScreenCoords.getScaledY(80));

        final Table leftBox = new Table();
        Table rightBox = new Table();
        baseTable.add(leftBox).top().padRight(pad);
        baseTable.add(rightBox);
        baseTable.row();

        leftBox.top();
        leftBox.setBackground(AbstractLearningGame.newDrawable("core9/card", true));
        float padX = ScreenCoords.padX(80);
        float padY = ScreenCoords.padY(32);
        leftBox.padLeft(padX).padRight(padX).padTop(padY).padBottom(padY);
        leftBox.add(new Label(getMsg("Contest.YourScore"), getSkin(), "subtitle-normal", Fixture.TEXT_COLOR)).left();
        leftBox.row();
        // Both metrics are passed to the Contest.Wins message, for example 3 wins and 7 contests
        // participated.
        int contestsWon = getProfile().getMetric(ProfileData.Metric.ContestsWon);
        int contestsParticipated = getProfile().getMetric(ProfileData.Metric.ContestsParticipated);
        leftBox.add(new Label(getMsg("Contest.Wins", contestsWon, contestsParticipated), getSkin(), "title-big", Fixture.GRAY_TEXT_COLOR)).left().padTop(ScreenCoords.padY(16));
        leftBox.row();

        rightBox.setBackground(AbstractLearningGame.newDrawable("core9/card", true));
        rightBox.padLeft(padX).padRight(padX).padTop(padY).padBottom(padY);
        // Building the list also deletes pruned contests from the mailboxes and saves the profile,
        // so merely opening the screen can change stored mail.
        contests = prepareContestsFromProfile(learningGame, getProfile(), learningGame.getContestManager(), isLive);
        // For statuses with ordinals [0,0,2,3] the result is [2,2,3], so the history below lists
        // only the contest at position 3 onward.
        int[] index = prepareContests(contests, isLive);
        // This decides the right card: history when no contest is in progress, the detailed live
        // table otherwise.
        isContestMode = learningGame.getContestManager().isInProgress();
        if (!isContestMode) {
            leftBox.add(createStartContestButton()).padTop(ScreenCoords.padY(32));
            leftBox.row();
			Label title = new Label(getMsg("Contest.History"), getSkin(), "title-big", Fixture.TEXT_COLOR);
			title.setName("ContestHistory");
            rightBox.add(title).left();
			if (AbstractLearningGame.DEV_MODE.isTableLines()) {
				rightBox.add(createDeleteButton()).right().width(createDeleteButton().getWidth()).height(createDeleteButton().getHeight());
			}
            rightBox.row();
            // With an empty contest list all indexes equal zero, so the sublist is empty and the
            // history shows the no-contests label.
            final Table historyTable = createContestHistory(getSkin(), contests.subList(index[2], contests.size()));
            final ScrollPane scrollPane = new WorkaroundScrollPane(historyTable, getSkin(), "clear");
            scrollPane.setFadeScrollBars(false);
            scrollPane.setScrollingDisabled(true, false);
            // A drag is forwarded to the pane's own listeners only when it is more vertical than
            // horizontal; a drag from touch-down (100,200) to (110,150) moves 50 vertically and 10
            // horizontally, so it scrolls.
            scrollPane.addCaptureListener(new ClickListener() {
                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    if (Math.abs(getTouchDownY() - y) >  Math.abs(getTouchDownX() - x)) {
                        scrollPane.notify(event, false);
                    }
                }
            });

            final float HEADER_HEIGHT = 100f;

            // The pane width takes what remains after the left card and a padX(512) margin; the
            // height is the viewport height less a fixed 100.
            rightBox.add(scrollPane).width(ScreenCoords.VIEWPORT_WIDTH - leftBox.getPrefWidth() - ScreenCoords.padX(512f)).height(ScreenCoords.VIEWPORT_HEIGHT - HEADER_HEIGHT);
        } else {
            Contest contest = learningGame.getContestManager().getLiveContest();
            // The end button is offered only for a single-user contest or one whose sole rival has
            // expired; otherwise the contest runs until render sees it expired or completed.
            if (contest.isSingleUserContest() || (contest.getRivals().size() == 1 && contest.getRivals().get(0).result == ContestData.Result.Expired)) {
                leftBox.add(createEndContestButton()).padTop(ScreenCoords.padY(32));
                leftBox.row();
            }
            contestTable =  new ContestTableDetailed(learningGame.getContestManager(), getProfile(), getSkin(), waitActor);
            rightBox.add(contestTable);
            // Refreshing at once fills the table before the first timer tick and stamps
            // lastRefreshTimeMillis.
            refreshContestTable(contestTable, getSkin());
        }
		if (AbstractLearningGame.DEV_MODE.isTableLines()) {
			baseTable.debugAll();
		}
        // Sizing to the whole viewport with top() anchors the cards at the top edge.
        baseTable.setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT);
        setInputProcessor(getStage());
    }

	private Actor createDeleteButton() {
		// The cast holds because the delete fixture is of type Image.
		Image deleteButton = (Image) FixtureFactory.populateComponent(null, null, FixtureDelete, getSkin());
		deleteButton.addListener(new CommandClickListener(deleteButton) {
			@Override
			public void doCommand() {
				// Only a Yes answer deletes; No leaves the mailboxes alone.
				new MessageDialog(getSkin(), "ScienceEngine.Warning", getMsg("Contest.DeleteAllContests"),
						"Message.Yes", "Message.No", new IDoneCallback<Boolean>() {
					@Override
					public void done(Boolean result) {
						if (result) {
                            // deleteList does not save, so the profile is saved here before reload
                            // rebuilds the screen from the remaining mail.
                            ContestScreen.deleteList(learningGame, contests, getProfile());
							getProfile().save();
							reload();
						}
					}
				}).show(getStage());
			}
		});
		return deleteButton;
	}

	private Actor createStartContestButton() {
        final Table startContestButton = ScreenUtils.createButton(FixtureStartContest.name(),
                FixtureStartContest, getMsg("Contest.StartContest"),
                getSkin(), false);
        // Without a connected channel the button is grayed and set to Touchable.disabled, so it
        // gets no touch events and its listener never runs.
        if (!getProfile().isChannelConnected()) {
            startContestButton.setTouchable(Touchable.disabled);
            startContestButton.setColor(Color.LIGHT_GRAY);
        } else {
            startContestButton.setTouchable(Touchable.enabled);
            startContestButton.setColor(Fixture.BAR_COLOR);
        }

        startContestButton.addListener(new CommandClickListener(startContestButton) {
            @Override
            public void doCommand() {
                // The contest is started before reload, so the rebuilt screen reads the updated
                // contest manager state.
                startContest();
                reload();
            }

            private void startContest() {
                // The review topic is loaded with the previous screen's asset manager and
                // controller, not this screen's.
                AbstractScreen screen = getPreviousScreen();
                AbstractTutorManager reviewRoot = TopicUtil.loadSubtopicRoot(screen.getAssetManager(),
                        screen.getScience2DController(), learningGame.getRootTopic(), Topic.Review, null, getSyllabus());
                // The cast requires the Review root's first child tutor to be a Randomizer.
                Randomizer reviewer = (Randomizer) reviewRoot.getChildTutors().get(0); // first child is the reviewer
                reviewer.setCount(Contest.NUM_CONTEST_QUESTIONS); // limit the review
                reviewer.resetScience2DController(screen.getScience2DController());
                reviewer.prepareToTeach();
				ArrayList<String> tutors = new ArrayList<String>();
				// The reviewer must hold at least NUM_CONTEST_QUESTIONS child tutors after
				// prepareToTeach; their ids, in order, form the question list handed to
				// initiateLiveContest.
				for (int i = 0; i < Contest.NUM_CONTEST_QUESTIONS; i++)
					tutors.add(reviewer.getChildTutors().get(i).getId());
				learningGame.getContestManager().initiateLiveContest(tutors);
            }
        });
        return startContestButton;
    }

    private Actor createEndContestButton() {
        final Table endContestButton = ScreenUtils.createButton(FixtureEndContest.name(),
                FixtureEndContest, getMsg("Contest.EndContest"),
                getSkin(), false);
        // Uses the same enabling rule as the start button: clickable only with a connected
        // channel.
        if (!getProfile().isChannelConnected()) {
            endContestButton.setTouchable(Touchable.disabled);
            endContestButton.setColor(Color.LIGHT_GRAY);
        } else {
            endContestButton.setTouchable(Touchable.enabled);
            endContestButton.setColor(Fixture.BAR_COLOR);
        }

        endContestButton.addListener(new CommandClickListener(endContestButton) {
            @Override
            public void doCommand() {
                // The contest is ended before reload, so the rebuilt screen shows history instead
                // of the live table.
                endContest();
                reload();
            }

            private void endContest() {
                learningGame.getContestManager().endLiveContest();
            }
        });
        return endContestButton;
    }

    @Override
    public void render(float delta) {
    	// Every 5 seconds, refresh the contest data.
        if (lastRefreshTimeMillis < System.currentTimeMillis() - 5000) {
			ContestManager contestManager = learningGame.getContestManager();
			if (contestManager.isInProgress()) {
                Contest contest = contestManager.getLiveContest();
                // When the live contest has expired or completed, it is ended and the method
                // returns before super.render, so that frame is not drawn.
                if (contest.isExpired() || contest.getStatus() == ContestData.Status.Expired ||
                        contest.getStatus() == ContestData.Status.Completed) {
                    // Do not reload while the contest results are being displayed.
                    learningGame.getContestManager().endLiveContest();
                    return;
                } else {
                    refreshContestTable(contestTable, getSkin());
                }
            } else {
                if (isContestMode != contestManager.isInProgress() && !isContestMode) {
                    isContestMode = !isContestMode;
                    reload();
                    super.render(delta);
                    return;
                } else if (isContestMode) {
                    refreshContestTable(contestTable, getSkin());
                }
            }
		}

        super.render(delta);
    }

    private Table createHeader() {
        // Create the header at the top
        Table header = new Table();
		if (AbstractLearningGame.DEV_MODE.isTableLines()) header.debug();
        header.padTop(ScreenCoords.getScaledY(8));
        header.left();
        Label name = new Label(getMsg("Contest.$Contests"), getSkin(),
                "default-big", Color.WHITE);
        name.setAlignment(Align.left);
        // The title sits 36 scaled units from the left and 120 scaled units below the header top.
        header.add(name).left().padLeft(ScreenCoords.getScaledX(36)).padTop(ScreenCoords.getScaledY(120));
        header.row();

        // Live/offline tabs only when offline contests are enabled for the product.
        if (learningGame.getProduct().isContestOfflineEnabled()) {
            IDoneCallback<Integer> activateTab = new IDoneCallback<Integer>() {
                @Override
                public void done(Integer tabIndex) {
                    // isLive is set before reload so the new screen starts on the chosen tab; the
                    // index is then also applied to this screen's tabs.
                    isLive = (tabIndex == 0);
                    reload();
                    tabs.setSelectedIndex(tabIndex);
                }
            };
            List<String> contestType = new ArrayList<String>();
            contestType.add(getMsg("Contest.LiveContests"));
            contestType.add(getMsg("Contest.OfflineContests"));
            tabs = new Tabs<String>(contestType, getSkin(), activateTab, false);
            // The initial selection mirrors isLive, so a rebuilt screen shows the tab that was
            // active before.
            tabs.setSelectedIndex(isLive ? 0 : 1);
            header.add(tabs).left().padLeft(ScreenCoords.padX(32)).padTop(ScreenCoords.padY(8));
            header.row();
        }

        // header is resized to full width for background
        header.setSize(ScreenCoords.VIEWPORT_WIDTH, header.getPrefHeight() + Fixture.TopBarReportsShadow.getHeight());
        header.setPosition(0, ScreenCoords.VIEWPORT_HEIGHT - header.getHeight());
        return header;
    }

    private void refreshContestTable(ContestTable contestTable, Skin skin) {
		// In history mode the table is null, so nothing is refreshed and the timestamp is left
		// unchanged.
		if (contestTable != null) {
            lastRefreshTimeMillis = System.currentTimeMillis();
            contestTable.refresh();
		}
	}
    
	/**
	 * Builds five in-memory contest messages with ids 1 to 5; the given user id is spliced into
	 * each message text as one of the rivals.
	 */
	private List<Message> createTestContestMessages(String me) {
		List<Message> messages = new ArrayList<Message>();
		
		// Seconds since the epoch, narrowed to int because the message times are in seconds.
		int now = (int) (System.currentTimeMillis()/1000);
		Message msg = new Message();
		msg.messageId = 1;
		msg.messageType = Message.Type.Contest;
		msg.userId = "alice@x.y";
		// 60*60*23 = 82800 seconds, so this message is 23 hours old.
		msg.timeInSeconds = now - 60*60*23;
		msg.text = "{id:Me1, rivals: [{id:alice,name:TestAlice,avatarId:3,score:0,result:MyTurn},{id:bob,name:TestBob,avatarId:2,score:0,result:MyTurn},{id:" + me +",name:Me,avatarId:1,score:0, result:MyTurn}], tutorIds:[102$R1.1,102$R1.2,102$R1.3,102$R1.4], status:WaitingForNetwork}";
		messages.add(msg);
		Message msg1 = new Message();
		msg1.messageId = 2;
		msg1.messageType = Message.Type.Contest;
		msg1.userId = "bob@x.y";
		msg1.timeInSeconds = now - 60*60*24*2;
		msg1.text = "{id:Me2, rivals: [{id: bob,name: TestBob,avatarId:2,score:2,result:RivalTurn},{id:" + me +",name:Me,avatarId:1,score:0, result:MyTurn}], tutorIds:[101$R1.1], status:MyTurn}";
		messages.add(msg1);
		Message msg2 = new Message();
		msg2.messageId = 3;
		msg2.messageType = Message.Type.Contest;
		msg2.userId = "mary@x.y";
		msg2.timeInSeconds = now - 60*60*24*1;
		msg2.text = "{id:Me3, rivals: [{id: mary,name: \"TestMary Bombeck\",avatarId:4,score:0,result:MyTurn},{id:" + me +",name:Me,avatarId:1,score:3, result:RivalTurn}],tutorIds:[101$R1.1], status:RivalTurn}";
		messages.add(msg2);
		Message msg3 = new Message();
		msg3.messageId = 4;
		msg3.messageType = Message.Type.Contest;
		msg3.userId = "ryan@x.y";
		// 60*60*24*260 = 22464000 seconds, about 260 days back.
		msg3.timeInSeconds = now - 60*60*24*260;
		msg3.text = "{id: Me4, rivals: [{id: ryan,name: \"TestRyan Steele\",avatarId:5,score:2,result:RivalTurn},{id:" + me +",name:Me,avatarId:1,score:3, result:RivalTurn}],tutorIds:[101$R1.1], status:Completed}";
		messages.add(msg3);
		Message msg4 = new Message();
		msg4.messageId = 5;
		msg4.messageType = Message.Type.Contest;
		msg4.userId = "bob@x.y";
		msg4.timeInSeconds = now - 60*60*24*2;
		msg4.text = "{id:Me2, rivals: [{id: bob,name: TestBob,avatarId:2,score:2,result:Loss},{id:" + me +",name:Me,avatarId:1,score:3, result:Win}],tutorIds:[101$R1.1], status:Completed}";
		messages.add(msg4);
		return messages;
	}
    
    // Sorts the contests; index[k] is the position of the first contest
    // whose status ordinal is beyond k.
    private int[] prepareContests(List<Contest> contests, boolean isLiveContest) {
		// The list is sorted in place, so the caller's list, here the contests field, is reordered
		// too.
		Collections.sort(contests, Contest.comparator);
		// Each slot defaults to the list size, meaning no contest lies beyond that ordinal; an
		// empty list yields all zeros.
		int[] index = new int[] {contests.size(), contests.size(), contests.size() };
		for (int i = 0, ordinal = 0; i < contests.size() 
				&& ordinal < index.length; i++) {
			// Trace for ordinals [0,0,2,3]: positions 0 and 1 match ordinal 0; at position 2 the
			// loop writes index[0]=2 and index[1]=2, then stops at ordinal 2; at position 3 it
			// writes index[2]=3, and ordinal 3 ends both loops.
			for (; ordinal != contests.get(i).getStatus().ordinal() 
					&& ordinal < index.length; ordinal++) {
				index[ordinal] = i;
			}
		}
		return index;
	}

	private List<Contest> prepareTestContestsFromProfile(boolean isLiveContest) {
		// Each call also adds 500 points to the active user's profile.
		String myUserId = getProfile().getProfileUserId();
		Profile myProfile = learningGame.getProfileManager().getActiveUserProfile();
        String installationId = AbstractLearningGame.getPlatformAdapter().getInstallationId();
        myProfile.addPoints(500);
		return Contest.convertFromMessages(installationId, myUserId, createTestContestMessages(myUserId), false, isLiveContest);
	}

    /**
     * Static so it can be called without a screen; it merges, prunes and saves, and returns the
     * remaining contests for the requested live or offline kind.
     */
    public static List<Contest> prepareContestsFromProfile(ILearningGame learningGame, Profile profile, ContestManager contestManager, boolean isLiveContest) {
        String myUserId = profile.getProfileUserId();
        String installationId = AbstractLearningGame.getPlatformAdapter().getInstallationId();

        // The outbox is converted with the flag true and the inbox with false; the two lists are
        // then joined before completion processing.
        List<Contest> contests = Contest.convertFromMessages(installationId, myUserId, profile.getOutbox(), true, isLiveContest);
        List<Contest> inbox = Contest.convertFromMessages(installationId, myUserId, profile.getInbox(), false, isLiveContest);
        contests.addAll(inbox);
        Contest.processForCompletion(contests, myUserId, profile);

        if (contestManager.isInProgress()) {
            // copy over live contest data to the contest
            for (Contest contest : contests) {
                // This matches the live contest by id and merges it into the mailbox copy (whose
                // status, taken from the inbox, would stop the live contest from being played).
                // The copy is then dropped from the list, so the live contest is not also listed
                // as mail.
                if (contest.getId().equals(contestManager.getLiveContest().getId())) {
                    contest.mergeContest(contestManager.getLiveContest());
                    // The loop breaks right after removing; continuing a for-each over a list just
                    // changed would throw ConcurrentModificationException.
                    contests.remove(contest);
                    break;
                }
            }
        }
        // Get rid of expired contests and of completed contests where every rival has expired.
        ListIterator<Contest> contestIterator = contests.listIterator();
        while (contestIterator.hasNext()){
            Contest contest = contestIterator.next();
            if (contest.getStatus() == ContestData.Status.Expired) {
                contestIterator.remove();
                deleteIfPossible(learningGame, contest, profile);
            } else if (contest.isSingleUserContest()) { // if no rivals - automatically respond
                // A single-user contest is answered with false and stays in the returned list.
                contestManager.respondToLiveContestRequest(contest, false);
            } else if (contest.getStatus() == ContestData.Status.Completed) {
                // A completed contest is dropped only when every rival's result is Expired; any
                // other result keeps it.
                boolean delete = true;
                for (Rival r : contest.getRivals()) {
                    if (r.result != ContestData.Result.Expired) delete = false;
                }
                if (delete) {
                    contestIterator.remove();
                    deleteIfPossible(learningGame, contest, profile);
                }
            }
        }
        // The profile is saved on every call, even when nothing was removed.
        profile.save();
        return contests;
    }

    public static void deleteList(ILearningGame learningGame, List<Contest> contests, Profile profile) {
        // The given list itself is not changed; only matching mailbox messages are removed, and
        // deleteFromMailbox skips contests that are not completed or expired.
        for (Contest contest : contests) {
            deleteIfPossible(learningGame, contest, profile);
        }
    }

    public static void deleteIfPossible(ILearningGame learningGame, Contest contest, Profile profile) {
        // Non-pending contests are removed from the inbox and pending live ones from the outbox; a
        // pending contest that is not live stays where it is. The mailboxes are the active user's,
        // while the profile argument only supplies the user id.
        if (!contest.isPendingMessage()) {
            deleteFromMailbox(learningGame.getProfileManager().getActiveUserProfile().getInbox(), contest, profile);
        } else if (contest.isLive()) {
            deleteFromMailbox(learningGame.getProfileManager().getActiveUserProfile().getOutbox(), contest, profile);
        }
    }

    private static void deleteFromMailbox(List<Message> mailbox, Contest contest, Profile profile) {
        // Contests in any other status are left in the mailbox.
        if (contest.getStatus() == ContestData.Status.Completed || contest.getStatus() == ContestData.Status.Expired) {
            String myUserId = profile.getProfileUserId();
            String installationId = AbstractLearningGame.getPlatformAdapter().getInstallationId();
            // The mailbox is converted again to pair each message with its contest id, with null
            // for the live flag.
            List<Contest> contests = Contest.convertFromMessages(installationId, myUserId, mailbox, false, null);
            // The loop walks the converted list rather than the mailbox, so removing from the
            // mailbox is allowed; every message whose contest id matches is removed.
            for (Contest contest1 : contests) {
                if (contest1.getId().equals(contest.getId()))
                    mailbox.remove(contest1.getMessage());
            }
        }
    }

    private Table createContestHistory(final Skin skin, List<Contest> contests) {
		Table historyTable = new Table();
		historyTable.left().top();
		historyTable.pad(ScreenCoords.getScaledX(50)).padLeft(0);
        if (contests.size() != 0) {
            String myUserId = getProfile().getProfileUserId();
            for (Contest contest : contests) {
                Rival me = contest.getRival(myUserId);
                // Contests with no rival entry for the current user are skipped; if every contest
                // is skipped, the table stays empty and shows no label.
                if (me == null) {
                    continue;
                }
                ContestTableCondensed contestTable = new ContestTableCondensed(contest, getProfile(), skin);
                historyTable.add(contestTable).left();
                historyTable.row();
            }
            if (AbstractLearningGame.DEV_MODE.isTableLines()) {
                historyTable.debugAll();
            }
        } else {
            historyTable.add(new Label(getMsg("Contest.NoContests"), skin, "default-normal", Color.BLACK));
            historyTable.row();
        }
		return historyTable;
	}
}
