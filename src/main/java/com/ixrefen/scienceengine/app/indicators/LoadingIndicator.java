/*
 * Full-screen overlay that blocks touches, drives an AssetManager between two screens and then
 * switches to the next one. Every second act call pumps the asset queue. When the queue drains,
 * the next screen may queue more, and on a fresh install or when the rater dialog is due, one
 * extra batch of dialog assets is queued once. A final action on the spinner then waits for
 * install initialisation, which on WebGL may first sync profiles. It then sets the screen, carries
 * "$PreviewGroup" over to the new stage and calls the callback with true. When the current and
 * next screens are the same object, nothing is attached to a stage.
 */
package com.ixrefen.scienceengine.app.indicators;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.app.dialogs.AppRater;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.InstallProfile;
import com.ixrefen.scienceengine.app.services.SyncProfilesTask;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

/**
 * Indicator for Loading / Connecting / Synchronizing activity
 *
 */
public class LoadingIndicator extends Group {
	public static final String NAME = "$LoadingIndicator";
    /**
     * Upper bound on the extra update calls in one loading round, capping the work done in a
     * single frame.
     */
    private static final int NUM_TO_LOAD = 4;
    /**
     * Step by which the easing factor grows, and also the gap below the target at which percent
     * snaps instead of easing.
     */
    private static final float INCREMENT = 0.1f;
    /**
     * Resolved once at class initialisation, so the message source must be available before this
     * class is first used.
     */
    private static final String MSG_CONNECTING = AbstractLearningGame.getMsg().
            getMessage("Loader.Connecting");
    private static final String MSG_LOADING = AbstractLearningGame.getMsg().
            getMessage("Loader.Loading");
	private float percent;
	/**
	 * Frame counter; only even values trigger a loading round, so assets are pumped every other
	 * frame.
	 */
	private int count = 0;

	private ILearningGame learningGame;
	private AbstractScreen nextScreen;
	private final IDoneCallback<Boolean> loadedCallback;
	private float alpha;
	/**
	 * Also serves as a flag: MSG_CONNECTING marks that the first profile sync has been started.
	 */
	private String title;
	private AbstractScreen currentScreen;
	private Actor waitActor;
    /**
     * Guards addedDialogAssetsNeeded so the dialog assets are queued at most once per indicator.
     */
    private boolean addedProfileAssets;
	private Label logging;

