/*
 * Turns a small XML-like markup string (text, em, a, h3, p, lists, formulas, images, avatars) into
 * a scene2d table whose rows wrap to the fixture's width. The constructor parses the markup with
 * evalActiveText, which maps each top-level tag to an actor through tag2Actor; p, li and
 * mixed-language text recurse into nested tables or nested ActiveText instances. wrapTable then
 * packs those actors into left-aligned row tables, splitting labels that overflow with
 * makePartialFirstRow and makePartialMiddleRowLabel. Finally, anchor labels found by findAnchors
 * are restyled and given touch listeners that ask the stage to indicate the actor named by the
 * anchor's href. Static helpers also strip or translate the same markup.
 */
package com.ixrefen.scienceengine.tutor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.GlyphLayout.GlyphRun;
import com.badlogic.gdx.graphics.g2d.TextActionLabel;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap.Entry;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.MutableFixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.app.utils.ScreenUtils.MixedXmlReader;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.rules.Science2DRules;
import com.ixrefen.scienceengine.core.rules.lang.Parser.Lambda;
import com.ixrefen.scienceengine.core.view.FormulaWidget;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.core.view.McqImageActor;
import com.ixrefen.scienceengine.core.view.Science2DActor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Table that lays out active text markup (text, formulas, images, lists and
 * clickable anchors) with word wrapping.
 */
public class ActiveText extends Table {
	/**
	 * Default href passed to indicateActor when an anchor has no href attribute.
	 */
	public static final String NO_SUCH_ACTOR = "NOSUCHACTOR";
	private static final int WRAP_CHARS = 10; // Maximum characters to look back for a break
    private static final Color EM_COLOR = new Color(1, 1, 1, 0.5f);
	/**
	 * Anchor actors collected by findAnchors in document order; getAnchors hands out this same
	 * list.
	 */
	private final List<Actor> semanticTextActors;
	private final String htmlText;
	private LabelStyle anchorStyle;
	private Drawable anchorBackground;

	public ActiveText(ITutor activeTutor, String htmlText, Science2DRules science2DRules, Skin skin, Fixture fixture,
			boolean clickable) {
		super(skin);
		this.htmlText = htmlText;
		// Any parse error yields an empty list, so the table is still built but has no content
		// rows.
		List<Actor> actors = evalActiveText(htmlText, activeTutor, science2DRules, skin, fixture, clickable);
		this.semanticTextActors = new ArrayList<Actor>();
		for (Actor actor : actors) {
			// Lays out Layout actors up front so their widths and heights are known before
			// wrapTable measures them; actors whose name begins with '$' are not validated here.
			if (actor instanceof Layout && (actor.getName() == null || actor.getName().charAt(0) != '$')) ((Layout) actor).validate();
			findAnchors(semanticTextActors, actor);
		}
		// Rows are wrapped to the fixture width, using the fixture's style and colour for any
		// label pieces created while splitting.
		wrapTable(this,	actors, fixture.getWidth(), skin, fixture.getStyleName(), fixture.getColor(), clickable);
		
		// Make anchors active
        anchorStyle = new LabelStyle(skin.get(fixture.getStyleName(), BitmapFont.class), fixture.getColor());
        // Copies the fixture colour before lowering alpha to 0.6, so the fixture's own Color
        // object is not modified.
        Color c = new Color(fixture.getColor());
        c.a = 0.6f;
        anchorBackground = new TextureRegionDrawable(AbstractLearningGame.getTextureRegion("core/anchor")).tint(c);
        anchorStyle.background = anchorBackground;
        // Numbers only the Label anchors, so names run $Anchor0, $Anchor1, ... with no gaps even
        // when non-Label anchors are skipped.
        int count = 0;
        for (final Actor source : semanticTextActors) {
        	if (!(source instanceof Label)) continue;
        	((Label) source).setStyle(anchorStyle);
        	source.setName("$Anchor" + count++);
        	source.setTouchable(Touchable.enabled);
            source.addListener(new ClickListener() {
               @Override
               public boolean touchDown(InputEvent event, float x, float y,
                     int pointer, int button) {
                  // Cancels the event so the touch does not also reach parent listeners.
                  event.cancel();
                  // Gdx.input gives y from the top of the screen, so it is flipped against the
                  // viewport height to match stage coordinates.
                  showAnchor(source, 
                        Gdx.input.getX(), ScreenCoords.VIEWPORT_HEIGHT - Gdx.input.getY());
            	   AbstractLearningGame.getEventLogger().logActorEvent(
            			   source.getName(), CoreParameter.TouchDown, x, y);
                  
                  // Keeps ClickListener's own pressed/over tracking by delegating after the custom
                  // handling.
                  return super.touchDown(event, x, y, pointer, button);
               }
            });
        }
	}
	
