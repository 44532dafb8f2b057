/*
 * Builds a sharing dialog that captures the stage as a screenshot, shows a half-size preview under
 * a caption field, and publishes the photo through the platform's social adapter when the share
 * button is tapped. The constructor hides any parent dialog during the capture. It then writes the
 * pixmap to a PNG file and keeps a texture for the preview, and that texture is freed in hide. The
 * publish result goes to a shared static callback that updates the active profile and posts a
 * status message.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.StatusType;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.ValidatingTextField1;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

public class ShareDialog extends Science2DDialog {
  
  /**
   * Reports a finished share: a true result increments the active profile's share metric and shows
   * an info message, and any other result shows an error message.
   */
  public static final IDoneCallback<Boolean> SHAREDONE_CALLBACK = new IDoneCallback<Boolean>() {
    @Override
    public void done(Boolean success) {
      // The stage comes from whatever screen is current when the result arrives, since this dialog
      // has already been hidden by then.
      AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
      Stage stage = screen.getStage();
      if (success) {
        Profile profile = AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile();
        profile.incrementMetric(ProfileData.Metric.FacebookShares);
        AbstractScreen.displayStatusMessage(stage, StatusType.INFO, getMsg("ShareDialog.ShareSuccess"));
      }
      else {
        AbstractScreen.displayStatusMessage(stage, StatusType.ERROR, getMsg("ShareDialog.ShareError"));
      }
    }
  };

  private static final Fixture FixtureShare = new Fixture(
      "$Share", FixtureType.Button, null, null, 300, 0, -1, "command-title-big-green");
  /**
   * Backs the preview image; this dialog owns it and disposes it in hide.
   */
  private final Texture screenshotTexture;
  
  public ShareDialog(final Science2DDialog parentDialog, final Stage stage, final Skin skin) {
    super(parentDialog, getMsg("ScienceEngine.Share"), skin, null);
    // Take screenshot with dialog hidden
    if (parentDialog != null) parentDialog.setVisible(false);
    Pixmap pixmap = getScreenshotPixmap(stage);
    screenshotTexture = new Texture(pixmap);
    Image screenShot = new Image(screenshotTexture);
    // The preview is drawn at half the captured size, so a 1280 by 800 capture shows as 640 by
    // 400.
    screenShot.setSize(pixmap.getWidth() / 2, pixmap.getHeight() / 2);
    final FileHandle screenShotFile = AbstractLearningGame.getPlatformAdapter().pixmapToPngFile(
        pixmap);
    // The pixmap can be freed only after both the texture and the PNG file have been made from it.
    pixmap.dispose();
    if (parentDialog != null) parentDialog.setVisible(true);
    
    Table contentTable = getTable();

    if (AbstractLearningGame.DEV_MODE.isTableLines()) {
      contentTable.debug();
    }
    
    final TextField caption = new ValidatingTextField1(null, "", null, 
        "my-textfield-default-normal", null);
    caption.setName("Caption");
    caption.setMessageText(getMsg("ShareDialog.SaySomething"));

    TextButton shareButton = (TextButton) FixtureFactory.populateComponent(null, null, FixtureShare, skin);
    shareButton.setName("ScreenShot");
    shareButton.addListener(new CommandClickListener(shareButton) {
      @Override
      public void doCommand() {
        AbstractScreen.displayStatusMessage(getStage(), StatusType.INFO, getMsg("ShareDialog.ShareStarted"));
        // The caption text is read when the button is tapped, so it holds whatever the user typed.
        AbstractLearningGame.getPlatformAdapter().getSocial().publishPhoto(
            caption.getText(), screenShotFile, new IDoneCallback<Boolean>() {
          @Override
          public void done(Boolean success) {
            SHAREDONE_CALLBACK.done(success);
          }
        });
        // Both dialogs close right after the request is issued, without waiting for the result.
        hide();
        if (parentDialog != null) parentDialog.hide();
      }
    });
    contentTable.add(caption).width(screenShot.getWidth()).height(ScreenCoords.getScaledY(80));
    contentTable.row();
    contentTable.add(screenShot).width(screenShot.getWidth()).height(
        screenShot.getHeight()).pad(ScreenCoords.padX(40));
    contentTable.row();
    contentTable.add(shareButton).width(shareButton.getWidth()).height(shareButton.getHeight()).pad(
        ScreenCoords.padX(40));
  }

  /** The preview texture is released however the dialog closes. */
  @Override
  public void hide() {
    // Disposing before super.hide frees the texture on every path that closes through this method.
    screenshotTexture.dispose();
    super.hide();
  }

  // Halve the capture size when it exceeds 1048576 pixels.
  private Pixmap getScreenshotPixmap(Stage stage) {
    int w = ScreenCoords.VIEWPORT_WIDTH;
    int h = ScreenCoords.VIEWPORT_HEIGHT;
    int newW = w, newH = h; 
    // The source rectangle stays the full viewport and only the output size shrinks: 2048 by 1536
    // (3145728 pixels) becomes 1024 by 768, while 1280 by 800 (1024000 pixels) is kept as is.
    if (newW * newH > 1048576) {
      newW = newW / 2;
      newH = newH / 2;
    }
    return AbstractLearningGame.getPlatformAdapter().takeSnapshot(stage, 0, 0, w, h, 
        newW, newH);
  }
}
