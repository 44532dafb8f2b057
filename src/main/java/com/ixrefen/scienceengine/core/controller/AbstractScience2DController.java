/*
 * Wires one topic's model, view, rules and control panel together in the constructor, then acts as
 * the factory that turns tutor data into physics bodies, scene2d actors, joints and configs, and
 * turns tutor type names into tutor objects. Components come in through loadComponents,
 * addScienceActor and cloneScienceActor. All three build actors through the overridable
 * createActor and put them in the view's activity group. These methods share the model's bodies
 * (looked up by name), the activity group and componentsByName. A clone gets its template's model
 * id and texture name only when the template came through loadComponents.
 */
package com.ixrefen.scienceengine.core.controller;

import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.core.model.CoreComponentType;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.Drawing;
import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.KitchenScale;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Player;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.Science3DBody;
import com.ixrefen.scienceengine.core.model.ViewLayers;
import com.ixrefen.scienceengine.core.rules.Science2DRules;
import com.ixrefen.scienceengine.core.rules.lang.Parser;
import com.ixrefen.scienceengine.core.view.AnimatedActor;
import com.ixrefen.scienceengine.core.view.ControlPanel;
import com.ixrefen.scienceengine.core.view.DrawingActor;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.core.view.KenBurnsActor;
import com.ixrefen.scienceengine.core.view.KitchenScaleActor;
import com.ixrefen.scienceengine.core.view.LabelActor;
import com.ixrefen.scienceengine.core.view.MNumberActor;
import com.ixrefen.scienceengine.core.view.McqImageActor;
import com.ixrefen.scienceengine.core.view.MicActor;
import com.ixrefen.scienceengine.core.view.ParticleEffectActor;
import com.ixrefen.scienceengine.core.view.PlayerActor;
import com.ixrefen.scienceengine.core.view.ProxyActor;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.core.view.Science3DActor;
import com.ixrefen.scienceengine.core.view.ScienceTrainActor;
import com.ixrefen.scienceengine.core.view.SystemBody;
import com.ixrefen.scienceengine.core.view.TextActor;
import com.ixrefen.scienceengine.core.view.ZoomActor;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.Guru;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.manager.Gamifier;
import com.ixrefen.scienceengine.tutor.manager.Randomizer;
import com.ixrefen.scienceengine.tutor.manager.Repeater;
import com.ixrefen.scienceengine.tutor.manager.Sequencer;
import com.ixrefen.scienceengine.tutor.worker.Array;
import com.ixrefen.scienceengine.tutor.worker.AssociativeTable;
import com.ixrefen.scienceengine.tutor.worker.KnowledgeUnit;
import com.ixrefen.scienceengine.tutor.worker.McqTutor;
import com.ixrefen.scienceengine.tutor.worker.ParameterProber;
import com.ixrefen.scienceengine.tutor.worker.PreviewTutor;
import com.ixrefen.scienceengine.tutor.worker.VideoTutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the topic controllers. On construction it builds the rules over the model and view,
 * gives the System body its configs and puts a control panel on the view. It is the factory of
 * actors (createActor, overridden per domain) and tutors (createTutor), and builds the bodies,
 * actors and configs of tutor components (loadComponents).
 */
public abstract class AbstractScience2DController implements IScience2DController {
	protected final IScience2DView science2DView;
	protected final Skin skin;
	private final IScience2DModel science2DModel;
	private final AbstractLearningGame learningGame;
	private final Topic topic;
	private final Topic subTopic;
	/**
	 * Placed by initialize on its first call only; later calls leave the screen's fixtures as they
	 * are.
	 */
	private final Fixture[] fixtures;
	private final Science2DRules science2DRules;
	private final ControlPanel controlPanel;
	/** The components each actor was made from, for its clones. */
	private final Map<String, TutorData.Component> componentsByName = new HashMap<String, TutorData.Component>();
	/**
	 * Null until createGuru runs; each call to createGuru replaces it.
	 */
	private Guru guru;
	/**
	 * Set on the first initialize call, so the fixtures and the 3D view are set up once per
	 * controller.
	 */
	private boolean initialized;
	/**
	 * One counter serves every template, so clone names never repeat within this controller:
	 * cloning A and then B gives "A.1" and then "B.2".
	 */
	private int numClones;

