/*
 * Starts a game, loads the atlases and particle effects, and then checks the whole content in
 * three passes. Each leaf unit of the syllabus must find at least two cards, with a Guide first.
 * Each subtopic file must load into as many tutors as its json declares, and every leaf must
 * prepare its stage with every named texture, parameter and unit image resolving. The Review bank
 * must load whole, with each question well formed and in the syllabus, and must cover every Learn
 * card. A wrapping logger gathers errors into a shared list from the second pass on, and the list
 * must end empty.
 */
package com.ixrefen.scienceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ServicesTestSupport;
import com.ixrefen.scienceengine.app.services.loaders.AsyncTutorLoader;
import com.ixrefen.scienceengine.app.services.loaders.SyllabusLoader;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.domains.DomainTestSupport;
import com.ixrefen.scienceengine.core.view.ParticleEffects;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.Guru;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.TutorUtils;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * The content the game reads: the syllabus, each topic's tutor file and the Review file with its
 * question bank, loaded as the screens load them. The loaders log and skip what they cannot use,
 * so the errors logged meanwhile are collected too.
 */
public class ContentTest {
	@Rule
	public final TestRule store = ServicesTestSupport.emptyStore();
	/**
	 * Filled by the logger that collectErrors installs, and asserted empty at the end.
	 */
	private final List<String> errors = new ArrayList<String>();

	@Test
	public void everyTutorFileLoadsWholeAndEveryLeafTutorPreparesItsStage() {
		ScienceGame game = CoreTestSupport.startGame();
		ScienceAssetManager assets = game.getAssetManager();
		for (String atlas : new String[] {"images/core", "images/core9", "images/guru",
				"com/ixrefen/scienceengine/domains/root/images"}) {
			// Only queued here. The finishLoading call below completes these together with the
			// particle effects.
			assets.load(AbstractLearningGame.getAtlasPath(atlas), TextureAtlas.class);
		}
		// The particle effects, as the screens load them
		ParticleEffectLoader.ParticleEffectParameter effectAtlas = new ParticleEffectLoader.ParticleEffectParameter();
		effectAtlas.atlasFile = AbstractLearningGame.getAtlasPath("images/particleeffects");
		for (ParticleEffects effect : ParticleEffects.values()) {
			assets.load("images/particleeffects/" + effect.fileName + ".p", ParticleEffect.class, effectAtlas);
		}
		assets.finishLoading();
		for (ParticleEffects effect : ParticleEffects.values()) {
			// Each enum constant is given its loaded effect, looked up by the same path it was
			// loaded under.
			effect.setParticleEffect(assets.get("images/particleeffects/" + effect.fileName + ".p", ParticleEffect.class));
		}
		Syllabus syllabus = SyllabusLoader.loadSyllabus(Topic.ROOT, ProfileData.Board.GENERIC);

		// As on the Home screen: each subtopic of the syllabus finds its cards by their refs
		AbstractTutorManager allTopics = TopicUtil.loadTopicRoots(assets, Topic.ROOT,
				CoreTestSupport.newRootController(), syllabus);
		TutorUtils.findTutorsForUnits(allTopics, syllabus);
		// The root syllabus for the generic board must have exactly 7 leaf units.
		assertEquals(7, syllabus.getLeafUnits().size());
		for (Syllabus unit : syllabus.getLeafUnits()) {
			assertTrue(unit.id, unit.cardTutors.size() >= 2);
			// The topic screen locks a card until the one before it is done: the Learn card comes first
			assertEquals(unit.id, TutorType.Guide, unit.cardTutors.get(0).getType());
		}
		// Unloaded before the per-subtopic pass, so that each subtopic root loads on its own.
		TopicUtil.unloadTopicRoots(assets);

		// Logging is watched only from here, so errors raised during the syllabus pass are not
		// collected.
		collectErrors();
		// In its topic's controller (800 x 600 px, with the goal and submit fixtures), as on an activity
		// screen: no tutor is left out, every leaf loads
		List<ITutor> learnCards = new ArrayList<ITutor>();
		for (Topic topic : Topic.ROOT.getChildren()) {
			for (Topic subTopic : topic.getChildren()) {
				IScience2DController controller = game.createTopicController(
						new ModelCoords(800, 600, 100, 0, 0, 0, false), topic, subTopic, game.getSkin(),
						Fixture.GoalLearn, Fixture.SubmitButton);
				DomainTestSupport.hold(game, controller);
				controller.initialize();
				AbstractTutorManager root = TopicUtil.loadSubtopicRoot(assets, controller, topic, subTopic, null,
						syllabus);
				Guru guru = controller.createGuru(syllabus, root, game.getProfileManager(), assets);
				// The assets the cards name (animations, 3D models), as an activity screen loads them
				for (ITutor card : root.getChildTutors()) guru.loadTutorAssets(card.getId());
				assets.finishLoading();
				JsonValue file = new JsonReader().parse(Gdx.files.classpath(
						TopicUtil.getSubTopicFilename(topic, subTopic, ".mls")));
				// The file counts declared tutors and their nested childtutors, while the tree
				// counts itself and all its descendants, so the root manager is taken off. Two
				// cards with three children between them give 5 from the file and 6 - 1 from the
				// tree.
				assertEquals(subTopic.name(), count(file.get("tutors")), count(root) - 1);
				prepareLeaves(controller, root);
				for (ITutor card : root.getChildTutors()) {
					// Guide cards are kept for the spot-quiz check against the Review bank.
					if (card.getType() == TutorType.Guide) learnCards.add(card);
					// The topic screen shows the images and descriptions of a card's units
					for (ITutor.Unit unit : card.getUnits()) {
						assertNotNull(card.getId(), unit.description);
						assertNotNull(card.getId(), unit.images);
						for (String image : unit.images) assertNotNull(image, AbstractLearningGame.getTextureRegion(image));
					}
				}
			}
		}

		// The Review file as the review screens load it: every question of its bank, each in the
		// syllabus (mock exam), and questions for the spot quiz of every Learn card
		String reviewFile = TopicUtil.getSubTopicFilename(Topic.ROOT, Topic.Review, ".mls");
		assets.load(new AssetDescriptor<AbstractTutorManager>(reviewFile, AbstractTutorManager.class,
				new AsyncTutorLoader.TutorLoaderParameter(CoreTestSupport.newRootController(), Topic.Review, null,
						"McqReview")));
		assets.finishLoading();
		// Cast to AbstractTutor to reach the tutor data and its qb list.
		AbstractTutor reviewer = (AbstractTutor) assets.get(reviewFile, AbstractTutorManager.class).findTutor("Review");
		JsonValue bank = new JsonReader().parse(Gdx.files.classpath(
				TopicUtil.getQbFilePath(reviewer.getTutorData().qb[0])));
		// One child per bank entry means no question was dropped or doubled.
		assertEquals(bank.size, reviewer.getChildTutors().size());
		for (ITutor question : reviewer.getChildTutors()) {
			TutorData data = ((AbstractTutor) question).getTutorData();
			// answermask must hold one digit per option, as McqTutor reads it by option index.
			assertEquals(question.getId(), data.options.length, data.answermask.length());
			// The first citation entry needs at least three dash-separated parts; the daily
			// challenge ids below have five.
			assertTrue(question.getId(), data.citation.length > 0 && data.citation[0].split("-").length >= 3);
			assertTrue(question.getId(), TutorUtils.newRefsSyllabusFilter(syllabus).filter(question.getRefs()));
		}
		// The daily challenge's questions when the server names none (DailyChallengeDialog)
		for (String id : new String[] {"IGCSE-Physics-2013w-11-12", "CBSE-Science-2015-1-30",
				"IGCSE-Physics-2012-11-14", "IGCSE-Physics-2012-12-12", "IGCSE-Physics-2016s-1-5"}) {
			// Each fallback id must be present in the loaded bank.
			assertNotNull(id, reviewer.findTutor(id));
		}
		// There must be at least as many Learn cards as the seven leaf units checked above.
		assertTrue(learnCards.size() >= 7);
		for (ITutor card : learnCards) {
			int questions = 0;
			for (ITutor question : reviewer.getChildTutors()) {
				// A question counts for a card when its refs pass the filter built from the card's
				// refs.
				if (TutorUtils.newRefsSetFilter(card.getRefs()).filter(question.getRefs())) questions++;
			}
			assertTrue(card.getId(), questions > 0);
		}
		assertEquals(Collections.emptyList(), errors);
	}

