/*
 * Runs a drag-and-drop matching exercise built from tutorData.table, where row 0 holds the key
 * labels, each later row holds one level's values, and column 0 is skipped when displaying cells.
 * initialize translates the cells and sets the level count, then loadStage lays out the key
 * buttons once and spawns one drifting physics-backed text actor for each non-empty value of the
 * current level. Each actor's listener highlights the key under the drag and, on release, either
 * snaps the value into its slot under the matching key or shakes it. numMatches reaching zero
 * finishes with success, and a third wrong drop finishes with failure and hides the keys until
 * teach shows them again.
 */
package com.ixrefen.scienceengine.tutor.worker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.model.TextBody;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.core.view.TextActor;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;

import java.util.ArrayList;
import java.util.List;

/**
 * Tutor presenting a table: the first row holds the keys, each further row
 * (one per level) holds values which must be dragged onto their matching key.
 */
public class AssociativeTable extends AbstractTutor {
	// Output -> systemReadyToFinish(success==true, false)

	private Actor dragReceiveActor;
	/**
	 * Scratch vector shared by every drag listener for converting touch points into keyGroup
	 * coordinates, so no vector is allocated per event.
	 */
	private Vector2 coords = new Vector2();
	private Group keyGroup = new Group();
	private Group valuesGroup;
	/**
	 * Counts wrong drops across all values; it is reset to zero only when it reaches three.
	 */
	private int numFailedAttempts;
	private List<String[]> tableRows;
	/**
	 * Level whose values are currently on stage, letting loadStage skip rebuilding when it is
	 * called again for the same level.
	 */
	private int loadedLevel;
	private static final float DELTA_X = ScreenCoords.getScaledX(80);
	private static final Color KEY_COLOR = new Color(Color.YELLOW.r, Color.YELLOW.g, Color.YELLOW.b, 0.75f); 
	private static final Color KEY_COLOR_SELECTED = new Color(Color.ORANGE.r, Color.ORANGE.g, Color.ORANGE.b, 0.75f); 
	/**
	 * Values of the loaded level still unmatched: set in loadValuesGroup and decremented on each
	 * correct drop.
	 */
	private int numMatches;
	
	public AssociativeTable(ITutor.ITutorType tutorType, Topic topic, AbstractTutorGroup parentTutor, TutorData tutorData) {
		super(tutorType, topic, parentTutor, tutorData);
		// The key band sits 550 scaled units below the top of the viewport; value slots are laid
		// out downward from this y.
		keyGroup.setY(ScreenCoords.VIEWPORT_HEIGHT - ScreenCoords.getScaledY(550));
		valuesGroup = new Group();
	}

	@Override
	protected void initialize() {
		super.initialize();
		String[][] table = tutorData.table;
		// The list holds the same row arrays as tutorData.table, so the translations below change
		// the table's cells in place.
		List<String[]> tableRows = new ArrayList<String[]>();
		for (int i = 0; i < table.length; i++) {
			tableRows.add(table[i]);
		}
		this.tableRows = tableRows;
		// One level per value row, so a header plus three rows gives three levels.
		tutorData.levels = tableRows.size() -1;
		String[] keys = tableRows.get(0);
		int col;
		for (col = 1; col < keys.length; col++) {
			keys[col] = getFPMessage(getId() + "-header", keys[col]);
		}
		for (int lev = 1; lev <= getMaxLevel(); lev++) {
			String[] values = tableRows.get(lev);
			for (col = 1; col < values.length; col++) {
				values[col] = getFPMessage(getId() + "-rowvalue", values[col]);
			}
		}
	}
	
	@Override
	public void loadStage() {
		// Captured before the superclass call so it reflects whether the stage was loaded on
		// entry.
		boolean tobeLoaded = !isStageLoaded;
		super.loadStage();
		Group activityGroup = (Group) getScience2DController().getView().findActor("$ActivityGroup");
		// Both groups are re-attached on every call; keys are added last so they draw above the
		// values.
		activityGroup.addActor(valuesGroup);
		activityGroup.addActor(keyGroup);
		// Same level and stage already loaded: the groups are re-attached but no actors are
		// rebuilt.
		if (loadedLevel == getLevel() && !tobeLoaded) return;
		// Values are cleared only on a fresh load at level 1, so actors from earlier levels remain
		// in their slots.
		if (tobeLoaded && getLevel() == 1) {
			valuesGroup.clear();
		}
		float keyWidth = ScreenCoords.getScaledX(300);
		float keyHeight = ScreenCoords.getScaledY(100);
		int numKeys = tableRows.get(0).length - 1;
		// Equal gaps before, between and after the keys: for example, a width of 1600 with three
		// 300-wide keys gives (1600 - 900) / 4 = 175.
		float keyGap = (ScreenCoords.VIEWPORT_WIDTH - numKeys * keyWidth) / (numKeys + 1);
		loadKeyGroup(keyWidth, keyHeight, keyGap);
		
		float valueWidth = keyWidth + keyGap * 0.5f;
		int numItems = 0;
		for (int i = 1; i < tableRows.size(); i++) {
			numItems += tableRows.get(i).length - 1;
		}
		// Rows needed for every value of every level, empty cells included, spread over the keys:
		// seven values over three keys gives ceil(2.33) = 3 rows.
		int numRows = MathUtils.ceil(numItems / (float) numKeys);
		float valueHeight = (ScreenCoords.VIEWPORT_HEIGHT - keyGroup.getY() - Fixture.ControlPanel.getHeight()) / numRows;
		loadValuesGroup(getLevel(), keyWidth, keyGap, valueWidth, valueHeight);
		loadedLevel = getLevel();
		science2DController.getControlPanel().enableControls(false); // disable all controls.
	}

