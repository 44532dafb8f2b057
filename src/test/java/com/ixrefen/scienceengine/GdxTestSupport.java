package com.ixrefen.scienceengine;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.physics.box2d.Box2D;

import java.lang.reflect.Proxy;

/**
 * Starts libGDX once per test JVM without a window: a HeadlessApplication, a GL that does
 * nothing (so textures and shaders can be made) and Box2D's natives.
 */
public class GdxTestSupport {
    private static boolean started;

    public static synchronized void start() {
        if (started) return;
        new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class<?>[] {GL20.class}, (proxy, method, args) -> {
                    // Shaders and programs report success, so SpriteBatch, ShapeRenderer and Stage can be made
                    if ((method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv"))
                            && args[2] instanceof java.nio.IntBuffer) {
                        ((java.nio.IntBuffer) args[2]).put(0, 1);
                    }
                    if (method.getName().equals("glCreateShader") || method.getName().equals("glCreateProgram")) {
                        return 1;
                    }
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == float.class) return 0f;
                    if (type == String.class) return "";
                    return null;
                });
        Box2D.init();
        started = true;
    }
}
