/*
 * Shows a horizontally scrolling row of numbered buttons, one for each child tutor of the review
 * tutor, followed by a submit button, and marks the active question and each question's result. A
 * click anywhere in the row goes through QuestionListener to gotoQuestion. gotoQuestion climbs to
 * the button that carries an McqTutor, refreshes the status icon of the question being left, moves
 * the shared highlight bar and scrolls the button into view. setMode fixes the mode, which decides
 * whether the row takes touches, whether leaving a question updates its icon, and whether the guru
 * is sent to the chosen tutor. advance moves to the next number and returns that tutor.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.Guru;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.worker.McqActor;
import com.ixrefen.scienceengine.tutor.worker.McqTutor;

import java.util.Collection;

/** 
 * QuestionPanel displays, for each question, the question number and result. 
 */
public class QuestionsPanel extends Table {
    /**
     * All four status icons share this name, so gotoQuestion can find and remove whichever one a
     * button shows.
     */
    private static final String MCQ_STATUS = "$McqStatus";
    /**
     * Only its height is read, to size each question cell.
     */
    private static final Fixture FixtureQuestion = new Fixture("", FixtureType.Scale,
            null, null, 80, 80, -1, Color.WHITE);
    /**
     * Highlight bar along the bottom of the active button; one image is moved from button to
     * button.
     */
    private static final Fixture FixtureActive = new Fixture("", FixtureType.ColorImage,
            Fixture.XAlign.CENTER(0), Fixture.YAlign.BOTTOM(-10), 96, 12, -1, Fixture.BAR_COLOR);
    private static final Fixture FixtureCheck = new Fixture(MCQ_STATUS, FixtureType.Image, 
            Fixture.XAlign.RIGHT(10), Fixture.YAlign.TOP(6), 20, 20, -1, Fixture.BAR_COLOR, "core/check");
    private static final Fixture FixtureCross = new Fixture(MCQ_STATUS, FixtureType.Image, 
            Fixture.XAlign.RIGHT(10), Fixture.YAlign.TOP(6), 20, 20, -1, Fixture.BAR_COLOR, "core/cross");
    private static final Fixture FixtureNotDone = new Fixture(MCQ_STATUS, FixtureType.Image, 
            Fixture.XAlign.RIGHT(10), Fixture.YAlign.TOP(6), 20, 20, -1, Fixture.BAR_COLOR, "core/arrow_drop_down");
    private static final Fixture FixtureNone = new Fixture(MCQ_STATUS, FixtureType.Image, 
            Fixture.XAlign.RIGHT(10), Fixture.YAlign.TOP(6), 20, 20, -1, Fixture.BAR_COLOR, "");
    /**
     * Button of the current question: its name is its 1-based number and its user object is its
     * tutor.
     */
    private TextButton activeQuestion;
    private McqActor.Mode mode;
    /**
     * Scratch vector reused for each coordinate conversion in gotoQuestion.
     */
    private Vector2 coords = new Vector2();
    private final Skin skin;
    public final Guru guru;
    public final ITutor reviewTutor;
    private Image activeImage;
    private final QuestionListener questionListener;
    private final ScrollPane questionsScroller;

    public QuestionsPanel(Guru guru, ITutor reviewTutor, Skin skin) {
        this.skin = skin;
        this.guru = guru;
        this.reviewTutor = reviewTutor;
        // Fixture Active Question
        this.activeImage = (Image) FixtureFactory.populateComponent(null, null, FixtureActive, skin);

        this.questionListener = new QuestionListener(this);

        // Must run after activeImage and questionListener exist, because createQuestionsTable
        // attaches both.
        Table questionsTable = createQuestionsTable(reviewTutor.getChildTutors());

        // Put questions in a scroller
        this.questionsScroller = new ScrollPane(questionsTable, skin, "clear");
        // Horizontal scrolling stays on and vertical scrolling is disabled, to suit the single row
        // of questions.
        this.questionsScroller.setScrollingDisabled(false, true);
        this.questionsScroller.setFadeScrollBars(true);
        this.questionsScroller.setScrollbarsOnTop(true);
        this.add(questionsScroller);
    }

    public void gotoQuestion(Actor actor) {
        // Climbs from the clicked actor, which may be a label inside a button, to the first
        // ancestor whose user object is an McqTutor; if there is no such ancestor the walk ends at
        // null and the method returns.
        while (actor != null && (actor.getUserObject() == null || !(actor.getUserObject() instanceof McqTutor))) {
            actor = actor.getParent();
        }

        if (actor == null) return;
        
        // Finalises the question being left by detaching its tutor and swapping its status icon;
        // in MockExamReview the icons set by setMode are kept.
        if (activeQuestion != null && mode != McqActor.Mode.MockExamReview) {
            McqTutor tutor = (McqTutor) activeQuestion.getUserObject();
            tutor.remove();
            Actor status = activeQuestion.findActor(MCQ_STATUS);
            if (status != null) status.remove();
            // A true result gives a check and false a cross; a null result after some simulation
            // time gives FixtureNone if attempted and the not-done arrow if not; a null result
            // with no elapsed time keeps FixtureNone.
            Fixture resultFixture = FixtureNone;
            if (tutor.isSuccess() != null) {
                if (tutor.isSuccess()) {
                    resultFixture = FixtureCheck;
                } else {
                    resultFixture = FixtureCross;
                }
            } else if (tutor.getSimulationTimeElapsed() > 0) {
                if (tutor.isAttempted()) { 
                    resultFixture = FixtureNone;
                } else {
                    resultFixture = FixtureNotDone;
                }
            }
            FixtureFactory.populateComponent(activeQuestion, null, resultFixture,
                    AbstractLearningGame.getInstance().getSkin());
        }
        // In this panel only createQuestion sets McqTutor user objects, and it sets them on
        // TextButtons, so the cast holds.
        activeQuestion = (TextButton) actor;
        AbstractLearningGame.getEventLogger().logEvent(activeQuestion, CoreParameter.Click, false);

        //Adjust bar
        activeQuestion.addActor(activeImage);
        activeImage.setPosition(0, FixtureActive.getHeight() - ScreenCoords.padY(4));
        coords.set(0, 0);
        // Converts the button's origin into the scrolled table's space, then scrolls to an area
        // four buttons wide starting there, so the questions that follow also show, centring only
        // vertically.
        activeQuestion.localToAscendantCoordinates(questionsScroller.getActor(), coords);
        questionsScroller.scrollTo(coords.x, coords.y, activeQuestion.getWidth() * 4,
                activeQuestion.getHeight(), false, true);
        // Activate the tutor if needed.
        if (mode != McqActor.Mode.Normal && mode != McqActor.Mode.Contest) {
            // jump to question level
            McqTutor tutor = (McqTutor) actor.getUserObject();
            guru.goTo(tutor, 1);
            if (mode == McqActor.Mode.MockExamReview) {
                tutor.evaluateResult(true);
            }
        }
    }

