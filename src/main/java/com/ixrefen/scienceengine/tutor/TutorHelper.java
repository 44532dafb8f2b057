/*
 * Lazily builds the shared stage widgets that a running tutor needs, and sends the learner's input
 * back to the tutor that is active. setActiveTutor records the tutor on the guru, hangs it and its
 * ancestors under their parents, hides Next and Submit, and rebuilds the goal table and the
 * journal. The Next and Submit handlers read the active tutor back from the guru, so they always
 * act on the tutor that was set last. Each widget getter creates its actor once, adds it to the
 * guru's group or beside the Next button, and returns the same instance afterward. The
 * controller's view is cast to Stage, so it must be one.
 */
package com.ixrefen.scienceengine.tutor;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.screens.HelpMessages;
import com.ixrefen.scienceengine.app.screens.SpeechBubble;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.core.model.ViewLayers;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.core.view.ParticleEffects;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.tutor.worker.McqActor;
import com.ixrefen.scienceengine.tutor.worker.ParameterOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The guru's hands on the stage: it shows the goal and journal of the active tutor, the Next and
 * Submit buttons, help, and makes the actors tutors work with (McqActor, ParameterOptions,
 * LifeActor, ScienceJournal).
 */
public class TutorHelper {
	/**
	 * Name of the goal Table on the stage root. If no actor has this name, no goal and no journal
	 * are shown.
	 */
	private static final String GOAL = "Goal";
	private static final int NUM_LIVES = 3;

	private final Guru guru;
	private final Skin skin;
	private McqActor mcqActor;
	private ParameterOptions parameterOptions;
	private LifeActor lifeActor;
	private ScienceJournal scienceJournal;
	private TextButton nextButton;
	/**
	 * The Submit button that last got a listener. Comparing against it stops enableSubmit from
	 * adding a second listener to the same button.
	 */
	private Button submitButton;

	public TutorHelper(Guru guru, Skin skin) {
		this.guru = guru;
		this.skin = skin;
		// The rules look the journal up when they are enabled
		getScienceJournal();
	}

	public Skin getSkin() {
		return skin;
	}

	private IScience2DView getView() {
		return guru.getScience2DController().getView();
	}

	private Stage getStage() {
		return (Stage) getView();
	}

	/** Makes the tutor the active one: it goes on stage and its goal and learnings are shown. */
	public void setActiveTutor(ITutor tutor) {
		guru.activeTutor = tutor;
		// Put the tutor, and the tutors above it, on the stage under the guru
		Actor actor = (Actor) tutor;
		// Walks upward from the tutor, adding each actor to its parent group only when it is not
		// already a child. For C under B under A this gives B.addActor(C), then A.addActor(B). The
		// walk stops at a tutor with no parent.
		for (AbstractTutorGroup parent = ((AbstractTutor) tutor).getParentTutor(); parent != null;
				actor = parent, parent = parent.getParentTutor()) {
			if (actor.getParent() != parent) parent.addActor(actor);
		}
		boolean isMcq = tutor.getType() == TutorType.MCQ;
		// Only an McqActor that already exists is shown or hidden. Setting an MCQ tutor active
		// does not create one.
		if (mcqActor != null) mcqActor.setVisible(isMcq);
		// Every newly active tutor starts with Next hidden and Submit hidden and disabled.
		showNext(false);
		enableSubmit(false);
		Table goal = getStage().getRoot().findActor(GOAL);
		// With no goal table, or with a null goal, the previous goal stays on screen and the
		// journal is left as it was.
		if (goal != null && tutor.getGoal() != null) {
			goal.clearChildren();
			// The goal table's user object must be its Fixture. It picks the text style and,
			// below, decides whether the journal shows.
			goal.add(new ActiveText(tutor, tutor.getGoal(), guru.getScience2DController().getRules(),
					skin, (Fixture) goal.getUserObject(), true)).left();
			// The journal shows only with the learning goal
			if (goal.getUserObject() == Fixture.GoalLearn) {
				ITutor card = tutor;
				// Climbs to the nearest card, stopping at the top or just below the guru. This way
				// the learnings and syllabus refs come from the card and not from a step inside
				// it.
				while (!card.isCard() && card.getParentTutor() != null && card.getParentTutor() != guru) {
					card = card.getParentTutor();
				}
				// The LinkedHashSet drops repeated learnings and keeps their order.
				scienceJournal.setLearnings(goal, new LinkedHashSet<String>(card.getLearnings()));
				scienceJournal.showJournal(getStage(), tutor, getSyllabusRefs(card));
				scienceJournal.setVisible(true);
			}
		}
	}

