/*
 * Plays the game's short sound effects at one shared volume and on/off switch. Every lookup asks
 * the asset manager first and falls back to sounds this class loads and owns. The map keeps each
 * sound it loaded, or a null for one that could not be found or decoded. `dispose` frees only
 * those owned sounds and leaves the asset manager's sounds alone.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixrefen.scienceengine.ServicesManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * Plays the game's short sounds at the user's volume, unless sounds are switched off. A sound
 * loaded by the asset manager (screens load them all) is taken from there, any other is loaded
 * here once.
 */
public class ScienceSoundManager implements Disposable {

	public enum ScienceEngineSound {
		/**
		 * Each constant maps to a file by its lower-cased name, so renaming a constant changes
		 * which file is loaded.
		 */
		CLICK, SUCCESS, FAILURE, CHIME, HINT, REVUP, SWIPE, TIDBIT, CASHREGISTER, CELEBRATE, COMPLETE;

		/** sounds/<name in lower case>.wav, e.g. sounds/click.wav */
		public String getFileName() {
			return "sounds/" + name().toLowerCase() + ".wav";
		}
	}

	private final ServicesManager servicesManager;
	/**
	 * Holds only sounds loaded here, keyed by enum. A key mapped to null means the file was
	 * missing or unreadable.
	 */
	private final Map<ScienceEngineSound, Sound> ownSounds = new EnumMap<ScienceEngineSound, Sound>(ScienceEngineSound.class);
	/**
	 * Passed to `Sound.play`, which takes a volume from 0 (silent) to 1 (full).
	 */
	private float volume = 1f;
	private boolean enabled = true;

	public ScienceSoundManager(ServicesManager servicesManager) {
		this.servicesManager = servicesManager;
	}

	public void play(ScienceEngineSound sound) {
		// Disabled sounds are not even looked up, so no file is loaded while sounds are off.
		if (!enabled) return;
		Sound s = getSound(sound);
		if (s != null) s.play(volume);
	}

	public void stop(ScienceEngineSound sound) {
		// Stops every playing instance of the sound. Unlike `play`, it runs even when disabled, so
		// sounds started before switching off can still be stopped.
		Sound s = getSound(sound);
		if (s != null) s.stop();
	}

	private Sound getSound(ScienceEngineSound sound) {
		// The asset manager is checked on every call, so a sound it loads later is used from then
		// on, even if an own copy was already cached.
		AssetManager assetManager = servicesManager.getAssetManager();
		if (assetManager != null && assetManager.isLoaded(sound.getFileName(), Sound.class)) {
			return assetManager.get(sound.getFileName(), Sound.class);
		}
		Sound s = ownSounds.get(sound);
		// The `containsKey` check tells an unseen sound apart from one already found missing, so a
		// missing file is looked for only once.
		if (s == null && !ownSounds.containsKey(sound)) {
			FileHandle file = Gdx.files.internal(sound.getFileName());
			if (!file.exists()) file = Gdx.files.classpath(sound.getFileName());
			try {
				s = file.exists() ? Gdx.audio.newSound(file) : null;
			} catch (GdxRuntimeException e) {
				// A file that exists but fails to decode is logged and leaves `s` null, which is
				// remembered like a missing file.
				Gdx.app.error("com.ixrefen.scienceengine", "Cannot load sound " + sound.getFileName(), e);
			}
			// A missing sound is remembered as null so it is looked for only once
			ownSounds.put(sound, s);
		}
		return s;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void dispose() {
		for (Sound s : ownSounds.values()) {
			if (s != null) s.dispose();
		}
		// After clearing, a later `play` loads the owned sounds again.
		ownSounds.clear();
	}
}
