/*
 * Builds the system body's nine configs and registers them with the model. Some bind to live
 * state: simulation time from the active tutor, clock rate from the view speed, gravity from the
 * Box2D world, and the body's active flag. Others, such as the 3D icon, swipe, user response and
 * contest entries, only hold their own value or a fixed answer. Most report themselves possible
 * only while the system body is active.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.math.Vector2;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.tutor.Guru;

public class SystemBody {
	/**
	 * Each gravity component's allowed range is ±10.
	 */
	private static final float MAX_GRAVITY = 10f;
	public static final String NAME = "System";
    /**
     * Only assigned in addConfigs, so it holds the clock config from the latest call.
     */
    private static AbstractModelConfig<Float> systemClockConfig;
    /**
     * Scratch vector reused for each gravity change.
     */
    private static Vector2 aVector = new Vector2();
	/**
	 * Reads the system body and view from the controller once; the configs below capture them.
	 */
	public static void addConfigs(final IScience2DController science2DController) {
		final Science2DBody systemBody = science2DController.getModel().getSystemBody();
		final IScience2DView science2DView =  science2DController.getView();
        // Read-only text: setValue ignores input, and the value is the active tutor's elapsed
        // simulation time divided by the device performance scaler, or 0 with no guru.
        IModelConfig<Float> systemTimeConfig = 
        	new AbstractModelConfig<Float>(
        		IModelConfig.ConfigType.TEXT, systemBody, CoreParameter.Time, "t",
        		new Float[] {0f, 0f}
        	) {
            @Override
            public void setValue(Float value) {
            }
            
            @Override
            public Float getValue() {
            	Guru guru = science2DController.getGuru();
                return (guru != null) 
                	? guru.getActiveTutor().getSimulationTimeElapsed()/AbstractLearningGame.getDevicePerformanceScaler2()
                	: 0f;
            }
                        
            @Override
            public boolean isPossible() {
                return true;
            }
        };

        // The 0–1 range is passed straight to the view as its speed.
        systemClockConfig = 
                new AbstractModelConfig<Float>(
                        IModelConfig.ConfigType.RANGE, systemBody, CoreParameter.ClockRate, "",
                        new Float[] {0f, 1f}
                ) {
            
            @Override
            public void setValue(Float value) {
                science2DView.setSpeed(value);
            }
            
            @Override
            public Float getValue() {
                return science2DView.getSpeed();
            }
                        
            @Override
            public boolean isPossible() {
                return systemBody.isActive();
            }
        };

        // A command entry with no value; doCommand resets the whole controller.
        IModelConfig<String> systemResetConfig = 
                new AbstractModelConfig<String>(
                        "core/reset-up", systemBody, CoreParameter.Reset, ""
                ) {
            
            @Override
            public void doCommand() {
    			science2DController.reset();
            }
            
            @Override
            public boolean isPossible() {
                return true;
            }
        };

        // Despite the Visible parameter, this toggles the body's active flag; once it is set
        // false, this config reports itself not possible too.
        IModelConfig<Boolean> activeConfig = 
                new AbstractModelConfig<Boolean>(
                        IModelConfig.ConfigType.TOGGLE, systemBody, CoreParameter.Visible, "",
                        new Boolean[] { true }
                ) {
            
            @Override
            public void setValue(Boolean value) {
            	systemBody.setActive(value);
            }
            
            @Override
            public Boolean getValue() {
                return systemBody.isActive();
            }
                        
            @Override
            public boolean isPossible() {
                return systemBody.isActive();
            }
        };

        // Only stores the flag, false at first.
        IModelConfig<Boolean> icon3DConfig = 
                new AbstractModelConfig<Boolean>(
                        IModelConfig.ConfigType.TOGGLE, systemBody, CoreParameter.Icon3D, "",
                        new Boolean[] { false }
                ) {
        	private boolean icon3D = false;
            @Override
            public void setValue(Boolean value) {
            	icon3D = value;
            }
            
            @Override
            public Boolean getValue() {
                return icon3D;
            }
                        
            @Override
            public boolean isPossible() {
                return systemBody.isActive();
            }
        };

        // Four components, each in −100..100; the given array is kept as is, and isSensor marks
        // this entry as a sensor.
        IModelConfig<float[]> swipeAcrossConfig = 
                new AbstractModelConfig<float[]>(
                        IModelConfig.ConfigType.VECTOR, systemBody, CoreParameter.SwipeAcross, "",
                        new float[][] {{-100,-100,-100,-100}, {100,100,100,100}}
                ) {
        	private float[] points = new float[] {0,0,0,0};
            @Override
            public void setValue(float[] value) {
            	points = value;
            }
            
            @Override
            public float[] getValue() {
                return points;
            }
                        
            @Override
            public boolean isPossible() {
                return systemBody.isActive();
            }

            @Override
            public boolean isSensor() {
            	return true;
            }
        };

        // Stored answer flag, possible in all states.
        IModelConfig<Boolean> responseConfig = 
                new AbstractModelConfig<Boolean>(
                        IModelConfig.ConfigType.TOGGLE, systemBody, CoreParameter.UserResponse, "",
                        new Boolean[] { false }
                ) {
        	private boolean userResponse = false;
            @Override
            public void setValue(Boolean value) {
            	userResponse = value;
            }
            
            @Override
            public Boolean getValue() {
                return userResponse;
            }
                        
            @Override
            public boolean isPossible() {
                return true;
            }
        };
        // getValue returns a new {x, y, 0} array from the world; setValue uses only the first two
        // entries, for example {0, −9.8}.
        IModelConfig<float[]> gravityConfig = 
                new AbstractModelConfig<float[]>(IModelConfig.ConfigType.VECTOR, 
                		systemBody, CoreParameter.Gravity, "\\vec{g}",
                		new float[][] {{-MAX_GRAVITY, -MAX_GRAVITY}, {MAX_GRAVITY,MAX_GRAVITY}}){
            @Override
            public float[] getValue() {
                return new float[] { science2DController.getModel().getBox2DWorld().getGravity().x,
					        		science2DController.getModel().getBox2DWorld().getGravity().y,
					        		0
                					};
            }
            @Override
            public void setValue(float[] vector) {
		         science2DController.getModel().getBox2DWorld().setGravity(
		        		 aVector.set(vector[0], vector[1])
		        		 );
            }
            
            @Override
            public boolean isPossible() {
                return systemBody.isActive();
            }
        };
        // Its value is always the enum name, and isPermitted is always false.
        IModelConfig<String> contestConfig = 
                new AbstractModelConfig<String>(
                        "Player", systemBody, CoreParameter.Contest, ""
                ) {
            @Override
            public String getValue() {
                return CoreParameter.Contest.name();
            }
            
            @Override
            public boolean isPermitted() {
            	return false;
            }

            @Override
            public boolean isPossible() {
                return true;
            }
        };
        systemBody.addConfig(gravityConfig);
        systemBody.addConfig(icon3DConfig);
        systemBody.addConfig(activeConfig);
        systemBody.addConfig(swipeAcrossConfig);
        systemBody.addConfig(systemTimeConfig);
        systemBody.addConfig(systemClockConfig);
        systemBody.addConfig(systemResetConfig);
        systemBody.addConfig(responseConfig);
        systemBody.addConfig(contestConfig);
        // Registered with the model only after all nine configs are on the body.
        science2DController.getModel().addConfigs(systemBody.getConfigs());
	}
}
