/*
 * Builds the settings dialog, with a layout that depends on the active user profile, on what the
 * platform supports, and on experiment and dev-mode flags. The constructor reads the active
 * profile once and sets the table defaults. It then calls the add helpers in a fixed order, and
 * each helper appends its own rows, so that order sets the vertical order of the controls. Toggle
 * handlers read and write the captured profile, and some also update the sound or music manager.
 * Other buttons open child dialogs with this dialog as parent, or hide this dialog before acting.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.StatusType;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.screens.NavScreen;
import com.ixrefen.scienceengine.app.services.InstallProfile;
import com.ixrefen.scienceengine.app.services.MusicManager;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.services.SyncProfilesTask;
import com.ixrefen.scienceengine.app.services.TidbitData;
import com.ixrefen.scienceengine.app.utils.Crypter;
import com.ixrefen.scienceengine.app.utils.Http;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.Server;
import com.ixrefen.scienceengine.core.model.Player;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.PlayerActor;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

/**
 * Single-column dialog: every helper adds its widgets with colspan(1) and ends its block with
 * row(), so each block stacks under the previous one.
 */
public class SettingsDialog extends Science2DDialog {

	/**
	 * Music toggle; it is only placed inside the experimental sub-table that
	 * addExperimentalOptions builds.
	 */
	private static final Fixture MusicCheckBox = new Fixture("Menu.$Music", FixtureType.CheckBox, 
			null, null, 100, 60, 0, Color.CLEAR);

	/**
	 * Sound toggle; the two trailing image names are the off and on pictures of the image button.
	 */
	private static final Fixture SoundCheckBox = new Fixture(
			"Menu.$Sound", FixtureType.ImageButton, null, null, 96, 96, 0,
			Color.CLEAR, null, "core/nosound", "core/sound");

	private static final Fixture SpeechCheckBox = new Fixture("Menu.$Speech",
			FixtureType.ImageButton, null, null, 96, 96, 0,
			Color.CLEAR, null, "core/nospeech", "core/speech");
	
	private static final Fixture NotificationCheckBox = new Fixture("Menu.$Notification",
			FixtureType.ImageButton, null, null, 96, 96, 0,
			Color.CLEAR, null, "core/nonotification", "core/notification");
	
	/**
	 * Only a source of sizes: its width pads the first column horizontally and its height spaces
	 * rows vertically, in the main table and in the experimental sub-table.
	 */
	private static final Fixture CellPadding = new Fixture(
			"$CellPadding", FixtureType.Scale, null, null, 50, 32, 0, Color.CLEAR);

	/**
	 * Chat button fixture, built through FixtureFactory in addChatButton and cast to TextButton
	 * there.
	 */
	private static final Fixture FixtureChat = new Fixture("Menu.$Chat",  
			FixtureType.Button, null, null, 0, 0, -1, "command-title-normal-green");

	private Skin skin;
	private AbstractLearningGame learningGame;
	/**
	 * Captured once in the constructor; every click handler reads and writes this reference rather
	 * than asking the profile manager again.
	 */
	private Profile profile; 

