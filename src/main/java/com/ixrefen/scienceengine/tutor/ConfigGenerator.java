/*
 * Sets model configurations to random values for an exercise, and picks random probe points that
 * stay clear of excluded on-screen actors. The collection form of generateConfig skips configs
 * that are not permitted and returns true if any single config was generated. The single-config
 * form switches on the config type, sets a random value, then notifies the config's body of the
 * new value. generateProbePoints redraws each point until it lies outside every excluded actor,
 * and redraws the whole set while its first two points are too close. The static vectors
 * localPoint and point2d are shared scratch space that each check overwrites.
 */
package com.ixrefen.scienceengine.tutor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.services.Recorder;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.utils.Rand;

import java.util.Collection;
import java.util.List;

public class ConfigGenerator {
	private static final float ERROR_MARGIN = .01f;
	private static final float TOLERANCE = .3f;
	private static final float ZERO_TOLERANCE = 0.0001f;

	private static Vector3 localPoint = new Vector3();
	private static Vector2 point2d = new Vector2();

	public static boolean generateConfig(Collection<IModelConfig<?>> modelConfigs) {
		boolean configGenerated = false;
		// Results are OR-ed together, so one generated config is enough to return true.
		for (IModelConfig<?> config : modelConfigs) {
			if (config.isPermitted())
				configGenerated |= generateConfig(config);
		}
		return configGenerated;
	}

	public static boolean generateConfig(IModelConfig<?> config) {
		boolean generated = true;
		// Configs that are not possible, or whose body is named "System", are left unchanged and
		// return false.
		if (config.isPossible() && !"System".equals(config.getBody().name())) {
			// A config with a probe mode is put into that mode instead of getting a random value,
			// and it counts as not generated.
			if (config.hasProbeMode()) {
				config.setProbeMode();
				generated = false;
			} else if (AbstractLearningGame.getInstance().getRunMode() == Recorder.RunMode.PLAYBACK) {
				generated = false;
			} else {
				// This branch runs only outside probe mode and outside playback, so playback never
				// gets fresh random values.
				switch (config.getConfigType()) {
				case RANGE: {
					IModelConfig<Float> rangeConfig = (IModelConfig<Float>) config;
					float low = rangeConfig.getLow();
					float high = rangeConfig.getHigh();
					// The value is kept 10% away from each end of the range: with low 0 and high
					// 100, delta is 10 and the value is drawn from 10 to 90.
					float delta = (high - low) * 0.10f;
					float value = Rand.random(low + delta, high - delta);
					rangeConfig.setValue(value);
					break;
				}
				case LIST: {
					IModelConfig<String> listConfig = (IModelConfig<String>) config;
					String[] list = listConfig.getList();
					int index = Rand.random(0, list.length - 1);
					listConfig.setStrValue(list[index]);
					break;
				}
				case COMMAND: {
					IModelConfig<String> commandConfig = (IModelConfig<String>) config;
					boolean doCommand = Rand.randomBoolean();
					if (doCommand)
						commandConfig.doCommand();
					break;
				}
				case TOGGLE:
					IModelConfig<Boolean> onOffConfig = (IModelConfig<Boolean>) config;
					int index = Rand.random(0, 1);
					onOffConfig.setValue(index == 1);
					break;
				case TEXT:
					// Text configs return before the notifyEvent call below, so their body is not
					// notified.
					return false;
				default:
					throw new IllegalArgumentException("Unknown config type: "
							+ config);
				}

				// Every type that reaches this line has set a value or possibly run a command, and
				// the body is told about the result.
				config.getBody().notifyEvent(config.getParameter(), false,
						config.getValue());
			}
		} else {
			generated = false;
		}
		return generated;
	}

	/**
	 * True if the values differ by less than 0.0001, or by less than 30% of the smaller value: 10
	 * and 12 give 0.2 (similar), while 10 and 14 give 0.4 (not similar).
	 */
	public static boolean haveSimilarMagnitudes(float v1, float v2) {
		return (Math.abs(v1 - v2) < ZERO_TOLERANCE)
				|| Math.abs(v1 - v2) / Math.min(v1, v2) < TOLERANCE;
	}

