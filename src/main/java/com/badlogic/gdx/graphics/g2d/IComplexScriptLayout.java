package com.badlogic.gdx.graphics.g2d;

/**
 * Interface for language-specific shaping rules
 * 
 */
public interface IComplexScriptLayout {
    /**
     * Given a sequence of unicode codes, applies language rules and generates a
     * sequence for glyphs. For most languages, the sequence of glyphs will be
     * in the same order as the unicodes. However, languages like Urdu and
     * languages that are dependent on ligatures will produce glyphs in a
     * different order.
     */
    int[] getGlyphsAfterShaping(CharSequence unicodeText, int start, int end);
}
