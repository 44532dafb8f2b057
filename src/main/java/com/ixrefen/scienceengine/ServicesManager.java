/*
 * Holds the game's shared services (audio, profiles, skin, recorder, shaders, messages, avatars,
 * assets) and turns image names or pixmap specs into texture regions and drawables.
 * initializeServices builds the profile-driven services from the active user profile, while
 * createAssetManager builds the asset manager that every texture lookup reads, so it must run
 * before any region is requested. Skin manager, shaders, message and avatar manager are built
 * lazily on first get; reset drops some of them so they are rebuilt, and dispose releases what was
 * created. act advances a shared clock that refreshes the active profile's channel about once per
 * second.
 */
package com.ixrefen.scienceengine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixrefen.scienceengine.app.contest.ContestManager;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.AvatarManager;
import com.ixrefen.scienceengine.app.services.EventLogger;
import com.ixrefen.scienceengine.app.services.Message;
import com.ixrefen.scienceengine.app.services.MusicManager;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.services.Recorder;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.services.SkinManager;
import com.ixrefen.scienceengine.app.services.loaders.AsyncTutorLoader;
import com.ixrefen.scienceengine.app.services.loaders.EventLoggerLoader;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.PixmapTextureData;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.utils.BlurShader;
import com.ixrefen.scienceengine.core.utils.ColorInvertShader;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;

import java.util.Arrays;

/**
 * This Class is responsible for managing all the services used in the game
 */
public class ServicesManager {

	// Services
	private int assetScale = 1;
	/**
	 * Seconds summed by act; compared with lastReinit to pace the profile channel refresh.
	 */
	private float time;
	private ScienceSoundManager soundManager;
	private MusicManager musicManager;
	private SkinManager skinManager;
	private ShapeRenderer shapeRenderer = null;
	private ShaderProgram colorInvertShader = null;
	private ShaderProgram blurShader = null;
	private Message message;
	private EventLogger eventLogger;
	private IPlatformAdapter platformAdapter;
	private String uri;
	private float lastReinit;
	private FileHandleResolver fileHandleResolver;
	private ScienceAssetManager assetManager;
	private Recorder.RunMode runMode = Recorder.RunMode.NORMAL;
	private boolean isCreated;
	private ContestManager contestManager;
	private ProfileManager profileManager;
	private AvatarManager avatarManager;
	private Recorder recorder;

	public ServicesManager(String uri, IPlatformAdapter platformAdapter) {
		this.uri = uri;
		setPlatformAdapter(platformAdapter);
	}

	public void initializeServices() {
		// Texture lookups cannot work until createAssetManager assigns a new manager here.
		assetManager = null; // created later by createAssetManager
		eventLogger = new EventLogger();
		profileManager = createProfileManager();

		Profile profile = profileManager.getActiveUserProfile();
		// A runtime failure while building audio leaves the music or sound manager null or partly
		// set up, and setup still goes on to the recorder and language.
		try {
			musicManager = new MusicManager();
			musicManager.setVolume(profile.getVolume());
			musicManager.setEnabled(profile.isMusicEnabled());
			soundManager = new ScienceSoundManager(this);
			soundManager.setVolume(profile.getVolume());
			soundManager.setEnabled(profile.isSoundEnabled());
		} catch (RuntimeException e) {

		}
		recorder = new Recorder(this);
		// Language comes from the same active profile that set the volumes above.
		getMsg().setLanguage(profile.getLanguage());
		shapeRenderer = new ShapeRenderer();
		// Set only after every earlier step has returned.
		isCreated = true;
	}