	private void loadValuesGroup(int level, float keyWidth, float keyGap, 
			                      float valueWidth, float valueHeight) {
		String[] values = tableRows.get(level);
		numMatches = 0;
		// Depends on loadKeyGroup having already created one button per key column.
		int numKeys = keyGroup.getChildren().size;
		for (int col = 1; col < values.length; col++) {
			String value = values[col];
			// Empty cells get no actor and are not counted in numMatches.
			if (value.length() == 0) continue;
			numMatches++;
			// Example: col 5 with three keys gives keyCol 4 % 3 = 1 and keyRow 4 / 3 + level = 1 +
			// level. The slot x is that key's centre, and y steps down one valueHeight per row.
			int keyCol = (col - 1) % numKeys;
			int keyRow = (col - 1) / numKeys + getLevel();
			TextButton keyActor = (TextButton) keyGroup.getChildren().get(keyCol);
			MatchData matchData = new MatchData(keyActor, 
					(keyWidth + keyGap) * keyCol + keyGap + keyWidth/2, keyGroup.getY() - keyRow * valueHeight);
			// The name combines the row's column-0 cell and the column, so reloading the same cell
			// reuses the name and createTextActor replaces the old actor.
			TextActor textActor = createTextActor(matchData, values[0] + "$" + col, value, valueWidth);

			// Add actions to actor to animate movement
			textActor.addAction(new Action() {
				@Override
				public boolean act(float delta) {
					Science2DBody body = textActor.getBody();
					body.setPositionAndAngle(body.getPosition(), 0);
					if ((body.getLinearVelocity().len2() < 0.5f) && !Gdx.input.isTouched()
							&& textActor.getActions().size <= 1) {
						float v = Rand.random(1, 2);
						float theta = Rand.random(0, 360);
						body.setLinearVelocity(v * MathUtils.sinDeg(theta), 
								v * MathUtils.cosDeg(theta), 0);
					}
					return false;
				}
			});
			
			// Add listeners to actor
			ClickListener listener = new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					if (super.touchDown(event, x, y, pointer, button)) {
						// Stops the drift while the value is held.
						textActor.getBody().setLinearVelocity(0, 0, 0);
						AbstractLearningGame.getEventLogger().logEvent(textActor, CoreParameter.TouchDown, false, x, y);
						return true;
					} else {
						return false;
					}
				}
				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					super.touchDragged(event, x, y, pointer);
					AbstractLearningGame.getEventLogger().logEvent(textActor, CoreParameter.TouchDragged, false, x, y);
					textActor.localToStageCoordinates(coords.set(x, y)); // x,y are current coords
					keyGroup.stageToLocalCoordinates(coords);
					// Un-highlights the previous target before the new hit test. A hit on a
					// button's Label is mapped to its parent so it can be compared with
					// MatchData.hitActor.
					if (dragReceiveActor != null) dragReceiveActor.setColor(KEY_COLOR);
					dragReceiveActor = keyGroup.hit(coords.x, coords.y, true);
					if (dragReceiveActor != null) {
						if (dragReceiveActor instanceof Label) {
							dragReceiveActor = dragReceiveActor.getParent();
						}
						dragReceiveActor.setColor(KEY_COLOR_SELECTED);
					}
				}
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					super.touchUp(event, x, y, pointer, button);
					// After the third failure hides the keys, releases are ignored until teach
					// makes them visible.
					if (!keyGroup.isVisible()) return;
					AbstractLearningGame.getEventLogger().logEvent(textActor, CoreParameter.TouchUp, false, x, y);
					MatchData matchData = (MatchData) textActor.getUserObject();
					// Success only when the last highlighted key is this value's key. A release
					// over no key leaves dragReceiveActor null and only clears it.
					if (dragReceiveActor == matchData.hitActor) {
						// Perform success animation
						textActor.getBody().setType(BodyDef.BodyType.StaticBody);
						textActor.getBody().setMovementMode(Science2DBody.MovementMode.Touch);
						textActor.setPosition(
								matchData.xPos - textActor.getWidth() / 2f, matchData.yPos - textActor.getHeight() / 2f);
						textActor.setPositionFromViewCoords(false);
						textActor.toBack();
						textActor.removeListener(this);
						AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.SUCCESS);
						numMatches--;
						// The last match of the level finishes with success and sends both groups
						// behind other actors.
						if (numMatches == 0) {
							systemReadyToFinish(AssociativeTable.this, true);
							valuesGroup.toBack();
							keyGroup.toBack();
						}
						dragReceiveActor.setColor(KEY_COLOR);
					} else if (dragReceiveActor != null) {
						// Perform failure animation
						textActor.addAction(Actions.repeat(3, Actions.sequence(
								Actions.moveBy(DELTA_X, 0, 0.25f), Actions.moveBy(-DELTA_X, 0, 0.25f))));
						numFailedAttempts++;
						// The third wrong drop resets the counter, reports failure and hides the
						// keys.
						if (numFailedAttempts == 3) {
							numFailedAttempts = 0; // begin failed attempts for a new problem.
							systemReadyToFinish(AssociativeTable.this, false);
							keyGroup.setVisible(false);
						}
						AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.FAILURE);
						dragReceiveActor.setColor(KEY_COLOR);
					}
					// Cleared so the next drag starts without a stale target.
					dragReceiveActor = null;
				}
			};
			textActor.addListener(listener);
			valuesGroup.addActor(textActor);
		}
	}

	private void loadKeyGroup(float width, float height, float gap) {
		// Keys are built only once, at level 1, and keyGroup keeps them for later levels.
		if (getLevel() != 1 || keyGroup.getChildren().size != 0) return;
		String[] keys = tableRows.get(0);
		for (int col = 1; col < keys.length; col++) {
			TextButton keyActor = new TextButton(keys[col], getTutorHelper().getSkin(), "command-title-big");
			keyActor.setSize(width - 2, height);
			keyActor.setColor(KEY_COLOR);
			keyGroup.addActor(keyActor);
			// Uses the same spacing as the slot x in loadValuesGroup: with width 300 and gap 175,
			// the second key starts at 475 + 175 = 650, and its slot centre is 800.
			keyActor.setPosition((width + gap) * (col - 1) + gap, 0);
		}
	}

	private TextActor createTextActor(final MatchData matchData, String name, String value, float width) {
		// Any actor left with this name is detached and hidden before a new one is created.
		TextActor textActor = (TextActor) getScience2DController().getView().findActor(name);
		if (textActor != null) {
			textActor.remove();
			textActor.setVisible(false);
		}
		textActor = (TextActor) getScience2DController().addScienceActor(name, "TextBody", 
				null, null, null, 0f, 0f, 0f, 0f);
		TextBody body = (TextBody) textActor.getBody();
		body.setValue(value);
		body.setAllowedMovementModes(new String[] {Science2DBody.MovementMode.Move.name()});
		body.setType(BodyDef.BodyType.DynamicBody);
		body.setActive(true);
		body.initializeConfigs();
		// Together with the zero-angle reset in the drift action, this keeps the text upright.
		body.setAngularDamping(Float.MAX_VALUE); // no rotation.
		body.setWrap(Science2DBody.Wrap.None);
		textActor.addFixture(null, "Polygon", 1, 1, 0, 
				new float[] { 8f, 4f }, null, null, 
				new int[] { 1, 2, 0 });
		textActor.setUserObject(matchData);
		// Spawns in the lower-left area: x between 0.1 and 0.4 of the viewport width, y between
		// 0.2 and 0.4 of its height.
		textActor.setPosition(
				Rand.random(0.2f,0.8f) * ScreenCoords.VIEWPORT_WIDTH/2, 
				Rand.random(0.4f, 0.8f) * ScreenCoords.VIEWPORT_HEIGHT/2);
		textActor.setPositionFromViewCoords(false);
		textActor.getColor().a = 0.85f;
		textActor.setWidth(width);
		return textActor;
	}

	@Override
	public void teach() {
		super.teach();
		// Re-shows keys hidden after a failed attempt.
		keyGroup.setVisible(true);
	}
	
	/**
	 * Target key and slot centre for a value, stored as the text actor's user object and read on
	 * release.
	 */
	private static class MatchData {
		final TextButton hitActor;
		final float xPos, yPos;

		MatchData(TextButton hitActor, float xPos, float yPos) {
			this.hitActor = hitActor;
			this.xPos = xPos;
			this.yPos = yPos;
		}
	}
}
