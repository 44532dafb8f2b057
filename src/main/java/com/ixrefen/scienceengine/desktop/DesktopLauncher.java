/*
 * Builds the game and its window configuration and runs them in an LWJGL3 application whose input
 * asks for text in a Swing dialog. createGame and createConfiguration are public and need nothing
 * from main, so each can be called on its own.
 */
package com.ixrefen.scienceengine.desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.app.utils.Device;

import javax.swing.JOptionPane;
import java.net.InetAddress;

/**
 * Starts the game in a desktop window. The optional argument is a launch link such as
 * learnsite://www.learnsite.example/science/cbse?tutor=<id>&firstclickfree
 */
public class DesktopLauncher {
	public static final int WIDTH = 1024;
	public static final int HEIGHT = 768;

	public static void main(String[] args) {
		// Only the first argument is read; without one, the game gets a null link.
		String uri = args.length > 0 ? args[0] : null;
		new Lwjgl3Application(createGame(uri), createConfiguration()) {
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				return new DefaultLwjgl3Input(window) {
					/** LWJGL3 only cancels text input: ask in a Swing dialog, answer on the render thread */
					@Override
					public void getTextInput(final TextInputListener listener, final String title, final String text,
							String hint, OnscreenKeyboardType type) {
						// The dialog blocks until the user answers, so it runs on its own thread
						// and the render loop keeps going; hint and type are not used.
						new Thread(new Runnable() {
							@Override
							public void run() {
								final String input = JOptionPane.showInputDialog(null, title, text);
								// The listener is called back on the render thread. A null answer,
								// which the dialog gives on cancel or close, becomes canceled().
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										if (input == null) listener.canceled(); else listener.input(input);
									}
								});
							}
						}).start();
					}
				};
			}
		};
	}

	public static ScienceGame createGame(String uri) {
		// The device is given the starting window size of 1024 x 768.
		Device device = new Device(getDeviceId(), WIDTH, HEIGHT);
		return new ScienceGame(uri, new DesktopPlatformAdapter(device));
	}

	public static Lwjgl3ApplicationConfiguration createConfiguration() {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Physics Studio");
		// 4:3 like the canonical 2048 x 1536 layout
		config.setWindowedMode(WIDTH, HEIGHT);
		// Caps the frame rate at 60 while the window has focus.
		config.setForegroundFPS(60);
		// Profiles and settings live here: a second window given another folder plays as another install
		config.setPreferencesConfig(System.getProperty("scienceengine.prefsDir", ".prefs/"), Files.FileType.External);
		return config;
	}

	/**
	 * The id has the form "user@host". When the host name cannot be found, "localhost" is used in
	 * its place.
	 */
	private static String getDeviceId() {
		String host;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			host = "localhost";
		}
		return System.getProperty("user.name") + "@" + host;
	}
}
