/*
 * Defines the electricity tutor type for the circuit-fixing challenge. It carries a category, an
 * order, points for success and failure, and a texture name, always reports Electricity as its
 * topic, and is never a manager.
 */
package com.ixrefen.scienceengine.domains.electricity.tutor;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.tutor.ITutor;

public enum TutorType implements ITutor.ITutorType {
    /**
     * Worth 100 points on success and 50 on failure; the constructor takes its arguments in the
     * order category, order, success, failure, texture.
     */
    CircuitFixer(ITutor.Category.Apply, ITutor.Order.Challenge, 100, 50, "core/challenge"); 

    private final ITutor.Category category;
    private final int successPoints;
    private final int failurePoints;
    private final String textureName;
    private final ITutor.Order order;
    
    private TutorType(ITutor.Category category, ITutor.Order order, int successPoints, int failurePoints, String textureName) {
        this.category = category;
        this.successPoints = successPoints;
        this.failurePoints = failurePoints;
        this.textureName = textureName;
        this.order = order;
    }
    
    @Override
    public String toString() {
        // The display name is a localized message looked up by key, e.g. "Name.CircuitFixer" for
        // this constant.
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
        return false;
    }

    @Override
    public Topic getTopic() {
        return Topic.Electricity;
    }

    @Override
    public ITutor.Order getOrder() {
        return order;
    }
}
