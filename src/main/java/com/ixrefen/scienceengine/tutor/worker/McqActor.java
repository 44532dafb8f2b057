/*
 * Shows one question at a time in a scene2d table: a goal table, an optional question image, a
 * citation line, reusable option buttons and a cell for learning content, all inside a vertically
 * scrolling pane. setUp runs once per question. It clears the option buttons, releases the
 * previous question's assets, asks the McqTutor to build its question and answers, then fills in
 * progress, citations, the image and the options before re-sizing and re-positioning the inner
 * table. The eight option buttons are created once in a ButtonGroup and share one OptionListener,
 * whose tutor field decides whether a check change reaches a tutor. enableQuestionPanel switches
 * among the four modes, which start countdown timers, show or hide the next and submit buttons,
 * and turn touch on the options on or off.
 */
package com.ixrefen.scienceengine.tutor.worker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.dialogs.LaunchDialog;
import com.ixrefen.scienceengine.app.dialogs.MessageDialog;
import com.ixrefen.scienceengine.app.dialogs.QuestionsPanel;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.Fixture.XAlign;
import com.ixrefen.scienceengine.app.fixtures.Fixture.YAlign;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.ReviewScreen;
import com.ixrefen.scienceengine.app.utils.Format;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.McqImageActor;
import com.ixrefen.scienceengine.core.view.WorkaroundScrollPane;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.Assessment;
import com.ixrefen.scienceengine.tutor.Guru;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.ITutor.TutorState;
import com.ixrefen.scienceengine.tutor.ITutor.Unit;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.TutorUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Status, score and time labels are placed by fixtures, while the question content sits in the
 * scroller below a top pad the height of the question panel.
 */
public class McqActor extends Table {
	/**
	 * In Normal and Contest modes each option change also calls systemReadyToFinish on the tutor;
	 * the two mock exam modes only record the check.
	 */
	public static enum Mode {Normal, MockExam, MockExamReview, Contest};
	private Mode mode = Mode.Normal;
	/**
	 * Used both to position the inner table after each setUp and, through its Y offset, as the
	 * height limit when sizing the question image.
	 */
	private static final Fixture FixtureMcqTable = new Fixture("",
			FixtureType.Scale, XAlign.CENTER(20), YAlign.TOP(150), 0f, 0f, -1, Color.WHITE);
	private static final Fixture FixtureCitation = 
			new Fixture("$Citation", FixtureType.NoWrapLabel, null, null, 0, 0, -1, Fixture.GRAY_TEXT_COLOR, "default-tiny");
	/**
	 * Its width and height are the base size for option buttons, the header row and the bottom
	 * spacing between option rows.
	 */
	private static final Fixture FixtureMcqOption = new Fixture("$McqOption",
			FixtureType.McqOption, XAlign.CENTER(0f), YAlign.MIDDLE(160), 1200f, 35f,
			-1, Fixture.TEXT_COLOR);
	/**
	 * Only its width is read here, to pick the number of text option columns.
	 */
	public static final Fixture FixtureMcqOptionTable = new Fixture("$McqOptionTable",
			FixtureType.Label, XAlign.CENTER(0f), YAlign.MIDDLE(160), 1200f, 0f,
			-1, Fixture.TEXT_COLOR, "default-normal");
	private static final Fixture FixtureStatus = new Fixture(
			"McqActor.$McqProgressInfo", FixtureType.Label, XAlign.LEFT(32),
			YAlign.TOP(202), 200f, 60f, -1, Fixture.GRAY_TEXT_COLOR, "title-big");
	private static final Fixture FixtureProgress = new Fixture(
			"McqActor.$McqCorrectInfo", FixtureType.NoWrapLabel, XAlign.LEFT(32),
			YAlign.BOTTOM(32), 0, 0, -1, Fixture.GRAY_TEXT_COLOR, "default-normal");
	private static final Fixture FixtureProgressTime = new Fixture(
			"McqActor.$McqTimeInfo", FixtureType.Label, XAlign.RIGHT(44),
			YAlign.TOP(202), 0, 60f, -1, Fixture.GRAY_TEXT_COLOR, "title-big");
	public static final Fixture FixtureMcqQuestionPanel = new Fixture("",
			FixtureType.Scale, XAlign.CENTER(0), YAlign.TOP(0), 2048f, 94f, -1, Color.WHITE);
	/**
	 * Mark shown on an option once setResult is called; its checked state records whether the
	 * option was correct.
	 */
	private static final Fixture FixtureCorrection = new Fixture("$correction",
			FixtureType.ImageButton, XAlign.LEFT(0), YAlign.BOTTOM(0), 58f, 58f,
			-1, Fixture.BAR_COLOR, null, "core/cross", "core/check");
	/**
	 * Buttons are created once; a permutation, option list or image grid with more entries than
	 * this would index past the button array.
	 */
	private static final int MAX_OPTIONS = 8;
	/**
	 * Multiplies the sliced answer tile size before it is converted to screen coordinates.
	 */
	private static final float PDF_SCALE = 1.3333333333f;
	
	/**
	 * Minimum check count is 0 and setUp sets the maximum to 1, so at most one option is checked
	 * and all may be clear.
	 */
	private ButtonGroup<McqOptionButton> optionButtons;
	private Drawable HeaderBackground;
	private Cell<Table> optionsTableCell; 
	private Table optionsTable;
	/**
	 * Filled from the tutor in setUp; the first entry's texture is sliced into tiles for image
	 * options, and disposeAssets removes these actors from their buttons.
	 */
	private McqImageActor[] ansChoices;
	/**
	 * Holds the question image or, when there is none, is kept at zero width and height so it
	 * takes no space.
	 */
	private Cell<McqImageActor> questionImageCell;

