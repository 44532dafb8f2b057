package com.ixrefen.scienceengine.core.model.graph;

public enum GraphType {
    /**
     * Each value is the number of slots allocated in the data series for that graph type.
     */
    PLine(200), // Periodic Line graph
    Line(200),  // aperiodic line graph
    Point(1000),
    QuantizedRange(10), // range is quantized - some values get lost
    QuantizedRangeMax(10), // range is quantized but values kept are somehow aggregated such as max
    SampleDuration(1000);
    public final int length;

    GraphType(int length) {
        this.length = length;
    }
}
