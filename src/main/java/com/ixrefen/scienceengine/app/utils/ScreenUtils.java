/*
 * Static helpers for scene2d screens: a depth-first search for visible actors by name, builders
 * for ready-made widgets (spinner, cards, tabs, a train drawn from shapes), immediate drawing of
 * arrows and glows into a caller's Batch, and a screenshot taken by drawing the stage again. The
 * builders get their textures from AbstractLearningGame and scale their sizes through
 * ScreenCoords, so they grow with the screen. The drawing helpers copy the batch colour before
 * tinting and put it back afterwards, so they can be called in the middle of a draw pass.
 * MixedXmlReader keeps its own stack of open tags, which is emptied at the start of every parse.
 */
package com.ixrefen.scienceengine.app.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.XmlReader;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.tutor.ITutor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the screens: finding actors, common widgets (wait spinner, buttons, tabs),
 * drawing arrows and lights, and screenshots.
 */
public class ScreenUtils {
	/**
	 * Half-transparent white, so a ripple lightens what lies under it instead of hiding it.
	 */
	private static final Color RIPPLE_COLOR = new Color(1, 1, 1, 0.5f);
	private static final Color TRAIN_COLOR = new Color(0xc0392bff);
	private static final Color WHEEL_COLOR = new Color(0x2d3e52ff);

	/**
	 * Reads active text: the result is a root element "doc" whose children are the text runs, as
	 * elements "text" holding the run in their text, and the tags with their attributes. The body
	 * of a "formula" or "$" tag stays its text.
	 */
	public static class MixedXmlReader extends XmlReader {
		/**
		 * Names of the tags open at this point of the parse, innermost last; text() reads the top
		 * to decide where a run goes.
		 */
		private final List<String> openTags = new ArrayList<String>();

		@Override
		public Element parse(String xml) {
			// A stack left over from a parse that failed part-way would send the next document's
			// text to the wrong place, so each parse starts with it empty.
			openTags.clear();
			// Wrapping in doc gives mixed text a single root, so "a <b>x</b> c" parses; its
			// leading "a " becomes a "text" child of doc.
			return super.parse("<doc>" + xml + "</doc>");
		}

		@Override
		protected void open(String name) {
			super.open(name);
			openTags.add(name);
		}

		@Override
		protected void close() {
			super.close();
			// The guard keeps an extra close from throwing on an empty stack.
			if (!openTags.isEmpty()) openTags.remove(openTags.size() - 1);
		}

		@Override
		protected void text(String text) {
			String current = openTags.isEmpty() ? null : openTags.get(openTags.size() - 1);
			// Formula bodies stay the plain text of their own element, so a formula is read as one
			// string and not as a separate text child.
			if ("formula".equals(current) || "$".equals(current)) {
				super.text(text);
			} else {
				// Every other run gets its own "text" element, so runs and tags stay siblings in
				// document order: "<b>x</b> y" gives b (holding a text child x) followed by a text
				// y.
				open("text");
				super.text(text);
				close();
			}
		}
	}

	/** @return the first actor of that name under root that shows (it and all above it visible), or null */
	public static Actor findVisibleActor(Group root, String name) {
		// An invisible group hides its whole subtree, so the search stops there; a null root or
		// null name finds nothing.
		if (root == null || name == null || !root.isVisible()) return null;
		for (Actor child : root.getChildren()) {
			// A hidden child is skipped together with everything under it, even when its name
			// matches.
			if (!child.isVisible()) continue;
			// Depth-first: a child's own subtree is searched before its next sibling, so the first
			// match in child order is the one returned.
			if (name.equals(child.getName())) return child;
			if (child instanceof Group) {
				Actor actor = findVisibleActor((Group) child, name);
				if (actor != null) return actor;
			}
		}
		return null;
	}

	/**
	 * @return the actor to show options of a parameter ("Body.Parameter") beside: the body's, where
	 * the change shows; else the visible one of that name, else any
	 */
	public static Actor findAnchorActor(Stage stage, String name) {
		// For "Magnet.Strength" the dot is at 6 and the body "Magnet" is tried first; a name with
		// no dot, or one that starts with a dot, goes straight to the full name.
		int dot = name.lastIndexOf('.');
		Actor actor = dot > 0 ? findVisibleActor(stage.getRoot(), name.substring(0, dot)) : null;
		if (actor == null) actor = findVisibleActor(stage.getRoot(), name);
		// Last resort: Group.findActor does not look at visibility, so a hidden actor of that name
		// can still be returned; null when there is none.
		return actor != null ? actor : stage.getRoot().findActor(name);
	}