	private ScrollPane qaScroller;
	/**
	 * Shared by every option button; each button's change listener reads its tutor and mode.
	 */
	private OptionListener optionListener;
	private IDoneCallback<Boolean> gotoNext;
	private ITutor tutor;
	private QuestionsPanel questionsPanel;
	/**
	 * Emptied at the end of every setUp and filled by displayLearning.
	 */
	private Cell<Table> learningCell;
	private Table goal;
	private Table mcqTable;
	private Label status;
	private Label progressScore;
	private Label progressTime;
	private Label citationLabel;
	private TextButton nextButton;
	private TextButton submitReviewButton;

	/**
	 * The goal table must be assigned before createMcqTable runs, because that method adds it to
	 * the question table.
	 */
	public McqActor(Table gameGoalReview, TextButton nextButton, Skin skin, IDoneCallback<Boolean> gotoNext) {
		super(skin);
		this.nextButton = nextButton;
		this.gotoNext = gotoNext;
		HeaderBackground = AbstractLearningGame.newDrawable(new PixmapSpec(Color.LIGHT_GRAY));
		nextButton.getLabel().setAlignment(Align.bottom | Align.right, Align.right);
		FixtureFactory.populateComponent(nextButton, null, Fixture.Acknowledge, skin);
		
		this.goal = gameGoalReview;
		optionListener = createListener(skin);
		// The actor fills the viewport below the top review bar.
		setSize(ScreenCoords.VIEWPORT_WIDTH,
				ScreenCoords.VIEWPORT_HEIGHT - Fixture.TopBarReview.getHeight());
		optionsTable = new Table();
		
		createProgressInfo(skin);
		citationLabel = (Label) FixtureFactory.populateComponent(null, null, FixtureCitation, getSkin());
		
		top();
		// Leaves room at the top for the questions panel that enableQuestionPanel adds later.
		padTop(McqActor.FixtureMcqQuestionPanel.getHeight());
		mcqTable = createMcqTable(citationLabel);
		qaScroller = new WorkaroundScrollPane(mcqTable, skin, "clear");
		qaScroller.setScrollbarsOnTop(true);
		// Horizontal scrolling is off and vertical scrolling is on, so long content scrolls
		// vertically only.
		qaScroller.setScrollingDisabled(true, false);
		qaScroller.setWidth(ScreenCoords.VIEWPORT_WIDTH);
		qaScroller.setFadeScrollBars(true);
		row();
		add(qaScroller).width(qaScroller.getWidth()).expandY().fillY();
		row();
		// Sends the scroller to the back so the status labels and questions panel draw over it.
		qaScroller.toBack();
		debug();
	}

	private void createProgressInfo(Skin skin) {
		// add progress info at top of screen
		status = (Label) FixtureFactory.populateComponent(this, null, FixtureStatus, skin);
		status.setAlignment(Align.left, Align.left);
		progressScore = (Label) FixtureFactory.populateComponent(this, null, FixtureProgress, skin);
		progressScore.setVisible(true);
		progressTime = (Label) FixtureFactory.populateComponent(this, null, FixtureProgressTime, skin);
		progressTime.setAlignment(Align.right, Align.right);
		progressTime.setVisible(false);
	}

	/**
	 * The index is the button number, 0 to 7, not the shuffled option index.
	 */
	public boolean isChecked(int i) {
		return optionButtons.getButtons().get(i).isChecked();
	}
	private OptionListener createListener(Skin skin) {
		// Start positions only: option i sits 2 × option height below the first, so with a height
		// of 35 the second button is 70 lower. The layout methods later re-add or re-place them.
		float y = FixtureMcqOption.getY(ScreenCoords.VIEWPORT_HEIGHT, FixtureMcqOption.getHeight());
		optionButtons = new ButtonGroup<McqOptionButton>();
		final OptionListener listener = new OptionListener();
		for (int i = 0; i < MAX_OPTIONS; i++) {
			McqOptionButton optionButton = new McqOptionButton(skin, "mcq-simple", i, listener);
			optionButton.setSize(FixtureMcqOption.getWidth(), FixtureMcqOption.getHeight());
			optionButton.setPosition(FixtureMcqOption.getX(ScreenCoords.VIEWPORT_WIDTH, FixtureMcqOption.getWidth()), y - 2 * FixtureMcqOption.getHeight() * i);			
			optionButtons.add(optionButton);
		}
		// Lets every option be unchecked, which setUp needs when it clears the buttons.
		optionButtons.setMinCheckCount(0);
		return listener;
	}

	private static String getMsg(String msgId, Object... args) {
		return AbstractLearningGame.getMsg().getMessage(msgId, args);
	}