	/**
	 * Animation for loading assets
	 * @param learningGame game reference
	 * @param currentScreen current screen
	 * @param nextScreen next screen
	 * @param callback called at end with true
	 */
	public LoadingIndicator(ILearningGame learningGame, Screen currentScreen, Screen nextScreen, IDoneCallback<Boolean> callback) {
		this.learningGame = learningGame;
		this.nextScreen = (AbstractScreen) nextScreen;
        this.loadedCallback = callback;
		this.title = MSG_LOADING;
		this.currentScreen = (AbstractScreen) currentScreen;
		setName(NAME);

		// Setup runs only for a real screen change; when both are the same object, the indicator
		// is never placed on a stage.
		if (currentScreen != nextScreen) {
			final Stage stage = this.currentScreen.getStage();
			stage.addActor(this);
	        // The position then puts the lower-left corner half a viewport left of and below the
	        // camera centre; e.g. a camera at (1200, 400) with an 800 by 480 viewport gives (800,
	        // 160).
	        setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT);
	        // Show at location of 'camera' which may be other than (0,0)
	        setPosition(stage.getCamera().position.x - ScreenCoords.VIEWPORT_WIDTH/2, stage.getCamera().position.y - ScreenCoords.VIEWPORT_HEIGHT/2);

			// Minimal assets needed for drawing loading screen
			if (!learningGame.getAssetManager().isLoaded("images/loading.png")) {
			    // finishLoading blocks until the whole queue is loaded, so the spinner's image is
			    // ready before the first frame, along with anything else already queued.
			    learningGame.getAssetManager().load("images/loading.png", Texture.class);
			    learningGame.getAssetManager().finishLoading();
			}
			waitActor = ScreenUtils.createWaitActor(learningGame.getSkin(), false);
            addActor(waitActor);
			
            if (AbstractLearningGame.DEV_MODE.isDebug() && AbstractLearningGame.DEV_MODE.getLogLevel() == Application.LOG_DEBUG) {
                logging = new Label("", learningGame.getSkin(), "default-small", Color.WHITE);
                logging.setWidth(ScreenCoords.getScaledX(600));
                logging.setWrap(true);
                logging.setName("LOGGING");
                logging.setPosition(ScreenCoords.getScaledX(200), ScreenCoords.getScaledY(200));
                stage.addActor(logging);
            }

            // Rendering is forced on so that act keeps being called while assets load.
            Gdx.graphics.setContinuousRendering(true);
            Gdx.app.log("com.ixrefen.scienceengine", "Loading started");
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		AssetManager assetManager = learningGame.getAssetManager();
		// Example: count goes 1, 2, 3, 4 across frames, so rounds run on the 2nd, 4th and later
		// even frames.
		if (++count % 2 == 0) {
	        if (loadSomeAssets(assetManager)) {
	            // An empty action list means the finishing action has not been added yet; once it
	            // exists this check fails and frames fall through to prepareToRender.
	            if (waitActor.getActions().size == 0) {
	                Gdx.app.log("com.ixrefen.scienceengine", "Loading next round");
	                // A true return from nextScreen.addAssets keeps loading for another round;
	                // only a false return consults addedDialogAssetsNeeded, which may itself queue
	                // one more round.
	                if (nextScreen == null || (!nextScreen.addAssets() && addedDialogAssetsNeeded())) {
	                    Gdx.app.log("com.ixrefen.scienceengine", "Transition to next screen");
	                    // no more, then we're finished
	                    waitActor.addAction(new Action() {

	                        @Override
	                        public boolean act(float delta) {
	                            boolean done = true;
	                            // Returning false keeps the action alive, so install
	                            // initialisation is checked again on the next frame.
	                            if (!isInstallInitDone()) {
	                                done = false;
	                            } else {
	                                // The overlay is removed before the screen switch; the action
	                                // still finishes this frame because it returns true.
	                                LoadingIndicator.this.remove();
	                                Gdx.app.log("com.ixrefen.scienceengine", "LoadingIndicator - Done loading");
	                                if (nextScreen != null) {
	                                    learningGame.setScreen(nextScreen);
	                                    nextScreen.addAnticipatoryAssets();
	                                    // The preview group, which holds any follow indicator, is
	                                    // moved to the new stage so it survives the switch.
	                                    Actor previewGroup = currentScreen.getStage().getRoot().findActor("$PreviewGroup");
	                                    if (previewGroup != null) {
	                                        nextScreen.getStage().addActor(previewGroup);
	                                    } 
	                                    if (AppRater.shouldShowRaterDialog(nextScreen.getStage(), learningGame.getProfileManager())) {
	                                        AppRater.showRaterDialog(nextScreen.getStage(), learningGame.getProfileManager());
	                                    }
	                                }
	                                if (loadedCallback != null) {
	                                    loadedCallback.done(true);
	                                }
	                            }
	                            return done;
	                        }
	                    });
	                    // Don't prepare for render if no more actions allowed
	                    return;
	                }
	            }
	        }				
		}
        // Reached on odd frames, on even frames with more loading to do, and on every frame after
        // the one that added the finishing action.
        prepareToRender(assetManager);
	}

	/**
	 * Calls update up to NUM_TO_LOAD times, stopping early once it reports all loads finished,
	 * then once more and returns that result; e.g. a slow queue gets five update calls in one
	 * round.
	 */
	private boolean loadSomeAssets(AssetManager assetManager) {
        // (re-)process requested asset loads
        for (int i = 0; (i < NUM_TO_LOAD) && !assetManager.update(); i++) {
        }
        // if all loads are done, return true
        return assetManager.update();
	}

