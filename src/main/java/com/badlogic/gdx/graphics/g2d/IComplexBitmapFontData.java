/*
 * Declares one accessor for the bitmap font used as a fallback.
 */
package com.badlogic.gdx.graphics.g2d;

public interface IComplexBitmapFontData {

	BitmapFont getFallbackFont();
}
