package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * TextField which validates the text provided and indicate errors.
 * Subclasses decide validity through isValid().
 */

public abstract  class ValidatingTextField extends TextField {
	
	public ValidatingTextField(String text, ValidatingTextFieldStyle style) {
		super(text, style);
	}

	// Ensure callers see the appropriate subclass style
	@Override
	public ValidatingTextFieldStyle getStyle() {
		return (ValidatingTextFieldStyle) super.getStyle();
	}

	/**
	 * Draws the cursor with the visible text start fixed at 0 and the cursor
	 * index clamped to the available glyph positions, so that a cursor beyond
	 * the glyph positions does not cause an index out of bounds error.
	 */
	@Override
	protected void drawCursor (Drawable cursorPatch, Batch batch, BitmapFont font, float x, float y) {
		// The visible text start is always taken as 0, so this assumes the text is not scrolled
		// horizontally.
		int visibleTextStart = 0; // Instead of (displayText == text) ? visibleTextStart : 0
		int glyphPositionsSize = glyphPositions.size;
		// The cursor index is clamped to the last glyph position. If there are no glyph positions
		// at all, this gives -1.
		int i = glyphPositionsSize > cursor ? cursor : glyphPositionsSize - 1;

		cursorPatch.draw(batch, x + textOffset + glyphPositions.get(i) - glyphPositions.get(visibleTextStart) + fontOffset + font.getData().cursorX, y
			- textHeight - font.getDescent(), cursorPatch.getMinWidth(), textHeight);
	}

	abstract public boolean isValid();

	static public class ValidatingTextFieldStyle extends TextFieldStyle {
		/** Optional. */
		public Drawable errorBackground;

		/** Optional. */
		public String errorLabelStyle;

		/** Optional. */
		public Color errorFontColor;

		public ValidatingTextFieldStyle() {
		}

		/**
		 * This is a copy constructor that copies the three error fields along with the base style.
		 */
		public ValidatingTextFieldStyle (ValidatingTextFieldStyle style) {
			super(style);
			errorBackground = style.errorBackground;
			errorLabelStyle = style.errorLabelStyle;
			errorFontColor = style.errorFontColor;
		}
	}

}
