/*
 * Holds the names of the core, preview, tutor and activity view groups as string constants, each
 * starting with a dollar sign.
 */
package com.ixrefen.scienceengine.core.model;

public class ViewLayers {
	public final static String CORE_GROUP = "$CoreGroup";
	public static final String PREVIEW_GROUP = "$PreviewGroup";
	public static final String TUTOR_GROUP = "$Guru";
    public static final String ACTIVITY_GROUP = "$ActivityGroup";
}
