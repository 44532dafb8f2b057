/*
 * Serves as the base stage of a topic. It owns the model, its coordinate mapping, a 3D camera with
 * its input controller, and the list of 3D model instances. Each act advances the model before the
 * actors act, so they read the newly simulated state. Each draw renders the 3D instances first and
 * the 2D actors over them. Bodies, controls and rules call back into it to report touches and
 * choices as events on bodies, to find actors by name, and to reach the control panel, fonts and
 * location groups; prepareView sets up the lighting and camera that the 3D pass uses.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.StatusType;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.core.controller.IConfigBody;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;
import com.ixrefen.scienceengine.core.model.CoreComponentType;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.ViewLayers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stage of a topic. Its actors live in the "$ActivityGroup"; each frame it advances the model
 * by the real time scaled by the model's speed and the global speed multiple. 3D model instances
 * are drawn under the actors with a perspective camera looking at the model space.
 */
public abstract class AbstractScience2DView extends Stage implements IScience2DView {
	/**
	 * Name of the one marker image that indicateActor makes and then reuses; it is looked up by
	 * this name, so repeated calls share one actor.
	 */
	private static final String INDICATOR = "$Indicator";
	private final IScience2DModel science2DModel;
	private final ModelCoords modelCoords;
	protected final Skin skin;
	private final PerspectiveCamera camera3D;
	private final ScienceCameraInputController cameraController;
	/**
	 * Filled by add3DModel and create3DModelInstance; while it is empty, draw skips the 3D pass
	 * and no ModelBatch is made.
	 */
	private final Array<ModelInstance> modelInstances = new Array<ModelInstance>();
	/**
	 * Created on the first draw that has 3D instances, and released in dispose.
	 */
	private ModelBatch modelBatch;
	/**
	 * Null until prepareView runs.
	 */
	private Environment environment;
	/**
	 * Groups of actors registered by addLocationGroup, in the order added, and emptied by
	 * removeLocationGroups.
	 */
	private final List<List<Actor>> locationGroups = new ArrayList<List<Actor>>();
	private ControlPanel controlPanel;
	/**
	 * Counter that gives each particle effect body a distinct name: the component type's name, a
	 * dot and the count, starting at 0.
	 */
	private int particleEffectCount;

	public AbstractScience2DView(IScience2DModel science2DModel, ModelCoords modelCoords, Skin skin) {
		// Scaling.fill keeps the aspect ratio and covers the whole screen, so on screens of
		// another shape part of the fixed virtual area can fall outside it.
		super(new ScalingViewport(Scaling.fill, ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT));
		this.science2DModel = science2DModel;
		this.modelCoords = modelCoords;
		this.skin = skin;
		// A 67-degree field of view; the viewport size is in model units, matching the model space
		// this camera looks at.
		camera3D = new PerspectiveCamera(67, ModelCoords.MODEL_WIDTH, ModelCoords.MODEL_HEIGHT);
		cameraController = new ScienceCameraInputController(this, camera3D);
		// Activity actors go into this group instead of the root, so layers added to the root
		// later, such as the control panel, draw above them.
		Group activityGroup = new Group();
		activityGroup.setName(ViewLayers.ACTIVITY_GROUP);
		addActor(activityGroup);
	}

	@Override
	public void act(float delta) {
		// Simulated time is real time times the model speed times the global multiple; e.g. delta
		// 0.016 s, speed 2 and multiple 1 simulate 0.032 s.
		science2DModel.simulateSteps(delta * getSpeed() * AbstractScience2DModel.getSpeedMultiple());
		// The model steps before the actors act, so actors that follow their bodies get this
		// frame's positions.
		super.act(delta);
	}

	@Override
	public void draw() {
		// The 3D instances are drawn first, so the 2D stage draws over them.
		if (modelInstances.size > 0) {
			if (modelBatch == null) {
				modelBatch = new ModelBatch();
			}
			// The camera controller can move the camera between frames, so the matrices are
			// refreshed before rendering.
			camera3D.update();
			modelBatch.begin(camera3D);
			modelBatch.render(modelInstances, environment);
			modelBatch.end();
		}
		super.draw();
	}

	@Override
	public void dispose() {
		// Only a batch that draw actually created is disposed.
		if (modelBatch != null) modelBatch.dispose();
		super.dispose();
	}

