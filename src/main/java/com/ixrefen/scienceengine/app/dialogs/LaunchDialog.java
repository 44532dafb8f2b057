/*
 * Builds the card shown before a tutor starts. The card holds a header with the upper-cased tutor
 * type and the wrapped title, a column of unit cards, and a Back/Ready button row.
 * createUnitsTable decides whether units are numbered as levels and, for knowledge-unit, guide and
 * application tutors, appends a spot-quiz card. Each button sets the done status passed to the
 * superclass's callback and then hides the dialog. The overridden hide adds a speak call, so both
 * buttons go through it.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.rules.Science2DRules;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.ActiveText;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorType;

import java.util.List;

public class LaunchDialog extends Science2DDialog {
    /**
     * Horizontal padding in scaled units. Twice this value is taken off WIDTH to get the title's
     * wrap width.
     */
    private static final float PAD = ScreenCoords.padX(10);
	/**
	 * Content width shared by the header, the unit cards and the button row, so all three columns
	 * line up.
	 */
	private static final float WIDTH = ScreenCoords.padX(651);
	/**
	 * Label fixture handed to ActiveText when each unit description is rendered.
	 */
	private static final Fixture FixtureText = new Fixture("", FixtureType.Label, null, null, 641, 0, -1, 
			Fixture.TEXT_COLOR, "default-small");
	public static final Fixture FixtureNextButton = new Fixture("LaunchDialog.$OKIamReady",
			FixtureType.Button, null, null, 300, 70, -1, Color.WHITE, "default-normal");
	public static final Fixture FixtureBackButton = new Fixture("LaunchDialog.$Cancel",
			FixtureType.Button, null, null, 0, 0, -1, Fixture.BAR_COLOR, "blue-default-normal");

    public LaunchDialog(String title, ITutor.ITutorType tutorType,
    		List<ITutor.Unit> units, Science2DRules science2DRules,
    		IDoneCallback<Boolean> doneCallback) {
        super(null, null, AbstractLearningGame.getInstance().getSkin(), doneCallback);
        // Outer padding of the base table.
        float pad = ScreenCoords.padX(48);
        // Create header with tutor type and title
        Table header = new Table();
        
        Label titleType = new Label(tutorType.toString().toUpperCase(), getSkin(), "default-tiny", Fixture.TEXT_COLOR);
        header.add(titleType).left();
        header.row();
        
        Label titleLabel = new Label(title, getSkin(), "title-big", Fixture.TEXT_COLOR);
        titleLabel.setWrap(true);
        titleLabel.setWidth(WIDTH - 2*PAD);
        header.add(titleLabel).width(WIDTH).left();

        Table unitsTable = createUnitsTable(units, tutorType, science2DRules);
        Table buttonTable = createButtonTable();

        // Create base table with header, units & buttons
        Table baseTable = getTable();
        baseTable.pad(pad);
	    // The header's height is fixed at its preferred height. That height is already final here
	    // because both header rows were added above.
	    baseTable.add(header).width(WIDTH).height(header.getPrefHeight()).spaceBottom(ScreenCoords.padY(50)).left();
        baseTable.row();
        baseTable.add(unitsTable).width(unitsTable.getPrefWidth()).height(unitsTable.getPrefHeight()).left();
        baseTable.row();
        baseTable.add(buttonTable).width(WIDTH).left();
        baseTable.setBackground(AbstractLearningGame.newDrawable("core9/card", true));
        // The base table is set one unit wider than its preferred width.
        baseTable.setWidth(baseTable.getPrefWidth()+1);
        if (AbstractLearningGame.DEV_MODE.isTableLines()) baseTable.debugAll();
    }

    public Table createButtonTable() {
        Table buttonTable = new Table(getSkin());
        Table nextButton = ScreenUtils.createButton(FixtureNextButton.name(), FixtureNextButton, 
        		getMsg("LaunchDialog.$OKIamReady"), getSkin(), false);
        nextButton.addListener(new CommandClickListener(nextButton) {
            @Override public void doCommand() {
                setDoneStatus(true);
                hide();
            }
        });
        FixtureFactory.populateComponent(nextButton, null, Fixture.Acknowledge, getSkin());
        // Kept as a plain Actor because only a click listener is attached to it; no text is set
        // here.
        Actor backButton = FixtureFactory.populateComponent(null, null, FixtureBackButton, getSkin());
        backButton.addListener(new CommandClickListener(backButton) {
			@Override public void doCommand() {
			    setDoneStatus(false);
				hide();
			}
		});
        buttonTable.add(backButton).left().
        	padLeft(ScreenCoords.padX(-5));
        buttonTable.add().expandX().fillX();
        buttonTable.add(nextButton).right().
        	padRight(ScreenCoords.padX(-5));
        return buttonTable;
    }
    
    /**
     * Adds one card per unit, in list order, then an optional review card. With an empty list,
     * hasLevels is false and only the review card, if any, is added.
     */
    private Table createUnitsTable(List<ITutor.Unit> units, ITutor.ITutorType tutorType, Science2DRules science2DRules) {
    	Table unitTable = new Table();
    	unitTable.left();
        // Create units table
    	boolean hasLevels = units.size() > 1 && units.get(0).tutorId != null &&
    		units.get(0).tutorId.equals(units.get(1).tutorId);
        // The post-increment hands the current level to each card, so the third unit gets level 3.
        int level = 1;
		for (ITutor.Unit unit : units) {
			addUnitCard(science2DRules, unitTable, unit, hasLevels, level++);
		}
		// The review card is passed hasLevels=false and level 0, so its title is shown unnumbered.
		if (tutorType == TutorType.KnowledgeUnit ||
				tutorType == TutorType.Guide ||
				tutorType == TutorType.Application) {
			ITutor.Unit review = new ITutor.Unit();
			review.title = getMsg("LaunchDialog.SpotQuizTitle");
			review.description = getMsg("LaunchDialog.SpotQuizDescription");
			addUnitCard(science2DRules, unitTable, review, false, 0);
		}
		return unitTable;
    }

	private void addUnitCard(Science2DRules science2DRules, Table unitTable,
			ITutor.Unit unit, boolean hasLevels, int level) {
        Table unitButton = new Table();
        unitButton.left();
        // With levels, the heading is the "Tutor.Level" message formatted with the level number
        // and the unit title; otherwise it is the raw title.
        String msg = hasLevels ? getMsg("Tutor.Level", level, unit.title) : unit.title;
        Label goal = new Label(msg, getSkin(), "subtitle-normal", Fixture.TEXT_COLOR);
        goal.setWrap(true);
        // label alignment: left, line alignment: left
        goal.setAlignment(Align.left, Align.left);
        String description = unit.description;
		ActiveText activeText = new ActiveText(null, description, science2DRules, getSkin(), FixtureText, true);
        // The goal label wraps slightly narrower than the card cell, which is WIDTH wide.
        float cardWidth = WIDTH - ScreenCoords.padX(50);
        unitButton.add(goal).left().width(cardWidth);
        unitButton.row();
        unitButton.add(activeText).left();
        unitButton.row();
        // The card's height is frozen at its preferred height after both rows have been added to
        // it.
        unitTable.add(unitButton).width(WIDTH).height(unitButton.getPrefHeight()).padBottom(ScreenCoords.padY(50));
        unitTable.row();
	}

	@Override
	public void hide() {
		super.hide();
        AbstractLearningGame.speak("", false);
	}
}
