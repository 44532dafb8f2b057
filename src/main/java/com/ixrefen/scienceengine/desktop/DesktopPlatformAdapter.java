/*
 * Carries out the platform services the game asks for on a desktop. Two daemon threads do the
 * waiting. The scheduler only measures delays and then hands each task to the render thread
 * through postRunnable. The speech thread runs one espeak-ng process after another. Flags set on
 * one thread and read on another (the recorder thread, the amplitude, the running speech process
 * and the speech count) are volatile. The installation id is kept in libGDX preferences so that it
 * outlives a run.
 */
package com.ixrefen.scienceengine.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.LoResTextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.LoResTextureLoader;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BasicComplexScriptLayout;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.IComplexScriptLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.BasicMessages;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.IMessage;
import com.ixrefen.scienceengine.app.services.ISocial;
import com.ixrefen.scienceengine.app.services.InstallProfile;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.utils.Device;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.app.utils.Platform;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.billing.IBilling;
import com.ixrefen.scienceengine.billing.Inventory;
import com.ixrefen.scienceengine.billing.SkuDetails;
import com.ixrefen.scienceengine.core.channel.IChannel;
import com.ixrefen.scienceengine.core.channel.IPredicate;
import com.ixrefen.scienceengine.core.channel.PusherChannel;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.utils.IRegexMatcher;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The desktop (LWJGL3) platform. What a desktop has is done here for real; what it has not
 * (location, a store, a social network) answers false in its supports...() method and does
 * nothing. Billing answers that nothing is bought. Speech needs the espeak-ng command; a tidbit
 * notification shows the tidbit in the game when it is due.
 * Delays of executeAsync and executeAsyncLoop are in milliseconds; the runnables run on the
 * render thread.
 */
public class DesktopPlatformAdapter implements IPlatformAdapter {
	private static final String VERSION = "1.0";
	private static final String PREFERENCES = "com.ixrefen.scienceengine.desktop";
	/**
	 * At this rate a buffer of SAMPLING_RATE / 20 = 1102 samples (integer division) holds about 50
	 * ms of mono sound.
	 */
	private static final int SAMPLING_RATE = 22050;
	private static final String SPEECH_COMMAND = "espeak-ng";

	private final Device device;
	private IMessage messages;
	/**
	 * A single daemon thread for all delayed and repeated tasks; it never runs game code itself,
	 * only posts it to the render thread.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(daemonThreads("DesktopPlatformAdapter"));
	private Locale locale = Locale.ENGLISH;
	private volatile float amplitude;
	private volatile Thread recorderThread;
	/**
	 * Null until supportsSpeech first scans the PATH; its answer is then kept for the rest of the
	 * run.
	 */
	private Boolean hasSpeech;
	/**
	 * A single thread, so queued messages are said one after another: each task waits for its
	 * process to end before the next task starts.
	 */
	private final ExecutorService speaker = Executors.newSingleThreadExecutor(daemonThreads("Speech"));
	private volatile Process speech;
	/**
	 * A generation number: speak raises it to drop every message that was queued before an
	 * interrupt or a stop.
	 */
	private volatile int speechCount;
	private ScheduledFuture<?> tidbitNotification;
	/**
	 * 0 means that no tidbit is pending.
	 */
	private long nextTidbitTimeInMillis;

