/*
 * Drives multiple choice questions on ReviewScreen over a bank of two questions. The tests cover
 * scoring right and wrong answers, a spot quiz filtered to one card's refs, fresh answers on every
 * new screen, and a mock exam that is graded on Submit and then shown read-only. Options are found
 * as view actors named "0" to "7" and matched by label text against RIGHT_WRONG. The questions
 * come shuffled, so the helper picks the row whose question equals the active tutor's goal.
 */
package com.ixrefen.scienceengine.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.dialogs.LaunchDialog;
import com.ixrefen.scienceengine.app.dialogs.MessageDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.screens.ReviewScreen;
import com.ixrefen.scienceengine.app.services.ServicesTestSupport;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.worker.McqActor;
import com.ixrefen.scienceengine.tutor.worker.McqTutor;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

public class McqTutorTest {
	/**
	 * Each row holds the question, its right answer and a wrong answer, so index 1 is right and
	 * index 2 is wrong, which is how answer takes its last argument.
	 */
	private static final String[][] RIGHT_WRONG = {{"Which way is up?", "Up", "Down"}, {"Which is a colour?", "Red", "Two"}};

	@Rule
	public final TestRule store = ServicesTestSupport.emptyStore();

	@Test
	public void rightAndWrongAnswersMakeTheReviewScore() {
		ReviewScreen screen = new ReviewScreen(CoreTestSupport.startGame(), null, Topic.ROOT, Topic.Review,
				"1011$Review", null, "Review", "Questions", null, null);
		Guru guru = TutorTestSupport.show(screen);
		IScience2DController controller = screen.getScience2DController();
		ITutor reviewer = guru.findTutor("1011$Review");

		// The first question (they come shuffled) is answered right
		McqTutor first = (McqTutor) guru.getActiveTutor();
		answer(controller, first, 1);
		assertEquals(Boolean.TRUE, first.isSuccess());
		// stats[6] is the score: 1 for a right answer, and 0 for a wrong one below.
		assertEquals(1, first.getStats()[6], 0);

		// Next, then the second question is answered wrong
		TutorTestSupport.click(controller.getView().findActor("Screen.$Next"));
		McqTutor second = (McqTutor) guru.getActiveTutor();
		// Next finishes the first question before the second becomes active.
		assertEquals(ITutor.TutorState.Finished, first.getState());
		answer(controller, second, 2);
		assertEquals(Boolean.FALSE, second.isSuccess());
		assertEquals(0, second.getStats()[6], 0);

		// After the last question the review is done: half right
		TutorTestSupport.click(controller.getView().findActor("Screen.$Next"));
		assertEquals(ITutor.TutorState.Finished, reviewer.getState());
		// One right answer out of two gives 0.5.
		assertEquals(0.5f, reviewer.getStats()[6], 1e-6);
	}

	@Test
	public void aSpotQuizAsksOnlyTheQuestionsOfTheCardsRefs() {
		// As ActivityScreen.invokeAssessment makes it for the Wheel card (ref ElectricCircuits.1)
		ReviewScreen screen = new ReviewScreen(CoreTestSupport.startGame(), null, Topic.ROOT, Topic.Review,
				"1011$Review", null, "Spot Quiz", "The wheel", null, null);
		// The filter keeps only questions whose refs include ElectricCircuits.1. The count of 5 is
		// more than the bank has, so the filter alone decides what is asked.
		screen.setReviewFilterAndCount(TutorUtils.newRefsSetFilter(
				new HashSet<String>(Arrays.asList("ElectricCircuits.1"))), 5);
		Guru guru = TutorTestSupport.show(screen);

		// Launched, the quiz holds the one question with that ref (of the two in the bank)
		ITutor reviewer = guru.findTutor("1011$Review");
		assertEquals(ITutor.TutorState.Teaching, reviewer.getState());
		// Of the two questions in the bank, only one carries that ref.
		assertEquals(1, reviewer.getChildTutors().size());
		assertEquals("Which way is up?", reviewer.getChildTutors().get(0).getGoal());
	}

