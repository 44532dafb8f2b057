/*
 * Settings for one graph: axis titles, axis expression strings, axis ranges, a display name and a
 * graph type. Two configs are equal when their type and both expression strings match; titles,
 * ranges and name are ignored.
 */
package com.ixrefen.scienceengine.core.model.graph;

public class GraphConfig {
    public String xAxisTitle;
    public String xAxisStr;
    public float xMin;
    public float xMax;
    
    public String yAxisTitle;
    public String yAxisStr;
    public float yMin;
    public float yMax;
    
    public String name;
    public GraphType graphType;
    
    /**
     * The display name serves as the text form, for example in a list of choices.
     */
    public String toString() {
        return name;
    }
    public boolean equals(Object other) {
        if (other instanceof GraphConfig) {
            GraphConfig that = (GraphConfig) other;
            return this.graphType == that.graphType &&
                    this.xAxisStr.equals(that.xAxisStr) && this.yAxisStr.equals(that.yAxisStr);
        }
        return false;
    }
}
