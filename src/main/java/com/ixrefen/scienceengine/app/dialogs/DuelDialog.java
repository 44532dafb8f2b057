/*
 * Builds a dialog whose scrollable black table offers two clickable labels: one opens the
 * past-duels history dialog, the other starts an online duel. The table is filled in the
 * constructor so the scroll pane can be sized from its preferred size, and it is cleared and
 * rebuilt on each show. Starting a duel loads the Review subtopic of the root syllabus and has its
 * randomizer pick the duel's question count of tutors. It then sends their ids to the duel manager
 * and hides the dialog.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.DuelManager;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.loaders.SyllabusLoader;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.manager.Randomizer;

import java.util.ArrayList;

public class DuelDialog extends Science2DDialog {
	/**
	 * Content table shared by the constructor and show(); it is rebuilt in place, so the scroll
	 * pane wrapping it keeps the same actor.
	 */
	Table duelTable;

	public DuelDialog(Science2DDialog parentDialog, Skin skin) {
		super(parentDialog, getMsg("DuelDialog.Duel"), skin, null);
		duelTable = new Table(skin);
		duelTable.pad(ScreenCoords.padX(50f));
		duelTable.setBackground(AbstractLearningGame
				.newDrawable(new PixmapSpec(Color.BLACK)));
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			duelTable.debugAll();
		// Filled before the scroll pane is made, since the pane's size is taken from this table's
		// preferred size.
		refreshDuelTable(duelTable, skin);
		ScrollPane duelsPane = new ScrollPane(duelTable, skin, "clear-scroll");
		duelsPane.setSize(duelTable.getPrefWidth(), duelTable.getPrefHeight());
		duelsPane.setFadeScrollBars(true);
		duelsPane.setScrollingDisabled(true, false);

		// Cell width is the pane width fixed at construction, so later rebuilds in show() do not
		// resize it; height is 80% of the viewport.
		getTable().add(duelsPane).padLeft(ScreenCoords.padX(26f)).padRight(
				ScreenCoords.padX(26f)).width(duelsPane.getWidth())
				.height(ScreenCoords.VIEWPORT_HEIGHT * 0.8f);
		getTable().row();
	}

	@Override
	public void show(Stage stage) {
		super.show(stage);
		// Rebuilds the rows on each showing; the listeners are recreated too, because clear()
		// drops the old child actors.
		refreshDuelTable(duelTable, getSkin());
	}
	
	/**
	 * Clears the field duelTable, then adds rows to the table argument; callers pass that same
	 * field, so both name one table. Six-column spans keep each row full width.
	 */
	private Table refreshDuelTable(Table table, final Skin skin) {
		duelTable.clear();
		Label titleLabel = new Label("DuelDialog.StartDuel", skin, "default-big",
				Color.WHITE);
		titleLabel.setName("Duel");
		titleLabel.setAlignment(Align.center);
		table.add(titleLabel).colspan(6).center()
				.padBottom(ScreenCoords.padY(50f));
		table.row();

		Label pastDuels = new Label("Past Duels", skin, "default-big", Color.WHITE);
		pastDuels.setAlignment(Align.center);
		table.add(pastDuels).colspan(6).center()
				.padBottom(ScreenCoords.padY(50f));
		table.row();

		pastDuels.addListener(new CommandClickListener() {
			@Override
			public void doCommand() {
				// Opens the history dialog with this dialog as its parent, on the stage this
				// dialog is shown in.
				new DuelsHistoryDialog(DuelDialog.this, skin).show(getStage());
			}
		});
		
		table.add(
				new Image(AbstractLearningGame.newDrawable(new PixmapSpec(
						Color.GRAY)))).colspan(6).height(2).expandX().fillX()
				.padTop(ScreenCoords.padY(30f)).padBottom(ScreenCoords.padY(30f));
		table.row();

		titleLabel.addListener(new CommandClickListener(titleLabel) {
			@Override
			public void doCommand() {
				Topic topic = Topic.ROOT;
				AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
				// Loads the Review subtopic under ROOT with the screen's asset manager and
				// controller and the generic-board syllabus for ROOT.
				AbstractTutorManager reviewRoot = TopicUtil.loadSubtopicRoot(
						screen.getAssetManager(),
						screen.getScience2DController(),
						Topic.ROOT, Topic.Review, null,
						SyllabusLoader.loadSyllabus(topic, ProfileData.Board.GENERIC));
				// Expects the first child tutor of the review root to be a Randomizer; otherwise
				// the cast throws.
				Randomizer reviewer = (Randomizer) reviewRoot.getChildTutors()
						.get(0);
				// The count set here and the loop bound below use the same constant, so
				// prepareToTeach must yield at least that many child tutors or get(i) throws.
				reviewer.setCount(DuelManager.NUM_DUEL_QUESTIONS);
				reviewer.resetScience2DController(screen.getScience2DController());
				reviewer.prepareToTeach();
				ArrayList<String> tutors = new ArrayList<String>();
				for (int i = 0; i < DuelManager.NUM_DUEL_QUESTIONS; i++) {
					tutors.add(reviewer.getChildTutors().get(i).getId());
				}
				// Only tutor ids are sent; the dialog hides after the request is handed to the
				// duel manager.
				AbstractLearningGame.getDuelManager().invokeOnlineDuel(tutors);
				hide();
			}
		});
		return table;
	}

}
