/*
 * Abstract base for navigation screens that turns a typed or linked tutor spec into an action and
 * keeps the lesson cards up to date. The search field, setTutorSpec and the shared SearchableLabel
 * search string stay in step, and gotoTutor sends a spec to a special command, a launch dialog for
 * a single tutor, a multi-question review, or plain search mode. When a launched activity
 * finishes, refreshStatusForTutor redraws that tutor's rating image and may unlock the next cards.
 * Tutor assets are loaded before each launch dialog and unloaded when it closes, and the screen's
 * atlases are queued in addAssets and released in dispose. The class also builds the boundary
 * chain and the drifting player actors used in the screen's physics view.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SearchableLabel;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.dialogs.LaunchDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.services.InstallProfile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.Recorder;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.services.loaders.AsyncTutorLoader;
import com.ixrefen.scienceengine.app.services.loaders.SyllabusLoader;
import com.ixrefen.scienceengine.app.utils.Http;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.model.CoreComponentType;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.Player;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.PlayerActor;
import com.ixrefen.scienceengine.core.view.ProportionalImage;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.core.view.ValidatingTextField2;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.ActiveText;
import com.ixrefen.scienceengine.tutor.Assessment;
import com.ixrefen.scienceengine.tutor.Guru;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.TutorUtils;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.worker.McqActor;
import com.ixrefen.scienceengine.tutor.worker.VideoTutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The base class for navigation panels within the game
 * Includes facilities for showing summary stats and handling search
 */
