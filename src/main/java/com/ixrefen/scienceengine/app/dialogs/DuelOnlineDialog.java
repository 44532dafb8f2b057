/*
 * A dialog that lists a duel's rivals in a vertically scrolling table. Each rebuild shows a title
 * with the local user's duel status, a header, and one row per rival with a serial number, avatar,
 * name, timing text and score. The table is built once in the constructor, rebuilt on every show,
 * and rebuilt again from act whenever more than five seconds have passed since the last rebuild,
 * which lastRefreshTimeMillis records.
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
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Duel;
import com.ixrefen.scienceengine.app.utils.Format;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

public class DuelOnlineDialog extends Science2DDialog {

	public static final String NAME = "$DuelOnlineDialog";
	/**
	 * Wall-clock time of the last rebuild, set at the start of refreshDuelTable; act compares it
	 * against the current time.
	 */
	private long lastRefreshTimeMillis;
	private final Duel duel;
	Table duelTable;
	
	public DuelOnlineDialog(Science2DDialog parentDialog, Duel duel, Skin skin, IDoneCallback<Boolean> callback) {
		super(parentDialog, getMsg("ScienceEngine.Duel"), skin, callback);
		setName(NAME);
		this.duel = duel;
		duelTable = new Table(skin);
		duelTable.pad(ScreenCoords.padX(50));
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			duelTable.debugAll();
		// The table is filled before the scroll pane is created so that its preferred width and
		// height reflect real content when they size the pane.
		refreshDuelTable(duelTable, duel, skin);
		ScrollPane duelsPane = new ScrollPane(duelTable, skin, "clear-scroll");
		duelsPane.setSize(duelTable.getPrefWidth(), duelTable.getPrefHeight());
		duelsPane.setFadeScrollBars(true);
        // The first argument disables horizontal scrolling, so the pane scrolls only vertically.
        duelsPane.setScrollingDisabled(true, false);
        getTable().add(duelsPane).padLeft(ScreenCoords.padX(26)).padRight(ScreenCoords.padX(26))
        	.width(duelsPane.getWidth()).height(ScreenCoords.VIEWPORT_HEIGHT * 0.8f);
		getTable().row();
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		// Example: if the last rebuild was at 10,000 ms and the time is now 15,001 ms, then 10,000
		// < 10,001 and the table is rebuilt. The stage check keeps this from running while the
		// dialog is not on a stage.
		if (getStage() != null && lastRefreshTimeMillis < System.currentTimeMillis() - 5000) {
			// refresh every 5s
			show(getStage());
		}
	}
	
	@Override
	public void show(Stage stage) {
		super.show(stage);
		refreshDuelTable(duelTable, duel, getSkin());
	}

	private Table refreshDuelTable(final Table table, final Duel duel, final Skin skin) {
		lastRefreshTimeMillis = System.currentTimeMillis();
		// Clearing the table first keeps repeated rebuilds from stacking duplicate rows.
		duelTable.clear();
		final String myUserId = AbstractLearningGame.getInstance().getProfileManager().getProfileUserId();
		Duel.Rival me = duel.getRival(myUserId);
		Label titleLabel = new Label(duel.getStatusString(me).toUpperCase(), skin, "default-big", Fixture.TEXT_COLOR);
		titleLabel.setAlignment(Align.center);
		table.add(titleLabel).colspan(6).center().padBottom(ScreenCoords.padY(50));
		table.row();
		float width = ScreenCoords.getScaledX(200);

		Table headerTable = new Table(skin);
		headerTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Color.RED)));
		headerTable.add(new Label(getMsg("DuelDialog.Scores").toUpperCase(), skin, "title-big", Fixture.TEXT_COLOR)).expandX().fillX();
		Label scoreHeaderLabel = new Label(getMsg("DuelDialog.Score"), skin, "title-normal", Fixture.TEXT_COLOR);
        scoreHeaderLabel.setAlignment(Align.right);
		headerTable.add(scoreHeaderLabel).right().width(width).padRight(width / 2);
		table.add(headerTable).colspan(5).expandX().fillX();
		table.row();
		table.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GRAY)))).colspan(6).height(2).expandX().fillX().padTop(ScreenCoords.padY(30)).padBottom(ScreenCoords.padY(30));
		table.row();

		int serial = 0;
		for (final Duel.Rival rival : duel.rivals) {
			serial++;
			// Inside the loop this name refers to a fresh per-rival row table, not the field.
			Table duelTable = new Table(skin);
			
			Actor avatar = AbstractLearningGame.getAvatarManager().createAvatarImage(rival.avatarId, false, true);
			duelTable.add(new Label(String.valueOf(serial), skin, "title-normal", Color.WHITE)).width(width).padLeft(width / 2);
			duelTable.add(avatar).width(avatar.getWidth()).height(avatar.getHeight());
			String duration;
			// Expired rivals get a message keyed by the result name, the rival whose turn it is
			// gets the duel's time string, and any other rival shows how long ago they last
			// played.
			if (rival.result == Duel.Result.Expired) {
				duration = getMsg("Duel.Online.Expired." + rival.result.name());
			} else {
				if (rival.result == Duel.Result.MyTurn) {
					duration = duel.getTimeString();
				} else {
					// Example: at now = 1,000 s with lastPlayedInSeconds = 940, Format.toDuration
					// receives 60.
					int now = (int) (System.currentTimeMillis() / 1000);
					duration = getMsg("DuelDialog.Played") + " " + Format.toDuration(now - rival.lastPlayedInSeconds);
				}
			}
			duel.getStatusString(rival);
			duelTable.add(new Label(rival.name + "\n" + duration, skin, "title-normal", Color.WHITE))
				.expandX().fillX().padLeft(width).padRight(width);
			Label rivalScoreLabel = new Label(duel.getScoreString(rival), skin, "title-normal", Color.WHITE);
            rivalScoreLabel.setAlignment(Align.right);
			duelTable.add(rivalScoreLabel).right().width(width);
			table.add(duelTable).expandX().fillX().colspan(6);
			// A reference comparison picks out the Rival object returned for the local profile's
			// user id and gives that row a teal background.
			if (rival == me) {
				duelTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Color.TEAL)));
			} else {
				duelTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Color.LIGHT_GRAY)));
			}
			table.row();
			table.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GRAY)))).colspan(6).height(2).expandX().fillX().padTop(ScreenCoords.padY(30)).padBottom(ScreenCoords.padY(30));
			table.row();
		}
		return table;
	}


	
}
