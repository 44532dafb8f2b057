/*
 * Helpers that build and drive tutor screens in tests. loadTutors parses tutors.mls from the
 * classpath with a TutorLoader for Electricity and its ElectricCircuits subtopic. show loads the
 * core atlases and every particle effect into the started game's asset manager, creates the
 * controller's guru over loaded or given tutors, and only then sets the screen. click, turnWheel
 * and act drive the shown screen as a learner and time would.
 */
package com.ixrefen.scienceengine.tutor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.JsonReader;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.screens.ActivityScreen;
import com.ixrefen.scienceengine.app.services.loaders.TutorLoader;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.view.ParticleEffects;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;

/**
 * The tutors of src/test/resources/tutor/tutors.mls (subtopic ElectricCircuits) and its question
 * bank qb/tutortest.json, and activity screens that teach them.
 */
public class TutorTestSupport {

	public static AbstractTutorManager loadTutors(IScience2DController controller) {
		ScienceGame game = CoreTestSupport.startGame();
		TutorLoader loader = new TutorLoader(game.getAssetManager(), controller, Topic.Electricity,
				Topic.ElectricCircuits);
		// The file is read through Gdx.files.classpath, so it has to be on the test classpath at
		// tutor/tutors.mls rather than among the game's asset folders.
		return loader.loadTutors(new JsonReader().parse(Gdx.files.classpath("tutor/tutors.mls")),
				Topic.ElectricCircuits, null, Topic.ElectricCircuits.name());
	}

	/** A tap on the middle of the actor: touch down, then up. */
	public static void click(Actor actor) {
		// The midpoint is computed in the actor's own space and then mapped to stage coordinates,
		// because listeners read the event's stage position.
		Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
			// A new event is made for each phase, so that the handled or stopped flags set while
			// the touch-down is fired do not carry over into the touch-up.
			InputEvent event = new InputEvent();
			event.setType(type);
			event.setStage(actor.getStage());
			event.setStageX(point.x);
			event.setStageY(point.y);
			// Actor.fire passes the event down through the ancestors' capture listeners and back
			// up through bubbling, with no stage hit test, so the actor gets the tap even if
			// another actor covers it.
			actor.fire(event);
		}
	}

	/** The wheel turned to the angle, its event raised as its control raises it, and the rules run. */
	@SuppressWarnings("unchecked")
	public static void turnWheel(IScience2DController controller, float angle) {
		IModelConfig<Float> config = (IModelConfig<Float>) controller.getModel().getConfig("Wheel.RotationAngle");
		// The value is set first so that notifyEvent reports the new angle; processEvents then
		// runs the rules on what was raised, so their effects are in place once this method
		// returns.
		config.setValue(angle);
		config.getBody().notifyEvent(config.getParameter(), false, config.getValue());
		controller.getRules().processEvents();
	}

	/** Lets the given seconds pass on the stage. */
	public static void act(IScience2DController controller, float seconds) {
		// The loop advances the stage in steps of 0.1 s while t is below seconds, so 0.25 gives
		// three steps and zero or less gives none; because sums of 0.1f are not exact, the elapsed
		// time can differ slightly from a whole number of tenths.
		for (float t = 0; t < seconds; t += 0.1f) {
			((Stage) controller.getView()).act(0.1f);
		}
	}

	/**
	 * Shows the activity screen: as after its loading, the guru holds the tutors of the file;
	 * the screen launches its tutor.
	 */
	public static Guru show(ActivityScreen screen) {
		return show(screen, null);
	}

	/** The same with the given tutors, as loaded for an earlier screen; with null, loaded now. */
	public static Guru show(ActivityScreen screen, AbstractTutorManager tutors) {
		ScienceGame game = CoreTestSupport.startGame();
		// The atlases and particle effects an activity screen loads first
		ScienceAssetManager assetManager = game.getAssetManager();
		for (String atlas : new String[] {"images/core", "images/core9", "images/guru", "images/particleeffects"}) {
			assetManager.load(AbstractLearningGame.getAtlasPath(atlas), TextureAtlas.class);
		}
		// finishLoading blocks until all the queued atlases are in, so the particle effects below
		// can take their images from the particleeffects atlas.
		assetManager.finishLoading();
		for (ParticleEffects effect : ParticleEffects.values()) {
			ParticleEffectLoader.ParticleEffectParameter parameter = new ParticleEffectLoader.ParticleEffectParameter();
			parameter.atlasFile = AbstractLearningGame.getAtlasPath("images/particleeffects");
			String fileName = "images/particleeffects/" + effect.fileName + ".p";
			assetManager.load(fileName, ParticleEffect.class, parameter);
			// Each effect is loaded before get asks for it, because libGDX's AssetManager.get
			// throws on an asset that is not loaded.
			assetManager.finishLoading();
			// Every ParticleEffects constant is given its loaded effect, so any effect the screen
			// starts already has one.
			effect.setParticleEffect(assetManager.get(fileName, ParticleEffect.class));
		}
		IScience2DController controller = screen.getScience2DController();
		// With null, a new tutor tree is loaded against this screen's controller; given tutors are
		// passed in as the same objects, so whatever state an earlier screen left in them is kept.
		Guru guru = controller.createGuru(null, tutors != null ? tutors : loadTutors(controller), game.getProfileManager(),
				game.getAssetManager());
		// The screen is set last, after the assets and the guru are ready.
		game.setScreen(screen);
		return guru;
	}
}
