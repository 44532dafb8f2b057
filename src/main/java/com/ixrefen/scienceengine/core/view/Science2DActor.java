/*
 * Keeps a scene2d actor and a physics body in step both ways: each act places the actor from the
 * body's position, angle and size, and setPositionFromViewCoords writes the actor's place back to
 * the body. Input arrives through a click listener that reports taps to the view and a drag
 * listener that, by the body's movement mode, moves the body, pushes it with a force, or wires two
 * circuit terminals. hit widens the touch area to terminal dots outside the picture by returning a
 * helper actor that has only the drag listener. Tutor data becomes configs, Box2D fixtures and
 * texture markers here.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.core.model.circuits.ITerminal;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws a body's texture at the body's place. The view follows the body every frame; dragging
 * moves or spins the body according to its movement mode, tapping touches it, and dragging from a
 * terminal of a circuit element to another terminal wires them (when Circuit.Connect is permitted).
 * The constructor adds exactly two listeners (tap, then drag), which some subclasses remove.
 * A hidden actor's body is inactive.
 */
public class Science2DActor extends Actor {
	/**
	 * Size of a terminal dot in view units; terminalNear also uses it for the grab distance.
	 */
	public static final float TERMINAL_WIDTH = 16;
	public static final float TERMINAL_HEIGHT = 16;
	/** Force per model unit of drag when spinning a body. */
	private static final float SPIN_FORCE = 100;

	private final Science2DBody body;
	private TextureRegion textureRegion;
	/** Children carry their TutorData.Marker as user object; positions are in actor coordinates. */
	protected Group markerGroup;
	private boolean showMarkers = true;
	/**
	 * Only stored; set by the three-argument setSize.
	 */
	private float depth;
	/**
	 * Filled by addParameter in call order.
	 */
	private final List<TutorData.Param> params = new ArrayList<TutorData.Param>();
	/**
	 * Scratch vectors reused every frame and every touch; getPosition returns viewPos itself, so
	 * its value changes on the next use.
	 */
	private final Vector3 viewPos = new Vector3();
	private final Vector3 modelPos = new Vector3();
	private final Vector2 point = new Vector2();
	private final DragListener dragListener = new DragListener();
	/** Takes the touches on the terminals outside the picture, for the drag listener alone. */
	private final Actor terminalsActor = new Actor();
	/**
	 * Holds the batch tint so draw and drawTerminals can restore it afterwards.
	 */
	private final Color batchColor = new Color();
	/** Looked up on first use, not on every frame. */
	private TextureRegion terminalRegion;

	public Science2DActor(Science2DBody body, TextureRegion textureRegion) {
		this.body = body;
		this.textureRegion = textureRegion;
		setName(body.name());
		if (textureRegion != null) {
			// The size is the region's pixels times the asset scale, passed through the screen
			// scaling; the centre origin is the pivot for rotation and the point tied to the body.
			float assetScale = AbstractLearningGame.getAssetScale();
			setSize(ScreenCoords.getScaledX(textureRegion.getRegionWidth() * assetScale),
					ScreenCoords.getScaledY(textureRegion.getRegionHeight() * assetScale));
			setOrigin(getWidth() / 2, getHeight() / 2);
		}
		addListener(touchListener);
		addListener(dragListener);
		// Sharing the drag listener with terminalsActor lets a press on a terminal dot outside the
		// picture reach the same wiring state.
		terminalsActor.addListener(dragListener);
	}

	public Science2DBody getBody() {
		return body;
	}

	public TextureRegion getTextureRegion() {
		return textureRegion;
	}

	public void setTextureRegion(TextureRegion textureRegion) {
		this.textureRegion = textureRegion;
	}

	/** The view this actor is on, or null. */
	public IScience2DView getView() {
		// getModelCoords needs an IScience2DView stage, which is why act and reset check this
		// first.
		return getStage() instanceof IScience2DView ? (IScience2DView) getStage() : null;
	}

	public ModelCoords getModelCoords() {
		return getView().getModelCoords();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Visibility and the body's active flag always change together, so hiding an actor also
		// drops its configs from the control panel.
		body.setActive(visible);
	}

	@Override
	public void act(float delta) {
		// Actions run before the body sets the position, so the body overrides any move action
		// each frame.
		super.act(delta);
		if (getView() != null) {
			setViewPositionFromBody();
		}
	}

