/*
 * Lists the two waves tutors and the fixed settings each carries: category, order, success and
 * failure points, and texture name. The getters return those values, the topic is always Waves,
 * and neither type reports itself as a manager.
 */
package com.ixrefen.scienceengine.domains.waves.tutor;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.tutor.ITutor.Category;
import com.ixrefen.scienceengine.tutor.ITutor.ITutorType;
import com.ixrefen.scienceengine.tutor.ITutor.Order;

public enum TutorType implements ITutorType {
	/**
	 * Arguments follow the constructor order: category, order, success points 100, failure points
	 * 50, texture name.
	 */
	AntinodeProber(Category.Apply, Order.Challenge, 100,  50, "home/challenge"),
	WaveLengthProber(Category.Apply, Order.Challenge, 100,  50, "home/challenge"),
	;

    private final Category category;
    private final int successPoints, failurePoints;
    private final String textureName;
	private final Order order;

    private TutorType(Category category, Order order, int successPoints, int failurePoints, String textureName) {
    	this.category = category;
    	this.successPoints = successPoints;
        this.failurePoints = failurePoints;
        this.textureName = textureName;
		this.order = order;
    }
    
    @Override
    public String toString() {
        // The display name comes from the message bundle, e.g. key Name.AntinodeProber for the
        // first constant.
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
		return Topic.Waves;
	}

	@Override
	public Order getOrder() {
		return order;
	}

}