	/**
	 * Counts json tutors depth first, following each sibling's next link and recursing into
	 * childtutors. A missing array counts 0.
	 */
	private static int count(JsonValue tutors) {
		int n = 0;
		for (JsonValue tutor = tutors == null ? null : tutors.child; tutor != null; tutor = tutor.next) {
			n += 1 + count(tutor.get("childtutors"));
		}
		return n;
	}

	/**
	 * Counts this tutor and all its descendants. A leaf has null children and counts 1.
	 */
	private static int count(ITutor tutor) {
		int n = 1;
		if (tutor.getChildTutors() != null) {
			for (ITutor child : tutor.getChildTutors()) n += count(child);
		}
		return n;
	}

	/**
	 * Only leaves are prepared. Managers just recurse, which needs every manager to have a
	 * non-null child list.
	 */
	private static void prepareLeaves(IScience2DController controller, ITutor tutor) {
		if (tutor.isTutorManager()) {
			for (ITutor child : tutor.getChildTutors()) prepareLeaves(controller, child);
			return;
		}
		// Prepared in lifecycle order, prepareToTeach before prepareStage, without teaching.
		tutor.prepareToTeach();
		tutor.prepareStage();
		TutorData data = ((AbstractTutor) tutor).getTutorData();
		// A tutor without components is treated as having none.
		for (TutorData.Component component : data.components != null ? data.components : new TutorData.Component[0]) {
			// A particle effect or an animation names its effect or atlas, not an image
			if (component.texture != null && !component.type.matches("ParticleEffect|Animated")) {
				assertNotNull(component.texture, AbstractLearningGame.getTextureRegion(component.texture));
			}
		}
		if (data.parameter != null) {
			// A named parameter must exist as a config in this subtopic's model.
			assertNotNull(data.parameter, controller.getModel().getConfig(data.parameter));
		}
	}

	/** Errors logged from now on, but for rule events that are no config (a reaction): they match by name. */
	private void collectErrors() {
		// Replaces the application logger for the rest of the test and still forwards every call
		// to the headless output.
		Gdx.app.setApplicationLogger(new HeadlessApplicationLogger() {
			@Override
			public void error(String tag, String message) {
				if (!message.startsWith("Could not bind rule event")) errors.add(message);
				super.error(tag, message);
			}

			@Override
			public void error(String tag, String message, Throwable exception) {
				// Errors that come with an exception are always collected, rule-event ones
				// included.
				errors.add(message);
				super.error(tag, message, exception);
			}
		});
	}
}
