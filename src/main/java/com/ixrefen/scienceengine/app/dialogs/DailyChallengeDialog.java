/*
 * Builds a dialog that offers the player the daily challenge and shows a leaderboard of recent top
 * scorers. The constructor lays out a challenge panel above a panel holding the player's own score
 * and a scrolling leaders table, which first shows a wait spinner, then asks the server for the
 * points leaders. When the reply parses, the spinner is cleared on the render thread and show is
 * called again; it sorts the leaders by score, drops entries created more than a day ago and adds
 * one card per remaining leader. Launching the challenge marks it done and opens a contest-mode
 * review screen over the challenge tutors. When the review ends, the score is stored and shown in
 * a score dialog.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.screens.ReviewScreen;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.services.TidbitData;
import com.ixrefen.scienceengine.app.services.UserData;
import com.ixrefen.scienceengine.app.services.loaders.SyllabusLoader;
import com.ixrefen.scienceengine.app.utils.Format;
import com.ixrefen.scienceengine.app.utils.Http;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.worker.McqActor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Daily challenge dialog showing top scores.
 * 
 */
public class DailyChallengeDialog extends Science2DDialog {

	private static final float PAD_DELTA = ScreenCoords.padX(8f);
	private static final Color LIGHT_BLUE = new Color(0xF2F8FAFF);
	private static final float WIDTH = ScreenCoords.getScaledX(100);
	private static final Fixture FixtureChallenge = new Fixture(
			"DailyChallenge.$DailyChallenge", FixtureType.Scale,
			null, null, 300, 70, -1, Color.WHITE, "default-normal");
	private static final Fixture FixtureChallengeUnavailable = new Fixture(
			"DailyChallenge.$DailyChallengeUnavailable", FixtureType.Label,
			null, null, 0, 0, -1, Fixture.TEXT_COLOR,
			"default-normal");
	private static final Fixture FixtureChallengeWarning = new Fixture(
			"DailyChallenge.$DailyChallengeWarning", FixtureType.Label,
			null, null, 0, 0, -1, Fixture.TEXT_COLOR,
			"default-normal");
	private static final Fixture FixtureChallengeDone = new Fixture(
			"DailyChallenge.$DailyChallengeDone", FixtureType.Label,
			null, null, 0, 0, -1, Fixture.TEXT_COLOR,
			"default-normal");
	
	/**
	 * Starts empty so that a show before the server reply adds no leader cards; the HTTP callback
	 * replaces it with the parsed list.
	 */
	private List<UserData> topUsers = Collections.emptyList();
	/**
	 * Content of the leaders scroll pane: it holds the wait actor until the fetch succeeds, then
	 * is cleared and filled with leader cards by show.
	 */
	private Table leadersTable;
	
