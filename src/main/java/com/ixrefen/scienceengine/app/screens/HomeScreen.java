/*
 * Builds the top-level menu: a header bar with the root topic's name and preamble (or a search box
 * in search mode), above a vertically scrolling grid of cards, three per row. There is one card
 * per syllabus subunit that has matching tutors, plus Review and Contest cards when no tutor spec
 * is set. show() builds the stage once through the topic controller, sizes the shared static card
 * fixtures from the viewport and board, then creates the cards; later show() calls only refresh
 * profile, input and tutor state. Clicking a card loads TopicScreen, starts a review test or loads
 * ContestScreen. The search button and a finished review rebuild the screen through reload(). The
 * card fixtures are static and resized in place, so every HomeScreen instance shares their last
 * computed sizes.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.Fixture.XAlign;
import com.ixrefen.scienceengine.app.fixtures.Fixture.YAlign;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.MutableFixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.services.ProfileData.Board;
import com.ixrefen.scienceengine.app.services.ProfileData.Metric;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.Science2DGestureDetector;
import com.ixrefen.scienceengine.core.view.ScienceCameraInputController;
import com.ixrefen.scienceengine.tutor.ActiveText;
import com.ixrefen.scienceengine.tutor.Assessment;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Main menu entry
 */
public class HomeScreen extends NavScreen {
	
	private static final float CARD_HEADER_HEIGHT = ScreenCoords.padY(120);
	private static final float STATS_SPACE = ScreenCoords.padX(60);
	private static final float IMAGE_FUDGE = ScreenCoords.padX(4);

	/**
	 * Supplies only the style name for the root topic's name label in the header.
	 */
	private static final Fixture FixtureHeader = new Fixture(
			"", FixtureType.Scale, null, null, 0, 0,
			0, Fixture.BAR_COLOR, "default-big");
	/**
	 * Drives the ActiveText preamble; the 1400 width caps the preamble label's width.
	 */
	private static final Fixture FixturePreambleLabel = new Fixture(
			"", FixtureType.Scale, null, null, 1400 , 0,
			-1, Color.WHITE, "default-normal");
	/**
	 * Regular topic card fixtures; scaleFixturesToScreen overwrites their widths and heights
	 * before show() builds any card.
	 */
	private static final MutableFixture FixtureCardButton = new MutableFixture(
			"$Topic", FixtureType.Scale, XAlign.LEFT(0), YAlign.BOTTOM(0), 600, 260, -1,
			null, "core9/card");
	private static final MutableFixture FixtureCardHeader = new MutableFixture(
			"", FixtureType.NoWrapLabel, XAlign.LEFT(30), YAlign.TOP(30), 540, 0,
			-1, Fixture.TEXT_COLOR, "title-big");
	private static final MutableFixture FixtureCardImage = new MutableFixture(
			"$TopicImage", FixtureType.Image, XAlign.CENTER(0), YAlign.BOTTOM(0), 595, 140,
			-1, Color.CLEAR, null);
	private static final MutableFixture FixtureCardImageOutline = new MutableFixture(
			"", FixtureType.Image, XAlign.CENTER(0), YAlign.BOTTOM(0), 600, 260,
			-1, Color.WHITE, "core9/image");
	private static final MutableFixture FixtureCardProgress = new MutableFixture(
			"", FixtureType.ColorImage, XAlign.LEFT(10), YAlign.TOP(2), 580, 0,
			5, Fixture.BAR_COLOR, null);
	/**
	 * Review and Contest card fixtures, sized to one and a half regular cards so two of them fill
	 * a row of three.
	 */
	private static final MutableFixture FixtureSplCardButton = new MutableFixture(
			"$Topic", FixtureType.Scale, XAlign.LEFT(0), YAlign.BOTTOM(0), 600, 260, -1,
			null, "core9/card");
	private static final MutableFixture FixtureSplCardHeader = new MutableFixture(
			"", FixtureType.NoWrapLabel, XAlign.LEFT(30), YAlign.TOP(30), 540, 0,
			-1, Fixture.TEXT_COLOR, "title-big");
	private static final MutableFixture FixtureSplCardImage = new MutableFixture(
			"$TopicImage", FixtureType.Image, XAlign.CENTER(0), YAlign.BOTTOM(0), 595, 140,
			-1, Color.CLEAR, null);
	private static final MutableFixture FixtureSplCardImageOutline = new MutableFixture(
			"", FixtureType.Image, XAlign.CENTER(0), YAlign.BOTTOM(0), 600, 260,
			-1, Color.WHITE, "core9/image");
	private static final MutableFixture FixtureSplCardProgress = new MutableFixture(
			"", FixtureType.ColorImage, XAlign.LEFT(10), YAlign.TOP(2), 580, 0,
			5, Fixture.BAR_COLOR, null);
	/**
	 * Places the grade or contest box at the bottom-right corner of a card through
	 * positionComponent.
	 */
	private static final Fixture FixtureTopicGradeTable = new Fixture(
			"", FixtureType.Scale, XAlign.RIGHT(0), YAlign.BOTTOM(0), 0, 56, -1,
			Color.WHITE);
	private static final Fixture FixtureTopicGrade = new Fixture(
			"Screen.$Grade", FixtureType.NoWrapLabel, XAlign.RIGHT(62), YAlign.BOTTOM(20), 0, 56,
			-1, Color.WHITE, "default-small");
	private static final Fixture FixtureTopicGradeValue = new Fixture(
			"$GradeValue", FixtureType.NoWrapLabel, XAlign.RIGHT(16), YAlign.BOTTOM(20), 30, 0,
			-1, Color.WHITE, "title-big");

