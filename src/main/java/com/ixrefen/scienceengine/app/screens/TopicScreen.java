/*
 * Shows one topic's syllabus as a scrollable screen: a header with the topic name, description and
 * a completed-units count (or a search bar in search mode), then one section per subtopic with a
 * header, a progress bar, a grade and a row of tutor cards, and finally a whole-topic review card.
 * The first show builds the controller, the guru, the topic roots and the widget tree; every show
 * then re-syncs profiles and routes input through the stage before the camera controller. Cards
 * lock until the previous tutor is assessed highly enough, and a subtopic quiz card locks until
 * its learn and application tutors are done. The asset methods load and register named bundles
 * that dispose unloads again.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.dialogs.MessageDialog;
import com.ixrefen.scienceengine.app.dialogs.ScoreDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.services.loaders.AsyncTutorLoader;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.ScienceCameraInputController;
import com.ixrefen.scienceengine.core.view.WorkaroundScrollPane;
import com.ixrefen.scienceengine.tutor.ActiveText;
import com.ixrefen.scienceengine.tutor.Assessment;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.ProgressBar;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.TutorUtils;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopicScreen extends NavScreen {

	// Fixtures
	private static final Fixture FixtureCardLine = new Fixture("$Line",
			FixtureType.ColorImage, Fixture.XAlign.LEFT(0), Fixture.YAlign.BOTTOM(0),
			ScreenCoords.VIEWPORT_WIDTH * 2, -1f, -1, Color.LIGHT_GRAY);

	/**
	 * Lock icon placed near the top-left of a card that lockButton has wrapped.
	 */
	private static final Fixture FixtureLock = new Fixture("$Lock", FixtureType.Image,
			Fixture.XAlign.LEFT(30), Fixture.YAlign.TOP(33), 100, 100, -1, Fixture.LOCK_COLOR, "core/lock");
	private static final float RIGHT_HEADER_MARGIN = 40;

	private static final Fixture FixtureSubTopicHeader = new Fixture("", FixtureType.Button,
			null, null, ScreenCoords.CANONICAL_VIEWPORT_WIDTH, 148, 0, Color.WHITE, "white-title-big");
	private static final Fixture FixtureSubTopicName = new Fixture(
			"$SubTopicName", FixtureType.NoWrapLabel, Fixture.XAlign.LEFT(8 + HomeScreen.INTER_CARD_SPACE),
			Fixture.YAlign.BOTTOM(40), 0, 56, -1, Fixture.TEXT_COLOR, "title-big");

	/**
	 * Background fixture for the progress bar in each subtopic header; refreshProgressAndGrade
	 * finds the bar again through this fixture's name.
	 */
	private static final Fixture FixtureProgress = new Fixture("$ProgressBg",
			FixtureType.ColorImage, null, Fixture.YAlign.BOTTOM(56), 240f, 16f, 0,
			new Color(0xB8C2CCFF));
	/**
	 * Fill color handed to each subtopic header's ProgressBar.
	 */
	private static final Color BLOCK_COLOR = new Color(0xD0021BFF);

	/**
	 * Label that shows the letter grade; refreshProgressAndGrade finds it by this fixture's name
	 * and rewrites its text.
	 */
	private static final Fixture FixtureSubTopicGradeValue = new Fixture(
			"$GradeValue", FixtureType.NoWrapLabel, Fixture.XAlign.RIGHT(72),
			Fixture.YAlign.BOTTOM(40), +30f, 0, -1, Fixture.TEXT_COLOR, "title-big");
	private final Fixture FixtureSubTopicGrade = new Fixture("Screen.$Grade",
			FixtureType.NoWrapLabel, Fixture.XAlign.RIGHT(120),
			Fixture.YAlign.BOTTOM(40), 0, 56, -1, Fixture.GRAY_TEXT_COLOR, "default-small");

	/**
	 * Only its style name is used, for the topic title label in the header.
	 */
	private static final Fixture FixtureTopicHeader = new Fixture("", FixtureType.Scale,
			null, null, 0, 300f, 0, Fixture.BAR_COLOR, "default-big");

	/**
	 * Style and width source for the header's description text and stat labels.
	 */
	private static final Fixture FixtureTopicPreamble = new Fixture("", FixtureType.Scale,
			null, null, 1400, 0, -1, Color.WHITE, "default-normal");
	private static final Fixture FixtureTopicReviewButton = new Fixture("Screen.$Topic",
			FixtureType.ImageButton, Fixture.XAlign.LEFT(0), Fixture.YAlign.BOTTOM(0),
			1560,
			483, -1, null, "core9/card");
	private static final Fixture FixtureTopicReviewImage = new Fixture("$TopicReviewImage",
			FixtureType.Image, Fixture.XAlign.CENTER(0), Fixture.YAlign.BOTTOM(0), 1555, 483, -1, Color.CLEAR);
	private static final Fixture FixtureTopicReviewImageOutline = new Fixture("",
			FixtureType.Image, Fixture.XAlign.CENTER(0), Fixture.YAlign.BOTTOM(0), 1560, 483, -1, Color.WHITE,
			"core9/image");

	/**
	 * Built once in show with the stage ahead of the camera controller, so stage widgets see input
	 * first; refreshScreen installs it on every show.
	 */
	private InputMultiplexer inputMultiplexer;
	/**
	 * One slot per subunit of the syllabus, in subunit order; slots for subtopics with no visible
	 * cards stay null.
	 */
	private Actor[] subTopicTables;
	/**
	 * Makes the atlas and bundle requests in addAssets happen only once per screen instance.
	 */
	private boolean allAssetsLoaded;

	public TopicScreen(ILearningGame scienceEngine, Syllabus topicSyllabus) {
		super(scienceEngine, null, topicSyllabus, Fixture.Back);
	}

	@Override
	public void reload() {
		// A fresh screen with the same syllabus and tutor spec replaces this one, so the header
		// and card tree are rebuilt for a changed spec, such as after the search button.
		TopicScreen nextScreen = new TopicScreen(learningGame, getSyllabus());
		nextScreen.setTutorSpec(getTutorSpec());
		learningGame.loadScreen(this, nextScreen, this);
	}

	@Override
	public void show() {
		super.show();
		// The widget tree is built only on the first show; later shows skip straight to
		// refreshScreen, which keeps the existing cards.
		if (!isStageSetupCompleted()) {
			ModelCoords modelCoords = new ModelCoords(ScreenCoords.VIEWPORT_WIDTH,
					ScreenCoords.VIEWPORT_HEIGHT, ScreenCoords.VIEWPORT_DEPTH, 0, 0, 0, false);
			setScience2DController(learningGame.createTopicController(
					modelCoords, learningGame.getRootTopic(),
					learningGame.getRootTopic(), getSkin()));
			getScience2DController().initialize();
			setStage((Stage)getScience2DController().getView());
			// Topic roots must be loaded before createGuru and findTutorsForUnits, and both must
			// finish before the header and subtopic tables are built, since those read the guru,
			// the rules and each syllabus's card tutors.
			allTopicRoots = TopicUtil.loadTopicRoots(learningGame.getAssetManager(),
					learningGame.getRootTopic(), getScience2DController(),
					getSyllabus().parentUnit);
			getScience2DController().createGuru(getSyllabus().parentUnit, allTopicRoots,
					learningGame.getProfileManager(),
					learningGame.getAssetManager());
			TutorUtils.findTutorsForUnits(allTopicRoots, getSyllabus().parentUnit);
			final Table topicHeader = createHeader(getSyllabus());
			Table subTopicsTable = createSubtopicsTable(getSyllabus());
			final ScrollPane subTopicsPane = new WorkaroundScrollPane(subTopicsTable, getSkin(), "clear");
			subTopicsPane.setFadeScrollBars(true);
			subTopicsPane.setScrollingDisabled(true, false);
			// Capture listener on the outer vertically scrolling pane: when a drag moves more
			// vertically than horizontally, the event is passed to the pane's own non-capture
			// listeners as well.
			subTopicsPane.addCaptureListener(new ClickListener(){
				@Override
				public void touchDragged(InputEvent event, float x, float y,
						int pointer) {
			        if (Math.abs(getTouchDownY() - y) > Math.abs(getTouchDownX() - x)) {
			        	subTopicsPane.notify(event, false);			        	
			        }
				}
			});
			Table baseTable = new Table(getSkin());
			// The layout lives inside the guru's group, which must already exist on the stage
			// after createGuru; the group is stretched to the viewport so the fill-parent table
			// covers the screen.
			Group tutorGroup = (Group) getStage().getRoot().findActor("$Guru");
			tutorGroup.setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT);
			tutorGroup.addActor(baseTable);
			baseTable.setFillParent(true);
			baseTable.add(topicHeader).left().width(ScreenCoords.VIEWPORT_WIDTH).height(topicHeader.getPrefHeight());
			baseTable.row();
			// The scroll pane gets whatever height the header leaves, so both rows together fill
			// the viewport exactly.
			baseTable.add(subTopicsPane).left().width(ScreenCoords.VIEWPORT_WIDTH).height(ScreenCoords.VIEWPORT_HEIGHT - topicHeader.getPrefHeight());
			baseTable.row();
			InputProcessor cameraController = new ScienceCameraInputController(getStage(), null);
			inputMultiplexer = new InputMultiplexer(getStage(), cameraController);
		}
		refreshScreen();
	}

	/**
	 * Builds the header table from a padded description column on the left, a spacer and a
	 * completed-count column on the right, then adds a search button and a top-bar shadow
	 * underneath. In search mode the search table takes the description's place. The shadow's
	 * negative bottom pad lets it overlap the content below instead of taking layout height.
	 */
	private Table createHeader(Syllabus topicSyllabus) {
        Table descriptionTable = new Table();
        descriptionTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Fixture.BAR_COLOR)));
		descriptionTable.padTop(ScreenCoords.getScaledY(120));
		descriptionTable.left().padLeft(ScreenCoords.getScaledX(48));
        descriptionTable.padBottom(ScreenCoords.getScaledY(40));
		
		Table description = new Table(getSkin());
		description.left();
		Label name = new Label(topicSyllabus.name, getSkin(),
				FixtureTopicHeader.getStyleName(), Color.WHITE);
		description.add(name).left();
		description.row();
		String preamble = topicSyllabus.description;
		// A syllabus without a description still gets an ActiveText, built from an empty preamble.
		if (preamble == null) preamble = "";
		ActiveText label = new ActiveText(getScience2DController().getGuru(),
				preamble, getScience2DController().getRules(), getSkin(), 
				FixtureTopicPreamble, false);
		description.add(label).left().width(label.getWidth())
				.padTop(ScreenCoords.getScaledY(30));
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			description.debugAll();
		
        Table info = new Table(getSkin());
        info.left();

		float[] stats = topicSyllabus.getStats();
        Table status = new Table(getSkin());
        String tutorSpec = getTutorSpec();
		// The search is filtered only in search mode; otherwise null is passed and every tutor
		// unit is counted.
		int[] numSearchResults = topicSyllabus.searchTutors(isInSearchMode() ? tutorSpec.toLowerCase() : null);
		int numUnits = numSearchResults[0];
		// stats[2] is the completion percent; for example 50 percent of 7 units gives 3.5, which
		// Math.round turns into 4 and shows as "4/7".
		int numCompleted = Math.round((stats[2] * numUnits)/100);
		status.add(
				new Label(AbstractLearningGame.getPlatformAdapter().formatNumber(numCompleted, "##/"), getSkin(), FixtureTopicPreamble.getStyleName(), Color.WHITE))
				.left();
		status.add(
        		new Label(String.valueOf(numUnits), getSkin(), FixtureTopicPreamble.getStyleName(), Color.WHITE))
				.left();
        status.add(new Label(
				getMsg("Tutor.Completed"), getSkin(),
				FixtureTopicPreamble.getStyleName(), Fixture.LIGHT_TEXT_COLOR)).left().padLeft(ScreenCoords.padX(20f));
        info.add(status);
        if (AbstractLearningGame.DEV_MODE.isTableLines())
            info.debugAll();

		descriptionTable.add(description).align(Align.bottom);
        descriptionTable.add().expandX();
        descriptionTable.add(info).right().padRight(ScreenCoords.getScaledX(40)).align(Align.bottom);
        // The table is sized to its preferred height here because createHeader later reads
        // getWidth and getHeight to size the cell that holds it.
        descriptionTable.setSize(ScreenCoords.VIEWPORT_WIDTH, descriptionTable.getPrefHeight());

		Actor searchButton = FixtureFactory.populateComponent(descriptionTable, null, FixtureSearch, getSkin());
		searchButton.addListener(new CommandClickListener(searchButton) {
			@Override
			public void doCommand() {
				// Resets the tutor spec to an empty string and rebuilds the screen through reload.
				setTutorSpec("");
				TopicScreen.this.reload();
			}
		});
		Table topicHeader = new Table(getSkin());
		// The search table is built in both modes, but it is added to the header only in search
		// mode.
		Table searchTable = createSearchTable(topicSyllabus.name, ScreenCoords.getScaledY(352));
		if (!isInSearchMode()) {
			topicHeader.add(descriptionTable).width(descriptionTable.getWidth()).height(descriptionTable.getHeight());
			// The header height includes the shadow, which show uses as the header row height.
			topicHeader.setSize(ScreenCoords.VIEWPORT_WIDTH, descriptionTable.getHeight() + Fixture.TopBarShadow.getHeight());
		} else {
			topicHeader.add(searchTable).width(searchTable.getWidth()).height(searchTable.getHeight());
			topicHeader.setSize(ScreenCoords.VIEWPORT_WIDTH, searchTable.getHeight() + Fixture.TopBarShadow.getHeight());
		}
		topicHeader.row();
		Actor shadow = FixtureFactory.populateComponent(null, null, Fixture.TopBarShadow, getSkin());
        topicHeader.add(shadow).width(shadow.getWidth()).height(shadow.getHeight()).padBottom(-shadow.getHeight());
        return topicHeader;
	}

	/**
	 * Linear scan of the manager's direct children; returns the first one whose id ends in "$"
	 * plus the topic name, or null if there is none, so callers must handle null.
	 */
	public static ITutor findTopicRoot(String topicName,
			AbstractTutorManager allTopicRoots) {
		ITutor topicRoot = null;
		for (ITutor t : allTopicRoots.getChildTutors()) {
			if (t.getId().endsWith("$" + topicName)) {
				topicRoot = t;
				break;
			}
		}
		return topicRoot;
	}

	/**
	 * Runs the review quiz for one subtopic, limited to the refs of the cards shown for it, then
	 * scores the result through doTest's callback.
	 */
	private void gotoReviewTutor(final Syllabus subTopicSyllabus, final Set<String> allReviewRefs, final String tutorSpec, String titleType) {
		IDoneCallback<ITutor> doneCallback = new IDoneCallback<ITutor>() {
			@Override
			public void done(ITutor invokedTutor) {
				// A null success result makes the callback stop before any scoring, refresh or
				// dialog.
				if (invokedTutor.isSuccess() == null) return;
				// Compute score and show it in a ScoreDialog.
				AbstractTutorManager tutorManager = (AbstractTutorManager) invokedTutor;
				float correct = 0, answered = 0;
				// Only children with a non-null result count as answered; for example 10
				// questions, of which 6 were answered and 4 true, give the message arguments 10, 6
				// and 4.
				for (int i = 0; i < tutorManager.getNumChildren(); i++) {
					ITutor tutor = tutorManager.getChildTutors().get(i);
					if (tutor.isSuccess() == null) continue;
					correct += Boolean.TRUE.equals(tutor.isSuccess()) ? 1 : 0;
					answered++;
				}
				refreshStatusForTutor(subTopicSyllabus, invokedTutor);
				new ScoreDialog(tutorManager.getStats()[6], 
						getMsg("Review.Score", tutorManager.getNumChildren(), answered, correct)).show(stage);
			}
		};

		List<ITutor.Unit> unit = Arrays.asList(
				new ITutor.Unit(
						getMsg("Review.Quiz", subTopicSyllabus.name),
						getMsg("Review.Subtopic.Description", subTopicSyllabus.name)),
				new ITutor.Unit(getMsg("Review.Questions.Title"), 
						getMsg("Review.Questions.Description")));
		TutorUtils.RefsFilter reviewFilter = TutorUtils.newRefsSetFilter(allReviewRefs);
		// Uses the first topic of the subtopic's syllabus, so the syllabus must list at least one
		// topic.
		Topic subTopic = subTopicSyllabus.topics.iterator().next();
		doTest(subTopicSyllabus, subTopic, AssessmentRating.NUM_SUBTOPIC_REVIEW_QUESTIONS, unit, doneCallback, reviewFilter, titleType);
	}

	/**
	 * Runs on every show: syncs profiles, adds zero points so the scoreboard redraws, restores
	 * this screen's input processor and opens the tutor named by the current spec.
	 */
	private void refreshScreen() {
		learningGame.getProfileManager().syncProfiles(false);
		if (getScoreboard() != null)
			getScoreboard().addPoints(0);
		setInputProcessor(inputMultiplexer);
		gotoTutor(getTutorSpec());
	}

	/**
	 * Refreshes the tutor cards through the parent, then the subtopic header's progress and grade;
	 * the header is found by the syllabus id that createSubtopicHeader gave it as its name.
	 */
	@Override
	protected void refreshStatusForTutor(Syllabus subTopicSyllabus, ITutor tutor) {
		// A null syllabus ends the refresh at once, so neither the cards nor the header are
		// touched.
		if (subTopicSyllabus == null) return;
		// Refresh what is displayed in the Subtopic tutor cards
		super.refreshStatusForTutor(subTopicSyllabus, tutor);
		// Also refresh the status in the subtopic header
		String subTopicHeaderId = subTopicSyllabus.id;
		Table subTopicHeader = (Table) getStage().getRoot().findActor(subTopicHeaderId);
		float[] stats = subTopicSyllabus.getStats();
		refreshProgressAndGrade(subTopicHeader, stats, subTopicHeaderId);
	}

	/**
	 * Builds the vertical list of subtopic sections under an optional search summary. Subtopics
	 * whose card scroller is null are left out, while the index still advances so subTopicTables
	 * stays aligned with the subunit list. The whole-topic review section is appended only when no
	 * tutor spec is set.
	 */
	private Table createSubtopicsTable(Syllabus topicSyllabus) {
		Table subTopicsTable = new Table(getSkin());
		subTopicsTable.left();
		subTopicsTable.top();
		subTopicsTable.defaults().pad(0);
		subTopicsTable.padLeft(HomeScreen.INTER_CARD_SPACE + ScreenCoords.padX(8));
		subTopicsTable.setName("Subtopics");
		addSearchSummary(subTopicsTable, topicSyllabus, 32f, 20f, -48);
		
		List<Syllabus> subTopicUnits = topicSyllabus.subunits;
		subTopicTables = new Actor[subTopicUnits.size()];
		int subTopicIndex = 0;
		for (final Syllabus subTopicSyllabus : subTopicUnits) {
			ScrollPane tutorCards = createTutorCards(subTopicSyllabus);
			if (tutorCards != null) {
				// The "$Body" suffix keeps the card scroller's name apart from the header's, which
				// uses the bare syllabus id.
				tutorCards.setName(subTopicSyllabus.id + "$Body");
				Actor subTopicTable = createSubtopicPane(
						createSubtopicHeader(subTopicSyllabus.id, subTopicSyllabus.name, subTopicSyllabus.getStats()),
						tutorCards);
				subTopicTables[subTopicIndex] = subTopicTable;
				subTopicsTable.add(subTopicTable).left();
				subTopicsTable.row();
			}
			subTopicIndex++;
		}
		if (getTutorSpec() == null) {
			Table reviewHeader = createSubtopicHeader(Topic.Review.getTopicId() + "$" + Topic.Review.name(),
					AbstractLearningGame.getMsg().getMessage(Topic.Review.name() + ".ShortName"),
					new float[7]);
			Table reviewBody = createReviewPane(reviewHeader, topicSyllabus);
			Actor reviewTable = createSubtopicPane(reviewHeader, reviewBody);
			subTopicsTable.add(reviewTable).left().width(reviewTable.getWidth()).height(reviewTable.getHeight());
			subTopicsTable.row();
			
			if (AbstractLearningGame.DEV_MODE.isTableLines()) subTopicsTable.debug();			
		}
		return subTopicsTable;
	}

	/**
	 * Stacks a header above a body, sizes the table to its preferred size, then adds a separator
	 * line. Sizing before the line is added makes the line's width equal the header-and-body width
	 * rather than its own fixture width.
	 */
	private Actor createSubtopicPane(Table headerTable, Actor bodyActor) {
        Table subTopicTable = new Table(getSkin());
        if (AbstractLearningGame.DEV_MODE.isTableLines())
            subTopicTable.debugAll();
		subTopicTable.add(headerTable).width(headerTable.getWidth())
				.height(headerTable.getHeight()).left();
		subTopicTable.row();
		subTopicTable.add(bodyActor).width(bodyActor.getWidth())
				.height(bodyActor.getHeight()).left();
		// Empty expanding cell to the right of the body that pushes the content to the left edge.
		subTopicTable.add().expandX();
		subTopicTable.row();
		subTopicTable.setSize(subTopicTable.getPrefWidth(),
				subTopicTable.getPrefHeight());
        Actor line = FixtureFactory.populateComponent(null, null, FixtureCardLine, getSkin());
		subTopicTable.add(line).width(subTopicTable.getWidth()).padTop(
				HomeScreen.INTER_CARD_SPACE);
		return subTopicTable;
	}

	/**
	 * The header is named headerId so refreshStatusForTutor can find it on the stage later. In
	 * search mode only the name label is added, which refreshProgressAndGrade treats as having no
	 * progress bar.
	 */
	public Table createSubtopicHeader(String headerId, String name, float[] stats) {
		Table subTopicHeader = new Table(getSkin());
		subTopicHeader.setName(headerId);

        FixtureFactory.sizeComponent(FixtureSubTopicHeader, subTopicHeader);
		Label subtopicLabel = (Label) FixtureFactory.populateComponent(subTopicHeader, this, FixtureSubTopicName, getSkin(), name);
		subtopicLabel.setAlignment(Align.left, Align.left);
		if (!isInSearchMode()) {
			Actor progressBar = new ProgressBar(
					getSkin(), null, FixtureProgress, subTopicHeader, BLOCK_COLOR);
			// Places the bar just after the subtopic name's preferred width plus padding, so it
			// follows names of any length.
			progressBar.setX(subtopicLabel.getPrefWidth() + ScreenCoords.padX(64));
			FixtureFactory.populateComponent(subTopicHeader, this, FixtureSubTopicGrade, getSkin());
			FixtureFactory.populateComponent(subTopicHeader, this, FixtureSubTopicGradeValue, getSkin());
			refreshProgressAndGrade(subTopicHeader, stats, headerId);
		}
		return subTopicHeader;
	}

	/**
	 * Sets the bar to stats[2] as a fraction, for example 40 percent gives 0.4, and writes the
	 * grade that Assessment derives from the stats. A "?" grade turns the label gray and hides the
	 * bar; any other grade shows the bar. A missing header or bar skips the update.
	 */
	private void refreshProgressAndGrade(Table subTopicHeader, float[] stats, String subTopicTutorId) {
		if (subTopicHeader == null) return;
		float progressPercent = stats[2];
		ProgressBar progressBar = (ProgressBar) subTopicHeader
				.findActor(FixtureProgress.name());
		if (progressBar != null) {
			progressBar.updateProgressBar(progressPercent / 100);
			String gradeValue = Assessment.getGrade(stats);
			Label grade = (Label) subTopicHeader
					.findActor(FixtureSubTopicGradeValue.name());
			grade.setText(gradeValue);					
			if (gradeValue.equals("?")) {
				grade.setColor(Fixture.GRAY_TEXT_COLOR);
				progressBar.setVisible(false);
			} else {
				progressBar.setVisible(true);
			}
		}
	}

	/**
	 * Returns null when no card passes the filters, which createSubtopicsTable takes as the sign
	 * to leave the subtopic out.
	 */
	private ScrollPane createTutorCards(Syllabus subTopicSyllabus) {
		TutorCardFactory tutorCardFactory = new TutorCardFactory(getSkin());
		List<Actor> tutorCards = createTutorCards(subTopicSyllabus, tutorCardFactory);	
		return tutorCards.isEmpty() ? 
			null :
			tutorCardFactory.createTutorScroller(tutorCards);		
	}

	/**
	 * Makes one card per matching non-preview tutor, then a quiz card for the subtopic when at
	 * least one card exists and no search is active. Each match adds its refs to the set the quiz
	 * reviews. A card locks when the tutor before it in the list is assessed below 3, unless
	 * either of the two is a video.
	 */
	public List<Actor> createTutorCards(
			final Syllabus subTopicSyllabus, TutorCardFactory tutorCardFactory) {
		List<Actor> cardList = new ArrayList<>();
		// Refs of all shown tutors, used by the sub-topic review
		final HashSet<String> allReviewRefs = new HashSet<String>();
		// Lower-cased once so every tutor search below uses the same spec; a null spec stays null.
		String tutorSpec = (getTutorSpec() == null) ? null : getTutorSpec()
				.toLowerCase();

		StringBuffer quizLockedReason = new StringBuffer();
		List<ITutor> tutors = subTopicSyllabus.cardTutors;

		for (final ITutor tutor : tutors) {
			if (tutor.getType() == TutorType.Preview) continue; // dont show preview card
			ITutor.ITutorType tutorType = tutor.getType();
			int[] match = tutor.searchTutors(tutorSpec);
			// match[0] is the number of matching units, so tutors with none get no card; match[1]
			// is later shown on the card.
			if (match[0] == 0) continue;
			allReviewRefs.addAll(tutor.getRefs());
			
			HashSet<String> tutorRefs = new HashSet<>(tutor.getRefs());
			// Only the refs this subtopic also lists are kept before looking up the syllabus level
			// for the card.
			tutorRefs.retainAll(subTopicSyllabus.refs);
			int level = subTopicSyllabus
					.findSyllabusLevelForRefs(tutorRefs);

			Group tutorButton = tutorCardFactory.createTutorButton(
					tutorType, tutor.getId(), tutor.getGoal(), tutor.getUnits(),
					tutor.getStats()[6], match[1], level);
			tutorButton.addListener(new CommandClickListener(tutorButton, false) {
				@Override
				public void doCommand() {
					gotoTutor(tutor.getId());
				}
			});
			// The previous tutor is found by position in the full list, so a skipped preview or
			// unmatched tutor can still act as the lock source. For example, with video A, learn B
			// and learn C, B never locks behind A, while C locks while B is assessed below 3.
			int index = tutors.indexOf(tutor);
			ITutor prevTutor = (index -1 < 0) ? null : tutors.get(index -1);
			// Lock the card until the previous tutor is completed, unless either of them is a video
			boolean locked = prevTutor != null 
					&& tutorType != TutorType.Video
					&& prevTutor.getType() != TutorType.Video
					&& Assessment.getAssessment(prevTutor.getStats()[6]) < 3;
			if (locked) {
				tutorButton = lockButton(tutorButton, getMsg("TopicScreen.Locked", 
						tutor.getGoal(), prevTutor.getGoal()));
			}
			// The quiz stays locked until every learn or application tutor is completed
			if (Assessment.getAssessment(tutor.getStats()[6]) < 3) {
				// Every learn-category or application-order tutor assessed below 3 is added to the
				// quiz's lock message as a bullet line.
				if (tutor.getType().getCategory() == ITutor.Category.Learn || tutor.getType().getOrder() == ITutor.Order.Application) {
					quizLockedReason.append("\n * ").append(tutor.getGoal());
				}
			}
			cardList.add(tutorButton);
		}
		
		if (!cardList.isEmpty() && tutorSpec == null) {
			final String tutorId = Topic.Review.getTopicId() + "$" + Topic.Review.name();
			List<ITutor.Unit> tutorUnits = Arrays.asList(new ITutor.Unit("Ignored", "Ignored"));
			Topic subTopic = subTopicSyllabus.topics.iterator().next();
			// Quiz stats are read from the profile under the review tutor id for the subtopic's
			// first topic; stats[6] is the value the card shows.
			float[] stats = getProfile().getStats(subTopic, tutorId, 0, 7);
			int minutes = Math.round(TutorUtils.getAllottedSeconds(AssessmentRating.NUM_SUBTOPIC_REVIEW_QUESTIONS) / 60);
			Group tutorButton = tutorCardFactory.createTutorButton(
					TutorType.Reviewer, tutorId, subTopicSyllabus.name, tutorUnits, stats[6], minutes, 1);
			tutorButton.addListener(new CommandClickListener(tutorButton, false) {
				@Override
				public void doCommand() {
					gotoReviewTutor(subTopicSyllabus, allReviewRefs, tutorId, getMsg("Review.Quiz0"));
				}
			});
			// The quiz card is locked whenever any learn or application tutor was listed above,
			// and the message names each of them.
			if (quizLockedReason.length() > 0) tutorButton = lockButton(tutorButton,
					getMsg("TopicScreen.QuizLocked", subTopicSyllabus.name, quizLockedReason));
			cardList.add(tutorButton);
		}
		return cardList;
	}

	/**
	 * Wraps a card in a table whose hit test returns the wrapper whenever any child is hit, so
	 * taps reach the wrapper's message listener instead of the card's own. The card is tinted and
	 * gets a lock icon. In record mode the card is returned unwrapped and stays clickable.
	 */
	private Group lockButton(Group tutorButton, final String message) {
		if (!AbstractLearningGame.DEV_MODE.isRecord()) {
			Table t = new Table(){
				@Override
				public Actor hit(float x, float y, boolean touchable) {
					return super.hit(x, y, touchable) == null ? null : this;
				}			
			};
			// The wrapper is named after the card plus "-Lock" so it can still be told apart by
			// name.
			t.setName(tutorButton.getName() + "-Lock");
			tutorButton.setColor(BUTTON_LOCKED_COLOR);
			t.setSize(tutorButton.getWidth(), tutorButton.getHeight());
			t.add(tutorButton).width(t.getWidth()).height(t.getHeight());
			FixtureFactory.populateComponent(t, null, FixtureLock, getSkin());
			tutorButton = t;
			tutorButton.addListener(new CommandClickListener(tutorButton, false) {
				@Override
				public void doCommand() {
					new MessageDialog(getSkin(), "ScienceEngine.Info", message, "Message.OK", null, null).show(getStage());
				}
			});
		}
		return tutorButton;
	}

	/**
	 * Builds the whole-topic review card: a background image, a grid of every unit image collected
	 * from the syllabus's card tutors, and an outline on top. Clicking it plays a sound and runs a
	 * mock exam filtered to the syllabus refs. A finished run refreshes the review header that was
	 * passed in.
	 */
	private Table createReviewPane(final Table header, final Syllabus topicSyllabus) {
		Table topicButton = new Table(getSkin());
		final String topicHeaderId = Topic.Review.getTopicId() + "$" + Topic.Review.name();
		topicButton.setName(Topic.Review.name());
		FixtureFactory.reinitializeComponent(FixtureTopicReviewButton, topicButton);

		// The background is added as a plain actor at the review image fixture size, under the
		// images grid and outline added next.
		Actor proportionalImage = new Image(AbstractLearningGame.newDrawable(new PixmapSpec(TutorCardFactory.IMAGE_BACKGROUNDS[0])));
		proportionalImage.setSize(FixtureTopicReviewImage.getWidth(), FixtureTopicReviewImage.getHeight());
		topicButton.addActor(proportionalImage);

		HashSet<String> unitImages = new HashSet<>();
		collectUnitImages(unitImages, topicSyllabus);
		ITutor.Unit unit = new ITutor.Unit();
		unit.images = unitImages.toArray(new String[0]);
		// The images table is one unit shorter than the fixture height.
		Table imageTable = TutorCardFactory.createImagesTable(Arrays.asList(unit), FixtureTopicReviewImage.getWidth(), FixtureTopicReviewImage.getHeight() - 1,
				false, 5, Color.WHITE);
		topicButton.addActor(imageTable);
		
		FixtureFactory.populateComponent(topicButton, null, FixtureTopicReviewImageOutline, getSkin());
		topicButton.addListener(new CommandClickListener(topicButton, false) {
			@Override
			public void doCommand() {
				Gdx.app.log("com.ixrefen.scienceengine", "Review " + topicSyllabus.name);
				learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.REVUP);
				String topicMsg = getMsg(topicSyllabus.name);
				List<ITutor.Unit> units = Arrays.asList(new ITutor.Unit(getMsg("Review.MockExam",
						topicMsg), getMsg("Review.Topic.Description", topicMsg)),
						new ITutor.Unit(getMsg("Review.Scoring.Title"), 
								getMsg("Review.Scoring.Description")));
				doTest(topicSyllabus, Topic.Review, AssessmentRating.NUM_TOPIC_REVIEW_QUESTIONS, units, new IDoneCallback<ITutor>() {
					@Override
					public void done(ITutor result) {
						if (result.isSuccess() != null)
							refreshProgressAndGrade(header, topicSyllabus.getStats(), topicHeaderId);
					}
				}, TutorUtils.newRefsSyllabusFilter(topicSyllabus), 
				getMsg("Review.MockExam0"));
			}
		});
        // Wrapped in a padded table sized to its preferred size, because createSubtopicPane reads
        // the body's width and height.
        Table padTable = new Table();
		padTable.add(topicButton).width(topicButton.getWidth()).height(topicButton.getHeight()).padLeft(ScreenCoords.padX(30));
		padTable.setSize(padTable.getPrefWidth(), padTable.getPrefHeight());
		return padTable;
	}

	/**
	 * The set removes duplicate image names across tutors and units; a syllabus without card
	 * tutors adds nothing.
	 */
	private void collectUnitImages(Set<String> unitImages, Syllabus topicSyllabus) {
		if (topicSyllabus.cardTutors == null) return;
		for (ITutor cardTutor : topicSyllabus.cardTutors) {
			for (ITutor.Unit unit : cardTutor.getUnits()) {
				unitImages.addAll(Arrays.asList(unit.images));
			}
		}		
	}

	/**
	 * Returns true when the parent or this screen has asked for assets. The first call loads the
	 * guru atlas and, if the screen bundle is not loaded yet, registers a bundle of image atlases.
	 * Later calls return false.
	 */
	@Override
	public boolean addAssets() {
		if (super.addAssets()) return true;
		if (allAssetsLoaded) return false;
		allAssetsLoaded = true;
		ScienceAssetManager assetManager = learningGame.getAssetManager();
		// Load common atlas for all subtopics
		learningGame.loadAtlas("images/guru");
		if (!assetManager.isLoaded("ActivityScreen" + getSyllabus().id)) {
			dependentAssets.clear();
			for (Topic topic : getSyllabus().topics) {
				Topic t = topic;
				// Walks from each topic up through its domain parents, so an atlas shared by a
				// parent domain is included too.
				while (t != null) {// Load topic images for the topic and its domain parents
					String topicImageAtlasName = TopicUtil
							.getTopicImageAtlasName(t);
					// Image atlas may not exist for some topics
					if (Utils.getExternalClasspathInternalFile(topicImageAtlasName) != null) {
						dependentAssets.add(new AssetDescriptor(topicImageAtlasName, TextureAtlas.class));
					}
					t = t.getDomainParent();
				}
			}
			assetManager.loadAssetBundle("ActivityScreen" + getSyllabus().id, dependentAssets);
			return true;
		} else {
			// With the bundle already loaded, its name is requested again as a String asset;
			// dispose unloads this same name.
			assetManager.load("ActivityScreen" + getSyllabus().id, String.class);			
		}
		return true;
	}

	/**
	 * Registers a bundle for this syllabus with one tutor file per child of each listed topic,
	 * each loaded into its topic's root manager, plus one review tutor for the whole syllabus. If
	 * that bundle is already loaded, its name is only requested again.
	 */
	@Override
	public void addAnticipatoryAssets() {
		super.addAnticipatoryAssets();
		final ScienceAssetManager assetManager = learningGame.getAssetManager();
		Gdx.app.log("com.ixrefen.scienceengine", "TopicScreen: Anticipatory loads");
		if (!assetManager.isLoaded("AnticipatoryActivityScreen" + getSyllabus().id)) {
			dependentAssets.clear();
			// Topic roots are reloaded here because every subtopic loader parameter needs its
			// topic's root manager.
			allTopicRoots =  TopicUtil
					.loadTopicRoots(learningGame.getAssetManager(), learningGame.getRootTopic(), 
							getScience2DController(), getSyllabus().parentUnit);
			for (Topic topic : getSyllabus().topics) {
				AbstractTutorManager topicRoot = (AbstractTutorManager) allTopicRoots.findTutor(
						topic.getTopicId() + "$" + topic.name());
				Topic[] subTopics = topic.getChildren();
				for (Topic t : subTopics) {
					String fileName = TopicUtil.getSubTopicFilename(topic, t, ".mls");
					AsyncTutorLoader.TutorLoaderParameter parameter = 
							new AsyncTutorLoader.TutorLoaderParameter(getScience2DController(), t, topicRoot, t.name());
					dependentAssets.add(new AssetDescriptor(fileName, AbstractTutorManager.class, parameter));
				}		
			}
			// Review tutor per syllabus(not per topic)
			AsyncTutorLoader.TutorLoaderParameter parameter = 
					new AsyncTutorLoader.TutorLoaderParameter(getScience2DController(), Topic.Review, null, "McqReview");
			dependentAssets.add(new AssetDescriptor(
					TopicUtil.getSubTopicFilename(
							learningGame.getRootTopic(), Topic.Review, ".mls"), AbstractTutorManager.class, parameter));
			assetManager.loadAssetBundle("AnticipatoryActivityScreen" + getSyllabus().id, dependentAssets);
		} else {
			assetManager.load("AnticipatoryActivityScreen" + getSyllabus().id, String.class);			
		}
	}

	/**
	 * After the parent's cleanup, unloads the guru atlas and both bundle names that addAssets and
	 * addAnticipatoryAssets loaded.
	 */
	@Override
	public void dispose() {
		super.dispose();
		learningGame.getAssetManager().unload(AbstractLearningGame.getAtlasPath("images/guru"));
		learningGame.getAssetManager().unload("ActivityScreen" + getSyllabus().id);
		learningGame.getAssetManager().unload("AnticipatoryActivityScreen" + getSyllabus().id);
	}
}