	/**
	 * checked must have at least permutation.length entries, and permutation[j] selects which
	 * option table button j shows. Old assets are released before the new tutor is stored, so
	 * disposeAssets reaches the previous tutor.
	 */
	public void setUp(final McqTutor tutor, String subtopic, Table headerTable, final List<Table> optionList, boolean[] checked, int[] permutation) {
		optionButtons.setMaxCheckCount(1);
		Array<McqOptionButton> buttons = optionButtons.getButtons();
		// Set to null to prevent any stale tutor from doing something
		optionListener.tutor = null;
		// With the listener's tutor already null, the change events fired by unchecking here are
		// not forwarded to any tutor.
		for (int i = 0; i < buttons.size; i++) {
			buttons.get(i).setChecked(false);
		}
		disposeAssets();
		this.tutor = tutor;
		// Must come before getAnswers, getCitation and getQuestion, which read what it builds.
		tutor.createQuestionAndAnswers();
		ansChoices = tutor.getAnswers();
		optionListener.setTutor(tutor, mode);

		showCitations(tutor.getCitation());
		showProgress(tutor);
		// The old image is removed first because showQuestionImage measures the table's minimum
		// height, which must not include the previous image.
		questionImageCell.setActor(null);
		questionImageCell.width(0).height(0);
		showQuestionImage(tutor.getQuestion());
		setOptions(tutor, headerTable, optionList, checked, permutation, buttons, tutor.getQuestion());
		// Validating first makes the preferred size reflect the new content before the table is
		// sized and positioned.
		mcqTable.validate();
		
		mcqTable.setSize(mcqTable.getPrefWidth(), mcqTable.getPrefHeight());
		FixtureFactory.positionComponent(FixtureMcqTable, this, mcqTable);
		qaScroller.setScrollY(0);
		// Both mock exam modes show the next button; only the review mode locks the options
		// against touch.
		if (mode == Mode.MockExam) {
			nextButton.setVisible(true);
			setDisabled(false);
		} else if (mode == Mode.MockExamReview) {
			nextButton.setVisible(true);
			setDisabled(true);
		} else {
			setDisabled(false);			
		}
		learningCell.setActor(null);
	}

	/**
	 * Produces a comma-separated, upper-cased list of distinct citation keys. For example
	 * "ab-cd-ef-gh" and "ab-cd-ef-ij" both reduce to "ab-cd-ef" and show once as "AB-CD-EF". A
	 * citation with no dash is dropped.
	 */
	private void showCitations(String[] citations) {
		// Remove duplicate citations and concat - eliminate part citation
		Set<String> citationSet = new HashSet<String>();
		for (String citation: citations) {
			String[] sections = citation.split("-");
			if (sections.length >= 2) {
				// Keeps the first three dash-separated sections as the citation key, so citations
				// sharing those sections show once. With only two sections both are kept as the key.
				String partCitation = sections[0] + "-" + sections[1]
						+ (sections.length >= 3 ? "-" + sections[2] : "");
				if (!citationSet.contains(partCitation)) {
					citationSet.add(partCitation);
				}
			}
		}
		// HashSet.toString gives "[a, b]", so the substring strips the brackets; an empty set
		// gives an empty label. Entries follow hash order, not input order.
		String citationStr = citationSet.toString().toUpperCase();
		citationLabel.setText(citationStr.substring(1, citationStr.length() - 1));
	}

	/**
	 * Starts at the option width plus padding with the height kept in proportion: a 400 × 200
	 * region at width W gets height W/2. If that would push the table past the fixture's top
	 * offset, the height shrinks to the larger of 75% or the remaining space. It is then capped at
	 * 3 × screen scale of the native size and at 75% of that. With scale 1, a 100 × 50 region ends
	 * no larger than 225 × 112.5.
	 */
	private void showQuestionImage(McqImageActor questionImage) {
		if ((questionImage != null) && (questionImage.getTextureRegion() != null)) {
			TextureRegion questionTextureRegion = questionImage.getTextureRegion();
			float w = FixtureMcqOption.getWidth() + ScreenCoords.padX(150);
			float h = (questionTextureRegion.getRegionHeight()*w)/questionTextureRegion.getRegionWidth();
			float vh = ScreenCoords.VIEWPORT_HEIGHT;
			if ((mcqTable.getMinHeight() + h) > (FixtureMcqTable.getY(vh, 0))) {
				h = Math.max(h*0.75f, FixtureMcqTable.getY(vh, 0) - mcqTable.getMinHeight());
				w = (questionTextureRegion.getRegionWidth()*h)/questionTextureRegion.getRegionHeight();
			}
			float scale = 3 * ScreenCoords.getScale();			
			if (w > (questionTextureRegion.getRegionWidth() * scale)) {
				h = questionTextureRegion.getRegionHeight() * scale;				
				w = questionTextureRegion.getRegionWidth() * scale;
			}
			if (h > (questionTextureRegion.getRegionHeight() * scale * 0.75f)) {
				h = (questionTextureRegion.getRegionHeight() * scale * 0.75f);				
				w = questionTextureRegion.getRegionWidth() * scale * 0.75f;
			}
			questionImage.setSize(w, h);
			questionImageCell.width(w).height(h);
			questionImage.setVisible(true);
			questionImageCell.setActor(questionImage);
		} else {
			questionImageCell.setActor(null);
			questionImageCell.width(0).height(0); 
		}
	}