	/**
	 * Gap between cards; it is also used for the grid's left margin and for the top padding.
	 */
	final static float INTER_CARD_SPACE = ScreenCoords.getScaledX(20); // in pixels
	/**
	 * Filled in creation order: matching topics first, then Review and Contest; slots past the
	 * last created card stay null.
	 */
	private Actor[] topicButtons;
	/**
	 * Created once in show() and installed on every refreshScreen(); its order means the gesture
	 * detector sees input first, then the stage, then the camera controller.
	 */
	private InputMultiplexer inputMultiplexer;
	
	public HomeScreen(ILearningGame scienceGame, Syllabus rootSyllabus) {
		super(scienceGame, null, rootSyllabus);
	}

	@Override
	public void reload() {
		// Carries the current tutor spec into a fresh instance, so a spec cleared to "" by the
		// search button survives the rebuild.
		HomeScreen nextScreen = new HomeScreen(learningGame, getSyllabus());
		nextScreen.setTutorSpec(getTutorSpec());
		learningGame.loadScreen(this, nextScreen, this);
	}
	
	@Override
	public void show() {
		super.show();
		
		// The stage already exists from an earlier show(), so nothing is rebuilt; the existing
		// cards are kept and only profile, input and tutor state are refreshed.
		if (isStageSetupCompleted()) {
			refreshScreen();
			return;
		}

		ModelCoords modelCoords = new ModelCoords(ScreenCoords.VIEWPORT_WIDTH,
				ScreenCoords.VIEWPORT_HEIGHT, ScreenCoords.VIEWPORT_DEPTH, 0, 0,
				0, false);
		// The view cast below requires this controller's view to be a Stage.
		setScience2DController(learningGame.createTopicController(modelCoords, learningGame.getRootTopic(),
				learningGame.getRootTopic(), getSkin(), Fixture.MenuSlideout));
		getScience2DController().initialize();
		setStage((Stage) getScience2DController().getView());
		
		Table baseTable = new Table();
		baseTable.top();
		// The whole layout hangs under the actor named "$Guru", so the controller's stage must
		// already contain that Group.
		Group tutorGroup = (Group) getStage().getRoot().findActor("$Guru");
		tutorGroup.addActor(baseTable);

		Table header = createHeader();
		// The header row takes the full viewport width and the height createHeader computed,
		// including the shadow.
		baseTable.add(header).left().top().width(ScreenCoords.VIEWPORT_WIDTH).height(header.getHeight());
		baseTable.row();
		
		// Only set it up once.
		allTopicRoots = TopicUtil.loadTopicRoots(learningGame.getAssetManager(), learningGame.getRootTopic(), getScience2DController(), getSyllabus());
		getScience2DController().createGuru(getSyllabus(), null, learningGame.getProfileManager(), learningGame.getAssetManager());

		// Runs after the roots are loaded and the guru is created, because it reads allTopicRoots.
		TutorUtils.findTutorsForUnits(allTopicRoots, getSyllabus());

		// Scale fixtures to size of screen
		scaleFixturesToScreen(getProfile().getBoard(), header.getHeight());

		// Must come after scaleFixturesToScreen, because each card takes its size from the resized
		// fixtures.
		Table topicsTable = createTopicsTable(getSyllabus());
		topicsTable.invalidate();
		ScrollPane topicsPane = new ScrollPane(topicsTable, getSkin(), "clear");
		// Scrolling is vertical only; rows wider than the viewport are not reachable.
		topicsPane.setScrollingDisabled(true, false);
		// The pane fills exactly the height left under the header, so the cards scroll beneath a
		// fixed header.
		baseTable.add(topicsPane).left().width(ScreenCoords.VIEWPORT_WIDTH).height(ScreenCoords.VIEWPORT_HEIGHT - header.getHeight());
		baseTable.row();
		baseTable.setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT);
		
