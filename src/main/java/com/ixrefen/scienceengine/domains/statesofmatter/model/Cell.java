/*
 * Holds one Molecule reference, read and written through a public field.
 */
package com.ixrefen.scienceengine.domains.statesofmatter.model;

public class Cell {
    public Molecule firstMolecule;
}
