/*
 * Shows the current live contest in full: an uppercase status title, one full-width row per rival
 * and an optional wait actor. Each rival row shows the avatar, name, status, a time or "played"
 * line, and the score. Each refresh asks the contest manager for the live contest again. When the
 * manager returns null, the contest from the previous refresh is kept, and the table's children
 * are cleared and rebuilt.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.contest.Contest;
import com.ixrefen.scienceengine.app.contest.ContestData;
import com.ixrefen.scienceengine.app.contest.ContestManager;
import com.ixrefen.scienceengine.app.contest.Rival;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.utils.Format;

public class ContestTableDetailed extends ContestTable {

	private final Actor waitActor;
	/**
	 * Not final, because refresh replaces it whenever the manager reports a live contest.
	 */
	private Contest contest;
	private final ContestManager contestManager;
	private String myUserId;

	public ContestTableDetailed(ContestManager contestManager, 
			Profile profile, Skin skin, Actor waitActor) {
		super(skin);
		this.contestManager = contestManager;
		this.waitActor = waitActor;
		setName("LiveContest");
		myUserId = profile.getProfileUserId();
		refresh();
	}

	@Override
	public void refresh() {
		clearChildren();
		pad(ScreenCoords.padX(32));

		// A null live contest leaves the previously shown contest in place.
		if (contestManager.getLiveContest() != null) {
			contest = contestManager.getLiveContest();
		}

		Rival me = contest.getRival(myUserId);
		Label title = new Label(contest.getStatusString(me).toUpperCase(), getSkin(), "subtitle-normal", Fixture.TEXT_COLOR);
		title.setAlignment(Align.left);
		// colspan(6) matches the rival rows, so the title spans the full width.
		add(title).colspan(6).left().padBottom(ScreenCoords.padY(16));
		row();

		float width = ScreenCoords.getScaledX(200);
		addRivals(this, contest, getSkin(), me, width);
		row();

		// The wait actor is optional. It is shown while the contest is still waiting for rivals.
		// Once waiting is done, it is removed from its parent so it drops off screen.
		if (waitActor != null) {
			if (!contest.isDoneWaitingForRivals()) {
				add(waitActor).width(waitActor.getWidth())
					.height(waitActor.getHeight()).center()
					.expandX().padTop(ScreenCoords.padY(16));
				row();
			} else {
				waitActor.remove();
			}
		}

		setSize(getPrefWidth(), getPrefHeight());
		if (AbstractLearningGame.DEV_MODE.isTableLines()) debugAll();
	}

	/**
	 * Adds one full-width row per rival, each separated by a top pad.
	 */
	private static void addRivals(Table table, Contest contest, Skin skin, Rival me, float width) {
		for (Rival rival : contest.getRivals()) {
			Table rivalTable = createRivalRow(contest, skin, width, rival);
			table.add(rivalTable).expandX().fillX().colspan(6).padTop(ScreenCoords.padY(32));
			table.row();
		}
	}

	/**
	 * Lays out one rival with two columns. The avatar sits on the left, bottom-aligned. The
	 * details table holds a status column 500 scaled units wide (name, status and time line) and a
	 * score label that is right-aligned within the given width.
	 */
	private static Table createRivalRow(Contest contest, Skin skin, float width, Rival rival) {
		Table rivalTable = new Table(skin);
		
		Table avatarTable = new Table();
		Actor rivalAvatar = AbstractLearningGame.getAvatarManager().createAvatarImage(rival.avatarId, false, true);
		avatarTable.add(rivalAvatar)
			.width(rivalAvatar.getWidth()).height(rivalAvatar.getHeight())
			.expandY();
		rivalTable.add(avatarTable).expandY().bottom();

		Table detailsTable = new Table(skin);
		rivalTable.add(detailsTable).expandX().left();
		rivalTable.row();

		Table statusTable = new Table(skin);
		statusTable.left().padLeft(ScreenCoords.padX(40));
		Label rivalLabel = new Label(rival.name, skin, "default-normal", Fixture.TEXT_COLOR);
		statusTable.add(rivalLabel).left();
		statusTable.row();
		Color titleColor = Fixture.GRAY_TEXT_COLOR;
		Label status = new Label(contest.getStatusString(rival), skin, "title-normal", titleColor);
		statusTable.add(status).left();
		statusTable.row();
		String duration;
		// An Expired result shows no time. MyTurn shows the contest's time string. Any other
		// result shows "Played" followed by the time since the rival last played. For example, now
		// = 10000 and lastPlayed = 6400 pass 3600 seconds to Format.toDuration.
		if (rival.result == ContestData.Result.Expired) {
			duration = "";
		} else if (rival.result == ContestData.Result.MyTurn) {
			duration = contest.getTimeString(rival);
		} else {
			// Current time in whole epoch seconds, to match lastPlayedInSeconds.
			int now = (int) (System.currentTimeMillis() / 1000);
			duration = "" + AbstractLearningGame.getMsg().getMessage("Contest.Played") + " " + Format.toDuration(now - rival.lastPlayedInSeconds);
		}
		Label date = new Label(duration, skin, "title-normal", Fixture.TEXT_COLOR);
		statusTable.add(date).left();
		
		detailsTable.add(statusTable).width(ScreenCoords.getScaledX(500)).left().fill();

		Label rivalScore = new Label("Score: " + contest.getScoreString(rival), skin, "title-normal", Fixture.GRAY_TEXT_COLOR);
		rivalScore.setAlignment(Align.right);
		// The right pad is a quarter of the score width. For example, a width of 200 gives a pad
		// of 50.
		detailsTable.add(rivalScore).right().width(width).padRight(width/4);
		detailsTable.row();
		return rivalTable;
	}

}
