/*
 * Keeps the graph configs whose axis expressions parse. For the one selected config, it owns an x
 * and a y DataSeries that doSample fills from the bound expressions. setGraphConfig parses and
 * binds both expressions for a tutor and sizes the series from the graph type. It must run before
 * doSample, getCurrentStart or getNumValues, which read the selected config and its series.
 * Line-like types write into a ring buffer through the shared index, SampleDuration appends until
 * a time window ends, and the quantized types place samples into buckets chosen by x;
 * sampleInterval limits how often any of them stores.
 */
package com.ixrefen.scienceengine.core.model.graph;

import com.badlogic.gdx.Gdx;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.rules.RulesProcessor;
import com.ixrefen.scienceengine.core.rules.lang.Parser;
import com.ixrefen.scienceengine.tutor.ITutor;

import java.util.ArrayList;
import java.util.List;

public class GraphModel {
    public static final String NAME = "Graph";
    
    private final List<GraphConfig> graphConfigs;
    private GraphConfig graphConfig;
    private RulesProcessor rulesProcessor;

    private DataSeries xSeries;
    private DataSeries ySeries;
    
    /**
     * End of the current SampleDuration window in game time, set by setSampleDuration.
     */
    private float sampleUptoTime;
    private float lastSampleTime;
    private float sampleInterval; // skip some samples to reduce granularity
    /**
     * For ring types this is the slot written last, and for SampleDuration the next slot to fill.
     * setGraphConfig starts it at len-1 so that the first ring write wraps to slot 0.
     */
    private int index;
    private float sampleDuration;
    
    public GraphModel(RulesProcessor rulesProcessor) {
        graphConfigs = new ArrayList<>();
        this.sampleUptoTime = 0;
        lastSampleTime = 0;
        sampleInterval = 0.1f;
        this.rulesProcessor = rulesProcessor;
    }
    
    /**
     * Adds a sample.
     */
    public void doSample() {
        float now = AbstractLearningGame.getTime();
        // Nothing is sampled without a selected config, or once a SampleDuration window has passed
        // its end time.
        if (!isActive() || graphConfig.graphType == GraphType.SampleDuration && now > sampleUptoTime)
            return;
        // Both expressions are evaluated before the rate check, so they run on every call, even
        // when no sample is stored.
        final float x = xSeries.function.fvalue();
        final float y = ySeries.function.fvalue();
        // Keeps at most one sample per interval: with an interval of 0.1 and the last sample at
        // 2.0, calls before 2.1 are dropped.
        if (now < lastSampleTime + sampleInterval) return;
        lastSampleTime = now;
        switch (graphConfig.graphType) {
        case Point:
        case Line:
        case PLine:
            // The index advances before the write: for Line it starts at 199, so (199+1)%200 puts
            // the first sample in slot 0, and the 201st sample overwrites slot 0 again.
            index = (index + 1) % xSeries.getLength();
            xSeries.set(index, x);
            // A vector-valued y expression stores dim consecutive floats per sample, taken from
            // its current vector value.
            if (ySeries.getDimension() > 1) {
                ySeries.set(index, ySeries.function.vvalue());                
            } else {
                ySeries.set(index, y);
            }
            break;
        case SampleDuration:
            // Writing stops once the type's fixed length is reached; until then each sample also
            // grows both series lengths by one, from the zero set in setSampleDuration.
            if (index >= graphConfig.graphType.length) break;
            xSeries.set(index, x);
            if (ySeries.getDimension() > 1) {
                ySeries.set(index, ySeries.function.vvalue());                
            } else {
                ySeries.set(index, y);
            }
            index++;
            xSeries.incrementLength();
            ySeries.incrementLength();
            break;
        case QuantizedRange: {
            // The x value picks a bucket across the range: with xMin 0, xMax 9 and length 10, x
            // equal to 4.5 maps to (4.5*10/10) giving bucket 4. Buckets outside the range are
            // skipped.
            int index = (int) ((x - graphConfig.xMin)*xSeries.getLength()/(graphConfig.xMax - graphConfig.xMin + 1));
            if (index >= 0 && index < xSeries.getLength()) {
                xSeries.set(index, Float.isNaN(xSeries.get(index))? y: Math.min(xSeries.get(index), y));
                ySeries.set(index, y);
            }
            break;
        }
        // Buckets are chosen as in QuantizedRange, but y keeps the largest value seen per bucket.
        // NaN marks an empty bucket, so the first sample in a bucket is stored as is.
        case QuantizedRangeMax: {
            int index = (int) ((x - graphConfig.xMin)*xSeries.getLength()/(graphConfig.xMax - graphConfig.xMin + 1));
            if (index >= 0 && index < xSeries.getLength()) {
                xSeries.set(index, Float.isNaN(xSeries.get(index))? y: Math.min(xSeries.get(index), y));
                ySeries.set(index, Float.isNaN(ySeries.get(index))? y: Math.max(ySeries.get(index), y));
            }
            break;
        }
        default:
            break;
        }

    }
    
    /**
     * Acts only for SampleDuration graphs and requires a selected config. It opens a window from
     * now for the given duration, restarts filling at slot 0 and empties both series.
     */
    public void setSampleDuration(float sampleDuration) {
        if (graphConfig.graphType == GraphType.SampleDuration) {
            this.sampleDuration = sampleDuration;
            this.sampleUptoTime = AbstractLearningGame.getTime() + sampleDuration;
            index = 0;
            if (xSeries != null) {
                xSeries.resetLength();
                ySeries.resetLength();
            }
        }
    }
    
