/*
 * Builds one labelled column per available config and rebuilds the row whenever the available set
 * changes. A config counts as available by its own isAvailable, and while the panel is disabled
 * only configs in the probe list pass too. Controls are cached by config across rebuilds, so a
 * control keeps its state while hidden and shown again, until refresh empties the cache. Each act
 * compares the fresh list with the shown one, lays out again if they differ, then syncs every
 * shown control with the model before the children act.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IConfigBody;
import com.ixrefen.scienceengine.core.controller.IControl;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.SelectBoxControl;
import com.ixrefen.scienceengine.core.controller.SliderControl;
import com.ixrefen.scienceengine.core.controller.TextMeter;
import com.ixrefen.scienceengine.core.controller.ToggleButtonControl;
import com.ixrefen.scienceengine.core.controller.TouchpadControl;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The strip of controls at the bottom of the view: one control for each available (permitted and
 * possible) config of the model's active bodies and of its circuit, by config type (slider,
 * toggle, select box, touchpad, text meter, command button). Each frame the shown set follows the
 * permissions and the controls follow the model.
 */
public class ControlPanel extends Table {
	private final IScience2DModel science2DModel;
	private final Skin skin;
	/** Controls made so far, by config; a control is made when its config is first shown. */
	private final Map<IModelConfig<?>, IControl> controls = new HashMap<IModelConfig<?>, IControl>();
	/**
	 * The configs of the current layout in column order; each has a control in the map, which act
	 * relies on.
	 */
	private final List<IModelConfig<?>> shownConfigs = new ArrayList<IModelConfig<?>>();
	/**
	 * Consulted only while enabled is false.
	 */
	private final List<IModelConfig<?>> probeConfigs = new ArrayList<IModelConfig<?>>();
	private boolean enabled = true;