	public SettingsDialog(
			AbstractLearningGame learningGame, Stage stage, Skin skin) {
		super(null, getMsg("ScienceEngine.Settings"), skin, null);
		this.skin = skin;
		this.learningGame = learningGame;
		// Must be assigned before any helper runs, because each of them and each of their handlers
		// reads profile.
		this.profile = learningGame.getProfileManager().getActiveUserProfile();
		Table table = getTable();
		table.defaults().spaceBottom(CellPadding.getHeight())
				.spaceTop(CellPadding.getHeight());
		table.columnDefaults(0).padLeft(CellPadding.getWidth())
				.padRight(CellPadding.getWidth()); // need extra padding for first
												   // column.
		table.padBottom(CellPadding.getHeight());

		// The register, registration and dashboard block is skipped entirely for profiles where
		// isEdmodoUser is true.
		if (!profile.isEdmodoUser()) 
			addLMSPlatformOptions(table);
		
		IPlatformAdapter platform = AbstractLearningGame.getPlatformAdapter();
		// The on/off toggles live in their own nested table, which occupies one cell of the main
		// column.
		Table onOffSettings = createOnOffSettings(skin, platform);
		table.add(onOffSettings).colspan(1);
		table.row();
		
		if (learningGame.getProfileManager().isExperimentEnabled(TidbitData.Experiment.Names.referrals)) {
			addReferralsButton(table);
		}
		if (AbstractLearningGame.getPlatformAdapter().supportsSocial() && !profile.isEdmodoUser()) {
			addShareButton(table);
		}
		if (platform.supportsRestoreTransactions() && !profile.isEdmodoUser()) {
			addRestoreTransactionsButton(table);
		}
		if (platform.supportsCliboard()) {
			addCopyButton(table, platform);
		}
		// Follow-me appears when its experiment is enabled, and in debug mode even when it is not.
		if (learningGame.getProfileManager().isExperimentEnabled(TidbitData.Experiment.Names.followme)
				|| AbstractLearningGame.DEV_MODE.isDebug()) {
			addFollowMeButton(table);
		}
		// This helper checks experimental mode itself, so the call is safe to make
		// unconditionally.
		addExperimentalOptions(table, platform, skin);
		if (AbstractLearningGame.DEV_MODE.isDebug()) {
			addChatButton(table);
		}
	}

