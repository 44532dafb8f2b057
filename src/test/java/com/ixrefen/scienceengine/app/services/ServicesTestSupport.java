package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.ixrefen.scienceengine.GdxTestSupport;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * For the services tests: a platform adapter that gives the installation id "test-install" and
 * defaults otherwise (no channel, no sync), and an empty profile store whose earlier content is
 * put back afterwards.
 */
public class ServicesTestSupport {
	private static Map<String, ?> savedStore;

	public static IPlatformAdapter platform() {
		return (IPlatformAdapter) Proxy.newProxyInstance(IPlatformAdapter.class.getClassLoader(),
				new Class<?>[] {IPlatformAdapter.class}, (proxy, method, args) -> {
					if (method.getName().equals("getInstallationId")) return "test-install";
					Class<?> type = method.getReturnType();
					if (type == boolean.class) return false;
					if (type == int.class) return 0;
					if (type == long.class) return 0L;
					if (type == float.class) return 0f;
					return null;
				});
	}

	public static void clearStore() {
		GdxTestSupport.start();
		Preferences preferences = Gdx.app.getPreferences(ProfileManager.PREFERENCES);
		savedStore = new HashMap<String, Object>(preferences.get());
		preferences.clear();
		preferences.flush();
	}

	public static void restoreStore() {
		Preferences preferences = Gdx.app.getPreferences(ProfileManager.PREFERENCES);
		preferences.clear();
		if (savedStore != null) preferences.put(savedStore);
		preferences.flush();
	}
}
