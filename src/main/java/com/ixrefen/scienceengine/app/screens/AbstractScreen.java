/*
 * Base class for the app's libGDX screens: it owns or receives a scene2d Stage, builds a fixed
 * actor hierarchy on it, and routes input, drawing, asset loading and screen changes through the
 * shared ILearningGame. The static createScreen turns a URI into a screen, usually a HomeScreen.
 * setStage or the building constructor prepares the stage and its listeners, show wires input, and
 * render draws and drives recorder replay each frame. addAssets is called repeatedly in numbered
 * rounds, and dispose releases what the first round queued. Status messages, speech bubbles,
 * tidbits, dialogs and the slide-out menu are all found by actor name on the stage root, so those
 * names must stay consistent.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.StatusType;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.dialogs.MenuSlideout;
import com.ixrefen.scienceengine.app.dialogs.MessageDialog;
import com.ixrefen.scienceengine.app.dialogs.Science2DDialog;
import com.ixrefen.scienceengine.app.dialogs.TidbitDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.services.MusicManager;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.Recorder;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.services.Tidbit;
import com.ixrefen.scienceengine.app.services.TidbitData;
import com.ixrefen.scienceengine.app.services.loaders.SyllabusLoader;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.ParticleEffects;
import com.ixrefen.scienceengine.core.view.Scoreboard;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorType;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Convenient supertype for Game {@link Screen} implementations.
 */
public abstract class AbstractScreen implements Screen {
    public static final String PLAYER_GROUP = "$players";

    public static final boolean YOUTUBE_RECORDING = false;
    public static final String TIDBIT = "$" + Tidbit.class.getSimpleName();
    /**
     * Pure white at 10% opacity.
     */
    public static final Color COLOR_WHITE = new Color(1, 1, 1, 0.1f);
    /**
     * Optional, and set from outside; the speech bubble, the Status help text, dispose and the
     * instance createActivityScreen all depend on it being set first.
     */
    private IScience2DController science2DController;

    /**
     * Set only by setInputProcessor and read through isStageSetupCompleted.
     */
    private boolean setupCompleted;
    /**
     * Created only in setupCoreGroup when a controller is present; displaySpeechBubble calls it
     * directly.
     */
    private SpeechBubble speech;
    private Table table;
    /**
     * Clear color used by render on every frame; setBackgroundColor replaces it.
     */
    private Color backgroundColor = Fixture.BACKGROUND_COLOR;
    /**
     * Scratch vector reused by eventOnActor so that synthetic events allocate no new vector.
     */
    private final Vector2 coords = new Vector2();
    /**
     * Counts calls to addAssets: round 1 queues assets, round 2 wires particle effects, and later
     * rounds do nothing.
     */
    private int loadingRound = 0;

    /**
     * Rebuilt in round 1 of addAssets and handed to the asset manager as the bundle named
     * "AbstractScreen".
     */
    protected Array<AssetDescriptor> dependentAssets = new Array<AssetDescriptor>();

    protected final ILearningGame learningGame;

    /**
     * May be null; it decides what goBack does and is the source and destination of the preview
     * group in show and hide.
     */
    private final AbstractScreen previousScreen;
    /**
     * Varargs fixtures placed into $CoreGroup by setupCoreGroup, after Status and the options
     * menu.
     */
    private final Fixture[] coreFixtures;

    private final Syllabus syllabus;
    /** stage.root holds the groups $Guru, $CoreGroup and, while previewing, $PreviewGroup */
    protected Stage stage;

    /**
     * Adopts a caller-supplied stage as given, adding no listeners and setting no root name;
     * setStage is what prepares a stage.
     */
    public AbstractScreen(ILearningGame learningGame, Stage stage,
            AbstractScreen previousScreen, Syllabus syllabus, Fixture... coreFixtures) {
        // Unlike the other constructor, this one does not apply the profile language.
        this.learningGame = learningGame;
        this.stage = stage;
        this.previousScreen = previousScreen;
        this.coreFixtures = coreFixtures;
        this.syllabus = syllabus;
    }

    public AbstractScreen(ILearningGame learningGame, AbstractScreen previousScreen,
            Syllabus syllabus, Fixture... coreFixtures) {
        this.learningGame = learningGame;
        this.previousScreen = previousScreen;
        this.syllabus = syllabus;
        this.coreFixtures = coreFixtures;
        // Scaling.fill keeps the virtual viewport's aspect ratio while covering the whole window,
        // so content past one axis is cropped.
        Viewport viewport = new ScalingViewport(Scaling.fill,
                ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT);
        stage = new Stage(viewport);
        stage.getRoot().setName("Global");
        // Only the Back/Ctrl+Del listener is attached here; the focus-clearing capture listener is
        // added later in show.
        stage.addListener(
                createBackKeyListener());
        // The language comes from the active user profile, so a profile must be active before any
        // screen is built this way.
        learningGame.setLanguage(getProfile().getLanguage());
   }
    public Syllabus getSyllabus() {
        return syllabus;
    }

