/*
 * Acts as the game's central object: the first instance becomes a static singleton, and the static
 * accessors reach shared services through it. create() sets up the ServicesManager and contest
 * manager and then calls resize(). When services exist, resize() shows a splash screen, loads its
 * assets synchronously, and on the next frame goes on to onboarding or to the screen for the
 * current uri. A uri asked for through gotoScreen or setUri before startup is held in the static
 * gotoUri, and resize() uses it to run the splash flow again. Screen changes go through a loading
 * indicator, and the old screen is disposed on the render thread.
 */
package com.ixrefen.scienceengine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixrefen.scienceengine.app.contest.ContestManager;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.indicators.LoadingIndicator;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.screens.OnboardScreen;
import com.ixrefen.scienceengine.app.screens.SplashScreen;
import com.ixrefen.scienceengine.app.services.AvatarManager;
import com.ixrefen.scienceengine.app.services.DuelManager;
import com.ixrefen.scienceengine.app.services.EventLogger;
import com.ixrefen.scienceengine.app.services.InstallProfile;
import com.ixrefen.scienceengine.app.services.Message;
import com.ixrefen.scienceengine.app.services.MusicManager;
import com.ixrefen.scienceengine.app.services.Product;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.services.Recorder;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

public abstract class AbstractLearningGame extends Game implements ILearningGame {
	public static final String LOG = "com.ixrefen.scienceengine";
	public static final String TIDBIT_URL = "http://www.learnsite.example/science/cbse/$topic?tidbit";

	public static final String PUBLIC_CHANNEL = "presence-public";

	private static final String PROD_HOST = "http://game.example";
	private static final int PROD_PORT = 80;

	public static final String USER = "core/profile";

	// Processing factor chosen by device frame rate, in bands of 10 fps:
	// lower frame rates get larger factors (8 - 4 - 2 - 1), 40 fps and above get the last one
	private static float[] scaler = { 8, 4, 2, 1 };
	/**
	 * Uses the same 10 fps bands as scaler, but only rates below 10 fps get the larger factor 4.
	 */
	private static float[] scaler2 = { 4, 1, 1, 1 };
	
	private static final int TEST_PORT = 8888;

	private FPSLogger fpsLogger;

	/** Flag to decide execution of Development only code */
	public static DevMode DEV_MODE = new DevMode();

	/**
	 * A uri waiting until services are ready; resize() treats a non-null value as a request to run
	 * the splash flow again.
	 */
	private static String gotoUri;

	/**
	 * Every static accessor in this class goes through this instance.
	 */
	private static ILearningGame SCIENCE_GAME;

	private final Product product; // Product info
	
	private final Topic topic;
	private ServicesManager services;
	private DuelManager duelManager;

	public AbstractLearningGame(Topic topic, String uri, IPlatformAdapter platformAdapter) {
		this.product = new Product();
		// The first game constructed stays the singleton, and later instances do not replace it.
		if (SCIENCE_GAME == null) SCIENCE_GAME = this;
		services = new ServicesManager(uri, platformAdapter);
		this.topic = topic;
	}

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.ILearningGame#getServices()
	 */
	@Override
	public ServicesManager getServices() {
		return services;
	}
	
	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.ILearningGame#getRecorder()
	 */
	@Override
	public Recorder getRecorder() {
		return services.getRecorder();
	}
	
	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.ILearningGame#getRootTopic()
	 */
	@Override
	public Topic getRootTopic() {
		return topic;
	}
	
	public static ILearningGame getInstance() {
		return SCIENCE_GAME;
	}

	public static void speak(String speech, boolean interrupt) {
		// Assumes an active user profile already exists, so it must not be called before the
		// profile manager has one.
		Profile profile = getInstance().getProfileManager().getActiveUserProfile();
		if (profile.isSpeechEnabled()) {
			getPlatformAdapter().speak(speech, interrupt);
		}
	}
	@Override
	public Skin getSkin() {
		return getServices().getSkinManager().getSkin(getMsg().getLanguage());
	}

	public static AbstractScreen getAbstractScreen() {
		// The cast fails if the current screen is not an AbstractScreen.
		return (AbstractScreen) getInstance().getScreen();
	}

