package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class ComplexBitmapFontData extends FreeTypeFontGenerator.FreeTypeBitmapFontData {
	/**
	 * Smallest negative float marks the extra trailing advance appended after ASCII runs,
	 * distinguishable from any real advance.
	 */
	public static final float FLAG_ADVANCE = -Float.MIN_VALUE;
	private final BitmapFont fallbackFont;
	private final IComplexScriptLayout complexScriptLayout;
	private final int[] whiteSpaceGlyphs;
	/**
	 * Set per getGlyphs call, so getGlyph and isWhitespace answer for the most recently laid-out
	 * run.
	 */
	private boolean fallbackMode;

	public ComplexBitmapFontData(BitmapFont fallbackFont,
			IComplexScriptLayout complexScriptLayout) {
		this.fallbackFont = fallbackFont;
		if (complexScriptLayout != null) {
			this.complexScriptLayout = complexScriptLayout;
			// Whitespace glyph indices for space, tab and newline; index 0 is the space glyph used
			// by getSpaceGlyphId.
			whiteSpaceGlyphs = complexScriptLayout.getGlyphsAfterShaping(
					" \t\n", 0, 3);
		} else {
			this.complexScriptLayout = null;
			whiteSpaceGlyphs = null;
		}
	}

	private boolean isAsciiText(CharSequence text, int start, int end) {
		boolean result = true;
		for (int i = start; i < end; i++) {
			if (text.charAt(i) >= 128) {
				result = false;
				break;
			}
		}
		return result;
	}

	public BitmapFont.Glyph getGlyph(char ch) {
		if (fallbackMode && fallbackFont != null) {
			return fallbackFont.getData().getGlyph(ch);
		}
		return super.getGlyph(ch);
	}

	public boolean isWhitespace(char glyphIndex) {
		if (complexScriptLayout == null || fallbackMode) {
			return super.isWhitespace(glyphIndex);
		}
		for (int g : whiteSpaceGlyphs) {
			if (g == glyphIndex)
				return true;
		}
		return false;
	}

	// Translate sequence of chars into glyphs
	public void getGlyphs(GlyphLayout.GlyphRun run, CharSequence str, int start, int end,
			boolean tightBounds) {
		fallbackMode = false;
		// Pure ASCII text is laid out with the fallback font, then padded with a space glyph whose
		// advance carries FLAG_ADVANCE.
		if (fallbackFont != null && isAsciiText(str, start, end)) {
			fallbackMode = true;
			super.getGlyphs(run, str, start, end, tightBounds);
			run.glyphs.add(getGlyph(' '));
			run.xAdvances.add(FLAG_ADVANCE);
		} else if (complexScriptLayout == null) {
			super.getGlyphs(run, str, start, end, tightBounds);
		} else {
			Array<BitmapFont.Glyph> glyphs = run.glyphs;
			FloatArray xAdvances = run.xAdvances;

			// the first xadvance only exists to separate two glyph runs' x
			// offsets from
			// each other, it doesn't actually refer to the first glyph and it
			// will be
			// removed from the array after the loop is finished
			xAdvances.add(0);

			int[] glyphIndices = complexScriptLayout.getGlyphsAfterShaping(str,
					start, end);
			for (int glyphIndex : glyphIndices) {
				// Glyph indices are narrowed to char to reuse the char-keyed glyph lookup; glyphs
				// missing from this font are skipped along with their advance.
				BitmapFont.Glyph glyph = getGlyph((char) glyphIndex);
				if (glyph == null)
					continue;
				glyphs.add(glyph);
				xAdvances.add(glyph.xadvance);
			}
		}
	}

	public BitmapFont getFallbackFont() {
		return fallbackFont;
	}

	public int getSpaceGlyphId() {
		return complexScriptLayout != null ? whiteSpaceGlyphs[0] : 32;
	}
}