	/**
	 * Places the actor so that its origin is at the body's position, turned by the body's angle,
	 * and sized like the body when the body has a size.
	 */
	protected void setViewPositionFromBody() {
		ModelCoords modelCoords = getModelCoords();
		// A body without a size keeps the actor's texture size.
		if (body.getWidth() > 0 && body.getHeight() > 0) {
			float width = modelCoords.modelToViewScaleX(body.getWidth());
			float height = modelCoords.modelToViewScaleY(body.getHeight());
			// Resizing and rescaling markers happen only when the size changes, not every frame.
			if (width != getWidth() || height != getHeight()) {
				setSize(width, height);
				setOrigin(width / 2, height / 2);
				scaleMarkers();
			}
		}
		// The body position becomes view coordinates, then the parent's local space, because
		// setPosition is relative to the parent.
		modelCoords.modelToView(viewPos.set(body.getPosition()));
		point.set(viewPos.x, viewPos.y);
		if (getParent() != null) getParent().stageToLocalCoordinates(point);
		// Offsetting by the origin puts the origin, not the corner, on the body; e.g. origin (20,
		// 10) with the body at view (100, 50) gives position (80, 40).
		setPosition(point.x - getOriginX(), point.y - getOriginY());
		// Body angles are in radians, actor rotation in degrees.
		setRotation(body.getAngle() * MathUtils.radiansToDegrees);
	}

	/**
	 * Moves the body to where the actor's origin is in the view, turned as the actor is. A user
	 * change is told to the rules as a Position event.
	 */
	public void setPositionFromViewCoords(boolean isUserChange) {
		// The origin goes through localToStageCoordinates, so parent groups and the actor's own
		// rotation and scale are included.
		localToStageCoordinates(point.set(getOriginX(), getOriginY()));
		getModelCoords().viewToModel(modelPos.set(point.x, point.y, 0));
		float angle = getRotation() * MathUtils.degreesToRadians;
		// z is kept from the body; only x, y and the angle come from the view.
		body.setPositionAndAngle(modelPos.x, modelPos.y, body.getZ(), angle);
		if (isUserChange) {
			body.notifyEvent(CoreParameter.Position, false, modelPos.x, modelPos.y);
		}
	}

	/**
	 * Called once the actor has a parent; puts it where its body is.
	 */
	public void reset() {
		if (getView() != null) {
			setViewPositionFromBody();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		TextureRegion region = getTextureRegion();
		if (region != null) {
			// The batch tint is saved, replaced by the actor's colour times the parent alpha, and
			// restored, so later draws keep their own tint.
			batchColor.set(batch.getColor());
			Color color = getColor();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
					getScaleX(), getScaleY(), getRotation());
			batch.setColor(batchColor);
		}
		// Terminals show only for circuit elements while the circuit type is a wired one.
		if (body instanceof ICircuit.CircuitElement && isWired()) {
			drawTerminals(batch);
		}
		if (markerGroup != null && showMarkers) {
			// markerGroup is not a child of this actor, so it is placed at the actor's corner
			// before each draw.
			markerGroup.setPosition(getX(), getY());
			markerGroup.draw(batch, parentAlpha);
		}
	}

	private boolean isWired() {
		Circuit.CircuitType type = body.getModel().getCircuit().getType();
		return type == Circuit.CircuitType.Manhattan || type == Circuit.CircuitType.Direct;
	}

	/**
	 * Draws "root/terminal" at each terminal, red while it is being wired.
	 */
	public void drawTerminals(Batch batch) {
		if (terminalRegion == null) {
			terminalRegion = AbstractLearningGame.getTextureRegion("root/terminal");
		}
		ICircuit.CircuitElement element = (ICircuit.CircuitElement) body;
		batchColor.set(batch.getColor());
		// Each dot is centred on its terminal's view position.
		for (int i = 0; i < 2; i++) {
			ITerminal terminal = element.getTerminal(i);
			getModelCoords().modelToView(viewPos.set(terminal.getPosition()));
			// batchColor holds the tint the batch had on entry, so terminals not being wired keep
			// it.
			batch.setColor(terminal.isConnecting() ? Color.RED : batchColor);
			batch.draw(terminalRegion, viewPos.x - TERMINAL_WIDTH / 2, viewPos.y - TERMINAL_HEIGHT / 2,
					TERMINAL_WIDTH, TERMINAL_HEIGHT);
		}
		batch.setColor(batchColor);
	}

