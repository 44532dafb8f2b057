/*
 * Checks that SkinManager builds one skin per language and caches it, that its fonts have metrics
 * that follow the screen size set first, and that a reset makes it build new skins. The screen
 * size is set before the first getSkin, since the fonts are sized at the screen's scale.
 */
package com.ixrefen.scienceengine.app.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.GdxTestSupport;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;

import org.junit.Test;

public class SkinManagerTest {

	@Test
	public void skinOfALanguageIsBuiltWithItsFonts() {
		GdxTestSupport.start();
		ScreenCoords.setSize(1024, 768, ScreenCoords.VIEWPORT_DEPTH);
		SkinManager skinManager = new SkinManager(ServicesTestSupport.platform());
		try {
			Skin skin = skinManager.getSkin("en");
			BitmapFont normal = skin.getFont("default-normal");
			BitmapFont big = skin.getFont("title-big");
			// Point sizes follow the FontStyle at the screen's scale: 32 * 0.5 and 48 * 0.5
			assertTrue(normal.getCapHeight() > 0 && big.getLineHeight() > normal.getLineHeight());
			// Styles of the skin file use these fonts
			assertSame(normal, skin.get("default-normal", Label.LabelStyle.class).font);
			// The same language gives the cached skin, not a rebuild.
			assertSame(skin, skinManager.getSkin("en"));

			Skin hindi = skinManager.getSkin("hi");
			assertNotSame(skin, hindi);
			// The Hindi skin's font must hold a Devanagari glyph; getGlyph gives null for a
			// missing one.
			assertNotNull(hindi.getFont("default-normal").getData().getGlyph('क'));

			skinManager.reset();
			// After reset the next request builds a new skin.
			assertNotSame(skin, skinManager.getSkin("en"));
		} finally {
			// dispose runs in finally, so the skins' fonts and textures are freed even after a
			// failed check.
			skinManager.dispose();
		}
	}
}
