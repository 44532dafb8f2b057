/*
 * Defines the electromagnetism tutors as enum constants. Each constant carries a fixed category,
 * order, point values and texture name, and the ITutorType getters return them unchanged. Topic
 * and manager status are the same for every constant, so they are returned directly rather than
 * stored. The display name is looked up in the message bundle each time toString runs.
 */
package com.ixrefen.scienceengine.domains.electromagnetism.tutor;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.tutor.ITutor.Category;
import com.ixrefen.scienceengine.tutor.ITutor.ITutorType;
import com.ixrefen.scienceengine.tutor.ITutor.Order;

/**
 * Each tutor is Apply/Challenge, scoring 100 on success and 50 on failure.
 */
public enum TutorType implements ITutorType {
	FieldMagnitudeProber(Category.Apply, Order.Challenge, 100, 50, "core/challenge"),
	FieldDirectionProber(Category.Apply, Order.Challenge, 100, 50, "core/challenge"),
	;

	private final Category category;
	private final Order order;
	private final int successPoints, failurePoints;
	private final String textureName;

	private TutorType(Category category, Order order, int successPoints, int failurePoints, String textureName) {
		this.category = category;
		this.order = order;
		this.successPoints = successPoints;
		this.failurePoints = failurePoints;
		this.textureName = textureName;
	}

	@Override
	public String toString() {
		// For FieldDirectionProber the key is "Name.FieldDirectionProber", so renaming a constant
		// means renaming its bundle key as well.
		return AbstractLearningGame.getMsg().getMessage("Name." + name());
	}

	@Override
	public int getSuccessPoints() {
		return successPoints;
	}

	@Override
	public int getFailurePoints() {
		return failurePoints;
	}

	@Override
	public String getTextureName() {
		return textureName;
	}

	@Override
	public Category getCategory() {
		return category;
	}

	@Override
	public boolean isManager() {
		return false;
	}

	@Override
	public Topic getTopic() {
		return Topic.Electromagnetism;
	}

	@Override
	public Order getOrder() {
		return order;
	}
}