	public static float getDevicePerformanceScaler() {
		// The frame rate is an int, so the division truncates before the round: 37 fps gives 3 and
		// factor 1, 15 fps gives 1 and factor 4, and 0 to 9 fps give 0 and factor 8.
		int scalerIndex = Math.round(Gdx.graphics.getFramesPerSecond() / 10);
		scalerIndex = (scalerIndex >= 4) ? 3 : scalerIndex;
 		return scaler[scalerIndex];
	}

	public static float getDevicePerformanceScaler2() {
		int scalerIndex = Math.round(Gdx.graphics.getFramesPerSecond() / 10);
		scalerIndex = (scalerIndex >= 4) ? 3 : scalerIndex;
 		return scaler2[scalerIndex];
	}

	public static IPlatformAdapter getPlatformAdapter() {
		return getInstance().getServices().getPlatformAdapter();
	}

	public static Message getMsg() {
		return getInstance().getServices().getMsg();
	}

	public static EventLogger getEventLogger() {
		return getInstance().getServices().getEventLogger();
	}

	public static float getTime() {
		return getInstance().getServices().getTime();
	}
	
	public static String getHost() {
		return DEV_MODE.isLocal() ? DEV_MODE.getTestHost() : PROD_HOST;
	}

	public static String getBaseUrl() {
		// The port goes on the base URL only; getHost returns the host without one.
		return DEV_MODE.isLocal() ? DEV_MODE.getTestHost() + ":" + TEST_PORT : PROD_HOST + ":" + PROD_PORT;
	}
	
	public static String getAtlasPath(String path) {
		return path + "/pack.atlas";
	}

	public static int getAssetScale() {
		return getInstance().getServices().getAssetScale();
	}

	public static TextureRegion getTextureRegion(PixmapSpec pixmapSpec) {
		return getInstance().getServices().getTextureRegion(pixmapSpec);
	}

	public static TextureRegion getTextureRegion(String pixmapSpec) {
		return getInstance().getServices().getTextureRegion(pixmapSpec);
	}
	
	public static Drawable newDrawable(PixmapSpec pixmapSpec) {
		return getInstance().getServices().newDrawable(pixmapSpec);
	}

	public static Drawable newDrawable(String regionName, boolean isLinear) {
		return getInstance().getServices().newDrawable(regionName, isLinear);
	}

	public static ShapeRenderer getShapeRenderer() {
		return getInstance().getServices().getShapeRenderer();
	}

	public ShaderProgram getColorInvertShader() {
		return getInstance().getServices().getColorInvertShader();
	}
	
	@Override
	public ShaderProgram getBlurShader() {
		return getInstance().getServices().getBlurShader();
	}

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.ILearningGame#getProduct()
	 */
	@Override
	public Product getProduct() {
		return product;
	}

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.ILearningGame#getProfileManager()
	 */
	@Override
	public ProfileManager getProfileManager() {
		return getServices().getProfileManager();
	}

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.ILearningGame#getMusicManager()
	 */
	@Override
	public MusicManager getMusicManager() {
		return getInstance().getServices().getMusicManager();
	}

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.ILearningGame#getSoundManager()
	 */
	@Override
	public ScienceSoundManager getSoundManager() {
		return getInstance().getServices().getSoundManager();
	}
	
