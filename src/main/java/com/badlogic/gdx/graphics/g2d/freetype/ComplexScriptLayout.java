/*
 * Loads a native text-shaping library once, when the class is first loaded, and then ties each
 * instance's FreeType face to native state keyed by font file path and language. The base layout
 * calls getInternalGlyphsAfterShaping to get shaped glyph indices from that native side, while the
 * package-private helpers read glyph data straight from the face.
 */
package com.badlogic.gdx.graphics.g2d.freetype;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BasicComplexScriptLayout;
import com.badlogic.gdx.graphics.g2d.IComplexScriptLayout;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.ixrefen.scienceengine.AbstractLearningGame;

public class ComplexScriptLayout extends BasicComplexScriptLayout implements IComplexScriptLayout  {
	/**
	 * Bit 16 of the load flags, tested in getAdvance to choose the vertical advance over the
	 * horizontal one.
	 */
	private static int FT_LOAD_VERTICAL_LAYOUT    =  ( 1 << 4 );

	static {
		// The native methods below cannot be called until this load has run, so it sits in a
		// static block that runs before any constructor.
		SharedLibraryLoader fileLoader = new SharedLibraryLoader();
		fileLoader.load("complex_script_layout");
	}
	
	public ComplexScriptLayout(String language, String fileName) {
		super(language, fileName);
		Gdx.app.log(AbstractLearningGame.LOG, "JNI Initialize " + getFontFilePath() + " " + getFontLanguage());
		// The face only exists once the superclass constructor has run, so native initialization
		// has to come after super and use that face's address.
		jniInitialize(getFace().address, getFontFilePath(), getFontLanguage());
	}
	
    //---------------------- JNI Methods -----------------------------------//

    /*
     * Set language attributes on font face
     */
    private synchronized native void jniInitialize(long faceAddress, String fontFilePath, String fontLanguage);
    private synchronized native int[] jniGetGlyphsForText(String fontFilePath, String unicodeText);
	
	boolean loadGlyph(int glyphIndex, int loadFlags) {
		return getFace().loadGlyph(glyphIndex, loadFlags);
	}

	int getCharIndex(int ch) {
		return getFace().getCharIndex(ch);
	}

	int getAdvance(int glyphIndex, int loadFlags) {
		// The advance is read from the face's current glyph slot, so the glyph is loaded first;
		// for example, flags 16 return advanceY and flags 0 return advanceX.
		getFace().loadGlyph(glyphIndex, loadFlags);
		return ((FT_LOAD_VERTICAL_LAYOUT & loadFlags) != 0) ?
			getFace().getGlyph().getAdvanceY() :
			getFace().getGlyph().getAdvanceX();
	}

	@Override
	protected int[] getInternalGlyphsAfterShaping(String text) {
        return jniGetGlyphsForText(getFontFilePath(), text);
	}
}