	/**
	 * Lays out three-column rows: a green bar spanning all columns, one cell per supported toggle,
	 * and a second green bar. For example, on a platform with speech but without notifications,
	 * sound and speech fill two of the three columns between the bars.
	 */
	private Table createOnOffSettings(Skin skin, IPlatformAdapter platform) {
		Table onOffSettings = new Table(skin);
		onOffSettings
				.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GREEN)))).expandX().fillX()
				.colspan(3).height(ScreenCoords.padX(5))
				.padBottom(ScreenCoords.padY(20));
		onOffSettings.row();
		TextButton soundCheckbox = addOption(onOffSettings, SoundCheckBox, profile.isSoundEnabled());
		soundCheckbox.addListener(new CommandClickListener(soundCheckbox) {
			@Override
			public void doCommand() {
				// Reads the current value once and writes its inverse to both the profile and the
				// sound manager, so the two stay in step.
				boolean enabled = profile.isSoundEnabled();
				profile.setSoundEnabled(!enabled);
				learningGame.getSoundManager().setEnabled(!enabled);
			}				    		
		});
		// Speech and notification toggles are added only where the platform reports support; they
		// change only the profile.
		if (platform.supportsSpeech()) {
			TextButton speechCheckbox = addOption(onOffSettings, SpeechCheckBox, profile.isSpeechEnabled());
			speechCheckbox.addListener(new CommandClickListener(speechCheckbox) {
				@Override
				public void doCommand() {
					profile.setSpeechEnabled(!profile.isSpeechEnabled());
				}               	
			});
		}
		if (platform.supportsNotification()) {
			TextButton notificationCheckbox = addOption(onOffSettings, NotificationCheckBox, profile.isNotificationEnabled());
			notificationCheckbox.addListener(new CommandClickListener(notificationCheckbox) {
				@Override
				public void doCommand() {
					profile.setNotificationEnabled(!profile.isNotificationEnabled());
				}               	
			});
		}
		onOffSettings.row();
		onOffSettings
			.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GREEN)))).expandX().fillX()
			.colspan(3).height(ScreenCoords.padX(5))
			.padTop(ScreenCoords.padY(20));
		onOffSettings.row();
		return onOffSettings;
	}

	/**
	 * Adds the register button, then the registration labels, then the teacher dashboard button,
	 * each on its own row.
	 */
	private void addLMSPlatformOptions(Table table) {
		TextButton registerButton = new TextButton(
				getMsg("ScienceEngine.$RegisterOnline").toUpperCase(), skin, "command-title-normal-green");
		registerButton.setName("Register");
		registerButton.addListener(new CommandClickListener(registerButton) {
			
			@Override
			public void doCommand() {
				// Profiles are synced with force set to true before the browser opens, so the
				// server side has them when the LMS page loads. The page gets the profile user id,
				// the installation id and the user id as query parameters.
				learningGame.getProfileManager().syncProfiles(true);
				Http.browseURL(AbstractLearningGame.getBaseUrl() + "/chooselms.jsp", "userid",
								profile.getProfileUserId(),
								"installid", profile.getInstallationId(),
								"useremail", profile.getUserId());
				hide();
			}
		});
		table.add(registerButton).colspan(1).padRight(ScreenCoords.padX(25));
		table.row();
		addRegistrationInfo(table);
		if (profile.getLmsRole() == ProfileData.Role.Teacher) {
			addLMSDashboardButton(table);
		}
	}

	/**
	 * Adds up to two grey labels under the register button. The negative top padding pulls each
	 * label up toward the row above.
	 */
	private void addRegistrationInfo(Table table) {
		if (!profile.isEdmodoUser()) {
			ProfileManager profileManager = learningGame.getProfileManager();
			InstallProfile installProfile = profileManager.getInstallProfile();
			// A registered id equal to the text "null" is treated as absent, and no label is
			// shown.
			if(installProfile.isRegistered() && !"null".equals(installProfile.getRegisteredUserId())) {
				Label registration = new Label(
							getMsg("ScienceEngine.Registered", installProfile.getRegisteredUserId()), 
							skin, "default-tiny", Color.GRAY);
				table.add(registration).center().colspan(1).padTop(-ScreenCoords.getScaledY(40));
				table.row();
			}
			String user = profileManager.getActiveUserProfile().getUserName();
			// No label appears for a missing user name or for the name "Guest".
			if (user != null && !user.equals("Guest")) {
				Label userLabel = new Label(
						getMsg("ScienceEngine.RegisteredAs", profile.getLmsType()) 
							+ " - " + user,
						skin, "default-tiny", Color.GRAY);
				table.row();
				table.add(userLabel).center().colspan(1).padTop(-ScreenCoords.getScaledY(40));
				table.row();
			}
		}
	}

	/**
	 * In experimental mode, the sync row, the GC button and the Experimental button go straight
	 * into the main table. The music toggle and feedback button go into a separate sub-table that
	 * stays detached until the Experimental button is first clicked.
	 */
	private void addExperimentalOptions(Table table, IPlatformAdapter platform,
			Skin skin) {
		if (AbstractLearningGame.DEV_MODE.isExperimentalMode()) {
			final Table experimental = new Table(skin);
			experimental.defaults().spaceBottom(CellPadding.getHeight())
					.spaceTop(CellPadding.getHeight());
			addSyncOption(table, platform);

			TextButton musicCheckbox = addOption(experimental, MusicCheckBox, profile.isMusicEnabled());
			musicCheckbox.addListener(new CommandClickListener(musicCheckbox) {

				@Override
				public void doCommand() {
					// Computes the new state first and applies it to both the profile and the
					// music manager. Menu music starts only when music is being switched on.
					boolean enabled = !profile.isMusicEnabled();
					profile.setMusicEnabled(enabled);
					learningGame.getMusicManager().setEnabled(enabled);
					if (enabled) {
						learningGame.getMusicManager().play(MusicManager.ScienceEngineMusic.MENU, false);
					}
				}               	
			});

			addFeedbackOption(experimental);
			
			if (true) {
				TextButton gcButton = new TextButton("GC", skin, "white-default-small");
				gcButton.setName("gc");
				gcButton.addListener(new CommandClickListener(gcButton) {
					@Override
					public void doCommand() {
					}
				});
				table.add(gcButton).left().fillX().colspan(1);
				table.row();
			}

			TextButton experimentalButton = new TextButton(
					getMsg("ScienceEngine.$Experimental"), skin, "white-default-small");
			experimentalButton.setName("$Experimental");
			table.add(experimentalButton).colspan(1).fill();
			table.row();
			// The empty cell is added inside the Experimental button itself, since a TextButton is
			// a Table. Its actor staying null is what marks the section as not yet expanded.
			final Cell<Table> experimentCell = 
					experimentalButton.add().colspan(1).padBottom(0).padTop(ScreenCoords.padY(20));
			experimentalButton.addListener(new CommandClickListener(experimentalButton) {
				@Override
				public void doCommand() {
					// Expand the experimental options only on first click
					if (experimentCell.getActor() == null) {
						experimentCell.setActor(experimental);
						// After the sub-table is attached, the layout is invalidated and validated
						// so the preferred sizes include it. The table is then resized to them,
						// and show is called again so the enlarged dialog is placed on the same
						// stage.
						table.invalidate();
						table.validate();
						table.setSize(table.getPrefWidth(),
									  table.getPrefHeight());
						SettingsDialog.this.show(getStage());
					}
				}
			});
		}
	}

	/**
	 * Opens a purchases-restore dialog with this dialog as parent. Purchases are synchronized,
	 * with force set to true, only when that dialog reports true.
	 */
	private void addRestoreTransactionsButton(Table table) {
		TextButton restoreButton = new TextButton(
				getMsg("ScienceEngine.$RestoreTransactions").toUpperCase(), 
				skin, "command-title-normal-green");
		restoreButton.setName("Restore");
		restoreButton.addListener(new CommandClickListener(restoreButton) {
			@Override
			public void doCommand() {
				Science2DDialog restoreDialog = new RestorePurchasesDialog(SettingsDialog.this, skin, new IDoneCallback<Boolean>() {
					@Override
					public void done(Boolean result) {
						if (result) {
							SyncProfilesTask.synchronizePurchases(true);
						}
					}	    			
				});
				restoreDialog.show(getStage());						
			}
		});
		table.row();
		table.add(restoreButton).colspan(1).center();
		table.row();
	}
	
	/**
	 * Shown only to teacher-role profiles; it opens a dashboard URL signed with a time-stamped
	 * hash.
	 */
	private void addLMSDashboardButton(Table table) {
		TextButton dashboardButton = new TextButton(
				getMsg("ScienceEngine.$Dashboard").toUpperCase(), 
				skin, "command-title-normal-green");
		dashboardButton.setName("Dashboard");
		dashboardButton.addListener(new CommandClickListener(dashboardButton) {
			@Override
			public void doCommand() {
				String productName = "Phys Studio";
				// The same timeNow value feeds both the hash and the t parameter, so they must
				// keep coming from this one variable.
				long timeNow = System.currentTimeMillis();
				String id = profile.getProfileUserId();
				// Time-stamped hash authenticates the dashboard request
				String hash = Crypter.saltedSha1Hash(id, id,
								String.valueOf(timeNow), productName);
				String url = Http.makeUrl(AbstractLearningGame.getBaseUrl()
						+ "/reports/dashboard", "authuserid", id, "t",
						String.valueOf(timeNow), "h", hash);
				Gdx.net.openURI(url);
			}				    		
		});
		table.add(dashboardButton).center().colspan(1);
		table.row();
	}

	/**
	 * Debug-only. The button comes from FixtureChat and opens a message dialog using this dialog's
	 * skin and the profile manager.
	 */
	private void addChatButton(Table table) {
		final TextButton chatButton = (TextButton) FixtureFactory
				.populateComponent(null, null, FixtureChat, skin);
		table.add(chatButton).center().colspan(1);
		chatButton.addListener(new CommandClickListener(chatButton) {

			@Override
			public void doCommand() {
				new SendMessageDialog(getSkin(),
						learningGame.getProfileManager(), SettingsDialog.this)
						.show(SettingsDialog.this.getStage());
			}               	
		});
		table.row();
	}
	
	/**
	 * Opens the credits dialog for the captured profile on this dialog's stage.
	 */
	private void addReferralsButton(Table table) {
		TextButton referralsButton = new TextButton(
						getMsg("ScienceEngine.Referrals").toUpperCase(), skin, "command-title-normal-green");
		referralsButton.setName("Referrals");
		referralsButton.addListener(new CommandClickListener(referralsButton) {

			@Override
			public void doCommand() {
				new CreditsDialog(SettingsDialog.this, profile, null, skin)
						.show(SettingsDialog.this.getStage());
			}               	
		});
		table.add(referralsButton).center().colspan(1);
		table.row();
	}
	
	/**
	 * Added only when the platform supports social features and the profile is not isEdmodoUser.
	 */
	private void addShareButton(Table table) {
		TextButton shareButton = new TextButton(
						getMsg("ScienceEngine.Share").toUpperCase(), skin, "command-title-normal-green");
		shareButton.setName("Share");
		shareButton.addListener(new CommandClickListener(shareButton) {

			@Override
			public void doCommand() {
				new ShareDialog(SettingsDialog.this, getStage(), skin).show(getStage());
			}               	
		});
		table.add(shareButton).center().colspan(1);
		table.row();
	}

	/**
	 * Copies a snapshot of the screen to the clipboard. The platform check repeats the one at the
	 * call site, so the method adds nothing on platforms without a clipboard.
	 */
	private void addCopyButton(Table table,
			final IPlatformAdapter platform) {
		if (platform.supportsCliboard()) {
			TextButton copyButton = new TextButton(
					getMsg("ScienceEngine.CopyToClipboard").toUpperCase(), skin, "command-title-normal-green");
			copyButton.setName("CopyToClipboard");
			copyButton.addListener(new CommandClickListener(copyButton) {

				@Override
				public void doCommand() {
					Stage stage = getStage();
					// The dialog is hidden before the snapshot so that it does not appear in the
					// copied image, and it is shown again on the saved stage afterwards. The stage
					// is read first because hiding may detach the dialog from it.
					hide();
					// The capture region is the whole viewport, from 0,0 to the full width and
					// height. The last two arguments are half of each dimension.
					Pixmap pixmap = platform.takeSnapshot(stage, 0, 0, 
								ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT, 
								ScreenCoords.VIEWPORT_WIDTH/2, ScreenCoords.VIEWPORT_HEIGHT/2);
					platform.copyToClipboard(pixmap);
					show(stage);
				}               	
			});
			table.add(copyButton).center().colspan(1);
			table.row();
		}		
	}
	
	/**
	 * Toggles activation of this user's own player on the current screen, then closes the dialog.
	 */
	private void addFollowMeButton(Table table) {
		TextButton followMeButton = new TextButton(
						getMsg("ScienceEngine.FollowMe").toUpperCase(), skin, "command-title-normal-green");
		followMeButton.setName("FollowMe");
		followMeButton.addListener(new CommandClickListener(followMeButton) {

			@Override
			public void doCommand() {
				// Assumes the current screen is a NavScreen; the cast fails on any other screen
				// type.
				NavScreen abstractScreen = (NavScreen) AbstractLearningGame.getAbstractScreen();
				// The player is this user's own, the "ME" player on the screen, when it has one
				PlayerActor me = (PlayerActor) abstractScreen.getStage().getRoot().findActor(Player.ME_PLAYER);
				// When no actor named Player.ME_PLAYER exists, nothing is toggled, but the dialog
				// still hides.
				if (me != null) {
					Player player = (Player) me.getBody();
					player.setActivated(!player.isActivated(), true);
				}
				hide();
			}               	
		});
		table.add(followMeButton).center().colspan(1);
		table.row();
	}
	
	/**
	 * Opens the platform's native text-input prompt. On submit it plays a click, shows a sending
	 * status, sends the text prefixed with "Feedback:" to the server, then shows a sent status;
	 * cancelling does nothing.
	 */
	private void addFeedbackOption(Table table) {
		TextButton feedbackButton = new TextButton(
				getMsg("ScienceEngine.Feedback"), skin, "white-default-small");
		feedbackButton.setName("Feedback");
		feedbackButton.addListener(new CommandClickListener(feedbackButton) {
			
			@Override
			public void doCommand() {
		        Input.TextInputListener listener = new Input.TextInputListener() {
		            @Override
		            public void input (String feedback) {
		                learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
		                String message = "Feedback:\n" + feedback;
		    			AbstractScreen.displayStatusMessage(getStage(), StatusType.INFO, getMsg("SettingsDialog.SendingFeedback"));
						Server.sendToServer(profile, "/feedback", message);
		    			AbstractScreen.displayStatusMessage(getStage(), StatusType.INFO, getMsg("SettingsDialog.FeedbackSent"));
		            }

					@Override
					public void canceled() {
					}
		        };
		        Gdx.input.getTextInput(listener, getMsg("SettingsDialog.EnterFeedback"), "", getMsg("SettingsDialog.Awesome"));
			}               	
		});
		table.add(feedbackButton).left().fillX().colspan(1);
		table.row();
	}

	/**
	 * Builds one toggle through FixtureFactory and stacks a black upper-case title above it in a
	 * small nested table. That nested table is added as a single cell, so each call fills exactly
	 * one column of the caller's row. The checkbox is returned so the caller can attach its
	 * handler.
	 */
	private TextButton addOption(Table table, Fixture fixture, boolean isEnabled) {
		TextButton checkbox = (TextButton) FixtureFactory.populateComponent(null, null, fixture, skin);
		checkbox.setChecked(isEnabled);
		Label label = new Label(
				getMsg("ScienceEngine." + fixture.name()).toUpperCase(), skin, "title-normal");
		label.setColor(Color.BLACK);
		Table t = new Table(table.getSkin());
		t.add(label);
		t.row();
		// The cell takes the button's own width and height, so the fixture's size sets the
		// toggle's size.
		t.add(checkbox).left().width(checkbox.getWidth())
				.height(checkbox.getHeight())
				.padLeft(ScreenCoords.padX(25))
				.padRight(ScreenCoords.padX(25));
		checkbox.setChecked(isEnabled);
		table.add(t);
		return checkbox;
	}

	/**
	 * Added only on platforms that support sync and only in debug mode. It puts a label, a mode
	 * selector and a force-sync button on one row of the main table.
	 */
	private void addSyncOption(Table table, IPlatformAdapter platform) {
		if (platform.supportsSync() && AbstractLearningGame.DEV_MODE.isDebug()) {
			final SelectBox<String> syncSelect = new SelectBox<String>(skin, "default-small");
			syncSelect.setItems("Manual", "Automatic");
			// The default is selected before the listener is attached, so building the dialog does
			// not call setSync; only a user change does.
			syncSelect.setSelected("Automatic");
			syncSelect.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					learningGame.getSoundManager().play(
							ScienceSoundManager.ScienceEngineSound.CLICK);
					learningGame.getProfileManager().setSync(syncSelect.getSelected());
				}
	        });
			Label syncLabel = new Label(getMsg("ScienceEngine.SyncMode"), 
					skin, "title-normal");
			syncLabel.setColor(Color.BLACK);
			table.add(syncLabel);
			table.add(syncSelect).left().fillX();
			TextButton syncButton = new TextButton(getMsg("ScienceEngine.ForceSync"), 
					skin, "command-default-normal");
			syncButton.setName("Sync");
			syncButton.addListener(new CommandClickListener(syncButton) {

				@Override
				public void doCommand() {
					// Forces an immediate profile sync, independent of the chosen mode.
					learningGame.getProfileManager().syncProfiles(true);
				}
			});
			table.add(syncButton).left();
			table.row();
		}

	}				
	
}
