/*
 * Builds a report screen whose charts show how the learner is doing against the syllabus, all
 * shown inside one shared ScrollPane. show() builds the stage once. It creates the topic
 * controller and its stage, loads the tutor tree for all topics and creates a guru. It then builds
 * a header of tabs whose callback swaps the ScrollPane's actor. Progress and concept reports are
 * nested BarCharts built recursively over syllabus subunits. The two coverage reports, offered as
 * tabs only in debug mode, are MatrixCharts that count tutors whose refs match each column.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.reports.BarChart;
import com.ixrefen.scienceengine.app.reports.MatrixChart;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.loaders.BasicTutorLoader;
import com.ixrefen.scienceengine.app.services.loaders.SyllabusLoader;
import com.ixrefen.scienceengine.app.services.loaders.TutorLightLoader;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.utils.LocalizedString;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.core.view.Tabs;
import com.ixrefen.scienceengine.tutor.Assessment;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.TutorUtils;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screen showing progress, concept and coverage reports.
 */
public class ReportScreen extends AbstractScreen {
	/**
	 * Assigned in createHeader; the report callback calls setSelectedIndex on it, so createHeader
	 * must run before any tab can be activated.
	 */
	private Tabs<String> tabs;

	/**
	 * Holds whichever report is active; the tab callback and the topic selector replace its actor
	 * instead of rebuilding the layout.
	 */
	private ScrollPane scrollPane;

	/**
	 * Caps the rows of each progress chart: the row arrays are sized to it, and both loops stop
	 * once 20 rows are filled, dropping the rest.
	 */
	private static final int MAX_CARDS = 20;

	/**
	 * RGBA colour used as the background of nested drilldown charts.
	 */
	private static final Color COLOR_VLIGHT_GRAY = new Color(0xECF0F1FF);

	public ReportScreen(ILearningGame learningGame, AbstractScreen previousScreen,
			Syllabus syllabus) {
		super(learningGame, previousScreen, syllabus, Fixture.Back,
				Fixture.TopBarReports, Fixture.TopBarReportsShadow);
		setBackgroundColor(Color.WHITE);
		// Counted in the constructor, so each new ReportScreen instance adds one, however often it
		// is shown.
		getProfile().incrementMetric(ProfileData.Metric.ReportsSeen);
	}

