/*
 * Builds a horizontal row of clickable tabs, one per list element, labelled with toString(), with
 * an optional arrow or a fixed gap between neighbours. Each tab is named "$Tab" plus its position,
 * and setSelectedIndex finds tabs by that name to recolour them and move the one shared underline
 * image. Clicking a tab logs the event and passes its index to the callback. The highlight itself
 * changes only when setSelectedIndex is called.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.util.List;

/**
 * UI Element which shows a set of Tabs.
 * Contains a Callback method which is invoked upon selection.
 * 
 * @param <T> - the type of the objects to be displayed as the Tab names
 */
public class Tabs<T> extends Table {
	private static final Color ACTIVE_COLOR = Color.WHITE;
	private static final Color INACTIVE_COLOR = new Color(-120);
	private static final Fixture FixtureTab = new Fixture("$Tab", FixtureType.Button, 
			null, null, 200, 60, -1, 
			INACTIVE_COLOR, "default-normal"); 
	public static final Fixture FixtureActive = new Fixture("$Active", FixtureType.ColorImage, 
			Fixture.XAlign.CENTER(0), Fixture.YAlign.BOTTOM(-6), 
			0, 12, -1, ACTIVE_COLOR); 
	private static final Fixture FixtureArrow = new Fixture("$Arrow", FixtureType.Image, 
			null, null, 48, 48, -1, 
			FixtureTab.getColor(), "core/next"); 
	/**
	 * Starts at -1 so that the constructor's setSelectedIndex(0) differs from it and applies the
	 * first highlight; it stays -1 when the list is empty.
	 */
	private int selectedIndex = -1;
	private List<T> tabs;
	private Image activeImage;
	
	public Tabs(final List<T> tabs, final Skin skin, 
			final IDoneCallback<Integer> callbackOnSelection,
			boolean showSeparator) {
		left();
		this.tabs = tabs;
		
		if (AbstractLearningGame.DEV_MODE.isTableLines()) { 
			debugAll(); 
		}

		// add tabs and an optional separator arrow
		int level = 0;
		// Tab k gets the actor name "$Tab"+k, and setSelectedIndex depends on that name.
		// Separators go only before tabs after the first, so three tabs with showSeparator give
		// tab, arrow, tab, arrow, tab.
		for (T tab: tabs) {
			final Table unitTab = ScreenUtils.createTab(FixtureTab.name() + level,
					tab.toString(), FixtureTab, skin);
			if (showSeparator) {
				if (level != 0) {
					Actor arrowActor = FixtureFactory.populateComponent(null, null, FixtureArrow, skin);
					add(arrowActor).width(arrowActor.getWidth()).height(arrowActor.getHeight())
						.padLeft(ScreenCoords.getScaledX(32))
						.padRight(ScreenCoords.getScaledY(32));
				}
			} else {
				if (level != 0) add().width(ScreenCoords.getScaledX(64));
			}
			// Post-increment gives this tab its own index, e.g. 0 for the first tab, while level
			// moves on to 1. The final copy is what the click listener captures.
			final int currentLevel = level++;
			unitTab.addListener(new CommandClickListener(unitTab, false) {
				@Override
				public void doCommand() {
					AbstractLearningGame.getEventLogger().logActorEvent("$Tabs", 
							CoreParameter.Value, Tabs.this.tabs.get(currentLevel));
					callbackOnSelection.done(currentLevel);
				}
			});
			// The cell is taller than the tab by the underline height plus padding, leaving room
			// for the active bar added in setSelectedIndex.
			add(unitTab).width(unitTab.getPrefWidth()).height(
					unitTab.getPrefHeight() + Tabs.FixtureActive.getHeight() + ScreenCoords.padY(20));
		}
		activeImage = (Image) FixtureFactory.populateComponent(null, null, FixtureActive, skin);
		setSelectedIndex(0);
	}

	public void setSelectedIndex(int selectedIndex) {
		if (this.selectedIndex != selectedIndex) {
			// On the first call the lookup is for "$Tab-1", which matches no tab, so nothing is
			// dimmed.
			final Table prevTab = (Table) findActor(FixtureTab.name() + this.selectedIndex); 
			if (prevTab != null) prevTab.setColor(INACTIVE_COLOR);
			final Table unitTab = (Table) findActor(FixtureTab.name() + selectedIndex); 
			// An index with no matching tab leaves both the colours and selectedIndex unchanged,
			// apart from the previous tab already being dimmed.
			if (unitTab != null) {
				unitTab.setColor(ACTIVE_COLOR);
				activeImage.setWidth(unitTab.getPrefWidth());
				activeImage.setPosition(0, FixtureActive.getHeight());
				// addActor in scene2d detaches the image from its previous parent, so only the
				// selected tab ever shows the underline.
				unitTab.addActor(activeImage);
				this.selectedIndex = selectedIndex;
			}				
		}
	}

	public T getSelected() {
		// Returns null while nothing is selected or the index falls outside the list.
		return (selectedIndex >= 0 && selectedIndex < tabs.size()) ? tabs.get(selectedIndex) : null;
	}

	public Integer getSelectedIndex() {
		return selectedIndex;
	}
}
