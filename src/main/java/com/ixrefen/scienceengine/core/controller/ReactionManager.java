package com.ixrefen.scienceengine.core.controller;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.model.CoreComponentType;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.rules.Event;
import com.ixrefen.scienceengine.core.rules.RuleData;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.tutor.IDoneCallback;
import com.ixrefen.scienceengine.tutor.ITutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls reactions between chemicals or particles
 */
public class ReactionManager extends Group {
  public static final String NAME = "$ReactionManager";

  private List<Reaction> reactions;
  private IScience2DController science2DController;
  private Vector3 totalMomentum = new Vector3();
  private Vector3 pos = new Vector3();
  private List<Actor> reactants;
  
  @SuppressWarnings("serial")
  public ReactionManager(IScience2DController science2DController) {
    this.science2DController = science2DController;
    reactants = new ArrayList<Actor>();
    reactions = new ArrayList<Reaction>();
    setName(NAME);
  }
    
  public void reset() {
    this.clear();
  }
  
  public void addReaction(ReactionData reactionData) {
    Reaction reaction = null;
    // Reuse an already loaded reaction of the same name
    for (Reaction reaction2 : reactions) {
      if (reaction2.name().equals(reactionData.name)) {
        reaction = reaction2;
        break;
      }
    }
      
    if (reaction == null) {
      reaction = new Reaction(science2DController.getModel(), reactionData.name, reactionData.rate);
      for (String reactant : reactionData.reactants) {
        reaction.addReactant((Science2DActor) getStage().getRoot().findActor(reactant));
      }
      for (String product : reactionData.products) {
        reaction.addProduct((Science2DActor) getStage().getRoot().findActor(product));
      }
      reactions.add(reaction);
    }
  }
  
  // Events occur for emitter
  // > Decay should be an immediate creation of clone (NO dissipation)
  // Collision should wait for dissipation  - TODO: Upset balance
  private void react(Reaction reaction, Science2DBody... reactantBodies) {
    // Rate is a probability in 0..1; a failed roll drops this event and waits for a later Decay or
    // Collision to try again.
    if (Rand.random() > reaction.getRate()) return;  // Try again another time

    // reactants and totalMomentum are fields reused on every call, so they must be reset here
    // before each reaction.
    reactants.clear();
    totalMomentum.set(0, 0, 0);
    Science2DActor reactant = null;
    for (Science2DBody reactantBody : reactantBodies) {
      // Reactants are looked up among visible actors only, so a body already consumed by an
      // earlier reaction stops the whole reaction.
      reactant = (Science2DActor) ScreenUtils.findVisibleActor(getStage().getRoot(), reactantBody.name());
      if (reactant == null) return; // some reactants no longer exist
      totalMomentum.add(reactantBody.getLinearVelocity().scl(reactantBody.getMass()));
      reactants.add(reactant);
    }
    // Now fix up required products - keep the last one for balance.   
    Science2DBody product = null;
    // Reactions with one or two reactants skip the adjacency check; extra reactants are not
    // carried in the event.
    if (reaction.getReactants().size() > 2) {
      // reactants beyond the first 2 must be adjacent to the first
      for (Science2DActor reactant2 : reaction.getReactants().subList(2, reaction.getReactants().size())) {
        pos.set(reactant2.getBody().getPosition()).sub(reactantBodies[0].getPosition());
        // Compares squared distance, so extra reactants must lie within sqrt(75), about 8.66
        // units, of the first reactant's body.
        if (pos.len2() > 75) return;
      }
    }
    for (Science2DActor productTemplate : reaction.getProducts()) {
      Science2DActor productActor = createClone(productTemplate);
      // Every product starts at the first reactant's position and angle.
      productActor.getBody().setPositionAndAngle(
          reactantBodies[0].getPosition(), reactantBodies[0].getAngle());
      if (productActor.getBody().getComponentType() == 
          CoreComponentType.ParticleEffect) {
        // Particle effects hide themselves after 3 seconds, which frees them for reuse by
        // createClone.
        productActor.addAction(Actions.sequence(Actions.delay(3),Actions.visible(false)));
      }
      // TODO: use next action to make it disappear after some time
      // Now we have productActor to use in a moment
      // Copy the required properties
      // TODO: mass or density etc?
      // TODO: take opposite direction of products - leads to divergence - may be a bad idea
      float mass = productActor.getBody().getMass();
      // Massless products keep the default velocity and are never picked as the balancing product,
      // which avoids dividing by zero below.
      if (mass == 0) continue;
      // Heavier products get a larger momentum range but a smaller speed: for mass 4 the range is
      // -200..200, giving at most 50 before the clamp.
      float maxMomentum = (float)(Math.sqrt(mass) * 100);
      float momentumFraction = Rand.random(-maxMomentum, maxMomentum);
      float dir = Rand.random(0, 360);
      product = productActor.getBody();
      // Each velocity component is capped to -5..5, so the momentum actually added may be less
      // than momentumFraction.
      float vX = MathUtils.clamp(momentumFraction * MathUtils.cosDeg(dir) / mass, -5, 5);
      float vY = MathUtils.clamp(momentumFraction * MathUtils.sinDeg(dir) / mass, -5, 5);
      product.setLinearVelocity(vX, vY, 0);
      totalMomentum.sub(vX * mass, vY * mass, 0);
    }

    // Last product to absorb any remaining momentum
    if (product != null) {
      // Divides the momentum left over by the last product's mass to get a velocity, then adds back
      // the random velocity already given to it (whose momentum was taken off with the others).
      totalMomentum.scl(1/product.getMass()).add(product.getLinearVelocity());
      product.setLinearVelocity(totalMomentum);
    }
    

    // Hmm .. should the body fall?
    for (Actor reactantActor: reactants) {
      // Reactants are hidden, not removed, so their actors stay in the stage.
      reactantActor.setVisible(false);
    }
    
    // feedback
    reaction.notifyEvent(CoreParameter.Reaction, true);
  }
  