	/**
	 * Counts over all children of the parent tutor; isSuccess of null means not yet attempted.
	 * With children TRUE, FALSE and null, the score shows 1 correct, 1 wrong and 2 attempted.
	 */
	private void showProgress(McqTutor tutor) {
		ITutor parentTutor = tutor.getParentTutor();
		int numCorrect = 0, numAttempted = 0;
		for (ITutor child: parentTutor.getChildTutors()) {
			if (Boolean.TRUE.equals(child.isSuccess())) {
				numCorrect++;
			}
			if (child.isSuccess() != null) {
				numAttempted++;
			}
		}
		int totalQuestions = parentTutor.getChildTutors().size();
		status.setText(getMsg("MCQ.ProgressInfo", parentTutor.getActiveChildIndex()+1,
				totalQuestions));
		progressScore.setText(getMsg("MCQ.CorrectInfo",
				numCorrect, numAttempted-numCorrect, numAttempted));
		progressScore.setHeight(progressScore.getPrefHeight());
		FixtureFactory.reinitializeComponent(FixtureProgress, progressScore);
		progressScore.toBack();
		// In either mock exam mode the next button is disabled on the last question, and its
		// acknowledge child is then removed.
		nextButton.setDisabled(((mode == Mode.MockExam) || (mode == Mode.MockExamReview))
				&& ((parentTutor.getActiveChildIndex() + 1) == totalQuestions));
		if (nextButton.isDisabled()) {
			Actor autoAck = nextButton.findActor(Fixture.Acknowledge.name());
			if (autoAck != null) {
				autoAck.remove();
			}
		}
	}

