/*
 * Fixes, for each core tutor kind, its category, its card order, whether it is a manager, its
 * success and failure points and its texture. The getters only return these values, and getTopic
 * always returns Topic.ROOT. toString gives the localized name under the key "Name." plus the
 * constant name, such as "Name.MCQ". name() stays the bare identifier.
 */
package com.ixrefen.scienceengine.tutor;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;

/**
 * The core tutor types; the "type" of a tutor in the tutor json names one of these (or a type of
 * a domain). Managers are groups whose children are tutors.
 */
public enum TutorType implements ITutor.ITutorType {
	Root(ITutor.Category.None, ITutor.Order.Learn, true, 0, 0, "core/blank"),
	Guide(ITutor.Category.Learn, ITutor.Order.Learn, true, 0, 0, "core/learn"),
	/**
	 * Only the leaf worker kinds (KnowledgeUnit, ParameterProber, Abstractor, AssociativeTable,
	 * Prober and MCQ) carry points: 100 on success and 50 on failure. Every other kind has 0.
	 */
	KnowledgeUnit(ITutor.Category.Learn, ITutor.Order.Learn, false, 100, 50, "core/learn"),
	Video(ITutor.Category.Learn, ITutor.Order.Video, false, 0, 0, "core/video"),
	Application(ITutor.Category.Apply, ITutor.Order.Application, true, 0, 0, "core/challenge"),
	Challenge(ITutor.Category.Apply, ITutor.Order.Challenge, true, 0, 0, "core/challenge"),
	Assignment(ITutor.Category.Apply, ITutor.Order.Challenge, true, 0, 0, "core/challenge"),
	Array(ITutor.Category.Apply, ITutor.Order.Challenge, true, 0, 0, "core/challenge"),
	Repeater(ITutor.Category.Apply, ITutor.Order.Challenge, true, 0, 0, "core/challenge"),
	ParameterProber(ITutor.Category.Apply, ITutor.Order.Challenge, false, 100, 50, "core/challenge"),
	Abstractor(ITutor.Category.Apply, ITutor.Order.Challenge, false, 100, 50, "core/challenge"),
	AssociativeTable(ITutor.Category.Apply, ITutor.Order.Challenge, false, 100, 50, "core/challenge"),
	Prober(ITutor.Category.Apply, ITutor.Order.Challenge, false, 100, 50, "core/challenge"),
	Play(ITutor.Category.Apply, ITutor.Order.Play, true, 0, 0, "core/play"),
	MCQ(ITutor.Category.Test, ITutor.Order.Review, false, 100, 50, "core/review"),
	Reviewer(ITutor.Category.Test, ITutor.Order.Review, true, 0, 0, "core/review"),
	/**
	 * Order.Preview is the last Order value, so ITutor.Comparator puts Preview after every other
	 * card.
	 */
	Preview(ITutor.Category.None, ITutor.Order.Preview, false, 0, 0, "core/preview-play"),
	Referrer(ITutor.Category.None, ITutor.Order.Learn, false, 0, 0, "core/blank");

	private final ITutor.Category category;
	private final ITutor.Order order;
	private final boolean isManager;
	private final int successPoints;
	private final int failurePoints;
	private final String textureName;

	private TutorType(ITutor.Category category, ITutor.Order order, boolean isManager,
			int successPoints, int failurePoints, String textureName) {
		this.category = category;
		this.order = order;
		this.isManager = isManager;
		this.successPoints = successPoints;
		this.failurePoints = failurePoints;
		this.textureName = textureName;
	}

	@Override
	public String toString() {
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
	public ITutor.Category getCategory() {
		return category;
	}

	@Override
	public boolean isManager() {
		return isManager;
	}

	@Override
	public Topic getTopic() {
		// Core types belong to no domain topic, so every one reports the root topic.
		return Topic.ROOT;
	}

	@Override
	public ITutor.Order getOrder() {
		return order;
	}
}