   /**
    * Creates clone or reuses clone for release.
    * 
    * @param reactant
    * @return clone for release.
    */
  @SuppressWarnings("unchecked")
  private Science2DActor createClone(Science2DActor reactant) {
    // Create or reuse clone
    Science2DActor productClone = null;
    // Check for reusable clone with same type as product
    for (Actor productCloneCandidate: getChildren()) {
      // Only hidden children are candidates for reuse; visible ones are still in play.
      if (!productCloneCandidate.isVisible()) {
        productClone = (Science2DActor) productCloneCandidate;
        // Reuse matches on namebase, so any hidden clone of the same kind serves as this product.
        if (productClone.getBody().namebase().equals(reactant.getBody().namebase())) { 
          productClone.setVisible(true);
          return productClone;
        }
      }
    }
    // Need to clone
    productClone = science2DController.cloneScienceActor(reactant, false);
    addActor(productClone);
    productClone.setVisible(true);
    return productClone;
    
  }

  /**
   * Load reaction rules into the tutor. The structure of the rule is as follows: events : <event>,[ <event> ...] -
   * defines the list of events that will cause this rule to be executed condition:<condition>,[<condition> ...] - holds
   * if ANY of the specified conditions are met results: + defines the list of results to be posted by the controller
   * when events and conditions are met. Events must be very clearly specified by entity name. If there is any generic
   * event such as Collision , it must have condition checking that it is one of the entities of the rule. The code here
   * does NOT check this.
   * 
   * @param tutor - connect to the tutor
   */
  public void loadReactionRules(ITutor tutor) {
    for (Reaction reaction : reactions) {
      // A single-reactant reaction becomes a Decay rule; reactions with no reactants add no rule.
      if (reaction.getReactants().size() == 1) {
        // Decay type rule
        String reactant = reaction.getReactants().get(0).getName();
        RuleData ruleData = new RuleData();
        ruleData.events = reactant + ".Decay()";
        ruleData.type = RuleData.RuleType.System;
        science2DController.getRules().addRule(tutor, ruleData,
            new IDoneCallback<Event>() {
              public void done(Event event) {
                react(reaction, (Science2DBody) event.getBody());
              }
            });
      } else if (reaction.getReactants().size() >= 2) {
        // use first two reactants  - rest must be adjacent
        // Collision type rule
        String reactant1 = reaction.getReactants().get(0).getName();
        String reactant2 = reaction.getReactants().get(1).getName();
        RuleData ruleData = new RuleData();
        // Either of the first two reactants colliding fires the rule; the condition then requires
        // the other body to be one of the pair.
        ruleData.events = reactant1 + ".Collision(Body)," + reactant2
            + ".Collision(Body)";
        ruleData.condition = "Body = " + reactant1 + " or Body = " + reactant2;
        ruleData.type = RuleData.RuleType.System;
        science2DController.getRules().addRule(tutor, ruleData,
            new IDoneCallback<Event>() {
              public void done(Event event) {
                Object obj = event.getArgs()[0];
                // Collisions with anything other than a model config argument are ignored.
                if (obj instanceof IModelConfig) {
                  IModelConfig<?> other = (IModelConfig<?>) obj;
                  // The event's own body is passed first, so adjacency for extra reactants is
                  // measured from whichever body raised the event.
                  react(reaction, (Science2DBody) event.getBody(), (Science2DBody) other.getBody());
                }
              }
            });
      }
    }
  }
}
