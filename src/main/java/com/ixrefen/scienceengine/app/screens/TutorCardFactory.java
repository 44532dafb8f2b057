/*
 * Builds scene2d card widgets for tutors, plus a horizontally scrolling strip that holds them.
 * createTutorButton starts from a table button sized by the card fixture and picks a layout by
 * tutor type. Each add helper appends one cell and ends the row, so the order of calls sets the
 * vertical order of the card's rows. createImagesTable is static and flips a static background
 * index on every beautified call, so beautified tables made one after another get different
 * backgrounds. createTutorScroller then places finished cards side by side inside a
 * QuantizedScrollPane.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SearchableLabel;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.core.view.QuantizedScrollPane;
import com.ixrefen.scienceengine.tutor.ActiveText;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TutorCardFactory {
	/**
	 * Tint for unit images on Video cards; with libGDX's RGBA8888 constructor the last byte is
	 * alpha, so these images draw partly transparent.
	 */
	private static final Color VIDEO_TINT = new Color(0xffa500b0);

	/**
	 * createImagesTable picks between these two by lastImageBackground, and only for beautified
	 * tables.
	 */
	public static final Color[] IMAGE_BACKGROUNDS = { new Color(0x92c9f2ff),
			new Color(0xe1d1b8ff) };

	/**
	 * The card is 480 by 640, anchored bottom-left; its size also drives the overlay image, the
	 * scroller height and the width handed to the scroll pane.
	 */
	private static final Fixture FixtureCard = new Fixture("$TutorCard",
			FixtureType.Scale, Fixture.XAlign.LEFT(0), Fixture.YAlign.BOTTOM(0),
			480, 640, -1, Color.WHITE, "core9/card");
	/**
	 * Two 238-wide slots side by side, 476 in all; addUnitImages uses one pixel less than this
	 * height.
	 */
	private static final Fixture FixtureLearnImage = new Fixture("$TutorImage",
			FixtureType.Scale, null, null, 238 * 2, 240, -1, Color.CLEAR);
	/**
	 * Cell size for the full-width type image in both category layouts.
	 */
	private static final Fixture FixtureCategoryImage = new Fixture(
			"$TutorImage", FixtureType.Scale, null, null, 403, 356, -1,
			Color.CLEAR);
	/**
	 * A new separator actor is made from this fixture for each use, because a scene2d actor can
	 * have only one parent.
	 */
	private static final Fixture FixtureSeparator = new Fixture(
			"$TutorSeparator", FixtureType.ColorImage, null, null, -1, 30, -1,
			Fixture.TEXT_COLOR);

	/**
	 * Goal, description and key terms share the 399 width, so the text column lines up.
	 */
	private static final Fixture FixtureGoal = new Fixture("",
			FixtureType.Label, null, null, 399, 0, -1, Fixture.TEXT_COLOR,
			"subtitle-normal");

	/**
	 * Category bar is 399 by 80; addCategoryBar replaces its background.
	 */
	private static final Fixture FixtureCategory = new Fixture("",
			FixtureType.Label, null, null, 399, 80, -1, new Color(0xf2f8faff),
			"subtitle-normal");
	private static final Fixture FixtureDescription = new Fixture("",
			FixtureType.Label, null, null, 399, 0, -1, Fixture.TEXT_COLOR,
			"default-small");
	private static final Fixture FixtureKeyTerms = new Fixture("",
			FixtureType.Label, null, null, 399, 0, -1,
			Fixture.GRAY_TEXT_COLOR, "default-tiny");

	/**
	 * No-wrap labels whose cells are sized from their preferred width.
	 */
	private static final Fixture FixtureMinutes = new Fixture("$Minutes",
			FixtureType.NoWrapLabel, null, null, 0, 36, -1,
			Fixture.GRAY_TEXT_COLOR, "default-small");
	private static final Fixture FixtureAdvanced = new Fixture("$Advanced",
			FixtureType.NoWrapLabel, null, null, 0, 36, -1,
			Fixture.GRAY_TEXT_COLOR, "default-small");

	/**
	 * Unit images on category cards are added as a free actor and placed by this fixture's centre
	 * and middle alignment, not by a table cell.
	 */
	private static final Fixture FixtureCategoryUnitImage = new Fixture("",
			FixtureType.Scale, Fixture.XAlign.CENTER(0),
			Fixture.YAlign.MIDDLE(100), 380, 278, -1, Color.CLEAR);

	private static final Color APPLICATION_COLOR = new Color(0x126bb0ff);
	private static final Color CHALLENGE_COLOR = new Color(0xeda024ff);
	private static final Color REVIEW_COLOR = new Color(0x11298bff);
	private static final Color PLAY_COLOR = new Color(0xcb0909ff);
	private static final Color VIDEO_COLOR = new Color(0x09cb09ff);

	/**
	 * Index shared by every factory and call, always 0 or 1.
	 */
	private static int lastImageBackground = 0;

	private Skin skin;

	public TutorCardFactory(Skin skin) {
		this.skin = skin;
	}

	private Skin getSkin() {
		return skin;
	}

	/**
	 * Builds one card. The tutor type is stored as the table's user object. Types that match no
	 * branch get only the overlay image.
	 */
	Group createTutorButton(ITutor.ITutorType tutorType, String tutorId,
			String tutorGoal, List<ITutor.Unit> tutorUnits, float tutorScore,
			int tutorMinutes, int level) {
		final Table tutorButton = ScreenUtils.createTableButton(tutorId,
				FixtureCard, true);
		// Keeps the last row 25 scaled units above the card's bottom edge.
		tutorButton.padBottom(ScreenCoords.padY(25));
		tutorButton.defaults().pad(0);
		tutorButton.setUserObject(tutorType);
		// Guide cards stack unit images, info row, goal, description and a filler, so key terms
		// sit at the bottom.
		if (tutorType == TutorType.Guide) {
			addUnitImages(tutorUnits, tutorButton, Color.WHITE);
			addInfo(tutorScore, tutorMinutes, level, tutorButton);
			addGoal(tutorGoal, tutorButton, 8);
			addDescription(tutorUnits, tutorButton);
			addVerticalFiller(tutorButton);
			addKeyTerms(tutorUnits, tutorButton);
		} else if (tutorType == TutorType.Challenge
				|| tutorType == TutorType.Reviewer) {
			addCategoryImage(tutorType, tutorButton);
			addCategoryBar(tutorType, tutorButton);
			// Reviewer cards pass level 0, so addCategoryInfo leaves out the level label and its
			// separator.
			addCategoryInfo(tutorScore, tutorMinutes,
					tutorType == TutorType.Reviewer ? 0 : level, tutorButton);
			addGoal(tutorGoal, tutorButton, 1);
			addVerticalFiller(tutorButton);
		} else if (tutorType == TutorType.Application
				|| tutorType == TutorType.Play) {
			addCategoryUnitImage(tutorType, tutorUnits, tutorButton, Color.WHITE);
			addCategoryBar(tutorType, tutorButton);
			addCategoryInfo(tutorScore, tutorMinutes, level, tutorButton);
			addGoal(tutorGoal, tutorButton, 1);
			addVerticalFiller(tutorButton);
		} else if (tutorType == TutorType.Video) {
			addCategoryUnitImage(tutorType, tutorUnits, tutorButton, TutorCardFactory.VIDEO_TINT);
			addCategoryBar(tutorType, tutorButton);
			// A score of -1 makes addCategoryInfo skip the rating and its separator.
			addCategoryInfo(-1, tutorMinutes, level, tutorButton);
			addGoal(tutorGoal, tutorButton, 1);
			addVerticalFiller(tutorButton);
		}
		// Added after all rows as a plain child, so it is last in the children and draws above
		// every cell.
		final Image card = new Image(AbstractLearningGame
				.newDrawable("core9/image", true));
		card.setSize(FixtureCard.getWidth() + 1, FixtureCard.getHeight());
		tutorButton.addActor(card);
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			tutorButton.debugAll();
		// Clipping keeps rotated and enlarged images from drawing outside the card.
		tutorButton.setClip(true);
		return tutorButton;
	}

	private void addKeyTerms(List<ITutor.Unit> tutorUnits, Table tutorButton) {
		// LinkedHashSet drops duplicates and keeps first-seen order: units with [force, mass] and
		// [mass, energy] give "FORCE, MASS, ENERGY".
		Set<String> keyTerms = new LinkedHashSet<String>();
		for (ITutor.Unit unit : tutorUnits) {
			if (unit.keyterms != null) {
				for (String term : unit.keyterms) {
					keyTerms.add(term);
				}
			}
		}
		// No row is added when no unit has key terms.
		if (keyTerms.isEmpty()) return;
		// The set's toString gives "[a, b]"; the substring strips the brackets.
		String terms = keyTerms.toString().toUpperCase();
		Label keyTermsLabel = new SearchableLabel(terms.substring(1, terms.length() - 1),
				getSkin(), FixtureKeyTerms.getStyleName(),
				FixtureKeyTerms.getColor(), true);
		keyTermsLabel.setAlignment(Align.left, Align.left);
		keyTermsLabel.setWrap(true);
		keyTermsLabel.setWidth(FixtureKeyTerms.getWidth());
		tutorButton.add(keyTermsLabel).width(FixtureKeyTerms.getWidth()).height(
				keyTermsLabel.getPrefHeight()).padTop(ScreenCoords.padY(25)).center();
		tutorButton.row();
	}

	/**
	 * This empty cell takes all the spare height, pushing later rows to the bottom of the card.
	 */
	private void addVerticalFiller(final Table tutorButton) {
		tutorButton.add().expandY().fillY();
		tutorButton.row();
	}

	private void addDescription(List<ITutor.Unit> tutorUnits, final Table tutorButton) {
		StringBuffer description = new StringBuffer();
		// Descriptions are appended with no separator. Once the text passes 80 characters it is
		// cut to 76 and " ..." is added, giving exactly 80. Later units are then skipped: 50 then
		// 40 characters give 90, cut to 80.
		for (int i = 0; i < tutorUnits.size(); i++) {
			description.append(ActiveText.stripActiveText(tutorUnits.get(i).description));
			if (description.length() > 80) {
				description.setLength(76);
				description.append(" ...");
				break;
			}
		}
		// Active-text markup was stripped above, so only plain text reaches the label.
		Label descriptionLabel = new SearchableLabel(description, getSkin(),
				FixtureDescription.getStyleName(), FixtureDescription
						.getColor(), true);
		descriptionLabel.setAlignment(Align.left, Align.left);
		descriptionLabel.setWrap(true);
		descriptionLabel.setWidth(FixtureDescription.getWidth());
		descriptionLabel.setText(description);
		tutorButton.add(descriptionLabel)
				.width(FixtureDescription.getWidth()).height(
						descriptionLabel.getPrefHeight())
				.padTop(ScreenCoords.padY(30)).center();
		tutorButton.row();
	}

	private void addCategoryBar(ITutor.ITutorType tutorType, Table tutorButton) {
		// The label text is the type's toString in upper case, drawn centred on a solid-colour
		// background.
		Label category = new Label(tutorType.toString().toUpperCase(), getSkin(),
				FixtureCategory.getStyleName(), FixtureCategory
						.getColor());
		// The background is built from getColor, so changing that method changes every bar.
		category.getStyle().background = AbstractLearningGame.newDrawable(new PixmapSpec(getColor(tutorType)));
		category.setAlignment(Align.center, Align.center);
		tutorButton.add(category).width(FixtureCategory.getWidth()).height(
				FixtureCategory.getHeight()).padTop(ScreenCoords.padY(12)).center();
		tutorButton.row();
	}

	/**
	 * Returns the same bar colour whatever the tutor type.
	 */
	public Color getColor(ITutor.ITutorType tutorType) {
		return Fixture.BAR_COLOR;
	}

	/**
	 * align is a libGDX Align value used for both label and line alignment; Guide passes 8 (left),
	 * the others 1 (centre).
	 */
	private void addGoal(String tutorGoal, final Table tutorButton, int align) {
		Label goal = new SearchableLabel(tutorGoal, getSkin(),
				FixtureGoal.getStyleName(), FixtureGoal.getColor(), true);
		goal.setAlignment(align, align);
		goal.setWrap(true);
		// Width is fixed, and the height is the wrapped preferred height at that width.
		tutorButton.add(goal).width(FixtureGoal.getWidth()).height(
				goal.getPrefHeight()).padTop(ScreenCoords.padY(10)).center();
		tutorButton.row();
	}

	/**
	 * Guide info row: minutes, separator, level, separator, rating, left-aligned. Level 1 shows
	 * Core, 2 Advanced, and any other value, 0 or 3 alike, Extra.
	 */
	private void addInfo(float tutorScore, int tutorMinutes, int level,
			final Table tutorButton) {
		Table info = new Table(skin);
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			info.debugAll();
		info.left();
		float padY = ScreenCoords.padY(16);
		Label minutes = (Label) FixtureFactory.populateComponent(null, null,
				FixtureMinutes, getSkin(), AbstractLearningGame.getMsg()
						.getMessage("Tutor.Minutes", tutorMinutes));
		info.add(minutes).width(minutes.getPrefWidth()).height(minutes.getHeight()).left();
		Label advanced = (Label) FixtureFactory.populateComponent(tutorButton,
				null, FixtureAdvanced, getSkin(), AbstractLearningGame.getMsg()
						.getMessage(
								level == 1 ? "Tutor.Core" : level == 2 ? "Tutor.Advanced"
										: "Tutor.Extra"));
		Image separator = (Image) FixtureFactory.populateComponent(null, null,
				FixtureSeparator, skin);
		info.add(separator).padRight(ScreenCoords.padX(20)).padLeft(
				ScreenCoords.padX(20)).height(separator.getHeight()).width(separator.getWidth());
		info.add(advanced).width(advanced.getPrefWidth()).height(advanced.getHeight())
				.left();
		// AssessmentRating picks the rating picture from the score; the name lets the picture be
		// found by the fixture's name.
		Image assessment = new Image(AssessmentRating
				.getTextureRegion(tutorScore));
		assessment.setName(Fixture.FixtureAssessment.name());
		Image separator2 = (Image) FixtureFactory.populateComponent(null, null,
				FixtureSeparator, skin);
		info.add(separator2).padRight(ScreenCoords.padX(20)).padLeft(
				ScreenCoords.padX(20)).height(separator.getHeight()).width(separator.getWidth());
		info.add(assessment).width(Fixture.FixtureAssessment.getWidth()).height(Fixture.FixtureAssessment.getHeight())
				.left();
		// Unlike the category row, this row is left-aligned and indented 35 scaled units.
		tutorButton.add(info).width(info.getPrefWidth()).height(info.getPrefHeight()).left().
			padLeft(ScreenCoords.padX(35)).padTop(padY).padBottom(padY);
		tutorButton.row();
	}

	/**
	 * Same row as addInfo but centred. Level 0 drops the level label, and a negative score drops
	 * the rating, each with its separator.
	 */
	private void addCategoryInfo(float tutorScore, int tutorMinutes,
			int level, final Table tutorButton) {
		Table info = new Table(skin);
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			info.debugAll();
		info.left();
		float padY = ScreenCoords.padY(16);
		Label minutes = (Label) FixtureFactory.populateComponent(null, null,
				FixtureMinutes, getSkin(), AbstractLearningGame.getMsg()
						.getMessage("Tutor.Minutes", tutorMinutes));
		info.add(minutes).width(minutes.getPrefWidth()).height(minutes.getHeight())
				.left();
		if (level != 0) {
			Label advanced = (Label) FixtureFactory.populateComponent(
					tutorButton, null, FixtureAdvanced, getSkin(),
					AbstractLearningGame.getMsg().getMessage(
							level == 1 ? "Tutor.Core"
									: level == 2 ? "Tutor.Advanced"
											: "Tutor.Extra"));
			Image separator = (Image) FixtureFactory.populateComponent(null,
					null, FixtureSeparator, skin);
			info.add(separator).padRight(ScreenCoords.padX(20)).padLeft(
					ScreenCoords.padX(20)).height(separator.getHeight()).width(separator.getWidth());
			info.add(advanced).width(advanced.getPrefWidth()).height(
					advanced.getHeight()).left();
		}
		// A score of 0 still shows a rating; only negative scores hide it.
		if (tutorScore >= 0) {
			Image assessment = new Image(AssessmentRating
					.getTextureRegion(tutorScore));
			assessment.setName(Fixture.FixtureAssessment.name());
			Image separator2 = (Image) FixtureFactory.populateComponent(null,
					null, FixtureSeparator, skin);
			info.add(separator2).padRight(ScreenCoords.padX(20)).padLeft(
					ScreenCoords.padX(20)).height(separator2.getHeight()).width(separator2.getWidth());
			info.add(assessment).width(Fixture.FixtureAssessment.getWidth()).height(
					Fixture.FixtureAssessment.getHeight()).left();
		}
		tutorButton.add(info).width(info.getPrefWidth()).height(
				info.getPrefHeight()).center().padTop(padY).padBottom(padY);
		tutorButton.row();
	}

	private void addUnitImages(List<ITutor.Unit> tutorUnits, final Table tutorButton, Color tint) {
		// Images are shown only if the first unit has an images list, even when later units have
		// one.
		if (tutorUnits.size() == 0 || tutorUnits.get(0).images == null)
			return;
		// Height is one pixel under the fixture, which together with the one-pixel top pad keeps
		// the row within the fixture's height.
		Table imageTable = createImagesTable(tutorUnits, FixtureLearnImage
				.getWidth(), FixtureLearnImage.getHeight() - 1, true,
				2, tint);
		tutorButton.add(imageTable).width(FixtureLearnImage.getWidth())
				.height(FixtureLearnImage.getHeight() - 1).center().padTop(1);
		// Moves the image table to the front of the children so it draws beneath later siblings
		// such as the card overlay.
		imageTable.toBack();
		tutorButton.row();
	}

	/**
	 * Whole table image
	 * 
	 * @param tutorButton
	 * @param tutorType
	 */
	private void addCategoryImage(ITutor.ITutorType tutorType, final Table tutorButton) {
		// The type's own texture, not unit images, fills this row.
		Image image = new Image(AbstractLearningGame.newDrawable(tutorType
				.getTextureName(), false));
		tutorButton.add(image).width(FixtureCategoryImage.getWidth()).height(
				FixtureCategoryImage.getHeight()).center();
		tutorButton.row();
	}

	private void addCategoryUnitImage(ITutor.ITutorType tutorType,
			List<ITutor.Unit> tutorUnits, final Table tutorButton, Color tint) {
		Image image = new Image(AbstractLearningGame.newDrawable(tutorType
				.getTextureName(), false));
		// Half alpha dims the type picture so the unit images laid over it stand out.
		image.getColor().a = 0.5f;
		tutorButton.add(image).width(FixtureCategoryImage.getWidth()).height(
				FixtureCategoryImage.getHeight()).center();
		tutorButton.row();
		Table imageTable = createImagesTable(tutorUnits,
				FixtureCategoryUnitImage.getWidth(),
				FixtureCategoryUnitImage.getHeight(), false, 2, tint);
		// Added as a free actor rather than a cell, so it overlaps the type picture instead of
		// taking a new row.
		tutorButton.addActor(imageTable);
		FixtureFactory.reinitializeComponent(FixtureCategoryUnitImage,
				imageTable);
	}

	/**
	 * One row of cards, each cell sized to its card. A half gap on each side puts the full
	 * INTER_CARD_SPACE between neighbours. The pane gets the card width and this gap.
	 */
	public ScrollPane createTutorScroller(List<Actor> tutorCards) {
		final float padX = HomeScreen.INTER_CARD_SPACE;
		Table tutorCardTable = new Table();
		tutorCardTable.padTop(padX).padBottom(ScreenCoords.padY(48));
		for (Actor tutorCard : tutorCards) {
			tutorCardTable.add(tutorCard).width(tutorCard.getWidth()).height(
					tutorCard.getHeight()).padLeft(padX / 2).padRight(padX / 2);
		}

		ScrollPane tutorCardScroller = new QuantizedScrollPane(tutorCardTable,
				AbstractLearningGame.getInstance().getSkin(), "clear",
				FixtureCard.getWidth(), padX);

		tutorCardScroller.setHeight(FixtureCard.getHeight());
		// Capped at the viewport width; with fewer cards the pane shrinks to the row's preferred
		// width.
		tutorCardScroller.setWidth(Math.min(tutorCardTable.getPrefWidth(), ScreenCoords.VIEWPORT_WIDTH));
		// Horizontal scrolling only
		tutorCardScroller.setScrollingDisabled(false, true);
		tutorCardScroller.setScrollbarsOnTop(true);
		return tutorCardScroller;
	}

	// Show at most numImages tinted, randomly rotated (and, if beautify, randomly scaled) images in a row
	public static Table createImagesTable(List<ITutor.Unit> tutorUnits,
			float maxImageWidth, float maxImageHeight, boolean beautify,
			int numImages, Color tint) {
		Table images = new Table();
		images.pad(0);
		// Every name seen is recorded, even one whose drawable is null, so a missing texture is
		// tried once and then skipped as a duplicate.
		List<String> imageTextures = new ArrayList<String>();
		List<Drawable> imageTextureDrawables = new ArrayList<Drawable>();
        final int assetScale = AbstractLearningGame.getAssetScale();
        outer:
			for (ITutor.Unit unit : tutorUnits) {
				// Units without an images list contribute nothing.
				if (unit.images == null)
					continue;
				for (String imageTexture : unit.images) {
					if (imageTextures.contains(imageTexture))
						continue;
					imageTextures.add(imageTexture);
					Drawable drawable = AbstractLearningGame
							.newDrawable(imageTexture, false);
					if (drawable == null)
						continue;
					imageTextureDrawables.add(drawable);
					// The labelled break leaves both loops as soon as numImages drawables are
					// collected.
					if (imageTextureDrawables.size() >= numImages) {
						break outer;
					}
				}
			}
		for (Drawable imageTexture : imageTextureDrawables) {
            Image image = new Image(imageTexture);

            // Beautified images get a random scale from 0.9 to 2; otherwise scale stays 1.
            float scale = beautify ? Rand.random(0.9f, 2f) : 1.0f;
			float imageHeight = Math.min(image.getHeight()*assetScale, maxImageHeight) * scale;
			// Each image gets the width left after the 20-unit gaps, divided by the count plus a
			// half. Two images in 476 with a 20 gap get (476-20)/2.5 = 182.4.
			float imageWidth = Math.min(image.getWidth()*assetScale,
					((maxImageWidth - ScreenCoords.padX(20)
							* (imageTextureDrawables.size() - 1)) / (imageTextureDrawables
							.size() + 0.5f)))
					* scale;
			// Fits the image in its box keeping the aspect ratio. The smaller factor wins: a
			// 100x50 image in an 80x60 box gives sx 0.8 and sy 1.2, so it becomes 80x40.
			float sx = imageWidth / image.getWidth();
			float sy = imageHeight / image.getHeight();
			if (sx < sy)
				imageHeight = image.getHeight() * sx;
			else
				imageWidth = image.getWidth() * sy;
			// Origin at the centre so the random turn of up to 45 degrees pivots around the
			// image's middle.
			image.setOrigin(imageWidth / 2, imageHeight / 2);
			image.setRotation(Rand.random(-45, 45));
			// Sets the image colour to the tint, replacing its previous colour.
			image.getColor().set(tint);

			// uniform gives every image cell the same size.
			images.add(image).width(imageWidth).height(imageHeight).padTop(
					ScreenCoords.padY(20)).padBottom(ScreenCoords.padY(20)).uniform();
		}
		if (beautify) {
			images.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(
					IMAGE_BACKGROUNDS[lastImageBackground])));
			// Flips 0 to 1 or 1 to 0 for the next beautified table.
			lastImageBackground = 1 - lastImageBackground;
		}
		// The table is forced to the box size and clipped, so enlarged or rotated images are cut
		// at its edges.
		images.setSize(maxImageWidth, maxImageHeight);
		images.setClip(true);
		return images;
	}

}
