/*
 * Shows a tidbit as a wide card with two columns. The left column holds a title, the tidbit's
 * upper-cased heading and its description, and the right column holds its image on a light tinted
 * background. Video and webpage tidbits also get a more label and a close label, and tapping the
 * image or more opens the tidbit's URL. populateTidbitTable fills the table and marks the tidbit
 * as seen in the active profile, and the constructor then sizes the dialog's cell from the filled
 * table.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.Tidbit;
import com.ixrefen.scienceengine.app.services.TidbitData;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.view.CommandClickListener;

public class TidbitDialog extends Science2DDialog {
  /**
   * Bounding box, before screen scaling, that scaleImageSize fits images into.
   */
  private static final float MAX_SIZE_Y = 768f;
  private static final float MAX_SIZE_X = 768f;
  private static final int TEXT_WIDTH = 848;
  private static final Fixture FixtureTitle = new Fixture("", 
      FixtureType.Label, null, null,
      TEXT_WIDTH, 0, -1, Fixture.TEXT_COLOR, "title-big");

  private static final Fixture FixtureHeading = new Fixture("", FixtureType.Label, null, null,
      TEXT_WIDTH, 0, -1, Fixture.TEXT_COLOR, "subtitle-normal");

  private static final Fixture FixtureText = new Fixture("", FixtureType.Label, null, null,
      TEXT_WIDTH, 0, -1, Fixture.TEXT_COLOR, "default-normal");

  public TidbitDialog(final ILearningGame learningGame, final Tidbit tidbit, Skin skin) {
    super(null, null, skin, null);
    setName("$TidbitDialog");
      
    Table tidbitTable = new Table(skin);
    // On false the table stays empty and unsized, so the dialog gets a zero-size cell.
    if (populateTidbitTable(learningGame, skin, tidbit, tidbitTable)) {
      learningGame.getProfileManager().getActiveUserProfile().setTidbitSeen(true);
    }
    
    getTable().add(tidbitTable).width(tidbitTable.getWidth()).height(tidbitTable.getHeight());
    // The close control is added as a direct actor outside the table layout and is then reset from
    // the inherited FixtureClose fixture.
    addActor(getClose());
    FixtureFactory.reinitializeComponent(FixtureClose, getClose());
  
    if (AbstractLearningGame.DEV_MODE.isTableLines()) debugAll();
  }

  public boolean populateTidbitTable(final ILearningGame learningGame, Skin skin, final Tidbit tidbit, Table tidbitTable) {
    Profile profile = learningGame.getProfileManager().getActiveUserProfile();
    // A missing tidbit or image also marks it seen. A zero-width texture, by contrast, returns
    // false without touching the profile.
    if (tidbit == null || tidbit.getImageTexture() == null) {
      profile.setTidbitId(-1); // so that we never show it again.
      profile.setTidbitSeen(true);
      return false;
    }
    if (tidbit.getImageTexture().getWidth() == 0) return false;
    profile.setTidbitSeen(true);
    
    Table description = new Table();
    description.pad(ScreenCoords.padX(48));
    description.left();

    Label title = (Label) FixtureFactory.populateComponent(
        null, null, FixtureTitle, skin, getMsg("ScienceEngine.$Tidbit"));
    title.setAlignment(Align.left, Align.left);
    description.add(title).width(FixtureText.getWidth()).left().padBottom(ScreenCoords.padY(48));
    description.row();

    Label heading = (Label) FixtureFactory.populateComponent(
        null, null, FixtureHeading, skin, tidbit.getTitle().toUpperCase());
    heading.setAlignment(Align.left, Align.left);
    
    Label text = (Label) FixtureFactory.populateComponent(
        null, null, FixtureText, skin, tidbit.getDescription());
    text.setAlignment(Align.left, Align.left);
    description.add(heading).left().width(FixtureText.getWidth()).padBottom(ScreenCoords.padY(40));
    description.row();
    description.add(text).left().width(FixtureText.getWidth());
    description.row();
    
    Image image = null;
    try {
      image = new Image(tidbit.getImageTexture());
      scaleImageSize(image);
    } catch (GdxRuntimeException e) { // Could not load image
    }
    Table imageTable = new Table();
    imageTable.add(image).width(image.getWidth()).height(image.getHeight());
    imageTable.setBackground(AbstractLearningGame.newDrawable(
        new PixmapSpec(new Color(0xf2f8faff))));

    // Only video and webpage tidbits get clickable content and the extra labels; other types show
    // text and image only.
    if (tidbit.getType() == TidbitData.Type.Video || tidbit.getType() == TidbitData.Type.Webpage) {
      // Tapping the image or the "more" label opens the tidbit's url.
      CommandClickListener listener = new CommandClickListener(image) {
        @Override
        public void doCommand() {
          Gdx.net.openURI(tidbit.getUrl());
        }
      };
      imageTable.addListener(listener);
      Actor more = new Label(getMsg("TidbitDialog.More"), getSkin(), "default-normal", Fixture.BAR_COLOR);
      more.addListener(listener);
      description.add(more).left().padTop(ScreenCoords.padY(24));
      description.row();

      Label closeButton = new Label(getMsg("TidbitDialog.Close"), getSkin(), "default-normal", Fixture.BAR_COLOR);
      closeButton.addListener(new CommandClickListener(closeButton) {
        @Override
        public void doCommand() {
          hide();
        }
      });
      // An empty cell that grows vertically pushes the close label to the bottom of the column.
      description.add().expandY().fillY();
      description.row();
      description.add(closeButton).right();
    }
    
    // The description column keeps to the left and top and stretches vertically, while the image
    // column takes all remaining space.
    tidbitTable.add(description).left().top().expandY().fillY();
    tidbitTable.add(imageTable).expand().fill();
    tidbitTable.row();
    // Fixed size: the viewport width less padX(80) on each side, by two thirds of the viewport
    // height; the constructor reads these back as the cell size.
    tidbitTable.setSize(ScreenCoords.VIEWPORT_WIDTH - 2 * ScreenCoords.padX(80), 0.67f * ScreenCoords.VIEWPORT_HEIGHT);
    tidbitTable.pad(0);
    getTable().pad(0);
    tidbitTable.layout();
    getTable().setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Color.WHITE)));
    return true;
  }

  private static void scaleImageSize(Image image) {
    // Scale the image to have a max dimension of 768.
    float width = image.getWidth();
    float height = image.getHeight();
    // Zero sizes are left unchanged, which avoids an infinite scale factor.
    if (width == 0 || height == 0) return;
    float scaleX = MAX_SIZE_X / width;
    float scaleY = MAX_SIZE_Y / height;
    // Taking the smaller factor keeps the aspect ratio and fits both sides. A 1536 by 1024 image
    // gives factors 0.5 and 0.75, so it becomes 768 by 512, and a 384 by 256 image is enlarged by
    // 2 to the same size.
    float scale = Math.min(scaleX, scaleY);
    image.setSize(ScreenCoords.getScaledX(scale * width), ScreenCoords.getScaledY(scale * height));
  }
}
