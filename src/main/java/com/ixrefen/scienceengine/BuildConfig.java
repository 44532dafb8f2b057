package com.ixrefen.scienceengine;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