	/**
	 * Drawing for a ProxyActor standing in for this actor: the proxy draws itself.
	 */
	public void drawProxy(Batch batch, float parentAlpha, ProxyActor proxyActor) {
		proxyActor.drawProxy(batch, parentAlpha);
	}

	public Actor hitProxy(float x, float y, boolean touchable, ProxyActor proxyActor) {
		return proxyActor.hitProxy(x, y, touchable);
	}

	// ---------------- position with z, for 2D and 3D actors ----------------
	/** The actor's view position with the body's z; owned by the actor. */
	public Vector3 getPosition() {
		return viewPos.set(getX(), getY(), getZ());
	}

	public void setPosition(Vector3 position) {
		setPosition(position.x, position.y);
		// z goes to the body, since the actor has no z of its own.
		setZ(position.z);
	}

	public float getZ() {
		return body.getZ();
	}

	public void setZ(float z) {
		body.setZ(z);
	}

	public float getDepth() {
		return depth;
	}

	public void setSize(float width, float height, float depth) {
		setSize(width, height);
		this.depth = depth;
	}

	// ---------------- parameters and fixtures from tutor data ----------------
	/**
	 * The config for a parameter of tutor data; actors with view parameters override this.
	 */
	protected IModelConfig<?> addParameter(TutorData.Param param) {
		// The caller below accepts a null config and then registers nothing.
		return body.addParameter(param);
	}

	/**
	 * Adds the config for the parameter, and registers it with the model if asked.
	 */
	public IModelConfig<?> addParameter(TutorData.Param param, boolean addToModel) {
		// The param is kept even when no config results.
		params.add(param);
		IModelConfig<?> config = addParameter(param);
		if (addToModel && config != null) {
			// A one-element list, because the model takes configs as a collection.
			body.getModel().addConfigs(Collections.<IModelConfig<?>>singletonList(config));
		}
		return config;
	}

	/** The parameters given to this actor, e.g. for its clones. */
	public List<TutorData.Param> getParams() {
		return params;
	}

	/**
	 * Adds a fixture to the body. Shapes: "Polygon" (vertices x0,y0,x1,y1,... or just width,height
	 * for a box), "Chain" (a line through the vertices) and "Circle" (radius). collision is
	 * {category bits, mask bits, group index}.
	 */
	public Fixture addFixture(String name, String shape, float density, float restitution, float thickness,
			float[] vertices, String texture, String color, int[] collision) {
		Shape fixtureShape;
		if ("Chain".equals(shape)) {
			ChainShape chainShape = new ChainShape();
			// The vertices are x,y pairs, joined in order into an open chain.
			chainShape.createChain(vertices);
			fixtureShape = chainShape;
		} else if ("Circle".equals(shape)) {
			CircleShape circleShape = new CircleShape();
			// Only vertices[0] is read, as the radius.
			circleShape.setRadius(vertices[0]);
			fixtureShape = circleShape;
		} else {
			PolygonShape polygonShape = new PolygonShape();
			// Two values are a full width and height, and setAsBox takes half sizes, so {2, 1}
			// gives a 2 by 1 box centred on the body.
			if (vertices.length == 2) {
				polygonShape.setAsBox(vertices[0] / 2, vertices[1] / 2);
			} else {
				polygonShape.set(vertices);
			}
			fixtureShape = polygonShape;
		}
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = fixtureShape;
		fixtureDef.density = density;
		fixtureDef.restitution = restitution;
		// Without a collision array, Box2D's default filter applies.
		if (collision != null) {
			// The casts keep the low 16 bits, so 0xFFFF becomes -1 as a short, which Box2D reads
			// as every bit set.
			fixtureDef.filter.categoryBits = (short) collision[0];
			fixtureDef.filter.maskBits = (short) collision[1];
			fixtureDef.filter.groupIndex = (short) collision[2];
		}
		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData(name);
		// Box2D copies the shape into the fixture, so the shape can be disposed right away.
		fixtureShape.dispose();
		return fixture;
	}

