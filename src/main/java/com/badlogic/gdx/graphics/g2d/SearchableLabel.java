package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.app.fixtures.Fixture;

public class SearchableLabel extends Label {
	private static String searchText;
	private static String BAR_COLORED_REPLACE = "[#"
			+ Fixture.BAR_COLOR.toString() + "]" + "$1" + "[]";

	/**
	 * Sized once from the style's font page count; a style font with more pages later would
	 * overflow this array.
	 */
	int[] tempGlyphCount = new int[getStyle().font.regions.size];
	Color tempColor = new Color();

	// This is where the altered colors will be stored when the original color
	// is not suitable
	Color fontColor = new Color();
	private boolean isSearchable;

	public SearchableLabel(CharSequence text, Skin skin, String fontName,
			Color color, boolean isSearchable) {
		super(text, skin, fontName, color);
		this.isSearchable = isSearchable;
	}

	public static void setSearchString(String searchString) {
		searchText = searchString;
	}

	private static String escapeRegex(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public void validate() {
		if (isSearchable && searchText != null && searchText.length() > 0) {
			// Search string set - check if we contain it.
			String t1 = getText().toString().toLowerCase();
			// Text already containing brackets is left alone since it may hold colour markup;
			// searchText is matched against lowercased text, so it should be lowercase.
			if (t1.contains(searchText) && !t1.contains("[")) {
				getStyle().font.getData().markupEnabled = true;
				// Doubling brackets escapes literal ones before markup is enabled, so only the
				// inserted colour tags are interpreted.
				String t = getText().toString().replaceAll("\\[", "[[");
				// The search text is matched literally; on WebGL the case-insensitive flag is
				// omitted, so matching there is case-sensitive.
				String quoted = escapeRegex(searchText);
				super.setText(Gdx.app.getType() == Application.ApplicationType.WebGL ? t
						.replaceAll("(" + quoted + ")", BAR_COLORED_REPLACE)
						: t.replaceAll("(?i)(" + quoted + ")",
								BAR_COLORED_REPLACE));
				// Returns without the base validate, so layout is not recomputed on this path;
				// only vertex colours are refreshed.
				refreshColorOnly();
				return;
			}
		}
		super.validate();
	}

	/*
	 * Override label only to do colored highlight on search
	 */
	public void draw(Batch batch, float parentAlpha) {
		validate();

		// fontColor is reused as scratch; refreshColorOnly multiplies it further by the style
		// colour.
		Color color = fontColor.set(getColor());
		color.a *= parentAlpha;
		if (getStyle().background != null) {
			batch.setColor(color.r, color.g, color.b, color.a);
			getStyle().background.draw(batch, getX(), getY(), getWidth(),
					getHeight());
		}

		refreshColorOnly();
		getBitmapFontCache().setPosition(getX(), getY());
		getBitmapFontCache().draw(batch);
	}

	public void refreshColorOnly() {
		// Reset every glyph count to 0, signaling the vertices arrays should all start processing from their
		// initial state.
		for (int i = 0; i < tempGlyphCount.length; i++) {
			tempGlyphCount[i] = 0;
		}

		// Decide on a default color value.
		Color color = fontColor;
		if (getStyle().fontColor != null) {
			color.mul(getStyle().fontColor);
		}

		GlyphLayout layout = getGlyphLayout();

		// Look for the color tokens along the glyphs, adjust the temp color, and then update this color in the vertices.
		// layout.colors holds [first glyph index, ABGR8888] pairs, glyphs counted across all runs.
		int glyphIndex = 0, colorIndex = 0;
		for (GlyphLayout.GlyphRun run : layout.runs) {
			for (BitmapFont.Glyph glyph : run.glyphs) {
				while (colorIndex + 2 < layout.colors.size && layout.colors.get(colorIndex + 2) <= glyphIndex) {
					colorIndex += 2;
				}
				glyphIndex++;
				Color.abgr8888ToColor(tempColor, layout.colors.get(colorIndex + 1));
				// Clear whites
				if (tempColor.equals(Color.WHITE)) {
					tempColor.set(color);
				}
				float colorFloat = tempColor.toFloatBits();
				// Each glyph is 4 vertices of 5 floats, colour at float index 2; the 3rd glyph on
				// a page starts at 2 + 20*2 = 42.
				final int offset = 2 + 5 * 4
						* tempGlyphCount[glyph.page]++;
				float[] vertices = getBitmapFontCache().getVertices(
						glyph.page);
				for (int v = offset; v < offset + 5 * 4; v += 5) {
					vertices[v] = colorFloat;
				}
			}
		}
	}
}