	public String getActiveText() {
		return htmlText;
	}

	// Recurse looking for non-formatting anchors
	private void findAnchors(List<Actor> semanticTextActors, Actor actor) {
		// Anchors are defined by "a" tags with some user object other than Fixture.
		if (actor.getUserObject() != null && !(actor.getUserObject() instanceof Fixture)) {
			semanticTextActors.add(actor);
		} else if (actor instanceof Group) {
			for (Actor a : ((Group) actor).getChildren()) {
				findAnchors(semanticTextActors, a);
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
	
   /**
    * The user object is the anchor's XML Element, as set for "a" tags in tag2Actor; the stage must
    * implement IScience2DView for the cast to succeed.
    */
   private void showAnchor(Actor source, float px, float py) {
		Element e = (Element) source.getUserObject();
		// Indicate actors only for anchors(not align-right/left stuff)
		if (e.getAttribute("align", null) == null) {
			String actorName = e.getAttribute("href", NO_SUCH_ACTOR);
			IScience2DView science2DView = (IScience2DView)getStage();
			science2DView.indicateActor(actorName, px, py);
		}
	}
	
	public List<Actor> getAnchors() {
		return this.semanticTextActors;
	}


	// Strip Active text of all tags.
	public static String stripActiveText(String activeText) {
		MixedXmlReader reader = new MixedXmlReader();
		final Element element;
		try {
			element = reader.parse(activeText);
		} catch (SerializationException e) {
			Gdx.app.error("com.ixrefen.scienceengine", "XML Parse error: " + activeText);
			return "!";
		}
		StringBuffer text = new StringBuffer();
		getText(text, element);
		return text.toString();
	}
	
	/**
	 * Rebuilds the markup with each text element replaced by its translation for the given id. The
	 * final substring removes the first five and last six characters, which are the root's opening
	 * and closing tags when the root is a doc element without attributes. Returns "" on a parse
	 * error.
	 */
	public static String getTranslatedText(String id, String activeText) {
		MixedXmlReader reader = new MixedXmlReader();
		Element element;
		try {
			element = reader.parse(activeText);
		} catch (SerializationException e) {
			Gdx.app.error("com.ixrefen.scienceengine", "XML Parse error: " + activeText);
			return "";
		}
		StringBuffer text = new StringBuffer();
		translateText(text, id, element);
		String translated = text.toString();
		return translated.substring("<doc>".length(), 
				translated.length() - "</doc>".length());
	}
	
	/**
	 * Non-text elements are written back as tags with their attributes in double quotes, values
	 * copied as they are; only formula and $ elements keep their own text, because their text is
	 * the formula source rather than prose.
	 */
	private static void translateText(StringBuffer text, String id, Element element) {
		if (!element.getName().equals("text")) {
			text.append("<").append(element.getName());
			if (element.getAttributes() != null) {
				for (Entry<String, String> entry : element.getAttributes().entries()) {
					text.append(" ").append(entry.key).append("=\"").append(entry.value).append("\"");
				}
			}
			text.append(">");
			if (element.getText() != null && Arrays.asList("formula", "$").contains(element.getName())) text.append(element.getText());

			for (int i = 0; i < element.getChildCount(); i++) {
				Element child = element.getChild(i);
				translateText(text, id, child);
			}
			text.append("</").append(element.getName()).append(">");
		} else {
			text.append(AbstractLearningGame.getMsg().getFPMessage(id, element.getText()));
		}
	}

	/**
	 * Depth-first walk: each child's text is appended before that child's own descendants are
	 * visited.
	 */
	private static void getText(StringBuffer text, Element element) {
		for (int i = 0; i < element.getChildCount(); i++) {
			Element child = element.getChild(i);
			if (child.getText() != null) {
				text.append(child.getText()); text.append(' ');
			}
			getText(text, child);
		}
	}
	
	/**
	 * Only the root's direct children become top-level actors; nesting inside p, ul, ol and hl is
	 * handled by tag2Actor itself. Tags that yield null are dropped.
	 */
	private static List<Actor> evalActiveText(String activeText, ITutor activeTutor,
			Science2DRules science2DRules, Skin skin, Fixture fixture, boolean clickable) {
		MixedXmlReader reader = new MixedXmlReader();
		final Element element;
		try {
			element = reader.parse(activeText);
		} catch (SerializationException e) {
			Gdx.app.error("com.ixrefen.scienceengine", "XML Parse error: " + activeText);
			return Collections.emptyList();
		}
		List<Actor> actors = new ArrayList<Actor>();
		String prevTagName = null;
		for (int i = 0; i < element.getChildCount(); i++) {
			Element tag = element.getChild(i);
			// Text following a formula or lang tag gets a leading space
			// unless it begins with punctuation
			if (("formula".equals(prevTagName) || "lang".equals(prevTagName)) 	&& "text".equals(tag.getName())) {
				String s = tag.getText() != null ? tag.getText() : " ";
				char c = s.charAt(0);
				// The four ranges are the ASCII punctuation blocks 33–47, 58–64, 91–96 and
				// 123–127. For example, ". Then" after a formula stays as it is, while "then"
				// becomes " then".
				if ((c >  32 && c < '0') || (c > 57 && c < 'A') || (c > 90 && c < 'a') || (c > 122 && c < 128)) {
					; // No space before punctuation
				} else {
					tag.setText(" " + tag.getText());
				}
			}
			prevTagName = tag.getName();
			
			Actor actor = tag2Actor(activeTutor, science2DRules, skin, fixture, tag, clickable);
			if (actor != null) actors.add(actor);
		}
		return actors;
	}

	/**
	 * Maps one element to an actor and returns null for unknown tag names. Most label-producing
	 * branches append a space so that consecutive actors placed side by side in a row read as
	 * separate words.
	 */
	private static Actor tag2Actor(ITutor activeTutor, Science2DRules science2DRules, Skin skin,
			Fixture fixture, Element tag, boolean clickable) {
		String name = tag.getName();
		String tagText = tag.getText() == null ? "" : tag.getText();
		// An element with empty own text and exactly one child takes its text from that child,
		// such as an anchor wrapping a single text node.
		if (tag.getChildCount() == 1 && tagText.length() == 0) {
			tagText = tag.getChild(0).getText();
		}
		Actor actor;
		if ("text".equalsIgnoreCase(name)) {
			// For non-English UI languages, text mixing Latin letters with other scripts has its
			// Latin words wrapped in lang tags and is laid out as a nested ActiveText. Its width
			// is set to its preferred width because wrapTable otherwise reads a zero width for
			// tables.
			if (!"en".equals(AbstractLearningGame.getMsg().getLanguage()) && isMixedText(tagText)) {
				tagText = insertLangTags(tagText);
				ActiveText text = new ActiveText(activeTutor, tagText + " ",
						science2DRules, skin, fixture, clickable);
				actor = text;
				text.setWidth(text.getPrefWidth());
			} else {
				actor = new TextActionLabel(tagText + " ", skin, fixture.getStyleName(), fixture.getColor(), clickable);
			}
		} else if ("em".equalsIgnoreCase(name)) {
			actor = new TextActionLabel(tagText + " ", skin, fixture.getStyleName(), fixture.getColor(), clickable);
			// Dims emphasised text by tinting the label with half-alpha white.
			actor.setColor(EM_COLOR);
		} else if ("br".equalsIgnoreCase(name)) {
           // A bare Group is the line-break marker; wrapTable checks for exactly the Group class,
           // so subclasses such as Table are not treated as breaks.
           actor = new Group();
		} else if ("a".equalsIgnoreCase(name)) { // anchor
			Label label = new TextActionLabel(tagText + " ", skin, fixture.getStyleName(), fixture.getColor(), clickable);
			// Storing the Element as the user object is what lets findAnchors pick this label out
			// as an anchor and lets showAnchor read its href.
			label.setUserObject(tag);
			actor = label;
		} else if ("h3".equalsIgnoreCase(name)) { // heading
			// Headings use the fixture's second texture name as the font style when one is set,
			// otherwise the first.
			String fontStyle = fixture.getTextureName(1) == null ? fixture.getTextureName(0) : fixture.getTextureName(1);
			if (!"en".equals(AbstractLearningGame.getMsg().getLanguage()) && isMixedText(tagText)) {
				tagText = insertLangTags(tagText);
				MutableFixture f = new MutableFixture(fixture);
				f.setTexture(fontStyle);
				ActiveText newTable = new ActiveText(activeTutor,
						tagText + " ", science2DRules, skin, f, clickable);
				actor = newTable;
			} else {
				Table newTable = new Table();
				Label label = new TextActionLabel(tagText + " ", skin, fontStyle, fixture.getColor(), clickable);
				// The heading takes the full fixture width with a bottom gap of one third of its
				// height, so it sits on its own line.
				newTable.add(label).left().width(fixture.getWidth()).padBottom(label.getHeight()/3);
				newTable.row();
				actor = newTable;
			}
		} else if ("lang".equalsIgnoreCase(name)) { // force language
			// Lang text uses the formula fonts, chosen by whether the fixture style name contains
			// "small".
			String fontStyle = fixture.getStyleName().contains("small") ? "formula-small" : "formula-normal";
			Label label = new TextActionLabel(tagText, skin, fontStyle, fixture.getColor(), clickable);
			actor = label; 
		} else if ("formula".equalsIgnoreCase(name) || "$".equals(name)) { // latex formula
			Lambda lambda = science2DRules.parseLatexFormula(activeTutor,
					tagText);
			String colorName = tag.getAttribute("color", null);
			Color color = colorName != null ? ScreenUtils
					.colorFromColorName(colorName) : fixture.getColor();
			// A formula that does not parse becomes an empty label, so layout still has an actor
			// in that position.
			if (lambda == null) {
				Label label = new TextActionLabel("", skin, fixture
						.getStyleName(), color, clickable);
				actor = label;
			} else {
				String format = tag.getAttribute("format", null);
				String fontStyle = fixture.getStyleName().contains("small") ? "formula-small" : "formula-normal";
				if (format == null) {
					FormulaWidget label = new FormulaWidget(lambda, skin, color, science2DRules, 
							fixture.getWidth(), fontStyle, clickable);
					actor = label;
				} else if (format.contains("#")) { 
					// Format and unit
					String unit = tag.getAttribute("unit", "");
					String valueString = AbstractLearningGame.getPlatformAdapter().formatNumber(lambda.fvalue(), format);
					lambda = science2DRules.parseLatexFormula(activeTutor, valueString + " " + unit);
					FormulaWidget label = new FormulaWidget(lambda, skin, color, science2DRules, 
							fixture.getWidth(), fontStyle, clickable);
					actor = label;
				} else {
					// Any other format shows the formula's string value as plain text.
					String valueString = lambda.svalue();
					Label label = new TextActionLabel(valueString + " ", skin, fixture
							.getStyleName(), color, clickable);
					actor = label;
				}
			}
		} else if ("img".equalsIgnoreCase(name)) {
			String textureName = tag.getAttribute("src");
			// Scale defaults to 1; a non-numeric scale attribute throws NumberFormatException.
			float scale = Float.parseFloat(tag.getAttribute("scale", "1"));
			String color = tag.getAttribute("color", null);
			actor = createImage(fixture, textureName, scale, color);
		} else if ("avatar".equalsIgnoreCase(name)) {
			int id = Integer.parseInt(tag.getAttribute("id"));
			actor = AbstractLearningGame.getAvatarManager().createAvatarImage(id, false, true);
		} else if ("p".equalsIgnoreCase(name)) {
			Table newTable = createNestedActiveText(activeTutor, science2DRules, skin,
					fixture, tag, clickable, 
					ScreenUtils.colorFromColorName(tag.getAttribute("color", null)),
					fixture.getWidth());
			actor = newTable;
			// Optional paragraph name
			if (tag.getAttribute("name", null) != null) newTable.setName(tag.getAttribute("name"));
			// Manage left/right alignment
			
			float w = fixture.getWidth() - newTable.getPrefWidth();
			String align = tag.getAttribute("align", null);
			if ("right".equals(align)) {
				newTable.padLeft(w - ScreenCoords.padX(16)).padRight(ScreenCoords.padX(16));
			} else if ("left".equals(align)) {
				newTable.padRight(w);
			} else {
				newTable.padLeft(w/2).padRight(w/2);
			}
		} else if ("msg".equalsIgnoreCase(name)) {
			// The msg tag ignores its content and always shows the localised
			// "IncreasesOrDecreases" message.
			String instruction = AbstractLearningGame.getMsg().getMessage("IncreasesOrDecreases");
			ActiveText text = new ActiveText(activeTutor, instruction, science2DRules, skin, fixture, clickable);
			actor = text;
			text.setWidth(text.getPrefWidth());
		} else if ("ul".equalsIgnoreCase(name) || "ol".equalsIgnoreCase(name)) {
			Table newTable = new Table();
			for (int i = 0; i < tag.getChildCount(); i++) {
				Element listItem = tag.getChild(i);
				if (!"li".equals(listItem.getName())) continue;
				// Each item is narrowed by twice the bullet gutter so that bullet plus item still
				// fit within the fixture width.
				float spaceForBullets = ScreenCoords.getScaledX(20);
				Table itemTable = createNestedActiveText(activeTutor, science2DRules, skin,
						fixture, listItem, clickable, null, fixture.getWidth()-2*spaceForBullets);
				if ("ol".equals(name)) {
					// Numbers come from the child index, so skipped non-li children still advance
					// the count.
					newTable.add(new TextActionLabel((i+1) + ". ", skin, fixture.getStyleName(), fixture.getColor(), false))
							 .align(Align.top).padRight(spaceForBullets);
				} else {
					Actor bullet = new Image(AbstractLearningGame.newDrawable("core/circle", true));
					BitmapFont font = skin.getFont(fixture.getStyleName());
					bullet.setColor(fixture.getColor());
					// Bullets are half a line high and dropped by a third of a line so they line
					// up with the first text line of the item.
					newTable.add(bullet).width(font.getLineHeight()/2).height(font.getLineHeight()/2)
							 .padRight(spaceForBullets).padTop(font.getLineHeight()/3).align(Align.top);
				}
				newTable.add(itemTable);
				newTable.row();
			}
			actor = newTable;
		} else if ("hl".equalsIgnoreCase(name)) {
			Table newTable = new Table();
			ScrollPane scrollPane = new ScrollPane(newTable, skin, "clear-hscroll");
			// Stops the touch from reaching ancestors, so a drag in this pane scrolls it instead
			// of triggering outer listeners.
			scrollPane.addListener(new InputListener() {
			   @Override
			   public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			       boolean touchDown = super.touchDown(event, x, y, pointer, button);
			       event.stop();
			       return touchDown;
			   }
			});

			// Only horizontal scrolling is allowed; every li is added to one table row, so items
			// sit side by side.
			scrollPane.setScrollingDisabled(false, true);
			scrollPane.setFadeScrollBars(false);
			float w = fixture.getWidth();
			scrollPane.setWidth(w);
			for (int i = 0; i < tag.getChildCount(); i++) {
				Element listItem = tag.getChild(i);
				if (!"li".equals(listItem.getName())) continue;
				Table itemTable = createNestedActiveText(activeTutor, science2DRules, skin,
						fixture, listItem, clickable, null, w);
				newTable.add(itemTable);
			}
			actor = scrollPane;
		} else {
			Gdx.app.error("com.ixrefen.scienceengine", "Unknown tag: " + name);
			actor = null;
		}
		return actor;
	}

	/**
	 * Builds each child with tag2Actor, optionally recolours it, and wraps the results to the
	 * given width. Labels are recoloured through their style's font colour, other actors through
	 * their actor colour.
	 */
	private static Table createNestedActiveText(ITutor activeTutor, Science2DRules science2DRules,
			Skin skin, Fixture fixture, Element tag, boolean clickable, Color color, float width) {
		Table itemTable = new Table();
		List<Actor> actors = new ArrayList<Actor>();
		for (int i = 0; i < tag.getChildCount(); i++) {
			Element child = tag.getChild(i);
			Actor tag2Actor = tag2Actor(activeTutor, science2DRules, skin, fixture, child, clickable);
			if (tag2Actor == null) continue;
			actors.add(tag2Actor);
			
			if (color != null) {
				if (tag2Actor instanceof TextActionLabel) {
					((TextActionLabel) tag2Actor).getStyle().fontColor = color;
				} else {
					tag2Actor.setColor(color);
				}
			}
		}
		wrapTable(itemTable, actors, width, skin, fixture.getStyleName(), fixture.getColor(), clickable);
		return itemTable;
	}
	
	/**
	 * Looks up a texture by name first. Failing that, it reuses an McqImageActor already on the
	 * stage under that name and makes it visible. If neither exists, it returns an empty Image
	 * that is not sized.
	 */
	private static Actor createImage(Fixture fixture, String textureName, float s, String color) {
		TextureRegion textureRegion = AbstractLearningGame.getTextureRegion(textureName);
		Actor actor;
		if (textureRegion == null) {
			// Reuse an existing MCQ image actor from the stage
			AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
			Actor existingActor = screen.getStage().getRoot().findActor(textureName);
			if (existingActor instanceof McqImageActor) {
				textureRegion = ((McqImageActor) existingActor).getTextureRegion();
				existingActor.setVisible(true);
				actor = existingActor;
			} else {
				return new Image();
			}
		} else {
			actor = new Image(textureRegion);
		}
		float scale = ScreenCoords.getScale() * AbstractLearningGame.getAssetScale() * 1.5f * s;
		// Width is capped at 80% of the fixture width and height keeps the aspect ratio. For
		// example, a 100×50 region with an effective scale of 2 in a 150-wide fixture gives w =
		// min(120, 200) = 120 and height 60.
		float w = Math.min(fixture.getWidth() * 0.8f,
				textureRegion.getRegionWidth() * scale);
		actor.setSize(w, textureRegion.getRegionHeight() * w / textureRegion.getRegionWidth());
		Color c = ScreenUtils.colorFromColorName(color);
		if (c != null) actor.setColor(c);
		return actor;
	}

	/**
	 * Greedy line filler: rowWidth tracks how much of the current row is used, and a new row is
	 * started whenever the next actor cannot fit. The table name "GoalTable" is applied to every
	 * table passed in.
	 */
	private static Table wrapTable(Table newTable, List<Actor> actors,
			float width, Skin skin, String styleName, Color color, boolean clickable) {
		newTable.setTouchable(Touchable.enabled);
		newTable.defaults().pad(0);
		newTable.setName("GoalTable");
		BitmapFont font;
		// Falls back to a plain skin font when the style name has no LabelStyle registered.
		try {
			LabelStyle labelStyle = skin.get(styleName, LabelStyle.class);
			font = labelStyle.font;
		} catch (GdxRuntimeException e) {
			font = skin.getFont(styleName);
		}
		float xHeight = font.getXHeight();
		float lineHeight = font.getLineHeight();
		// The line-tightening amount. For example, xHeight 10 and lineHeight 20 give 0.4 × 10 ×
		// 0.5 = 2; each row is pulled up by this much, and the table's top padding offsets that
		// pull for the first row.
		float padding = 0.4f * xHeight * (xHeight / lineHeight);
		newTable.padTop(padding);
		Table row = addRow(skin, newTable, padding, lineHeight);
		float rowWidth = 0;
		int n = actors.size();
		for (int i = 0; i < n; i++) {
			Actor child = actors.get(i);
			// Tables have unspecified widths (0).
			float childWidth = child.getWidth();
			float childHeight = child.getHeight();
			if (child instanceof Table && childWidth == 0) {
				childWidth = ((Table)child).getPrefWidth();
				childHeight = ((Table)child).getPrefHeight();
			}
			if (child instanceof Image || child instanceof Science2DActor) {
				float h;
				// Images and science actors move to a fresh row when they would overflow and get
				// 10% of their height as padding above and below.
				if (width < rowWidth + childWidth) {
					row = addRow(skin, newTable, padding, lineHeight);
					rowWidth = 0;
				}
				h = child.getHeight();
				row.add(child).width(childWidth).height(child.getHeight())
						.padTop(h * 0.1f)
						.padBottom(h * 0.1f);
				rowWidth += childWidth;
			} else if (child.getClass() == Group.class) {
				row = addRow(skin, newTable, padding, lineHeight);
				rowWidth = 0;
			} else {
				if (childWidth <= width - rowWidth) {
					row.add(child).width(childWidth)
							.height(childHeight);
					rowWidth += childWidth;
				} else if (child instanceof Label) {
					Label label = (Label) child;
					String text = label.getText().toString();
					int numChars;
					if (rowWidth > 0) { // Insufficient space in current row
						// When makePartialFirstRow returns 0, nothing was placed in the current
						// row and the whole text moves to the next row.
						numChars = makePartialFirstRow(row, label, text, width - rowWidth); 
						row = addRow(skin, newTable, padding, lineHeight);
						text = text.substring(numChars);
						if (numChars != 0) {
							label = new TextActionLabel(text,
									skin, styleName, color, clickable);
						} else {
							label = new TextActionLabel(text,
									skin, styleName, color, clickable);
						}
						label.setAlignment(Align.left, Align.left);
						rowWidth = 0;
					}
					// Excluding the last actor keeps the final piece as one wrapping label rather
					// than another split.
					if (label.getWidth() > width && i != n - 1) {
						numChars = makePartialMiddleRowLabel(row, label, text, width);
						row = addRow(skin, newTable, padding, lineHeight);
						text = text.substring(numChars);
						label = new TextActionLabel(text, skin, 
								styleName, color, clickable);
						label.setAlignment(Align.left, Align.left);
						// The remainder label starts the new row, so its width is counted as
						// already used.
						rowWidth = label.getWidth();
					} else if (label.getWidth() > width) {
						label.setWrap(true);
						label.setWidth(width);
						label.setAlignment(Align.left, Align.left);
						label.validate();
						rowWidth += label.getWidth();
					} else {
						rowWidth += label.getWidth();
					}
					row.add(label).width(label.getWidth()).left();
				} else {
					// A non-label actor that is too wide goes alone onto a new row.
					rowWidth = childWidth;
					row = addRow(skin, newTable, padding, lineHeight);
					row.add(child).width(childWidth);
				}
			}
			// Starts a new row once the current one is full, but not after the last actor, which
			// avoids an empty trailing row.
			if (rowWidth >= width && i != n - 1) {
				row = addRow(skin, newTable, padding, lineHeight);
				rowWidth = 0;
			}
		}
		newTable.validate();
		// The table is never narrower than the requested width, even when its content is shorter.
		newTable.setSize(Math.max(newTable.getPrefWidth(), width),
				newTable.getPrefHeight());

		if (AbstractLearningGame.DEV_MODE.isTableLines()) {
			newTable.debugAll();
		}
		return newTable;
	}

	// Each row gets negative top padding, offset by the table's top padding
	// for the first row.
	private static Table addRow(Skin skin, Table newTable, float padding, float lineHeight) {
		Table row = new Table();
		row.padTop(-padding);
		newTable.add(row).left();
		// The empty expandX cell keeps each row pushed left and gives every line at least one font
		// line height.
		newTable.add().expandX().height(lineHeight);
		newTable.row();
		return row;
	}

	// CHECKSTYLE:OFF
	private static int findNumCharsToBreakText(String text, int numChars) {
		for (int k = 0, I = Math.min(WRAP_CHARS, numChars); k < I; k++) {
			char c = text.charAt(numChars-k);
			if (c == ' ' || c == '-') {
				numChars -= k; break;
			}
		}
		// Converting from an index to a count keeps the break character on the first piece.
		numChars++; // Ensure numChars is count rather than index
		return numChars;
	}
	// CHECKSTYLE:ON

	private static int makePartialMiddleRowLabel(Table row, Label label, String text, float width) {
		int numChars;
		label.setWrap(true);
		label.setWidth(width);
		label.invalidate(); // necessary for GlyphLayout to be valid
		label.validate();
		GlyphLayout glyphLayout = label.getGlyphLayout();
		glyphLayout.setText(label.getStyle().font, text, 0, text.length(), 
			label.getColor(), width, Align.left, true, null);
		Array<GlyphRun> runs = glyphLayout.runs;
		numChars = text.length() - runs.get(runs.size - 1).glyphs.size - 1;
		numChars = findNumCharsToBreakText(text, numChars);
		label.setText(text.substring(0, numChars));
		row.add(label).width(label.getWidth());
		return numChars;
	}

	/**
	 * Lays the text out on one line, truncated to the remaining width with a space as the
	 * truncation string. The first run's glyph count minus one is used as the break index. Returns
	 * how many characters were placed; 0 means none were placed.
	 */
	private static int makePartialFirstRow(Table row, Label label, String text, float width) {
		int numChars;
		GlyphLayout glyphLayout = label.getGlyphLayout();
		glyphLayout.setText(label.getStyle().font, text, 0, text.length(), 
				label.getColor(), width, Align.left, false, " ");
		Array<GlyphRun> runs = glyphLayout.runs;
		numChars = runs.get(0).glyphs.size - 1;
		if (numChars < WRAP_CHARS) {
			// Too few chars fit: break at the last space, or make no partial row
			numChars = text.substring(0, numChars).lastIndexOf(' ');
			if (numChars == -1) return 0;
		} else if (text.length() <= numChars + 3) {
			// Almost all of the text fits
			numChars = findNumCharsToBreakText(text, text.length() - 1);
		} else {
			numChars = findNumCharsToBreakText(text, numChars);
		}
		label.setText(text.substring(0, numChars));
		row.add(label).width(label.getPrefWidth());
		// An empty cell fills the rest of the row so later cells are not placed beside the label.
		row.add().width(width - label.getPrefWidth());
		return numChars;
	}

	// Insert lang tags into English part of mixed text
	static String insertLangTags(String text) {
		StringBuffer newText = new StringBuffer();
		StringBuffer word = new StringBuffer();
		for (int i = 0; i < text.length(); ) {
			while (i < text.length() && (!isAscii(text.charAt(i)) || text.charAt(i) == ' ' || text.charAt(i) == '\n')) {
				newText.append(text.charAt(i++));
			}
			word.setLength(0);
			while (i < text.length() && isAscii(text.charAt(i))) word.append(text.charAt(i++));
			if (word.length() > 0) {
				String wordStr = word.toString();
				if (wordStr.matches(".*[a-zA-Z].*")) {
					newText.append("<lang>").append(word).append("</lang>");
				} else {
					newText.append(word);
				}
			}
		}
		return newText.toString();
	}

	/**
	 * Checks whether string has mixed language characters in it - lang not English 
	 * Ignore tags as we cannot handle them anyway.
	 */
	private static boolean isMixedText(String text) {
		if (text.contains("<")) return false;
		boolean containsEnglish = false, containsLang = false;
		for (int i = 0, I = text.length(); i < I; i++) {
			if (containsEnglish || isEnglish(text.charAt(i))) {
					containsEnglish = true;
			} else {
				containsEnglish = false;
			}
			if (containsLang || !isAscii(text.charAt(i))) {
				containsLang = true;
			} else {
				containsLang = false;
			}
			if (containsEnglish && containsLang) return true;
		}
		return false;
	}

	private static boolean isAscii(char c) {
		return c < 128;
	}

	private static boolean isEnglish(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}
}
