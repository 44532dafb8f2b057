/*
 * Maps text to FreeType glyph indices, one glyph per char, using a face read from "skin/fonts/".
 * getGlyphsAfterShaping cuts out the requested range and looks it up in a small cache. On a miss,
 * it calls the overridable getInternalGlyphsAfterShaping and stores the result. Subclasses can do
 * real shaping with the protected face, file path and script code. A single FreeType library is
 * shared by every instance.
 */
package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.freetype.FreeType;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixrefen.scienceengine.core.utils.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An class to layout a complex script using some basic procedures. This is
 * clearly incomplete at this point: each character is mapped directly to its
 * glyph in the font face.
 * 
 */
public class BasicComplexScriptLayout implements IComplexScriptLayout {
	/**
	 * Cache glyph indices for strings to avoid re-shaping.
	 */
	private Map<String, int[]> cache = new LinkedHashMap<String, int[]>() {
		// The map keeps insertion order, so reads do not refresh an entry; each put beyond 20
		// entries evicts the earliest inserted string.
		private static final int MAXSIZE = 20;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, int[]> eldest) {
			return size() > MAXSIZE;
		}
	};

	/**
	 * This is initialised once when the class loads; the constructor rejects a failed (null)
	 * initialisation.
	 */
	private static FreeType.Library library = FreeType.initFreeType();
	private final String fontFilePath;
	private final FreeType.Face face;
	private final String fontLanguage;

	// Map the language used in font data to script codes
	private static final Map<String, String> LANG_MAP;
	static {
		// Keys are the language codes found in font data, and values are four-letter script codes;
		// an unmapped language leaves fontLanguage null.
		Map<String, String> map = new HashMap<String, String>();
		map.put("ka", "Knda");
		map.put("hi", "Deva");
		map.put("ta", "Taml");
		map.put("te", "Telu");
		map.put("ar", "Arab");

		LANG_MAP = Collections.unmodifiableMap(map);
	}

	public BasicComplexScriptLayout(String language, String fontFileName) {
		if (library == null)
			throw new GdxRuntimeException("Couldn't initialize FreeType");
		FileHandle fontFile = Utils
				.getExternalClasspathInternalFile("skin/fonts/" + fontFileName);
		if (fontFile == null)
			throw new GdxRuntimeException("Couldn't find fontfile: "
					+ fontFileName);
		this.fontFilePath = fontFile.path();
		// Face index 0 selects the first face in the font file.
		face = library.newFace(fontFile, 0);
		if (face == null)
			throw new GdxRuntimeException(
					"Couldn't create face for font: " + fontFile);
		this.fontLanguage = LANG_MAP.get(language);
	}

	@Override
	public int[] getGlyphsAfterShaping(CharSequence unicodeText, int start,
			int end) {
		// The key is the substring itself, so the same text at different offsets or in different
		// strings shares one cached array.
		String substring = unicodeText.toString().substring(start, end);
		int[] glyphIndices = cache.get(substring);
		if (glyphIndices == null) {
			Gdx.app.debug("com.ixrefen.scienceengine", "glyphs for "
					+ substring + "\nSTART");
			glyphIndices = getInternalGlyphsAfterShaping(substring);
			Gdx.app.debug("com.ixrefen.scienceengine", "glyphs for "
					+ substring + " " + Arrays.asList(glyphIndices) + "\nEND");
			cache.put(substring, glyphIndices);
		}
		return glyphIndices;
	}

	protected int[] getInternalGlyphsAfterShaping(String unicodeText) {
		int[] glyphs = new int[unicodeText.length()];
		for (int i = 0; i < unicodeText.length(); i++) {
			// Each UTF-16 char is looked up on its own, so a surrogate pair yields two entries;
			// FreeType returns index 0 for characters the face lacks.
			glyphs[i] = getFace().getCharIndex(unicodeText.charAt(i));
		}
		return glyphs;
	}

	protected FreeType.Face getFace() {
		return face;
	}

	protected String getFontFilePath() {
		return fontFilePath;
	}

	protected String getFontLanguage() {
		return fontLanguage;
	}
}