	@Override
	public void show() {
		super.show();
		// When the screen is shown again, the stage already exists; returning here stops a second
		// header and table from being added.
		if (isStageSetupCompleted()) return;

		// Set up science2d controller
		ModelCoords modelCoords = new ModelCoords(ScreenCoords.VIEWPORT_WIDTH,
				ScreenCoords.VIEWPORT_HEIGHT, ScreenCoords.VIEWPORT_DEPTH, 
				0, 0, 0, false);
		// The root topic is passed as both topic and subtopic; the controller's view is then cast
		// to Stage and used as this screen's stage.
		setScience2DController(
				learningGame.createTopicController(
						modelCoords, 
						learningGame.getRootTopic(),
						learningGame.getRootTopic(), getSkin()));
		getScience2DController().initialize();
		setStage((Stage) getScience2DController().getView());
				
		final Label board = new Label(getMsg(
				"ReportDialog.Board", getProfile().getBoard()), getSkin(), "title-normal", Color.WHITE);
		
		// Loaded once and captured by the listeners below, so every report built later reuses this
		// same tutor tree.
		final AbstractTutorManager allTopicsTutor = TopicUtil.loadTopicRoots(
				getAssetManager(), learningGame.getRootTopic(), 
				getScience2DController(), getSyllabus());
		getScience2DController().createGuru(getSyllabus(),
				allTopicsTutor, learningGame.getProfileManager(), learningGame.getAssetManager());
		// Find tutors for syllabus units if not yet known
		if (getSyllabus().cardTutors == null) {
			// The result is cached on the syllabus; a nest-level-2 progress report iterates
			// cardTutors, so this must run before the first progress report is built.
			TutorUtils.findTutorsForUnits(allTopicsTutor, getSyllabus());
		}

		// Tab 0's report is the initial content, at nest level 0.
		scrollPane = new ScrollPane(createProgressReport(getSyllabus(), 0), getSkin(),
				"clear");
		
		final SelectBox<LocalizedString> topicSelector = new SelectBox<LocalizedString>(getSkin(), "default-small");
		topicSelector.setName("SelectTopic");
		// One item per child of the root topic; the first LocalizedString argument is the enum
		// name, because the listener feeds getText() to Topic.valueOf.
		LocalizedString[] items = new LocalizedString[learningGame.getRootTopic().getChildren().length];
		for (int i = 0; i < items.length; i++) {
			Topic val = learningGame.getRootTopic().getChildren()[i];
			items[i] = new LocalizedString(val.name(), 
					AbstractLearningGame.getMsg().getMessage(val.name() + ".ShortName"));
		}
		topicSelector.setItems(items);

		topicSelector.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Rebuilds the assessment coverage report for the newly chosen topic and swaps it
				// into the scroll pane.
				Actor report = createAssessmentCoverageReport(allTopicsTutor.getChildTutors(), 
						Topic.valueOf(topicSelector.getSelected().getText()));
				scrollPane.setActor(report);
			}
		});

		// Maps a tab index to its report. Order must match the tab list in createHeader: 0
		// progress, 1 concepts, 2 assessment coverage, 3 syllabus coverage. The selector is hidden
		// first and shown again only for index 2.
		IDoneCallback<Integer> activateReport = 
				new IDoneCallback<Integer>() {

			@Override
			public void done(Integer reportIndex) {
				topicSelector.setVisible(false);
				Actor report = null;
				switch(reportIndex) {
				case 0: 
					report = createProgressReport(getSyllabus(), 0);
					break;
				case 1:
					report = createConceptsReport(getSyllabus(), allTopicsTutor, 0);
					break;
				case 2:
					topicSelector.setVisible(true);
					report = createAssessmentCoverageReport(allTopicsTutor.getChildTutors(), Topic.ROOT);
					break;
				case 3:
					report = createSyllabusCoverageReport(getSyllabus(), allTopicsTutor);
					break;
				}
				// A progress report with no rows comes back null; the scroll pane and the selected
				// tab then keep their previous state.
				if (report != null) {
					scrollPane.setActor(report);
					tabs.setSelectedIndex(reportIndex);
				}
			}
		};

		setupCoreGroup(stage);
		Table header = createHeader(getSyllabus(), activateReport);
		// The header goes into the "$CoreGroup" actor and the report table into "$Guru", both
		// looked up on the stage root after setupCoreGroup.
		Group coreGroup = (Group) getStage().getRoot().findActor("$CoreGroup");
		coreGroup.addActor(header);
		
		final Table baseTable = new Table();
		Group tutorGroup = (Group) getStage().getRoot().findActor("$Guru");
		tutorGroup.addActor(baseTable);
		
		Table options = new Table(getSkin());
		options.add(board).padRight(ScreenCoords.padX(200));
		options.add(topicSelector);
		topicSelector.setVisible(false);
		
		// The row with the board label and the topic selector appears only in debug mode;
		// otherwise a fixed spacer row of padY(100) takes its place.
		if (AbstractLearningGame.DEV_MODE.isDebug()) {
			baseTable.add(options).
				height(options.getPrefHeight() * 5).
				padTop(ScreenCoords.padY(20)).
				padBottom(ScreenCoords.padY(20));
			baseTable.row();
		} else {
			baseTable.add().height(ScreenCoords.padY(100));
			baseTable.row();
		}
		// The scroll pane's height subtracts the options table's preferred height even when that
		// table is not added.
		baseTable.add(scrollPane).left().top().
			width(ScreenCoords.VIEWPORT_WIDTH).
			height(ScreenCoords.VIEWPORT_HEIGHT - header.getHeight() - options.getPrefHeight());
		baseTable.row();
		baseTable.setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT);
		setInputProcessor(getStage());
	}

	/**
	 * Builds a centred title row above the tabs. There are two tabs normally and four in debug
	 * mode. The header's height adds the top-bar shadow height to its preferred height, and it is
	 * placed so its top edge meets the viewport top (y = VIEWPORT_HEIGHT - height). Side effect:
	 * assigns the tabs field.
	 */
	private Table createHeader(Syllabus rootSyllabus,
			IDoneCallback<Integer> activateReport) {
		Table header = new Table();
		if (AbstractLearningGame.DEV_MODE.isTableLines()) header.debug();
		header.padTop(ScreenCoords.getScaledY(8));
		header.left();
		Label name = new Label(getMsg("Reports.Name"), getSkin(), "subtitle-normal", Color.WHITE);
		name.setAlignment(Align.center);
		header.add(name).width(ScreenCoords.VIEWPORT_WIDTH).center();
		name.setTouchable(Touchable.disabled);
		header.row();
		List<String> reports = new ArrayList<String>();
		reports.add(getMsg("ReportDialog.ProgressReport"));
		reports.add(getMsg("ReportDialog.ConceptsReport"));
		if (AbstractLearningGame.DEV_MODE.isDebug()) {
			reports.add("Assessment Coverage");
			reports.add("Syllabus Coverage");
		}
		tabs = new Tabs<String>(reports, getSkin(), activateReport, false);
		header.add(tabs).left().padLeft(ScreenCoords.padX(32)).padTop(ScreenCoords.padY(8));
		header.row();
		header.setSize(ScreenCoords.VIEWPORT_WIDTH, header.getPrefHeight() + Fixture.TopBarReportsShadow.getHeight());
		header.setPosition(0, ScreenCoords.VIEWPORT_HEIGHT - header.getHeight());
		return header;
	}

	/**
	 * At nest levels 0 and 1 this walks the syllabus subunits, recursing one level deeper for each
	 * unit that has subunits. At level 2 it lists the syllabus's card tutors instead. It returns
	 * null when no row was produced, so a parent must handle null drilldowns.
	 */
	private BarChart createProgressReport(Syllabus syllabus, int nestLevel) {
		String[] labels = new String[MAX_CARDS];
		String[] subLabels = new String[MAX_CARDS];
		float[] values = new float[MAX_CARDS];
		Actor[] grades = new Actor[MAX_CARDS];
		List<BarChart> drilldown = new ArrayList<BarChart>();

		BarChart barChart = new BarChart(nestLevel, "ReportDialog.Progress", "#", 
				getSkin());
		int i = 0;
		if (nestLevel == 2) {
			for (ITutor tutor : syllabus.cardTutors) {
				if (i >= MAX_CARDS) break;
				final ITutor.ITutorType tutorType = tutor.getType();
				// Preview tutors are skipped without using a row slot.
				if (tutorType == TutorType.Preview) continue;
				labels[i] = tutor.getGoal();
				drilldown.add(null); // No further drilldowns
				subLabels[i] = getMsg("ReportDialog.TimeSpent", Math.round(tutor.getStats()[3] / 60f));
				// Time comes from stats[3] divided by 60 and rounded: 150 gives 2.5, which rounds
				// to 3. The tutor type is appended in upper case.
				subLabels[i] = getMsg("ReportDialog.TimeSpentType", 
							Math.round(tutor.getStats()[3] / 60f), 
							tutorType.toString().toUpperCase());
				// stats[2] gives the bar length, and stats[6] picks the rating image, scaled to
				// 75% of the assessment fixture.
				values[i] = tutor.getStats()[2];
				grades[i] = new Image(AssessmentRating.getTextureRegion(tutor.getStats()[6]));
				grades[i].setSize(Fixture.FixtureAssessment.getWidth() * 0.75f, 
						Fixture.FixtureAssessment.getHeight() * 0.75f);
				i++;
			}
		} else {
			for (Syllabus unit : syllabus.subunits) {
				if (i >= MAX_CARDS) break;
				if (unit.subunits != null && unit.subunits.size() != 0) {
					BarChart nestedBarChart = createProgressReport(unit, nestLevel + 1);
					// A drilldown entry is added even when the nested chart is null, so drilldown
					// indices stay aligned with the labels.
					drilldown.add(nestedBarChart);
					if (nestedBarChart != null)
						nestedBarChart.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(COLOR_VLIGHT_GRAY)));
				} else {
					drilldown.add(null);
				}
				labels[i] = unit.name;
				subLabels[i] = getMsg("ReportDialog.TimeSpent", Math.round(unit.getStats()[3] / 60f));
				values[i] = unit.getStats()[2];
				// Non-card rows show a text grade computed from the unit's stats, not a rating
				// image.
				String grade = Assessment.getGrade(unit.getStats());
				Label gradeLabel = new Label(getMsg("ReportDialog.Grade", grade), getSkin(), "title-small", Fixture.GRAY_TEXT_COLOR);
				gradeLabel.setAlignment(Align.right, Align.right);
				grades[i] = gradeLabel;
				i++;
			}
		}
		// No rows means no chart.
		if (i == 0) barChart = null;
		else barChart.populate(labels, subLabels, values, grades, i, drilldown);
		return barChart;
	}

	/**
	 * Builds one bar per subunit with no row cap: the arrays are sized exactly to the subunit
	 * count. Descriptions stay null and grades are passed as null. Unlike the progress report,
	 * recursion always returns a chart, so nested charts are never null here.
	 */
	private BarChart createConceptsReport(Syllabus rootSyllabus, ITutor allTopicsTutor, int nestLevel) {
		String[] labels = new String[rootSyllabus.subunits.size()];
		String[] descriptions = new String[rootSyllabus.subunits.size()];
		float[] values = new float[rootSyllabus.subunits.size()];
		BarChart barChart = new BarChart(nestLevel, "ReportDialog.Concepts", "#", getSkin());
		List<BarChart> drilldown = new ArrayList<BarChart>();
		int i = 0;
		for (Syllabus unit : rootSyllabus.subunits) {
			// Bar value is the concept percentage computed for the unit from the whole tutor tree.
			values[i] = TutorUtils.computeConceptPercentage(allTopicsTutor, unit);
			if (unit.subunits != null && unit.subunits.size() != 0) {
				BarChart nestedChart = createConceptsReport(unit, allTopicsTutor, nestLevel + 1);
				nestedChart.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(COLOR_VLIGHT_GRAY)));
				drilldown.add(nestedChart);
			} else {
				drilldown.add(null);
			}
			labels[i] = unit.name;
			i++;
		}
		barChart.populate(labels, descriptions, values, null, i, drilldown);
		return barChart;
	}

	/**
	 * Depth-first walk in collection order. It descends into a tutor's children unless the tutor
	 * is a card; cards and tutors with null children are collected as leaves.
	 */
	private void collectLeafTutors(List<ITutor> leafTutors, Collection<ITutor> tutors) {
		for (ITutor tutor : tutors) {
			if (tutor.getChildTutors() != null && !tutor.isCard()) {
				collectLeafTutors(leafTutors, tutor.getChildTutors());
			} else {
				leafTutors.add(tutor);
			}
		}
	}

	/**
	 * Columns are the Guide and Application leaves under the chosen topic. The single row is the
	 * topic name. Each cell is minus the number of tutors in the Review file's reviewer that match
	 * that leaf's refs.
	 */
	private Actor createAssessmentCoverageReport(Collection<ITutor> tutors, Topic topic) {
		ArrayList<String> xLabels = new ArrayList<String>();
		ArrayList<String> xDescriptions = new ArrayList<String>();
		List<ITutor> leafTutors = new ArrayList<ITutor>();
		for (ITutor tutor : tutors) {
			// With the root topic every tutor is kept; otherwise only tutors whose id ends in "$"
			// plus the topic name, for example "$Review" for Topic.Review.
			if (!tutor.getId().endsWith("$" + topic) && learningGame.getRootTopic() != topic) continue;
			collectLeafTutors(leafTutors, Arrays.asList(tutor));
		}
		for (ITutor xTutor: leafTutors) {
			if (xTutor.getType() != TutorType.Guide && xTutor.getType() != TutorType.Application) continue;
			xLabels.add(xTutor.getGoal());
			xDescriptions.add(xTutor.getId());
		}
		ArrayList<String> yLabels = new ArrayList<String>();
		yLabels.add(topic.name());
		
		final Syllabus syllabus = SyllabusLoader.loadSyllabus(Topic.ROOT, ProfileData.Board.GENERIC);
		String fileName = TopicUtil.getSubTopicFilename(Topic.ROOT, Topic.Review, ".mls");
		FileHandle file = Utils.getExternalClasspathInternalFile(fileName);
		// Reads the Review topic's .mls file as JSON; on a parse error the error is logged and
		// rootElem stays null.
		String jsonText = file.readString();
		JsonValue rootElem = null;
		try {
			rootElem = new JsonReader().parse(jsonText);
		} catch (SerializationException e) {
			Gdx.app.error("com.ixrefen.scienceengine", "Error in json parsing: " + file.name(), e);
		}
		BasicTutorLoader tutorLoader = new TutorLightLoader(getAssetManager(), 
				getScience2DController(), topic, Topic.Review, syllabus);
		ITutor reviewer = tutorLoader.loadTutors(rootElem, Topic.Review, null, Topic.Review.name());
		// If no reviewer loads, every cell stays 0.
		float[][] values = new float[xLabels.size()][1];
		int i = 0;
		if (reviewer != null) {
			Set<ITutor> matches = new HashSet<ITutor>();
			for (ITutor xTutor: leafTutors) {
				// Uses the same type filter as the column loop, so i follows xLabels exactly.
				if (xTutor.getType() != TutorType.Guide && xTutor.getType() != TutorType.Application) continue;
				matches.clear();
				reviewer.getChildTutors().get(0).matchesRefs(matches, xTutor.getRefs());
				// Stored negated: three matching tutors give -3.
				values[i][0] = -matches.size();
				i++;
			}
		}
		return new MatrixChart(getScience2DController(), 
						getMsg("ReportDialog.Syllabus"), 
						getMsg("ReportDialog.Topic"), 
						xLabels, xDescriptions, yLabels, values, getSkin());
	}

	/**
	 * One column per leaf unit of the syllabus, with a single "Coverage" row. Each cell is minus
	 * the number of tutors under allTopicsTutor that match the unit's refs. A null syllabus yields
	 * an error label instead.
	 */
	private Actor createSyllabusCoverageReport(Syllabus syllabus, ITutor allTopicsTutor) {
		ArrayList<String> xLabels = new ArrayList<String>();
		ArrayList<String> xDescriptions = new ArrayList<String>();
		if (syllabus != null) {
			List<Syllabus> leafUnits = syllabus.getLeafUnits();
			ArrayList<String> yLabels = new ArrayList<String>();
			yLabels.add("Coverage");
			float[][] values = new float[leafUnits.size()][1];
			for (int i = 0; i < leafUnits.size(); i++) {
				Syllabus unit = leafUnits.get(i);
				xLabels.add(unit.name);
				// The column description falls back to the unit name when the unit has no
				// description.
				xDescriptions.add(unit.description != null ? unit.description : unit.name);
				Set<ITutor> matches = new HashSet<ITutor>();
				allTopicsTutor.matchesRefs(matches, unit.refs);
				values[i][0] = -matches.size();
			}
			return new MatrixChart(getScience2DController(), 
					getMsg("ReportDialog.Syllabus"), 
					getMsg("ReportDialog.Topic"), 
					xLabels, xDescriptions, yLabels, values, getSkin());
		} else {
			return new Label(getMsg("ReportDialog.Error"), getSkin(), "title-normal", Color.BLACK);
		}		
	}

	@Override
	public void reload() {
	}
}