	/** Threads of the given name that don't keep the program running. */
	private static ThreadFactory daemonThreads(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				// Daemon threads do not keep the JVM alive once the game has ended.
				Thread thread = new Thread(r, name);
				thread.setDaemon(true);
				return thread;
			}
		};
	}

	public DesktopPlatformAdapter(Device device) {
		this.device = device;
	}

	@Override
	public void updateApp() {
		// No store on the desktop: a new version is installed by hand
		log("Update the game by installing its new version");
	}

	/**
	 * Reads the microphone while recording; the amplitude is the peak of the last buffer scaled
	 * to 0..4 (the Mic's default range). Without a microphone it stays 0.
	 */
	@Override
	public void startRecording() {
		// A second start while recording changes nothing.
		if (recorderThread != null) return;
		recorderThread = new Thread(new Runnable() {
			@Override
			public void run() {
				AudioRecorder recorder;
				try {
					recorder = Gdx.audio.newAudioRecorder(SAMPLING_RATE, true);
				} catch (RuntimeException e) {
					log("No microphone: " + e.getMessage());
					// Cleared so that a later startRecording can try again.
					recorderThread = null;
					return;
				}
				short[] samples = new short[SAMPLING_RATE / 20];
				// The loop runs while the field still names this thread. Both stopRecording (which
				// sets it to null) and a new start after a stop (which sets another thread) end
				// this loop after its current read.
				while (recorderThread == Thread.currentThread()) {
					recorder.read(samples, 0, samples.length);
					int peak = 0;
					for (short sample : samples) {
						peak = Math.max(peak, Math.abs(sample));
					}
					// A peak of 16384 gives 4 * 16384 / 32767, about 2.0.
					amplitude = 4f * peak / Short.MAX_VALUE;
					// With no sound device the recorder returns at once with silence: wait out the buffer
					if (peak == 0) LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(50));
				}
				// The recorder is released on the thread that made it, and the level drops back to
				// 0.
				recorder.dispose();
				amplitude = 0;
			}
		}, "Microphone");
		recorderThread.setDaemon(true);
		recorderThread.start();
	}

	@Override
	public void stopRecording() {
		recorderThread = null;
	}

	@Override
	public float getAmplitude() {
		return amplitude;
	}

	@Override
	public void asyncFindLocation(Profile profile) {
	}

	@Override
	public boolean supportsLocation() {
		return false;
	}

	// Billing: there is no store on the desktop, so nothing is ever bought.
	@Override
	public void validatePurchasedItems(InstallProfile installProfile, IBilling billing) {
	}

	@Override
	public void queryInventory(List<String> skus, IBilling billing) {
		// Answers at once, on the caller's thread, with a new Inventory.
		billing.inventoryCallback(new Inventory());
	}

	@Override
	public void launchPurchaseFlow(SkuDetails skuDetails, IBilling billing) {
		// Every purchase is answered with a null purchase.
		billing.purchaseCallback(null);
	}

	@Override
	public void restoreTransactions(InstallProfile installProfile, IBilling billing) {
		billing.inventoryCallback(new Inventory());
	}

	@Override
	public boolean supportsRestoreTransactions() {
		return false;
	}

	/**
	 * No social network on the desktop: nothing is logged in and every post reports failure.
	 */
	@Override
	public ISocial getSocial() {
		return new ISocial() {
			@Override
			public void publishPhoto(String caption, FileHandle photo, IDoneCallback<Boolean> callback) {
				callback.done(false);
			}

			@Override
			public void login() {
			}

			@Override
			public void postStory(String story, Map<String, String> properties, IDoneCallback<Boolean> callback) {
				callback.done(false);
			}

			@Override
			public boolean isLoggedIn() {
				return false;
			}

			@Override
			public boolean isAppInstalled() {
				return false;
			}
		};
	}

	@Override
	public boolean supportsSocial() {
		return false;
	}

	/**
	 * Runs the regex over the text iso.
	 */
	@Override
	public IRegexMatcher createRegexMatcher(String regex, String lang, String iso) {
		// lang is not used and the pattern is compiled on every call. The matcher keeps its
		// position between find calls, so start, end and group refer to the last match found.
		final Matcher matcher = Pattern.compile(regex).matcher(iso);
		return new IRegexMatcher() {
			@Override
			public int end() {
				return matcher.end();
			}

			@Override
			public boolean find() {
				return matcher.find();
			}

			@Override
			public String group(int i) {
				return matcher.group(i);
			}

			@Override
			public int start() {
				return matcher.start();
			}
		};
	}

	/**
	 * The shaping library of ComplexScriptLayout is not built for the desktop, so glyphs are
	 * mapped one to one from the font file (skin/fonts/ligaFile) for the language ligaLayoutName.
	 */
	@Override
	public IComplexScriptLayout createComplexScriptLayout(String ligaFile, String ligaLayoutName) {
		return new BasicComplexScriptLayout(ligaLayoutName, ligaFile);
	}

	@Override
	public void saveFontToFile(BitmapFont font, String fntFileName,
			FreeTypeFontGenerator.FreeTypeFontParameter parameter) {
		// Fonts are generated from the TrueType files at each start; no bitmap font is cached
	}

	@Override
	public Device getDevice() {
		return device;
	}

	@Override
	public Platform getPlatform() {
		return Platform.Desktop;
	}

	/**
	 * Loads textures and atlases shrunk by scale (nine-patches stay full size).
	 */
	@Override
	public boolean setTextureLoaders(AssetManager assetManager, FileHandleResolver resolver, int scale) {
		// These replace the manager's loaders for the two types, so only assets loaded after this
		// call are shrunk.
		assetManager.setLoader(Texture.class, new LoResTextureLoader(resolver, scale));
		assetManager.setLoader(TextureAtlas.class, new LoResTextureAtlasLoader(resolver, scale));
		return true;
	}

	/**
	 * Made on first use, once the application has started: BasicMessages reads its files as it
	 * is made.
	 */
	@Override
	public IMessage getMsg() {
		if (messages == null) {
			messages = new BasicMessages();
		}
		return messages;
	}

	@Override
	public String getVersion() {
		return VERSION;
	}

	@Override
	public void executeAsync(final Runnable runnable, int delay) {
		// When delay ms have passed, the runnable is posted and then runs in a later frame on the
		// render thread.
		executor.schedule(new Runnable() {
			@Override
			public void run() {
				Gdx.app.postRunnable(runnable);
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * Every delay ms, runs runnable while testAndReset answers true; the first false ends the loop.
	 */
	@Override
	public void executeAsyncLoop(final Runnable runnable, int delay, final IPredicate<Void> testAndReset) {
		// A one-element array, because the task must reach its own future, which exists only after
		// scheduleWithFixedDelay returns.
		final ScheduledFuture<?>[] loop = new ScheduledFuture<?>[1];
		// The first posting comes after delay ms and each next one delay ms after the last posting
		// ends. With a delay of 100, the runnable is posted about every 100 ms, whether or not the
		// render thread has run the previous one.
		loop[0] = executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// Postings made before the cancel may still be queued on the render
						// thread; they end here without calling testAndReset again.
						if (loop[0].isCancelled()) return;
						if (testAndReset.apply(null)) {
							runnable.run();
						} else {
							// No further postings are scheduled, and the runnable is not run on
							// the false answer.
							loop[0].cancel(false);
						}
					}
				});
			}
		}, delay, delay, TimeUnit.MILLISECONDS);
	}

	/**
	 * At time (epoch ms) the running game shows the tidbit, as the tidbit link does; without
	 * reminderEnabled nothing is scheduled. One notification at a time.
	 */
	@Override
	public void addTidbitNotification(String title, String header, long time, boolean reminderEnabled) {
		// Any earlier tidbit is cancelled first, even when the new one is not scheduled.
		clearNotifications();
		if (!reminderEnabled) return;
		nextTidbitTimeInMillis = time;
		// A time already past gives a delay of 0, so the tidbit shows at once.
		tidbitNotification = executor.schedule(new Runnable() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// Cleared before the screen change, so getNextTidbitTimeInMillis reports
						// that none is pending from then on.
						nextTidbitTimeInMillis = 0;
						ILearningGame game = AbstractLearningGame.getInstance();
						// The $topic in the tidbit link becomes the lower-cased name of the game's
						// root topic.
						game.gotoScreen(AbstractLearningGame.TIDBIT_URL.replace("$topic",
								game.getRootTopic().name().toLowerCase()), null);
					}
				});
			}
		}, Math.max(0, time - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
	}

	@Override
	public void clearNotifications() {
		// cancel(false) does not stop a posting already under way, so a tidbit already handed to
		// the render thread still shows.
		if (tidbitNotification != null) tidbitNotification.cancel(false);
		tidbitNotification = null;
		nextTidbitTimeInMillis = 0;
	}

	@Override
	public long getNextTidbitTimeInMillis() {
		return nextTidbitTimeInMillis;
	}

	@Override
	public boolean supportsNotification() {
		return true;
	}

	/**
	 * Says msg with espeak-ng in the game's language, after what is being said unless interrupt;
	 * an empty msg stops the speech.
	 */
	@Override
	public void speak(final String msg, boolean interrupt) {
		// An empty or null msg, or interrupt, raises the count and kills the running process. A
		// plain new msg leaves both alone and is queued behind what is being said.
		if (msg == null || msg.length() == 0 || interrupt) {
			speechCount++;
			Process current = speech;
			if (current != null) current.destroy();
		}
		// Without espeak-ng nothing is queued, but a stop has still taken effect above.
		if (msg == null || msg.length() == 0 || !supportsSpeech()) return;
		final int count = speechCount;
		// The language is read now, on the caller's thread, so a message keeps the language it was
		// asked in.
		final String language = AbstractLearningGame.getMsg().getLanguage();
		speaker.execute(new Runnable() {
			@Override
			public void run() {
				// speak("a", false) queues at count 0. speak("b", true) then raises the count to 1
				// and kills "a", so queued count-0 tasks return here and "b" runs.
				if (count != speechCount) return;
				try {
					// -m: the markup of active texts is not read out
					speech = new ProcessBuilder(SPEECH_COMMAND, "-m", "-v", language, msg).inheritIO().start();
					speech.waitFor();
				} catch (IOException e) {
					log("No speech: " + e.getMessage());
				} catch (InterruptedException e) {
					// Restores the interrupt flag for the executor's thread.
					Thread.currentThread().interrupt();
				}
			}
		});
	}

	@Override
	public void provisionSpeech() {
	}

	/** True when the espeak-ng command is on the PATH. */
	@Override
	public boolean supportsSpeech() {
		if (hasSpeech == null) {
			hasSpeech = false;
			String path = System.getenv("PATH");
			// Each PATH folder is checked for an executable file of exactly that name; a missing
			// PATH is treated as empty.
			for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
				if (new File(dir, SPEECH_COMMAND).canExecute()) hasSpeech = true;
			}
		}
		return hasSpeech;
	}

	@Override
	public boolean supportsLanguage() {
		return true;
	}

	/**
	 * Numbers and dates are formatted in the language of the game.
	 */
	@Override
	public void setLanguage(String lang) {
		// formatNumber and formatDate read this locale on every call.
		locale = new Locale(lang);
	}

	@Override
	public boolean supportsSync() {
		return true;
	}

	@Override
	public String formatNumber(double n, String format) {
		// A new formatter is made on each call, so a language change applies at once; for example,
		// locale de and format "0.0" turn 2.5 into "2,5".
		return new DecimalFormat(format, DecimalFormatSymbols.getInstance(locale)).format(n);
	}

	@Override
	public String formatDate(long date, String format) {
		return new SimpleDateFormat(format, locale).format(new Date(date));
	}

	/**
	 * A random id made on the first start and kept in the desktop preferences.
	 */
	@Override
	public String getInstallationId() {
		Preferences preferences = Gdx.app.getPreferences(PREFERENCES);
		// Null means no id yet. The first call makes one and flushes it, so every later call and
		// every later run returns the same id.
		String installationId = preferences.getString("installationId", null);
		if (installationId == null) {
			installationId = UUID.randomUUID().toString();
			preferences.putString("installationId", installationId);
			preferences.flush();
		}
		return installationId;
	}

	@Override
	public boolean supportsCliboard() {
		return false;
	}

	@Override
	public void copyToClipboard(Pixmap pix) {
	}

	@Override
	public Pixmap base64ToPixmap(String encodedPicture, String format) {
		// format is not used; Pixmap decodes the bytes as an encoded image file.
		byte[] bytes = Base64.getDecoder().decode(encodedPicture);
		return new Pixmap(bytes, 0, bytes.length);
	}

	@Override
	public String pixmapToBase64(Pixmap pixmap) {
		return Base64.getEncoder().encodeToString(toPng(pixmap));
	}

	@Override
	public Pixmap takeSnapshot(Stage stage, int x, int y, int w, int h, int fboWidth, int fboHeight) {
		return ScreenUtils.getScreenshot(x, y, w, h, fboWidth, fboHeight, stage);
	}

	@Override
	public int getFreeMemoryMb() {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		// This also counts heap the JVM may still claim: a max of 512 MB, a total of 200 MB and 50
		// MB free give 512 - 150 = 362.
		return (int) ((runtime.maxMemory() - used) / (1024 * 1024));
	}

	@Override
	public <T> IChannel<T> createChannel(String name, String channel, int bufferSize, Class<T> type) {
		return new PusherChannel<T>(name, channel, bufferSize, type);
	}

	/**
	 * Saves the picture as snapshots/<time>.png in the user's home folder.
	 */
	@Override
	public FileHandle pixmapToPngFile(Pixmap pixmap) {
		// External files are relative to the user's home folder; the file name is the current time
		// in milliseconds.
		FileHandle file = Gdx.files.external("snapshots/" + System.currentTimeMillis() + ".png");
		PixmapIO.writePNG(file, pixmap);
		return file;
	}

	@Override
	public String encodeUrlParam(String param) {
		try {
			// Uses form encoding, so "a b&c" becomes "a+b%26c"; UTF-8 is always available in Java.
			return URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Videos are opened in the browser (VideoTutor), not played in the game.
	 */
	@Override
	public boolean playVideo(FileHandle videoFile) {
		return false;
	}

	@Override
	public Stage createLevelEditor(IScience2DController game, AbstractScreen nextScreen) {
		return null;
	}

	@Override
	public void log(String msg) {
		Gdx.app.log(AbstractLearningGame.LOG, msg);
	}

	private static byte[] toPng(Pixmap pixmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PixmapIO.PNG png = new PixmapIO.PNG();
		try {
			png.write(out, pixmap);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			// The encoder is disposed in finally, so it is also disposed when writing fails.
			png.dispose();
		}
		return out.toByteArray();
	}
}