	private void prepareToRender(AssetManager assetManager) {
	    if (logging != null) {
	        logging.layout();
	    }

	    // 10% reserved for new screen
		float loaded = assetManager.getLoadedAssets();
		float waiting = assetManager.getQueuedAssets();
		// Progress tops out at 90%, with the last 10% left for the new screen; e.g. 6 loaded and 3
		// queued gives 0.9 × 6 / 9 = 0.6.
		float newPercent = 0.9f * loaded / (loaded + waiting);
		// While more than INCREMENT behind, each step raises alpha by 0.1 and closes that fraction
		// of the gap; from 0 towards 0.45, percent goes 0.045, 0.126, 0.223, 0.314, 0.382, then
		// snaps to 0.45 and alpha resets.
		if (percent < (newPercent - INCREMENT)) {
			alpha = alpha + INCREMENT;
			percent = percent + (newPercent - percent)*alpha;
		} else {
			percent = newPercent;
			alpha = 0;
		}

		// Turns the spinner 5 degrees on each call, so its spin speed follows the frame rate.
		if (waitActor != null) 
	        waitActor.setRotation(waitActor.getRotation()+5);
        delayIfDebug();
	}

    /**
     * If we need to initialize profiles with default profiles,
     * then we load assets needed for dialogs that guide user
     * @return false if dialog assets were just queued for loading, true otherwise
     */
    private boolean addedDialogAssetsNeeded() {
        // Stays true, with nothing queued, unless this is a first install or the rater dialog is
        // due and the dialog assets were not queued before.
        boolean doneWithLoading = true;
        if ((learningGame.getProfileManager().getInstallProfile().getLastUpdated() == 0 ||
                AppRater.shouldShowRaterDialog(getStage(), learningGame.getProfileManager())) &&
                !addedProfileAssets) {
            addedProfileAssets = true;
            learningGame.loadAtlas("images/core");
            learningGame.loadAtlas("images/core9");
            // Only queued, without finishLoading, so the following rounds of act load it in steps.
            if (!learningGame.getAssetManager().isLoaded("images/famousscientists.png")) {
                learningGame.getAssetManager().load("images/famousscientists.png", Texture.class);
            }
            doneWithLoading = false;		
        }
        return doneWithLoading;
    } 

	/**
	 * Returns this for any coordinates, so every touch that reaches this group stops here instead
	 * of passing to actors beneath it.
	 */
	@Override
	public Actor hit (float x, float y, boolean touchable) {
		// Block all touches when loading indicator is shown
		return this;
	}

	private void delayIfDebug() {
    }

	/**
	 * Handle the first install and later connection for profile sync.
	 * @return true if initialization done
	 */
	private boolean isInstallInitDone() {
		boolean initDone = false;
		InstallProfile installProfile = this.learningGame.getProfileManager().getInstallProfile();
        // Done at once when the first click is free, when the install profile has been updated
        // before, or on any platform other than WebGL.
        if (learningGame.isFirstClickFree() || installProfile.getLastUpdated() != 0 || 
                Gdx.app.getType() != Application.ApplicationType.WebGL) {
            initDone = true;
        } else {
            // A non-zero last successful sync time means nothing is started on this call, though
            // it still reports false.
            if (SyncProfilesTask.getLastSuccessfulProfileSyncMs() == 0) {
                // Connect to server if not already attempted
                if (!MSG_CONNECTING.equals(title)) {
                	title = MSG_CONNECTING;
                	this.learningGame.getProfileManager().setSyncAfterSeconds(0);
                	this.learningGame.getProfileManager().syncProfiles(true);
                } else {
	                if (SyncProfilesTask.isTimeForSync()) {
	                    this.learningGame.getProfileManager().syncProfiles(true);
	                }
                }
            }
        }
		// Always false on the WebGL branch; completion is seen on a later frame once one of the
		// first conditions holds.
		return initDone;
	}
}
