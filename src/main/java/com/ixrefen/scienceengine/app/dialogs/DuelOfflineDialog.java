/*
 * Shows a multi-rival duel as a scrollable table: a status title for the current user, a header
 * row for scores, then one numbered row per rival with avatar, name, a time line and score. The
 * current user is found through the duel by profile user id, and that user's row is tinted teal.
 * The table is built in the constructor so the scroll pane can be sized from it, then rebuilt on
 * each show. When the current user's result is MyTurn, a play button hands the duel to the duel
 * manager for an offline round and hides the dialog.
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
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Duel;
import com.ixrefen.scienceengine.app.utils.Format;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.view.CommandClickListener;

public class DuelOfflineDialog extends Science2DDialog {
	/**
	 * Duel rendered on each rebuild; fixed for the dialog's life.
	 */
	private final Duel duel;
	Table duelTable;

	public DuelOfflineDialog(Science2DDialog parentDialog, Duel duel, Skin skin) {
		super(parentDialog, getMsg("ScienceEngine.GroupDuel"), skin, null);
		this.duel = duel;
		duelTable = new Table(skin);
		duelTable.pad(ScreenCoords.padX(50f));
		duelTable.setBackground(AbstractLearningGame
				.newDrawable(new PixmapSpec(Color.BLACK)));
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			duelTable.debugAll();
		refreshDuelTable(duelTable, duel, skin);
		ScrollPane duelsPane = new ScrollPane(duelTable, skin, "clear-scroll");
		duelsPane.setSize(duelTable.getPrefWidth(), duelTable.getPrefHeight());
		duelsPane.setFadeScrollBars(true);
		duelsPane.setScrollingDisabled(true, false);

		getTable().add(duelsPane).padLeft(ScreenCoords.padX(26f)).padRight(
				ScreenCoords.padX(26f)).width(duelsPane.getWidth())
				.height(ScreenCoords.VIEWPORT_HEIGHT * 0.8f);
		getTable().row();
	}

	@Override
	public void show(Stage stage) {
		super.show(stage);
		// Rebuilds so that times and statuses are current whenever the dialog is reopened.
		refreshDuelTable(duelTable, duel, getSkin());

	}
	
	private Table refreshDuelTable(Table table, final Duel duel, final Skin skin) {
		// Clears the field; inside the loop below, a local row table shadows the field's name.
		this.duelTable.clear();

		String myUserId = AbstractLearningGame.getInstance().getProfileManager().getProfileUserId();
		// Rival entry for the signed-in profile; its reference is compared with each rival below
		// to pick the highlighted row.
		Duel.Rival me = duel.getRival(myUserId);
		
		Label titleLabel = new Label(duel.getStatusString(me).toUpperCase(), skin, "default-big",
				Color.WHITE);
		titleLabel.setAlignment(Align.center);
		table.add(titleLabel).colspan(6).center()
				.padBottom(ScreenCoords.padY(50f));
		table.row();

		Image multiplayer = new Image(AbstractLearningGame.newDrawable("multiplayer", false));
		// Splits what is left of three quarters of the viewport width, after two 160-unit pads,
		// into four gaps; e.g. a width of 1000 with a pad of 160 gives (750 - 320) / 4 = 107.5.
		float padX = (ScreenCoords.VIEWPORT_WIDTH* 0.75f - ScreenCoords.padX(160f) * 2) / 4;
		Label status = new Label(duel.getStatusString(me), skin, "default-big",
				Color.GRAY);

		table.add(multiplayer).width(Fixture.Avatar.getWidth()).height(Fixture.Avatar.getHeight())
				.center().padLeft(padX).padRight(padX - status.getWidth());
		table.add(status);
		table.row();

		// Shared column width for the serial, score and points columns, scaled to the screen.
		final float width = ScreenCoords.getScaledX(200);

		Table headerTable = new Table(skin);
		headerTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(
				Color.RED)));
		headerTable.add(new Label(getMsg("DuelDialog.Scores").toUpperCase(), skin,
				"title-big", Color.WHITE)).expandX().fillX();

		Label scoreHeader = new Label(getMsg("DuelDialog.Score"), skin,
				"title-normal", Color.WHITE);
		scoreHeader.setAlignment(Align.right);

		headerTable.add(scoreHeader).width(width).right();

		Label pointsHeader = new Label(getMsg("DuelDialog.Points"), skin,
				"title-normal", Color.WHITE);
		pointsHeader.setAlignment(Align.right);

		headerTable.add(pointsHeader).right().width(width).padRight(width / 2);
		table.add(headerTable).colspan(6).expandX().fillX();
		table.row();
		
		table.add(
				new Image(AbstractLearningGame.newDrawable(new PixmapSpec(
						Color.GRAY)))).colspan(6).height(2).expandX().fillX()
				.padTop(ScreenCoords.padY(30f)).padBottom(ScreenCoords.padY(30f));
		table.row();

		// Serial numbers start at 1 and follow the order of duel.rivals.
		int serial = 1;

		for (Duel.Rival rival : duel.rivals) {
			Table duelTable = new Table(skin);

			final Actor avatar = AbstractLearningGame.getAvatarManager()
					.createAvatarImage(rival.avatarId, false, true);
			duelTable
					.add(new Label(String.valueOf(serial++), skin,
							"title-normal", Color.WHITE))
					.width(width).padLeft(width / 2);
			// Avatar drawn at half its own size.
			duelTable
					.add(avatar)
					.width(avatar.getWidth() / 2)
					.height(avatar.getHeight() / 2);

			final String duration;
			// Expired rivals get a message looked up from a key built on the result name. A rival
			// whose turn it is gets the duel's time string, and any other rival gets the time
			// elapsed since their last play.
			if (rival.result == Duel.Result.Expired) {
				duration = getMsg("Duel.Offline.Expired."
						+ rival.result.name());
			} else if (rival.result == Duel.Result.MyTurn) {
				duration = duel.getTimeString();
			} else {
				// Current epoch time in whole seconds, matching lastPlayedInSeconds; e.g. now 1000
				// and last played at 400 gives a duration of 600 seconds.
				int now = (int) (System.currentTimeMillis() / 1000);
				duration = getMsg("DuelDialog.Played") +" " + Format.toDuration(now - rival.lastPlayedInSeconds);
			}
			duel.getStatusString(rival);
			duelTable.add(
					new Label(rival.name + "\n" + duration,
					skin, "title-normal", Color.WHITE)
					).expandX().fillX().padLeft(width).padRight(width);

			
			final Label scoreValue = new Label(
					duel.getScoreString(rival),
					skin, "title-normal", Color.WHITE);
			scoreValue.setAlignment(Align.right);
			duelTable.add(scoreValue).right().width(width);
			table.add(duelTable).expandX().fillX().colspan(6);
			// Reference comparison: only the object returned by getRival for this profile gets the
			// teal background.
			if (rival == me) {
				duelTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Color.TEAL)));
			}
			table.row();
			table.add(
					new Image(AbstractLearningGame.newDrawable(new PixmapSpec(
							Color.GRAY)))).colspan(6).height(2).expandX().fillX()
					.padTop(ScreenCoords.padY(30f)).padBottom(ScreenCoords.padY(30f));
			table.row();
		}
		// The play button appears only on the current user's turn, right-aligned across all six
		// columns.
		if (me.result == Duel.Result.MyTurn) {
			final TextButton playButton = new TextButton(getMsg("DuelDialog.Play"),
					skin, "command-title-big-green");
			playButton.setName("Play");
			table.add(playButton)
					.width(playButton.getWidth() * 4)
					.height(playButton.getHeight() * 1.5f).padBottom(ScreenCoords.padY(10f))
					.padTop(ScreenCoords.padY(50f)).right().colspan(6);
			playButton.addListener(new CommandClickListener(playButton) {

				@Override
				public void doCommand() {
					// Hands the whole duel to the duel manager, then hides this dialog.
					AbstractLearningGame.getDuelManager().invokeOfflineDuel(duel);
					hide();
				}

			});
		}
		return table;
	}

}