	/** One speed for view and model: the model's. */
	@Override
	public void setSpeed(float speed) {
		science2DModel.setSpeed(speed);
	}

	@Override
	public float getSpeed() {
		return science2DModel.getSpeed();
	}

	@Override
	public IScience2DModel getModel() {
		return science2DModel;
	}

	@Override
	public ModelCoords getModelCoords() {
		return modelCoords;
	}

	@Override
	public Science2DActor createParticleEffectActor(String particleEffectName) {
		// A body only to place the effect; the model does not keep it
		Science2DBody body = new Science2DBody(science2DModel,
				CoreComponentType.ParticleEffect.name() + "." + particleEffectCount++,
				CoreComponentType.ParticleEffect, 0, 0, 0);
		// Each call takes the next counter value, so two effects with the same effect name still
		// get distinct body and actor names.
		return new ParticleEffectActor(body.name(), body, particleEffectName);
	}

	/**
	 * Lights the 3D scene and points the camera at the model space.
	 */
	@Override
	public void prepareView() {
		// The environment is built once; later calls only place the camera again.
		if (environment == null) {
			environment = new Environment();
			// A dim grey ambient light plus a bright directional light pointing toward negative x
			// and y, so surfaces facing different ways shade differently.
			environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
			environment.add(new DirectionalLight().set(0.8f, 0.8f, 0.8f, -1f, -0.8f, -0.2f));
		}
		// The camera stands over the centre of the model area at twice the model depth in front of
		// it and looks straight at the centre of the z = 0 plane.
		camera3D.position.set(ModelCoords.MODEL_WIDTH / 2, ModelCoords.MODEL_HEIGHT / 2, 2 * ModelCoords.MODEL_DEPTH);
		camera3D.lookAt(ModelCoords.MODEL_WIDTH / 2, ModelCoords.MODEL_HEIGHT / 2, 0);
		// Only what lies from 1 unit to ten model depths from the camera is drawn, which includes
		// the plane two depths away.
		camera3D.near = 1f;
		camera3D.far = 10 * ModelCoords.MODEL_DEPTH;
		camera3D.update();
		// The controller is reset after the camera is placed, so its handling starts from this
		// pose.
		cameraController.reset();
	}

	/**
	 * Tells the rules that the user chose the value for the parameter of the body.
	 */
	@Override
	public void selectParameter(IConfigBody body, IParameter parameter, Object value) {
		body.notifyEvent(parameter, false, value);
	}

	/**
	 * Tells the rules that the user set the config (a toggle, a choice, a command...).
	 */
	@Override
	public void selectParameter(IModelConfig<?> modelConfig) {
		modelConfig.getBody().notifyEvent(modelConfig.getParameter(), false, modelConfig.getValue());
	}

	/**
	 * A touch on the body: the rules hear it, the status shows the body's help (a tap on the status
	 * shows more), and a body that moves by touch is switched on or off.
	 */
	@Override
	public void touchBody(Science2DBody body, Vector3 coords) {
		// The touch point is the model point the caller computed, passed as x and y.
		body.notifyEvent(CoreParameter.Touch, false, coords.x, coords.y);
		if (body.getMovementMode() == Science2DBody.MovementMode.Touch) {
			// Not told as a user action: the Touch above is the event (a replay touches again)
			body.setActivated(!body.isActivated(), false);
		}
		AbstractScreen.displayStatusMessage(this, StatusType.INFO, body.getHelpText());
		// The status actor keeps the touched body as its user object, so a later tap on the status
		// knows whose help to expand; without a status fixture on this stage only the message is
		// shown.
		Actor status = findActor(Fixture.Status.name());
		if (status != null) {
			status.setUserObject(body);
		}
	}

	@Override
	public void add3DModel(Model model) {
		// Shows the whole model; unlike create3DModelInstance, no actor is tied to this instance,
		// so it does not move with a body.
		modelInstances.add(new ModelInstance(model));
	}

