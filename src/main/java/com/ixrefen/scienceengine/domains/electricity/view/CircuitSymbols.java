package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.IComponentType;

/**
 * Maps component type names onto an atlas image laid out as an 8-row by 3-column grid of symbols.
 */
public class CircuitSymbols {

    /**
     * Row and column here must match the layout of the image; names are compared exactly against
     * componentType.name().
     */
    private static String[][] symbols = {
        {"Heater", "Loudspeaker", "Battery"},
        {"Thermistor", "Microphone", "Battery of cells"},
        {"LDR", "Electric Bell", "DC PowerSupply"},
        {"Relay", "Ground", "AC Power Supply"},
        {"Diode", "Motor", "Transformer"},
        {"LED", "Generator", "Ammeter"},
        {"Lightbulb", "Switch", "Milliammeter"},
        {"Resistor", "Variable Resistor", "Voltmeter"},
    };
    private TextureRegion circuitSymbolsArray = AbstractLearningGame.getTextureRegion("circuitsymbols.png");
    private TextureRegion[][] circuitSymbols;

    public CircuitSymbols() {
        // Smooth scaling of the symbols
        circuitSymbolsArray.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // split into 8 x 3 grid
        circuitSymbols = circuitSymbolsArray.split(circuitSymbolsArray.getRegionWidth() / 3, 
                circuitSymbolsArray.getRegionHeight() / 8);
    }

    /**
     * Get the texture region for the symbol whose name matches the component type.
     * @param componentType type of the component
     * @return the texture region for the component type, or null if there is none
     */
    public TextureRegion getTextureRegion(IComponentType componentType) {
        // This is a linear search over all 24 cells, and the first match wins.
        String name = componentType.name();
        for (int categoryId = 0; categoryId < 8; categoryId++) {
            for (int symbolId = 0; symbolId < 3; symbolId++) {
                if (symbols[categoryId][symbolId].equals(name)) {
                    return circuitSymbols[categoryId][symbolId];
                }
            }
        }
        return null;
    }
}