public abstract class NavScreen extends AbstractScreen {
    /**
     * Tutor ids queued all at once when a debug spec of "$edit$" reaches gotoTutor; they pass
     * through a LinkedHashSet there, so a repeated id is launched only once.
     */
    private static final List<String> MCQ_VAR_LIST = Arrays.asList(
        "IGCSE-Physics-2012-11-3",
        "IGCSE-Physics-2012-11-5",
        "IGCSE-Physics-2012-11-6",
        "IGCSE-Physics-2012-11-12",
        "IGCSE-Physics-2012-11-16",
        "IGCSE-Physics-2012-12-33",
        "IGCSE-Physics-2012-12-34",
        "IGCSE-Physics-2013s-11-3",
        "IGCSE-Physics-2013s-11-6",
        "IGCSE-Physics-2013s-11-16",
        "IGCSE-Physics-2013s-11-25",
        "IGCSE-Physics-2013s-11-32",
        "IGCSE-Physics-2013s-12-25",
        "IGCSE-Physics-2013w-11-6",
        "IGCSE-Physics-2013w-11-6",
        "IGCSE-Physics-2013w-11-25",
        "IGCSE-Physics-2014-11-5",
        "IGCSE-Physics-2016s-1-31",
        "IGCSE-Physics-2016s-1-40",
        "IGCSE-Physics-2016s-2-9",
        "IGCSE-Physics-2016s-2-10",
        "IGCSE-Physics-2016s-2-22",
        "IGCSE-Physics-2016s-2-31",
        "IGCSE-Physics-2016s-2-32",
        "IGCSE-Physics-2016s-12-6",
        "IGCSE-Physics-2016s-12-9",
        "IGCSE-Physics-2016s-12-32",
        "IGCSE-Physics-2016s-13-3",
        "IGCSE-Physics-2016s-13-40",
        "IGCSE-Physics-2016s-21-2",
        "IGCSE-Physics-2016s-21-6",
        "IGCSE-Physics-2016s-21-7",
        "IGCSE-Physics-2016s-21-10",
        "IGCSE-Physics-2016s-21-11",
        "IGCSE-Physics-2016s-21-12",
        "IGCSE-Physics-2016s-21-15",
        "IGCSE-Physics-2016s-21-20",
        "IGCSE-Physics-2016s-21-28",
        "IGCSE-Physics-2016s-21-31",        
        "IGCSE-Physics-2016s-21-40",        
        "IGCSE-Physics-2016s-22-6",
        "IGCSE-Physics-2016s-22-8",
        "IGCSE-Physics-2016s-22-20",
        "IGCSE-Physics-2016s-22-23",
        "IGCSE-Physics-2016s-23-6",
        "IGCSE-Physics-2016s-23-11",
        "IGCSE-Physics-2016s-23-23",
        "IGCSE-Physics-2016s-23-30",
        "IGCSE-Physics-2016w-12-5",
        "IGCSE-Physics-2016w-12-6",
        "IGCSE-Physics-2016w-12-32",
        "IGCSE-Physics-2016w-22-10",
        "IGCSE-Physics-2016w-22-38",
        "IGCSE-Physics-2017s-21-1",
        "IGCSE-Physics-2017s-21-3",
        "IGCSE-Physics-2017s-21-5",
        "IGCSE-Physics-2017s-21-6",
        "IGCSE-Physics-2017s-21-7",
        "IGCSE-Physics-2017s-21-9",
        "IGCSE-Physics-2017s-22-10",
        "IGCSE-Physics-2017s-22-19",
        "IGCSE-Physics-2017w-12-2",
        "IGCSE-Physics-2017w-12-6",
        "IGCSE-Physics-2017w-12-8",
        "IGCSE-Physics-2017w-12-12",
        "IGCSE-Physics-2017w-12-29",
        "IGCSE-Physics-2017w-12-40",
        "IGCSE-Physics-2017w-13-1",
        "IGCSE-Physics-2017w-13-2",
        "IGCSE-Physics-2017w-13-5",
        "IGCSE-Physics-2017w-13-6",
        "IGCSE-Physics-2017w-13-12",
        "IGCSE-Physics-2017w-13-29",
        "IGCSE-Physics-2017w-13-30",
        "IGCSE-Physics-2017w-21-5",
        "IGCSE-Physics-2017w-21-8",
        "IGCSE-Physics-2017w-21-9",
        "IGCSE-Physics-2017w-21-12",
        "IGCSE-Physics-2017w-21-13",
        "IGCSE-Physics-2017w-21-29",
        "IGCSE-Physics-2017w-21-30",
        "IGCSE-Physics-2017w-21-40",
        "IGCSE-Physics-2017w-22-3",
        "IGCSE-Physics-2017w-22-6",
        "IGCSE-Physics-2017w-22-8",
        "IGCSE-Physics-2017w-22-9",
        "IGCSE-Physics-2017w-22-10",
        "IGCSE-Physics-2017w-22-11",
        "IGCSE-Physics-2017w-22-40",
        "IGCSE-Physics-2017w-23-7",
        "IGCSE-Physics-2017w-23-9",
        "IGCSE-Physics-2017w-23-11",
        "IGCSE-Physics-2017w-23-17",
        "IGCSE-Physics-2017w-23-30",
        "IGCSE-Physics-2017w-23-31",
        "IGCSE-Physics-2017w-23-40"
    );
    /**
     * Close button placed at the top right of the search table by FixtureFactory; clicking it
     * clears the spec and reloads the screen.
     */
    private static final Fixture FixtureClose = new Fixture("$Close", FixtureType.EmbeddedImageButton, Fixture.XAlign.RIGHT(0),
            Fixture.YAlign.TOP(10), 128, 80, -1, null, null, "core/cross");
    /**
     * Style for the quoted search text in the search summary row.
     */
    private static final Fixture FixtureSearchText = new Fixture("", FixtureType.Scale, null, null,
        1000, 0, -1, Fixture.TEXT_COLOR, "default-normal");
    /**
     * Its name is also given to the search field, so the field can be found under that name.
     */
    protected static final Fixture FixtureSearch = new Fixture("$Search", FixtureType.EmbeddedImageButton, Fixture.XAlign.RIGHT(0),
        Fixture.YAlign.TOP(10), 128, 80, -1, null, null, "core/search");
    protected static final Color BUTTON_LOCKED_COLOR = new Color(0.25f, 0.25f, 0.25f, 0.4f);
    /**
     * Set on the first addAssets call that finds nothing left in the superclass, so the home atlas
     * is queued only once.
     */
    private boolean allAssetsLoaded;
    protected AbstractTutorManager allTopicRoots;
    private TextField searchField;
    /**
     * Null means no search; TIDBIT marks a pending tidbit; any other value is a search string or a
     * tutor reference handed to gotoTutor.
     */
    private String tutorSpec;
    /**
     * Reused scratch vectors for addBoundary, converted in place from view to model coordinates.
     */
    private Vector3 leftBottom = new Vector3();
    private Vector3 rightTop = new Vector3();
    public NavScreen(final ILearningGame learningGame, final AbstractScreen previousScreen, 
            final Syllabus syllabus, final Fixture... coreFixtures) {
        super(learningGame, previousScreen, syllabus, coreFixtures);
    }

