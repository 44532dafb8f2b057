package com.ixrefen.scienceengine.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.app.utils.Device;

import java.net.InetAddress;

/**
 * Starts the game in a desktop window. The optional argument is a launch link such as
 * learnsite://www.learnsite.example/science/cbse?tutor=<id>&firstclickfree
 */
public class DesktopLauncher {
	public static final int WIDTH = 1024;
	public static final int HEIGHT = 768;

	public static void main(String[] args) {
		String uri = args.length > 0 ? args[0] : null;
		new Lwjgl3Application(createGame(uri), createConfiguration());
	}

	public static ScienceGame createGame(String uri) {
		Device device = new Device(getDeviceId(), WIDTH, HEIGHT);
		return new ScienceGame(uri, new DesktopPlatformAdapter(device));
	}

	public static Lwjgl3ApplicationConfiguration createConfiguration() {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Physics Studio");
		// 4:3 like the canonical 2048 x 1536 layout
		config.setWindowedMode(WIDTH, HEIGHT);
		config.setForegroundFPS(60);
		return config;
	}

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