	public ControlPanel(Skin skin, IScience2DModel science2DModel) {
		super(skin);
		this.skin = skin;
		this.science2DModel = science2DModel;
		setName(Fixture.ControlPanel.name());
		setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Fixture.ControlPanel.getColor())));
		// Hidden until a layout shows at least one control.
		setVisible(false);
	}

	/**
	 * Drops the controls, so they are made again for the configs the model has now.
	 */
	public void refresh() {
		// Emptying the map before layout makes every shown config get a new control.
		controls.clear();
		layoutControls(availableConfigs());
	}

	/** Hides all controls, or shows them all again. */
	public void enableControls(boolean enabled) {
		// Takes effect at the next act, which recomputes the available configs.
		this.enabled = enabled;
		probeConfigs.clear();
	}

	/**
	 * Only the controls of the given configs show; enableAll shows all of them again.
	 */
	public void setupProbeConfigs(List<IModelConfig<?>> configs, boolean enableAll) {
		// With enableAll true the probe list has no effect until the panel is disabled again.
		this.enabled = enableAll;
		probeConfigs.clear();
		probeConfigs.addAll(configs);
	}

	/**
	 * The permitted and possible configs of the active bodies and of the circuit.
	 */
	private List<IModelConfig<?>> availableConfigs() {
		List<IModelConfig<?>> configs = new ArrayList<IModelConfig<?>>();
		for (Science2DBody body : science2DModel.getBodies()) {
			// Inactive bodies give no controls; Science2DActor.setVisible makes a hidden actor's
			// body inactive.
			if (body.isActive()) {
				addAvailableConfigs(body, configs);
			}
		}
		// The circuit's configs are added after the bodies', so its columns come last.
		addAvailableConfigs(science2DModel.getCircuit(), configs);
		return configs;
	}

	private void addAvailableConfigs(IConfigBody body, List<IModelConfig<?>> configs) {
		for (IModelConfig<?> config : body.getConfigs()) {
			// A list without choices (e.g. Circuit.Connect) is only a permission, not a control
			if (config.getConfigType() == IModelConfig.ConfigType.LIST && config.getList().length == 0) continue;
			// E.g. with enabled false and probes holding only A, only A appears, and only while A
			// is available.
			if (config.isAvailable() && (enabled || probeConfigs.contains(config))) {
				configs.add(config);
			}
		}
	}

	@Override
	public void act(float delta) {
		List<IModelConfig<?>> configs = availableConfigs();
		// List equality compares elements in order, so a change of order also causes a new layout.
		if (!configs.equals(shownConfigs)) {
			layoutControls(configs);
		}
		for (IModelConfig<?> config : shownConfigs) {
			// The map has a control for every shown config, since layoutControls puts one for
			// each.
			controls.get(config).syncWithModel();
		}
		super.act(delta);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private IControl createControl(IModelConfig<?> config) {
		switch (config.getConfigType()) {
		case RANGE:
			return new SliderControl((IModelConfig<Float>) config, skin, "default-small");
		case TOGGLE:
			return new ToggleButtonControl((IModelConfig<Boolean>) config, skin);
		case LIST:
			return new SelectBoxControl(config, skin, "default");
		case VECTOR:
			return new TouchpadControl((IModelConfig<float[]>) config, skin, "default");
		case TEXT:
			return new TextMeter(config, skin, "default-small");
		// Every other type, COMMAND included, becomes a button.
		default:
			return new CommandControl(config, skin);
		}
	}

	/** One column per config: its name above its control. */
	private void layoutControls(List<IModelConfig<?>> configs) {
		// Removes the columns but keeps the cached controls for reuse.
		clearChildren();
		shownConfigs.clear();
		for (IModelConfig<?> config : configs) {
			IControl control = controls.get(config);
			if (control == null) {
				control = createControl(config);
				controls.put(config, control);
			}
			shownConfigs.add(config);
			Table column = new Table(skin);
			// The parameter's text is preferred over the config name for the label.
			String name = config.getParameter() != null ? config.getParameter().toString() : config.getName();
			column.add(new Label(config.getBody().name() + " " + name, skin, "default-small")).row();
			// Every control is 250 units wide, scaled to the screen.
			Cell<Actor> cell = column.add(control.getActor()).width(ScreenCoords.getScaledX(250));
			// A touchpad is only as tall as its background: its knob needs a round pad to move in
			if (control instanceof TouchpadControl) cell.size(ScreenCoords.getScaledY(100));
			add(column).pad(ScreenCoords.padX(10));
		}
		// An empty set hides the whole strip, background included.
		setVisible(!shownConfigs.isEmpty());
	}

	/**
	 * A button that carries out a COMMAND config and tells the rules.
	 */
	private static class CommandControl implements IControl {
		private final Button button;
		private final IModelConfig<?> config;

		CommandControl(final IModelConfig<?> config, Skin skin) {
			this.config = config;
			String textureName = config instanceof AbstractModelConfig
					? ((AbstractModelConfig<?>) config).getTextureName() : null;
			// A texture name with a slash is taken as a texture region path; any other name, or
			// none, gives a text button.
			if (textureName != null && textureName.contains("/")) {
				TextureRegion region = AbstractLearningGame.getTextureRegion(textureName);
				button = new ImageButton(new TextureRegionDrawable(region));
			} else {
				button = new TextButton(config.getParameter() != null ? config.getParameter().toString()
						: config.getName(), skin);
			}
			// Named after the config, so findActor can find the button by that name.
			button.setName(config.getName());
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// The command runs before the body reports it, so whatever handles the event
					// sees its effect.
					config.doCommand();
					config.getBody().notifyEvent(config.getParameter(), false);
				}
			});
		}

		@Override
		public Actor getActor() {
			return button;
		}

		/**
		 * A button has no model value to follow.
		 */
		@Override
		public void syncWithModel() {
		}

		@Override
		public boolean isAvailable() {
			return config.isAvailable();
		}
	}
}
