/*
 * Shows learnings as a scrolling column of note cards and tracks which card is active.
 * setLearnings stores the chapter's learnings. showJournal, which needs this table on a stage that
 * holds a control panel actor, then appends cards only for learnings not shown before, adds a
 * syllabus card below them and sizes the panel between the control panel and the top bar. progress
 * and card clicks both go through activateNote, which greys the previous card, scrolls to and
 * highlights the new one, attaches the learning indicator and runs a timed text animation that
 * ends by marking the card completed. isWaitingForProgress reports whether the indicator is still
 * attached.
 */
package com.ixrefen.scienceengine.tutor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;
import com.ixrefen.scienceengine.core.rules.Science2DRules;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.TextAction;
import com.ixrefen.scienceengine.core.view.WorkaroundScrollPane;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A Science Journal - show history of learnings and allows selection of 
 * a current learning.
 *
 */
public class ScienceJournal extends Table {
    private static final float CANONICAL_PAD = 10;
    /**
     * Padding scaled to the screen; all card spacing is a multiple of it.
     */
    private static final float PAD = ScreenCoords.padX(CANONICAL_PAD);
    private static final Fixture FixtureText = new Fixture("",
        FixtureType.Label, null, null, Fixture.ScienceJournal.canonicalWidth() - 48 - 40, 0, -1, 
                Fixture.TEXT_COLOR, null, "default-small", "subtitle-normal");
    private static final Fixture FixtureLearningIndicator = new Fixture("",
            FixtureType.Image, Fixture.XAlign.CENTER(0), Fixture.YAlign.MIDDLE(0),
            75f*1.6f, 75f*1.6f, -1, Color.CLEAR, "");
    private static final Fixture FixtureCheck = new Fixture("",
            FixtureType.Image, Fixture.XAlign.RIGHT(0), Fixture.YAlign.TOP(0),
            40, 40, -1, Color.WHITE, "guru/note-finished");
    public static final String NAME = "$ScienceJournal";
    private static final String SYLLABUS = "$Syllabus";
    private static final Color WHITE_NOTE = Color.WHITE;
    /**
     * Tint for inactive cards; the active card is tinted WHITE_NOTE.
     */
    private static final Color GRAY_NOTE = new Color(-120);
    public static final String CLOSE = "ScienceJournalClose";
    private Table goal;
    /**
     * Active card, or null; activateNote and markLearningCompleted both write it.
     */
    private ActiveText prevNote;
    private Actor syllabusNote; 
    private List<String> syllabusRefs;
    /**
     * Every learning that has had a card added, in insertion order; it only grows, so no learning
     * gets a second card.
     */
    private final Set<String> historicalLearnings = 
        new LinkedHashSet<String>();
    /**
     * Set by setLearnings; empty until then, so showPage adds nothing.
     */
    private Set<String> currentLearnings = Collections.emptySet();
    /**
     * Reused buffer for the coordinate conversion in activateNote, avoiding an allocation per
     * call.
     */
    private Vector2 coords = new Vector2();
    private final Skin skin;
    private final Table box;
    private final Science2DRules science2DRules;
    private Image learningIndicator;
    
    public ScienceJournal(final Skin skin, TutorHelper tutorHelper, 
            Science2DRules science2DRules) {
        super(skin);
        this.skin = skin;
        setName(NAME);
        box = new Table(skin);
        this.science2DRules = science2DRules;
        if (AbstractLearningGame.DEV_MODE.isTableLines()) 
            box.debug();
        
        // Scrolls vertically only; activateNote relies on the box's parent being this scroll pane.
        ScrollPane scroller = new WorkaroundScrollPane(box, skin, "clear");
        scroller.setScrollingDisabled(true, false);
        scroller.setScrollbarsOnTop(false);
        scroller.setFadeScrollBars(true);

        this.add(scroller).height(Fixture.ScienceJournal.getHeight());
        
        // One shared indicator; it is attached to at most one card at a time, and its presence on
        // a stage is what isWaitingForProgress checks.
        learningIndicator = 
            (Image)FixtureFactory.populateComponent(
                    null, null, FixtureLearningIndicator,
                    AbstractLearningGame.getInstance().getSkin());
    }

