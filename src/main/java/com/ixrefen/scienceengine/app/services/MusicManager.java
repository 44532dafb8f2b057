/*
 * Keeps at most one libGDX Music open. play() reuses it when the same piece is asked for again;
 * otherwise it disposes the old one and loads the new one, from internal files first and then from
 * the class path. Volume and looping are applied on every play. A piece that is missing or fails
 * to load leaves nothing playing.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;

/**
 * Plays one piece of background music at a time at the user's volume, unless music is switched
 * off.
 */
public class MusicManager implements Disposable {

	public enum ScienceEngineMusic {
		MENU, MUSIC;

		/** music/<name in lower case>.ogg, e.g. music/menu.ogg */
		public String getFileName() {
			return "music/" + name().toLowerCase() + ".ogg";
		}
	}

	private Music music;
	/**
	 * The piece held in music. It is null whenever music is null, which lets play() tell a repeat
	 * call from a change of piece.
	 */
	private ScienceEngineMusic playing;
	private float volume = 1f;
	private boolean enabled = true;

	public void play(ScienceEngineMusic piece, boolean loop) {
		if (!enabled) return;
		if (piece != playing) {
			stop();
			FileHandle file = Gdx.files.internal(piece.getFileName());
			if (!file.exists()) file = Gdx.files.classpath(piece.getFileName());
			// stop() has already run here, so a missing file leaves silence rather than the
			// previous piece.
			if (!file.exists()) return;
			try {
				music = Gdx.audio.newMusic(file);
			} catch (GdxRuntimeException e) {
				Gdx.app.error("com.ixrefen.scienceengine", "Cannot load music " + piece.getFileName(), e);
				return;
			}
			playing = piece;
		}
		music.setVolume(volume);
		music.setLooping(loop);
		music.play();
	}

	public void stop() {
		if (music != null) {
			music.stop();
			music.dispose();
		}
		music = null;
		playing = null;
	}

	public void setVolume(float volume) {
		this.volume = volume;
		// The volume is also kept for the next piece, because play() applies it each time.
		if (music != null) music.setVolume(volume);
	}

	/** Switching music off stops what plays. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) stop();
	}

	@Override
	public void dispose() {
		stop();
	}
}
