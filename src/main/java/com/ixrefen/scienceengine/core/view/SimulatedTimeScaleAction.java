/*
 * Wraps an action so it runs at the model's speed: each frame's delta is multiplied by getSpeed()
 * first, and a missing inner action counts as finished.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;
import com.ixrefen.scienceengine.core.model.IScience2DModel;

public class SimulatedTimeScaleAction extends DelegateAction {
    private IScience2DModel science2DModel;

    public SimulatedTimeScaleAction(IScience2DModel science2DModel, Action action) {
        this.science2DModel = science2DModel;
        this.setAction(action);
    }
    
    @Override
    protected boolean delegate(float delta) {
        
        return (action == null) ? true : action.act(science2DModel.getSpeed() * delta);
    }
}
