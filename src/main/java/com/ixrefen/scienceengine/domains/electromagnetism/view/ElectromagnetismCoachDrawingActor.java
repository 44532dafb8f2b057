/*
 * Extends the coach drawing actor so its coach carries a yellow label with the profile name and
 * can draw a colored light glow. The createCoach override builds the inner Coach from the profile
 * name, and getCoach narrows the base coach to that type so callers can reach setLight. setLight
 * stores the intensity and color, and each later draw reads them, showing the glow only while the
 * intensity is non-zero.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.model.Drawing;
import com.ixrefen.scienceengine.core.view.CoachDrawingActor;

public class ElectromagnetismCoachDrawingActor extends CoachDrawingActor {

	
	public static class Coach extends CoachDrawingActor.Coach {
		private Color lightColor = Color.YELLOW;
		private float lightIntensity = 0;
		private Label userCurrentLabel;
		/**
		 * Built once per coach and reused on every draw.
		 */
		private final TextureRegion lightTexture = AbstractLearningGame.getTextureRegion(
				new PixmapSpec(PixmapSpec.Shape.Light, AbstractScreen.COLOR_WHITE, 128, 0));
		private String userName;

		private Coach(String name, Texture texture, Skin skin) {
			super(texture, skin);
			userName = name;
			userCurrentLabel = new Label(userName, skin, "title-normal", Color.YELLOW);
			userCurrentLabel.setPosition(0, 128);
			addActor(userCurrentLabel);
		}

		public void setLight(float intensity, Color lightColor) {
			// Label text is the name, two spaces, then the intensity, e.g. 2.5 shows as "name
			// 2.5".
			userCurrentLabel.setText(userName + "  " + String.valueOf(intensity));
			this.lightColor = lightColor;
			this.lightIntensity = intensity;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
			// Applied every frame, so it overrides the y of 128 set in the constructor.
			userCurrentLabel.setPosition(0, 64);
			// An intensity of zero skips the glow entirely.
			if (lightIntensity != 0) {
				// Scaled by the sine of the parent's x taken as degrees: parent x 90 keeps full
				// intensity, 30 halves it, 0 or 180 gives nothing, and 270 turns it negative.
				// Intensity 2 at x 30 gives 1, drawn with size 32 at offset (105, 64) from the
				// coach.
				float intensity = lightIntensity * MathUtils.sinDeg(getParent().getX());
				ScreenUtils.drawLight(batch, lightTexture, intensity, 32 * intensity, lightColor,105 + getX(), 64 + getY());
			}
		}
	}

	@Override
	protected Coach createCoach(Texture texture, Skin skin) {
		return new Coach(profile.getName(), texture, skin);
	}

	public ElectromagnetismCoachDrawingActor(Profile profile, Drawing drawing, BitmapFont font, Skin skin) {
		super(profile, drawing, font, skin);
	}

	@Override
	public ElectromagnetismCoachDrawingActor.Coach getCoach() {
		// The cast holds as long as the base coach is the one built by createCoach above.
		return (ElectromagnetismCoachDrawingActor.Coach) super.getCoach();
	}
}
