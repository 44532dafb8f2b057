/*
 * Lists the runtime platforms an IPlatformAdapter reports through getPlatform.
 */
package com.ixrefen.scienceengine.app.utils;

public enum Platform {
    Desktop,
    Android, 
    AndroidEmulator,
    GWT, 
    IOS, 
    Chrome,
}