    /** Advances question and returns new question */
    public McqTutor advance() {
        // Names are 1-based numbers, so the next question is found by name: from "3" it looks for
        // "4". On the last question nothing matches and the same tutor is returned. An active
        // question is required.
        String nextQuestionName = String.valueOf(Integer.parseInt(activeQuestion.getName()) + 1);
        Actor nextQuestion = findActor(nextQuestionName);
        if (nextQuestion != null) {
            gotoQuestion(nextQuestion);
        }
        return (McqTutor) activeQuestion.getUserObject();
    }

    /**
     * Adds one button per tutor in collection order, numbered from 1, then the submit button. The
     * first button becomes active and gets the bar. With an empty collection only the submit
     * button is added and no question is active.
     */
    private Table createQuestionsTable(Collection<ITutor> tutors) {
        Table table = new Table();
        float pad = ScreenCoords.padX(10);
        table.padLeft(pad).padRight(pad).padBottom(pad/2);
        int count = 0;
        for(ITutor tutor: tutors) {
            TextButton question = createQuestion(tutor, count);
            if (activeQuestion == null) {
                activeQuestion = question;
                activeQuestion.addActor(activeImage);
                activeImage.setPosition(0, FixtureActive.getHeight());
            }
            table.add(question).width(question.getWidth())
                 .height(FixtureQuestion.getHeight() + ScreenCoords.padY(28))
                 .spaceLeft(ScreenCoords.padX(15)).spaceRight(ScreenCoords.padX(15));
            count++;
        }
        Actor submit = FixtureFactory.populateComponent(null, null, Fixture.SubmitButtonReview, skin);
        table.add(submit);
        
        // One listener on the table catches clicks on every child, and gotoQuestion works out
        // which button was hit.
        table.addListener(questionListener);
        return table;
    }

    private TextButton createQuestion(ITutor tutor, int count) {
        // The label and name are both count+1, which lets advance find the following question by
        // number.
        String name = String.valueOf(count+1);
        TextButton label = new TextButton(name, skin, "clear-title-big");
        label.setName(name);
        label.setUserObject(tutor);
        ScreenUtils.addRippleClick(label);
        return label;
    }
    
    /**
     * Aborts the current tutor when entering MockExamReview and rebuilds every status icon from
     * the tutors' results. It lets the row take touches only outside Normal and Contest, then
     * reselects the first question.
     */
    public void setMode(McqActor.Mode mode) {
        this.mode = mode;
        Table questionsTable = (Table) questionsScroller.getActor();
        if (mode == McqActor.Mode.MockExamReview && activeQuestion != null) {
            AbstractTutor tutor = (AbstractTutor) activeQuestion.getUserObject();
            tutor.changeState(ITutor.TutorState.Aborted);
        }
        activeQuestion = null;
        // The first child becomes active; the cast expects every child of the table to be a
        // TextButton.
        for (Actor child: questionsTable.getChildren()) {
            TextButton q = (TextButton) child;
            if (activeQuestion == null) {
                activeQuestion = q;
            }
            if (q.getUserObject() instanceof McqTutor) {
                McqTutor tutor = (McqTutor) q.getUserObject();
                // Zero simulation time gives FixtureNone, a null result gives the not-done arrow,
                // and true or false gives a check or a cross; the attempted flag is not consulted
                // here.
                FixtureFactory.populateComponent(q, null, 
                        tutor.getSimulationTimeElapsed() == 0 ? FixtureNone :
                            (tutor.isSuccess() == null ? FixtureNotDone :
                                (tutor.isSuccess() ? FixtureCheck : FixtureCross)),
                        AbstractLearningGame.getInstance().getSkin());
            }
        }
        if (mode == McqActor.Mode.Normal || mode == McqActor.Mode.Contest) {
            setTouchable(Touchable.disabled);
        } else {
            setTouchable(Touchable.enabled);
        }
        // activeQuestion already holds the first button, so gotoQuestion treats it as both the
        // question left and the one chosen, and outside MockExamReview it refreshes that button's
        // icon again.
        gotoQuestion(activeQuestion);
    }

    public static final class QuestionListener extends CommandClickListener {
        private QuestionsPanel questionsPanel;
    
        public QuestionListener(QuestionsPanel questionsPanel) {
            this.questionsPanel = questionsPanel;
        }
    
        @Override
        public void doCommand() {
            // Passes the listener's actor on, and gotoQuestion climbs from it to the enclosing
            // question button.
            questionsPanel.gotoQuestion(actor);
        }
    }
}
