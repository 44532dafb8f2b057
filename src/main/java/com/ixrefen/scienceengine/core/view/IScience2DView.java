package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.ixrefen.scienceengine.core.controller.IConfigBody;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;

import java.util.List;

/**
 * View of a simulation model: owns the actors, location groups, font, camera controller and the 3D
 * models added to it.
 */
public interface IScience2DView {

	/**
	 * Simulation speed relative to the external clock, as returned by getSpeed.
	 */
	void setSpeed(float f);

	Science2DActor createParticleEffectActor(String particleEffectName);

	/**
	 * Set up the environment for any 3D view
	 */
	void prepareView();
	
	/**
	 * Select the given value for a parameter of the body.
	 */
	void selectParameter(IConfigBody body, IParameter param, Object value);

	/**
	 * Set the values for the model config and redraw the view
	 */
	void selectParameter(IModelConfig<?> modelConfig);

	/**
	 * Handles a touch on a body at the given coordinates.
	 */
	void touchBody(Science2DBody body, Vector3 coords);

	/**
	 * Get the speed of the simulation relative to the external clock
	 */
	float getSpeed();

	/** 
	 * Get model associated with this view 
	 */
	IScience2DModel getModel();

	/**
	 * The coordinate system for coordinates associated with the model of this view.
	 */
	ModelCoords getModelCoords();

	/**
	 * Add this to the 3D view
	 * @param groundModel
	 */
	void add3DModel(Model groundModel);

	/**
	 * Create a 3D node instance out of a model
	 * @param modelId
	 * @param nodeId
	 * @param texture
	 * @param actor
	 */
	Node create3DModelInstance(String modelId, String nodeId, Texture texture, Science3DActor actor);

	/**
	 * Show an indicator beside object actor of given name
	 * @param actorName
	 * @param dx - x offset from center x
	 * @param dy - y offset from center y
	 */
	void indicateActor(String actorName, float dx, float dy);

	/**
	 * Clears every group registered through addLocationGroup.
	 */
	void removeLocationGroups();

	void addLocationGroup(Actor[] group);

	/**
	 * One inner list per group passed to addLocationGroup.
	 */
	List<List<Actor>> getLocationGroups();

	BitmapFont getFont();

	Array<Actor> getActors();

	<T extends Actor> T findActor(String name);

	InputProcessor getCameraController();

	void setControlPanel(ControlPanel controlPanel);

	/**
	 * Model configs that can be issued as commands on this view.
	 */
	List<IModelConfig<?>> getCommands();

}