	/**
	 * SystemBody.addConfigs receives this while subclass constructors have not yet run, so at that
	 * point only the fields assigned above it are set.
	 */
	public AbstractScience2DController(AbstractLearningGame learningGame, Topic topic, Topic subTopic,
			IScience2DModel science2DModel, IScience2DView science2DView, Skin skin, Fixture[] fixtures) {
		this.learningGame = learningGame;
		this.topic = topic;
		this.subTopic = subTopic;
		this.science2DModel = science2DModel;
		this.science2DView = science2DView;
		this.skin = skin;
		this.fixtures = fixtures;
		this.science2DRules = new Science2DRules(science2DModel, science2DView);
		science2DModel.setRules(science2DRules);
		SystemBody.addConfigs(this);
		controlPanel = new ControlPanel(skin, science2DModel);
		science2DView.setControlPanel(controlPanel);
	}

	@Override
	public IScience2DModel getModel() {
		return science2DModel;
	}

	@Override
	public IScience2DView getView() {
		return science2DView;
	}

	@Override
	public Science2DRules getRules() {
		return science2DRules;
	}

	@Override
	public ControlPanel getControlPanel() {
		return controlPanel;
	}

	@Override
	public Topic getTopic() {
		return topic;
	}

	@Override
	public Topic getSubTopic() {
		return subTopic;
	}

	@Override
	public String getTitle() {
		// The key is built from the subtopic's enum name: a subtopic constant X looks up
		// "ScienceEngine.X".
		return AbstractLearningGame.getMsg().getMessage("ScienceEngine." + subTopic.name());
	}

	/**
	 * The first time: puts the screen's fixtures (goal, submit, help...) in the "$CoreGroup" and
	 * prepares the 3D view. Every time: refreshes the control panel.
	 */
	@Override
	public void initialize() {
		if (!initialized) {
			initialized = true;
			// Fixtures go into the core group when the view has one, and onto the stage root
			// otherwise; either way the view is taken to be a Stage.
			Group coreGroup = science2DView.findActor(ViewLayers.CORE_GROUP);
			Group group = coreGroup != null ? coreGroup : ((Stage) science2DView).getRoot();
			// The snapshot is taken before populate, so only actors that were already there are
			// brought to the front below.
			Actor[] screenActors = group.getChildren().toArray(Actor.class);
			FixtureFactory.populate(group, null, Arrays.asList(fixtures), skin);
			// Beneath what the screen put there (status, options menu, title): the top bar would hide them
			for (Actor actor : screenActors) actor.toFront();
			science2DView.prepareView();
		}
		// Outside the guard, so it runs on every call.
		controlPanel.refresh();
	}

	@Override
	public void reset() {
		science2DModel.reset();
		// The model resets before the actors, so each actor's reset runs against bodies already
		// put back; the activity group must exist.
		resetActors((Group) science2DView.findActor(ViewLayers.ACTIVITY_GROUP));
	}