	@Test
	public void eachTakeOnANewScreenStartsUnanswered() {
		// Two takes on the tutors loaded once, a third on tutors loaded afresh, all sharing the
		// question bank; leaving a screen disposes its simulation
		AbstractTutorManager tutors = null;
		// tutors is null on the first take, so take 1 loads the tutors, take 2 reuses what take 1
		// loaded, and take 3 passes null and loads them afresh.
		for (int take = 1; take <= 3; take++) {
			ReviewScreen screen = review();
			Guru guru = TutorTestSupport.show(screen, take < 3 ? tutors : null);
			tutors = guru.getRootTutor();
			IScience2DController controller = screen.getScience2DController();
			for (int n = 0; n < 2; n++) {
				McqTutor question = (McqTutor) guru.getActiveTutor();
				for (int i = 0; i < question.getTutorData().options.length; i++) {
					// No option may start checked in any take. An option left checked from an
					// earlier take would fail here.
					assertFalse(guru.getTutorHelper().getMcqActor().isChecked(i));
				}
				// Wrong, then right in the last take: graded on the new tap
				answer(controller, question, take < 3 ? 2 : 1);
				assertEquals(take == 3, question.isSuccess());
				TutorTestSupport.click(controller.getView().findActor("Screen.$Next"));
			}
			// Disposing ends this screen's simulation before the next take builds another.
			controller.dispose();
		}
	}

	@Test
	public void aSubmittedMockExamIsGradedThenReviewedAsAnswered() {
		ReviewScreen screen = review();
		// The mode is set before the tutors are shown.
		screen.setMcqMode(McqActor.Mode.MockExam);
		Guru guru = TutorTestSupport.show(screen);
		IScience2DController controller = screen.getScience2DController();
		Group root = ((Stage) controller.getView()).getRoot();
		// Both questions answered right, then Submit and Yes
		answer(controller, (McqTutor) guru.getActiveTutor(), 1);
		TutorTestSupport.click(controller.getView().findActor("Screen.$Next"));
		answer(controller, (McqTutor) guru.getActiveTutor(), 1);
		// Submit is followed by the confirming dialog's next button, the Yes.
		TutorTestSupport.click(controller.getView().findActor(Fixture.SubmitButtonReview.name()));
		TutorTestSupport.click(controller.getView().findActor(MessageDialog.FixtureNextButton.name()));
		// The grade text is searched for in the labels anywhere under the stage root.
		assertTrue(hasText(root, "2 questions, grade A, score 2.0"));

		// I am ready: the answers show for review, and no longer change
		TutorTestSupport.click(ScreenUtils.findVisibleActor(root, LaunchDialog.FixtureNextButton.name()));
		McqActor mcqActor = guru.getTutorHelper().getMcqActor();
		assertEquals(McqActor.Mode.MockExamReview, mcqActor.getMode());
		// Option "0" no longer takes touches, so the answers cannot change.
		assertEquals(Touchable.disabled, controller.getView().findActor("0").getTouchable());
	}

	private static ReviewScreen review() {
		return new ReviewScreen(CoreTestSupport.startGame(), null, Topic.ROOT, Topic.Review,
				"1011$Review", null, "Review", "Questions", null, null);
	}

	/** Checks the option with the right (1) or wrong (2) text of the question. */
	private void answer(IScience2DController controller, McqTutor question, int rightOrWrong) {
		// Scans the actors "0" to "7", skips any that are missing, and checks the first whose
		// labels show the wanted text. setChecked is called on the button directly, with no touch
		// event.
		for (String[] q : RIGHT_WRONG) {
			if (!q[0].equals(question.getGoal())) continue;
			for (int i = 0; i < 8; i++) {
				Button option = controller.getView().findActor(String.valueOf(i));
				if (option != null && hasText(option, q[rightOrWrong])) {
					option.setChecked(true);
					return;
				}
			}
		}
		// Reached when the goal matches no row, or when no option shows the text.
		throw new AssertionError("No option for " + question.getGoal());
	}

	private static boolean hasText(Actor actor, String text) {
		// A Label matches on its trimmed text. A Group is searched depth first, so a label nested
		// at any depth counts.
		if (actor instanceof Label) return ((Label) actor).getText().toString().trim().equals(text);
		if (actor instanceof Group) {
			for (Actor child : ((Group) actor).getChildren()) {
				if (hasText(child, text)) return true;
			}
		}
		return false;
	}
}
