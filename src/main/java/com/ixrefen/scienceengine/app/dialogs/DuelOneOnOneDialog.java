/*
 * Shows a two-player duel: a status title for the current user, the two avatars facing each other
 * around a VS label and scaled by result, the names, a score card and the duel's time. The table
 * is rebuilt on every show and placed in one dialog-table cell that is created on the first show
 * and reused after. When it is the current user's turn, a play button passes the duel to the duel
 * manager as a response to an online request and hides the dialog.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Duel;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.view.CommandClickListener;

public class DuelOneOnOneDialog extends Science2DDialog {
	private final Duel duel;
	/**
	 * Cell holding the duel table; null until the first show.
	 */
	private Cell<Table> duelCell;

	public DuelOneOnOneDialog(Science2DDialog parentDialog, Duel duel, Skin skin) {
		super(parentDialog, getMsg("ScienceEngine.1-On-1"), skin, null);
		this.duel = duel;
	}

	/**
	 * The duel table is built on every show; showing the dialog again replaces the earlier copy
	 * in the dialog table.
	 */
	@Override
	public void show(Stage stage) {
		super.show(stage);
		Table duelTable = createDuel(getSkin(), duel);
		if (duelCell == null) {
			// Width is three quarters of the viewport; it is set once and kept by later setActor
			// calls.
			duelCell = getTable().add(duelTable).width(ScreenCoords.VIEWPORT_WIDTH * 0.75f);
		} else {
			duelCell.setActor(duelTable);
		}
	}
	
	private Table createDuel(final Skin skin, final Duel duel) {
		Table table = new Table(skin);
		table.pad(ScreenCoords.padX(50f));
		table.setBackground(AbstractLearningGame
				.newDrawable(new PixmapSpec(Color.BLACK)));
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			table.debugAll();

		String myUserId = AbstractLearningGame.getInstance().getProfileManager().getProfileUserId();
		Duel.Rival me = duel.getRival(myUserId);
		// Picks the other rival by index: if me is at 0 take 1, else take 0; rivals [A, me] give A
		// and [me, B] give B. Only the first two entries are considered.
		Duel.Rival rival = duel.rivals.get(duel.rivals.get(0) == me? 1 : 0);
		
		Label titleLabel = new Label(duel.getStatusString(me).toUpperCase(), skin, "default-big",
				Color.WHITE);
		titleLabel.setAlignment(Align.center);
		table.add(titleLabel).colspan(3).center()
				.padBottom(ScreenCoords.padY(50f));
		table.row();

		// A winner is drawn at 1.25 times size, a loser at 0.75 and any other result at 1; e.g. a
		// 160-wide avatar becomes 200 on a win or 120 on a loss.
		float myScale = 1f;
		if (me.result == Duel.Result.Win) {
			myScale = 1.25f;
		} else if (me.result == Duel.Result.Loss){
			myScale = 0.75f;
		}
		float rivalScale = 1f;
		if (rival.result == Duel.Result.Win) {
			rivalScale = 1.25f;
		} else if (rival.result == Duel.Result.Loss){
			rivalScale = 0.75f;
		}
		// Own avatar is sized from the actor's own size, while the rival's image below is sized
		// from Fixture.Avatar.
		Actor myAvatar = AbstractLearningGame.getAvatarManager().createAvatarImage(me.avatarId, true, true);
		float padX = (ScreenCoords.VIEWPORT_WIDTH* 0.75f - ScreenCoords.padX(160f) * 2) / 4;
		Label vs = new Label(getMsg("DuelDialog.VS"), skin, "default-big",
				Color.GRAY);

		table.add(myAvatar).width(myAvatar.getWidth() * myScale).height(myAvatar.getHeight() * myScale)
				.center().padLeft(padX).padRight(padX - vs.getWidth());
		table.add(vs);
		Image rivalAvatar = new Image(AbstractLearningGame.getAvatarManager().getAvatarTexture(rival.avatarId));
		table.add(rivalAvatar).width(Fixture.Avatar.getWidth() * rivalScale)
		.height(Fixture.Avatar.getHeight() * rivalScale).center().padLeft(padX - vs.getWidth())
		.padRight(padX);
		
		table.row();
		table.add(new Label(me.name, skin, "title-normal", Color.WHITE));
		// The empty middle cell keeps each name under its avatar in the three-column layout.
		table.add(new Label("", skin, "default-big", Color.GRAY));
		table.add(new Label(rival.name, skin, "title-normal", Color.WHITE));
		table.row();
		
		Table scoreTable = new Table(skin);
		scoreTable.padLeft(ScreenCoords.padX(50f)).padRight(ScreenCoords.padX(50f))
				.padTop(ScreenCoords.padY(30f)).padBottom(ScreenCoords.padY(30f));
		scoreTable.setBackground(AbstractLearningGame.newDrawable("card", false));
		scoreTable.left();
		table.add(scoreTable).colspan(3).fillX();
		table.row();
		Label label = new Label(getMsg("DuelDialog.Scores").toUpperCase(), skin,
				"title-big", Color.BLACK);
		scoreTable.add(label).left();
		// The expanding empty cell pushes the score to the right edge of the card.
		scoreTable.add("").expandX();
		// The score shows the user's own score first, then the rival's.
		scoreTable.add(new Label(duel.getScoreString(me) + " - " + duel.getScoreString(rival), skin,
				"default-big", Color.GRAY)).right();
		scoreTable.row();
		scoreTable.add(
				new Image(AbstractLearningGame.newDrawable(new PixmapSpec(
						Color.GRAY)))).colspan(3).height(2).expandX().fillX()
				.padTop(ScreenCoords.padY(30f)).padBottom(ScreenCoords.padY(30f));
		scoreTable.row();
		Label time = new Label(duel.getTimeString(), skin, "default-normal", Color.GRAY);
		// The last row holds the time on the left, then a spacer, then the play button in the
		// third column when it is shown.
		table.add(time).left().fillY();
		table.add("").expandX();
		if (me.result == Duel.Result.MyTurn) {
			final TextButton playButton = new TextButton(getMsg("DuelDialog.Play"),
					skin, "command-title-big-green");
			playButton.setName("Play");
			table.add(playButton)
					.width(playButton.getWidth() * 4)
					.height(playButton.getHeight() * 1.5f).padBottom(ScreenCoords.padY(10f))
					.padTop(ScreenCoords.padY(50f)).right();
			playButton.addListener(new CommandClickListener(playButton) {

				@Override
				public void doCommand() {
					// Answers the online duel request with this duel, then hides this dialog.
					AbstractLearningGame.getDuelManager().respondToOnlineDuelRequest(duel);
					hide();
				}

			});
		}
		return table;
	}

}
