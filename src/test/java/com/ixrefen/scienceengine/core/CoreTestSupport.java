/*
 * Starts one ScienceGame shared by the whole JVM and builds what tests need around it: a minimal
 * skin for control widgets, root controllers with components loaded from JSON, permissions, and
 * rules whose firings are gathered in a list. newRootController always goes through startGame, so
 * the game's services exist before any controller uses them.
 */
package com.ixrefen.scienceengine.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Json;
import com.ixrefen.scienceengine.GdxTestSupport;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.utils.Device;
import com.ixrefen.scienceengine.core.controller.RootController;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.rules.Event;
import com.ixrefen.scienceengine.core.rules.RuleData;
import com.ixrefen.scienceengine.desktop.DesktopPlatformAdapter;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's services (messages, event log, assets) without a window, and a root controller over
 * an 800 x 600 view (10 px per model metre across).
 */
public class CoreTestSupport {
	/**
	 * Shared by every test once created; a test that changes its language or user leaves that
	 * state for later ones.
	 */
	private static ScienceGame game;

	/**
	 * synchronized so two threads cannot both create the game; GdxTestSupport.start runs on every
	 * call, the game is built only once.
	 */
	public static synchronized ScienceGame startGame() {
		GdxTestSupport.start();
		if (game == null) {
			game = new ScienceGame(null, new DesktopPlatformAdapter(new Device("test", 1024, 768)));
			// Services are set up before the asset manager is created, and both run only with the
			// first game.
			game.getServices().initializeServices();
			game.getServices().createAssetManager();
		}
		return game;
	}

	/** The styles the control panel's widgets ask for. */
	public static Skin skin() {
		// Only the font and the label and slider styles under these names are registered; a widget
		// asking for another style name finds none here.
		Skin skin = new Skin();
		BitmapFont font = new BitmapFont();
		skin.add("default-normal", font);
		skin.add("default-small", new Label.LabelStyle(font, Color.WHITE));
		// One blank 4 x 4 texture serves as both the slider's background and its knob.
		Drawable drawable = new TextureRegionDrawable(new TextureRegion(new Texture(new Pixmap(4, 4, Pixmap.Format.RGBA8888))));
		skin.add("default-horizontal", new Slider.SliderStyle(drawable, drawable));
		return skin;
	}

	public static RootController newRootController() {
		return new RootController(startGame(), Topic.ROOT, new ModelCoords(800, 600, 100, 0, 0, 0, false),
				skin(), new Fixture[0]);
	}

	/** A root controller with the components loaded. */
	public static RootController newRootController(String components) {
		RootController controller = newRootController();
		controller.loadComponents(components(components));
		return controller;
	}

	/** Components as tutor data gives them (libGDX JSON, quotes optional). */
	public static TutorData.Component[] components(String json) {
		Json reader = new Json();
		// Unknown fields are ignored, so component JSON may carry fields that TutorData.Component
		// lacks.
		reader.setIgnoreUnknownFields(true);
		return reader.fromJson(TutorData.Component[].class, json);
	}

	/** Tutor data that permits the configs of those names. */
	public static TutorData.Permission[] permissions(String... names) {
		// One permitted entry per name; no names give an empty array.
		TutorData.Permission[] permissions = new TutorData.Permission[names.length];
		for (int i = 0; i < names.length; i++) {
			permissions[i] = new TutorData.Permission();
			permissions[i].name = names[i];
			permissions[i].permitted = true;
		}
		return permissions;
	}

	/** A tutor that only owns rules. */
	public static ITutor tutor() {
		return GdxTestSupport.stub(ITutor.class, null);
	}

	/** A rule of the controller's, enabled: the names of the events that fire it from now on. */
	public static List<String> addRule(IScience2DController controller, String events, String condition) {
		RuleData ruleData = new RuleData();
		ruleData.events = events;
		ruleData.condition = condition;
		// Final so the anonymous callback can add to it; the caller holds the same list, which
		// fills as events fire.
		final List<String> fired = new ArrayList<String>();
		controller.getRules().addRule(tutor(), ruleData, new IDoneCallback<Event>() {
			@Override
			public void done(Event event) {
				fired.add(event.getName());
			}
		});
		// Enabling is done on the controller's whole rule set, not only on the rule just added.
		controller.getRules().enableRules(true);
		return fired;
	}
}