	/**
	 * Walks the group depth first: a Science2DActor is reset and not descended into, any other
	 * Group is searched, and all other actors are left alone.
	 */
	private void resetActors(Group group) {
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Science2DActor) {
				((Science2DActor) actor).reset();
			} else if (actor instanceof Group) {
				resetActors((Group) actor);
			}
		}
	}

	/**
	 * Disposes the view, cast to Stage, and then the model's Box2D world.
	 */
	@Override
	public void dispose() {
		((Stage) science2DView).dispose();
		science2DModel.getBox2DWorld().dispose();
	}

	@Override
	public Guru getGuru() {
		return guru;
	}

	@Override
	public Guru createGuru(Syllabus syllabus, AbstractTutorManager rootTutor, ProfileManager profileManager,
			ScienceAssetManager assetManager) {
		guru = new Guru(skin, this, syllabus, rootTutor, profileManager, assetManager);
		return guru;
	}

	/**
	 * Tutors of the core tutor types; domain controllers build their own types and pass the others
	 * here.
	 */
	@Override
	public AbstractTutor createTutor(Topic topic, AbstractTutorGroup parentTutor, TutorData tutorData) {
		TutorType tutorType;
		try {
			// A type name that is not a TutorType constant throws IllegalArgumentException and
			// goes to the domain fallback below.
			tutorType = TutorType.valueOf(tutorData.type);
		} catch (IllegalArgumentException e) {
			// A tutor file is loaded once for all screens, by whichever controller asks first: a
			// tutor type of the subtopic's own domain is made by that domain's controller.
			Topic domain = topic.getParent();
			// Rethrows when the topic has no parent or the parent is this controller's own topic,
			// so a controller never hands the request on to another controller of its own domain.
			if (domain == null || domain == this.topic) throw e;
			// Built over this view's model coordinates for this one tutor only; the finally below
			// disposes it even when its createTutor throws.
			IScience2DController domainController = learningGame.createTopicController(
					science2DView.getModelCoords(), domain, topic, skin);
			try {
				return domainController.createTutor(topic, parentTutor, tutorData);
			} finally {
				domainController.dispose();
			}
		}
		// The five manager types of the first group share one class, Sequencer, and differ only in
		// the tutorType it is given.
		switch (tutorType) {
		case Root:
		case Guide:
		case Application:
		case Assignment:
		case Challenge:
			return new Sequencer(tutorType, topic, parentTutor, tutorData);
		case Play:
			return new Gamifier(tutorType, topic, parentTutor, tutorData);
		case Repeater:
			return new Repeater(tutorType, topic, parentTutor, tutorData);
		case Reviewer:
			return new Randomizer(tutorType, topic, parentTutor, tutorData);
		case Array:
			return new Array(tutorType, topic, parentTutor, tutorData);
		case MCQ:
			return new McqTutor(tutorType, topic, parentTutor, tutorData);
		case KnowledgeUnit:
			return new KnowledgeUnit(tutorType, topic, parentTutor, tutorData);
		case ParameterProber:
			return new ParameterProber(tutorType, topic, parentTutor, tutorData);
		case AssociativeTable:
			return new AssociativeTable(tutorType, topic, parentTutor, tutorData);
		case Video:
			return new VideoTutor(tutorType, topic, parentTutor, tutorData);
		case Preview:
			return new PreviewTutor(tutorType, topic, parentTutor, tutorData);
		// A TutorType constant with no case here gives null, not an exception.
		default:
			return null;
		}
	}

	@Override
	public void notifyEvent(Actor actor, IParameter parameter, boolean systemEvent, Object... args) {
		science2DRules.notifyEvent(actor, parameter, systemEvent, args);
	}

	@Override
	public void setupProbeConfigs(List<IModelConfig<?>> configs, boolean enableAll) {
		controlPanel.setupProbeConfigs(configs, enableAll);
	}

	// ---------------- bodies and actors ----------------
	/**
	 * The actor for a body of a component type; domain controllers build their own types and pass
	 * the others here. A 3D model id gives a Science3DActor.
	 */
	protected Actor createActor(String name, String type, Science2DBody body, String model,
			String textureName, TextureRegion textureRegion) {
		// A model id wins over the component type: any type with a model becomes a Science3DActor.
		if (model != null) {
			Science3DActor science3DActor = new Science3DActor(body);
			// The 3D instance gets the whole texture behind the region, or none when no region was
			// found.
			science2DView.create3DModelInstance(model, name,
					textureRegion != null ? textureRegion.getTexture() : null, science3DActor);
			return science3DActor;
		}
		CoreComponentType componentType;
		try {
			componentType = CoreComponentType.valueOf(type);
		} catch (IllegalArgumentException e) {
			// A type name outside CoreComponentType, such as a domain type a subclass passes on,
			// becomes a plain Science2DActor instead of failing.
			return new Science2DActor(body, textureRegion);
		}
		switch (componentType) {
		case TextBody:
			return new TextActor(science2DRules, body, textureRegion);
		case Player:
			// When no region was found, a texture name such as "x:3" selects avatar 3; the second
			// colon-separated part must parse as an int, or NumberFormatException is thrown.
			if (textureRegion == null && textureName != null && textureName.contains(":")) {
				textureRegion = AbstractLearningGame.getAvatarManager().getAvatarTexture(
						Integer.parseInt(textureName.split(":")[1]));
			}
			return new PlayerActor((Player) body, learningGame.getProfileManager().getActiveUserProfile(),
					textureName != null ? textureName : "", textureRegion);
		case Mic:
			return new MicActor(body);
		case KitchenScale:
			return new KitchenScaleActor((KitchenScale) body, textureRegion);
		case Number:
			return new MNumberActor(body, textureRegion);
		case ParticleEffect:
			return new ParticleEffectActor(name, body, textureName);
		case ScienceTrain:
			ScienceTrainActor scienceTrainActor = new ScienceTrainActor(body, science2DView, skin);
			// Animation starts as soon as the actor is made, before it is added to any group.
			scienceTrainActor.animate();
			return scienceTrainActor;
		case Drawing:
			return new DrawingActor((Drawing) body, textureRegion);
		case Label:
			return new LabelActor(body, textureRegion);
		case Image:
			return new McqImageActor(body, textureRegion);
		case Zoom:
			return new ZoomActor(body, textureRegion);
		case KenBurns:
			return new KenBurnsActor(body, textureRegion);
		case Proxy:
			return new ProxyActor(body, textureRegion);
		case Animated:
			return new AnimatedActor(body, textureName);
		default:
			// CoreComponentType constants without a case above also get a plain Science2DActor.
			return new Science2DActor(body, textureRegion);
		}
	}

	/**
	 * Components become, in order: bodies and actors (added to the "$ActivityGroup", replacing
	 * ones of the same name), then fixtures, joints and proxies, then initializeConfigs, then the
	 * configs of the params, registered with the model. The actors are reset and the control panel
	 * refreshed. x, y, z and angle (degrees) are numbers or expressions of the rules language.
	 */
	@Override
	public void loadComponents(TutorData.Component[] components) {
		// A null array changes nothing: earlier actors stay, and the panel is not refreshed.
		if (components == null) return;
		// The activity group must exist; everything loaded here goes into it.
		Group activityGroup = science2DView.findActor(ViewLayers.ACTIVITY_GROUP);
		ModelCoords modelCoords = science2DView.getModelCoords();
		List<TutorData.Component> loaded = new ArrayList<TutorData.Component>();
		List<Actor> actors = new ArrayList<Actor>();
		for (TutorData.Component component : components) {
			// An actor of the same name is removed first, together with its body when it is a
			// Science2DActor, before the new body of that name is added.
			Actor old = activityGroup.findActor(component.name);
			if (old != null) {
				removeActor(old);
			}
			// Each of x, y, z and angle goes through evaluate, so a missing value becomes 0; the
			// third argument says whether the component has a 3D model.
			Science2DBody body = science2DModel.addScience2DBody(component.name, component.type,
					component.model != null, evaluate(component.x), evaluate(component.y),
					evaluate(component.z), evaluate(component.angle));
			// Some factories give no body (or actor) for a type they list
			if (body == null) continue;
			// Bodies are static unless their class or the data says otherwise
			if (!BodyDef.BodyType.StaticBody.name().equals(component.bodytype)) {
				body.setType(BodyDef.BodyType.valueOf(component.bodytype));
			}
			if (component.move != null) {
				body.setAllowedMovementModes(component.move);
			}
			// Only 2D components size their body here, and only when both sizes are positive; 3D
			// sizes go to the actor below.
			if (component.sizeX > 0 && component.sizeY > 0 && component.model == null) {
				body.setSize(component.sizeX, component.sizeY);
			}
			TextureRegion textureRegion = AbstractLearningGame.getTextureRegion(component.texture);
			Actor actor = createActor(component.name, component.type, body, component.model,
					component.texture, textureRegion);
			// Without an actor the body is taken out again, so the model keeps no body that lacks
			// an actor; such a component is not recorded either.
			if (actor == null) {
				science2DModel.removeBody(body);
				continue;
			}
			// A later load of the same name overwrites this entry; cloneScienceActor looks it up
			// by the template's namebase.
			componentsByName.put(component.name, component);
			activityGroup.addActor(actor);
			if (component.color != null) {
				actor.setColor(Color.valueOf(component.color));
			}
			if (component.sizeX > 0 && component.sizeY > 0) {
				if (actor instanceof Science3DActor) {
					((Science3DActor) actor).setSize(component.sizeX, component.sizeY, component.sizeZ);
				} else {
					// Model sizes become view pixels through the view's model coordinates, and the
					// origin is centred: a result of 100 by 40 pixels gets origin (50, 20).
					actor.setSize(modelCoords.modelToViewScaleX(component.sizeX),
							modelCoords.modelToViewScaleY(component.sizeY));
					actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
				}
			}
			if (component.originX != null) {
				// An explicit originX overrides the centring; a missing originY keeps the current
				// origin y, which is half the height when the sizing above ran.
				actor.setOrigin(component.originX, component.originY != null ? component.originY : actor.getOriginY());
			}
			// A scale of exactly 1 is skipped, keeping whatever scale the actor set itself.
			if (component.scale != 1) {
				actor.setScale(component.scale);
			}
			if (component.axis != null && actor instanceof Science3DActor) {
				((Science3DActor) actor).setAxis(component.axis[0], component.axis[1], component.axis[2]);
			}
			if (component.markers != null && actor instanceof Science2DActor) {
				((Science2DActor) actor).addMarkers(component.markers);
			}
			// A missing visible flag means visible.
			actor.setVisible(component.visible == null || component.visible);
			// loaded and actors grow together, so index i of one always pairs with index i of the
			// other; skipped components are in neither list.
			loaded.add(component);
			actors.add(actor);
		}
		// A second pass, run after every actor exists, so a joint or proxy may name a component
		// that comes later in the same array.
		for (int i = 0; i < loaded.size(); i++) {
			TutorData.Component component = loaded.get(i);
			Actor actor = actors.get(i);
			// The body is found again by name because the first pass kept only components and
			// actors.
			Science2DBody body = science2DModel.findBody(component.name);
			if (component.fixtures != null && actor instanceof Science2DActor) {
				for (TutorData.Fixture fixture : component.fixtures) {
					((Science2DActor) actor).addFixture(fixture.name, fixture.shape, fixture.density,
							fixture.restitution, fixture.thickness, fixture.vertices, fixture.texture,
							fixture.color, fixture.collision);
				}
			}
			if (component.joints != null) {
				for (TutorData.Joint joint : component.joints) {
					createJoint(body, joint);
				}
			}
			if (component.params != null && actor instanceof ProxyActor) {
				for (TutorData.Param param : component.params) {
					// The proxy's first value names its target in the activity group, and that
					// target must be a Science2DActor for the cast to succeed.
					if (CoreParameter.Proxy.name().equals(param.name)) {
						((ProxyActor) actor).setProxy((Science2DActor) activityGroup.findActor(param.values[0]));
					}
				}
			}
		}
		// initializeConfigs runs for every loaded body before any parameter is added in the next
		// pass.
		for (TutorData.Component component : loaded) {
			science2DModel.findBody(component.name).initializeConfigs();
		}
		for (int i = 0; i < loaded.size(); i++) {
			TutorData.Component component = loaded.get(i);
			Actor actor = actors.get(i);
			Science2DBody body = science2DModel.findBody(component.name);
			if (component.params != null) {
				for (TutorData.Param param : component.params) {
					// Proxy params were already used in the second pass and are skipped here.
					if (CoreParameter.Proxy.name().equals(param.name)) continue;
					// Science2DActors take the param with false for adding configs to the model;
					// either way, the body's configs are registered below in one call.
					if (actor instanceof Science2DActor) {
						((Science2DActor) actor).addParameter(param, false);
					} else {
						body.addParameter(param);
					}
				}
			}
			// Runs for every loaded body, with or without params, so a body without params still
			// has its configs registered.
			science2DModel.addConfigs(body.getConfigs());
		}
		// Actors are reset only after their configs exist, and the panel is refreshed last, after
		// all configs are registered.
		for (Actor actor : actors) {
			if (actor instanceof Science2DActor) {
				((Science2DActor) actor).reset();
			}
		}
		controlPanel.refresh();
	}

	/** A number, or else an expression of the rules language; null is 0. */
	private float evaluate(String value) {
		if (value == null) return 0;
		try {
			// A plain number such as "2.5" parses directly to 2.5; any other text goes to the
			// rules' formula parser, and a null lambda gives 0.
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			Parser.Lambda lambda = science2DRules.parseLatexFormula(null, value);
			return lambda == null ? 0 : lambda.fvalue();
		}
	}

	/**
	 * Joints "Revolute" (default), "Prismatic", "Distance" and "Weld" to the body named other; the
	 * anchor is a model point, limits are degrees (revolute) or model units (prismatic), motor is
	 * the motor speed.
	 */
	private void createJoint(Science2DBody body, TutorData.Joint joint) {
		// The other body is looked up by name, so it must already be in the model; the anchor
		// defaults to a copy of this body's world centre.
		Science2DBody other = science2DModel.findBody(joint.other);
		Vector2 anchor = joint.anchor != null ? new Vector2(joint.anchor[0], joint.anchor[1])
				: new Vector2(body.getBody().getWorldCenter());
		JointDef jointDef;
		if ("Prismatic".equals(joint.type)) {
			PrismaticJointDef prismatic = new PrismaticJointDef();
			// With no axis given, the prismatic joint slides along (0, 1).
			prismatic.initialize(body.getBody(), other.getBody(), anchor,
					joint.axis != null ? new Vector2(joint.axis[0], joint.axis[1]) : new Vector2(0, 1));
			if (joint.limits != null) {
				prismatic.enableLimit = true;
				// Prismatic limits are used as given, in model units, unlike the revolute limits
				// below.
				prismatic.lowerTranslation = joint.limits[0];
				prismatic.upperTranslation = joint.limits[1];
			}
			if (joint.motor != 0) {
				prismatic.enableMotor = true;
				prismatic.motorSpeed = joint.motor;
				// An unbounded maximum force means the motor is never limited by force while it
				// drives at motorSpeed.
				prismatic.maxMotorForce = Float.MAX_VALUE;
			}
			jointDef = prismatic;
		} else if ("Distance".equals(joint.type)) {
			DistanceJointDef distance = new DistanceJointDef();
			// The rest length is taken from the anchor to the other body's world centre at the
			// moment of creation.
			distance.initialize(body.getBody(), other.getBody(), anchor, other.getBody().getWorldCenter());
			distance.dampingRatio = joint.damping;
			jointDef = distance;
		} else if ("Weld".equals(joint.type)) {
			WeldJointDef weld = new WeldJointDef();
			weld.initialize(body.getBody(), other.getBody(), anchor);
			jointDef = weld;
		} else {
			// Any other type string, null included, makes a revolute joint.
			RevoluteJointDef revolute = new RevoluteJointDef();
			revolute.initialize(body.getBody(), other.getBody(), anchor);
			if (joint.limits != null) {
				revolute.enableLimit = true;
				// Limits are degrees turned into radians: limits of -45 and 45 become about -0.785
				// and 0.785.
				revolute.lowerAngle = joint.limits[0] * MathUtils.degreesToRadians;
				revolute.upperAngle = joint.limits[1] * MathUtils.degreesToRadians;
			}
			if (joint.motor != 0) {
				revolute.enableMotor = true;
				revolute.motorSpeed = joint.motor;
				// As with the prismatic motor, the torque cap is unbounded.
				revolute.maxMotorTorque = Float.MAX_VALUE;
			}
			jointDef = revolute;
		}
		// The joint is created in the model's world and not kept here.
		science2DModel.getBox2DWorld().createJoint(jointDef);
	}

	/**
	 * Unlike loadComponents, this leaves an existing actor of the same name in place, and no
	 * configs are initialized or registered with the model.
	 */
	@Override
	public Actor addScienceActor(String name, String type, String model, String texture, String color,
			float x, float y, float z, float angle) {
		Science2DBody body = science2DModel.addScience2DBody(name, type, model != null, x, y, z, angle);
		Actor actor = createActor(name, type, body, model, texture, AbstractLearningGame.getTextureRegion(texture));
		if (color != null) {
			actor.setColor(Color.valueOf(color));
		}
		((Group) science2DView.findActor(ViewLayers.ACTIVITY_GROUP)).addActor(actor);
		return actor;
	}

	@Override
	public Science2DActor cloneScienceActor(Science2DActor template, boolean addConfigsToModel) {
		Science2DBody templateBody = template.getBody();
		// namebase drops any clone suffix, so cloning a clone "A.1" still yields a name under "A",
		// such as "A.5".
		String name = templateBody.namebase() + "." + (++numClones);
		String type = templateBody.getComponentType().name();
		// Null when the template never came through loadComponents; createActor below then
		// receives no model id or texture name.
		TutorData.Component component = componentsByName.get(templateBody.namebase());
		Vector3 position = templateBody.getPosition();
		// The body's angle is turned from radians back into degrees, the unit addScience2DBody
		// takes.
		Science2DBody body = science2DModel.addScience2DBody(name, type, templateBody instanceof Science3DBody,
				position.x, position.y, position.z, templateBody.getAngle() * MathUtils.radiansToDegrees);
		body.setType(templateBody.getType());
		// Fixtures are rebuilt one by one so the clone's physics and collision filter match the
		// template's.
		for (com.badlogic.gdx.physics.box2d.Fixture fixture : templateBody.getFixtureList()) {
			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.shape = fixture.getShape();
			fixtureDef.density = fixture.getDensity();
			fixtureDef.friction = fixture.getFriction();
			fixtureDef.restitution = fixture.getRestitution();
			fixtureDef.isSensor = fixture.isSensor();
			fixtureDef.filter.set(fixture.getFilterData());
			body.createFixture(fixtureDef);
		}
		// Movement modes go back through their names because setAllowedMovementModes takes
		// strings, as it does for component data.
		List<String> movementModes = new ArrayList<String>();
		for (Science2DBody.MovementMode mode : templateBody.getAllowedMovementModes()) {
			movementModes.add(mode.name());
		}
		body.setAllowedMovementModes(movementModes.toArray(new String[0]));
		body.setSize(templateBody.getWidth(), templateBody.getHeight());
		body.setCollisionOrdering(templateBody.getCollisionOrdering());
		body.setWrap(templateBody.getWrap());
		// The template's own texture region is reused; the cast assumes the type yields a
		// Science2DActor.
		Science2DActor clone = (Science2DActor) createActor(name, type, body,
				component != null ? component.model : null, component != null ? component.texture : null,
				template.getTextureRegion());
		clone.setSize(template.getWidth(), template.getHeight());
		clone.setOrigin(template.getOriginX(), template.getOriginY());
		clone.setScale(template.getScaleX(), template.getScaleY());
		clone.setColor(template.getColor());
		// Params are copied from the template's actor, and addConfigsToModel decides whether their
		// configs reach the model.
		for (TutorData.Param param : template.getParams()) {
			clone.addParameter(param, addConfigsToModel);
		}
		body.initializeConfigs();
		body.cloneConfigs();
		// A template with no parent leaves the clone off the stage; otherwise the clone joins the
		// template's own group.
		if (template.getParent() != null) {
			template.getParent().addActor(clone);
		}
		// Shown even when the template is hidden.
		clone.setVisible(true);
		return clone;
	}

	@Override
	public void removeActor(Actor actor) {
		actor.remove();
		// Only a Science2DActor has a body to remove; any other actor is just taken off its
		// parent.
		if (actor instanceof Science2DActor) {
			science2DModel.removeBody(((Science2DActor) actor).getBody());
		}
	}
}
