/*
 * Declares what a topic screen and its tutors need from a controller: the topic's model, view,
 * rules and control panel, the guru, factories for tutors and for bodies with their actors, and a
 * route for events to the rules. Components are built into the view's activity group, and a clone
 * is named from its template's namebase plus a counter.
 */
package com.ixrefen.scienceengine.core.controller;

import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.rules.Science2DRules;
import com.ixrefen.scienceengine.core.view.ControlPanel;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.Guru;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;

import java.util.List;

/**
 * Controller of a topic: builds bodies and actors from tutor data, owns the rules, the control
 * panel and the guru.
 */
public interface IScience2DController {

	IScience2DModel getModel();

	IScience2DView getView();

	Science2DRules getRules();

	ControlPanel getControlPanel();

	Topic getTopic();

	Topic getSubTopic();

	/** Localized name of the subtopic. */
	String getTitle();

	/** Called each time a screen shows the view. */
	void initialize();

	/** Puts the bodies back and the actors with them. */
	void reset();

	/**
	 * In AbstractScience2DController this disposes the view's stage and the model's Box2D world.
	 */
	void dispose();

	/**
	 * Null until createGuru has run.
	 */
	Guru getGuru();

	Guru createGuru(Syllabus syllabus, AbstractTutorManager rootTutor, ProfileManager profileManager,
			ScienceAssetManager assetManager);

	/**
	 * In AbstractScience2DController, a known type that no case handles gives null, and an unknown
	 * type name may be built by a controller of the topic's parent domain.
	 */
	AbstractTutor createTutor(Topic topic, AbstractTutorGroup parentTutor, TutorData tutorData);

	/**
	 * Builds the bodies, actors (in the view's "$ActivityGroup") and configs of tutor components.
	 */
	void loadComponents(TutorData.Component[] components);

	/**
	 * A body and actor of the given type, in the "$ActivityGroup"; model is a 3D model id or null;
	 * angle in degrees.
	 */
	Actor addScienceActor(String name, String type, String model, String texture, String color,
			float x, float y, float z, float angle);

	/**
	 * A copy of the actor and its body (named "<namebase>.<n>"), beside the template; with
	 * addConfigsToModel its configs become model configs (for rules and the control panel).
	 */
	Science2DActor cloneScienceActor(Science2DActor template, boolean addConfigsToModel);

	/** Removes the actor and its body. */
	void removeActor(Actor actor);

	/**
	 * Only the controls of the given configs show; enableAll shows them all again.
	 */
	void setupProbeConfigs(List<IModelConfig<?>> configs, boolean enableAll);

	/**
	 * An event raised by an actor (or a tutor) for the rules.
	 */
	void notifyEvent(Actor actor, IParameter parameter, boolean systemEvent, Object... args);
}
