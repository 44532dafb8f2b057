package com.ixrefen.scienceengine.core.model.graph;

import com.ixrefen.scienceengine.core.rules.lang.IExpr;
import com.ixrefen.scienceengine.core.rules.lang.Parser;

/**
 * Series of data for a graph
 * If Expression is of type vector, then generates multivalued series, where dimension size is
 * determined by non NaN values in the expression on initialization
 * 
 */
public class DataSeries {
    private final float[] values; // vector of x or y values
    private int len;  // current length
    private int dim; // valid only for multi-valued function like a vector/tuple

    public final Parser.Lambda function; // expression for l-hand value
    public final String exprStr; // expression in text
    
    public DataSeries(Parser.Lambda function, String exprStr, int len) {
        dim = 1;
        this.function = function;
        this.exprStr = exprStr;
        this.len = len;
        // The dimension is the count of non-NaN components in the vector's value at construction
        // time, so a component that is NaN then is dropped for the life of the series.
        if (function.getExpr().getType() == IExpr.Type.VECTOR) {
            float[] vvalue = function.vvalue();
            dim = 0;
            for (float f : function.vvalue()) {
                if (!Float.isNaN(f)) dim++;
            }
            // Vector data is stored flat, with the dim components of sample i at dim*i to
            // dim*i+dim-1; for example, dim 2 and len 3 give six floats.
            values = new float[dim * len];          
            reset(vvalue);
        } else {
            values = new float[len];
            // Scalar slots start as NaN so that consumers can tell a slot that was never sampled
            // from one that was.
            reset();
        }
    }

    public int getDimension() {
        return dim;
    }

    public void set(int index, float y) {
        values[index] = y;
    }

    /**
     * Only the first dim entries of y are copied, so y must hold at least dim values.
     */
    public void set(int index, float[] y) {
        for (int k = 0; k < dim; k++) {
            values[dim * index + k] = y[k];
        }
    }

    public int getLength() {
        return len;
    }

    /**
     * The length never exceeds the storage size; once the series is full, further calls leave it
     * unchanged.
     */
    public void incrementLength() {
        if (len < values.length) len++;
    }

    public void resetLength() {
        this.len = 0;
    }
    
    private void reset() {
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.NaN;
        }
    }

    /**
     * Only the first len samples are filled with the initial vector, and each sample gets one copy
     * of it per component.
     */
    private void reset(float[] initVal) {
        for (int i = 0; i < len; i++) {
            for (int k = 0; k < dim; k++) {
                values[dim * i + k] = initVal[k];
            }
        }
    }

    public float get(int index) {
        return values[index];
    }

    /**
     * The index i selects the component within the sample and must be below dim.
     */
    public float get(int index, int i) {
        return values[dim * index + i];
    }
}
