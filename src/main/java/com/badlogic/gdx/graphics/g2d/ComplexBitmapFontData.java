package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

public class ComplexBitmapFontData extends FreeTypeFontGenerator.FreeTypeBitmapFontData {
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
			BitmapFont.Glyph lastGlyph) {
		fallbackMode = false;
		// Pure ASCII text is laid out with the fallback font.
		if (fallbackFont != null && isAsciiText(str, start, end)) {
			fallbackMode = true;
			super.getGlyphs(run, str, start, end, lastGlyph);
		} else if (complexScriptLayout == null) {
			super.getGlyphs(run, str, start, end, lastGlyph);
		} else {
			Array<BitmapFont.Glyph> glyphs = run.glyphs;
			FloatArray xAdvances = run.xAdvances;

			// xAdvances holds one entry more than glyphs: the first is the offset from the last
			// glyph of the previous run on the line (0 at a line start), the last stands for the
			// width of the last glyph
			xAdvances.add(lastGlyph != null ? lastGlyph.xadvance : 0);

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
