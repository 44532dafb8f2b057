/*
 * Turns a language and a FontStyle into a BitmapFont. getGenerator picks a FreeTypeFontGenerator
 * per font file and caches it. loadFont then sets size, character set, filtering and incremental
 * glyph creation before generating, and hands each new font to the platform adapter with its file
 * name and parameters. The cached generators stay open until dispose().
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the fonts of a language with FreeType from its TrueType file, skin/fonts/<lang>.ttf
 * (skin/fonts/en.ttf when the language has none; formulas always use en.ttf), at the FontStyle's
 * point size for the language and screen. Glyphs beyond the common ones are made as text needs
 * them.
 */
public class FontManager implements Disposable {
	private static final String FONTS_FOLDER = "skin/fonts/";
	/** Signs the physics texts use besides the common characters. */
	private static final String EXTRA_CHARS = "°±×÷²³µΩΔθλπρσφωαβγ√∞≈≠≤≥→←↑↓·…–—‘’“”€₹";
	private static final String DEVANAGARI_CHARS;
	static {
		StringBuilder b = new StringBuilder();
		// Fills the whole Unicode Devanagari block, U+0900 to U+097F, for Hindi text.
		for (char c = '\u0900'; c <= '\u097F'; c++) b.append(c);
		DEVANAGARI_CHARS = b.toString();
	}

	private final IPlatformAdapter platformAdapter;
	/**
	 * Keyed by the font file's language name; a language without a file falls back to the
	 * generator cached under "en".
	 */
	private final Map<String, FreeTypeFontGenerator> generators = new HashMap<String, FreeTypeFontGenerator>();

	public FontManager(IPlatformAdapter platformAdapter) {
		this.platformAdapter = platformAdapter;
	}

	public BitmapFont loadFont(String language, ScreenCoords.FontStyle fontStyle) {
		FreeTypeFontGenerator generator = getGenerator(
				fontStyle.type == ScreenCoords.FontType.Formula ? "en" : language);
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// Sizes below 4 points are raised to 4.
		parameter.size = Math.max(4, fontStyle.getPointSize(language));
		parameter.characters = FreeTypeFontGenerator.DEFAULT_CHARS + EXTRA_CHARS
				+ ("hi".equals(language) ? DEVANAGARI_CHARS : "");
		// Incremental fonts keep using their generator to make new glyphs, which is why generators
		// stay cached.
		parameter.incremental = true;
		parameter.minFilter = Texture.TextureFilter.Linear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		BitmapFont font = generator.generateFont(parameter);
		platformAdapter.saveFontToFile(font, fontStyle.getFontFilename(language), parameter);
		return font;
	}

	private FreeTypeFontGenerator getGenerator(String language) {
		for (String name : new String[] {language, "en"}) {
			FreeTypeFontGenerator generator = generators.get(name);
			if (generator != null) return generator;
			// For a language with no file, each call looks for the file again before reaching the
			// cached en generator.
			FileHandle file = Utils.getExternalClasspathInternalFile(FONTS_FOLDER + name + ".ttf");
			if (file != null) {
				generator = new FreeTypeFontGenerator(file);
				generators.put(name, generator);
				return generator;
			}
		}
		// Reached only when neither the language's file nor en.ttf is found.
		throw new GdxRuntimeException("No font file for " + language + " in " + FONTS_FOLDER);
	}

	/** Also ends the fonts' making of new glyphs, so dispose it after the fonts' last use. */
	@Override
	public void dispose() {
		for (FreeTypeFontGenerator generator : generators.values()) {
			generator.dispose();
		}
		generators.clear();
	}
}
