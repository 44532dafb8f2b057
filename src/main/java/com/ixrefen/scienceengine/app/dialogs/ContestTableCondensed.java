/*
 * Builds a compact card for a single contest, with a date row, a row holding the status and
 * elapsed-time labels, and a horizontally scrolling strip of rival avatars that each carry a score
 * badge. The constructor finds the local player's rival from the profile user id before it calls
 * refresh, so the status and time text are phrased from that rival's side. Refresh clears every
 * child and rebuilds the whole card from the current contest state, so it can be called again
 * without stacking rows.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.contest.Contest;
import com.ixrefen.scienceengine.app.contest.ContestData;
import com.ixrefen.scienceengine.app.contest.Rival;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.core.view.QuantizedScrollPane;

public class ContestTableCondensed extends ContestTable {
	/**
	 * A fixed width for the status column, so the "since" label in the next cell starts at the
	 * same x position on every card.
	 */
	final static float STATUS_WIDTH = ScreenCoords.padX(200);

	final Contest contest;
	final Rival me;

	public ContestTableCondensed(Contest contest, Profile profile, Skin skin) {
		super(skin);
		this.contest = contest;
		// The actor name is the contest id as text, which tells this card apart from the cards of
		// other contests.
		setName(String.valueOf(contest.getId()));
		String myUserId = profile.getProfileUserId();
		// Looked up once here and reused on each refresh.
		me = contest.getRival(myUserId);
		refresh();
	}

	@Override
	public void refresh() {
		// Without this, each refresh would add a second copy of every row.
		clearChildren();
		left();

		// Add date
		Label date = new Label(
				AbstractLearningGame.getPlatformAdapter().formatDate(contest.getTimeInSeconds() * 1000L, "dd MMM yyyy"), 
				getSkin(), 
				"subtitle-normal", 
				Fixture.TEXT_COLOR);
		add(date).left();
		row();

		// Status and since
		Label status = new Label(contest.getStatusString(me), getSkin(), "default-tiny", Fixture.TEXT_COLOR);
		status.setAlignment(Align.left);
		add(status).left().width(STATUS_WIDTH);

		Label since = new Label(contest.getTimeString(me), getSkin(), "default-tiny", Fixture.TEXT_COLOR);
		since.setAlignment(Align.left);
		add(since).left().padLeft(ScreenCoords.padX(32));
		row();

		// Add rivals in a horizontally scrolling pane
		addRivals(this, contest, getSkin(), me);

		// Sets the size to the preferred size once every row has been added, because the preferred
		// size depends on all the cells, the rival strip included.
		setSize(getPrefWidth(), getPrefHeight());
		if (AbstractLearningGame.DEV_MODE.isTableLines()) debugAll();
	}

	/**
	 * Adds one column per rival, each with an avatar, a wrapped name and a score badge laid over
	 * the avatar. The rivals table goes inside a quantized scroll pane whose step is one card
	 * width plus the spacing, and the visible width fits five cards.
	 */
	private void addRivals(Table table, Contest contest, Skin skin, Rival me) {
		Table rivalsTable = new Table();
		rivalsTable.left();
		rivalsTable.padTop(ScreenCoords.padY(8)).padBottom(ScreenCoords.padY(32));

		// The card width is three avatar widths. It serves as the width of the name label, as the
		// scroll step and as the unit for the viewport width.
		float avatarCardWidth = Fixture.Avatar.getWidth() * 3;
		final float INTER_RIVAL_SPACE = ScreenCoords.getScaledX(5);
		
		// Every badge in the strip shares this one tinted background.
		NinePatchDrawable up = (NinePatchDrawable) AbstractLearningGame.newDrawable("core9/unshadedcardtwo", true);
		Drawable badgeBackground = up.tint(Fixture.CONTEST_WIN_COLOR);
		for (Rival rival : contest.getRivals()) {
			Table rivalTable = new Table();
			Table rivalAvatar = (Table) AbstractLearningGame.getAvatarManager().createAvatarImage(rival.avatarId, false, true);
			rivalTable.add(rivalAvatar).width(rivalAvatar.getWidth()).height(rivalAvatar.getHeight()).left();
			rivalTable.row();
			Label userName = new Label(rival.name, skin, "title-small", Fixture.GRAY_TEXT_COLOR);
			userName.setAlignment(Align.left, Align.center);
			userName.setWrap(true);
			rivalTable.add(userName).width(avatarCardWidth).height(userName.getHeight());
			rivalTable.row();

			// Score badge overlaid on the avatar
			Label winLabel = new Label("", skin, "title-small", Fixture.TEXT_COLOR);
			// A Win or SharedWin shows the localized won message with the score, widened to 1.25
			// times its preferred width for padding. Any other result shows only the score at a
			// fixed width.
			if (rival.result == ContestData.Result.Win || rival.result == ContestData.Result.SharedWin) {
				winLabel.setText(AbstractLearningGame.getMsg().getMessage("Contest.Won", rival.score));
				winLabel.setAlignment(Align.center);
				winLabel.setWidth(winLabel.getPrefWidth() * 1.25f);
			} else {
				winLabel.setText(String.valueOf(rival.score));
				winLabel.setWidth(ScreenCoords.padX(40));
			}
			winLabel.setHeight(ScreenCoords.padY(36));
			winLabel.getStyle().background = badgeBackground;
			// Centers the badge horizontally and puts its middle at one third of the avatar
			// height, with y counted from the bottom. For example, an avatar 120 high and a badge
			// 36 high give y = 40 - 18 = 22.
			winLabel.setPosition(rivalAvatar.getWidth() / 2 - winLabel.getWidth() / 2, 
					rivalAvatar.getHeight() / 3 - winLabel.getHeight() / 2);
			// The badge is added as a child actor instead of a cell, so it overlays the avatar and
			// does not take a row of its own.
			rivalAvatar.addActor(winLabel);
			
			rivalsTable.add(rivalTable).spaceRight(INTER_RIVAL_SPACE).spaceLeft(INTER_RIVAL_SPACE);
		}

		ScrollPane scrollPane = new QuantizedScrollPane(rivalsTable, skin, "clear",
				avatarCardWidth, INTER_RIVAL_SPACE);
		scrollPane.setFadeScrollBars(false);
		// Allows horizontal scrolling and disables vertical scrolling.
		scrollPane.setScrollingDisabled(false, true);
		scrollPane.setSize(5 * avatarCardWidth, 
				Fixture.Avatar.getHeight());
		// colspan(10) lets the pane span the columns of the date and status rows above it.
		table.add(scrollPane).left().width(scrollPane.getWidth()).colspan(10);
		table.row();
	}

}