	/** Names of the syllabus units that the tutor covers. */
	private List<String> getSyllabusRefs(ITutor tutor) {
		// Returns an empty list when there is no syllabus. A leaf unit is named when its refs
		// share at least one entry with the tutor's refs, which must be non-null: unit refs {a, b}
		// and tutor refs {b, c} match on b.
		List<String> names = new ArrayList<String>();
		Syllabus syllabus = guru.getSyllabus();
		if (syllabus != null) {
			for (Syllabus unit : syllabus.getLeafUnits()) {
				if (unit.refs != null && !Collections.disjoint(unit.refs, tutor.getRefs())) {
					names.add(unit.name);
				}
			}
		}
		return names;
	}

	public ScienceJournal getScienceJournal() {
		if (scienceJournal == null) {
			scienceJournal = new ScienceJournal(skin, this, guru.getScience2DController().getRules());
			scienceJournal.setVisible(false);
			guru.getGroup().addActor(scienceJournal);
		}
		return scienceJournal;
	}

	public McqActor getMcqActor() {
		if (mcqActor == null) {
			Table goal = getStage().getRoot().findActor(GOAL);
			// getNextButton() runs as an argument here, so nextButton is set before it is used
			// below. The callback ignores its argument.
			mcqActor = new McqActor(goal, getNextButton(), skin, new IDoneCallback<Boolean>() {
				@Override
				public void done(Boolean next) {
					gotoNext();
				}
			});
			// Only its widgets take touches; it lies just under the Next button, which its
			// screen-wide question scroller would otherwise cover
			mcqActor.setTouchable(Touchable.childrenOnly);
			nextButton.getParent().addActorBefore(nextButton, mcqActor);
		}
		return mcqActor;
	}

	public ParameterOptions getParameterOptions() {
		if (parameterOptions == null) {
			parameterOptions = new ParameterOptions(skin);
			guru.getGroup().addActor(parameterOptions);
		}
		return parameterOptions;
	}

	public LifeActor getLifeActor() {
		if (lifeActor == null) {
			lifeActor = new LifeActor(NUM_LIVES, skin);
			guru.getGroup().addActor(lifeActor);
			FixtureFactory.reinitializeComponent(Fixture.Life, lifeActor);
		}
		return lifeActor;
	}

	/** The Next button of the screen, or one made from Fixture.NextButton. */
	private TextButton getNextButton() {
		if (nextButton == null) {
			// Looks the button up by fixture name first. A new one is made only when the screen
			// has none, placed in the core group if there is one and otherwise in the guru's
			// group.
			nextButton = getStage().getRoot().findActor(Fixture.NextButton.name());
			if (nextButton == null) {
				Group coreGroup = getStage().getRoot().findActor(ViewLayers.CORE_GROUP);
				nextButton = (TextButton) FixtureFactory.populateComponent(
						coreGroup != null ? coreGroup : guru.getGroup(), null, Fixture.NextButton, skin);
			}
			// The listener is attached once, because this branch runs only while nextButton is
			// null.
			nextButton.addListener(new CommandClickListener(nextButton) {
				@Override
				public void doCommand() {
					gotoNext();
				}
			});
		}
		return nextButton;
	}

	/** The learner goes on: the active tutor finishes, or the mock exam moves to the next question. */
	private void gotoNext() {
		ITutor tutor = guru.getActiveTutor();
		boolean isMcq = tutor.getType() == TutorType.MCQ;
		// Without an McqActor, the mode counts as Normal.
		McqActor.Mode mode = mcqActor != null ? mcqActor.getMode() : McqActor.Mode.Normal;
		// In a mock exam or its review, Next only moves the exam on and does not finish the tutor.
		if (isMcq && (mode == McqActor.Mode.MockExam || mode == McqActor.Mode.MockExamReview)) {
			mcqActor.advance();
			return;
		}
		// Other tutors finish only after the system has finished them. An MCQ can be left while
		// still Teaching, for example to skip a question.
		if (tutor.getState() == ITutor.TutorState.SystemFinished
				|| (isMcq && tutor.getState() == ITutor.TutorState.Teaching)) {
			showNext(false);
			tutor.userReadyToFinish(true);
			if (isMcq) mcqActor.advance();
		}
	}

