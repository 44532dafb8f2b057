/*
 * Shows how many lives are used out of the total, with a life indicator and a button that reports
 * through the done callback whether another try is allowed. When every life is used, the message
 * is cleared and the button reads as game over.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.LifeActor;

public class TryAgainDialog extends Science2DDialog {
  private static final Fixture FixtureLabel = new Fixture("TryAgainDialog.$TryAgainMessage", 
      FixtureType.Label, null, null, 400, 0, -1, Color.DARK_GRAY, "default-small");

  public TryAgainDialog(int livesLeft, final int totalLives, Skin skin, final IDoneCallback<Boolean> doneCallback) {
    super(null, null, skin, doneCallback);
    float padX = ScreenCoords.padX(32);
    getTable().padLeft(padX).padRight(padX);
    // With 3 total and 1 left, 2 are used, so the heading shows 2 of 3 and the indicator is
    // decremented twice.
    final int livesUsed = totalLives - livesLeft;
  
    Label heading = new Label(getMsg("TryAgainDialog.LivesUsed", livesUsed, totalLives), skin, "title-big");
    heading.setColor(Color.BLACK);
    heading.setAlignment(Align.center, Align.center);
    getTable().add(heading).center().padTop(ScreenCoords.padY(60));
    getTable().row();
    LifeActor lifeActor= new LifeActor(totalLives, skin);
    for (int i = 0; i < livesUsed; i++) {
      lifeActor.decrementLives();
    }
    getTable().add(lifeActor).center();
    getTable().row();
    Label message = (Label) FixtureFactory.populateComponent(null, null, FixtureLabel, skin);
    getTable().add(message).width(message.getWidth()).center();
    getTable().row();
    TextButton okButton = new TextButton(getMsg("TryAgainDialog.TryAgain"), skin, "command-title-normal-green");
    okButton.setName("TryAgainButton");
    okButton.addListener(new CommandClickListener(okButton) {
      @Override
      public void doCommand() {
        // Passes true while lives remain and false once all are used; the callback runs before the
        // dialog hides.
        callDoneCallback(livesUsed < totalLives);
        hide();
      }
    });
    getTable().add(okButton).center().padTop(ScreenCoords.padY(20)).padBottom(ScreenCoords.padY(60));
  
    // This changes widgets that are already in the table, so their cells keep the sizes set above.
    if (livesUsed == totalLives) {
      message.setText("");
      okButton.setText(getMsg("TryAgainDialog.GameOver"));
    }
  }

}