	private static boolean areTooClose(Vector3[] points) {
		// Only the first two points are compared: equal lengths within 0.3, plus a shared x or y
		// within 0.3.
		return points.length >= 2
				// r1 = r2
				&& approxEquals(points[0].len(), points[1].len())
				// Either x coordinates match or y cordinates match
				&& (approxEquals(points[0].x, points[1].x) 
						|| approxEquals(points[0].y, points[1].y));
	}

	/**
	 * Check if stagePoint lies inside an actor which are
	 * excluded 
	 */
	protected static boolean isInsideExcludedActor(ModelCoords modelCoords, Vector3 stagePoint, List<Actor> excludedActors) {
		for (Actor actor : excludedActors) {
			actor.stageToLocalCoordinates(point2d.set(stagePoint.x, stagePoint.y));
			Actor hitActor = actor.hit(point2d.x, point2d.y, true);
			if (hitActor != null ) {
				boolean bottomLeftHit = false;
				// The model's origin is mapped to view coordinates and then into the hit actor's
				// local space.
				modelCoords.modelToView(localPoint.set(0, 0, 0));
				hitActor.stageToLocalCoordinates(point2d.set(localPoint.x,
						localPoint.y));
				// Check if bottomleft of model is inside house
				if (hitActor.hit(point2d.x, point2d.y, true) == hitActor) {
					bottomLeftHit = true;
				}
				// Check if topright of model is inside house
				modelCoords.modelToView(localPoint.set(ModelCoords.MODEL_WIDTH, ModelCoords.MODEL_HEIGHT, ModelCoords.MODEL_DEPTH));
				hitActor.stageToLocalCoordinates(point2d.set(localPoint.x,
						localPoint.y));
				// The top-right corner is pulled inward by 0.01 so that a point exactly on the
				// actor's edge still hits it.
				boolean topRightHit = (hitActor.hit(point2d.x - ERROR_MARGIN,
						point2d.y - ERROR_MARGIN, true) == hitActor);
				// The point is rejected unless the hit actor contains both model corners.
				if (!bottomLeftHit || !topRightHit) {
					return true;
				}
			}
			// Tables are also tested against a box of their preferred size centered on their
			// position: a width of 100 at x 200 covers x 150 to 250.
			if (actor instanceof Table) {
				float actorWidth = ((Table) actor).getPrefWidth();
				float actorHeight = ((Table) actor).getPrefHeight();

				if (stagePoint.x >= actor.getX() - actorWidth / 2
						&& stagePoint.x <= actor.getX() + actorWidth / 2
						&& stagePoint.y >= actor.getY() - actorHeight / 2
						&& stagePoint.y <= actor.getY() + actorHeight / 2) {
					return true;
				}

			}
			if (AbstractLearningGame.DEV_MODE.isDebug()) {
				Gdx.app.debug("com.ixrefen.scienceengine", 
						actor.getClass().getName() + " " + actor.getName() +
						" Stagepoint: " + stagePoint + " localpoint: " + localPoint);
			}
		}
		return false;
	}

	/**
	 * Generate model points in such a way that they are not too close:
	 * their lengths differ or both of their coordinates are different.
	 * Also ensures that points do not lie inside excluded actors such as house, chart.
	 */
	public static void generateProbePoints(ModelCoords modelCoords, Vector3[] points, TutorHelper tutorHelper) {
		List<Actor> excludedActors = tutorHelper.getExcludedActors();
		do {
			for (int i = 0; i < points.length; i++) {
				// Generate an array of random model points within 8<x<72, 6<y<54, z=0
				// which is different from existing points. 
				Vector3 point = points[i];
				do {
					point.set(Rand.random(8f, 72f), Rand.random(6f, 54f), 0);
					// The point is converted in place, so the array ends up in view coordinates,
					// and areTooClose compares those values.
					modelCoords.modelToView(point);
				} while (isInsideExcludedActor(modelCoords, point, excludedActors));
			}
		} while (areTooClose(points));
	}

	/**
	 * Approximate equality of floats.
	 */
	private static boolean approxEquals(float len1, float len2) {
		// This uses TOLERANCE as an absolute difference, while haveSimilarMagnitudes uses the same
		// constant as a ratio.
		return Math.abs(len1 - len2) < TOLERANCE;
	}

}
