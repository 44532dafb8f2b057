/*
 * Holds one molecule's position, velocity and acceleration, starting with a randomized velocity
 * and zero acceleration, and links to the next molecule in the same cell.
 */
package com.ixrefen.scienceengine.domains.statesofmatter.model;

import com.ixrefen.scienceengine.core.utils.Rand;

public class Molecule {
    public float x, y;          // position
    public float vx, vy;        // velocity
    public float ax, ay;        // acceleration
    public Molecule nextMoleculeInCell;
    
    Molecule(float x, float y) {
        this.x  = x;
        this.y  = y;
        vx = Rand.random() - .5f;
        vy = Rand.random() - .5f;
        ax = 0;
        ay = 0;
    }
}