	public DailyChallengeDialog(final Science2DDialog parentDialog,
			final ILearningGame learningGame, final Skin skin) {
		super(parentDialog, getMsg("DailyChallenge.$DailyChallenge"), skin, null);

		// Top Table
		leadersTable = new Table(skin);
		leadersTable.top();
		leadersTable.padTop(ScreenCoords.padY(48f)).padBottom(ScreenCoords.padY(48f));
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			leadersTable.debugAll();

		// Show a wait actor until the leaders have been fetched
		Actor waitActor = ScreenUtils.createWaitActor(getSkin(), true);
		leadersTable.add(waitActor).width(waitActor.getWidth()).height(waitActor.getHeight());
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			leadersTable.debugAll();
		
		Profile profile = learningGame.getProfileManager().getActiveUserProfile();
		TidbitData tidbitData = learningGame.getProfileManager().getTidbitData();
		Table challengeTable = createChallengeTable(learningGame, skin, profile, tidbitData);
		// With no tidbit data there is no challenge id to look up, so the player's score shows as
		// 0.
		float myScore = (tidbitData != null) ? profile.getChallengeScore(tidbitData.id) : 0;
		Table scoresTable = createScoresTable(skin, profile, myScore);
		Table mainTable = getTable();
		mainTable.add(challengeTable);
		mainTable.row();
		// The negative cell padding below cancels the dialog's own padding so the light blue
		// background reaches to within PAD_DELTA of the dialog edges. This table's positive
		// padding restores the inset for its content.
		scoresTable.padLeft(PAD_X-PAD_DELTA).padRight(PAD_X-PAD_DELTA).padTop(PAD_Y);
		mainTable.add(scoresTable).padLeft(-PAD_X+PAD_DELTA).padRight(-PAD_X+PAD_DELTA).padBottom(-PAD_Y+PAD_DELTA);
		mainTable.row();
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			scoresTable.debugAll();
		final String BASE_URL = AbstractLearningGame.getBaseUrl();
			// Sends the player's user id as a query parameter; a null response or unparsable JSON
			// leaves the spinner in place.
			Http.httpGet(BASE_URL, "/pointsleader", new IDoneCallback<Net.HttpResponse>() {
				public void done(Net.HttpResponse response) {
					if (response != null) {
						topUsers = ProfileManager.getUsersDataFromJson(
								response.getResultAsString());
						if (topUsers != null) {
							// libGDX delivers network results off the render thread, so the scene
							// graph is only touched inside a posted runnable.
							Gdx.app.postRunnable(new Runnable() {

								@Override
								public void run() {
									// Removes the wait actor before show repopulates the table
									// with leader cards.
									leadersTable.clear();
									show(getStage());
								}
								
							});
						}
					}
				}
			}, 
			"userid", profile.getProfileUserId());
	}