    /**
     * Shows a review launch dialog for the given units. Only a confirm builds a ReviewScreen for
     * the Review topic under the subtopic's parent, applies the filter and question count, sets
     * mock-exam mode and loads it. A cancel does nothing.
     */
    protected void doTest(Syllabus topicSyllabus, Topic subTopic, int questionCount,
            List<ITutor.Unit> unit, final IDoneCallback<ITutor> doneCallback,
            TutorUtils.RefsFilter reviewFilter, String titleType) {
        new LaunchDialog(TutorType.Reviewer.toString(), 
            TutorType.Reviewer, unit, getScience2DController().getRules(),
                new IDoneCallback<Boolean>() {
                    public void done(Boolean result) {
                        if (result) {
                            // The cast needs createActivityScreen to return a ReviewScreen for
                            // TutorType.Reviewer. The activity id has the form "<Review topic
                            // id>$Review".
                            ReviewScreen reviewScreen = (ReviewScreen) AbstractScreen.createActivityScreen(
                                learningGame, topicSyllabus, subTopic,
                                Topic.Review.getTopicId() + "$" + Topic.Review.name(),
                                null, titleType, getMsg(topicSyllabus.name), 
                                TutorType.Reviewer, NavScreen.this, doneCallback,
                                subTopic.getParent());
                            reviewScreen.setReviewFilterAndCount(reviewFilter, questionCount);
                            reviewScreen.setMcqMode(McqActor.Mode.MockExam);
                            learningGame.loadScreen(NavScreen.this, reviewScreen, null);
                        }
                    }
                }).show(getStage());        
    }

    /**
     * Besides storing the spec, this sets the static SearchableLabel search string, which every
     * SearchableLabel shares. It is lowercased so highlighting ignores case, and a null spec
     * clears it.
     */
    public void setTutorSpec(String tutorSpec) {
        Gdx.app.log("com.ixrefen.scienceengine", "NavScreen - Setting tutorspec to " + tutorSpec);
        // The field reports its cleared text back through setTutorSpec(""), so the spec is set after it
        if (searchField != null) {
            searchField.setText(tutorSpec);
        }
        this.tutorSpec = tutorSpec;
        if (tutorSpec != null) {
            SearchableLabel.setSearchString(tutorSpec.toLowerCase());
        } else {
            SearchableLabel.setSearchString(null);
        }
    }

    public String getTutorSpec() {
        return tutorSpec;
    }

    /**
     * A spec of TIDBIT is a command, not a search, so it does not put the screen in search mode.
     */
    protected boolean isInSearchMode() {
        return getTutorSpec() != null 
            && ! TIDBIT.equals(getTutorSpec());
    }

    /**
     * Adds one row with the match count and the quoted spec to the caller's table, and adds
     * nothing when not in search mode. Keyboard focus returns to the search field so the user can
     * keep typing after a reload.
     */
    protected void addSearchSummary(Table table, Syllabus topicSyllabus, float padTop, float padLeft, float padBottom) {
        if (isInSearchMode()) {
            getStage().setKeyboardFocus(searchField);
            // Only the first element of the result is read here, as the count shown in the
            // message.
            int[] match = topicSyllabus.searchTutors(getTutorSpec().toLowerCase());
            Label label1 = new Label(getMsg("NavScreen.SearchResults", match[0]), getSkin(), "default-normal", Fixture.TEXT_COLOR);
            ActiveText label2 = new ActiveText(null, "\"" + getTutorSpec() + "\"", getScience2DController().getRules(),
                getSkin(), FixtureSearchText, false);
            Table t = new Table();
            t.add(label1).pad(ScreenCoords.padY(padTop), ScreenCoords.padX(padLeft), ScreenCoords.padY(padBottom), 0).left();
            t.add(label2).pad(ScreenCoords.padY(padTop), ScreenCoords.padX(20), ScreenCoords.padY(padBottom), 0).left();
            table.add(t).left();
            table.row();
        }
    }

