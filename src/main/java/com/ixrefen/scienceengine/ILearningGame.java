/*
 * Declares the contract for the game application on top of libGDX's ApplicationListener. It covers
 * access to shared services, profiles, sound, music, skin, assets, contests and recording, plus
 * screen navigation by URI and creation of topic controllers. Onboard is an immutable record of a
 * facet, an image, a colour and begin and end KenBurnsActor positions, and getOnboard returns an
 * array of them.
 */
package com.ixrefen.scienceengine;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.app.contest.ContestManager;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.InstallProfile;
import com.ixrefen.scienceengine.app.services.MusicManager;
import com.ixrefen.scienceengine.app.services.Product;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.services.Recorder;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.view.KenBurnsActor;

/**
 * Extending ApplicationListener means implementations also receive libGDX's create, render,
 * resize, pause, resume and dispose callbacks.
 */
public interface ILearningGame extends ApplicationListener {
    /* Adapter to enable platform specific features to be accessed */
    public void setPlatformAdapter(IPlatformAdapter platformAdapter);
    
    public ServicesManager getServices();

    public Recorder.RunMode getRunMode();

    public Screen getScreen();

    public void setScreen(Screen screen);

    public ProfileManager getProfileManager();
    public String getName();
    public String getSplashImagePath();
    public Product getProduct() ;
    public InstallProfile getInstallProfile();
    public Topic getRootTopic();
    public void setUri(String uri);
    public ScienceSoundManager getSoundManager();
    public boolean isFirstClickFree();
    public boolean gotoScreen(String uri, String title);
    public void loadScreen(Screen currentScreen, Screen nextScreen, Screen tobeDisposed);
    public void exit();
    public void setLanguage(String language);
    public Skin getSkin();
    public boolean isMobile();
    public void reset();
    public MusicManager getMusicManager();
    public void showOnBoarding(final AbstractScreen splashScreen,
    		final String gotoUri);
    public void loadAtlas(String atlasFile);
    /**
     * Returns the onboarding entries as an array; each element is an Onboard as defined below.
     */
    public Onboard[] getOnboard();

	/**
	 * Declared without public, but interface methods are implicitly public, so this one matches
	 * the others.
	 */
	ScienceAssetManager getAssetManager();

	// Another level of abstraction so that controller and view need not know domain details
    public IScience2DController createTopicController(ModelCoords modelCoords, Topic topic,
    		Topic facet, Skin skin, Fixture... childControllerFixtures);

	public void changeUser(Profile profile);
	public ContestManager getContestManager();
	public Recorder getRecorder();
	public ShaderProgram getBlurShader();

    public void act(float delta);
    
    /**
     * All fields are public final and set only by the constructor, so an instance cannot be
     * reassigned after creation, although the referenced Color object itself is mutable.
     */
    public static class Onboard {
        public final String facet;
        public final String image;
        public final Color color;
        public final KenBurnsActor.Position beginPosition;
        public final KenBurnsActor.Position endPosition;

        public Onboard(String facet, String image, Color color,
                KenBurnsActor.Position beginPosition, KenBurnsActor.Position endPosition) {
            // This is an explicit call to Object's constructor and does nothing beyond the
            // implicit call.
            super();
            this.facet = facet;
            this.image = image;
            this.color = color;
            this.beginPosition = beginPosition;
            this.endPosition = endPosition;
        }
    }

}
