/*
 * Limits a float to the range low to high, returning NaN if any argument is NaN.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

public class Clamp {
    public static float clamp(float low, float x, float high) {
      if (Float.isNaN(low) || Float.isNaN(x) || Float.isNaN(high))
        return Float.NaN;
      if (x < low) return low;
      if (x > high) return high;
      return x;
    }
}
