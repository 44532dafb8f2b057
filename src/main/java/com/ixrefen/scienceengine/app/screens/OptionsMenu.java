/*
 * Builds a table with a checkable settings button on top and, below it, a column of command
 * buttons whose visibility follows the button's checked state. Commands are added only in record
 * dev mode, and they call into a Recorder that must be supplied through setRecorder before any of
 * them is clicked. Playback and recording ask for a filename through the platform text input.
 * Snapshot puts a Snapshotter actor on the stage; the user drags it to select a region, which is
 * saved as a PNG. Every command except diagnostics closes the menu first.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Json;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.dialogs.MessageDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.Recorder;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.app.utils.Server;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.rules.lang.LogEvent;
import com.ixrefen.scienceengine.core.utils.Pair;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.Snapshotter;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings menu toggled by a settings button; holds developer commands
 * for recording, playback, snapshots and diagnostics.
 */
public class OptionsMenu extends Table {

	/**
	 * The captured region is shrunk by this factor for the saved image, e.g. a 300x150 selection
	 * becomes a 200x100 pixmap.
	 */
	private static final float THUMBNAIL_SCALE = 1.5f;

	private static final int VIEW_BUTTON_HEIGHT = 100;

	private static final int VIEW_BUTTON_WIDTH = 282;

	static private final Fixture FixtureSettingsButton = 
			new Fixture("SettingsButton", FixtureType.ImageButton, null, null, 100, 100, -1, "core/settings-icon");
	/**
	 * Only its width and height are read, to size each menu row (282x100).
	 */
	static private final Fixture FixtureViewButton = 
			new Fixture("ViewButton", FixtureType.Scale, null, null, VIEW_BUTTON_WIDTH, VIEW_BUTTON_HEIGHT, -1, "");

	protected Skin skin; // !null
	private Profile profile; // !null
	private Recorder recorder;
	/**
	 * Its checked state and the menu's visibility are kept equal by setActivated.
	 */
	private Button settingsMenuButton; // !null maintain invariants
	protected Table menu;
	
	public OptionsMenu(Profile profile, Skin skin) {
		super(skin);
		this.skin = skin;
		this.profile = profile;
		setName("OptionsMenu");
		defaults().fill();
		
		// Built from the image-button fixture, so the cast to Button holds for the component it
		// yields.
		settingsMenuButton = (Button) FixtureFactory.populateComponent(null, null, 
				FixtureSettingsButton, skin);
		// A click has already toggled the checked state, so passing it on opens or closes the menu
		// to match.
		settingsMenuButton.addListener(new CommandClickListener() {
			@Override
			public void doCommand() {
				setActivated(settingsMenuButton.isChecked());
			}
		});
		// The cell is pinned to the button's own size and right-aligned; the negative top padding
		// moves it slightly upward.
		add(settingsMenuButton)
			.width(settingsMenuButton.getWidth())
			.height(settingsMenuButton.getHeight())
			.padTop(ScreenCoords.getScaledY(-10))
			.right();
		row();
		menu = createMenu(skin);
		add(menu);
		addCommands(menu);
		
		// Starts closed, with the button unchecked and the menu hidden, so the invariant holds
		// from the start.
		settingsMenuButton.setChecked(false);
		menu.setVisible(false);
	}

	private Table createMenu(Skin skin) {
		Table viewControlPanel = new Table(skin);
		viewControlPanel.setName("OptionsMenu");
		// The negative top and bottom padding makes neighbouring rows overlap by 2 units each.
		viewControlPanel.defaults().fill()
				.height(FixtureViewButton.getHeight())
				.width(FixtureViewButton.getWidth())
				.padTop(-2).padBottom(-2);
		return viewControlPanel;
	}
	
	/**
	 * True only while the menu is open.
	 */
	public boolean isAvailable() {
		return settingsMenuButton.isChecked();
	}

	/**
	 * Used both by the button's own click and by commands that close the menu. Bringing the table
	 * to the front keeps the open menu drawn above its siblings. A click event is logged on every
	 * call, whether opening or closing.
	 */
	public void setActivated(boolean isActivated) {
		settingsMenuButton.setChecked(isActivated);
		menu.setVisible(isActivated);
		if (isActivated) {
			toFront();
		}
		AbstractLearningGame.getEventLogger().logEvent(settingsMenuButton, CoreParameter.Click, false);
	}