	/**
	 * An instance of the node of the loaded model modelId, textured if a texture is given, shown
	 * by the actor.
	 */
	@Override
	public Node create3DModelInstance(String modelId, String nodeId, Texture texture, Science3DActor actor) {
		// The model must already be loaded by the asset manager, whose get throws for an asset
		// that is not loaded.
		Model model = AbstractLearningGame.getInstance().getAssetManager().get(modelId, Model.class);
		// Only the named node goes into the instance, so the returned node belongs to this
		// instance and not to the shared model.
		ModelInstance modelInstance = new ModelInstance(model, nodeId);
		Node node = modelInstance.getNode(nodeId);
		if (texture != null) {
			for (NodePart nodePart : node.parts) {
				// The diffuse texture is set on the material of every part of the node.
				nodePart.material.set(TextureAttribute.createDiffuse(texture));
			}
		}
		// The actor gets the instance and its node so it can move them with its body; adding the
		// instance here makes draw render it.
		actor.set3DModelInstance(modelInstance, node);
		modelInstances.add(modelInstance);
		return node;
	}

	/**
	 * Flashes a marker at the given offset from the centre of the named actor.
	 */
	@Override
	public void indicateActor(String actorName, float dx, float dy) {
		Actor actor = findActor(actorName);
		if (actor == null) return;
		// findActor searches the whole tree, so a marker made by an earlier call is found and
		// reused.
		Image indicator = findActor(INDICATOR);
		if (indicator == null) {
			indicator = new Image(AbstractLearningGame.newDrawable("core/circle", true));
			indicator.setName(INDICATOR);
			indicator.setTouchable(Touchable.disabled);
		}
		// Adding it again puts the marker last among the root's children, so it draws over
		// everything added since.
		addActor(indicator);
		// The centre is taken in the actor's own space and converted, so rotation and nesting
		// inside groups are accounted for.
		Vector2 center = actor.localToStageCoordinates(
				new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		indicator.setPosition(center.x + dx - indicator.getWidth() / 2, center.y + dy - indicator.getHeight() / 2);
		// Clearing stops a flash in progress, so a new call restarts the sequence instead of
		// overlapping it.
		indicator.clearActions();
		// Three half-second fade-out and fade-in cycles, 3 s in all, then the marker hides but
		// stays on the stage for reuse.
		indicator.addAction(Actions.sequence(Actions.visible(true), Actions.alpha(1),
				Actions.repeat(3, Actions.sequence(Actions.fadeOut(0.5f), Actions.fadeIn(0.5f))),
				Actions.visible(false)));
	}

	@Override
	public void removeLocationGroups() {
		locationGroups.clear();
	}

	@Override
	public void addLocationGroup(Actor[] group) {
		// Arrays.asList only wraps the array, so copying it into an ArrayList keeps the group
		// apart from later changes to the array.
		locationGroups.add(new ArrayList<Actor>(Arrays.asList(group)));
	}

	@Override
	public List<List<Actor>> getLocationGroups() {
		// The live list is returned, so callers see this view's groups and any change they make to
		// it.
		return locationGroups;
	}

	@Override
	public BitmapFont getFont() {
		// The skin must define a font named default-normal.
		return skin.getFont("default-normal");
	}

	@Override
	public <T extends Actor> T findActor(String name) {
		// Searches from the root, so actors inside the activity group and the control panel are
		// found; the cast to T is unchecked, so a wrong type fails only where the result is used.
		return getRoot().findActor(name);
	}

	@Override
	public InputProcessor getCameraController() {
		return cameraController;
	}

	/**
	 * The control panel sits at the bottom of the view, above the activity.
	 */
	@Override
	public void setControlPanel(ControlPanel controlPanel) {
		// The previous panel leaves the stage first, so at most one panel set here is on it.
		if (this.controlPanel != null) {
			this.controlPanel.remove();
		}
		this.controlPanel = controlPanel;
		// Added to the root after the activity group, the panel draws above the activity.
		addActor(controlPanel);
		// Runs after addActor, so the panel is already on this stage when the fixture settings
		// apply.
		FixtureFactory.reinitializeComponent(Fixture.ControlPanel, controlPanel);
	}

	/**
	 * The commands of the System body (e.g. System.Reset), which rules may call as functions.
	 */
	@Override
	public List<IModelConfig<?>> getCommands() {
		// A new list on each call, so changing it does not change the System body's configs.
		List<IModelConfig<?>> commands = new ArrayList<IModelConfig<?>>();
		for (IModelConfig<?> config : science2DModel.getSystemBody().getConfigs()) {
			// Only COMMAND configs pass; toggles, ranges and the other types are left out.
			if (config.getConfigType() == IModelConfig.ConfigType.COMMAND) {
				commands.add(config);
			}
		}
		return commands;
	}
}
