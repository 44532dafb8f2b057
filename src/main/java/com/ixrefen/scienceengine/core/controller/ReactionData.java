/*
 * Serializable data holder; the actor name arrays start empty, not null, so loops over them need
 * no check.
 */
package com.ixrefen.scienceengine.core.controller;

import java.io.Serializable;

/**
 * A reaction as given in tutor data: names of the reactant and product actors.
 */
public class ReactionData implements Serializable {
	public String name;
	public float rate;
	public String[] reactants = new String[0];
	public String[] products = new String[0];
}