	/**
	 * Outside record dev mode no commands are added and the menu stays empty.
	 */
	private void addCommands(Table menu) {
		if (AbstractLearningGame.DEV_MODE.isRecord()) {
			final TextButton playbackButton = new TextButton("Playback", skin,"command-default-normal");
			playbackButton.addListener(new CommandClickListener() {
                @Override
				public void doCommand() {
					setActivated(false);
					Input.TextInputListener fileListener = new Input.TextInputListener() {
						@Override
						public void input(final String filename) {
							// The text input callback can arrive off the render thread, so
							// playback is started on the next render-thread frame.
							Gdx.app.postRunnable(new Runnable() {
								@Override
								public void run() {
									AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
									// A false return means playback could not start, and an error
									// dialog naming the file is shown.
									if (!recorder.startPlayback(null, filename, AbstractLearningGame.getAbstractScreen().getScience2DController(),
											getStage(), new ArrayList<Pair<String, String>>(), false, new IDoneCallback<Boolean>() {
														@Override
														public void done(Boolean result) {
															// When playback ends, any actor named Preview is
															// removed, and a false result sends the screen back.
															AbstractScreen s = AbstractLearningGame.getAbstractScreen();
															Stage stage = s.getStage();
															Actor previewActor = stage.getRoot().findActor("Preview");
															if (previewActor != null)
																previewActor.remove();
															if (!result) {
																s.goBack();
															}
														}
													})) {
										new MessageDialog(skin, "ScienceEngine.Error", 
												"Could not find file <" + filename + ">", "OK", null, null)
										.show(OptionsMenu.this.getStage());
									}
								}
							});
						}
	
						@Override
						public void canceled() {
							// Cancelling the prompt still starts playback, using a fixed file
							// name.
							input("barmagnetinduction.rec");
						}
					};
					Gdx.input.getTextInput(fileListener, "Enter filename", "record.rec", "record file");
				}
			});
			menu.add(playbackButton);
			menu.row();
			final TextButton recordButton = new TextButton("", skin,"command-default-normal");
			// The label reflects the run mode at the time the menu is built.
			recordButton.setText(AbstractLearningGame.getInstance().getRunMode() == Recorder.RunMode.RECORD? "Stop Recording"
					: "Start Recording");
			recordButton.addListener(new CommandClickListener() {
                @Override
				public void doCommand() {
					setActivated(false);
					// While recording, a click asks for a name and then stops. Cancelling the
					// prompt leaves recording running.
					if (AbstractLearningGame.getInstance().getRunMode() == Recorder.RunMode.RECORD) {
						Input.TextInputListener fileListener = new Input.TextInputListener() {
							@Override
							public void input(String filename) {
								AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
								recorder.stopRecording(filename);
								recordButton.setText("Start Recording");
								// Playback is hidden while recording and shown again once
								// recording stops.
								playbackButton.setVisible(true);
							}
		
							@Override
							public void canceled() {
							}
						};
						Gdx.input.getTextInput(fileListener, "Enter filename", "record.rec", "record file");
					} else {
						// Starting a recording needs no filename; the name is asked for only when
						// it stops.
						recorder.startRecording();
						recordButton.setText("Stop Recording");
						playbackButton.setVisible(false);
					}
				}
			});
			menu.add(recordButton);
			menu.row();
		}
		if (AbstractLearningGame.DEV_MODE.isRecord()) {
			addSnapshotButton(menu);
			addDiagnosticsButton(menu);
		}
		menu.row();
	}

	private void addSnapshotButton(Table table) {
        Button snapshotButton = new TextButton(AbstractLearningGame.getMsg().getMessage("ScienceEngine.Snapshot"), 
        		skin, "command-default-normal");
        snapshotButton.setName("snapshot");
        snapshotButton.addListener(
        		new CommandClickListener(snapshotButton) {
        					@Override
        					public void doCommand() {
        						setActivated(false);
        						takeSnapshot();
        					}
        				});
        table.add(snapshotButton);
        table.row();
	}

	public void addDiagnosticsButton(Table table) {
        TextButton diagnosticsButton = new TextButton(AbstractLearningGame.getMsg().getMessage("ScienceEngine.Diagnostics"), 
        		skin, "command-default-normal");
        diagnosticsButton.setName("Diagnostics");
        diagnosticsButton.addListener(
        		new CommandClickListener(diagnosticsButton) {
        					@Override
        					public void doCommand() {
        						// Runs diagnostics without closing the menu. When they finish, any
        						// screen other than a TopicScreen goes back, then the replay
        						// errors are posted to the server.
        						recorder.startDiagnostics(getStage(), new IDoneCallback<Boolean>() {

									@Override
									public void done(Boolean result) {
				        						AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
				        						if (!(screen instanceof TopicScreen)) {
				        							screen.goBack();
				        							result = false;
				        						}
				        						List<LogEvent> replayErrors = recorder.getReplayErrors();
				        						// Serialized as a JSON list whose elements are typed
				        						// as LogEvent.
				        						String errorLog = new Json().toJson(replayErrors, ArrayList.class, LogEvent.class);
				        						Server.sendToServer(profile, "/diagnostics", errorLog);
											}});
        					}
        				});
        // Spans three columns and is centred, unlike the other command rows.
        table.add(diagnosticsButton).center().colspan(3);
        table.row();		
	}

	private void takeSnapshot() {
		final Snapshotter snapshotter = new Snapshotter();
		snapshotter.addListener(new DragListener() {
			@Override
		    public void drag (InputEvent event, float x, float y, int pointer) {
				// Taking the smaller coordinate and the absolute difference gives a positive
				// rectangle in any drag direction. For example, touch-down at (100,200) and the
				// pointer at (40,260) give position (40,200) and size 60x60.
				snapshotter.setPosition(Math.min(getTouchDownX(), event.getStageX()),
						Math.min(getTouchDownY(), event.getStageY()));
				snapshotter.setSize(Math.abs(getTouchDownX() - event.getStageX()),
						Math.abs(getTouchDownY() - event.getStageY()));
		    }
			
			@Override
			public void dragStop (InputEvent event, float x, float y, int pointer) {
				// The selection actor leaves the stage as soon as the drag ends; its last bounds
				// define the capture.
				getStage().getRoot().removeActor(snapshotter);
				// The casts drop fractional pixels from the selected size.
				int w = (int) (snapshotter.getWidth());
				int h = (int) (snapshotter.getHeight());
				Pixmap pixmap = ScreenUtils.getScreenshot(snapshotter.getX(), snapshotter.getY(), w, h, 
						(int) (w / THUMBNAIL_SCALE), (int) (h / THUMBNAIL_SCALE),
						getStage());
				AbstractLearningGame.getPlatformAdapter().pixmapToPngFile(pixmap);
			}
		});
		getStage().addActor(snapshotter);
	}

	/**
	 * The command listeners dereference this field, so it must be set before any command is
	 * clicked.
	 */
	public void setRecorder(Recorder recorder) {
		this.recorder = recorder;
	}

}