	@Override
	public boolean gotoScreen(String uri, String title) {
		boolean result;
		// Only uris with one of the two site prefixes are handled; any other uri, or null, returns
		// false and changes nothing.
		if (uri != null && (uri.startsWith("learnsite://www.learnsite.example") || uri.startsWith("http://www.learnsite.example"))) {
			// Once services are created the target screen opens at once behind a loading
			// indicator; until then the uri is saved for create() and resize() to open.
			if (this.getServices().isCreated()) {
				new LoadingIndicator(this, getScreen(), AbstractScreen.createScreen(this, uri), null);
				gotoUri = null;
			} else {
				gotoUri = uri;
			}
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.ILearningGame#getRunMode()
	 */
	@Override
	public Recorder.RunMode getRunMode() {
		return this.getServices().getRunMode();
	}
	
	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.ILearningGame#setPlatformAdapter(com.ixrefen.scienceengine.app.utils.IPlatformAdapter)
	 */
	@Override
	public void setPlatformAdapter(IPlatformAdapter platformAdapter) {
		this.services.setPlatformAdapter(platformAdapter);
	}

	@Override
    public void create() {
		// The log level is set before anything logs, so the startup messages below follow it.
		Gdx.app.setLogLevel(DEV_MODE.getLogLevel());

		Application.ApplicationType appType = Gdx.app.getType();
		Gdx.app.log(AbstractLearningGame.LOG, "Creating Engine on " + appType);
		Gdx.app.log(AbstractLearningGame.LOG, "With params " + services.getUri());
		
		// Services must be initialized before the contest manager is built and before resize(),
		// because resize() does nothing further until services report they are created.
		services.initializeServices();
		ContestManager contestManager = new ContestManager(this);
		getServices().setContestManager(contestManager);

    	fpsLogger = new FPSLogger();
		// A uri requested before create() replaces the launch uri, so the splash flow in resize()
		// opens it; handed over, it starts no second splash flow on the surface's resize.
		if (gotoUri != null) {
			services.setUri(gotoUri);
			gotoUri = null;
		}
		// WebGL and Desktop take their size from the platform device, while other platforms take
		// it from the display mode.
		if (appType == Application.ApplicationType.WebGL) {
			resize(getPlatformAdapter().getDevice().getWidth(),
					getPlatformAdapter().getDevice().getHeight());
		} else if (appType == Application.ApplicationType.Desktop) {
			resize(getPlatformAdapter().getDevice().getWidth(), getPlatformAdapter().getDevice().getHeight());
			if (DEV_MODE.isGenerateL18N()) {
				getMsg().setGenerateI18N(new BasicMessages());
			}
		} else {
			Graphics.DisplayMode displayMode = Gdx.graphics.getDisplayMode();
			resize(displayMode.width, displayMode.height);
		}
	}

	@Override
	public void setScreen(Screen screen) {
		super.setScreen(screen);
		// After super.setScreen this field holds the new screen, and the casts assume it is an
		// AbstractScreen; topic and subtopic are logged only when the screen has a controller.
		if (this.screen != null) {
			IScience2DController controller = ((AbstractScreen) screen)
					.getScience2DController();
			if (controller != null) {
				getEventLogger().logActorEvent(
						((AbstractScreen) screen).getName(), CoreParameter.Screen,
						controller.getTopic(), controller.getSubTopic());
			} else {
				getEventLogger().logActorEvent(
						((AbstractScreen) screen).getName(), CoreParameter.Screen);
			}
		}
	}
	@Override
	public boolean isMobile() {
		// For example, density 2 on a 1280x720 surface gives 320 ppi and 4 by 2.25 inches, about
		// 4.59 inches diagonal; the value is only logged, and the method returns true on every
		// device.
		float ppi = 160.0f * Gdx.graphics.getDensity();
		float width = Gdx.graphics.getWidth() / ppi;
		float height = Gdx.graphics.getHeight() / ppi;
		float diag = (float) Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));
		Gdx.app.log(AbstractLearningGame.LOG, "Screen diagonal (inches): " + diag);
		return true;
	}

	private boolean isOnboardingRequired() {
		Profile profile = services.getProfileManager().getActiveUserProfile();
		// Onboarding is shown if the product always asks for it, or if the active user has not
		// finished it and the launch uri is not a first-click-free one.
		return getProduct().alwaysOnboarding() ||
				(!profile.isOnboardingDone() && !isFirstClickFree());
	}