	// ---------------- markers on the texture ----------------
	/**
	 * Adds labelled markers; their x, y and width are in texture pixels.
	 */
	public void addMarkers(List<TutorData.Marker> markers) {
		if (markerGroup == null) {
			markerGroup = new Group();
		}
		for (TutorData.Marker marker : markers) {
			Label label = new Label(marker.label, AbstractLearningGame.getInstance().getSkin(), "default-normal",
					marker.color != null ? Color.valueOf(marker.color) : Color.WHITE);
			label.setUserObject(marker);
			markerGroup.addActor(label);
		}
		// Placement needs a texture; with none yet, markers get placed by a later scaleMarkers,
		// e.g. when the body's size changes.
		scaleMarkers();
	}

	/**
	 * Scales the marker positions from texture pixels to the actor's size.
	 */
	protected void scaleMarkers() {
		TextureRegion region = getTextureRegion();
		if (markerGroup == null || region == null) return;
		// Actor size over texture pixels; e.g. a 200-wide actor on a 100-pixel region gives scaleX
		// 2, so a marker at x 30 is centred at 60.
		float scaleX = getWidth() / region.getRegionWidth();
		float scaleY = getHeight() / region.getRegionHeight();
		for (Actor actor : markerGroup.getChildren()) {
			if (!(actor.getUserObject() instanceof TutorData.Marker)) continue;
			TutorData.Marker marker = (TutorData.Marker) actor.getUserObject();
			// The marker width is used for both sides, so a marker is square in texture pixels.
			actor.setSize(marker.width * scaleX, marker.width * scaleY);
			actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
			actor.setPosition(marker.x * scaleX - actor.getWidth() / 2, marker.y * scaleY - actor.getHeight() / 2);
			actor.setRotation(marker.angle);
		}
	}

	public void setShowMarkers(boolean showMarkers) {
		this.showMarkers = showMarkers;
	}