	/**
	 * Builds the blue panel: the player's avatar, name and score in one row, with the leaders
	 * scroll pane beneath it.
	 */
	private Table createScoresTable(Skin skin, Profile profile, float myScore) {
		Table scoresTable = new Table();
		scoresTable.left();
		scoresTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(LIGHT_BLUE)));

		Label scoreTitle = new Label(getMsg("DailyChallenge.Score"),
				skin, "default-small", Fixture.TEXT_COLOR);
		String myScoreStr = AbstractLearningGame.getPlatformAdapter().formatNumber(myScore, "0.0");
		Label scoreText = new Label(myScoreStr, skin, "default-big", Fixture.GRAY_TEXT_COLOR);

		Table myTable = new Table();
		myTable.left();
		Actor avatar = AbstractLearningGame.getAvatarManager().createAvatarImage(profile.getAvatarId(), true, true);
		myTable.add(avatar).width(avatar.getWidth()).height(avatar.getHeight()).left();
		myTable.add(new Label(profile.getName(), getSkin(), "subtitle-normal", 
				Fixture.TEXT_COLOR)).width(6 * WIDTH).left();
		Table scoreTable = new Table();
		scoreTable.add(scoreText).right();
		scoreTable.row();
		scoreTable.add(scoreTitle).right();
		scoreTable.row();
		myTable.add(scoreTable);
		myTable.row();
		scoresTable.add(myTable);
		scoresTable.row();

		ScrollPane leadersPane = new ScrollPane(leadersTable, skin, "clear");
		// The pane matches the width of the player's row and takes 60% of the viewport height.
		// Only vertical scrolling is enabled.
		leadersPane.setSize(myTable.getPrefWidth(), ScreenCoords.VIEWPORT_HEIGHT * 0.6f);
		leadersPane.setScrollingDisabled(true, false);
		scoresTable.add(leadersPane).width(leadersPane.getWidth()).height(leadersPane.getHeight());
		scoresTable.row();

		return scoresTable;
	}

	/**
	 * Builds the challenge panel. Its message depends on isChallengeDone, and it gets a launch
	 * button only when that flag is false.
	 */
	private Table createChallengeTable(final ILearningGame learningGame, Skin skin, 
			final Profile profile, final TidbitData tidbitData) {
		Table challengeTable = new Table();
		challengeTable.padTop(ScreenCoords.padY(32f)).padBottom(ScreenCoords.padY(32f));
		// Three-way choice: null means no challenge today (unavailable), true means already taken
		// (done), false means still open (warning).
		Label challengeText = (Label) FixtureFactory.populateComponent(null, null,
				(profile.isChallengeDone() == null) ? FixtureChallengeUnavailable 
				: (profile.isChallengeDone()) ? 
						FixtureChallengeDone : FixtureChallengeWarning, skin);
		// A wrapping label has no width of its own: it gets that of the player's row below
		challengeTable.add(challengeText).width(6 * WIDTH).padBottom(ScreenCoords.padY(24f));
		challengeTable.row();
		// Boolean.FALSE.equals is false for null, so no button appears when the flag is unset.
		if (Boolean.FALSE.equals(profile.isChallengeDone())) {
			Table challenge = ScreenUtils.createButton(
					FixtureChallenge.name(), 
					FixtureChallenge, 
					getMsg("LaunchDialog.$OKIamReady"), 
					skin, 
					false);
			challenge.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Fixture.BAR_COLOR)));
			challenge.setColor(Color.WHITE);
			challenge.addListener(new CommandClickListener(challenge) {
				@Override
				public void doCommand() {
					if (tidbitData.challengeTutors == null) {
						// When the tidbit names no challenge tutors, this fixed list of tutor ids
						// is stored back into the tidbit data and used.
						tidbitData.challengeTutors = new ArrayList<String>(Arrays.asList(
								"IGCSE-Physics-2013w-11-12",
								"CBSE-Science-2015-1-30",
								"IGCSE-Physics-2012-11-14",
								"IGCSE-Physics-2012-12-12",
								"IGCSE-Physics-2016s-1-5"
								));
					}
					Gdx.app.log("com.ixrefen.scienceengine", "Going to challenge: " + tidbitData.challengeTutors);
					// The flag is saved before the review screen loads, so the challenge counts as
					// taken however the review ends.
					profile.setChallengeDone(true);
					profile.save();
					invokeChallenge(learningGame, profile, tidbitData.id, tidbitData.challengeTutors);
				}
			});
			challengeTable.add(challenge);
			challengeTable.row();
		}
		return challengeTable;
	}

	/**
	 * Opens a review screen limited to the given tutor ids, drawn from the generic-board syllabus.
	 * It returns to the current screen, and its done callback records the score against tidbitId.
	 */
	private void invokeChallenge(final ILearningGame learningGame, final Profile profile, 
			final int tidbitId, final List<String> challengeTutors) {
		final AbstractScreen currentScreen = AbstractLearningGame.getAbstractScreen();
		final ReviewScreen reviewScreen = (ReviewScreen) AbstractScreen.createActivityScreen(learningGame, 
				SyllabusLoader.loadSyllabus(learningGame.getRootTopic(), ProfileData.Board.GENERIC),
				Topic.Review, null, new HashSet<String>(challengeTutors), 
				getMsg("Review.DailyChallenge"), getMsg("Review.DailyChallenge"), 
				TutorType.Reviewer, currentScreen, 
				new IDoneCallback<ITutor>() {

					@Override
					public void done(ITutor invokedTutor) {
						AbstractTutorGroup tutorManager = (AbstractTutorManager) invokedTutor;
						// Index 6 of the stats holds the score
						float score = tutorManager.getStats()[6];
						// The message reads the stored score back rather than formatting the raw
						// value, so it shows what the profile keeps for this tidbit.
						profile.setChallengeScore(score, tidbitId);
						IPlatformAdapter platformAdapter = 
								AbstractLearningGame.getPlatformAdapter();
						String message = getMsg("DailyChallenge.Score", 
								platformAdapter.formatNumber(profile.getChallengeScore(tidbitId), "#.##"));
						new ScoreDialog(score, message)
						.show(getStage());
						// Hides this dialog after the score dialog has been shown on the same
						// stage.
						hide();
					}
			
		}, learningGame.getRootTopic());
		// Contest mode is set before the screen is loaded, so the questions start in that mode.
		reviewScreen.setMcqMode(McqActor.Mode.Contest);
		learningGame.loadScreen(currentScreen, reviewScreen, null);
	}

	/**
	 * Called once when the dialog opens and again after the leaders arrive. Each call sorts,
	 * filters and appends cards for the current topUsers list.
	 */
	public void show(Stage stage) {
		super.show(stage);
		if (AbstractLearningGame.DEV_MODE.isDemoStats()) {
			// In demo mode, real scores are replaced with random values between 0 and 1 before
			// sorting.
			for (UserData user : topUsers) {
				user.score = Rand.random(1f);
			}
		}
		Collections.sort(topUsers, new Comparator<UserData> () {
			@Override
			public int compare(UserData u1, UserData u2) {
				// Negating compareScore puts the highest scores first.
				return -u1.compareScore(u2);
			}
			
		});
		// The cutoff is now minus 86,400 seconds. For example, at now = 200,000 s, a user created
		// at 113,000 s is dropped because 113,000 < 113,600.
		long latestTimeAllowed = (System.currentTimeMillis() / 1000) - (24 * 60 * 60);
		// Iterating from the end means removing index i never shifts the entries still to be
		// checked.
		int i = topUsers.size() - 1;
		while (i >= 0) {
			UserData user = topUsers.get(i);
			if (user.createdTimeInSeconds < latestTimeAllowed) {
				topUsers.remove(i);
			}
			i--;
		}
		for (i = 0; i < topUsers.size(); i++) {
			UserData user = topUsers.get(i);
			// Users with avatar id 0 or a score below 0.01 get no card. The rank passed below
			// still comes from the sorted position, so skipped users use up a rank number.
			if (user.avatarid == 0 || user.score < 0.01f) continue;
			Table leaderTable = createLeaderTable(i + 1, WIDTH, user);
			addLeader(leaderTable);
		}
	}
	
	private void addLeader(Table leaderTable) {
		// Spans two columns so each card fills the leaders table's width.
		leadersTable.add(leaderTable).expandX().fillX().colspan(2);
		leadersTable.row();
	}
	
	/**
	 * Builds one card: avatar, name, elapsed time since first launch and the scaled score, over a
	 * card background.
	 */
	private Table createLeaderTable(int rank, float width, UserData leader) {
		Table leaderTable = new Table(getSkin());
				
		Actor avatar = AbstractLearningGame.getAvatarManager().createAvatarImage(leader.getAvatarId(), false, true);
		leaderTable.add(avatar).width(avatar.getWidth()).height(avatar.getHeight()).left();
		
		Table description = new Table();
		int now = (int) (System.currentTimeMillis() / 1000);
		// getDateFirstLaunch is divided by 1000 to get seconds. For example, a first launch
		// 172,800 s before now gives an elapsed time of 172,800 s, formatted in days.
		String duration = Format.toOnlyDuration(now - (int) (leader.getDateFirstLaunch() / 1000.0), "", "D");
		description.add(new Label(leader.getName(), getSkin(), "subtitle-normal", Fixture.TEXT_COLOR)).expandX().left();
		description.row();
		description.add(new Label(duration, getSkin(), "default-small", Fixture.TEXT_COLOR)).expandX().left().padTop(ScreenCoords.padY(16f));
		description.row();
		
		// The stored score is scaled by 35 for display. For example, a score of 0.5 is formatted
		// as "17.5".
		String score = AbstractLearningGame.getPlatformAdapter().formatNumber(35 * leader.score, "0.0");
		Label points = new Label(score, getSkin(), "default-big", Fixture.GRAY_TEXT_COLOR);
		points.setAlignment(Align.right);
		
		// Text gets six times the unit width and the points get one unit. This matches the 6 *
		// WIDTH name column in the player's row.
		leaderTable.add(description).width(6 * width).left().padLeft(ScreenCoords.padX(24f));
		leaderTable.add(points).width(width).right();
		leaderTable.row();
		leaderTable.setBackground(AbstractLearningGame.newDrawable("core9/card", true));
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			leaderTable.debugAll();
		return leaderTable;
	}
	
}
