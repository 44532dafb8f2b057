/*
 * Builds one scene2d Skin per language and caches it until `reset` is called. The FontManager
 * loads every FontStyle's font for the language, and each is added under the name from
 * `getFontName`. Only then are the JSON styles loaded, since they look up those fonts by name.
 * `reset` frees the cached skins and the FreeType glyph data behind their fonts. `dispose` then
 * also frees the FontManager.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the skin of a language: its fonts (FontManager) under the names of their styles, then
 * the styles of skin/uiskin.json over the regions of skin/uiskin.atlas. Font names:
 * Regular -> "default-<size>", Title -> "title-<size>", Subtitle -> "subtitle-<size>",
 * Formula -> "formula-<size>" (size huge, big, normal, small or tiny), e.g. "default-normal",
 * "title-big". The json refers to the fonts by these names.
 */
public class SkinManager implements Disposable {
	static final String SKIN_ATLAS = "skin/uiskin.atlas";
	static final String SKIN_JSON = "skin/uiskin.json";

	private final FontManager fontManager;
	/**
	 * Keyed by the language string given to `getSkin`. Each skin is built once per language until
	 * `reset`.
	 */
	private final Map<String, Skin> skins = new HashMap<String, Skin>();

	public SkinManager(IPlatformAdapter platformAdapter) {
		this.fontManager = new FontManager(platformAdapter);
	}

	public Skin getSkin(String language) {
		Skin skin = skins.get(language);
		if (skin == null) {
			skin = createSkin(language);
			skins.put(language, skin);
		}
		return skin;
	}

	/** The name of a style's font in the skin, e.g. "default-normal" for RegularNormal. */
	public static String getFontName(ScreenCoords.FontStyle fontStyle) {
		// Only Regular is renamed. Every other type uses its lower-cased enum name, e.g. Formula
		// with size small gives "formula-small".
		String type = fontStyle.type == ScreenCoords.FontType.Regular ? "default" : fontStyle.type.name().toLowerCase();
		return type + "-" + fontStyle.size.name().toLowerCase();
	}

	private Skin createSkin(String language) {
		FileHandle atlasFile = Utils.getExternalClasspathInternalFile(SKIN_ATLAS);
		// A skin made with its atlas also disposes it
		Skin skin = atlasFile != null ? new Skin(new TextureAtlas(atlasFile)) : new Skin();
		for (ScreenCoords.FontStyle fontStyle : ScreenCoords.FontStyle.values()) {
			BitmapFont font = fontManager.loadFont(language, fontStyle);
			// Fonts must be in the skin before `skin.load`, because the JSON styles find their
			// fonts by these names while being read.
			skin.add(getFontName(fontStyle), font, BitmapFont.class);
		}
		FileHandle skinFile = Utils.getExternalClasspathInternalFile(SKIN_JSON);
		// Without the JSON file the skin holds only the fonts.
		if (skinFile != null) {
			skin.load(skinFile);
		}
		return skin;
	}

	/** Drops the skins (their fonts and textures) so they are built anew, e.g. at the new screen size. */
	public void reset() {
		for (Skin skin : skins.values()) {
			// The fonts are collected before the skin is disposed, so their FreeType data can
			// still be reached afterwards.
			ObjectMap<String, BitmapFont> fonts = skin.getAll(BitmapFont.class);
			skin.dispose();
			// A FreeType font's glyph pages stay with its data, which the font does not dispose
			if (fonts != null) {
				for (BitmapFont font : fonts.values()) {
					if (font.getData() instanceof FreeTypeFontGenerator.FreeTypeBitmapFontData) {
						((FreeTypeFontGenerator.FreeTypeBitmapFontData) font.getData()).dispose();
					}
				}
			}
		}
		// The next `getSkin` for any language builds a new skin, with fonts loaded again through
		// the FontManager.
		skins.clear();
	}

	@Override
	public void dispose() {
		// The skins are freed first, then the manager that made their fonts.
		reset();
		fontManager.dispose();
	}
}
