/*
 * Runs a probe tutor that changes or spins one model parameter and asks the learner about the
 * effect through the shared parameter options panel. The constructor reads the parameter name,
 * result type and result expression from the tutor data. loadStage must run before teach, because
 * it caches the options panel and looks up the probed config. teach either evaluates a spin rule
 * or moves the parameter halfway toward one end, and abort and finish both clear probe configs and
 * hide the panel.
 */
package com.ixrefen.scienceengine.tutor.worker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Display a probe on a parameter whose low and high values are known.
 */
public class ParameterProber extends AbstractTutor {

	/**
	 * Spin has teach evaluate the rule expression for a body; every other value takes the
	 * parameter-change path.
	 */
	enum ResultType {Spin, Direct, Inverse, None};
	private ParameterOptions parameterOptions;
	private String probeParameter;
	private boolean decreaseParameter;
	private ResultType resultType;
	private String resultExpr;
	protected IModelConfig<Float> probeConfig;
	
	public ParameterProber(TutorType tutorType, Topic subTopic, AbstractTutorGroup parentTutor, 
			TutorData tutorData) {
		super(tutorType, subTopic, parentTutor, tutorData);
		probeParameter = tutorData.parameter;
		// valueOf needs the tutor data string to match a constant name exactly, case included, or
		// it throws IllegalArgumentException.
		resultType = ResultType.valueOf(tutorData.resultType);
		resultExpr = tutorData.result;
		setName(tutorData.id);
		// Read-only toggle reporting the current direction: setValue ignores its input, and the
		// toggle counts as possible only while this tutor is visible.
		IModelConfig<?> decreaseParameterTutorConfig = new AbstractModelConfig<Boolean>
				(IModelConfig.ConfigType.TOGGLE, this, CoreParameter.DecreaseParameter, "", new Boolean[]{true}) {

			@Override
			public Boolean getValue() {
				return decreaseParameter;
			}

			@Override
			public void setValue(Boolean probe) {
			}

			@Override
			public boolean isPossible() {
				return isVisible();
			}
		};
		addConfig(decreaseParameterTutorConfig);
		
		// Randomly pick whether the probed parameter is decreased
		decreaseParameter = Rand.randomBoolean(); 
	}
	
	@Override
	public void initialize() {
		super.initialize();
		ModelCoords modelCoords = getScience2DController().getView().getModelCoords();
		// Invisible Prober fixture anchored top right, spanning the full model area in view units.
		Fixture fixture = new Fixture("Prober",
		        FixtureType.Prober, Fixture.XAlign.RIGHT(0), Fixture.YAlign.TOP(0), 
		        modelCoords.modelToViewScaleX(ModelCoords.MODEL_WIDTH), modelCoords.modelToViewScaleY(ModelCoords.MODEL_HEIGHT),
		        -1, Color.CLEAR);
		FixtureFactory.reinitializeComponent(fixture, this);
	}

	@Override
	public void loadStage() {
		super.loadStage();
		parameterOptions = getTutorHelper().getParameterOptions();
		parameterOptions.setVisible(false);
		// Unchecked cast: teach reads this config's low, high and current values as floats.
		probeConfig = (IModelConfig<Float>) getScience2DController().getModel().getConfig(probeParameter);
		// Flipped on each stage load, so repeated runs alternate direction from the random
		// starting choice.
		decreaseParameter = ! decreaseParameter;
	}

	@Override
	public void teach() {
		super.teach();
		if (resultType == ResultType.Spin) {
			List<IModelConfig<?>> probeConfigs = new ArrayList<IModelConfig<?>>();
			probeConfigs.add(probeConfig);
			getScience2DController().setupProbeConfigs(probeConfigs, false);
			Actor actor = getScience2DController().getView().findActor(probeConfig.getBody().name());
			// probing just one parameter
			boolean spinDirection = getScience2DController().getRules().eval(this, resultExpr);

			// The rule expression's boolean result is passed to the options panel as the spin
			// direction.
			parameterOptions.setOptions(this, actor,
					resultType, spinDirection);
		} else {
			float min = probeConfig.getLow();
			float max = probeConfig.getHigh();
			// The probed parameter is moved halfway from its current value towards low when
			// decreasing, or towards high otherwise; at that end already, it goes the other way.
			float current = probeConfig.getValue();
			// Exact float comparison. Example: low 0, high 10, current 10 while increasing flips
			// to decreasing, giving (0 + 10) / 2 = 5; current 4 while increasing gives (4 + 10) /
			// 2 = 7.
			if (current == (decreaseParameter ? min : max)) decreaseParameter = !decreaseParameter;
			float afterParameterChange = decreaseParameter ? (min + current) / 2 : (current + max) / 2;
			probeConfig.setValue(afterParameterChange);
			((IScience2DView)getStage()).selectParameter(probeConfig);
			
			Actor actor = ScreenUtils.findAnchorActor(getStage(), probeConfig.getName());
			parameterOptions.setOptions(this, actor,
					resultType, decreaseParameter);
			
			// Unlike the Spin path, no probe configs stay set up once the change is applied.
			getScience2DController().setupProbeConfigs(Collections.emptyList(), false);
		}
	}
	
	@Override
	public void abort(boolean force) {
		// Both exits pass true when clearing probe configs, unlike teach, and hide the panel
		// before the base class runs.
		getScience2DController().setupProbeConfigs(Collections.emptyList(), true);
		parameterOptions.setVisible(false);
		super.abort(force);
	}

	@Override
	public void finish() {
		getScience2DController().setupProbeConfigs(Collections.emptyList(), true);
		parameterOptions.setVisible(false);
		super.finish();
	}

}
