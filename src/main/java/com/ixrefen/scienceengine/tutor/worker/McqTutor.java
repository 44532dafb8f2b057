/*
 * Holds one multiple-choice question and the learner's answer to it. checked records ticks by
 * displayed position, and permutation maps each displayed position to the option index in the
 * data. The mapping is the identity for image markers and a shuffle otherwise. initialize builds
 * the permutation and prefixes bare image names with the question path. teach hands the options,
 * header, checked and permutation to the shared McqActor. evaluateResult grades the answer, either
 * with feedback from systemReadyToFinish or silently at the end of a mock exam, where it also
 * records stats on the parent. clearAnswer resets the question for another take.
 */
package com.ixrefen.scienceengine.tutor.worker;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.core.view.McqImageActor;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ActiveText;
import com.ixrefen.scienceengine.tutor.Guru;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiple choice question: the goal is the question, options the choices shown by the McqActor
 * (in a shuffled order), answermask marks the right ones ("0010": the third). A single option
 * "Image:rows:cols" is a grid of answer images; markers A-D on the question image are options.
 */
public class McqTutor extends AbstractTutor {
	private static final String IMAGE = "Image";

	/**
	 * Indexed by displayed position. Sized in the constructor and replaced with an array of the
	 * same length by clearAnswer.
	 */
	private boolean[] checked;
	/**
	 * permutation[displayed] is the option index read in answermask. It is null until initialize
	 * runs.
	 */
	private int[] permutation;
	private McqImageActor question;
	private McqImageActor[] answers;

	public McqTutor(ITutor.ITutorType tutorType, Topic subTopic, AbstractTutorGroup parentTutor,
			TutorData tutorData) {
		super(tutorType, subTopic, parentTutor, tutorData);
		// Sized while the object is built, so tutorData.options must already be set and non-null.
		checked = new boolean[getNumOptions()];
	}

	/** The number of options, or of cells of an answer image grid "Image:rows:cols" (4 if not given). */
	private int getNumOptions() {
		String[] options = tutorData.options;
		// A plain list counts its entries. Only a single entry starting with "Image" is read as a
		// grid.
		if (options.length != 1 || !options[0].startsWith(IMAGE)) return options.length;
		String[] spec = options[0].split(":");
		// "Image:2:3" gives 6 cells, while "Image" alone or "Image:2" falls back to 4. Non-numeric
		// rows or columns throw NumberFormatException.
		return spec.length == 3 ? Integer.parseInt(spec[1].trim()) * Integer.parseInt(spec[2].trim()) : 4;
	}

	@Override
	protected void initialize() {
		super.initialize();
		// Option markers on the question image keep their places; other options are shuffled
		if (isImageOptions()) {
			permutation = new int[getNumOptions()];
			for (int i = 0; i < permutation.length; i++) permutation[i] = i;
		} else {
			// The shuffle must give a permutation as long as checked, because both are indexed by
			// the same displayed position.
			permutation = Utils.shuffle(getNumOptions());
		}
		// Images of the question are found in its path
		if (tutorData.components != null) {
			for (TutorData.Component component : tutorData.components) {
				// Prefixes only bare names, and only when a path is set: path "q/12" and texture
				// "fig.png" give "q/12/fig.png". The data itself is rewritten, so a repeated call
				// leaves the name alone because it now holds "/".
				if (component.texture != null && !component.texture.contains("/") && getPath().length() > 0) {
					component.texture = getPath() + "/" + component.texture;
				}
			}
		}
	}

	public String getPath() {
		return tutorData.path;
	}

	public void setPath(String path) {
		tutorData.path = path;
	}

	public String[] getCitation() {
		return tutorData.citation;
	}

	/** True if the options are the markers A-D on the question image. */
	public boolean isImageOptions() {
		TutorData.Component image = getImageComponent(0);
		// Looks only at the first Image component.
		return image != null && image.markers != null && !image.markers.isEmpty();
	}

	private TutorData.Component getImageComponent(int n) {
		if (tutorData.components == null) return null;
		for (TutorData.Component component : tutorData.components) {
			// n counts down at each Image component, so n = 1 returns the second one. Other
			// component types are skipped.
			if (IMAGE.equals(component.type) && n-- == 0) return component;
		}
		return null;
	}

	private McqImageActor getImageActor(int n) {
		TutorData.Component component = getImageComponent(n);
		if (component == null) return null;
		// Returns null if the view has no actor with the component's name. Otherwise the actor's
		// texture is refreshed on every call.
		McqImageActor image = getScience2DController().getView().findActor(component.name);
		if (image != null) image.setTextureRegion(AbstractLearningGame.getTextureRegion(component.texture));
		return image;
	}

	/** Finds the question image and, for an answer grid, one answer image per cell. */
	public void createQuestionAndAnswers() {
		question = getImageActor(0);
		answers = null;
		McqImageActor answerImage = getImageActor(1);
		// A grid needs a second image and a single options entry. Each cell gets its own actor,
		// sharing the template's body and texture region.
		if (answerImage != null && tutorData.options.length == 1) {
			answers = new McqImageActor[getNumOptions()];
			for (int i = 0; i < answers.length; i++) {
				answers[i] = new McqImageActor(answerImage.getBody(), answerImage.getTextureRegion());
			}
		}
	}