	/*
	 * This needs to be called whenever the game is launched with these parameters:
	 *   Android - on start or orientation change
	 *   PC - when resized or when switching between windowed/fullscreen
	 */
	@Override
	public void resize(int width, int height) {
		Gdx.app.log(AbstractLearningGame.LOG, "request resize to: " + width + " x " + height);
		// A 0x0 size, such as a surface with nothing to draw, is ignored completely, including the
		// superclass resize.
		if (width == 0 && height == 0) return;
		super.resize(width, height);
		// A resize to exactly the viewport size, with a screen already showing and no uri waiting,
		// needs no relayout, so it returns here.
		if (width == ScreenCoords.VIEWPORT_WIDTH && height == ScreenCoords.VIEWPORT_HEIGHT 
				&& getScreen() != null && gotoUri == null) {
			return;
		}

		// The device and ScreenCoords are updated before any screen is built or reloaded, so those
		// screens lay out with the new size.
		getPlatformAdapter().getDevice().setDimensions(width, height);

		ScreenCoords.setSize(width, height, ScreenCoords.VIEWPORT_DEPTH);

		if (services.isCreated()) {
			// The asset manager is created lazily on the first resize after services exist,
			// because the splash assets below need it.
			if (getAssetManager() == null) {
				services.createAssetManager();
			}
			Gdx.app.log(AbstractLearningGame.LOG, "Resizing engine to: " + width + " x " + height);
			// Set up the splash screen
			if (getScreen() == null || gotoUri != null) {
				final SplashScreen splashScreen = new SplashScreen(this);

				// Add the assets for the splashScreen to be loaded before it is created
				// If splash screen assets are already loaded it will return 'false'
				while (splashScreen.addAssets()) {
					getAssetManager().finishLoading();
				}
				// super.setScreen skips this class's override, so showing the splash is not logged
				// as a screen event.
				super.setScreen(splashScreen);

				getProfileManager().syncProfiles(false);

				// Posting delays the choice of the next screen until a later frame, after the
				// splash screen is set.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// If games require onboarding first, take them there. Otherwise, go to current game.
						if (isOnboardingRequired()) {
							showOnBoarding(splashScreen, services.getUri());
						} else if (!getProduct().isMultiUser()) {
							AbstractScreen nextScreen = AbstractScreen.createScreen(AbstractLearningGame.this, services.getUri());
							loadScreen(splashScreen, nextScreen, splashScreen);
						}
						// The pending uri is cleared only after the next screen is chosen, so
						// resizes that come earlier still see it.
						gotoUri = null;
						getProfileManager().getActiveUserProfile().incrementLaunchCount();
					}
				});
			} else if (!(getAbstractScreen() instanceof SplashScreen)){
				// On resize, reset skins and reload the current screen
				AbstractScreen screen = getAbstractScreen();
				// Skins are reset before the reload, so the reloaded screen builds its widgets
				// from fresh skins sized for the new dimensions.
				services.getSkinManager().reset();
				screen.reload();
			}
		}
	}

	@Override
	public void showOnBoarding(final AbstractScreen splashScreen, String gotoUri) {
		AbstractScreen onboardScreen = new OnboardScreen(AbstractLearningGame.this, splashScreen, gotoUri);
		loadScreen(splashScreen, onboardScreen, splashScreen);
	}

	@Override
	public void dispose() {
		super.dispose();
		// A start that creates this game again (a new activity) begins at the splash screen
		screen = null;
		Gdx.app.log(AbstractLearningGame.LOG, "Disposing engine");
		services.dispose();
	}

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.ILearningGame#reset()
	 */
	@Override
	public void reset() {
		services.reset();
	}

	@Override
	public void pause() {
		super.pause();
		Gdx.app.log(AbstractLearningGame.LOG, "Pausing engine");
		// Only on Android does a pause also reset the services.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			reset();
		}
	}

	@Override
	public void resume() {
		super.resume();
		Gdx.app.log(AbstractLearningGame.LOG, "Resuming engine");
	}

	@Override
	public void loadScreen(final Screen currentScreen, Screen nextScreen, final Screen tobeDisposed) {
		Gdx.app.log(AbstractLearningGame.LOG, "Loading screen: " + nextScreen.getClass().getName());
		// A dispose callback is attached only when there is a screen to dispose; it runs after
		// loading is done, and posting it puts the dispose on the render thread.
		new LoadingIndicator(this, currentScreen, nextScreen, tobeDisposed == null? null : new IDoneCallback<Boolean>() {
			@Override
			public void done(Boolean result) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						tobeDisposed.dispose();
					}
				});
			}
		});
	}

	@Override
	public ScienceAssetManager getAssetManager() {
		return getInstance().getServices().getAssetManager();
	}

	@Override
	public void setLanguage(String language) {
		// Nothing happens when the language is the same as the profile's; otherwise the profile,
		// messages, skins and platform adapter are updated in that order.
		if (!language.equals(getProfileManager().getActiveUserProfile().getLanguage())) {
			getProfileManager().getActiveUserProfile().setLanguage(language);
			getMsg().setLanguage(language);
			services.getSkinManager().reset();
			getPlatformAdapter().setLanguage(language);
		}
	}

	@Override
	public void setUri(String uri) {
		services.setUri(uri);
		// Setting gotoUri as well makes the next resize run the splash flow for the new uri.
		gotoUri = uri;
	}

	@Override
	public boolean isFirstClickFree() {
		// True only when the launch uri ends with the first-click-free marker; a null uri counts
		// as false.
		return services.getUri() != null &&
			services.getUri().endsWith("&firstclickfree");
	}

	@Override
	public void loadAtlas(String path) {
		getAssetManager().load(AbstractLearningGame.getAtlasPath(path), TextureAtlas.class);
	}

	public static TextureAtlas getAtlas(String path) {
		TextureAtlas atlas = null;
		try {
			// The asset manager throws when the atlas is not loaded, and that case is turned into
			// a null return.
			atlas = getInstance().getServices().getAssetManager().get(AbstractLearningGame.getAtlasPath(path));
		} catch (GdxRuntimeException ex) {
			// Just return null
		}
		return atlas;
	}

	@SuppressWarnings("unused")
	private void exportAvatarCss() {
		boolean generateCSS = false;
		if (generateCSS) {
			TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("images/avatars/pack.atlas"));
			FileHandle cssFile = Gdx.files.external("avatar.css");
			
			cssFile.writeString("", false);
			for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
				FileTextureData textureData = (FileTextureData) region.getTexture().getTextureData();
				// Each atlas region becomes one CSS rule that offsets into its page image; for
				// example, region index 1 at x=64, y=0 gives #avatar0 with background-position
				// -64px -0px.
				String css = "#avatar" + (region.index-1) + " {\n" +
						"    width: " + region.getRegionWidth() + "px;\n" +
						"    height: " + region.getRegionHeight() + "px;\n" +
						"    background: url(/assets/" + textureData.getFileHandle().path() + ");\n" +
						"    background-position: -" + region.getRegionX() + "px -" + region.getRegionY() + "px;\n" +
						"}\n\n";
				cssFile.writeString(css, true);
			}
		}
	}

	public static AvatarManager getAvatarManager() {
		return getInstance().getServices().getAvatarManager();
	}

	public static DuelManager getDuelManager() {
		AbstractLearningGame game = (AbstractLearningGame) getInstance();
		// Created on the first call and then reused by later calls.
		if (game.duelManager == null) game.duelManager = new DuelManager(game);
		return game.duelManager;
	}

	/* (non-Javadoc)
	 * @see com.ixrefen.scienceengine.ILearningGame#getContestManager()
	 */
	@Override
	public ContestManager getContestManager() {
		return getServices().getContestManager();
	}

	@Override
	public InstallProfile getInstallProfile() {
		return this.getProfileManager().getInstallProfile();
	}
	@Override
	public void changeUser(Profile activeUser) {
		// The user who leaves goes offline: their channels close (and their profile is saved)
		Profile previousUser = getProfileManager().getActiveUserProfile();
		if (previousUser != activeUser) previousUser.dispose();
		getProfileManager().setActiveUserProfile(activeUser);
		// The contest manager is null until create() sets it, so the player is updated only after
		// startup.
		if (getContestManager() != null) getContestManager().setPlayer(activeUser);
	}

	@Override
	public void exit() {
		Gdx.app.exit();
	}

	@Override
	public synchronized void act(float deltaTime) {
		// Synchronized, so only one act call at a time advances the services.
		services.act(deltaTime);
	}

	public static String[] getLanguages() {
		// Returns a new array on each call, so callers may change it without affecting anyone
		// else.
		return new String[] {"en", "hi"};
	}
}
