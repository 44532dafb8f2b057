/*
 * Builds the on-screen controls for playing back recorded events and keeps them in step with an
 * EventsPlayer. Clicking the group toggles pause, the vertical slider sets the global speed
 * multiple, and the horizontal slider and the select box jump to named markers. The end image
 * finishes playback through the Recorder. Each control reports through displayStatus. act moves
 * the position slider and the selected marker forward as events play, and draw dims the screen
 * while paused mid-playback. hit falls back to the ScienceJournal's components, so the journal
 * stays usable under the overlay.
 */
package com.ixrefen.scienceengine.app.indicators;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.Fixture.XAlign;
import com.ixrefen.scienceengine.app.fixtures.Fixture.YAlign;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.EventsPlayer;
import com.ixrefen.scienceengine.app.services.Recorder;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;
import com.ixrefen.scienceengine.core.utils.Pair;
import com.ixrefen.scienceengine.core.view.CommandClickListener;

import java.util.ArrayList;
import java.util.List;

public class EventsPlayerActor extends Group {
	public static final String NAME = "$EventsPlayer";
	private static final Color GRAY_COLOR = new Color(.25f, .25f, .25f, 0.9f);
	private static final Color PREVIEW_COLOR = new Color(Color.ORANGE);
	private static final Fixture FixturePlayPauseButton = new Fixture(
			"EventsPlayerActor.$PreviewPlayPause",
			FixtureType.ImageSelectButton, XAlign.CENTER(0), YAlign.MIDDLE(0),
			256, 256, -1, null, "core/preview-play");
	private static final Fixture FixturePreviewEnd = new Fixture(
			"EventsPlayerActor.$PreviewEnd", FixtureType.Image, XAlign
					.LEFT(40), YAlign.BOTTOM(140), 90, 90, -1, Color.WHITE,
			"core/preview-end");
	private static final Fixture FixturePreviewSpeed = new Fixture(
			"EventsPlayerActor.$PreviewSpeed", FixtureType.Scale, null, null, 45, 90, -1, Color.WHITE);
	private static final Fixture FixturePreviewStatus = new Fixture(
			"", FixtureType.Label, XAlign.CENTER(0), YAlign.TOP(-160), 0, 0, -1, Color.BLACK, "title-big");
	/**
	 * The gray region is built per instance in the constructor from GRAY_COLOR.
	 */
	private final TextureRegion GRAY;
	/**
	 * Scratch vector reused by hit for coordinate conversion, so no new vector is made on each
	 * touch.
	 */
	private Vector2 coords = new Vector2();
	/**
	 * Holds the batch color during draw so it can be restored afterwards.
	 */
	private Color c = new Color();
	private EventsPlayer eventsPlayer;

	private Slider previewPosition;

	private SelectBox<Pair<Integer, String>> previewMarker;
	private Table previewToolbar;
	private Label previewStatus;

