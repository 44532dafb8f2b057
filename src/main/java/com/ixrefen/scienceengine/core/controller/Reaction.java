/*
 * Describes one reaction config body: the rate is fixed at construction, while the reactant and
 * product actors are appended afterwards through addReactant and addProduct, in any order and with
 * duplicates kept.
 */
package com.ixrefen.scienceengine.core.controller;

import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.view.Science2DActor;

import java.util.ArrayList;
import java.util.List;

/**
 * A reaction turning reactant actors into product actors, at a rate (a probability per attempt).
 * Rules hear it as "<name>.Reaction".
 */
public class Reaction extends AbstractConfigBody {
	private final float rate;
	private final List<Science2DActor> reactants = new ArrayList<Science2DActor>();
	private final List<Science2DActor> products = new ArrayList<Science2DActor>();

	public Reaction(IScience2DModel science2DModel, String name, float rate) {
		super(science2DModel, name);
		this.rate = rate;
	}

	public float getRate() {
		return rate;
	}

	public void addReactant(Science2DActor reactant) {
		reactants.add(reactant);
	}

	public void addProduct(Science2DActor product) {
		products.add(product);
	}

	/**
	 * Returns the live list, not a copy, so changes the caller makes change the reaction itself.
	 */
	public List<Science2DActor> getReactants() {
		return reactants;
	}

	public List<Science2DActor> getProducts() {
		return products;
	}
}
