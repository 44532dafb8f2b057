/*
 * Renders the model's circuit as a scene2d actor: each frame it picks one of three drawers from
 * the circuit type and asks it to draw every connector whose end elements are active. The sprite
 * batch is ended while the shape renderer works and begun again afterwards, so drawers get a batch
 * that is not drawing. Model-to-view coordinates come from the stage, which must be an
 * IScience2DView.
 */
package com.ixrefen.scienceengine.core.view.circuits;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.circuits.Circuit;
import com.ixrefen.scienceengine.core.model.circuits.Connector;
import com.ixrefen.scienceengine.core.view.IScience2DView;

import java.util.List;

/**
 * Circuit diagram is rendered as wires with currents.
 */
public class CircuitActor extends Actor {
	public static final String NAME = "CircuitActor";
	private IScience2DModel science2DModel;
	private ShapeRenderer shapeRenderer;
	private CircuitDrawer manhattanDrawer;
	private CircuitDrawer directDrawer;
	private SankeyDiagram sankeyDrawer;

	public CircuitActor(IScience2DModel science2DModel) {
		this.science2DModel = science2DModel;
		this.shapeRenderer = AbstractLearningGame.getShapeRenderer();
		this.manhattanDrawer = new ManhattanDrawer(shapeRenderer);
		this.directDrawer = new DirectDrawer(shapeRenderer);
		// The Sankey drawer keeps the circuit object returned at construction time, while the
		// other two drawers get everything they need per call.
		this.sankeyDrawer = new SankeyDiagram(shapeRenderer, science2DModel.getCircuit());
		setName(NAME);
	}

	/**
	 * Throws ClassCastException if the actor sits on a stage that is not an IScience2DView.
	 */
	private ModelCoords getModelCoords() {
		return ((IScience2DView) getStage()).getModelCoords();
	}

	@Override
	public void draw (Batch batch, float parentAlpha) {
		// An inactive circuit, or a type other than the three handled below, draws nothing and
		// leaves the batch untouched.
		if (!science2DModel.getCircuit().isActive()) return;
		Circuit.CircuitType circuitType = science2DModel.getCircuit().getType();
		CircuitDrawer circuitDrawer;
		if (circuitType == Circuit.CircuitType.Direct) {
			circuitDrawer = directDrawer;
		} else if (circuitType == Circuit.CircuitType.Manhattan) {
			circuitDrawer = manhattanDrawer;
		} else if (circuitType == Circuit.CircuitType.Sankey) {
			circuitDrawer = sankeyDrawer;
		} else {
			return;
		}
		// Moving to the end of the parent's children keeps the wires drawn over sibling actors.
		toFront();
		// Batch and shape renderer cannot draw at the same time, so the batch is ended here and
		// begun again at the end. SankeyDiagram begins and ends the batch itself for its labels
		// and relies on it being ended here.
		batch.end();
		shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
		ModelCoords modelCoords = getModelCoords();
		List<Connector> connectors = science2DModel.getCircuit().getConnectors();
		// The animation switch is pushed on every frame before any connection is drawn.
		circuitDrawer.setAnimateCurrent(science2DModel.getCircuit().getAnimateCurrent());
		for (Connector connector : connectors) {
			if (isActive(connector)) {
				circuitDrawer.drawConnection(modelCoords, connector.getCurrent(), connector.getTerminal(0), connector.getTerminal(1), batch);
			}
		}
		batch.begin();
	}

	/**
	 * A connector counts as active when each terminal has no element or an active one; a wire from
	 * a free terminal to an inactive element is skipped.
	 */
	private boolean isActive(Connector connector) {
		ICircuit.CircuitElement startElement = connector.getTerminal(0).getCircuitElement();
		ICircuit.CircuitElement endElement = connector.getTerminal(1).getCircuitElement();
		return (startElement == null || startElement.isActive()) && (endElement == null || endElement.isActive());
	}

}