	/**
	 * Rows, top to bottom: a white question table holding the goal, the image cell and citations;
	 * the options table; an expanding empty row; and the learning cell.
	 */
	private Table createMcqTable(Label citationLabel) {
		final Table mcqTable = new Table(getSkin());
		mcqTable.defaults().pad(0);
		Table questionTable = new Table();
		questionTable.padLeft(ScreenCoords.VIEWPORT_WIDTH/2 - Fixture.GoalReview.getWidth()/2);
		questionTable.pad(0);
		float pad = ScreenCoords.getScaledX(108);
		questionTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Color.WHITE)));
		mcqTable.add(questionTable).width(ScreenCoords.VIEWPORT_WIDTH).left();
		mcqTable.row();
		questionTable.add(goal).padTop(pad).left().padBottom(ScreenCoords.padY(50));
		questionTable.row();
		// Keeps one option height of space between the question image and the citation.
		questionImageCell = questionTable.add().spaceBottom(FixtureMcqOption.getHeight());
		questionTable.row();
		questionTable.add(citationLabel).left().padBottom(ScreenCoords.padY(32));
		questionTable.row();
		optionsTableCell = mcqTable.add(optionsTable).padTop(ScreenCoords.padY(50)).width(Fixture.GoalReview.getWidth()+pad);
		mcqTable.row();
		mcqTable.add().expandY().fillY(); // Just so that there is some vertical space for learning component
		mcqTable.row();
		learningCell = mcqTable.add(new Table()).padBottom(ScreenCoords.padY(32)).padTop(ScreenCoords.padY(32));
		mcqTable.setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT - 
				McqActor.FixtureMcqQuestionPanel.getHeight() - Fixture.TopBarReview.getHeight());
		return mcqTable;
	}

	/**
	 * Image options use marker buttons placed on the question image. More than one option table
	 * gives a text grid, and exactly one is read as an image-grid spec. An empty list leaves the
	 * options table as it was. Only the non-marker branch re-sizes the cell and restores the
	 * visibility and checked state of buttons 0 to permutation.length − 1.
	 */
	private void setOptions(McqTutor tutor, Table headerTable, List<Table> optionList, boolean[] checked,
			int[] permutation, Array<McqOptionButton> buttons, McqImageActor questionImage) {
		if (tutor.isImageOptions()) {
			optionsTable.clear();
			layoutMarkerButtons(optionList, permutation, buttons, questionImage);
		} else {
			if (optionList.size() > 1) {
				optionsTable.clear();
				layoutTextButtons(headerTable, optionList, permutation, buttons);
			} else if (optionList.size() == 1) {
				optionsTable.clear();				
				layoutImageButtons(optionList.get(0), permutation, buttons);
			}
			optionsTableCell.width(optionsTable.getPrefWidth()).height(optionsTable.getPrefHeight());
			for (int i = 0; i < permutation.length; i++) {
				McqOptionButton optionButton = buttons.get(i);
				optionButton.setVisible(true);
				optionButton.setChecked(checked[i]);
			}
		}
	}

	private void layoutMarkerButtons(List<Table> optionList, int[] permutation,
			Array<McqOptionButton> buttons, McqImageActor questionImage) {
		// The question image positions the buttons; this loop only fills their content and places
		// the correction marks.
		questionImage.layoutMarkerButtons(buttons);
		for (int j = 0; j < permutation.length; j++) {
			McqOptionButton optionButton = buttons.get(j);
			optionButton.optionText.setVisible(true);
			optionButton.optionText.clear();
			optionButton.optionText.add(optionList.get(permutation[j]));
			// Sits at the button's right edge, nudged 10 padded units outward and centred
			// vertically, hidden until setResult.
			optionButton.correction.setPosition(
					optionButton.getWidth() - optionButton.correction.getWidth() + ScreenCoords.padX(10),
					optionButton.getHeight()/2 - optionButton.correction.getHeight()/2);
			optionButton.correction.setVisible(false);
		}
	}

	/**
	 * The column count comes from the widest option: under a quarter of the table width less
	 * padding gives 4, under a half gives 2, otherwise 1. Ignoring scaling, with width 1200 and
	 * padding 100, widths below 200 give 4 columns and below 500 give 2.
	 */
	private void layoutTextButtons(Table headerTable, List<Table> optionList, int[] permutation,
			Array<McqOptionButton> buttons) {
		float spacing = ScreenCoords.padX(70);
		if (headerTable != null) {
			headerTable.setBackground(HeaderBackground);
			optionsTable.add(headerTable).width(FixtureMcqOption.getWidth() + spacing)
			.spaceBottom(FixtureMcqOption.getHeight());
			optionsTable.row();			
		}
		float maxWidth = 0;
		for (Table option: optionList) {
			maxWidth = Math.max(maxWidth, option.getPrefWidth());
		}
		int cols = 1;
		if (maxWidth < (FixtureMcqOptionTable.getWidth()/4 - ScreenCoords.padX(100))) {
			cols = 4;
			// When every option has zero preferred width the spacing turns negative: 70 becomes
			// −175, which narrows each button.
			if (maxWidth == 0) spacing *= -2.5;
		} else if (maxWidth < (FixtureMcqOptionTable.getWidth()/2 - ScreenCoords.padX(100))) {
			cols = 2;
		}
		// Options fill rows left to right, cols per row, and the last row may be short.
		for (int i = 0; i < optionList.size(); i+=cols) {
			for (int j = i; j < i+cols && j < optionList.size(); j++) {
				McqOptionButton optionButton = buttons.get(j);
				Table table = optionButton.optionText;
				table.clear();
				table.add(optionList.get(permutation[j]));
				// Each button takes its column share of the option width plus spacing, and its
				// height follows the text's preferred height plus padding.
				optionButton.setWidth((FixtureMcqOption.getWidth()/cols) + spacing);
				optionButton.optionText.setVisible(true);
				optionButton.optionText.setX(optionButton.optionText.getPrefWidth()/2);
				optionButton.optionText.setY(optionButton.optionText.getPrefHeight()/2+ScreenCoords.padY(5));
				optionButton.setHeight(optionButton.optionText.getPrefHeight() + ScreenCoords.padY(15));
				optionButton.validate();
				optionButton.correction.setPosition(
						optionButton.getWidth() - optionButton.correction.getWidth() + ScreenCoords.padX(10),
						optionButton.getHeight()/2 - optionButton.correction.getHeight()/2);
				optionButton.correction.setVisible(false);
				// The last column of a full row gets no right padding so the row does not
				// overhang.
				float padRight = j==(i+cols-1) ? 0 : ScreenCoords.padX(80);
				optionsTable.add(optionButton).width(optionButton.getWidth()).padRight(padRight)
					.height(optionButton.getHeight())
					.spaceBottom(FixtureMcqOption.getHeight());
			}
			optionsTable.row();
		}
		if (headerTable != null) {
			// Header images are stretched to the whole options table height and shifted down, so
			// they extend from the header across the options below it.
			for (int i = 0; i < headerTable.getChildren().size; i++) {
				Actor child = headerTable.getChildren().get(i);
				if (child instanceof Image) {
					child.setHeight(optionsTable.getPrefHeight());
					child.setY(-child.getHeight() + headerTable.getPrefHeight());
				}
			}
			// Make header visible over text
			headerTable.toFront();
		}
	}

	/**
	 * True only for one or more ASCII digits after trimming; signs, spaces inside, decimals and
	 * empty strings return false.
	 */
	private boolean isNumeric(String str) {
		String s = str.trim();
		if (s.length() == 0) return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Descends through first children until it reaches a non-Group actor, then returns that
	 * label's trimmed text, or an empty string if it is not a Label.
	 */
	private String getImageSpec(Group group) {
		Actor actor = group;
		while (actor instanceof Group) {
			actor = ((Group)actor).getChildren().get(0);
		}
		if (actor instanceof Label) {
			return ((Label)actor).getText().toString().trim();
		} else {
			return "";
		}
	}
	
	/**
	 * Reads the grid shape from a spec such as "Image:2:3" (2 rows, 3 columns). Otherwise it logs
	 * and infers from the first answer image: wider than twice its height gives 1×4, taller than
	 * twice its width gives 4×1, anything else 2×2. A 900 × 300 image becomes 1×4. rows × cols
	 * must not exceed the answer actors or the eight buttons.
	 */
	private void layoutImageButtons(Table imageSpecTable, int[] permutation,
			final Array<McqOptionButton> buttons) {
		String imageSpec = getImageSpec(imageSpecTable);
		int rows = 0;
		int cols = 0;
		String[] spec = imageSpec.split(":");
		if (spec.length < 3 || !("Image".equals(spec[0]) &&
				isNumeric(spec[1]) && isNumeric(spec[2]))) {
			Gdx.app.error("com.ixrefen.scienceengine", "McqActor: Inferring image options: " + imageSpec);
		} else {
			rows = Integer.parseInt(spec[1]);
			cols = Integer.parseInt(spec[2]);
		}
		// Without answers or a texture nothing is laid out, and the options table stays empty
		// after setOptions cleared it.
		if (ansChoices == null) return;		
		TextureRegion ansTextureRegion = ansChoices[0].getTextureRegion();
		if (ansTextureRegion == null) return;
		int width = ansTextureRegion.getRegionWidth();
		int height = ansTextureRegion.getRegionHeight();
		if (rows == 0) {
			if (width > height*2) {
				rows = 1; cols = 4; // Try 1x4
			} else if (height > width*2) {
				rows = 4; cols = 1; // Try 4x1
			} else {
				cols = 2; rows = 2;
			}
		}
		// Integer division drops leftover pixels: a 901-pixel width split into 4 columns gives
		// 225-pixel tiles.
		TextureRegion[][] choices = ansTextureRegion.split(width/cols, height/rows);
		int textureWidth = width/cols;
		int textureHeight = height/rows;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				int index = i*cols + j;
				McqOptionButton optionButton = buttons.get(index);
				// Button index shows tile permutation[index], read row-major: with 2 columns,
				// permutation value 3 gives row 1, column 1.
				int r = permutation[index]/cols;
				int c = permutation[index] % cols;
				ansChoices[index].setPosition(ScreenCoords.padX(30), ScreenCoords.padX(10));
				optionButton.addActor(ansChoices[index]);
				// The tile's column and its row counted from the bottom are passed along with the
				// tile size.
				ansChoices[index].splitTextureRegion(choices[r][c], 
						c, rows-r-1, textureWidth, textureHeight);
				ansChoices[index].setSize(ScreenCoords.getScaledX(textureWidth * PDF_SCALE), 
						ScreenCoords.getScaledY(textureHeight * PDF_SCALE));
				optionButton.setSize(ansChoices[index].getWidth() + ScreenCoords.padX(70), 
						ansChoices[i].getHeight() + ScreenCoords.padY(20));
				
				optionButton.optionText.setVisible(false);
				float padRight;
				// For a single row the mark is centred above the button; for grids it sits at the
				// right edge with wider column padding.
				if (rows == 1) {
					optionButton.correction.setPosition(
							optionButton.getWidth()/2 - optionButton.correction.getWidth()/2,
							optionButton.getHeight() - optionButton.correction.getHeight()/2 + ScreenCoords.padY(50));					
					padRight = ScreenCoords.padX(20);
				} else {
					optionButton.correction.setPosition(
							optionButton.getWidth() - optionButton.correction.getWidth() + ScreenCoords.padX(50),
							optionButton.getHeight()/2 - optionButton.correction.getHeight()/2);
					padRight = ScreenCoords.padX(100);
				}
				optionButton.correction.setVisible(false);
				optionsTable.add(optionButton).width(optionButton.getWidth())
					.height(optionButton.getHeight())
					.padRight(padRight)
					.spaceBottom(FixtureMcqOption.getHeight());
			}
			optionsTable.row();
		}
	}

	/**
	 * Only touch handling changes; checked states and appearance stay as they are.
	 */
	public void setDisabled(boolean disabled) {
		// Disable options button group
		for (Button button: optionButtons.getButtons()) {
			button.setTouchable(disabled ? Touchable.disabled : Touchable.enabled);
		}
	}

	/**
	 * i is the button index. The mark's checked state is changed only when it differs from
	 * correct, and the mark is then shown.
	 */
	public void setResult(int i, boolean correct) {
		McqOptionButton button = optionButtons.getButtons().get(i);
		Button b = button.correction;
		if (b.isChecked() != correct) {
			b.setChecked(correct);
		}
		b.setVisible(true);
	}
	/**
	 * Removes the answer actors from their buttons and drops them, then lets the current tutor
	 * release its own assets.
	 */
	public void disposeAssets() {
		if (questionImageCell.getActor() != null) {
			questionImageCell.setActor(null);
		}

		if (ansChoices != null) {
			for (Actor actor: ansChoices) {
				actor.remove();
			}	
			ansChoices = null;
		}
		if (tutor != null) {
			tutor.disposeAssets();
		}
	}

	/**
	 * Does nothing when the mode is unchanged, so a first call with Normal adds no panel. Each
	 * real change adds a new QuestionsPanel.
	 */
	public void enableQuestionPanel(Guru guru, ITutor reviewTutor, Mode mode) {
		if (this.mode != mode) {
			questionsPanel = new QuestionsPanel(guru, reviewTutor, getSkin());
			addActor(questionsPanel);
			FixtureFactory.reinitializeComponent(FixtureMcqQuestionPanel, questionsPanel);
			setMode(mode);
		}
	}

	/**
	 * The listener receives the mode too, so option changes follow the new rules. The setup
	 * methods look up the submit button from the stage root, so this actor must already be on a
	 * stage.
	 */
	private void setMode(Mode mode) {
		this.mode = mode;
		optionListener.setMode(mode);
		switch (mode) {
		case Normal: setupNormalMode(); break;
		case MockExam: setupMockExamMode(); break;
		case MockExamReview: setupMockExamReviewMode(); break;
		case Contest: setupContestMode(); break;
		}
		
		questionsPanel.setMode(mode);
	}
	
	public Mode getMode() {
		return mode;
	}
	
	/**
	 * Each question gets its own allotted time, and the timer runs once per question. The first
	 * action polls until time runs out, then the second calls gotoNext. With 60 seconds allotted
	 * and 59.6 elapsed, rounding gives 60 and zero time left, so the step finishes.
	 */
	private void setupContestMode() {
		progressTime.setVisible(true);
		final int questionTime = TutorUtils.getAllottedSeconds(1);
		int numQuestions = questionsPanel.reviewTutor.getChildTutors().size();
		addAction(
			Actions.repeat(numQuestions, 
					Actions.sequence(			            
					new Action() { 
						@Override
						public boolean act(float delta) {
							boolean finished = false;
							// A null tutor keeps the countdown waiting instead of finishing.
							if (tutor != null) { // Not yet reset
						        float timeElapsed = tutor.getSimulationTimeElapsed();
						        int timeLeft = Math.max(0, questionTime - Math.round(timeElapsed));
								progressTime.setText(Format.formatTime(timeLeft));
								if (timeLeft <= 0) {
									finished = true;
								}
							}
							return finished;
						}
					}, 
					new Action() {
						@Override
						public boolean act(float delta) {
							gotoNext.done(true);
							return true;
						}
					})));
		progressScore.setVisible(true);
		submitReviewButton = (TextButton) getStage().getRoot().findActor(Fixture.SubmitButtonReview.name());
		submitReviewButton.setVisible(false);
		setDisabled(false);
	}
	
	private void setupNormalMode() {
		progressTime.setVisible(false);
		progressScore.setVisible(true);
		submitReviewButton = (TextButton) getStage().getRoot().findActor(Fixture.SubmitButtonReview.name());
		submitReviewButton.setVisible(false);
		setDisabled(false);
	}

	/**
	 * One countdown covers the whole exam using the total allotted time for all questions. When it
	 * reaches zero, a time-up dialog appears whose OK submits the test.
	 */
	private void setupMockExamMode() {
		nextButton.clearActions();
		progressScore.setVisible(false);
		progressTime.setVisible(true);
		final int totalTime = TutorUtils.getAllottedSeconds(questionsPanel.reviewTutor.getChildTutors().size());
		progressTime.setText(Format.formatTime(totalTime));
		progressTime.setWidth(progressTime.getPrefWidth());
		FixtureFactory.reinitializeComponent(FixtureProgressTime, progressTime);
		addAction(Actions.sequence(
				new Action() { 
					@Override
					public boolean act(float delta) {
						boolean finished = false;
						if (tutor != null) { // Not yet reset
					        float timeElapsed = tutor.getSimulationTimeElapsed();
					        int timeLeft = Math.max(0, totalTime - Math.round(timeElapsed));
							progressTime.setText(Format.formatTime(timeLeft));
							if (timeLeft <= 0) {
								finished = true;
							}
						}
						return finished;
					}
				}, 
				new Action() {
					@Override
					public boolean act(float delta) {
						new MessageDialog(getSkin(), "ScienceEngine.Warning", getMsg("ReviewScreen.TimeUp"),
				        		"Message.OK", null, new IDoneCallback<Boolean>() {
							@Override
							public void done(Boolean bTerminate) {
								submitTest();
							}
						}).show(getStage());
						return true;
					}
				}));

		submitReviewButton = (TextButton) getStage().getRoot().findActor(Fixture.SubmitButtonReview.name());
		submitReviewButton.addListener(new CommandClickListener() {
			@Override
			public void doCommand() {
		        // Minutes left are taken modulo 60: 4500 seconds left gives 75 minutes, shown as
		        // 15.
		        float timeElapsed = tutor.getSimulationTimeElapsed();
		        int timeLeft = totalTime - Math.round(timeElapsed);
	        	int minutes = (timeLeft/60)%60;
				new MessageDialog(getSkin(), "ScienceEngine.Warning", getMsg("ReviewScreen.Submit",minutes),
						"Message.Yes", "Message.No", new IDoneCallback<Boolean>() {
					@Override
					public void done(Boolean bTerminateReview) {
						if (bTerminateReview) {
							submitTest();
						}
					}
				}).show(getStage());
			}
		});
		nextButton.setVisible(true);
		submitReviewButton.setVisible(true);
	}

	/**
	 * Clearing actions stops any running countdown. Each child is evaluated, and unanswered
	 * children, whose isSuccess is null, count as neither correct nor wrong.
	 */
	private void setupMockExamReviewMode() {
		clearActions();
		int numCorrect = 0, numWrong = 0;
		for (ITutor tutor: questionsPanel.reviewTutor.getChildTutors()) {
			McqTutor mcqTutor = (McqTutor) tutor;
			mcqTutor.evaluateResult(false);
			if (Boolean.TRUE.equals(mcqTutor.isSuccess())) {
				numCorrect++;
			}
			if (Boolean.FALSE.equals(mcqTutor.isSuccess())) {
				numWrong++;
			}
		}
		progressScore.setVisible(true);
		progressTime.setVisible(false);
		progressScore.setText(getMsg("MCQ.CorrectInfo",
				numCorrect, numWrong, numCorrect + numWrong));
		progressScore.setHeight(progressScore.getPrefHeight());
		FixtureFactory.reinitializeComponent(FixtureProgress, progressScore);
		setDisabled(true);

		nextButton.setVisible(true);
		submitReviewButton = (TextButton) getStage().getRoot().findActor(Fixture.SubmitButtonReview.name());
		submitReviewButton.setVisible(false);
	}

	/**
	 * Finishes the review tutor, switches to review mode, which evaluates every answer, and shows
	 * the report. A false result from the dialog returns the review screen to Normal mode and goes
	 * back. The completion event is sent once the dialog has been shown.
	 */
	private void submitTest() {
		ITutor reviewTutor = questionsPanel.reviewTutor;
		reviewTutor.childFinished();
		submitReviewButton.setVisible(false);
        setMode(Mode.MockExamReview);
 		List<Unit> unit = createMockExamReport(reviewTutor);
		String subject = getMsg(reviewTutor.getTopic().name() +
				".ShortName");
		new LaunchDialog(getMsg("MockExam.Results", subject),
				TutorType.Reviewer, unit, null, new IDoneCallback<Boolean>() {
			@Override
			public void done(Boolean result) {
				if (!result) {
					ReviewScreen reviewScreen = (ReviewScreen) AbstractLearningGame.
							getAbstractScreen();
					reviewScreen.setMcqMode(Mode.Normal);
					reviewScreen.goBack();
				}
			}
		}).show(getStage());
    	((AbstractTutor)reviewTutor).notifyEvent(CoreParameter.TutorComplete, false, true);		
	}

	/**
	 * Does nothing until a questions panel has been added.
	 */
	public void advance() {
		if (questionsPanel != null) {
			questionsPanel.advance();
		}
	}

	/**
	 * Each correct answer scores 1 and each wrong one −0.25, and unattempted questions are
	 * ignored: 8 correct and 4 wrong give 7.0. Returns two units, the score with its breakdown and
	 * the review text.
	 */
	private List<ITutor.Unit> createMockExamReport(ITutor reviewTutor) {
		int correct = 0;
		int wrong = 0;
		for (ITutor tutor: reviewTutor.getChildTutors()) {
			if (tutor.isSuccess() != null) {
				if (tutor.isSuccess()) {
					correct++;
				} else {
					wrong++; 
				}
			}
		}
		final float score = 1.0f*correct + (-0.25f*wrong);
		String grade = Assessment.getGrade(reviewTutor.getStats());
		String msg = getMsg("MockExam.Score", reviewTutor.getChildTutors().size(), grade, score);
		String msg1 = getMsg("MockExam.Breakup", correct, wrong);
		Unit unit1 = new Unit(msg, msg1);
		String msg2 = getMsg("MockExam.Review");
	    String msg3 = getMsg("MockExam.ReviewDetail");
	    Unit unit2 = new Unit(msg2, msg3);
		return Arrays.asList(unit1, unit2);
	}
	
	/**
	 * The scroller is laid out before scrolling so the new table's size is known. Scrolling to the
	 * content origin targets the bottom in scene2d's y-up coordinates, where the learning cell
	 * sits.
	 */
	public void displayLearning(Table activeText) {
		this.learningCell.setActor(activeText);
		activeText.setBackground(AbstractLearningGame.newDrawable("core9/outlinethick", true));
		activeText.setColor(Fixture.HINT_BORDER_COLOR);
		qaScroller.layout();
		qaScroller.scrollTo(0, 0, activeText.getPrefWidth(), activeText.getPrefHeight());		
	}

	/**
	 * McqOptionButton displays one of the options as text or as marker buttons.
	 * Text is laid out dynamically as per the amount of text for the current
	 * question.
	 * 
	 * The layout parameters of McqOptionButton are set by McqActor as above. 
	 */
	static class McqOptionButton extends CheckBox {
		/**
		 * Holds the option's content, either a text table or nothing for image options, where the
		 * answer actor is added to the button directly.
		 */
		private Table optionText;
		private Button correction;
		
		/**
		 * The name is the button's index in the group. optionNum, not the permuted option index,
		 * is what the change listener passes to the tutor.
		 */
		private McqOptionButton(Skin skin, String styleName, final int optionNum, final OptionListener listener) {
			super("", skin, styleName);
			getLabel().remove();
			float padX = ScreenCoords.padX(32), padY = ScreenCoords.padY(32);
			setName(String.valueOf(optionNum));
			getLabel().setAlignment(Align.left, Align.left);
			optionText = new Table();
			optionText.padLeft(padX).padRight(padY).padBottom(padY).padTop(padY);
			addActor(optionText);
			getStyle().up = AbstractLearningGame.newDrawable("core9/card", true);
			addListener(new ChangeListener() {
				
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// Checked buttons get a selection tint and unchecked ones return to white.
					McqOptionButton.this.setColor(isChecked() ? COLOR_SELECTED : Color.WHITE);
					AbstractLearningGame.getEventLogger().logEvent(actor, CoreParameter.Click, false);
					if (listener.tutor != null) {
						listener.tutor.setChecked(optionNum, isChecked());
						if ((listener.mode == Mode.Normal) || (listener.mode == Mode.Contest)) {
							listener.tutor.systemReadyToFinish(null, false);
						}
					}
				}

			});
			correction = (Button) FixtureFactory.populateComponent(this, null, FixtureCorrection, skin);
			correction.setColor(FixtureCorrection.getColor());
			correction.setVisible(false);
			addListener(listener);
		}
		
		@Override
		public void setSize (float width, float height) {
			super.setSize(width, height);
			if (optionText != null) {
				optionText.setPosition(width/2 + ScreenCoords.padX(32), height/2 + ScreenCoords.padY(5));
			}
		}
		@Override
		public void setWidth(float width) {
			setSize(width, getHeight());
		}
		
		static final Color COLOR_SELECTED = new Color(0xefefff88);
	}

	/**
	 * Shared state read by every option button; a null tutor, as set at the start of setUp, stops
	 * check changes from reaching any tutor.
	 */
	static class OptionListener extends CommandClickListener {
		McqTutor tutor;
		Mode mode;
		
		private OptionListener() {}
		
		/**
		 * Called from setUp after the new tutor has built its question, so forwarding resumes only
		 * for the current tutor.
		 */
		public void setTutor(McqTutor tutor, Mode mode) {
			this.tutor = tutor;
			this.mode = mode;
		}
		
		@Override
		public void doCommand() {
			if (tutor.getState() == TutorState.Finished) return;
		}

		/**
		 * Kept in step with the actor's mode by setMode.
		 */
		public void setMode(Mode mode) {
			this.mode = mode;
		}
	}

}
