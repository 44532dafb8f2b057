/*
 * Wraps a libGDX particle emitter so that each particle is a cloned science actor placed in a
 * "Particles" group under the view's activity group, rather than a plain sprite. The emitter loads
 * its settings from the reader, then creates a particle by cloning the template actor through the
 * controller and adding the clone to the group. Each particle copies the emitter's first few
 * transform changes onto its actor, and every respawn through setBounds resets the actor's body
 * and restarts that count. Drawing and bounds are taken from the actor, not the sprite.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.Science2DBody;

import java.io.BufferedReader;
import java.io.IOException;

public class ActorParticleEmitter extends ParticleEmitter {
    private com.badlogic.gdx.scenes.scene2d.Group particles;
    private Science2DActor actor;
    private IScience2DController science2DController;

    public ActorParticleEmitter(BufferedReader reader, Science2DActor actor, IScience2DController science2DController) throws IOException {
        super(reader);
        this.particles = new Group();
        // One blank sprite is installed so that newParticle has a sprite to pass in; a particle's
        // look comes from its actor, not from this sprite.
        setSprites(new Array<>(new Sprite[] {new Sprite()}));
        this.science2DController = science2DController;
        this.actor = actor;
        // The view must hold a Group named "$ActivityGroup", or the cast or the addActor call
        // fails.
        Group activityGroup = (Group)science2DController.getView().findActor("$ActivityGroup");
        activityGroup.addActor(particles);
        particles.setName("Particles");
        particles.setPosition(0, 0);
    }

    public void setVisible(boolean visible) {
        particles.setVisible(visible);
    }

    @Override
    public void setMaxParticleCount(int maxParticleCount) {
        super.setMaxParticleCount(maxParticleCount);
        // particles is still null while the superclass constructor runs, before this constructor
        // creates the group. Later calls drop every existing clone from the controller and the
        // group, and newParticle makes fresh ones on demand.
        if (particles != null) {
            for (Actor p : particles.getChildren()) {
                science2DController.removeActor(p);
            }
            particles.clear();
        }
    }


    @Override
    public void draw(Batch batch) {
        super.draw(batch);
    }

    @Override
    protected Particle newParticle(Sprite sprite) {
        // A new clone per particle, so each particle moves and is drawn as its own actor.
        Science2DActor actorClone = science2DController.cloneScienceActor(actor, false);
        ActorParticle actorParticle = new ActorParticle(sprite, actorClone, actor);
        particles.addActor(actorClone);
        return actorParticle;
    }

    public static class ActorParticle extends ParticleEmitter.Particle {
        private Science2DActor science2DActor;
        private Science2DActor template;
        /**
         * Counts transform calls since the last respawn; only calls made while it is 0 or 1 reach
         * the actor, so two calls pass through and the emitter's later per-frame updates do not.
         */
        private short numUpdates;
        private static final int INIT_UPDATES = 1;
        private Rectangle bounds;

        public ActorParticle(Sprite sprite, Science2DActor actor, Science2DActor science2DActorTemplate) {
            super(sprite);
            this.science2DActor = actor;
            this.template = science2DActorTemplate;
            sprite.setSize(1,1);
        }

        public void setScale (float scaleXY) {
            super.setScale(scaleXY);
            // Post-increment: the check uses the old count, so counts 0 and 1 forward the scale
            // and count 2 onwards does not.
            if (numUpdates++ <= INIT_UPDATES) science2DActor.setScale(scaleXY);
        }

        public void setScale (float scaleX, float scaleY) {
            super.setScale(scaleX, scaleY);
            if (numUpdates++ <= INIT_UPDATES) science2DActor.setScale(scaleX, scaleY);
        }

        public void setRotation (float degrees) {
            super.setRotation(degrees);
            if (numUpdates++ <= INIT_UPDATES) {
                science2DActor.setRotation(degrees);
                // Rotating changes the actor's placement, so its position is recomputed from view
                // coordinates each time a rotation is passed on.
                science2DActor.setPositionFromViewCoords(false);
            }
        }

        public void rotate (float degrees) {
            super.rotate(degrees);
            if (numUpdates++ <= INIT_UPDATES) {
                science2DActor.rotateBy(degrees);
                science2DActor.setPositionFromViewCoords(false);
            }
        }

        /**
         * Called each time the emitter spawns or respawns this particle: it moves the actor to the
         * spawn point, gives it the template's z, and resets its state.
         */
        public void setBounds (float x, float y, float width, float height) {
            super.setBounds(x, y, width, height);

            science2DActor.setPosition(x,y);
            science2DActor.setPositionFromViewCoords(false);
            science2DActor.setZ(template.getZ());
            reinitialize();
        }

        private void reinitialize() {
            // Resetting the count here lets the next two transform calls after a spawn reach the
            // actor again.
            numUpdates = 0;
            Science2DBody body = science2DActor.getBody();
            body.reset();
            science2DActor.reset();
            // The body is reset first and its configs cloned after the actor reset, so the fresh
            // particle starts from its template's settings.
            body.cloneConfigs();

            science2DActor.setVisible(true);
            if (science2DActor instanceof Science3DActor) {
                // Hide particle after TTL is over
                science2DActor.setColor(null);
                // life is in milliseconds and the action delay in seconds; for example a life of
                // 1500 gives a hide after 1.5 seconds.
                float life = this.life/1000f;
                science2DActor.addAction(Actions.sequence(
                        Actions.delay(life), Actions.visible(false)));
            }
        }

        @Override
        public Texture getTexture() {
            return science2DActor.getTextureRegion().getTexture();
        }

        @Override
        public Rectangle getBoundingRectangle() {
            // One Rectangle is reused, so each call overwrites the object the previous call
            // returned.
            if (bounds == null) bounds = new Rectangle();
            bounds.x = science2DActor.getX();
            bounds.y = science2DActor. getY();
            bounds.width = science2DActor.getWidth();
            bounds.height = science2DActor.getHeight();
            return bounds;
        }

        public void translate (float xAmount, float yAmount) {
            super.translate(xAmount, yAmount);
            if (numUpdates++ <= INIT_UPDATES) {
                science2DActor.moveBy(xAmount, yAmount);
                science2DActor.setPositionFromViewCoords(false);
            }
        }

        @Override
        public void draw(Batch batch) {
            // Actors hidden by the life action are skipped; the emitter's sprite is never drawn.
            if (science2DActor.isVisible()) {
                science2DActor.draw(batch, 1);
            }
        }
    }
}