		InputProcessor gestureListener = new Science2DGestureDetector(getStage(),
				getScience2DController());
		InputProcessor cameraController = new ScienceCameraInputController(
				getStage(), null);
			inputMultiplexer = new InputMultiplexer(gestureListener, getStage(),
					cameraController);
		
		refreshScreen();
	}
	
	private void scaleFixturesToScreen(Board board, float screenHeaderHeight) {
		// Some boards use a smaller offset below the header
		float headerOffset = (board == Board.NGSS_MID || board == Board.NGSS_HIGH || board == Board.ACARA_Secondary || board == Board.CBSE_10) ?
				INTER_CARD_SPACE : CARD_HEADER_HEIGHT;
		// Six gaps leave room for the two-gap left margin and the spacing around three cards. For
		// a viewport 1200 wide with 20-pixel gaps, (1200-120)/3 gives 360.
		float cardWidth = MathUtils.ceil((ScreenCoords.VIEWPORT_WIDTH-6*INTER_CARD_SPACE)/3);
		// Leaves three card rows in the space under the header after five gaps and the
		// board-dependent offset. The shadow height is added back because the header height
		// already includes it.
		float cardHeight = (ScreenCoords.VIEWPORT_HEIGHT - screenHeaderHeight -
				(5*INTER_CARD_SPACE)-headerOffset
				+ Fixture.TopBarShadow.getHeight())/3;
		// The button is IMAGE_FUDGE narrower than the outline set below, so the outline frames the
		// button.
		FixtureCardButton.setWidth(cardWidth-IMAGE_FUDGE);
		FixtureCardButton.setHeight(cardHeight);
		// Leaves STATS_SPACE on the right of the title for the card-count and hours labels.
		FixtureCardHeader.setWidth(FixtureCardButton.getWidth()-STATS_SPACE);
		FixtureCardImage.setWidth(FixtureCardButton.getWidth());
		// The image fills the card below the header band.
		FixtureCardImage.setHeight(cardHeight - CARD_HEADER_HEIGHT);
		
		FixtureCardImageOutline.setWidth(cardWidth);
		FixtureCardImageOutline.setHeight(cardHeight);
		FixtureCardProgress.setWidth(cardWidth - ScreenCoords.padX(20));
		
		// One and a half cards plus half a gap. With width 360 and gap 20 this gives 550; two such
		// cards plus one gap make 1120, the same span as three 360 cards with two gaps.
		FixtureSplCardButton.setWidth(cardWidth/2+cardWidth+INTER_CARD_SPACE/2-IMAGE_FUDGE);
		FixtureSplCardButton.setHeight(cardHeight);
		FixtureSplCardHeader.setWidth(FixtureSplCardButton.getWidth()-STATS_SPACE);
		FixtureSplCardImage.setWidth(FixtureSplCardButton.getWidth());
		FixtureSplCardImage.setHeight(cardHeight - CARD_HEADER_HEIGHT);
		
		FixtureSplCardImageOutline.setWidth(cardWidth/2+cardWidth+INTER_CARD_SPACE/2);
		FixtureSplCardImageOutline.setHeight(cardHeight);
		// Adds IMAGE_FUDGE back, so this bar matches the outline width minus 20 padding, the same
		// rule as the regular progress bar.
		FixtureSplCardProgress.setWidth(FixtureSplCardButton.getWidth()+IMAGE_FUDGE-ScreenCoords.padX(20));
	}

	/**
	 * Builds both the description table and a search table but adds only one of them, depending on
	 * isInSearchMode(), with a shadow row below. The returned height, content plus shadow, sets
	 * the header row and the scroll pane height in show().
	 */
	private Table createHeader() {
		Table description = new Table(getSkin());
		description.left().padLeft(ScreenCoords.getScaledX(40)).padBottom(ScreenCoords.getScaledY(50));
		// The message key is the root topic's enum name plus ".Name", so each root topic needs
		// that entry.
		Label name = new Label(getMsg(learningGame.getRootTopic().name() + ".Name"), getSkin(),
				FixtureHeader.getStyleName(), Color.WHITE);
				description.add(name).left();
		description.row();
		String preamble = getMsg(learningGame.getRootTopic().name()
				+ ".Preamble");
		ActiveText preamblelabel = new ActiveText(
				getScience2DController().getGuru(), preamble,
				getScience2DController().getRules(), getSkin(),
				FixturePreambleLabel, false);
		// Fixed to the preamble's own width so the table doesn't stretch or wrap it differently.
		description.add(preamblelabel).left().width(preamblelabel.getWidth())
				.padTop(ScreenCoords.getScaledY(30));
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			description.debugAll();
		Table descriptionTable = new Table(getSkin());
		// Fills the description area with the bar color behind the title and preamble.
		descriptionTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Fixture.BAR_COLOR)));
		descriptionTable.left();
		descriptionTable.add(description).padTop(ScreenCoords.getScaledY(150)).padLeft(ScreenCoords.getScaledX(8));
		descriptionTable.setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.getScaledY(480));
		// Adds the slide-out menu controls into the description table.
		FixtureFactory.populateComponent(
				descriptionTable,
				this,
				Fixture.MenuSlideout, getSkin());

		Table header = new Table();
		Table searchTable = createSearchTable(
				getMsg(learningGame.getRootTopic().name() + ".ShortName"), ScreenCoords.getScaledY(352));
		// In search mode the description, the slide-out menu and the search button built below are
		// never added to the header.
		if (!isInSearchMode()) {
			header.add(descriptionTable).expand().fill();
			header.setSize(ScreenCoords.VIEWPORT_WIDTH, descriptionTable.getHeight() + Fixture.TopBarShadow.getHeight());
		} else {
			header.add(searchTable).width(searchTable.getWidth()).height(searchTable.getHeight());
			header.setSize(ScreenCoords.VIEWPORT_WIDTH, searchTable.getHeight() + Fixture.TopBarShadow.getHeight());
		}
		header.row();

		// Shadow underneath header
		Actor shadow = FixtureFactory.populateComponent(null, null, Fixture.TopBarShadow, getSkin());
		header.add(shadow).width(shadow.getWidth()).height(shadow.getHeight());

		// The search button lives on the description table. Clicking it sets the tutor spec to ""
		// (not null), so after reload() createTopicsTable leaves out the Review and Contest cards.
		Actor searchButton = FixtureFactory.populateComponent(descriptionTable, null, FixtureSearch, getSkin());
		searchButton.addListener(new CommandClickListener(searchButton) {
			@Override
			public void doCommand() {
				setTutorSpec("");
				reload();
			}
		});
		
		return header;
	}

	/**
	 * Runs on every show(): syncs profiles, adds zero points so the score stays unchanged,
	 * reinstalls the input multiplexer, then moves the tutor to the current spec.
	 */
	private void refreshScreen() {
		learningGame.getProfileManager().syncProfiles(false);
		if (getScoreboard() != null) {
			getScoreboard().addPoints(0);
		}

		setInputProcessor(inputMultiplexer);
		gotoTutor(getTutorSpec());
	}
	
    private Table createTopicsTable(Syllabus rootSyllabus) {
    	Table topicTable = new Table(getSkin());
    	// The top padding subtracts the shadow height because the header row already includes the
    	// shadow.
    	topicTable.padBottom(ScreenCoords.padY(48)).padLeft(0).padRight(0).padTop(2*INTER_CARD_SPACE - Fixture.TopBarShadow.getHeight());
    	topicTable.setName("Subtopics");
		addSearchSummary(topicTable, rootSyllabus, -8f, 6f, 32f);

		List<Syllabus> topicSyllabuses = rootSyllabus.subunits;
    	// Two extra slots hold Review and Contest when they are created.
    	topicButtons = new Actor[topicSyllabuses.size()+2]; // room for REVIEW and CONTEST
   		int numTopics = 0;
    	String tutorSpec = getTutorSpec();
		for (Syllabus topicSyllabus : topicSyllabuses) {
			// Get stats for this topic and filter by tutorSpec. If none, continue
   			int [] match = topicSyllabus.searchTutors(isInSearchMode() ? tutorSpec.toLowerCase() : null);
   			// Subunits with no matching cards get no card and do not advance the row count.
   			if (match[0] == 0) continue;
			
   			// Starts a new row before the 1st, 4th, 7th and later cards, since numTopics is 0, 3
   			// or 6 at those points.
   			if (numTopics % 3 == 0) topicTable.row();
   			numTopics++;
   			int index = numTopics - 1;
   			Table topicButton = createTopicButton(topicSyllabus, index, topicSyllabus.getStats(), match);
   			topicButtons[index] = topicButton;
			topicTable.add(topicButton).width(topicButton.getWidth()).height(topicButton.getHeight()).spaceBottom(INTER_CARD_SPACE).spaceRight(INTER_CARD_SPACE);
		}
		// Create specials if not in search
		if (tutorSpec == null) {
			topicTable.row();
			// Special topic: REVIEW
			Table specialTable = new Table();
			Table reviewButton = createReviewButton(rootSyllabus, numTopics);
			// Review takes the slot right after the last topic card and Contest the next, so each
			// stays within the two extra slots.
			topicButtons[numTopics++] = reviewButton;
			specialTable.add(reviewButton).width(reviewButton.getWidth()).height(reviewButton.getHeight()).spaceBottom(INTER_CARD_SPACE).spaceRight(INTER_CARD_SPACE);

			// Special column: CONTEST
			Table contestButton = createContestButton(rootSyllabus, numTopics);
			topicButtons[numTopics++] = contestButton;
			specialTable.add(contestButton).width(contestButton.getWidth()).height(contestButton.getHeight()).spaceBottom(INTER_CARD_SPACE).spaceRight(INTER_CARD_SPACE);
			
			// Spans all three grid columns so the two wide cards sit together on their own row.
			topicTable.add(specialTable).colspan(3);
		}
		topicTable.top().left().padLeft(INTER_CARD_SPACE*2);
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			topicTable.debugAll();
		return topicTable;
	}

	/**
	 * Layers are added in draw order: image, grade box (not in search mode), outline, progress
	 * bar, then the header on top. stats[2] is read as a percentage for the bar width.
	 */
	private Table createTopicButton(final Syllabus topicSyllabus, int index, float [] stats, int [] match) {
		final Table topicButton = ScreenUtils.createTableButton(topicSyllabus.id, FixtureCardButton, true);
		Actor image = getImageForTopic(topicSyllabus.image, FixtureCardImage);
		topicButton.addActor(image);

		if (!isInSearchMode()) addGrade(topicButton, stats);
		FixtureFactory.populateComponent(topicButton, null, FixtureCardImageOutline, getSkin());
		if (!isInSearchMode()) {
			Actor line = FixtureFactory.populateComponent(topicButton, null, FixtureCardProgress, getSkin());
			// At 50 percent on a 356-wide button the bar is 0.5*0.98*356, about 174 pixels.
			line.setSize(stats[2]*0.98f*FixtureCardButton.getWidth()/100, ScreenCoords.padY(5));
		}
		String activityName = topicSyllabus.name;
		final Label activity = new Label(activityName, getSkin(), FixtureCardHeader.getStyleName(), FixtureCardHeader.getColor());

		Table info = new Table(getSkin());
		info.left();
		info.add(new Label(
				getMsg("Tutor.NumCards", match[0]).toUpperCase(),
				getSkin(), "default-tiny", Fixture.GRAY_TEXT_COLOR)).left();
		info.row();
		
		// Rounds minutes up to whole hours: 90 becomes 2, 60 becomes 1, 0 stays 0.
		int hours = (int) Math.ceil(match[1]/60f);
		info.add(new Label(
				getMsg("Tutor.Hours", hours).toUpperCase(),
				getSkin(), "default-tiny", Fixture.GRAY_TEXT_COLOR)).left();
		info.row();

		// Sized to its preferred size so the header table can lay it out at that size.
		info.setSize(info.getPrefWidth(), info.getPrefHeight());
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			info.debugAll();
		Table header = new Table(getSkin());
		header.add(activity).width(activity.getWidth()).height(activity.getHeight());
		// An empty expanding cell pushes the info block to the right edge of the header.
		header.add().expandX();
		header.add(info).right();
		topicButton.addActor(header);
		// Positions the assembled header using FixtureCardHeader's left and top offsets.
		FixtureFactory.reinitializeComponent(FixtureCardHeader, header);

		if (AbstractLearningGame.DEV_MODE.isTableLines())
			header.debugAll();
		topicButton.addListener(new CommandClickListener(topicButton, false) {
			@Override
			public void doCommand() {
				Gdx.app.log("com.ixrefen.scienceengine", "Starting " + topicSyllabus);
				learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.REVUP);
				
				TopicScreen nextScreen = new TopicScreen(learningGame, topicSyllabus);
				// The topic screen inherits the current tutor spec, so a search filter carries
				// into it.
				nextScreen.setTutorSpec(getTutorSpec());
				learningGame.loadScreen(HomeScreen.this, nextScreen, HomeScreen.this);
			}
		});
		return topicButton;
	}

	/**
	 * Shows the letter grade from Assessment.getGrade(stats) in a gray box at the card's
	 * bottom-right; a "?" grade is drawn in gray text.
	 */
	private void addGrade(Table topicButton, float [] stats) {
		Table gradeTable = new Table();
		float padX = ScreenCoords.padX(12);
		float padY = ScreenCoords.padY(12);
		gradeTable.padLeft(padX).padRight(2*padX).padTop(padY).
			padBottom(1.25f*padY);
		
		String gradeValue = Assessment.getGrade(stats);
		Actor gradeLabel = FixtureFactory.populateComponent(null, null,
				FixtureTopicGrade, getSkin());
		gradeTable.add(gradeLabel);
		Actor grade = FixtureFactory.populateComponent(null, null,
				FixtureTopicGradeValue, getSkin(), gradeValue);
		if (gradeValue.equals("?")) {
			grade.setColor(Fixture.GRAY_TEXT_COLOR);
		}

		gradeTable.add(grade).padLeft(ScreenCoords.padX(16));
		gradeTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Fixture.GRAY_COLOR)));
		// The box is sized to its preferred size before positioning, because positionComponent
		// aligns it by that size.
		gradeTable.setSize(gradeTable.getPrefWidth(), gradeTable.getPrefHeight());
		topicButton.addActor(gradeTable);
		FixtureFactory.positionComponent(FixtureTopicGradeTable, topicButton, gradeTable);
	}

	/**
	 * Builds the wide Review card. It reads its stats from the profile under the Review topic id
	 * joined to its name with "$".
	 */
	private Table createReviewButton(final Syllabus rootSyllabus, int index) {
		Table topicButton = ScreenUtils.createTableButton(Topic.Review.name(), FixtureSplCardButton, true);

		float[] stats = getProfile().getStats(learningGame.getRootTopic(), 
				Topic.Review.getTopicId() + "$" + Topic.Review.name(), 0, 7);
		Actor line = FixtureFactory.populateComponent(topicButton, null, FixtureCardProgress, getSkin());
		// The bar is sized from the wide card's width even though it is created from the regular
		// progress fixture.
		line.setSize(stats[2]*0.98f*FixtureSplCardButton.getWidth()/100, ScreenCoords.padY(5));

		Actor image = getImageForTopic("home/" + Topic.Review.name(), FixtureSplCardImage);
		topicButton.addActor(image);

		addGrade(topicButton, stats);
		FixtureFactory.populateComponent(topicButton, null,
				FixtureSplCardImageOutline, getSkin());
		// The outline is added after the bar, so the bar is brought to the front to stay visible.
		line.toFront();
		String activityName = getMsg(Topic.Review + ".ShortName");
		Label activity = new Label(activityName, getSkin(), FixtureSplCardHeader.getStyleName(), FixtureSplCardHeader.getColor());
		// Review always shows one hour, whatever the question count.
		int hours = 1;
		Label hoursLabel = new Label(getMsg("Tutor.Hours", hours).toUpperCase(), getSkin(), "default-tiny", FixtureSplCardHeader.getColor());
		hoursLabel.setAlignment(Align.right, Align.right);
		Table header = new Table(getSkin());
		header.add(activity).width(activity.getWidth()).height(activity.getHeight());
		header.add().expandX();
		header.add(hoursLabel).right();
		topicButton.addActor(header);
		FixtureFactory.reinitializeComponent(FixtureSplCardHeader, header);
		
		topicButton.addListener(new CommandClickListener(topicButton, false) {
			@Override
			public void doCommand() {
				Gdx.app.log("com.ixrefen.scienceengine", "MockExam on Physics");
				learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.REVUP);
				
				String topicMsg = getMsg(Topic.ROOT.name() + ".ShortName");
				List<ITutor.Unit> unit = Arrays.asList(
						new ITutor.Unit(getMsg("Review.MockExam", topicMsg), getMsg("Review.MockExam.Description", topicMsg)),
						new ITutor.Unit(getMsg("Review.Scoring.Title"), getMsg("Review.Scoring.Description")));
				// The mock exam runs NUM_REVIEW_QUESTIONS questions, introduced by two text units.
				// The screen reloads only when isSuccess() returns non-null, so updated grades
				// appear.
				doTest(rootSyllabus, Topic.Review, AssessmentRating.NUM_REVIEW_QUESTIONS, unit, new IDoneCallback<ITutor>() {

					@Override
					public void done(ITutor result) {
						if (result.isSuccess() != null) {
							reload();
						}
					}
				}, TutorUtils.newRefsSyllabusFilter(getSyllabus()), getMsg("Review.MockExam0"));
			}
		});
		return topicButton;
	}

	/**
	 * Builds the wide Contest card. Its box shows wins out of contests joined instead of a grade,
	 * and its header has no hours label.
	 */
	private Table createContestButton(final Syllabus rootSyllabus, int index) {
		Table topicButton = ScreenUtils.createTableButton("Contest.$Contest", FixtureSplCardButton, true);

		int contestsWon = getProfile().getMetric(Metric.ContestsWon);
		int contestsParticipated = getProfile().getMetric(Metric.ContestsParticipated);
		Actor image = getImageForTopic("-home/Contest", FixtureSplCardImage);
		topicButton.addActor(image);

		Table gradeTable = new Table();
		float padX = ScreenCoords.padX(12);
		// Uses more vertical padding than addGrade (20 instead of 12), since the box holds a
		// single label.
		float padY = ScreenCoords.padY(20);
		gradeTable.padLeft(padX).padRight(2*padX).padTop(padY).
			padBottom(1.25f*padY);
		
		Actor gradeLabel = FixtureFactory.populateComponent(null, null,
				FixtureTopicGrade, getSkin(), getMsg("Contest.Wins",
						contestsWon, contestsParticipated).toUpperCase());
		gradeTable.add(gradeLabel);
		gradeTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Fixture.GRAY_COLOR)));
		gradeTable.setSize(gradeTable.getPrefWidth(), gradeTable.getPrefHeight());
		topicButton.addActor(gradeTable);
		FixtureFactory.positionComponent(FixtureTopicGradeTable, topicButton, gradeTable);

		FixtureFactory.populateComponent(topicButton, null, FixtureSplCardImageOutline, getSkin());
		String activityName = getMsg("Contest.$Contest");
		Label activity = new Label(activityName, getSkin(), FixtureSplCardHeader.getStyleName(), FixtureSplCardHeader.getColor());
		Table header = new Table(getSkin());
		header.add(activity).width(activity.getWidth()).height(activity.getHeight());
		header.add().expandX();
		topicButton.addActor(header);
		FixtureFactory.reinitializeComponent(FixtureSplCardHeader, header);
		
		topicButton.addListener(new CommandClickListener(topicButton, false) {
			@Override
			public void doCommand() {
				Gdx.app.log("com.ixrefen.scienceengine", "Physics Contest");
				learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.REVUP);
				
				AbstractScreen contestScreen = new ContestScreen(learningGame, HomeScreen.this, getSyllabus());
				// The contest screen receives this screen as a constructor argument; loadScreen's
				// third argument is null here, unlike the topic and reload paths.
				learningGame.loadScreen(HomeScreen.this, contestScreen, null);
			}
		});
		return topicButton;
	}

}