	/**
	 * Also assigns the profileManager field, then loads the stored profile; on WebGL the device id
	 * is written locally as both the user name and the user id.
	 */
	private ProfileManager createProfileManager() {
		profileManager = new ProfileManager(getPlatformAdapter());
		profileManager.loadUserProfile();
		Profile profile = profileManager.getActiveUserProfile();
		if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
			profile.setUserNameLocally(platformAdapter.getDevice().getDeviceId());
			profile.setUserIdLocally(platformAdapter.getDevice().getDeviceId());		
		}
		return profileManager;
	}

	public Drawable newDrawable(PixmapSpec pixmapSpec) {
		return new TextureRegionDrawable(getTextureRegion(pixmapSpec));
	}

	/**
	 * Returns null when the region cannot be found; atlas regions that carry a split value become
	 * nine-patches, and anything else becomes a plain region drawable.
	 */
	public Drawable newDrawable(String fileName, boolean isLinear) {
		TextureRegion textureRegion = getTextureRegion(fileName);
		Drawable drawable;
		if (textureRegion == null) drawable = null;
		else if (textureRegion instanceof TextureAtlas.AtlasRegion
				&& ((TextureAtlas.AtlasRegion) textureRegion).findValue("split") != null) {
			// ninepatch
			int[] splits = ((TextureAtlas.AtlasRegion) textureRegion).findValue("split");
			// The four split values are passed in order as left, right, top and bottom insets.
			NinePatch ninePatch = new NinePatch(textureRegion, splits[0], splits[1], splits[2], splits[3]);
			drawable = new NinePatchDrawable(ninePatch);
		} else {
			// normal texture
			if (isLinear) {
				// The filter is set on the whole texture, so every region sharing that texture or
				// atlas page is drawn linearly from then on.
				textureRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			drawable = new TextureRegionDrawable(textureRegion);
		}
		return drawable;
	}
	
	/**
	 * The spec's string form is the cache key: the first call builds the texture at once from
	 * PixmapTextureData, later calls with an equal string reuse it, and each call wraps it in a
	 * fresh region.
	 */
	public TextureRegion getTextureRegion(PixmapSpec pixmapSpec) {
		TextureLoader.TextureParameter textureParameter = new TextureLoader.TextureParameter();
		textureParameter.textureData = new PixmapTextureData(pixmapSpec);
		String assetDescriptor = pixmapSpec.toString();
		if (!getAssetManager().isLoaded(assetDescriptor)) {
			getAssetManager().loadImmediate(
					new AssetDescriptor<Texture>(assetDescriptor, Texture.class, textureParameter));
		}
		return new TextureRegion(getAssetManager().get(pixmapSpec.toString(), Texture.class));		
	}

	/**
	 * Five shared topics live under images/<topic>; any other topic maps to its domain folder,
	 * e.g. "waves" becomes getAtlasPath("com/ixrefen/scienceengine/domains/waves/images").
	 */
	private static String getAtlasName(String topicName) {
		return Arrays.asList("core", "guru", "social", "core9", "home").contains(topicName) ?
				AbstractLearningGame.getAtlasPath("images/" + topicName) :
				AbstractLearningGame.getAtlasPath("com/ixrefen/scienceengine/domains/"+ topicName + "/images");
	}

	/**
	 * Tries in order: flip prefix, user profile picture, an already loaded texture of that exact
	 * name, the topic atlas (with name:index selection), then single image files; returns null if
	 * all fail.
	 */
	public TextureRegion getTextureRegion(String regionName) {
		TextureRegion region;
		// A leading '-' means the region is flipped horizontally.
		if (regionName == null || regionName.equals("")) return null;
		// For "-core/arrow" it resolves "core/arrow" and builds a region starting at x equal to
		// its width with negative width, which mirrors it.
		if (regionName.startsWith("-")) {
			TextureRegion region2 = getTextureRegion(regionName.substring(1));
			return (region2 == null) ? null : new TextureRegion(region2, region2.getRegionWidth(), 0, 
					-region2.getRegionWidth(), region2.getRegionHeight());
		}
		// A new texture is made from the user's pixmap on every call and the pixmap is disposed
		// after upload; with no user pixmap the name falls through to normal lookup.
		if ("core/profile".equals(regionName)) {
			Profile profile = getProfileManager().getActiveUserProfile();
			Pixmap userPixmap = profile.getUserPixmap();
			if (userPixmap != null) {
				region = new TextureRegion(new Texture(userPixmap));
				userPixmap.dispose();
				return region;
			}
		}
		if (assetManager.isLoaded(regionName)) {
			return new TextureRegion(assetManager.get(regionName, Texture.class));
		}
		int firstSlash = regionName.indexOf("/");
		// "core/button" splits into topic "core" and name "button"; "button" gives topic "" and
		// name "button"; "core/" leaves an empty name and returns null.
		String topicName = firstSlash == -1 ?  "" : regionName.substring(0, firstSlash);
		String name = regionName.substring(firstSlash+1);
		if (name.equals("")) return null;
		String atlasName = getAtlasName(topicName);
		
		// The atlas is only read if already loaded; nothing here loads it.
		TextureAtlas textureAtlas = assetManager.isLoaded(atlasName)
			? assetManager.<TextureAtlas>get(atlasName) : null;
		
		// The part after the colon must parse as an integer or parseInt throws. For "core/star:7"
		// with three atlas regions named "star", index 7 % 3 = 1 is returned.
		if (name.contains(":")) {
			// used for selection by index : form is name:#
			String[] strings = name.split(":");
			int regionIndex = Integer.parseInt(strings[1]);
			if (textureAtlas != null) {
				Array<TextureAtlas.AtlasRegion> textureRegions = textureAtlas.findRegions(strings[0]);
				if (textureRegions.size > 0) {
					return textureRegions.get(regionIndex % textureRegions.size);
				}
			}
			// Without atlas matches it tries the numbered name "core/star7", then a name built
			// from Rand.random(6); these retry names hold no colon, so they do not re-enter this
			// branch.
			region = getTextureRegion(topicName + "/" + strings[0] + regionIndex);
			if (region != null) return region;
			return getTextureRegion(topicName + "/" + strings[0] + (Rand.random(regionIndex-1)));
		}
		
		if (textureAtlas != null) {
			region = textureAtlas.findRegion(name);
			if (region != null) return region;
		}
		
		// Nine file candidates follow: three roots times three extensions, each prefixed to the
		// full region name. With no active controller, "core/bg" tries "core/bg", "core/bg.jpg",
		// "core/bg.png", then the same under "com/ixrefen/scienceengine/domains/images/" and
		// "images/".
		IScience2DController controller = AbstractLearningGame.getAbstractScreen().getScience2DController();
		for (String rootFolderName : new String[] {"", 
				"com/ixrefen/scienceengine/domains/" + (controller != null ? controller.getTopic().name().toLowerCase() + "/images/" : "images/"),
				"images/"}) {
			// Assume it is backed by an individual file
			for (String extn : new String[] {"", ".jpg", ".png"}) {
				// A GdxRuntimeException from one candidate only moves the search to the next one.
				try {
					String fileName = rootFolderName + regionName + extn;

					if (assetManager.isLoaded(fileName)) {
						region =  new TextureRegion(assetManager.get(fileName, Texture.class));
					} else {
						// Classpath is checked before internal files; a found file is loaded
						// synchronously and cached under its full file name, so the next call hits
						// the isLoaded branch.
						FileHandle file = Gdx.files.classpath(fileName);
						if (!file.exists()) {
							file = Gdx.files.internal(fileName);
						} 
						if (file.exists()) {
							assetManager.loadImmediate(new AssetDescriptor<Texture>(fileName, Texture.class));
							region =  new TextureRegion(assetManager.get(fileName, Texture.class));
						} else {
							continue;
						}
					}
					return region;
				} catch (GdxRuntimeException e) {}
			}
		}
		// Misses are logged only in debug mode.
		if (AbstractLearningGame.DEV_MODE.isDebug()) {
			Gdx.app.error("com.ixrefen.scienceengine", "Could not find textureregion: " + regionName);
		}
		return null;
	}

	public int getAssetScale() {
		return assetScale;
	}

	/**
	 * Builds the profile manager on first use if initializeServices has not run yet.
	 */
	public ProfileManager getProfileManager() {
		if (profileManager == null) {
			profileManager = createProfileManager();
		}
		return profileManager;
	}

	public MusicManager getMusicManager() {
		return musicManager;
	}

	/**
	 * Reads the profileManager field directly, so the profile manager must already exist; in
	 * single-user mode the active profile becomes the contest player.
	 */
	public void setContestManager(ContestManager contestManager) {
		this.contestManager = contestManager;
		Profile user = profileManager.getActiveUserProfile();
		if (!AbstractLearningGame.DEV_MODE.isMultiUser()) {
			contestManager.setPlayer(user);
		}
	}

	public ContestManager getContestManager() {
		return contestManager;
	}

	public ScienceSoundManager getSoundManager() {
		return soundManager;
	}

	public Recorder getRecorder() {
		return recorder;
	}

	public IPlatformAdapter getPlatformAdapter() {
		return platformAdapter;
	}

	public void setPlatformAdapter(IPlatformAdapter platformAdapter) {
		this.platformAdapter = platformAdapter;
	}

	public SkinManager getSkinManager() {
		if (skinManager == null) {
			skinManager = new SkinManager(platformAdapter);
		}
		return skinManager;
	}

	public EventLogger getEventLogger() {
		return eventLogger;
	}

	public ShapeRenderer getShapeRenderer() {
		return shapeRenderer;
	}

	public ShaderProgram getColorInvertShader() {
		if (colorInvertShader == null) {
			colorInvertShader = ColorInvertShader.getShader();
		}
		return colorInvertShader;
	}
	
	public ShaderProgram getBlurShader() {
		if (blurShader == null) {
			blurShader = BlurShader.getShader();
		}
		return blurShader;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public float getTime() {
		return time;
	}
	
	/**
	 * Needs setContestManager to have been called first. With lastReinit 0 and deltas of 0.4, time
	 * reaches 0.4, 0.8, 1.2, so the channel is reinitialised at 1.2 and next when time reaches 2.2
	 * or more.
	 */
	public void act(float delta) {
		time += delta;
		contestManager.act(delta);
		if (time - lastReinit >= 1f) {
			lastReinit = time;
			Profile user = profileManager.getActiveUserProfile();
			user.reinitChannel();
		}
	}

	public Recorder.RunMode getRunMode() {
		return runMode;
	}

	public void setRunMode(Recorder.RunMode runMode) {
		this.runMode = runMode;
	}

	public ScienceAssetManager getAssetManager() {
		return assetManager;
	}

	/**
	 * Tutor, event logger and TMX map loaders use the same resolver as the manager itself, so all
	 * assets follow one lookup order.
	 */
	public AssetManager createAssetManager() {
		// Files are resolved from internal, then classpath, then
		// (except on WebGL) external storage.
		fileHandleResolver = new FileHandleResolver() {
			@Override
			public FileHandle resolve(String fileName) {
				// Any GdxRuntimeException while probing turns into a null result.
				try {
					FileHandle fh = Gdx.files.internal(fileName);
					if (fh != null && fh.exists()) return fh;
					fh = Gdx.files.classpath(fileName);
					if (fh != null && fh.exists()) return fh;
					if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
						fh = Gdx.files.external(fileName);
						if (fh != null && fh.exists()) return fh;
					}
					return null;
				} catch (GdxRuntimeException e) {
					return null;
				}
			}
		};
		assetManager = new ScienceAssetManager(fileHandleResolver);
		assetManager.setLoader(AbstractTutorManager.class, new AsyncTutorLoader(fileHandleResolver));
		assetManager.setLoader(EventLogger.class, new EventLoggerLoader(fileHandleResolver));
		assetManager.setLoader(TiledMap.class, new TmxMapLoader(fileHandleResolver));

		// Asset scale from screen size, as a power of two
		float scaleX = 0.98f / ScreenCoords.getScaledX(1f);
		// If getScaledX(1f) is 0.25 and getScaledY(1f) is 0.3, the ratios are 3.92 and 3.27; half
		// of the smaller is 1.63, ceil gives 2 and nextPowerOfTwo keeps 2. A scaled size of 1
		// gives 0.49, ceil 1, and scale 1.
		float scaleY = 0.98f / ScreenCoords.getScaledY(1f);
		int maxScale =  MathUtils.nextPowerOfTwo((int) Math.ceil(Math.min(scaleX, scaleY)/2));
		
		int freeMemoryMb = platformAdapter.getFreeMemoryMb();
		Gdx.app.log("com.ixrefen.scienceengine", "Free Memory in Java heap: (Mb) " + freeMemoryMb);
		// At 10 MB free or less the scale is raised to at least 2.
		if (freeMemoryMb <= 10) {
			maxScale = Math.max(maxScale, 2); // scale to atleast 2x
		}
		// With maxScale 1 assetScale keeps its earlier value; otherwise it becomes maxScale only
		// if the platform installs scaled texture loaders, else 1.
		if (maxScale > 1) {
			// Create loaders for the scaled assets
			boolean success = platformAdapter.setTextureLoaders(assetManager, 
					fileHandleResolver, maxScale);
			if (success) {
				assetScale = maxScale;
			} else {
				assetScale = 1;
			}
		}
		Gdx.app.log("com.ixrefen.scienceengine", "Scale for assets png: " + assetScale);
		return assetManager;
	}
	
	/**
	 * After this, music, sound and shape renderer getters return null until initializeServices
	 * runs again, while skin manager and color invert shader are rebuilt lazily.
	 */
	public void dispose() {
		if (musicManager != null) musicManager.dispose();
		if (soundManager != null) soundManager.dispose();
		if (skinManager != null) skinManager.dispose();
		if (shapeRenderer != null) shapeRenderer.dispose();
		if (colorInvertShader != null) colorInvertShader.dispose();
		// Disposes only the active profile; the profile manager itself is kept.
		if (profileManager != null) profileManager.getActiveUserProfile().dispose();
		musicManager = null;
		soundManager = null;
		skinManager = null;
		shapeRenderer = null;
		colorInvertShader = null;
	}

	/**
	 * Wraps the platform adapter's messages once and reuses the wrapper.
	 */
	public Message getMsg() {
		if (message == null) {
			message = new Message(getPlatformAdapter().getMsg());
		}
		return message;
	}

	/**
	 * The color invert shader and avatar manager are dropped so their getters build new ones on
	 * next use.
	 */
	public void reset() {
		getSkinManager().reset();
		colorInvertShader = null;
		avatarManager = null;
	}

	public AvatarManager getAvatarManager() {
		if (avatarManager == null) {
			avatarManager = new AvatarManager();
		}
		return avatarManager;
	}

	public boolean isCreated() {
		return isCreated;
	}
}