    private void showPage(ITutor activeTutor, Table goal) {
        box.top();
        final float pad = ScreenCoords.padX(30);
        box.padTop(pad).padBottom(pad);
    
        // Add notes if any are missing. Dont remove old ones.
        if (!historicalLearnings.containsAll(currentLearnings)) {
            Set<String> newLearnings = new LinkedHashSet<String>(currentLearnings);
            newLearnings.removeAll(historicalLearnings);
            ActiveText firstNote = 
                populateLearnings(activeTutor, newLearnings, true);
            activateNote(firstNote);
            // Add show syllabus refs if needed.
            if (syllabusNote != null)
                syllabusNote.remove();
            syllabusNote = showSyllabusRefs(box);
        }
    }

    private ActiveText populateLearnings(ITutor activeTutor, 
            Collection<String> learnings, boolean isCurrent) {
        ActiveText firstNote = null;
        for (final String learning : learnings) {
            ActiveText note = new ActiveText(activeTutor, learning, 
                    science2DRules, skin,
                    FixtureText, false);
            note.setTouchable(Touchable.enabled);
            // Named by fingerprint so progress can find the card with findActor.
            note.setName(AbstractLearningGame.getMsg().getFingerprint(learning));
            note.setBackground(AbstractLearningGame.newDrawable("core9/card", true));
            note.setColor(GRAY_NOTE); 
            note.padLeft(4 * PAD).padRight(4 * PAD).
                padTop(8 * PAD).padBottom(8 * PAD);
            // Width is the journal width less side padding; height is the card's preferred height.
            note.setSize(Fixture.ScienceJournal.getWidth() - 2 * PAD, note.getPrefHeight());
            // Cards added as not current get the check image straight away.
            if (!isCurrent) {
                FixtureFactory.populateComponent(note, null, FixtureCheck, skin);
            }
            box.add(note).padLeft(PAD).padRight(PAD).spaceBottom(PAD / 2).
                width(note.getWidth());
            box.row();
            // The first card is returned so the caller can activate it; the result is null when
            // the collection is empty.
            if (firstNote == null) {
                firstNote = note;
            }
            final ActiveText thisNote = note;
            // Clicking a card makes it the active one.
            note.addListener(new CommandClickListener(note, false) {
                @Override
                public void doCommand() {
                    activateNote(thisNote);
                }
            });
        }
        return firstNote;
    }
    
    private static String getMsg(String msgId, Object ... args) {
        return AbstractLearningGame.getMsg().getMessage(msgId, args);
    }
    
    /**
     * Show Syllabus References for a chapter
     */
    private Actor showSyllabusRefs(Table box) {
        // With no references no card is built and null is returned, which showPage stores as the
        // syllabus note.
        if (syllabusRefs != null) {
            Table syllabusNote = new Table(skin);
            syllabusNote.setName(SYLLABUS);
            if (AbstractLearningGame.DEV_MODE.isTableLines())
                syllabusNote.debugAll();
            syllabusNote.setBackground(AbstractLearningGame.newDrawable("core9/card", true));
            syllabusNote.setColor(GRAY_NOTE); 
            
            Label header = new Label(getMsg("ScienceJournal.SyllabusReferences"),
                    skin, FixtureText.getTextureName(1), Fixture.TEXT_COLOR);
            header.setAlignment(Align.left, Align.left);
            syllabusNote.add(header).width(header.getWidth()).
                padLeft(PAD * 2.8f).padRight(PAD * 2.8f).padBottom(PAD * 2).padTop(PAD * 8).left();
            syllabusNote.row();
            
            for (final String text : syllabusRefs) {
                Label textLabel = (Label) FixtureFactory.populateComponent(
                        null, null, FixtureText, skin, text);
                textLabel.setAlignment(Align.left, Align.left);
                syllabusNote.add(textLabel).width(textLabel.getWidth()).
                    padLeft(PAD * 2.8f).padRight(PAD * 2.8f);
                syllabusNote.row();
            }
            // An empty last cell carries the card's bottom padding.
            syllabusNote.add().padBottom(PAD * 8);
            
            box.add(syllabusNote).
              width(Fixture.ScienceJournal.getWidth() - PAD * 2).
              padTop(0).padBottom(PAD * 8);
            box.row();
            return syllabusNote;
        } else {
            return null;
        }
    }

    /**
     * Must be called before showJournal; the goal table is stored and handed to showPage.
     */
    public void setLearnings(Table goal, Set<String> currentLearnings) {
        this.goal = goal;
        this.currentLearnings = currentLearnings;
    }

