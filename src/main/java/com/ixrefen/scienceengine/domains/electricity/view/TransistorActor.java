/*
 * Draws a transistor in the shared circuit component color, and marks its three terminals with a
 * terminal image centred on each terminal's model position converted to view coordinates.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.model.Transistor;

public class TransistorActor extends Science2DActor {
    /**
     * Scratch vector reused for each terminal conversion, so drawing allocates nothing.
     */
    private Vector3 viewPos = new Vector3();
    private Transistor transistor;
    
    public TransistorActor(Transistor transistor, TextureRegion textureRegion) {
        super(transistor, textureRegion);
        this.transistor = transistor;
        setColor(Fixture.CIRCUIT_COMPONENT_COLOR);
    }

    @Override
    public void drawTerminals(Batch batch) {
        TextureRegion terminal = AbstractLearningGame.getTextureRegion("root/terminal");
        // Exactly three terminals are drawn, so the transistor must supply terminals at indexes 0
        // to 2.
        for (int i = 0; i < 3; i++) {
            Vector3 p = transistor.getTerminal(i).getPosition();
            getModelCoords().modelToView(viewPos.set(p));
            batch.draw(terminal, viewPos.x - TERMINAL_WIDTH / 2, 
                    viewPos.y - TERMINAL_HEIGHT/2,
                TERMINAL_WIDTH, TERMINAL_HEIGHT);
        }
    }

}