	/** The actor, or its terminals when they can be wired: a drag from a terminal's dot wires it. */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor hit = super.hit(x, y, touchable);
		// Terminals are tried only when the picture missed, the actor is touchable or touchability
		// is not asked for, and there is a view to map the point.
		if (hit != null || touchable && getTouchable() != Touchable.enabled || getView() == null) return hit;
		localToStageCoordinates(point.set(x, y));
		getModelCoords().viewToModel(modelPos.set(point.x, point.y, 0));
		// terminalsActor has only the drag listener, so a press there never counts as a tap.
		return dragListener.findTerminal(modelPos) != null ? terminalsActor : null;
	}

	// ---------------- the two default listeners ----------------
	private IScience2DView viewAndModelPoint(InputEvent event) {
		IScience2DView view = getView();
		if (view != null) {
			// Uses the event's stage coordinates, not the local x and y, so the result is the same
			// for this actor and for terminalsActor.
			view.getModelCoords().viewToModel(modelPos.set(event.getStageX(), event.getStageY(), 0));
		}
		return view;
	}

	/** A tap touches the body; a drag that moves the body is no tap. */
	private final ClickListener touchListener = new TouchListener();

	private class TouchListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			IScience2DView view = viewAndModelPoint(event);
			if (view != null) {
				view.touchBody(body, modelPos);
			}
		}
	}

	/** A drag moves or spins the body, or wires a terminal. */
	private class DragListener extends InputListener {
		private final Vector2 lastPoint = new Vector2();
		private ITerminal wiringTerminal;

		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// Only the first finger drags; returning false leaves the touch to others, so bodies
			// in other modes such as Touch do not take the drag.
			if (pointer != 0 || viewAndModelPoint(event) == null) return false;
			// A press on a terminal takes precedence over moving the body.
			wiringTerminal = findTerminal(modelPos);
			if (wiringTerminal != null) {
				wiringTerminal.setConnecting(true);
				return true;
			}
			// The start point for the first drag delta.
			lastPoint.set(event.getStageX(), event.getStageY());
			switch (body.getMovementMode()) {
			case Move:
				// A Move body reports once when the drag starts; a Rotate body reports on each
				// drag step instead.
				body.notifyEvent(CoreParameter.Move, false);
				return true;
			case Rotate:
			case RotateThrow:
				return true;
			default:
				return false;
			}
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointer) {
			if (wiringTerminal != null || viewAndModelPoint(event) == null) return;
			// Deltas are in stage units since the last event; e.g. from (100, 50) to (104, 47)
			// gives dx 4 and dy -3.
			float dx = event.getStageX() - lastPoint.x, dy = event.getStageY() - lastPoint.y;
			lastPoint.set(event.getStageX(), event.getStageY());
			switch (body.getMovementMode()) {
			case Move:
				// Moving the actor first and then copying its origin back keeps actor and body in
				// step within this frame.
				moveBy(dx, dy);
				setPositionFromViewCoords(true);
				// Held by the finger: gravity builds up no speed while it is dragged, and it falls when let go
				body.setLinearVelocity(0, 0, 0);
				body.setAwake(true);
				// Cancels the pending click, which ClickListener would otherwise fire on release
				// over the actor.
				touchListener.cancel();
				break;
			case Rotate:
			case RotateThrow:
				// The force grows with the drag: a drag of 0.5 model units in x gives fx 50,
				// applied at the touch point, so an off-centre drag turns the body.
				float fx = getModelCoords().viewToModelScaleX(dx) * SPIN_FORCE;
				float fy = getModelCoords().viewToModelScaleY(dy) * SPIN_FORCE;
				body.applyForce(fx, fy, modelPos.x, modelPos.y, true);
				body.notifyEvent(CoreParameter.Rotate, false, fx, fy, modelPos.x, modelPos.y);
				break;
			default:
				break;
			}
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			// Only wiring needs work on release; moves and spins end with the last drag.
			if (wiringTerminal == null) return;
			// The red highlight ends whether or not a wire is made.
			wiringTerminal.setConnecting(false);
			IScience2DView view = viewAndModelPoint(event);
			ITerminal other = view == null ? null : findTerminalOfAny(modelPos);
			// A drop on nothing, or on the same element, makes no wire.
			if (other != null && other.getCircuitElement() != wiringTerminal.getCircuitElement()) {
				Circuit circuit = body.getModel().getCircuit();
				circuit.addConnection(wiringTerminal, other);
				// Records the pair as text in the Connect config, built from the two terminals'
				// toString.
				circuit.getConnectConfig().setValue(wiringTerminal + "," + other);
				body.getModel().notifyCircuitChange(null);
				// Both ends report Connect with value true, so the wire is seen from either
				// element; the other element is cast to Science2DBody.
				view.selectParameter(body, CoreParameter.Connect, true);
				view.selectParameter((Science2DBody) other.getCircuitElement(), CoreParameter.Connect, true);
			}
			// Cleared so the next press starts fresh.
			wiringTerminal = null;
		}

		/** A terminal of this actor's body near the model point, when wiring is permitted. */
		private ITerminal findTerminal(Vector3 modelPoint) {
			// Wiring needs a circuit element, a wired circuit type and a permitted Connect config;
			// otherwise hit and touchDown ignore terminals.
			if (!(body instanceof ICircuit.CircuitElement) || !isWired()
					|| !body.getModel().getCircuit().getConnectConfig().isPermitted()) {
				return null;
			}
			return terminalNear((ICircuit.CircuitElement) body, modelPoint);
		}

		private ITerminal findTerminalOfAny(Vector3 modelPoint) {
			for (Science2DBody other : body.getModel().getBodies()) {
				// Inactive elements, e.g. those whose actor is hidden, are skipped; the first body
				// in model order with a near terminal wins.
				if (other instanceof ICircuit.CircuitElement && other.isActive()) {
					ITerminal terminal = terminalNear((ICircuit.CircuitElement) other, modelPoint);
					if (terminal != null) return terminal;
				}
			}
			return null;
		}

		private ITerminal terminalNear(ICircuit.CircuitElement element, Vector3 modelPoint) {
			ModelCoords modelCoords = getModelCoords();
			// The grab box reaches one full dot size on each side of the terminal, converted to
			// model units, so it is twice the dot's size.
			float maxDx = modelCoords.viewToModelScaleX(TERMINAL_WIDTH);
			float maxDy = modelCoords.viewToModelScaleY(TERMINAL_HEIGHT);
			for (int i = 0; i < 2; i++) {
				Vector3 p = element.getTerminal(i).getPosition();
				// Terminal 0 is checked first, so it wins when both are near.
				if (Math.abs(p.x - modelPoint.x) <= maxDx && Math.abs(p.y - modelPoint.y) <= maxDy) {
					return element.getTerminal(i);
				}
			}
			return null;
		}
	}
}
