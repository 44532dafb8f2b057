/*
 * Sets up a circuit-repair challenge. When the stage is prepared, it removes one randomly chosen
 * connector from the model's circuit and wires two random terminals together instead. It then
 * notifies the model so that views redraw the changed circuit. Rule data, when present, is read
 * from JSON into a RuleData.
 */
package com.ixrefen.scienceengine.domains.electricity.tutor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.core.model.circuits.Connector;
import com.ixrefen.scienceengine.core.model.circuits.ITerminal;
import com.ixrefen.scienceengine.core.rules.RuleData;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.worker.KnowledgeUnit;

import java.util.List;

public class CircuitFixer extends KnowledgeUnit {

    public CircuitFixer(ITutor.ITutorType tutorType, Topic topic, AbstractTutorGroup parentTutor,
            TutorData tutorData) {
        super(tutorType, topic, parentTutor, tutorData);
    }

    /**
     * Returns null for a missing rule; otherwise a fresh Json reader deserializes the value into a
     * RuleData.
     */
    protected RuleData getRuleData(JsonValue rule) {
        return rule == null ? null : new Json().readValue(RuleData.class, rule);
    }

    @Override
    public void prepareStage() {
        // The base setup runs first, so the rewiring acts on the circuit as the base stage
        // preparation leaves it.
        super.prepareStage();
        Circuit circuit = getScience2DController().getModel().getCircuit();
        List<Connector> connectors = circuit.getConnectors();
        Connector connector = connectors.get(Rand.random(connectors.size() - 1));
        // Remove the connector
        circuit.removeBranch(connector);
        Gdx.app.log("com.ixrefen.scienceengine", "Removing: " + connector);
        // Add a new random connection
        int numTerminals = circuit.getTerminals().size();
        ITerminal terminal1, terminal2;
        // Draws terminal pairs until one is acceptable: the two ends must sit on different circuit
        // elements, and the pair must not be the removed connector's terminals in either order.
        // Because || short-circuits, addConnection is attempted only for such a pair, and a null
        // result sends the loop round again.
        do {
            terminal1 = circuit.getTerminals().get(Rand.random(numTerminals-1));
            terminal2 = circuit.getTerminals().get(Rand.random(numTerminals-1));
        } while (terminal2.getCircuitElement() == terminal1.getCircuitElement()
                || connector.getTerminal(0) == terminal1 && connector.getTerminal(1) == terminal2
                || connector.getTerminal(0) == terminal2 && connector.getTerminal(1) == terminal1
                || circuit.addConnection(terminal1, terminal2) == null);
        Gdx.app.log("com.ixrefen.scienceengine", "Adding: " + terminal1 + " " + terminal2);
        getScience2DController().getModel().notifyCircuitChange(null);
    }

}