	public EventsPlayerActor(Topic topic, Topic subTopic,
			EventsPlayer eventsPlayer, List<Pair<String, String>> markers,
			final Recorder recorder) {
		GRAY = AbstractLearningGame.getTextureRegion(new PixmapSpec(GRAY_COLOR));
		this.eventsPlayer = eventsPlayer;
		setName(NAME);
		final Skin skin = AbstractLearningGame.getInstance().getSkin();
		final ImageButton playPauseButton = (ImageButton) FixtureFactory.populateComponent(
				this, null, FixturePlayPauseButton, skin);
		ImageButton.ImageButtonStyle playPauseButtonStyle = new ImageButton.ImageButtonStyle(
				playPauseButton.getStyle());
		// The checked state shows the play icon and the up state shows the pause icon;
		// setChecked(true) below starts with the play icon.
		playPauseButtonStyle.checked = AbstractLearningGame.newDrawable("core/preview-play", false);
		playPauseButtonStyle.up = AbstractLearningGame.newDrawable("core/preview-pause", false);
		playPauseButton.setStyle(playPauseButtonStyle);
		playPauseButton.setChecked(true);
		addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Only touches on the bare group or the play button return true, so touchUp fires
				// only for those and clicks on the toolbar controls don't toggle pause.
				Actor actor = hit(x, y, true);
				return actor == EventsPlayerActor.this
						|| actor == playPauseButton;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				// The state is read before toggling. A paused player resumes and briefly shows the
				// play icon, which then fades away; a running player pauses and shows the pause
				// icon, which the trailing action swaps back to a fully opaque play icon.
				boolean isPaused = eventsPlayer.isPaused();
				playPauseButton.setChecked(isPaused);
				// Clearing a pending fade stops an older sequence's trailing action from
				// re-checking the button after a quick second click.
				playPauseButton.clearActions();
				playPauseButton.layout();
				playPauseButton.addAction(Actions.sequence(Actions.fadeIn(1), Actions.fadeOut(1), new Action() {
					@Override
					public boolean act(float delta) {
						if (!isPaused) {
							// Now paused: keep the play icon showing
							playPauseButton.setChecked(true);
							playPauseButton.getColor().a = 1;
							playPauseButton.layout();
						}
						return true;
					}}));
				// With no markers the selection can be null, so the message gets an empty marker
				// name.
				Pair<Integer, String> currentMark = previewMarker.getSelected();
				if (isPaused) {
					displayStatus(getMsg("Preview.Playing", currentMark != null ? currentMark.second : ""));
					eventsPlayer.setPaused(false);
				} else {
					displayStatus(getMsg("Preview.Pausing", currentMark != null ? currentMark.second : ""));
					eventsPlayer.setPaused(true);
				}
			}
		});
		// Vertical slider from 0.5x to 3x in steps of 0.5, started at the current global speed.
		final Slider previewSpeed = new Slider(0.5f, 3f, .5f, true,  skin);
		float speed = AbstractScience2DModel.getSpeedMultiple();
		previewSpeed.setValue(speed);
		previewSpeed.setColor(PREVIEW_COLOR);
		previewSpeed.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
				float speed = previewSpeed.getValue();
				AbstractScience2DModel.setSpeedMultiple(speed);
				displayStatus(getMsg("Preview.SetSpeed", previewSpeed.getValue()));
			}
		});
		previewSpeed.setSize(FixturePreviewSpeed.getWidth(), FixturePreviewSpeed.getHeight());
		// A click also reports the speed, even when the value has not changed.
		previewSpeed.addListener(new CommandClickListener() {
			@Override
			public void doCommand() {
				displayStatus(getMsg("Preview.SetSpeed", previewSpeed.getValue()));
			}
		});
		Image endButton = (Image) FixtureFactory.populateComponent(
				this, null, FixturePreviewEnd, skin);
		endButton.addListener(new CommandClickListener(endButton) {

					@Override
					public void doCommand() {
						displayStatus(getMsg("Preview.End"));
						recorder.endPlayback();
					}
				});
		// One slider step per event, from 0 to the event count.
		previewPosition = new Slider(0f, eventsPlayer.getNumEvents(), 1f, false,
				skin, "player");
		previewPosition.setName("PreviewPosition");
		previewPosition.addListener(new CommandClickListener(previewPosition) {
			@Override
			public void doCommand() {
				// The jump snaps to a marker rather than the exact value: with markers at 0, 10
				// and 25, a click at 17 resumes at event 10. With no markers the click does
				// nothing.
				Float value = previewPosition.getValue();
				// we need to find the marker (if any) between which the going-to position is.
				if (previewMarker.getItems().size != 0) {
					Pair<Integer, String> marker = findMarkerForEventPosition(value);
					displayStatus(getMsg("Preview.Playing", marker.second));
					eventsPlayer.setPositionAt(marker.first);
					previewMarker.setSelected(marker);
				}
			}
		});
		
		previewMarker = new SelectBox<Pair<Integer, String>>(skin, "default-normal") {
			@Override
			protected void onShow(Actor selectBoxList, boolean below) {
				super.onShow(selectBoxList, below);
				// Playback pauses while the list is open and resumes when it closes, whatever the
				// pause state was before opening.
				eventsPlayer.setPaused(true);
			}
			@Override
			protected void onHide(Actor selectBoxList) {
				super.onHide(selectBoxList);
				eventsPlayer.setPaused(false);
			}

		};
		// Each marker id is resolved to an event position paired with its label. pos carries the
		// last found position into the next findPosition call and is left unchanged when a marker
		// returns -1. Example: A at 5, B missing, C at 12 gives [(5,A),(12,C)].
		List<Pair<Integer, String>> tutorMarkers = new ArrayList<Pair<Integer, String>>();
		int pos = 0;
		for (Pair<String, String> marker : markers) {
			// skip markers not found in the playback events
			int nextPos = eventsPlayer.findPosition(marker.first, pos);
			if (nextPos != -1) {
				tutorMarkers.add(new Pair<Integer, String>(nextPos, marker.second));
				pos = nextPos;
			}
		}
		previewMarker.setItems(tutorMarkers.toArray(new Pair[]{}));
		previewMarker.addListener(new ChangeListener()
		{
			@Override
			public void changed (ChangeEvent event, Actor actor) {
				Pair<Integer, String> currentMark = previewMarker.getSelected();
				// Choosing a marker moves playback straight to its event position.
				eventsPlayer.setPositionAt(currentMark.first);
				displayStatus(getMsg("Preview.Playing", currentMark.second));
			}
		});
		previewMarker.setColor(PREVIEW_COLOR);
		// Visibility depends on the input list, so if every marker was skipped the box stays
		// visible but empty.
		if (markers.size() == 0) {
			previewMarker.setVisible(false);
		}
	
		this.previewToolbar = new Table(skin);
		// The status label is populated into the toolbar, so displayStatus positions it relative
		// to the toolbar.
		this.previewStatus = (Label) FixtureFactory.populateComponent(
				previewToolbar, null, FixturePreviewStatus, skin);
		previewStatus.setWrap(false);
		previewToolbar.add(previewMarker);
		previewToolbar.add(previewPosition).expandX().fillX();
		previewToolbar.add(previewSpeed).width(previewSpeed.getWidth()).height(previewSpeed.getHeight()).padLeft(ScreenCoords.padX(50)).padRight(ScreenCoords.padX(50));
		previewToolbar.add(endButton).width(endButton.getWidth()).height(endButton.getHeight());
		Label endPreview = new Label(getMsg("EventsPlayerActor.$PreviewEndNote"), skin, "default-normal", Color.BLACK);
		previewToolbar.add(endPreview).padLeft(ScreenCoords.padX(8));
		// The width is the viewport plus the end note, so the note can reach past the right edge.
		previewToolbar.setSize(ScreenCoords.VIEWPORT_WIDTH + endPreview.getWidth(), previewToolbar.getPrefHeight());
		previewToolbar.setTouchable(Touchable.enabled);
		// A negative y puts the toolbar just below the group's origin.
		previewToolbar.setPosition(0, -previewToolbar.getHeight());
		final Label previewNotice = new Label(getMsg("Preview.Showing"), skin, "title-big", Color.BLACK);
		previewNotice.setPosition(ScreenCoords.VIEWPORT_WIDTH / 2 - previewNotice.getWidth()/2, 
				ScreenCoords.VIEWPORT_HEIGHT + ScreenCoords.getScaledY(200));
		previewToolbar.addActor(previewNotice);
		addActor(previewToolbar);
	}

	private Pair<Integer, String> findMarkerForEventPosition(Float value) {
		// Returns the last marker that is not past the value. A value before the first marker
		// gives the first marker. The list must not be
		// empty.
		Pair<Integer, String> prevMarker = previewMarker.getItems().get(0);
		for (int i = 1; i < previewMarker.getItems().size; i++) {
			Pair<Integer, String> currentMarker = previewMarker.getItems().get(i);
			// With markers at 0, 10 and 25 and value 17: i=1 accepts 10, and i=2 breaks because 17
			// < 25, so (10, label) is returned.
			if (value < currentMarker.first) {
				break;
			}
			prevMarker = currentMarker;
		}
		return prevMarker;
	}

	@Override 
	public Actor hit (float x, float y, boolean touchable) {
		Actor actor = this;
        // Children and the group's own bounds are tried first.
        Actor hit = super.hit(x, y, touchable);
		if (hit != null) return hit;
		// Otherwise look for a hit among the components of the ScienceJournal.
		Actor scienceJournal = ((Group) getStage().getRoot().findActor("$CoreGroup"))
				.findActor("$ScienceJournal");
		if (scienceJournal != null) {
			// The journal test uses the live pointer position from Gdx.input instead of x and y,
			// converted to stage and then journal coordinates. It needs a "$CoreGroup" actor on
			// the stage root.
			getStage().screenToStageCoordinates(coords.set(Gdx.input.getX(), Gdx.input.getY()));
			scienceJournal.stageToLocalCoordinates(coords);
			hit = scienceJournal.hit(coords.x, coords.y, touchable);
		}
		if (hit != null) return hit;
		// When nothing else is hit, the group itself claims the touch.
		return actor;
	}
	
	private static String getMsg(String msgId, Object... args) {
		return AbstractLearningGame.getMsg().getMessage(msgId, args);
	}

	private void displayStatus(String message) {
		previewStatus.setText(message);
		// The label is placed at the viewport's horizontal center, a scaled 160 above the viewport
		// top.
		previewStatus.setPosition(ScreenCoords.VIEWPORT_WIDTH / 2, 
				ScreenCoords.VIEWPORT_HEIGHT + ScreenCoords.getScaledY(160));
	}
	
	/* (non-Javadoc)
	 * @see com.badlogic.gdx.scenes.scene2d.Actor#act(float)
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		// While the user drags the thumb, syncing is skipped so the drag isn't overwritten each
		// frame.
		if (!previewPosition.isDragging()) {
			float currentEventIdx = eventsPlayer.getCurrentEventIdx();
			previewPosition.setValue(currentEventIdx);
			
			// At most one marker is advanced per frame, and only when the next marker's position
			// has been reached. With no selection the index is -1, so the first marker is checked.
			// Example: selected index 0, next marker at 10, current event 10 selects index 1.
			int index = previewMarker.getSelectedIndex();
			if (index + 1 < previewMarker.getItems().size && 
					previewMarker.getItems().get(index + 1).first <= currentEventIdx) {
				previewMarker.setSelectedIndex(index + 1);
				displayStatus(getMsg("Preview.Playing", 
						previewMarker.getItems().get(index + 1).second));
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.badlogic.gdx.scenes.scene2d.Group#draw(com.badlogic.gdx.graphics.g2d.Batch, float)
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		c.set(batch.getColor());
		// The screen is dimmed only when paused after at least one event. The batch is set to
		// white so the region's own alpha applies, and the saved color is restored after the
		// children draw.
		if (eventsPlayer.isPaused() && (eventsPlayer.getCurrentEventIdx() > 0)) {
			batch.setColor(Color.WHITE);
			batch.draw(GRAY, 0f, 0f, 0f, 0f, ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT, 1f, 1f, 0f);
		}
		super.draw(batch, parentAlpha);
		batch.setColor(c);
	}
}