	/**
	 * The wait spinner (images/loading.png) at the centre of the screen; it turns by itself when
	 * rotating is true, else its owner turns it.
	 */
	public static Actor createWaitActor(Skin skin, boolean rotating) {
		Image waitActor = new Image(AbstractLearningGame.getTextureRegion("images/loading.png"));
		// Square, and 128 units at the reference screen height.
		float size = ScreenCoords.getScaledY(128);
		waitActor.setName("$Wait");
		waitActor.setSize(size, size);
		// Origin at the centre, so rotateBy spins it in place and not about its corner.
		waitActor.setOrigin(size / 2, size / 2);
		// Centred in viewport coordinates; it lands in the middle of the screen only when its
		// parent sits at the stage origin.
		waitActor.setPosition(ScreenCoords.VIEWPORT_WIDTH / 2 - size / 2, ScreenCoords.VIEWPORT_HEIGHT / 2 - size / 2);
		if (rotating) {
			// One clockwise turn every 1.5 seconds, for as long as the actor has its actions.
			waitActor.addAction(Actions.forever(Actions.rotateBy(-360, 1.5f)));
		}
		return waitActor;
	}

	/** Shows a ripple spreading from where the actor is touched. */
	public static void addRippleClick(final Actor actor) {
		actor.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A group takes the ripple as a child; any other actor puts it into its parent,
				// and an actor without a parent gets no ripple.
				Group parent = actor instanceof Group ? (Group) actor : actor.getParent();
				if (parent == null) return false;
				// The touch point comes in the actor's own coordinates and is converted into the
				// parent's.
				Vector2 point = actor.localToAscendantCoordinates(parent, new Vector2(x, y));
				// When the actor is the group itself, the point is set back to the local touch,
				// undoing the conversion above.
				if (parent == actor) point.set(x, y);
				// Radius of 32 units, scaled with the screen width.
				float radius = ScreenCoords.getScaledX(32);
				final Image ripple = new Image(AbstractLearningGame.getTextureRegion(
						new PixmapSpec(PixmapSpec.Shape.Circle, RIPPLE_COLOR, 32, 0)));
				// Not touchable, so a ripple never catches the touches that follow it.
				ripple.setTouchable(Touchable.disabled);
				ripple.setSize(2 * radius, 2 * radius);
				// Centred origin, so the scaling grows the circle evenly about the touch point.
				ripple.setOrigin(radius, radius);
				ripple.setPosition(point.x - radius, point.y - radius);
				parent.addActor(ripple);
				// In 0.4 s it grows fourfold, from radius 32 to 128 scaled units, while it fades;
				// then it removes itself from the parent.
				ripple.addAction(Actions.sequence(
						Actions.parallel(Actions.scaleTo(4, 4, 0.4f), Actions.fadeOut(0.4f)),
						Actions.removeActor()));
				// Returning false leaves the touch unhandled, so the actor's other listeners still
				// get it, and this listener gets no touch-up.
				return false;
			}
		});
	}

	/**
	 * A button: a card of the fixture's size (tinted the bar colour; set another colour on it to
	 * change) with the text in the fixture's style and colour, named name.
	 */
	public static Table createButton(String name, Fixture fixture, String text, Skin skin, boolean withRipple) {
		Table button = new Table(skin);
		button.setName(name);
		button.setTouchable(Touchable.enabled);
		button.setBackground(AbstractLearningGame.newDrawable("core9/card", true));
		// The table draws its background tinted by its own colour, so this colour tints the card.
		button.setColor(Fixture.BAR_COLOR);
		Label label = new Label(text, skin, fixture.getStyleName(),
				fixture.getColor() != null ? fixture.getColor() : Color.WHITE);
		label.setAlignment(Align.center);
		// expand() gives the label the whole cell, so the text stays centred when the card is
		// wider than the text.
		button.add(label).expand().center();
		// At least the fixture's size, but it grows to fit a long text: a 200-wide fixture whose
		// table prefers 260 gets 260.
		button.setSize(Math.max(fixture.getWidth(), button.getPrefWidth()), Math.max(fixture.getHeight(), button.getPrefHeight()));
		if (withRipple) addRippleClick(button);
		return button;
	}

	/**
	 * A card to click: the fixture's texture as background, tinted its colour, of its size,
	 * named name. The caller puts the content in.
	 */
	public static Table createTableButton(String name, Fixture fixture, boolean withRipple) {
		Table button = new Table();
		button.setName(name);
		button.setTouchable(Touchable.enabled);
		// Texture 0 of the fixture is the card's background.
		button.setBackground(AbstractLearningGame.newDrawable(fixture.getTextureName(0), true));
		// Without a fixture colour the table keeps the default white, so the texture shows
		// untinted.
		if (fixture.getColor() != null) button.setColor(fixture.getColor());
		// Unlike createButton the size is fixed: content the caller adds does not grow the card.
		button.setSize(fixture.getWidth(), fixture.getHeight());
		if (withRipple) addRippleClick(button);
		return button;
	}

	/** A tab named name showing text in the fixture's style; its text takes the tab's colour. */
	public static Table createTab(String name, String text, Fixture fixture, Skin skin) {
		final Label label = new Label(text, skin, fixture.getStyleName(), Color.WHITE);
		Table tab = new Table(skin) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// Copying the tab's colour to the label on every draw lets one setColor on the tab
				// recolour its text as well.
				label.setColor(getColor());
				super.draw(batch, parentAlpha);
			}
		};
		tab.setName(name);
		tab.setTouchable(Touchable.enabled);
		if (fixture.getColor() != null) tab.setColor(fixture.getColor());
		// The minimum sizes make the cell at least the fixture's size, so a short label still
		// gives a full-size tab.
		tab.add(label).minWidth(fixture.getWidth()).minHeight(fixture.getHeight()).center();
		label.setAlignment(Align.center);
		return tab;
	}

	/** A locomotive of the given size (its wheels' radius) in plain shapes, standing on y = 0. */
	public static Actor createScienceTrain(int size) {
		Group train = new Group();
		train.setName("$ScienceTrain");
		// r is the scaled wheel size; every part is a multiple of it, so the whole train is 6r by
		// 5r.
		float r = ScreenCoords.getScaledX(size);
		// Body: the full width, from r up to 3r above the ground.
		addShape(train, new PixmapSpec(TRAIN_COLOR), 0, r, 6 * r, 2 * r);
		// Block at the back, from 3.5r to 6r across and from 3r to 5r high, standing on the body.
		addShape(train, new PixmapSpec(TRAIN_COLOR), 3.5f * r, 3 * r, 2.5f * r, 2 * r);
		// Dark block on top of the body, from r to 1.8r across and from 3r to 4.5r high.
		addShape(train, new PixmapSpec(WHEEL_COLOR), r, 3 * r, 0.8f * r, 1.5f * r);
		for (int i = 0; i < 3; i++) {
			// Three wheels 1.6r across, at x = 0.2r, 2.2r and 4.2r, standing on y = 0 and reaching
			// up into the body.
			addShape(train, new PixmapSpec(PixmapSpec.Shape.Circle, WHEEL_COLOR, 32, 0), (0.2f + 2 * i) * r, 0, 1.6f * r, 1.6f * r);
		}
		// Size set here because a Group does not take its size from its children.
		train.setSize(6 * r, 5 * r);
		return train;
	}

	/**
	 * Each shape is an Image with the spec's texture, placed in the group's own coordinates.
	 */
	private static void addShape(Group group, PixmapSpec spec, float x, float y, float w, float h) {
		Image image = new Image(AbstractLearningGame.getTextureRegion(spec));
		image.setBounds(x, y, w, h);
		group.addActor(image);
	}

	/** Draws an arrow from the centre of one actor to the centre of the other. */
	public static void drawArrow(Batch batch, Actor from, Actor to, Color color) {
		// Centres are taken in stage coordinates, so the batch has to be drawing with the stage's
		// projection.
		Vector2 start = from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2));
		Vector2 end = to.localToStageCoordinates(new Vector2(to.getWidth() / 2, to.getHeight() / 2));
		// A plain white region, so the batch colour alone colours the line.
		TextureRegion line = AbstractLearningGame.getTextureRegion(new PixmapSpec(Color.WHITE));
		// Copied because getColor returns the batch's own Color object, which setColor overwrites.
		Color batchColor = batch.getColor().cpy();
		batch.setColor(color);
		float thickness = ScreenCoords.getScaledX(4);
		Vector2 d = new Vector2(end).sub(start);
		// Direction in degrees counter-clockwise from the x axis; every segment is rotated by it
		// about its own start.
		float angle = d.angleDeg();
		// Origin (0, thickness/2) pivots the line at its start, centred across its thickness; its
		// length is the distance between the two centres.
		batch.draw(line, start.x, start.y, 0, thickness / 2, d.len(), thickness, 1, 1, angle);
		float head = ScreenCoords.getScaledX(24);
		// The two barbs start at the tip and point back 150° to either side: for an arrow pointing
		// right (0°) they point at 150° and −150°, up-left and down-left.
		batch.draw(line, end.x, end.y, 0, thickness / 2, head, thickness, 1, 1, angle + 150);
		batch.draw(line, end.x, end.y, 0, thickness / 2, head, thickness, 1, 1, angle - 150);
		// Restored so later draws in the same batch keep their own colour.
		batch.setColor(batchColor);
	}

	/** Draws a glow of the colour, as bright as the intensity (0..1), diameter wide, centred on x, y. */
	public static void drawLight(Batch batch, TextureRegion lightTexture, float intensity, float diameter,
			Color color, float x, float y) {
		// No texture or a diameter of zero or less draws nothing.
		if (lightTexture == null || diameter <= 0) return;
		Color batchColor = batch.getColor().cpy();
		// The intensity is clamped to 0..1 and becomes the alpha, so 1.7 draws fully opaque and
		// −0.2 draws nothing; the colour's own alpha is not used.
		batch.setColor(color.r, color.g, color.b, Math.min(1, Math.max(0, intensity)));
		// Drawn as a square with x, y at its centre.
		batch.draw(lightTexture, x - diameter / 2, y - diameter / 2, diameter, diameter);
		batch.setColor(batchColor);
	}

	/**
	 * @return the colour named (a libGDX colour name in any case, e.g. "Red") or given as hex
	 * ("#rrggbb[aa]" or "rrggbb[aa]"), or null
	 */
	public static Color colorFromColorName(String colorName) {
		if (colorName == null || colorName.length() == 0) return null;
		// The Colors map's keys are upper case, so "red" and "Red" both find RED.
		Color color = Colors.get(colorName.toUpperCase());
		if (color != null) return color;
		// Not a named colour: read it as hex, with or without a leading '#'.
		String hex = colorName.startsWith("#") ? colorName.substring(1) : colorName;
		// Only 6 or 8 hex digits pass, so Color.valueOf never sees a malformed string; "#ff8800"
		// is opaque and "ff880080" about half transparent.
		if (hex.matches("[0-9a-fA-F]{6}([0-9a-fA-F]{2})?")) {
			return Color.valueOf(hex);
		}
		return null;
	}

	/** @return the type of the card the tutor belongs to (the tutor's own when it is no card's part) */
	public static ITutor.ITutorType getTutorType(ITutor tutor) {
		// Climbs from the tutor itself up through its parents and returns the type of the nearest
		// one that is a card.
		for (ITutor t = tutor; t != null; t = t.getParentTutor()) {
			if (t.isCard()) return t.getType();
		}
		// No card in the chain: the tutor's own type, or null for a null tutor.
		return tutor == null ? null : tutor.getType();
	}

	/**
	 * What the screen shows of the stage's part x, y, w, h (stage units), as a picture of outWidth x
	 * outHeight pixels, the right way up: the screen is drawn once more into the back buffer, as its
	 * render draws it, and read there. The caller disposes it.
	 */
	public static Pixmap getScreenshot(float x, float y, int w, int h, int outWidth, int outHeight, Stage stage) {
		Color background = AbstractLearningGame.getAbstractScreen().getBackgroundColor();
		// Applies the stage's viewport, so the GL viewport and camera match a normal frame before
		// the stage is drawn again.
		stage.getViewport().apply();
		Gdx.gl.glClearColor(background.r, background.g, background.b, background.a);
		// Cleared to the screen's own background colour, so the picture matches what the screen
		// shows.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		stage.draw();
		// The corners of the region are projected from stage units to frame-buffer pixels; the
		// size is the difference of the two projected corners.
		Vector2 corner = stage.getViewport().project(new Vector2(x, y));
		Vector2 size = stage.getViewport().project(new Vector2(x + w, y + h)).sub(corner);
		// Rounded to whole pixels: a 100-unit square at a scale of 1.5 is read as 150 x 150
		// pixels.
		int width = Math.round(size.x), height = Math.round(size.y);
		Pixmap pixmap = Pixmap.createFromFrameBuffer(Math.round(corner.x), Math.round(corner.y), width, height);
		// The screen is opaque, whatever alpha the blending left in the buffer
		ByteBuffer pixels = pixmap.getPixels();
		// Every fourth byte from index 3 is the alpha of the RGBA8888 pixels that
		// createFromFrameBuffer returns.
		for (int i = 3; i < pixels.limit(); i += 4) pixels.put(i, (byte) 255);
		// Frame buffer rows run bottom up
		Pixmap flipped = new Pixmap(outWidth, outHeight, pixmap.getFormat());
		// Blending off, so drawPixmap copies the pixels as they are instead of mixing them with
		// the empty target.
		flipped.setBlending(Pixmap.Blending.None);
		for (int row = 0; row < outHeight; row++) {
			// Output row r takes source row height−1−r·height/outHeight, which turns the picture
			// the right way up and scales it by nearest row, each row stretched to outWidth; with
			// height 300 and outHeight 150, row 0 reads source row 299 and row 1 reads row 297.
			flipped.drawPixmap(pixmap, 0, height - 1 - row * height / outHeight, width, 1, 0, row, outWidth, 1);
		}
		// The unscaled read is freed here; only the returned picture belongs to the caller.
		pixmap.dispose();
		return flipped;
	}
}
