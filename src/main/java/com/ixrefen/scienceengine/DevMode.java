/*
 * Reads development switches once, at construction, from devmode.properties, then answers each
 * getter on demand. Every lookup checks the scienceengine-prefixed system property first, then the
 * loaded file, then the getter's default, so a system property set after construction still takes
 * effect.
 */
package com.ixrefen.scienceengine;

import com.badlogic.gdx.Application;

import java.io.InputStream;
import java.util.Properties;

/**
 * Development settings. Each flag is off unless set, either as the system property
 * "scienceengine.<name>" or as "<name>" in devmode.properties on the class path
 * (a system property wins). Names: debug, demoStats, experimentalMode, generateL18N, local,
 * multiUser, noCache, record, tableLines, testHost, pusherPort, logLevel.
 */
public class DevMode {
    private final Properties properties = new Properties();

    public DevMode() {
        // getResourceAsStream gives null when the file is absent; try-with-resources skips close()
        // for a null resource, and the null check leaves properties empty.
        try (InputStream in = DevMode.class.getResourceAsStream("/devmode.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (Exception e) {
            // No settings file: every flag stays off
        }
    }

    private String get(String name, String defaultValue) {
        // The file value, or else the default, is used only when no system property of that name
        // exists.
        return System.getProperty("scienceengine." + name, properties.getProperty(name, defaultValue));
    }

    private boolean is(String name) {
        // Boolean.parseBoolean accepts only "true" in any letter case; "yes", "1" or an unset name
        // all give false.
        return Boolean.parseBoolean(get(name, "false"));
    }

    public boolean isDebug() { return is("debug"); }
    public boolean isDemoStats() { return is("demoStats"); }
    public boolean isExperimentalMode() { return is("experimentalMode"); }
    public boolean isGenerateL18N() { return is("generateL18N"); }
    public boolean isLocal() { return is("local"); }
    public boolean isMultiUser() { return is("multiUser"); }
    public boolean isNoCache() { return is("noCache"); }
    public boolean isRecord() { return is("record"); }
    public boolean isTableLines() { return is("tableLines"); }

    /** The host of the game's server in local mode, with its scheme; this machine by default. */
    public String getTestHost() {
        return get("testHost", "http://localhost");
    }

    /** The port of the Pusher stand-in on the test host, used in local mode. */
    public int getPusherPort() {
        // A value that is not a decimal integer makes Integer.parseInt throw NumberFormatException
        // to the caller.
        return Integer.parseInt(get("pusherPort", "8889"));
    }

    public int getLogLevel() {
        return Integer.parseInt(get("logLevel",
                String.valueOf(isDebug() ? Application.LOG_DEBUG : Application.LOG_INFO)));
    }
}