	public void showNext(boolean show) {
		// Hiding never creates a button. When none has been made yet, only one already on the
		// stage is hidden, while showing builds the button if needed.
		Actor next = show || nextButton != null ? getNextButton() : getStage().getRoot().findActor(Fixture.NextButton.name());
		if (next != null) next.setVisible(show);
	}

	/** Shows the Submit button; it asks the active tutor (such as an Array) to evaluate. */
	public void enableSubmit(boolean enable) {
		// Looked up on every call, because the screen may hold a different Submit button. With
		// none on the stage the call does nothing.
		final Button submit = getStage().getRoot().findActor(Fixture.SubmitButton.name());
		if (submit == null) return;
		if (submit != submitButton) {
			submitButton = submit;
			submit.addListener(new CommandClickListener(submit) {
				@Override
				public void doCommand() {
					// Reports to whichever tutor is active at click time.
					if (!submit.isDisabled()) guru.getActiveTutor().systemReadyToFinish(null, true);
				}
			});
		}
		submit.setVisible(enable);
		submit.setDisabled(!enable);
	}

	/**
	 * Help on the activity: the goal of the active tutor in the speech bubble, then the names of
	 * the actors on stage.
	 */
	public void showHelp(boolean showGoal, final boolean showActors) {
		SpeechBubble speechBubble = getStage().getRoot().findActor(SpeechBubble.NAME);
		String goal = guru.getActiveTutor().getGoal();
		// With no bubble or an empty goal, actor help shows at once instead of after the bubble.
		if (showGoal && speechBubble != null && goal != null && goal.length() > 0) {
			speechBubble.displaySpeechBubble(false, goal, Fixture.HELP_COLOR, true, 0,
					new IDoneCallback<Boolean>() {
				@Override
				public void done(Boolean result) {
					if (showActors) showActorsHelp();
				}
			});
		} else if (showActors) {
			showActorsHelp();
		}
	}

	private void showActorsHelp() {
		List<Science2DActor> actors = new ArrayList<Science2DActor>();
		for (Actor actor : getExcludedActors()) {
			if (actor instanceof Science2DActor) actors.add((Science2DActor) actor);
		}
		new HelpMessages(getStage(), skin, actors);
	}

	/**
	 * Shows the outcome on the protagonist: the sound, and the particle effect for the given
	 * number of seconds.
	 */
	public void showFinish(Actor protagonist, ParticleEffects particleEffect,
			ScienceSoundManager.ScienceEngineSound sound, int seconds) {
		// The sound always plays. The particle effect appears only for a Science2DActor, placed at
		// its body's position, and removes itself after the given seconds.
		AbstractLearningGame.getInstance().getSoundManager().play(sound);
		if (protagonist instanceof Science2DActor) {
			Science2DActor effectActor = getView().createParticleEffectActor(particleEffect.name());
			guru.getGroup().addActor(effectActor);
			effectActor.getBody().setPositionAndAngle(((Science2DActor) protagonist).getBody().getPosition(), 0);
			effectActor.addAction(Actions.sequence(Actions.delay(seconds), Actions.removeActor()));
		}
	}

	/** The visible actors of the activity; probes are not placed on them. */
	public List<Actor> getExcludedActors() {
		List<Actor> actors = new ArrayList<Actor>();
		// Returns an empty list when the stage has no activity group. Hidden children are left
		// out.
		Group activityGroup = getStage().getRoot().findActor(ViewLayers.ACTIVITY_GROUP);
		if (activityGroup != null) {
			for (Actor actor : activityGroup.getChildren()) {
				if (actor.isVisible()) actors.add(actor);
			}
		}
		return actors;
	}
}