	public McqImageActor getQuestion() {
		return question;
	}

	public McqImageActor[] getAnswers() {
		return answers;
	}

	/** A new take of the question: nothing ticked, not graded and not yet seen. */
	public void clearAnswer() {
		checked = new boolean[checked.length];
		success = null;
		timeElapsed = 0;
	}

	public void setChecked(int option, boolean isChecked) {
		checked[option] = isChecked;
	}

	public boolean isAttempted() {
		for (boolean b : checked) {
			if (b) return true;
		}
		return false;
	}

	/**
	 * A mask shorter than the options counts the missing positions as wrong answers. With mask
	 * "01" and four options, options 2 and 3 pass only if left unticked.
	 */
	private boolean isCorrect(int displayedOption) {
		int option = permutation[displayedOption];
		return option < tutorData.answermask.length() && tutorData.answermask.charAt(option) == '1';
	}

	/** Grades the checked options; with showResult marks them and shows the learning. */
	public void evaluateResult(boolean showResult) {
		// An untouched question stays ungraded: success stays null and no stats are recorded.
		if (!isAttempted()) return;
		boolean correct = true;
		for (int i = 0; i < permutation.length; i++) {
			// Grading is all or nothing: every position must match. Mask "0110" is passed only
			// when exactly options 1 and 2 are ticked.
			if (checked[i] != isCorrect(i)) correct = false;
		}
		success = correct;
		if (!showResult) {
			// Graded at the end of a mock exam: answered, right or wrong, it counts in the exam's grade
			registerResult(correct, false);
			// Index 2 of the stats is progress, so the question counts as fully done.
			getStats()[2] = 100;
			getParentTutor().recordStats();
		} else {
			McqActor mcqActor = getTutorHelper().getMcqActor();
			for (int i = 0; i < permutation.length; i++) {
				// Marks only ticked options and the right ones, so a wrong option that was never
				// ticked stays unmarked.
				if (checked[i] || isCorrect(i)) mcqActor.setResult(i, isCorrect(i));
			}
			List<String> learnings = getLearnings();
			// Only the first learning is shown.
			if (!learnings.isEmpty()) {
				mcqActor.displayLearning(new ActiveText(this, learnings.get(0),
						getScience2DController().getRules(), getTutorHelper().getSkin(),
						McqActor.FixtureMcqOptionTable, false));
			}
		}
	}

	@Override
	public void teach() {
		super.teach();
		Guru guru = getScience2DController().getGuru();
		McqActor mcqActor = getTutorHelper().getMcqActor();
		// After a mock exam is submitted, its questions are shown for review
		mcqActor.enableQuestionPanel(guru, getParentTutor(), mcqActor.getMode() == McqActor.Mode.MockExamReview
				? McqActor.Mode.MockExamReview : guru.getMcqMode());
		List<Table> optionList = new ArrayList<Table>();
		for (String option : tutorData.options) {
			optionList.add(new ActiveText(this, option, getScience2DController().getRules(),
					getTutorHelper().getSkin(), McqActor.FixtureMcqOptionTable, false));
		}
		Table headerTable = null;
		// header must be non-null. An empty array means no header row.
		if (tutorData.header.length > 0) {
			headerTable = new Table(getTutorHelper().getSkin());
			for (String header : tutorData.header) {
				headerTable.add(new Label(header, getTutorHelper().getSkin(),
						McqActor.FixtureMcqOptionTable.getStyleName(), Fixture.TEXT_COLOR)).expandX();
			}
		}
		// The actor gets references to the very checked and permutation arrays that evaluateResult
		// grades from.
		mcqActor.setUp(this, getSubTopic().name(), headerTable, optionList, checked, permutation);
	}

	/** An option was chosen: in normal and contest modes the answer is graded at once. */
	@Override
	public void systemReadyToFinish(ITutor child, boolean success) {
		// Ignored unless the tutor is Teaching and at least one option is ticked. That same check
		// means evaluateResult always sets success before it is read below.
		if (getState() != TutorState.Teaching || !isAttempted()) return;
		evaluateResult(true);
		// Locks the options after grading.
		getTutorHelper().getMcqActor().setDisabled(true);
		// The graded result goes to the parent in place of the success argument.
		super.systemReadyToFinish(child, Boolean.TRUE.equals(this.success));
	}

	/** Releases the images of the question. */
	@Override
	public void disposeAssets() {
		// Unloads only Image textures, and only those named.
		if (tutorData.components == null) return;
		for (TutorData.Component component : tutorData.components) {
			if (IMAGE.equals(component.type) && component.texture != null) {
				AbstractLearningGame.getInstance().getAssetManager().unload(component.texture);
			}
		}
	}
}