    public float getSampleDuration() {
		return sampleDuration;
	}
    
	public boolean isAvailable() {
        return graphConfigs.size() > 0;
    }
    
    public boolean isActive() {
        return isAvailable() && graphConfig != null;
    }
    
    public GraphConfig[] getGraphConfigs() {
        return graphConfigs.toArray(new GraphConfig[0]);
    }
    
    /**
     * Gives the ring slot of the oldest shown value. With length 200, index 5 and 200 values,
     * (5-199+200)%200 gives 6, the slot after the newest. With index 4 and 5 values it gives 0.
     * SampleDuration always starts at 0.
     */
    public int getCurrentStart() {
        if (graphConfig.graphType == GraphType.SampleDuration) return 0;
        return (index - (getNumValues() - 1) + xSeries.getLength()) % xSeries.getLength();
    }
    
    /**
     * Returns -1 for any graph type that the switch does not list.
     */
    public int getNumValues() {
        int num = -1;
        switch (graphConfig.graphType) {
        case Point:
        case PLine:
        case Line:
        case SampleDuration:
            num = xSeries.getLength();
            // A NaN in the last slot means the ring has not yet wrapped, so only slots 0 to index
            // hold data: index 4 gives 5 values.
            if (num > 0 && Float.isNaN(xSeries.get(num-1))) {
                num = (index + 1) % num; // reset in process
            }
            break;
        case QuantizedRange:
        case QuantizedRangeMax:
            num = xSeries.getLength();
            break;
        default:
            break;
        }
        return num;
    }
    
    /**
     * The config is registered only if both axis strings parse to valid lambdas and no equal
     * config, meaning the same type and expressions, is already present. On a parse exception the
     * error is logged and the config is not added.
     */
    public void addGraphConfig(GraphConfig graphConfig) {
        try {
            Parser.Lambda xAxis = rulesProcessor.parse(graphConfig.xAxisStr, null);
            Parser.Lambda yAxis = rulesProcessor.parse(graphConfig.yAxisStr, null);
            if (xAxis == null || !xAxis.isValid() || yAxis == null || !yAxis.isValid()) {
                return;
            }
            
            if (!graphConfigs.contains(graphConfig)) {
                graphConfigs.add(graphConfig);
            }
        } catch (RuntimeException e) {
            Gdx.app.error("com.ixrefen.scienceengine", "Could not parse expression: " + graphConfig.xAxisStr + " " + graphConfig.yAxisStr);
            e.printStackTrace();
        }
    }
    
    /**
     * Selects a config, or clears the selection on null. Both expressions are parsed again and
     * bound against the active tutor, then new series replace the old ones, so earlier samples are
     * discarded.
     */
    public void setGraphConfig(ITutor activeTutor, GraphConfig graphConfig) {
        this.graphConfig = graphConfig;
        if (graphConfig == null) return;
        int len = 0;
        Parser.Lambda xAxis = null;
        Parser.Lambda yAxis = null;
        try {
            xAxis = rulesProcessor.parse(graphConfig.xAxisStr, null);
            yAxis = rulesProcessor.parse(graphConfig.yAxisStr, null);
            if (xAxis == null || !xAxis.isValid() || yAxis == null || !yAxis.isValid()) {
                return;
            }
        } catch (RuntimeException e) {
            Gdx.app.error("com.ixrefen.scienceengine", "Could not parse expression: " + graphConfig.xAxisStr + " " + graphConfig.yAxisStr);
            e.printStackTrace();
        }
        len = graphConfig.graphType.length;
        rulesProcessor.bind(xAxis, activeTutor, false);
        rulesProcessor.bind(yAxis, activeTutor, false);
        if (graphConfig.graphType == GraphType.QuantizedRange ||
                graphConfig.graphType == GraphType.QuantizedRangeMax) {
            // Quantized graphs get one bucket per whole unit of the x range, capped at the type
            // length: xMin 0 and xMax 4 give min(10, 4+1) = 5 buckets.
            len = Math.min(len, Math.round(graphConfig.xMax - graphConfig.xMin) + 1);
            xSeries = new DataSeries(xAxis, graphConfig.xAxisStr, len);
            ySeries = new DataSeries(yAxis, graphConfig.yAxisStr, len);
        } else {
            xSeries = new DataSeries(xAxis, graphConfig.xAxisStr, len);
            ySeries = new DataSeries(yAxis, graphConfig.yAxisStr, len);          
        }
        index = len-1;
    }
    
    public DataSeries getXAxisSeries() {
        return xSeries;
    }
    
    public DataSeries getYAxisSeries() {
        return ySeries;
    }
    
    /**
     * Only deselects the config, so isActive turns false and doSample does nothing. The registered
     * configs and the last series are kept.
     */
    public void reset() {
        graphConfig = null;
    }

    public GraphConfig getGraphConfig() {
        return graphConfig;
    }

    /**
     * This is measured in the same time units as AbstractLearningGame.getTime. An interval of 0
     * lets every call store a sample.
     */
    public void setSampleInterval(float sampleInterval) {
        this.sampleInterval = sampleInterval;
    }

    public float getSampleInterval() {
        return sampleInterval;
    }
}