    /**
     * Makes a fresh listener on each call, each with its own Ctrl state; it is attached both here
     * and in setStage.
     */
    private InputListener createBackKeyListener() {
        return new InputListener() {
            // Tracks whether either Ctrl key is held, so Ctrl+Del acts like the Android Back key
            // on a desktop.
            boolean isControlKeyDown = false;
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                boolean handled;
                handled = false;
                // Only Ctrl releases are consumed; every other key-up returns false so other
                // listeners can still see it.
                if (keycode == Keys.CONTROL_LEFT ||
                        keycode == Keys.CONTROL_RIGHT) {
                    isControlKeyDown = false;
                    handled = true;
                }
                return handled;
            }

            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                boolean handled = true;
                if (keycode == Keys.CONTROL_LEFT ||
                        keycode == Keys.CONTROL_RIGHT) {
                    isControlKeyDown = true;
                    return handled;
                }
                // Back has three outcomes, in order: quit the app in first-click-free mode, end
                // preview playback if $PreviewGroup is on this stage, and otherwise run goBack.
                if (keycode == Keys.BACK ||
                        (isControlKeyDown && keycode == Keys.DEL)) {
                    if (learningGame.isFirstClickFree()) {
                        Gdx.app.log("com.ixrefen.scienceengine", "AbstractScreen - Exiting engine firstclickfree");
                        Gdx.app.exit();
                    } else {
                        Actor previewGroup = getStage().getRoot()
                                .findActor("$PreviewGroup");
                        if (previewGroup != null) {
                            displayStatusMessage(getStage(), StatusType.WARNING, getMsg("Preview.End"));
                            learningGame.getRecorder().endPlayback();
                        } else {
                            goBack();
                        }
                    }
                } else {
                    // Any other key falls through to the default InputListener handling.
                    handled = super.keyDown(event, keycode);
                }
                return handled;
            }
        };
    }

    /**
     * The URI is stored on the game first and then cleared before the home screen is built, so a
     * URI that does not return early is consumed. The board always comes from the active profile
     * and never from the URI.
     */
    public static AbstractScreen createScreen(ILearningGame game, String uri)  {
        game.setUri(uri);
        AbstractScreen previousAbstractScreen = (AbstractScreen)game.getScreen();
        String tutorSpec = null;
        ProfileData.Board board = game.getProfileManager().getActiveUserProfile().getBoard();
        if (uri != null) {
            String path, query;
            // Splits at the first '?'; for example "a/b/c/math?Tutor=Quiz" gives path "a/b/c/math"
            // and query "Tutor=Quiz".
            int qmark = uri.indexOf("?");
            if (qmark == -1) {
                path = uri; query = null;
            } else {
                path = uri.substring(0, qmark);
                query = uri.substring(qmark + 1);
            }
            // Both parts are lowercased, so in the example above tutorSpec becomes "quiz" and
            // paths becomes [a, b, c, math].
            String[] paths = path.toLowerCase().split("/");
            String[] queries = (query != null) ? query.toLowerCase().split("&") : new String[]{};
            for (String q : queries) {
                if (q.startsWith("tutor=")) {
                    // If a query has several tutor or tidbit keys, the last one wins, because each
                    // match overwrites tutorSpec.
                    tutorSpec = q.substring("tutor=".length());
                } else if (q.startsWith("tidbit")) {
                    tutorSpec = TIDBIT;
                } else if (q.startsWith("level=")) {
                    // level is accepted but not used
                }
            }
            // A tidbit request is shown as a dialog over the current screen, and that same screen
            // is returned in place of a new one, except during splash or onboarding.
            if (TIDBIT.equals(tutorSpec) &&
                    !(previousAbstractScreen instanceof SplashScreen) &&
                    !(previousAbstractScreen instanceof OnboardScreen)) {
                previousAbstractScreen.showTidbit();
                return previousAbstractScreen;
            }
            // Segments 0 to 2 are never read; a subject at index 3 moves the board check to index
            // 4, so in the example i ends at 4.
            int i = 3; // skip the leading path segments
            if (paths.length > i && isSupportedSubject(paths[i])) {
                i++;    // Subject is part of URI; accept it
            }
            // board is supported?
            if (paths.length > i && isSupportedBoard(paths[i])) {
                String newBoardName = paths[i++];
            }
        }

        // Otherwise show the home screen.
        game.setUri(null);
        // The syllabus is loaded from the game's root topic for the profile's board, and the tutor
        // spec parsed from the query is passed to the home screen.
        Syllabus rootSyllabus = SyllabusLoader.loadSyllabus(game.getRootTopic(), board);
        HomeScreen homeScreen = new HomeScreen(game, rootSyllabus);
        homeScreen.setTutorSpec(tutorSpec);
        return homeScreen;
    }

    private static boolean isSupportedSubject(String subject) {
        // The segment must match exactly; it is already lowercased by createScreen.
        List<String> subjects = Arrays.asList("science", "math");
        return subjects.contains(subject);
    }

    private static boolean isSupportedBoard(String board) {
        boolean isBoard = false;
        try {
            // A segment is a board when its uppercase form names a ProfileData.Board constant;
            // valueOf throws IllegalArgumentException otherwise, which is reported as false.
            ProfileData.Board.valueOf(board.toUpperCase());
            isBoard = true;
        } catch (IllegalArgumentException ignored) {}
        return isBoard;
    }

    public String getMsg(String key, Object... args) {
        // Resolves a message key through the game's shared message source, with args filling the
        // placeholders.
        return AbstractLearningGame.getMsg().getMessage(key, args);
    }

    public AbstractScreen getPreviousScreen() {
        return previousScreen;
    }

    /**
     * Sets the stage for the current screen and sets up its core group.
     */
    public void setStage(final Stage stage) {
        this.stage = stage; // stage must be set, before any dependent access
        // A capture listener runs before the target's own listeners; any touch outside a TextField
        // drops keyboard focus, so an on-screen keyboard or text caret goes away.
        stage.getRoot().addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!(event.getTarget() instanceof TextField)) {
                    stage.setKeyboardFocus(null);
                }
                // This matches the equivalent listener added in show; a stage passed through both
                // gets two of them.
                return false; // false for event to be processed by targets
            }
        });
        stage.addListener(createBackKeyListener());
        stage.getRoot().setName("Global");
        // Runs last, because it relies on the root name, the listeners and the stage field already
        // being set.
        setupCoreGroup(stage);
    }

    protected void setInputProcessor(InputProcessor inputProcessor) {
        // Marks setup as done and replaces the global input processor, taking over from the stage
        // that show installed.
        setupCompleted = true;
        Gdx.input.setInputProcessor(inputProcessor);
    }

    protected boolean isStageSetupCompleted() {
        return setupCompleted;
    }

    public Stage getStage() {
        return stage;
    }

    public String getName() {
        return this.getClass().getSimpleName();
    }

    protected boolean isDialogClosed() {
        // Hides at most one dialog per call: the first Science2DDialog directly under the root, or
        // else the first one inside $CoreGroup. It returns true only if one was hidden.
        boolean dialogClosed = true;
        for (Actor actor : stage.getRoot().getChildren()) {
            if (actor instanceof Science2DDialog) {
                Gdx.app.log("com.ixrefen.scienceengine", "AbstractScreen - Closed dialog " + actor.getName());
                ((Science2DDialog)actor).hide();
                return dialogClosed;
            }
        }
        Group coreGroup = (Group) (stage.getRoot().findActor("$CoreGroup"));
        if (coreGroup != null) {
            for (Actor actor : coreGroup.getChildren()) {
                if (actor instanceof Science2DDialog) {
                    Gdx.app.log("com.ixrefen.scienceengine", "AbstractScreen - Closed dialog " + actor.getName());
                    ((Science2DDialog) actor).hide();
                    return dialogClosed;
                }
            }
        }
        return false;
    }

    public void goBack() {
        // Any speech in progress is cleared before Back is handled.
        AbstractLearningGame.speak("", false);
        // Back first closes an open dialog, and the screen only changes once no dialog is left.
        if (isDialogClosed()) return;

        if (previousScreen != null) {
            Gdx.app.log("com.ixrefen.scienceengine", "AbstractScreen - Back to " + previousScreen.getName());
            learningGame.setScreen(previousScreen);
            // This screen is disposed on a posted runnable rather than inline, so its stage is
            // still usable for the rest of the current frame's event handling.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });
        } else if (this instanceof HomeScreen && learningGame.getProduct().isMultiUser()) {
            learningGame.loadScreen(this, new SplashScreen(learningGame), this);
        } else if (this instanceof TopicScreen) {
            // Going back from a topic screen rebuilds the home screen with a fresh root syllabus
            // and keeps the topic screen's tutor spec.
            HomeScreen nextScreen = new HomeScreen(learningGame, SyllabusLoader.loadSyllabus(learningGame.getRootTopic(), getProfile().getBoard()));
            nextScreen.setTutorSpec(((TopicScreen)this).getTutorSpec());
            learningGame.loadScreen(this, nextScreen, this);
        } else {
            // The exit confirmation is shown only when no $MessageDialog is already open, so
            // pressing Back again does not stack dialogs.
            if (getStage().getRoot().findActor("$MessageDialog") == null) {
                new MessageDialog(getSkin(), "ScienceEngine.Warning", getMsg("EXIT_APPLICATION"),
                        "Message.Yes", "Message.No",
                        new IDoneCallback<Boolean>() {
                            @Override
                            public void done(Boolean reallyExit) {
                                if (reallyExit) {
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            dispose();
                                        }
                                    });
                                    Gdx.app.log("com.ixrefen.scienceengine", "AbstractScreen - Exiting engine");
                                    Gdx.app.exit();
                                }
                            }
                        }).show(getStage());
            }
        }

    }

    /**
     * Setup children of Core group.
     */
    protected Group setupCoreGroup(Stage stage) {
        // Idempotent for the two groups: $Guru and $CoreGroup are looked up first and created only
        // when missing. Fixtures are still added again on every call.
        Group tutorGroup;
        tutorGroup = (Group)stage.getRoot().findActor("$Guru");
        if (tutorGroup == null) {
            tutorGroup = new Group();
            tutorGroup.setName("$Guru");
            tutorGroup.setPosition(0, 0);
            // $Guru is zero-sized at the origin and only serves as a parent for the speech bubble.
            tutorGroup.setSize(0, 0);
            stage.addActor(tutorGroup);
        }

        Group coreGroup = (Group)stage.getRoot().findActor("$CoreGroup");
        if (coreGroup == null) {
            coreGroup = new Group();
            coreGroup.setName("$CoreGroup");
            stage.addActor(coreGroup);
        }

        // Sequence is important - drawn in the FIFO order.
        // The last ones on top!
        final Actor status = FixtureFactory.populateComponent(
                coreGroup, this, Fixture.Status, getSkin());
        // Clicking the status line shows the more-help text of whatever Science2DBody is stored as
        // its user object; displayStatusMessage clears that object, so a plain text message makes
        // the click do nothing.
        CommandClickListener statusListener = new CommandClickListener(status) {
            @Override
            public void doCommand() {
                if (status.getUserObject() != null && status.getUserObject() instanceof Science2DBody) {
                    Science2DBody science2DBody = (Science2DBody) status.getUserObject();
                    displaySpeechBubble(false, science2DBody.getMoreHelpText(), Fixture.STATUS_COLOR, false, 0, null);
                }
            }
        };
        status.addListener(statusListener);
        // The options menu is added only in record dev mode and is given the recorder to drive.
        if (AbstractLearningGame.DEV_MODE.isRecord()) {
            OptionsMenu optionsMenu = (OptionsMenu) FixtureFactory
                    .populateComponent(coreGroup, this, Fixture.OptionsMenu, getSkin());
            optionsMenu.setRecorder(learningGame.getRecorder());
        }
        // The speech bubble is bound to the model's system body, so it is created only if a
        // controller is set before this runs.
        if (getScience2DController() != null) {
            Science2DBody systemBody = getScience2DController().getModel()
                    .getSystemBody();
            tutorGroup
                    .addActor(speech = new SpeechBubble(systemBody, getScience2DController(), getSkin()));
        }
        // These go in after Status and the options menu, so they draw above them.
        FixtureFactory.populate(coreGroup, this, Arrays.asList(coreFixtures), getSkin());
        return coreGroup;
    }

    protected Table getTable() {
        // The table is created lazily on first use and added to the stage at that point.
        if (table == null) {
            // Make a table just to show structure of the UI.
            table = new Table(getSkin());
            table.setFillParent(true);
            if (AbstractLearningGame.DEV_MODE.isTableLines()) {
                table.debug(); // turn on all debug lines (table, cell, and widget)
            }
            Actor coreActor = stage.getRoot().findActor("$CoreGroup");
            if (coreActor != null) {
                // Putting the table before $CoreGroup keeps core fixtures such as Status drawn on
                // top of it.
                stage.getRoot().addActorBefore(coreActor, table);
            } else {
                stage.addActor(table);
            }
        }
        return table;
    }

    @Override
    public void show() {
        Gdx.app.log("com.ixrefen.scienceengine", "Showing screen: " + getName());
        // Playback runs zoomed out, and setZoomed passes this zoom back through all previous
        // screens.
        if (learningGame.getRunMode() == Recorder.RunMode.PLAYBACK) {
            setZoomed(true);
        }
        if (previousScreen != null) {
            // A preview running on the previous screen is moved to this stage, and hide moves it
            // back. The previous screen's status text is shown here and then cleared there, so it
            // appears only once.
            Actor previewGroup = previousScreen.getStage().getRoot().findActor("$PreviewGroup");
            if (previewGroup != null) {
                getStage().addActor(previewGroup);
                // Show preview in Status
                TextButton status = (TextButton)previousScreen.getStage().getRoot().findActor(Fixture.Status.name());
                displayStatusMessage(getStage(), StatusType.INFO, status.getText().toString());
                status.setText("");
            }
        }

        // The stage becomes the input processor on every show, replacing whatever the last screen
        // installed.
        Gdx.input.setInputProcessor(stage);
        stage.getRoot().addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!(event.getTarget() instanceof TextField)) {
                    AbstractScreen.this.stage.setKeyboardFocus(null);
                }
                return false; // false for event to be processed by targets
            }
        });
        // Catching Back and Menu keeps Android from closing the app, so the back-key listener
        // handles them instead.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
    }

    @Override
    public void resize(int width, int height) {
        Gdx.app.log("com.ixrefen.scienceengine", "Resizing screen: " + getName() + " to: " + width + " x "
                + height);
    }

    /**
     * Render the screen. Calling this also calls ILearningGame.act
     */
    @Override
    public void render(float delta) {
        // The stage is rechecked after each recorder call, and this frame is skipped if it has
        // become null.
        if (stage == null) return;

        // If replaying, do not process any input events.
        boolean isReplaying = learningGame.getRecorder().replayEventIfApplicable(stage, delta);
        if (stage == null) return;

        if (!isReplaying) {
            // The remote replay (a followed user's events) acts the stage itself
            learningGame.getRecorder().replayRemoteEventIfApplicable(stage, delta);
            // Because the flag is set right after the remote replay call, stage.act below runs
            // only when it is left false.
            isReplaying = true;
            if (stage == null) return;
        }

        if (!isReplaying) stage.act(delta);
        // Clears with the screen's background color, alpha included, before the stage draws.
        Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        stage.draw();

        learningGame.act(delta);
        // Runs once per frame after drawing, which lets queued assets load step by step while the
        // screen stays on display.
        learningGame.getAssetManager().update();
    }

    protected void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void hide() {
        Gdx.app.log("com.ixrefen.scienceengine", "Hiding screen: " + getName());
        // If a preview group was moved here in show, it is returned to the previous screen's stage
        // so that screen can keep showing it.
        Actor previewGroup = getStage().getRoot().findActor("$PreviewGroup");
        if (previousScreen != null && previewGroup != null) {
            previousScreen.getStage().addActor(previewGroup);
        }
    }

    @Override
    public void pause() {
        Gdx.app.log("com.ixrefen.scienceengine", "Pausing screen: " + getName());
    }

    @Override
    public void resume() {
        Gdx.app.log("com.ixrefen.scienceengine", "Resuming screen: " + getName());
    }

    @Override
    public void dispose() {
        Gdx.app.log("com.ixrefen.scienceengine", "Disposing screen: " + getName());
        // The controller is owned by the screen and disposed with it.
        if (getScience2DController() != null) {
            getScience2DController().dispose();
        }
        // Unloads the bundle queued in addAssets round 1 and the home atlas queued by
        // addAnticipatoryAssets.
        learningGame.getAssetManager().unload(AbstractScreen.class.getSimpleName());
        learningGame.getAssetManager().unload(AbstractLearningGame.getAtlasPath("images/home"));
    }

    public Skin getSkin() {
        return learningGame.getSkin();
    }

    /**
     * Add screen specific assets. Assets are added in multiple rounds.
     */
    public boolean addAssets() {
        // Returns true only in round 1, when something was queued; round 2 and later return false.
        ScienceAssetManager assetManager = learningGame.getAssetManager();
        loadingRound++;

        if (loadingRound == 1) {
            // The full bundle is built only if no bundle named "AbstractScreen" is loaded yet;
            // otherwise only a String asset under that same name is queued.
            if (!assetManager.isLoaded(AbstractScreen.class.getSimpleName())) {

                // First round.
                dependentAssets.clear();
                // Queued assets: two core atlases, two textures, every engine sound, the
                // background music, and one particle effect per ParticleEffects value.
                dependentAssets.add(new AssetDescriptor(AbstractLearningGame
                        .getAtlasPath("images/core"), TextureAtlas.class));
                dependentAssets.add(new AssetDescriptor(AbstractLearningGame
                        .getAtlasPath("images/core9"), TextureAtlas.class));
                dependentAssets.add(new AssetDescriptor("images/loading.png", Texture.class));
                dependentAssets.add(new AssetDescriptor("images/famousscientists.png", Texture.class));
                Gdx.app.log("com.ixrefen.scienceengine", "Loading sounds");
                for (ScienceSoundManager.ScienceEngineSound sound : ScienceSoundManager.ScienceEngineSound.values()) {
                    AssetDescriptor<Sound> assetDescriptor = new AssetDescriptor<Sound>(sound.getFileName(), Sound.class);
                    dependentAssets.add(assetDescriptor);
                }
                AssetDescriptor<Music> musicDescriptor =
                        new AssetDescriptor<Music>(MusicManager.ScienceEngineMusic.MUSIC.getFileName(), Music.class);
                dependentAssets.add(musicDescriptor);

                // needed for loading particle effects!
                Gdx.app.log("com.ixrefen.scienceengine", "Loading Particle effects");
                ParticleEffectLoader.ParticleEffectParameter particleEffectParameter =
                        new ParticleEffectLoader.ParticleEffectParameter();
                // All particle effects share one parameter object, so they all take their images
                // from the particleeffects atlas.
                particleEffectParameter.atlasFile = AbstractLearningGame.getAtlasPath("images/particleeffects");
                for (ParticleEffects effect : ParticleEffects.values()) {
                    String assetFileName = "images/particleeffects/" + effect.fileName + ".p";
                    AssetDescriptor<ParticleEffect> descriptor =
                            new AssetDescriptor<ParticleEffect>(assetFileName, ParticleEffect.class,
                                particleEffectParameter);
                    dependentAssets.add(descriptor);
                }

                // The bundle name must match the name that dispose unloads.
                assetManager.loadAssetBundle("AbstractScreen", dependentAssets);
                return true;
            }
            assetManager.load("AbstractScreen", String.class);
            return true;
        } else {
            if (loadingRound == 2) {
                // Set loaded particle effects.
                for (ParticleEffects effect : ParticleEffects.values()) {
                    if (effect.getParticleEffect() != null) break;
                    // The file name built here must match the one queued in round 1, or get will
                    // not find the asset.
                    ParticleEffect particleEffect = assetManager.get("images/particleeffects/" +
                            effect.fileName + ".p", ParticleEffect.class);
                    effect.setParticleEffect(particleEffect);
                }
                Gdx.app.log("com.ixrefen.scienceengine", "Setting Particle effects");
            }
            return false;
        }
    }

    public void addAnticipatoryAssets() {
        ScienceAssetManager assetManager = learningGame.getAssetManager();
        // Queues the home atlas ahead of need; dispose unloads it again.
        assetManager.load(AbstractLearningGame.getAtlasPath("images/home"), TextureAtlas.class);
    }

    /** Reloads the screen. */
    public abstract void reload();

    protected Profile getProfile() {
        return learningGame.getProfileManager().getActiveUserProfile();
    }

    protected Scoreboard getScoreboard() {
        // Null when no Scoreboard fixture is on this stage.
        return (Scoreboard) getStage().getRoot().findActor(Fixture.Scoreboard.name());
    }

    public void setScience2DController(IScience2DController science2DController) {
        this.science2DController = science2DController;
    }

    public IScience2DController getScience2DController() {
        return science2DController;
    }

    /**
     * Displays a status message colored by its status type.
     * It fades in, stays for 5 seconds and then fades out.
     * Displaying a new message replaces the previous one.
     */
    public static void displayStatusMessage(Stage stage, StatusType statusType, String statusMessage) {
        // Precondition: statusMessage must be non-null, since its length is read. An empty message
        // or a stage without a Status fixture leaves the status unchanged.
        TextButton status = (TextButton) stage.getRoot().findActor(Fixture.Status.name());
        if (status == null || statusMessage.length() == 0) return;

        // set userobject to null so old chained message gets removed.
        status.setUserObject(null);
        // The color is written into the button's style object, so it also applies to other buttons
        // sharing that style.
        status.getStyle().fontColor = statusType.color;
        // The text is set twice: once unwrapped, so pack measures the single-line width, and again
        // after wrapping is turned on, so the label wraps at the clamped width of at most half the
        // viewport.
        status.getLabel().setWrap(false);
        status.setText(statusMessage);
        status.pack();
        status.setWidth(Math.min(status.getPrefWidth(), ScreenCoords.VIEWPORT_WIDTH/2));
        status.getLabel().setWrap(true);
        status.setText(statusMessage);
        FixtureFactory.positionComponent(Fixture.Status, status.getParent(), status);
        // Clearing actions stops an earlier message's fade. The new sequence runs 1 s fade-in, 5 s
        // hold and 1 s fade-out, 7 s in all, then hides the button and shrinks it to zero.
        status.clearActions();
        status.addAction(Actions.sequence(
                Actions.visible(true), Actions.alpha(0, 0), Actions.alpha(1, 1.0f), Actions.delay(5.0f),
                Actions.alpha(0, 1.0f), Actions.visible(false), Actions.sizeTo(0, 0)));
        Gdx.app.log("com.ixrefen.scienceengine", statusMessage);
    }

    public void eventOnActor(Actor actor, InputEvent.Type type, float x, float y) {
        // Builds one synthetic pointer-0, left-button event at actor-local (x, y) converted to
        // stage coordinates, fires it at the actor, and returns the pooled event afterwards.
        InputEvent e = Pools.obtain(InputEvent.class);
        coords.set(x, y);
        actor.localToStageCoordinates(coords);
        e.setStageX(coords.x);
        e.setStageY(coords.y);
        e.setType(type);
        e.setPointer(0); // we only process touch down 0
        e.setButton(Buttons.LEFT); // we only process left mouse button
        actor.fire(e);
        Pools.free(e);
    }

    /**
     * Displays tidbit as a dialog
     */
    public void showTidbit() {
        // Only one tidbit dialog can be open at a time.
        if (getStage().getRoot().findActor("$TidbitDialog") != null) return;
        TidbitData tidbitData = learningGame.getProfileManager().getTidbitData();
        final ScienceAssetManager assetManager = learningGame.getAssetManager();
        // The current tidbit is cached in the asset manager under the name "tidbit".
        Tidbit tidbit = assetManager.isLoaded("tidbit") ? assetManager.get("tidbit", Tidbit.class) : null;
        // Because && binds tighter than ||, a new tidbit is loaded when none is cached, or when
        // tidbit data exists and the cached one has no image.
        if (tidbit == null || tidbitData != null && tidbit.getImageTexture() == null) {
            // The stale tidbit is disposed before its replacement is loaded and registered.
            if (tidbit != null) tidbit.dispose();
            // If tidbit not ready, or its image not available, get next
            // Replace tidbit in one go
            tidbit = Tidbit.load(tidbitData, (int) Fixture.Tidbit.getWidth(), (int) Fixture.Tidbit.getHeight());
            if (tidbit != null) {
                Gdx.app.log("com.ixrefen.scienceengine", "Acquired tidbit");
                assetManager.addAsset("tidbit", Tidbit.class, tidbit);
            }
        }
        // Nothing is shown, and no metric is counted, unless a tidbit with an image is available.
        if (tidbit == null || tidbit.getImageTexture() == null) return;

        learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.TIDBIT);
        getProfile().incrementMetric(ProfileData.Metric.TidbitViews);
        new TidbitDialog(learningGame, tidbit, getSkin()).show(getStage());
    }

    public void invokeDialog(String menuString) {
        // Each menuPath element but the last is clicked in turn, and the last names the dialog
        // expected to open. For "A|B|C", A and then B are clicked; only B's step is the last pair,
        // and C is the dialog.
        SequenceAction activate = Actions.sequence(); // do actions in the order specified
        final String[] menuPath = menuString.split("\\|");
        final String dialogName = menuPath[menuPath.length - 1];
        for (int i = 0; i < menuPath.length - 1; i++) {
            final String actorName = menuPath[i];
            // With a single name there are no steps, so the sequence is empty.
            final boolean lastDialog = (menuPath.length == i + 2); // last pair
            // Each step clicks its actor in begin and then waits up to 5 s, finishing early on the
            // first frame an actor with that name is found on the stage.
            activate.addAction(new TemporalAction(5) { // 5 seconds
                @Override
                protected void begin() {
                    clickActor(actorName);
                }

                @Override protected void update(float percent) {
                    Actor dialog = stage.getRoot().findActor(actorName);
                    if (dialog != null) finish();
                }

                @Override protected void end() {
                    // After the last click, rule events resume only if the clicked actor exists
                    // and the target dialog is absent or hidden.
                    if (lastDialog) {
                        Actor dialogActor = stage.getRoot().findActor(dialogName);
                        Actor dialog = stage.getRoot().findActor(actorName);
                        if (dialog != null && (dialogActor == null || !dialogActor.isVisible())) {
                            getScience2DController().getRules().setEventsSuspended(false);
                        }
                    }
                }
            });

        }
        getStage().getRoot().addAction(activate);
    }

    private void clickActor(String actorName) {
        Actor actor = stage.getRoot().findActor(actorName);
        if (actor != null) {
            // A click is simulated as touchDown then touchUp at the actor's center, which is
            // enough for a scene2d ClickListener to fire.
            eventOnActor(actor, InputEvent.Type.touchDown, actor.getWidth()/2, actor.getHeight()/2);
            eventOnActor(actor, InputEvent.Type.touchUp, actor.getWidth()/2, actor.getHeight()/2);
        }
    }

    protected <T extends ActivityScreen> T createActivityScreen(Syllabus syllabus, Topic subTopic, String frameId, Set<String> tutorIdSet,
            String activityType, String activityTitle, ITutor.ITutorType type, IDoneCallback<ITutor> doneCallback) {
        // Uses the controller's topic as the solitary topic, so a controller must be set.
        Topic solitaryTopic = science2DController.getTopic();
        return createActivityScreen(learningGame, syllabus, subTopic, frameId, tutorIdSet, activityType,
                activityTitle, type, this, doneCallback, solitaryTopic);
    }

    public static <T extends ActivityScreen> T createActivityScreen(ILearningGame learningGame,
            Syllabus syllabus, Topic subTopic, String frameId, Set<String> tutorIdSet, String activityType, String activityTitle,
            ITutor.ITutorType type, AbstractScreen previousScreen,
            IDoneCallback<ITutor> doneCallback, Topic solitaryTopic) {
        // Dispatch by tutor type: Play gets PlayScreen; Reviewer and MCQ get ReviewScreen;
        // Challenge, ParameterProber and Abstractor get ChallengeScreen; every other type gets
        // LearnScreen.
        if (type == TutorType.Play) {
            // The cast to T is unchecked, so a caller that expects a narrower subtype than the one
            // built gets a ClassCastException at the point of assignment.
            return (T) new PlayScreen(learningGame, syllabus, solitaryTopic, subTopic,
                    frameId, tutorIdSet, activityType, activityTitle, previousScreen, doneCallback);
        }
        if (type == TutorType.Reviewer || type == TutorType.MCQ) {
            return (T) new ReviewScreen(learningGame, syllabus, solitaryTopic, subTopic,
                    frameId, tutorIdSet, activityType, activityTitle, previousScreen, doneCallback);
        }
        if (type == TutorType.Challenge || type == TutorType.ParameterProber || type == TutorType.Abstractor) {
            return (T) new ChallengeScreen(learningGame, syllabus, solitaryTopic, subTopic,
                    frameId, tutorIdSet, activityType, activityTitle, previousScreen, doneCallback);
        }
        return (T) new LearnScreen(learningGame, syllabus, solitaryTopic, subTopic,
                frameId, tutorIdSet, activityType, activityTitle, previousScreen, doneCallback);
    }

    public void displaySpeechBubble(boolean ask, String message, Color color, boolean force, int timeout, IDoneCallback<Boolean> doneCallback) {
        // Requires the speech bubble made in setupCoreGroup, which exists only if a controller was
        // set before the core group was built.
        speech.displaySpeechBubble(ask, message, color, force, timeout, doneCallback);
    }

    public void showHelp(IDoneCallback<ITutor> helpDoneCallback) {
    }

    public void setZoomed(boolean zoomed) {
        ((OrthographicCamera) getStage().getCamera()).zoom = zoomed ? 1.2f: 1.0f;
        if (previousScreen != null) previousScreen.setZoomed(zoomed);
    }

    public float getZoom() {
        // Derived from the run mode rather than read from the camera, so it matches what show
        // applies during playback.
        return (learningGame.getRunMode() == Recorder.RunMode.PLAYBACK) ? 1.2f : 1.0f;
    }

    public void slideOutMenu() {
        // Any open slide-out is replaced rather than stacked.
        Actor mSlideout = this.getStage().getRoot().findActor("$MenuSlideoutActor");
        if (mSlideout != null) {
            mSlideout.remove();
        }
        final MenuSlideout menuSlideout = new MenuSlideout(learningGame, this, getSkin());
        getStage().getRoot().addActor(menuSlideout);
        // Each call adds another capture listener; a touch outside the menu removes it, while a
        // touch inside passes through to the menu's own actors.
        this.getStage().getRoot().addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Remove slideout whenever outside clicked
                if (menuSlideout.hit(event.getStageX(), event.getStageY(), false) == null) {
                    menuSlideout.remove();
                }
                return false; // false for event to be processed by targets
            }
        });
        float posX = Fixture.MenuSlideout.getX(ScreenCoords.VIEWPORT_WIDTH, menuSlideout.getPrefWidth());
        float posY = 0.0f;
        // Placed at the bottom edge, 1.2 times its preferred width to the left of the x position
        // the fixture gives for the viewport width.
        menuSlideout.setPosition(posX - menuSlideout.getPrefWidth() * 1.2f, posY);
        menuSlideout.makeVisible(true);
    }
    public ScienceAssetManager getAssetManager() {
        return this.learningGame.getAssetManager();
    }
}
