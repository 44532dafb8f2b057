/*
 * Keeps strokes as a list of point lists: beginSequence always opens a new stroke, and addPoint
 * appends to the newest one.
 */
package com.ixrefen.scienceengine.core.model;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * A body holding the user's strokes, each a sequence of points in model units relative to the
 * body's actor.
 */
public class Drawing extends Science2DBody {
	private final List<List<Vector2>> pointSequences = new ArrayList<List<Vector2>>();

	public Drawing(IScience2DModel model, String name, IComponentType componentType,
			float x, float y, float angle) {
		super(model, name, componentType, x, y, angle);
	}

	public List<List<Vector2>> getPointSequences() {
		return pointSequences;
	}

	/** Starts a new stroke at the point. */
	public void beginSequence(float x, float y) {
		pointSequences.add(new ArrayList<Vector2>());
		addPoint(x, y);
	}

	/** Continues the current stroke. */
	public void addPoint(float x, float y) {
		// With no stroke yet, a point opens one instead of failing, so addPoint may come before
		// any beginSequence.
		if (pointSequences.isEmpty()) {
			pointSequences.add(new ArrayList<Vector2>());
		}
		// A new Vector2 per point, so stored points never share state.
		pointSequences.get(pointSequences.size() - 1).add(new Vector2(x, y));
	}
}
