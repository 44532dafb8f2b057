/*
 * Builds a table of one-argument float aggregate functions for the rules language: Min, Max,
 * CountEvents and Sum, which share the reset-or-visit step in AggregatorImpl. When the rules
 * object reports no current event, evaluation resets the aggregate value. When an event is
 * current, the argument's float value, or for CountEvents the event itself, is folded into it. The
 * aggregate value holder comes from the caller and carries the running result from one evaluation
 * to the next.
 */
package com.ixrefen.scienceengine.core.rules;

import com.badlogic.gdx.Gdx;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.rules.lang.IExpr;
import com.ixrefen.scienceengine.core.rules.lang.IFunction;
import com.ixrefen.scienceengine.core.rules.lang.IValue;
import com.ixrefen.scienceengine.core.rules.lang.Variable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AggregatorFunctions {
    
    private Map<String, IFunction<Float>> aggregators = new HashMap<>();
    private Science2DRules science2DRules;
    
    public AggregatorFunctions(Science2DRules science2DRules) {
        this.science2DRules = science2DRules;
        aggregators.put("Min", new AggregatorImpl() {
            public void init(IValue min) {
                // Starts at the largest double so that any first visited value replaces it.
                min.set(Double.MAX_VALUE);
            }
            public void visit(IValue min, float value, IExpr arg) {
                min.set(Math.min(min.fvalue(), value));
            }
        });
        aggregators.put("Max", new AggregatorImpl() {
            public void init(IValue max) {
                // Uses -Double.MAX_VALUE rather than Double.MIN_VALUE, because the latter is the
                // smallest positive double, not the most negative.
                max.set(-Double.MAX_VALUE);
            }
            public void visit(IValue max, float value, IExpr arg) {
                max.set(Math.max(max.fvalue(), value));
            }
        });
        aggregators.put("CountEvents", new AggregatorImpl() {
            public void init(IValue count) {
                count.set(0);            
            }
            // Ignores the argument's value and counts events instead. A visit adds one when the
            // current event matches the variable directly, or else when it matches through the
            // variable's model config.
            public void visit(IValue count, float value, IExpr arg) {
                Event currentEvent = science2DRules.getCurrentEvent();
                Variable variable = (Variable) arg;
                if ( currentEvent == null) return;
                if ( RulesProcessor.isSimpleEventMatch(currentEvent, variable)) {
                    count.set(count.fvalue() + 1);
                    return;
                }
                
                // The config-match path needs the variable's value to be a model config; any other
                // value is logged and not counted.
                IValue argValue = ((Variable) arg).getValue();
                if ( ! (argValue instanceof IModelConfig<?> )) {
                    Gdx.app.error("com.ixrefen.scienceengine", "Unexpected - variable is not model config: " + ((Variable) arg).name());
                    return;
                }
                @SuppressWarnings("unchecked")
                IModelConfig<Object> ruleConfig = (IModelConfig<Object>) argValue;
                if ( RulesProcessor.isConfigEventMatch(currentEvent, variable, ruleConfig)) {
                    count.set(count.fvalue() + 1);
                }
            }
        });
        aggregators.put("Sum", new AggregatorImpl() {
            public void init(IValue sum) {
                sum.set(0);            
            }
            public void visit(IValue sum, float value, IExpr arg) {
                sum.set(sum.fvalue() + value);
            }
        });
    }

    /**
     * Callers get a read-only view, so the set of aggregators cannot be changed from outside.
     */
    public Map<String, IFunction<Float>> getFunctions() {
        return Collections.unmodifiableMap(aggregators);
    }

    private abstract class AggregatorImpl implements IFunction<Float> {
        public int arity() { return 1; }
        // Without a current event the aggregate is reset; otherwise the event is folded in
        public Float eval(IValue aggregate, IExpr... args) {
            if (science2DRules.getCurrentEvent() == null) {
                init(aggregate);
            } else {
                visit(aggregate, args[0].fvalue(), args[0]);
            }
            // Returns the updated running value, so the aggregate can be used directly inside an
            // expression.
            return aggregate.fvalue();
        }
        abstract void init(IValue aggregate);
        abstract void visit(IValue aggregate, float value, IExpr expr);
        public IExpr.Type getType() {
            return IExpr.Type.FLOAT;
        }
    }
}
