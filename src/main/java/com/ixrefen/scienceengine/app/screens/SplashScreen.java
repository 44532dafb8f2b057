/*
 * A splash screen that loads its own small asset set, then shows the splash image full-screen with
 * a wait indicator and starts a profile sync. addAssets queues assets only on its first call;
 * later calls return false.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;

public class SplashScreen extends AbstractScreen {

	private boolean allAssetsLoaded;

	public SplashScreen(ILearningGame scienceEngine) {
		super(scienceEngine, null, null);
		// Continuous rendering keeps the wait indicator animating even without input.
		Gdx.graphics.setContinuousRendering(true);
	}

	@Override
	public void reload() {
		// Reloading swaps this screen for a fresh instance.
		learningGame.loadScreen(this, new SplashScreen(learningGame), this);
	}

	@Override
	public boolean addAssets() {
		boolean added = true;
		if (allAssetsLoaded) {
			added = false;
		} else {
			allAssetsLoaded = true;
			final ScienceAssetManager assetManager = learningGame.getAssetManager();
			// If the bundle is already loaded, it is requested again by name. Otherwise the
			// loading image, the click sound and a bundle holding the splash image are queued.
			if (assetManager.isLoaded("SplashScreen")) {
				assetManager.load("SplashScreen", String.class);
			} else {
				assetManager.load(new AssetDescriptor<Texture>("images/loading.png", Texture.class));
				assetManager.load(new AssetDescriptor<Sound>(ScienceSoundManager.ScienceEngineSound.CLICK.getFileName(), Sound.class));
				dependentAssets.clear();
				AssetDescriptor<Texture> assetDescriptor = new AssetDescriptor<Texture>(learningGame.getSplashImagePath(), Texture.class);
				dependentAssets.add(assetDescriptor); 
				assetManager.loadAssetBundle("SplashScreen", dependentAssets);
			}
		}
		return added;
	}

	@Override
	public void dispose() {
		// Releases the bundle registered in addAssets.
		learningGame.getAssetManager().unload("SplashScreen");
	}

	@Override
	public void show() {
		super.show();

		// Stop any music
		learningGame.getMusicManager().stop();

		Fixture FixtureSplash = new Fixture("$SplashImage", FixtureType.Image, null, null, 0, 0, -1, null, learningGame.getSplashImagePath());
		Image splashImage = (Image) FixtureFactory.populateComponent(null, this, FixtureSplash, null);
		// Fills the stage; the wait actor is added afterwards so it draws on top.
		splashImage.setFillParent(true);
		stage.addActor(splashImage);

		stage.addActor(ScreenUtils.createWaitActor(getSkin(), true));
		
		learningGame.getProfileManager().syncProfiles(false);
	}
}
