/*
 * Sets libGDX up for tests with no display. start() builds a HeadlessApplication once per JVM,
 * then puts a proxy GL in place and loads Box2D's natives. stubGL() can also be called alone,
 * after another backend has set libGDX's statics, so that rendering objects can still be built.
 * stub() is the general proxy maker: it takes any interface and a handler. stubGL hands it a
 * handler that answers only the few GL calls whose results decide whether shaders and programs
 * count as created.
 */
package com.ixrefen.scienceengine;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.physics.box2d.Box2D;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Starts libGDX once per test JVM without a window: a HeadlessApplication, a GL that does
 * nothing (so textures and shaders can be made) and Box2D's natives.
 */
public class GdxTestSupport {
    /**
     * Read and written only inside the synchronized start(). It is set last, so if any step
     * throws, a later call runs every step again.
     */
    private static boolean started;

    public static synchronized void start() {
        if (started) return;
        new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
        // Runs after the application is built, so the proxy is the GL in place once the headless
        // backend has set libGDX's statics.
        stubGL();
        Box2D.init();
        started = true;
    }

    /** A GL that does nothing, with which SpriteBatch, ShapeRenderer and Stage can be made. */
    public static void stubGL() {
        // Gdx.gl and Gdx.gl20 get the same proxy, so code that reads either one reaches it.
        Gdx.gl = Gdx.gl20 = stub(GL20.class, (proxy, method, args) -> {
            // Shaders and programs report success, so SpriteBatch, ShapeRenderer and Stage can be made
            if ((method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv"))
                    && args[2] instanceof java.nio.IntBuffer) {
                ((java.nio.IntBuffer) args[2]).put(0, 1);
            }
            // A shader or program handle of 0 reads as a failed creation, so both calls always
            // return handle 1, whatever is asked.
            if (method.getName().equals("glCreateShader") || method.getName().equals("glCreateProgram")) {
                return 1;
            }
            // Calls returning a String, such as the info-log getters, get an empty string. Every
            // other call returns null here and falls through to stub's type defaults.
            return method.getReturnType() == String.class ? "" : null;
        });
    }

    /**
     * The interface answering what answers returns (none: null), and where that is null the default of
     * the method's type (false, 0 or null).
     */
    @SuppressWarnings("unchecked")
    public static <T> T stub(Class<T> type, InvocationHandler answers) {
        // The handler's answer wins when it is not null; otherwise the return type picks the
        // value. For example, glGetError has no answer from stubGL, so it returns int 0, and
        // glIsEnabled returns false.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            Object answer = answers == null ? null : answers.invoke(proxy, method, args);
            if (answer != null) return answer;
            Class<?> returnType = method.getReturnType();
            // A proxy method that returns null for a primitive return type throws
            // NullPointerException when unboxed, so these primitives get zero values instead.
            if (returnType == boolean.class) return false;
            if (returnType == int.class) return 0;
            if (returnType == long.class) return 0L;
            if (returnType == float.class) return 0f;
            return null;
        });
    }
}