    /**
     * Show contents of the current chapter
     */
    public void showJournal(Stage stage, ITutor activeTutor, List<String> syllabusRefs) {
        this.syllabusRefs = syllabusRefs;
        showPage(activeTutor, goal);
        // Added after showPage, so showPage compares the new learnings against the previous
        // history.
        historicalLearnings.addAll(currentLearnings);
        // Layout is validated first so the fixture below reads the new width.
        validate();
        // Populate self-relative fixture data with new width
        FixtureFactory.reinitializeComponent(Fixture.ScienceJournal, this);
        // getStage() must not be null here, and the root must hold an actor named after the
        // control panel fixture, or this fails with a NullPointerException.
        Actor controlPanel = getStage().getRoot().findActor(Fixture.ControlPanel.name());
        setY(controlPanel.getHeight());
        // Fills the viewport between the control panel at the bottom and the top bar.
        setHeight(ScreenCoords.VIEWPORT_HEIGHT - Fixture.TopBar.getHeight() - controlPanel.getHeight());
    }

    /**
     * Sets the current learning to the one supplied by model
     * @param fp fingerprint of the learning, or null to complete the current one
     */
    public void progress(final String fp) {
        if (fp == null) {
            if (prevNote != null) {
                markLearningCompleted(prevNote);
            }
        } else {
            // If no card has this fingerprint, findActor returns null and activateNote only
            // completes the previous card.
            final ActiveText note = (ActiveText) findActor(fp);
            activateNote(note);
        }
    }

    private void activateNote(final ActiveText note) {
        // The previous card is completed, but it is greyed only when another card takes over, so
        // completing with null leaves it white.
        if (prevNote != null) {
            markLearningCompleted(prevNote);
            if (note != null) {
                prevNote.setColor(GRAY_NOTE);
            }
        }
        prevNote = note;
        if (note != null && note.getParent() != null) {
            coords.set(0, 0);
            note.setColor(WHITE_NOTE);
            // The card's parent is the box, and the box's parent is the scroll pane built in the
            // constructor.
            ScrollPane infoPanelPane = (ScrollPane) note.getParent().getParent();
            // Converts the card origin into box coordinates; the scroll target runs from one
            // journal height below that point, raised by one and a half card heights, up to the
            // card's y.
            note.localToAscendantCoordinates(note.getParent(), coords);
            // keep half previous note showing
            infoPanelPane.scrollTo(coords.x, 
                    coords.y - Fixture.ScienceJournal.getHeight() + 1.5f * note.getHeight(),
                    note.getWidth(), coords.y);
            learningIndicator.setSize(note.getWidth(), note.getHeight());
            // The check image and the indicator are added only when no child with the check
            // fixture's name is found, so activating the same card again does not stack them.
            if (note.findActor(FixtureCheck.name()) == null) {
                FixtureFactory.populateComponent(note, null, FixtureCheck, skin);
                note.addActor(learningIndicator);
            }
            
            note.clearActions();
            TextAction textAction = new TextAction(note, 
                    Fixture.TEXT_COLOR, Fixture.GRAYED_TEXT_COLOR);
            // Acting with zero delta applies the starting text state at once, before the first
            // frame.
            textAction.act(0);
            // Scaled by the model speed; after the text effect the delay grows with card height,
            // e.g. a card a quarter of the viewport high waits 10 / 4 = 2.5 seconds before it is
            // marked completed.
            note.addAction(Actions.timeScale(AbstractScience2DModel.getSpeedMultiple(), 
                    Actions.sequence(textAction,
                            Actions.delay(note.getHeight() * 10 / ScreenCoords.VIEWPORT_HEIGHT),
                            new Action() {
                                @Override
                                public boolean act(float delta) {
                                    markLearningCompleted(note);
                                    return true;
                                }
                            }
                            )
                    ));
        }
    }

    public boolean isWaitingForProgress() {
        // True from activation until markLearningCompleted removes the indicator.
        return learningIndicator.getStage() != null;
    }

    /**
     * Stops the active card's actions and detaches the indicator, then makes the given card the
     * active one.
     */
    private void markLearningCompleted(final ActiveText note) {
        prevNote.clearActions();
        learningIndicator.remove();
        prevNote = note;
    }
}
