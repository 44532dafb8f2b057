package com.ixrefen.scienceengine.core.model;

import com.badlogic.gdx.math.Vector3;
import com.ixrefen.scienceengine.core.model.circuits.ITerminal;

/**
 * Interface to a part of a circuit.
 */
public interface ICircuit {
    
    /**
     * Common contract for circuit parts; terminals are addressed by index and opposite() gives the
     * terminal at the other end of the element.
     */
    public interface CircuitElement {
        String name();
        /**
         * Position of terminal i in the same 3D coordinates used for bodies.
         */
        Vector3 getTerminalPosition(int i);
        ITerminal getTerminal(int i);
        /**
         * Meaningful only for a terminal of this element; check hasTerminal first when unsure.
         */
        ITerminal opposite(ITerminal terminal);
        boolean hasTerminal(ITerminal terminal);
        /**
         * Elements that are not active are presumably left out of circuit evaluation.
         */
        boolean isActive();
    }

    /**
     * A Source of electromotive force - just knows its current.
     * Supports the getCurrent method.
     */
    public interface Source extends CircuitElement {
        /**
         * Current supplied by this source, read when currents are computed.
         */
        public float getCurrent();
    }

    /**
     * A Sink that consumes current.
     * The current flowing through this sink is written via setCurrent().
     */
    public interface Sink extends CircuitElement {
        /**
         * Receives the current computed for this sink; the sink does not compute it itself.
         */
        public void setCurrent(float current);
    }

    /** 
     * A wave - singleStep(position, velocity)
     *
     */
    public interface Wave extends CircuitElement {
        /**
         * Advances the wave one step using the given position and velocity.
         */
        public void singleStep(Vector3 position, Vector3 velocity);
    }
}