    /**
     * Builds a full-viewport-width bar with a title, the search field and a close button. Each
     * call replaces searchField, which setTutorSpec and addSearchSummary then use.
     */
    protected Table createSearchTable(String title, float height) {
        Table searchTable = new Table();
        searchField = new ValidatingTextField2(
                tutorSpec, null, "search-default-normal", new IDoneCallback<String>() {

                    @Override
                    public void done(String result) {
                        setTutorSpec(result);
                        // An empty result still sets the spec to "" but skips the reload, so
                        // clearing the field does not rebuild the screen.
                        if (result.length() > 0) reload();
                    }
        });
        searchField.setName(FixtureSearch.name());
        Label searchLabel = new Label(getMsg("NavScreen.Search", title), getSkin(), "default-big", Color.WHITE);
        searchTable.add(searchLabel).left().padTop(ScreenCoords.padY(48))
            .padLeft(ScreenCoords.padX(72)).width(ScreenCoords.VIEWPORT_WIDTH);
        searchTable.row();
        // The field spans the viewport width less a scaled 80-unit margin.
        searchTable.add(searchField).width(ScreenCoords.VIEWPORT_WIDTH - ScreenCoords.getScaledX(80)).padTop(ScreenCoords.padY(48)).center().padBottom(ScreenCoords.padY(48));
        searchTable.setSize(ScreenCoords.VIEWPORT_WIDTH, height);
        searchTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Fixture.BAR_COLOR)));
        // The cast needs populateComponent to create a TextButton for an EmbeddedImageButton
        // fixture.
        TextButton closeButton = (TextButton) FixtureFactory.populateComponent(searchTable, null, FixtureClose, getSkin());
        closeButton.addListener(new CommandClickListener(closeButton) {
            @Override
            public void doCommand() {
                // Passing null clears the field text, the stored spec and the label highlight
                // together, and the reload then rebuilds without search results.
                setTutorSpec(null);
                reload();
            }
        });
        return searchTable;
    }

    /**
     * Resolves a spec in a fixed order: the TIDBIT, "$ResetUser$" and "$Onboard$" commands first,
     * then a tutor id in allTopicRoots. In debug mode an unresolved reference-like spec is tried
     * against the Review tutors. Anything still unresolved becomes a search. allTopicRoots must be
     * set before a non-command spec arrives.
     */
    protected void gotoTutor(String tutorSpec) {
        if (tutorSpec == null) return;
        if (TIDBIT.equals(tutorSpec)) {
            showTidbit();
            setTutorSpec(null);
        } else if ("$ResetUser$".equals(tutorSpec)) {
            getProfile().reset();
            setTutorSpec(null);
        } else if ("$Onboard$".equals(tutorSpec)) {
            AbstractScreen onboardScreen = new OnboardScreen(learningGame, this, "");
            learningGame.loadScreen(this, onboardScreen, this);
        } else {
            ITutor unitTutor = allTopicRoots.findTutor(tutorSpec);
            if (unitTutor == null && AbstractLearningGame.DEV_MODE.isDebug()) {
                if (tutorSpec.contains("$") ||
                    tutorSpec.contains("-") ||
                    tutorSpec.startsWith("syllabus:") ||
                    "$edit".equals(tutorSpec)) {
                    // It is a question reference
                    Guru guru = getScience2DController().getGuru();
                    // Review tutors are loaded against the GENERIC board syllabus, not the
                    // screen's own syllabus, and parented to the guru.
                    AbstractTutorManager reviewRoot = TopicUtil.loadSubtopicRoot(getAssetManager(), getScience2DController(), 
                        learningGame.getRootTopic(), Topic.Review, null,
                        SyllabusLoader.loadSyllabus(learningGame.getRootTopic(), ProfileData.Board.GENERIC));
                    reviewRoot.setParentTutor(guru);
                    // LinkedHashSet keeps ids in first-found order and drops repeats, so the
                    // review shows questions in match order.
                    Set<String> tutorIdSet = new LinkedHashSet<String>();
                    if ("$edit$".equals(tutorSpec)) {
                        tutorIdSet.addAll(MCQ_VAR_LIST);
                    } else if (tutorSpec.startsWith("syllabus:")) {
                        // For example, "syllabus:U1" looks up unit "U1" and collects every Review
                        // tutor matching that unit's refs.
                        String unitId = tutorSpec.substring("syllabus:".length());
                        Syllabus unit = getSyllabus().findUnit(unitId);
                        List<ITutor> tutors = new ArrayList<>();
                        reviewRoot.matchesRefs(tutors, unit.refs);
                        for (ITutor matchedTutor : tutors) {
                            tutorIdSet.add(matchedTutor.getId());                            
                        }
                    } else {
                        reviewRoot.findTutors(tutorIdSet, tutorSpec.toLowerCase());
                    }
                    // With no match unitTutor stays null, so control falls through to the search
                    // branch below.
                    if (tutorIdSet.size() == 0) {
                        unitTutor = null;
                    } else if (tutorIdSet.size() == 1) {
                        // A single match is launched like any found tutor by the block below, and
                        // the spec is cleared first.
                        unitTutor = reviewRoot.findTutor(tutorIdSet.iterator().next());
                        setTutorSpec(null);
                    } else {
                        // For multiple, we launch review screen for results
                        String goal = "Multiple review questions";
                        // The cast needs a ReviewScreen for TutorType.Reviewer. The dialog is
                        // given an empty unit list, since the questions come from tutorIdSet.
                        final AbstractScreen nextScreen = createActivityScreen(
                            getSyllabus(), Topic.ROOT, null,
                            tutorIdSet, TutorType.Reviewer.toString(), 
                            goal,
                            TutorType.Reviewer, null);
                        ((ReviewScreen) nextScreen).setMcqMode(McqActor.Mode.MockExam);
                        new LaunchDialog(goal, 
                                TutorType.Reviewer, Collections.<ITutor.Unit> emptyList(), getScience2DController().getRules(),
                                new IDoneCallback<Boolean>() {
                                    @Override
                                    public void done(Boolean result) {
                                        if (result) {
                                            learningGame.loadScreen(NavScreen.this, nextScreen, null);
                                            setTutorSpec(null);
                                        }
                                    }
                                }).show(getStage());
                        // Returning here keeps the single-tutor launch block from running.
                        return;
                    }
                }
            }
            if (unitTutor != null) {
                // activity to be launched; a spec that names it (a launch link) launches it once, not on each return here
                if (tutorSpec.equals(getTutorSpec())) setTutorSpec(null);
                // The type name is also used as the title type of the activity screen.
                ITutor.ITutorType tutorType = unitTutor.getType();
                String titleType = unitTutor.getType().toString();
                // Captured for the done callback so that, after the activity finishes, the card
                // can be found in that subtopic's pane.
                final Syllabus subTopicSyllabus = getSyllabus().findSubTopicSyllabusForTutor(unitTutor);
                IDoneCallback<ITutor> doneCallback = new IDoneCallback<ITutor>() {
                    public void done(ITutor result) {
                        // Stats are recorded first, then the card's rating image is redrawn from
                        // getStats, and later cards may unlock.
                        result.recordStats();
                        refreshStatusForTutor(subTopicSyllabus, result);
                    }
                };
                final AbstractScreen nextScreen = createActivityScreen(learningGame,
                    subTopicSyllabus, 
                    unitTutor.getSubTopic(),
                    unitTutor.getId(),
                    null, 
                    titleType, unitTutor.getGoal(), 
                    tutorType, this, doneCallback,
                    unitTutor.getTopic());
                // This load is paired with the unload in the dialog callback, which runs on both
                // confirm and cancel, so each launch adds and removes exactly one reference.
                loadAssetsForTutor(unitTutor);
                if (unitTutor.getType() == TutorType.Reviewer) {
                    ((ReviewScreen)nextScreen).setMcqMode(McqActor.Mode.MockExam);
                }
                final ITutor launchedTutor = unitTutor;
                new LaunchDialog(unitTutor.getGoal(), 
                        unitTutor.getType(), unitTutor.getUnits(), nextScreen.getScience2DController().getRules(), new IDoneCallback<Boolean>() {
                    @Override
                    public void done(Boolean result) {
                        if (result) {
                            // A video opens in the browser and the prepared activity screen is
                            // never loaded.
                            if (launchedTutor.getType() == TutorType.Video) {
                                Http.browseURL(((VideoTutor)launchedTutor).getUrl());
                                // Opened, the video counts as seen (VideoTutor records a video as a success)
                                ((VideoTutor) launchedTutor).registerResult(true, false);
                                launchedTutor.recordStats();
                            } else {
                                learningGame.loadScreen(NavScreen.this, nextScreen, null);
                            }
                        }
                        unloadAssetsForTutor(launchedTutor);
                    }
                }).show(getStage());
            } else {
                // Interpret tutorSpec as search string in this topic 
                setTutorSpec(tutorSpec);
                allTopicRoots.resetScience2DController(getScience2DController());
            }
        }
    }

    /**
     * Finds the pane named "<syllabus id>$Body", then the card named by the tutor id inside it,
     * then that card's assessment image. If any of these is missing, or the syllabus is null,
     * nothing changes. For a syllabus with id "S" the pane name is "S$Body". An assessment of 3 or
     * more can unlock later cards.
     */
    protected void refreshStatusForTutor(Syllabus subTopicSyllabus, ITutor tutor) {
        if (subTopicSyllabus != null) {
            String subTopicBodyId = subTopicSyllabus.id + "$Body";
            ScrollPane subTopicPane =
                getStage().getRoot().findActor(subTopicBodyId);
            if (subTopicPane != null) {
                Table tutorButton = subTopicPane.findActor(tutor.getId());
                if (tutorButton != null) {
                    Image assessmentImage = tutorButton.findActor(Fixture.FixtureAssessment.name());
                    // stats index 6 holds the rating
                    TextureRegion rating = AssessmentRating.getTextureRegion(tutor.getStats()[6]);
                    assessmentImage.setDrawable(new TextureRegionDrawable(rating));
                    if (Assessment.getAssessment(tutor.getStats()[6]) >= 3) {
                        unlockTutorsIfApplicable(subTopicPane, tutorButton);
                    }
                }
            }
        }
    }

    /**
     * Unlocking happens only in NORMAL run mode. The cards are the children of the pane's group in
     * display order, and only the card right after the finished one is checked. For cards [A,
     * B-Lock, C, Quiz-Lock], finishing A unlocks B. If B is neither a Guide nor an Application,
     * the last card is also unlocked when it is a locked Reviewer.
     */
    private void unlockTutorsIfApplicable(ScrollPane subTopicPane, Table tutorButton) {
        if (learningGame.getRunMode() == Recorder.RunMode.NORMAL) {
            SnapshotArray<Actor> cards = ((Group) subTopicPane.getActor()).getChildren();
            int index = cards.indexOf(tutorButton, true);
            if (index != -1 && index + 1 < cards.size) {
                // unlock the card if locked
                Table nextButton = (Table) cards.get(index + 1);
                if (nextButton != null && nextButton.getName().endsWith("-Lock")) {
                    // A locked card keeps the real button as its first child, and that button's
                    // user object holds the tutor type.
                    ITutor.ITutorType tutorType = (ITutor.ITutorType) nextButton.getChildren().get(0).getUserObject();
                    unlockCard(nextButton);
                    if (tutorType != TutorType.Guide && tutorType != TutorType.Application) {
                        // also unlock the quiz card if locked
                        Table quizButton = (Table) cards.get(cards.size - 1);
                        ITutor.ITutorType quizType = (ITutor.ITutorType) quizButton.getChildren().get(0).getUserObject();
                        if (quizType == TutorType.Reviewer && quizButton.getName().endsWith("-Lock"))
                            unlockCard(quizButton);
                    }
                }
            }
        }
    }

    /**
     * Moves the wrapped active button out of the locked card into the row, then puts it in the
     * locked card's layout cell. addActorAfter runs first so the button leaves the lock table
     * before the cell takes it. The flash is three cycles of one second to the bar colour and one
     * second back to white, six seconds in all.
     */
    private void unlockCard(Table tutorButton) {
        Actor activeButton = tutorButton.getChildren().get(0);
        Table row = (Table) tutorButton.getParent();
        Cell<Table> cell = row.getCell(tutorButton);
        row.addActorAfter(tutorButton, activeButton);
        cell.setActor(activeButton);
        learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.SUCCESS);
        activeButton.addAction(
            Actions.repeat(3, 
                Actions.sequence(
                    Actions.color(Fixture.BAR_COLOR, 1, Interpolation.fade),
                    Actions.color(Color.WHITE, 1, Interpolation.fade))));
    }

    /**
     * Queues one reference to the subtopic's ".mls" tutor file. In PLAYBACK or no-cache mode an
     * already loaded file is first fully unloaded and then re-queued as many times as it was
     * loaded, so it is parsed again while other holders keep their references. For example, a file
     * loaded twice is unloaded twice (count 2), queued twice, and then queued once more below, for
     * three references.
     */
    private void loadAssetsForTutor(ITutor tutor) {
        String fileName = TopicUtil.getSubTopicFilename(
                tutor.getTopic(), tutor.getSubTopic(), ".mls");
        AssetDescriptor<AbstractTutorManager> assetDescriptor = new AssetDescriptor<AbstractTutorManager>(
                fileName, AbstractTutorManager.class,
                new AsyncTutorLoader.TutorLoaderParameter(
                        getScience2DController(), 
                        tutor.getSubTopic(), null, tutor.getSubTopic().name()));
        ScienceAssetManager assetManager = learningGame
                .getAssetManager();
        if (learningGame.getRunMode() == Recorder.RunMode.PLAYBACK
                || AbstractLearningGame.DEV_MODE.isNoCache()) {
            // Load / unload must be balanced for memory management.
            if (assetManager.isLoaded(fileName)) {
                // unload till loadcount 0
                int count = 0;
                while (assetManager.isLoaded(fileName)) {
                    assetManager.unload(fileName);
                    count++;
                }
                // load to match unloads
                while (count > 0) {
                    assetManager.load(assetDescriptor);
                    count--;
                }
            }
        }
        assetManager.load(assetDescriptor);
    }

    /**
     * Drops the single reference that loadAssetsForTutor added for the same file name.
     */
    private void unloadAssetsForTutor(ITutor tutor) {
        String fileName = TopicUtil.getSubTopicFilename(
                tutor.getTopic(), tutor.getSubTopic(), ".mls");
        learningGame.getAssetManager().unload(fileName);
    }

    /**
     * Adds a "BoundaryPlayers" actor with a closed chain fixture along a rectangle inset by scaled
     * margins from the layout edges. The corners are converted from view to model coordinates
     * before use. If the scaled margins were 20 on a 1000×600 layout, the view corners would be
     * (20,20) and (980,580).
     */
    protected void addBoundary(float layoutWidth, float layoutHeight) {
        Science2DActor boundary = 
            (Science2DActor) getScience2DController().addScienceActor("BoundaryPlayers", "Body", null, null,
                null, 0, 0, 0, 0);
        boundary.setSize(5, 5);
        boundary.setOrigin(0, 0);
        float xMargin = ScreenCoords.getScaledX(20);
        float yMargin = ScreenCoords.getScaledY(20);
        leftBottom.set(xMargin, yMargin, 0);
        rightTop.set(layoutWidth - xMargin, 
            layoutHeight - yMargin, 0);
        getScience2DController().getView().getModelCoords().viewToModel(leftBottom);
        getScience2DController().getView().getModelCoords().viewToModel(rightTop);
        // Five points trace bottom-left, bottom-right, top-right, top-left and back to
        // bottom-left, so the chain closes on itself.
        boundary.addFixture(null, "Chain", 1, 0.5f, 0,
            new float[] { leftBottom.x, leftBottom.y, rightTop.x,
                leftBottom.y, rightTop.x, rightTop.y, leftBottom.x,
                rightTop.y, leftBottom.x, leftBottom.y }, null, null, null);
        boundary.setVisible(true);
        // The actor is added to the group named "$CoreGroup" in the stage.
        Group coreGroup = (Group) getStage().getRoot().findActor("$CoreGroup");
        coreGroup.addActor(boundary);
    }

	/**
	 * Falls back to the settings icon when the named image yields no drawable, then sizes a
	 * ProportionalImage to the fixture's width and height.
	 */
	protected Actor getImageForTopic(String image, Fixture fixture) {
		Drawable topicDrawable = AbstractLearningGame.newDrawable(image, true);
		if (topicDrawable == null) {
			topicDrawable = AbstractLearningGame.newDrawable("core/settings-icon", true);
		}
        Actor proportionalImage = new ProportionalImage(
            new Image(topicDrawable));
		proportionalImage.setSize(fixture.getWidth(), fixture.getHeight());
		return proportionalImage;
	}

    /**
     * Reuses an actor found in the group under userId. Otherwise it creates one, with its fixture,
     * Type and Name parameters, collision ordering, model configs and a kick action. Every call,
     * whether new or reused, refreshes the attributes and sets a fresh random velocity.
     */
    protected PlayerActor findOrCreatePlayer(Group playerGroup, int id, String userId, String name, String textureName, String city, 
            String country, float score, int scoreTidbitId, double dateFirstLaunch) {
        PlayerActor playerActor = playerGroup.findActor(userId);
        if (playerActor == null) {
            playerActor = (PlayerActor) getScience2DController()
                .addScienceActor(userId, CoreComponentType.Player.name(), null, 
                        textureName, null, 0, 0, 0, 0);
            playerActor.setUserIdAndName(userId, name);
            playerActor.addFixture(null, "Polygon", 1, 1, 0,
                new float[] { 1, 1 }, null, null, null);
            playerActor.setVisible(learningGame.getProduct().isFloatingPlayers());
            playerActor.addParameter(new TutorData.Param(CoreParameter.Type.name(), null, null, null),
                false);
            playerActor.addParameter(new TutorData.Param(CoreParameter.Name.name(), null, null, null),
                false);
            playerActor.getBody().setCollisionOrdering(2);
            getScience2DController().getModel().addConfigs(playerActor.getBody().getConfigs());
            playerActor.reset();
            final Player player = (Player) playerActor.getBody();
            playerActor.addAction(new Action() {
                public boolean act(float delta) {
                    // Runs every frame and never finishes because it returns false. When the
                    // squared speed falls below 0.5, the player is kicked to a random speed of 5
                    // to 8.
                    if (player.getLinearVelocity().len2() < 0.5f) {
                        float v = Rand.random(5, 8);
                        float theta = Rand.random(0, 360);
                        player.setPositionAndAngle(player.getPosition(), 0);
                        // The x part uses sine and the y part cosine, so theta 0 points along +y.
                        // With theta 90 and v 6 the velocity is (6, 0).
                        player.setVelocityByUser(MathUtils.sinDeg(theta) * v, MathUtils.cosDeg(theta) * v, 0);
                    }
                    return false;
                }
            });
            playerGroup.addActor(playerActor);
        }
        // Each refresh sets a random speed of 2 to 5 in a random direction.
        float v = Rand.random(2, 5);
        float theta = Rand.random(0, 360);
        playerActor.setAttributes(id, city, country, score, dateFirstLaunch);
        playerActor.getBody().setLinearVelocity(MathUtils.sinDeg(theta) * v,
            MathUtils.cosDeg(theta) * v, 0);
        return playerActor;
    }

    /**
     * Opens an activity over all the invoked tutor's refs, titled with the type and goal of its
     * first ref. The tutor must have at least one ref, and that ref must resolve in the guru. When
     * done, it notifies the guru's controller of TutorComplete with the tutor's success flag. An
     * unknown tutor id does nothing.
     */
    public void invokeTutor(String tutorId) {
        Guru guru = getScience2DController().getGuru();
        ITutor invokedTutor = guru.findTutor(tutorId);
        if (invokedTutor != null) {
            String reftutorId = invokedTutor.getRefs().iterator().next();
            ITutor reftutor = guru.findTutor(reftutorId);
            ActivityScreen tutorScreen = createActivityScreen(
                guru.getSyllabus(), invokedTutor.getSubTopic(), null, invokedTutor.getRefs(),
                reftutor.getType().toString(), reftutor.getGoal(),
                reftutor.getType(), new IDoneCallback<ITutor>() {
                    @Override
                    public void done(ITutor invokedTutor) {
                        getScience2DController().notifyEvent((AbstractTutor) invokedTutor, 
                                CoreParameter.TutorComplete, false, 
                                Boolean.TRUE.equals(invokedTutor.isSuccess()));
                    }
                });
            learningGame.loadScreen(this, tutorScreen, null);
        }
    }
    /**
     * Returns true while there is still something to queue. Once the superclass reports nothing
     * left, the first such call queues the home atlas and returns true, and later calls return
     * false.
     */
    @Override
    public boolean addAssets() {
        boolean result = true;
        if (!super.addAssets()) {
            if (! allAssetsLoaded) {
            	allAssetsLoaded = true;
                ScienceAssetManager assetManager = learningGame.getAssetManager();
                assetManager.load(AbstractLearningGame.getAtlasPath("images/home"), TextureAtlas.class);
            } else {
                result = false;
            }
        }
        return result;
    }
    /**
     * The guru atlas is queued ahead of need; dispose unloads it.
     */
    @Override
    public void addAnticipatoryAssets() {
        super.addAnticipatoryAssets();
        learningGame.getAssetManager().load(AbstractLearningGame.getAtlasPath("images/guru"), TextureAtlas.class);
    }
    /**
     * Unloads the two atlases queued by addAssets and addAnticipatoryAssets.
     */
    @Override
    public void dispose() {
        super.dispose();
        learningGame.getAssetManager().unload(AbstractLearningGame.getAtlasPath("images/home"));
        learningGame.getAssetManager().unload(AbstractLearningGame.getAtlasPath("images/guru"));
    }
    /**
     * Access comes from either the install profile's grant or the user profile having earned the
     * subtopic.
     */
    protected boolean isAccessGranted(Topic subTopic) {
        InstallProfile installProfile = learningGame.getProfileManager().getInstallProfile();
        return installProfile.isAccessGranted(subTopic) || getProfile().isAccessEarned(subTopic);
    }
}
