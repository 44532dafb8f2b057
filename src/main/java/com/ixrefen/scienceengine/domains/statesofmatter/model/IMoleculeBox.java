/*
 * Declares what a molecule box simulation exposes: energy, heights, molecules by index, wall
 * force, elapsed simulated time, current phase and a reset.
 */
package com.ixrefen.scienceengine.domains.statesofmatter.model;

public interface IMoleculeBox {
    /** Box dimensions in canonical units. */
    public static final float CANONICAL_WIDTH = 20;
    public static final float CANONICAL_HEIGHT = 20;
    public static final float MAX_HEIGHT = 30;

    public static enum StateOfMatter {
        Solid, Liquid, Gas
    }

    float getEnergy();
    float getHeight();
    float getContentHeight();
    Molecule getMolecule(int i);
    float getWallForce();
    float getSimulatedTime();
    StateOfMatter getState();
    void reset();
}
