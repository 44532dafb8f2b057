/*
 * Builds a menu panel that slides in from the left: the active user's avatar name and image at the
 * top, then groups of rows for sound and other toggles, genius-pack items, school settings and
 * system actions. The constructor builds every group once and stacks each one as a row, with a
 * thin tinted separator row between groups. Each row's click listener changes the Profile, opens a
 * dialog or loads a screen, and usually hides the panel through makeVisible(false). The column
 * widths LEFT_WIDTH, MIDDLE_WIDTH and RIGHT_WIDTH are shared by all groups, so labels, lock icons
 * and check buttons line up from one group to the next.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.indicators.FollowFollower;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.screens.HomeScreen;
import com.ixrefen.scienceengine.app.screens.ReportScreen;
import com.ixrefen.scienceengine.app.services.AvatarManager;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.services.Tidbit;
import com.ixrefen.scienceengine.app.services.TidbitData;
import com.ixrefen.scienceengine.app.services.loaders.SyllabusLoader;
import com.ixrefen.scienceengine.app.utils.Crypter;
import com.ixrefen.scienceengine.app.utils.Http;
import com.ixrefen.scienceengine.app.utils.IPlatformAdapter;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.Platform;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.utils.LocalizedString;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.util.ArrayList;
import java.util.List;

public class MenuSlideout extends Table {

	/**
	 * Set as the actor name in the constructor, so the panel can be found by name in the actor
	 * tree.
	 */
	public static final String NAME = "$MenuSlideoutActor";

	/**
	 * Read once when the instance is created; it decides whether the speech, notification and
	 * language rows are offered.
	 */
	final IPlatformAdapter platform = AbstractLearningGame.getPlatformAdapter();

	private static final Color MENU_BG = new Color(0x283e4dff);

	/**
	 * The label fixtures below differ only in their message key; populateComponent turns each one
	 * into a Label, which addOption or a button helper then places in a row.
	 */
	private static final Fixture FixtureDailyChallenge = new Fixture("DailyChallenge.$DailyChallenge", FixtureType.NoWrapLabel, 
			null, null, 0, 0, -1, Fixture.MENU_LABEL_COLOR, "default-normal");

	private static final Fixture FixtureReports = new Fixture("Menu.$Reports", FixtureType.NoWrapLabel, 
			null, null, 0, 0, -1, Fixture.MENU_LABEL_COLOR, "default-normal");

	private static final Fixture FixtureShare = new Fixture("$Share", FixtureType.NoWrapLabel, 
			null, null, 0, 0, -1, Fixture.MENU_LABEL_COLOR, "default-normal");

	private static final Fixture FixtureDashboard = new Fixture("Menu.$Dashboard", FixtureType.NoWrapLabel, 
			null, null, 0, 0, -1, Fixture.MENU_LABEL_COLOR, "default-normal");

	private static final Fixture FixtureRegister = new Fixture("Menu.$RegisterOnline", FixtureType.NoWrapLabel, 
			null, null, 0, 0, -1, Fixture.MENU_LABEL_COLOR, "default-normal");

	private static final Fixture FixtureSound = new Fixture("Menu.$Sound", FixtureType.NoWrapLabel, 
			null, null, 0, 0, -1, Fixture.MENU_LABEL_COLOR, "default-normal");

	private static final Fixture FixtureSpeech = new Fixture("Menu.$Speech", FixtureType.NoWrapLabel, 
			null, null, 0, 0, -1, Fixture.MENU_LABEL_COLOR, "default-normal");

	private static final Fixture FixtureNotification = new Fixture("Menu.$Notification", FixtureType.NoWrapLabel, 
			null, null, 0, 0, -1, Fixture.MENU_LABEL_COLOR, "default-normal");

	/**
	 * The only fixture placed straight into this table rather than into a row; its listener hides
	 * the panel.
	 */
	private static final Fixture FixtureBack = new Fixture("$Back", FixtureType.EmbeddedImageButton, 
			Fixture.XAlign.RIGHT(8.0f), Fixture.YAlign.TOP(8.0f), 120, 80, -1, null, "core/cross");

	/**
	 * The check button built for every option row; its name() is used with findActor to get the
	 * button back when a row is toggled.
	 */
	private static final Fixture FixtureCheck = new Fixture("$Check", FixtureType.ImageButton, 
			null, null, 40, 40, -1, null, null, "core/cross", "core/check", "core/blank");
	
	/**
	 * Shown only for rows that have no check state and are locked; see addOption.
	 */
	private static final Fixture FixtureLock = new Fixture("$Lock", FixtureType.Image, 
			null, null, 40, 40, -1, null, "core/lock");
	
	private static final Fixture FixtureLogout = new Fixture("Menu.$ChangeUser", FixtureType.NoWrapLabel, 
			null, null, 0, 0, -1, Fixture.MENU_LABEL_COLOR, "default-normal");

	private static final Fixture FixtureFollowUser = new Fixture("Menu.$FollowUser", FixtureType.NoWrapLabel, 
			null, null, 0, 0, -1, Fixture.MENU_LABEL_COLOR, "default-normal");

	private static final Fixture FixtureAbout = new Fixture("Menu.$About", FixtureType.NoWrapLabel, 
			null, null, 0, 0, -1, Fixture.MENU_LABEL_COLOR, "default-normal");

	private static final float PAD_X = ScreenCoords.padX(48);
	/**
	 * The panel is as wide as three avatar halos plus the two gaps between them, so it matches the
	 * avatar row.
	 */
	private static final float TOTAL_WIDTH = 3 * Fixture.AvatarHalo.getWidth() + 2 * AvatarManager.AVATAR_GAP;
	private static final float MIDDLE_WIDTH = ScreenCoords.padX(130); 
	private static final float RIGHT_WIDTH = ScreenCoords.padX(60); 
	/**
	 * The label column takes what is left after the middle and right columns and the padding on
	 * both sides. For example, if TOTAL_WIDTH were 600 and padX returned its argument unchanged,
	 * LEFT_WIDTH would be 600 - 60 - 130 - 96 = 314.
	 */
	private static final float LEFT_WIDTH = TOTAL_WIDTH - RIGHT_WIDTH - MIDDLE_WIDTH - 2 * PAD_X;

	/**
	 * Captured when the panel is built and used by the sound, speech, notification and school
	 * rows; other listeners call getProfile() instead, which reads the active user at click time.
	 */
	private Profile profile;

	private ILearningGame learningGame;

	private Table avatarName;
	private Table avatarImage;

	/**
	 * Builds all the rows in display order: avatar name, avatar image, standard options, optional
	 * genius options, school options, system options. It then sizes the panel to the full viewport
	 * height and adds the Back button.
	 */
	public MenuSlideout(final ILearningGame learningGame, final AbstractScreen screen, Skin skin) {
		super(skin);
		setName(NAME);

		this.learningGame = learningGame;
		this.profile = learningGame.getProfileManager().getActiveUserProfile();

		setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(MENU_BG)));
		top().left();
		final float padY = ScreenCoords.padY(40);
		final TextureRegionDrawable separator = (TextureRegionDrawable) AbstractLearningGame.newDrawable(new PixmapSpec(Color.WHITE));
		final float width = TOTAL_WIDTH;
		AvatarManager avatarManager = AbstractLearningGame.getAvatarManager();
		avatarName = avatarManager.addAvatarName(this, profile, skin, width, PAD_X);
		// Both avatar rows get a 10% white overlay so they stand out from MENU_BG.
		avatarName.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(new Color(1,1,1,0.1f))));
		add(avatarName).left().expandX().fillX();
		row();
			
		avatarImage = avatarManager.addAvatarImage(this, profile, skin, width, PAD_X, false);
		avatarImage.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(new Color(1,1,1,0.1f))));
		// Half the group spacing below the avatar image, before the first option group.
		avatarImage.padBottom(padY/2);
		add(avatarImage).left().expandX().fillX();
		row();
		
		Table standardOptions = addStandardOptions(learningGame, screen, skin, PAD_X, padY);
		// No row() is called between this add and addSeparator, because addSeparator starts a new
		// row itself.
		add(standardOptions).left().padLeft(PAD_X).padRight(PAD_X);

		addSeparator(this, separator, padY);
		row();
		// The genius group appears on every non-desktop platform, and on desktop only in debug
		// mode.
		if (AbstractLearningGame.getPlatformAdapter().getPlatform() != Platform.Desktop || 
				AbstractLearningGame.DEV_MODE.isDebug()) {
			Table geniusOptions = addGeniusOptions(learningGame, screen, skin, PAD_X, padY);
			add(geniusOptions).left().padLeft(PAD_X).padRight(PAD_X);
			addSeparator(this, separator, padY);
		}
		Table schoolOptions = addSchoolOptions(learningGame, screen, skin, PAD_X, padY);
		add(schoolOptions).left().padLeft(PAD_X).padRight(PAD_X);

		addSeparator(this, separator, padY);
		
		Table systemOptions = addSystemOptions(learningGame, screen, skin, PAD_X, padY);
		add(systemOptions).left().padLeft(PAD_X).padRight(PAD_X).expandX().fillX();

		setSize(width, ScreenCoords.VIEWPORT_HEIGHT);
		Actor back = FixtureFactory.populateComponent(this, null, FixtureBack, skin); 
		back.addListener(new CommandClickListener(back) {
			@Override
			public void doCommand() {
				makeVisible(false);
			}
		});

		if (AbstractLearningGame.DEV_MODE.isTableLines())
			debugAll();
		// A Table is childrenOnly by default; enabling touch on the panel itself makes taps on its
		// empty areas hit the panel instead of passing to actors behind it.
		setTouchable(Touchable.enabled);
	}

	/**
	 * Adds one check row each for sound, speech and notification. Speech and notification appear
	 * only when the platform supports them. Each listener flips the stored profile value and then
	 * sets the check button from the profile, so the button always shows the stored state.
	 */
	private Table addStandardOptions(final ILearningGame learningGame, final AbstractScreen screen, Skin skin, float padX, float padY) {
		Table standardOptions = new Table();
		standardOptions.defaults().padTop(padY);
		// sound option as checkbox
		final Table soundCheckbox = addOption(standardOptions, 
				FixtureSound, profile.isSoundEnabled(), false);
		soundCheckbox.addListener(new CommandClickListener(soundCheckbox) {
			@Override
			public void doCommand() {
				// The old value is read once and its inverse is pushed to the profile, the sound
				// manager and the music manager, so all three agree after the tap.
				boolean enabled = profile.isSoundEnabled();
				profile.setSoundEnabled(!enabled);
				learningGame.getSoundManager().setEnabled(!enabled);
				learningGame.getMusicManager().setEnabled(!enabled);
				Button checked = soundCheckbox.findActor(FixtureCheck.name());
				checked.setChecked(profile.isSoundEnabled());
			}
		});
		standardOptions.row();

		if (platform.supportsSpeech()) {
			// voice option as checkbox
			final Table speechCheckbox = addOption(standardOptions, 
					FixtureSpeech, profile.isSpeechEnabled(), false);
			speechCheckbox.addListener(new CommandClickListener(speechCheckbox) {
				@Override
				public void doCommand() {
					profile.setSpeechEnabled(!profile.isSpeechEnabled());
					Button checked = speechCheckbox.findActor(FixtureCheck.name());
					checked.setChecked(profile.isSpeechEnabled());
				}
			});
			standardOptions.row();
		}

		// notification option as checkbox
		if (platform.supportsNotification()) {
			final Table notificationCheckbox = addOption(standardOptions, 
					FixtureNotification, profile.isNotificationEnabled(), false);
			notificationCheckbox.addListener(new CommandClickListener(notificationCheckbox) {
				@Override
				public void doCommand() {
					profile.setNotificationEnabled(!profile.isNotificationEnabled());
					// Called on every toggle, whether notifications were just switched on or off.
					learningGame.getProfileManager().addTidbitNotification();
					Button checked = notificationCheckbox.findActor(FixtureCheck.name());
					checked.setChecked(profile.isNotificationEnabled());
				}
			});
			standardOptions.row();
		}
		return standardOptions;
	}

	/**
	 * Language appears only when both the product and the platform support it. The row() after it
	 * runs either way, so the board row always starts on a fresh row. Registration and the teacher
	 * dashboard are skipped entirely for Edmodo users.
	 */
	private Table addSchoolOptions(final ILearningGame learningGame, final AbstractScreen screen, Skin skin, float padX, float padY) {
		Table schoolOptions = new Table();
		schoolOptions.defaults().padTop(padY);
		if (learningGame.getProduct().supportsLanguage() && platform.supportsLanguage()) {
			addLanguageOption(schoolOptions, skin, profile);
		}
		schoolOptions.row();
		addBoardOption(schoolOptions, skin, profile);
		schoolOptions.row();

		if (!profile.isEdmodoUser()) {
			final Table schoolCheckbox = addOption(schoolOptions, 
					FixtureRegister, profile.isRegistered(), false);
			schoolCheckbox.addListener(new CommandClickListener(schoolCheckbox) {
				@Override
				public void doCommand() {
					makeVisible(false);
					// The dialog gets the current registration state, so it can show either the
					// registered or the unregistered form.
					new RegistrationDialog(null, profile, profile.isRegistered(), getSkin()).show(getStage());
				}
			});
			schoolOptions.row();
			
			// teacher report dashboard option
			if (!profile.isRegistered() || 
					ProfileData.Role.Teacher == profile.getLmsRole() ||
					AbstractLearningGame.DEV_MODE.isDebug()) {
				addTeacherDashboardButton(schoolOptions);
				
			}
		}
		return schoolOptions;
	}

	/**
	 * Offers every Board except ACARA, CBSE and NGSS. Choosing a board saves it, reloads the
	 * syllabus for that board and replaces the current screen with a new HomeScreen.
	 */
	private void addBoardOption(Table table, Skin skin, final Profile profile) {
		final SelectBox<LocalizedString> boardSelect = new SelectBox<LocalizedString>(skin, "md-default-normal");
		boardSelect.setName("BoardSelect");
		List<LocalizedString> boards = new ArrayList<LocalizedString>();
		for (ProfileData.Board board : ProfileData.Board.values()) {
			if (board == ProfileData.Board.ACARA || board == ProfileData.Board.CBSE || board == ProfileData.Board.NGSS) continue; 
			boards.add(new LocalizedString(board));
		}

		boardSelect.setItems(boards.toArray(new LocalizedString[]{}));
		ProfileData.Board board = profile.getBoard();
		// SelectBox selects only an item that is equal to the one given. If the profile's board is
		// one of the excluded ones, SelectBox falls back to the first item.
		boardSelect.setSelected(new LocalizedString(board));
		boardSelect.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
				// The selected item's text is parsed back as a Board constant name, so that text
				// must stay the enum name.
				profile.setBoard(ProfileData.Board.valueOf(boardSelect.getSelected().getText()));
				profile.save();

				AbstractLearningGame.getEventLogger().logEvent(boardSelect, CoreParameter.Value, false, boardSelect.getSelected());
				Syllabus syllabus = SyllabusLoader.loadSyllabus(learningGame.getRootTopic(), profile.getBoard());
				AbstractScreen screen = new HomeScreen(learningGame, syllabus);					
				AbstractScreen prevScreen = AbstractLearningGame.getAbstractScreen();
				// The previous screen is passed as both the outgoing screen and the third
				// argument.
				learningGame.loadScreen(prevScreen, screen, prevScreen);
			}
		});

		Label boardLabel = new Label(getMsg("Profile.Board"), skin, "default-normal", Fixture.MENU_LABEL_COLOR);
		Table row = new Table();
		row.add(boardLabel).left().width(LEFT_WIDTH);
		row.add(boardSelect).left().width(MIDDLE_WIDTH + RIGHT_WIDTH);
		table.add(row).left();
	}

	/**
	 * Each item pairs a language code with its localized display name. The current language is
	 * preselected by building an equal item from the active message language.
	 */
	private void addLanguageOption(Table table, Skin skin, final Profile profile) {
		final SelectBox<LocalizedString> languageSelect = new SelectBox<LocalizedString>(skin, "md-default-normal");
		languageSelect.setName("LanguageSelect");
		List<LocalizedString> languages = new ArrayList<LocalizedString>();
		for (String lang : AbstractLearningGame.getLanguages()) {
			languages.add(new LocalizedString(lang, getMsg("Language." + lang)));
		}
		languageSelect.setItems(languages.toArray(new LocalizedString[]{}));
		String language = AbstractLearningGame.getMsg().getLanguage();
		languageSelect.setSelected(new LocalizedString(language, getMsg("Language." + language)));
		languageSelect.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
				final AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
				// A wait overlay is shown at once, because the switch below reloads the syllabus
				// and the home screen.
				screen.getStage().addActor(ScreenUtils.createWaitActor(skin, true));
				// The first field holds the language code, not the display text.
				final String language = languageSelect.getSelected().first;
				AbstractLearningGame.getEventLogger().logEvent(languageSelect, CoreParameter.Value, false, languageSelect.getSelected());
				languageSelect.hideList();
				// Deferred so that the dropdown can close before the language switch.
				Gdx.app.postRunnable(new Runnable(){
					@Override
					public void run() {
						learningGame.setLanguage(language);
						getProfile().setLanguage(language);
						getProfile().save();
						// invalidate syllabus cache
						SyllabusLoader.clearCache();							
						Syllabus syllabus = SyllabusLoader.loadSyllabus(learningGame.getRootTopic(), profile.getBoard());
						// Topic roots already held by the asset manager are unloaded before the
						// new HomeScreen is built.
						TopicUtil.unloadTopicRoots(learningGame.getAssetManager());
						AbstractScreen nextScreen = new HomeScreen(learningGame, syllabus);
						learningGame.loadScreen(screen, nextScreen, screen);
					}
				});
			}
		});

		Label languageLabel = new Label(getMsg("Profile.Language"), skin, "default-normal", Fixture.MENU_LABEL_COLOR);
		Table row = new Table();
		row.add(languageLabel).left().width(LEFT_WIDTH);
		row.add(languageSelect).left().width(MIDDLE_WIDTH);
		row.add().width(RIGHT_WIDTH);
		table.add(row).left();
	}
	
	/**
	 * Builds the Genius header, then rows for Tidbit, Daily Challenge, Reports and Share. A row
	 * whose product feature is off is dimmed with a lock and gets no listener, so tapping it does
	 * nothing.
	 */
	private Table addGeniusOptions(final ILearningGame learningGame, final AbstractScreen screen, final Skin skin, float padX, float padY) {
		Table geniusTable = new Table();
		geniusTable.defaults().padTop(padY);
		geniusTable.left();

		// add the genius button
		Table geniusPack = new Table(skin);
		geniusPack.setName("$GeniusPack");
		geniusPack.setTouchable(Touchable.enabled);
		geniusPack.left();
		String geniusLabel = 
			AbstractLearningGame.getMsg().getMessage(Topic.Genius.name() + ".ShortName");
		geniusPack.add(new Label(geniusLabel, skin, "subtitle-normal", Color.WHITE));
		geniusTable.add(geniusPack).left().expandX().fillX();
		geniusTable.row();
		ScreenUtils.addRippleClick(geniusPack);

		// The purchase flow is attached only while the genius pack is not enabled, or in record
		// mode.
		if (!learningGame.getProduct().isGeniusPackEnabled() || AbstractLearningGame.DEV_MODE.isRecord()) {
			// On the Genius item only: a tap on Tidbit or Reports below it must not offer the purchase too
			geniusPack.addCaptureListener(new CommandClickListener(geniusPack) {
				@Override
				public void doCommand() {
					makeVisible(false);
					new PurchaseDialog(Topic.Genius, Topic.Genius, learningGame.getProfileManager(), 
							getStage(), skin, new IDoneCallback<Boolean>() {
						@Override
						public void done(Boolean result) {
							// A failed purchase shows an UpgradeResultDialog with a false result;
							// a successful one asks the current screen to open the menu's Genius
							// dialog.
							if (!result) {
								// invoke failure dialog provided result is false.
								Stage stage = AbstractLearningGame.getAbstractScreen().getStage();
								new UpgradeResultDialog(null, profile, false, getSkin()).show(stage);
							} else {
								AbstractLearningGame.getAbstractScreen().invokeDialog("$Menu|$Genius");
							}
						}
					}).show(getStage());
				}
			});
		}
		
		row();

		// A null isEnabled hides the check button, because Tidbit is an action and not a toggle;
		// the row is locked when the product has Tidbit off.
		final Table tidbitCheckbox = addOption(geniusTable, Fixture.Tidbit, null,
				!learningGame.getProduct().isTidbitEnabled()); 
		if (learningGame.getProduct().isTidbitEnabled()) {
			TidbitData tidbitData = learningGame.getProfileManager().getTidbitData();
			final ScienceAssetManager assetManager = learningGame.getAssetManager();
			// The tidbit is cached in the asset manager under "tidbit", so it outlives this panel
			// and is reused when the menu is built again.
			Tidbit tidbit = 
					assetManager.isLoaded("tidbit") ?
							assetManager.get("tidbit", Tidbit.class) :
							null;

			// 1. If tidbit is null start again.
			// 2. If tidbit data is present but image is not obtained yet, try again.
			if (tidbit == null || 
					(tidbitData != null && tidbit.getImageTexture() == null)) {
				// The stale instance is disposed before a replacement is loaded.
				if (tidbit != null) tidbit.dispose();
				tidbit = Tidbit.load(tidbitData, 
						(int)Fixture.Tidbit.getWidth(), (int)Fixture.Tidbit.getHeight());
				// Only a tidbit that loaded is cached; on failure, the next menu build tries
				// again.
				if (tidbit != null) {
					Gdx.app.log("com.ixrefen.scienceengine", "Acquired tidbit");
					assetManager.addAsset("tidbit", Tidbit.class, tidbit);
				}
			}
			// Without an image texture the row stays visible but gets no listener.
			if (tidbit != null && tidbit.getImageTexture() != null) {
				final Tidbit tidbitT = tidbit;
				tidbitCheckbox.addListener(new CommandClickListener(tidbitCheckbox) {
					@Override
					public void doCommand() {
						makeVisible(false);
						learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.TIDBIT);
						getProfile().incrementMetric(ProfileData.Metric.TidbitViews);
						new TidbitDialog(learningGame, tidbitT, getSkin())
							.show(getStage());
					}
				});
			}
		}

		geniusTable.row();

		// Same pattern as Tidbit: a locked, inert row when the feature is off, and a dialog
		// launcher when it is on.
		final Table dailyChallengeCheckbox = addOption(geniusTable, FixtureDailyChallenge, null,
				!learningGame.getProduct().isDailyChallengeEnabled()); 
		if (learningGame.getProduct().isDailyChallengeEnabled()) {
			dailyChallengeCheckbox.addListener(new CommandClickListener(dailyChallengeCheckbox) {
				@Override
				public void doCommand() {
					makeVisible(false);
					learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.TIDBIT);
					getProfile().incrementMetric(ProfileData.Metric.DailyChallenges);
					new DailyChallengeDialog(null, learningGame, skin)
							.show(getStage());
				}
			});
		}			

		geniusTable.row();

		// reports checkbox
		final Table reportsCheckbox = addOption(geniusTable, FixtureReports, null,
															 !learningGame.getProduct().isReportsEnabled());
		if (learningGame.getProduct().isReportsEnabled()) {
			// Opens a ReportScreen over the screen passed to the constructor, using that screen's
			// syllabus.
			CommandClickListener reportsListener = new CommandClickListener(reportsCheckbox, false) {
				@Override
				public void doCommand() {
					makeVisible(false);
					AbstractScreen reportScreen = new ReportScreen(learningGame, screen, screen.getSyllabus());
					learningGame.loadScreen(screen, reportScreen, null);
				}
			};
			reportsCheckbox.addListener(reportsListener);
		}
		
		geniusTable.row();

		// Share button
		if (learningGame.getProduct().isShareEnabled()) {
			geniusTable.row();
			final Table shareOption = addOption(geniusTable, FixtureShare, null, 
					!learningGame.getProduct().isShareEnabled());
			shareOption.addListener(new CommandClickListener(shareOption) {
				@Override
				public void doCommand() {						
					makeVisible(false);
					learningGame.getSoundManager().play(ScienceSoundManager.ScienceEngineSound.TIDBIT);
					new ShareDialog(null, getStage(), skin)
						.show(getStage());
				}
			});
		}
		
		geniusTable.row();
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			geniusTable.debugAll();
		return geniusTable;
	}

	/**
	 * Change user appears only for multi-user products and Follow user only when the product
	 * enables it; About is always added last.
	 */
	private Table addSystemOptions(final ILearningGame learningGame, final AbstractScreen screen, Skin skin, float padX, float padY) {
		Table systemOptions = new Table();
		systemOptions.left();
		systemOptions.defaults().padTop(padY);

		addLogoutButton(systemOptions);

		if (learningGame.getProduct().isFollowUserEnabled()) {
			addFollowUserButton(systemOptions);
		}

		addAboutButton(systemOptions);
		return systemOptions;
	}

	/**
	 * Rows are started before and after the separator so it fills a full-width row of its own.
	 * tint makes a new 20%-alpha drawable on each call, and the line is a scaled 2 units high.
	 */
	private void addSeparator(final Table optionsTable, final TextureRegionDrawable separator, final float pad) {
		optionsTable.row();
		optionsTable.add(new Image(separator.tint(new Color(1, 1, 1, 0.2f)))).
			expandX().fillX().height(ScreenCoords.padY(2)).padTop(pad);
		optionsTable.row();
	}

	/**
	 * Adds nothing for single-user products.
	 */
	private void addLogoutButton(Table table) {
		if (learningGame.getProduct().isMultiUser()) {
			Label logoutLabel = (Label) FixtureFactory.populateComponent(null, null, FixtureLogout, getSkin());
			logoutLabel.setAlignment(Align.left, Align.left);
			logoutLabel.addListener(new CommandClickListener(logoutLabel) {
				@Override
				public void doCommand() {
					AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
					// The screen is read again after reset, so onboarding is shown on whatever
					// screen is current at that point and not on the one read before the reset.
					learningGame.reset();
					screen = AbstractLearningGame.getAbstractScreen();
					learningGame.showOnBoarding(screen, "");
					makeVisible(false);
				}
			});
			table.add(logoutLabel).left().fillX().expandX();
			table.row();
		}
	}

	private void addAboutButton(Table table) {
		Label aboutLabel = (Label) FixtureFactory.populateComponent(null, null, FixtureAbout, getSkin());
		aboutLabel.addListener(new CommandClickListener(aboutLabel) {
			@Override
			public void doCommand() {
				// The dialog uses the skin and stage of the current screen, not those of this
				// panel.
				AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
				new AboutDialog(null, learningGame.getProfileManager(), 
						screen.getSkin()).show(screen.getStage());
				makeVisible(false);
			}
		});
		table.add(aboutLabel).left().expandX().fillX();
		table.row();
	}

	/**
	 * Lays out one row with three columns: the label in LEFT_WIDTH, then a lock image or an empty
	 * spacer of the same width, then the check button. With isEnabled null the check is hidden;
	 * otherwise it shows that value. With isLocked the label drops to 20% alpha. For example, a
	 * locked Tidbit row (null, true) shows a dim label and a lock, and the sound row (true, false)
	 * shows a spacer and a checked button. The row is returned so the caller can attach its
	 * listener.
	 */
	private Table addOption(Table table,
			Fixture fixture, Boolean isEnabled, boolean isLocked) {
		Button checked = (Button) FixtureFactory.populateComponent(null, null, FixtureCheck, getSkin());
		if (isEnabled == null) {
			checked.setVisible(false);
		} else {
			checked.setChecked(isEnabled);
		}
		checked.setColor(Fixture.BAR_COLOR);
		Label label = (Label) FixtureFactory.populateComponent(null, null, fixture, getSkin());

		Table option = new Table(table.getSkin());
		option.left();
		option.add(label).width(LEFT_WIDTH);	
		float labelPadX = ScreenCoords.padX(96);
		if (isLocked) {
			label.getColor().a = 0.2f;
		}
		// The lock image appears only when the row has no check state and is locked. Otherwise an
		// empty cell of the lock's width keeps the check buttons aligned.
		if (isEnabled == null && isLocked) {
			Image locked = (Image) FixtureFactory.populateComponent(null, null, FixtureLock, getSkin());
			locked.getColor().a = 0.2f;
			option.add(locked).width(FixtureLock.getWidth()).height(FixtureLock.getHeight()).padLeft(labelPadX);
		} else {
			option.add().width(FixtureLock.getWidth()).padLeft(labelPadX);
		}
		
		option.add(checked).width(FixtureCheck.getWidth()).height(FixtureCheck.getHeight())
							.padLeft(ScreenCoords.padX(12));
		option.setTouchable(Touchable.enabled);

		table.add(option).expandX().fillX();		
		ScreenUtils.addRippleClick(option);
		return option;
	}
	
	/**
	 * Opens the web dashboard in the system browser. The URL carries the profile user id, the
	 * installation id, the current time in milliseconds and a hash that Crypter computes from the
	 * id and that time.
	 */
	private void addTeacherDashboardButton(Table table) {
		Label teacherDashboard = (Label) FixtureFactory.populateComponent(null, null, FixtureDashboard, getSkin());
		teacherDashboard.setAlignment(Align.left, Align.left);
		teacherDashboard.addListener(new CommandClickListener(teacherDashboard) {
			@Override
			public void doCommand() {
				long timeNow = System.currentTimeMillis();
				String id = getProfile().getProfileUserId();
				String installId = AbstractLearningGame.getPlatformAdapter().getInstallationId();
				String hash = Crypter.saltedSha1Hash(id, id, String.valueOf(timeNow));
				String url = Http.makeUrl(AbstractLearningGame.getBaseUrl() + "/reports/dashboard", "authuserid", 
					id, "installid", installId,	"t", String.valueOf(timeNow), "h", hash);
				Gdx.net.openURI(url);
				makeVisible(false);
			}
		});
		table.add(teacherDashboard).left();
		table.row();
	}

	protected static String getMsg(String msgId, Object... args) {
		return AbstractLearningGame.getMsg().getMessage(msgId, args);
	}
	
	/**
	 * Hiding slides the panel to x = -1.2 × width over 0.5 s and then makes it invisible; for a
	 * width of 600 the target is -720, fully past the left edge. Showing makes the panel visible
	 * first, then slides it to x = 0. The avatar rows change visibility at once, not when the
	 * animation ends.
	 */
	public void makeVisible(boolean visible) {
		if (!visible) {
			this.addAction(
					Actions.sequence(Actions.moveTo(-1.2f * getWidth(), 0, 0.5f), 
									 Actions.visible(false)));
		} else {
			this.addAction(
					Actions.sequence(Actions.visible(true),
									 Actions.moveTo(0, 0, 0.5f))
					);
		}
		avatarName.setVisible(visible);
		avatarImage.setVisible(visible);
	}

	private void addFollowUserButton(Table table) {
		Label followMeLabel = (Label) FixtureFactory.populateComponent(null, null, FixtureFollowUser, getSkin());
		followMeLabel.addListener(new CommandClickListener(followMeLabel) {
			@Override
			public void doCommand() {
				// The FollowFollower instance is created and not kept.
				new FollowFollower(learningGame, getProfile(), getSkin());
				makeVisible(false);
			}
		});
		table.add(followMeLabel).left();
		table.row();
	}

	/**
	 * Reads the active profile on each call, so a listener sees the user who is active when it
	 * runs rather than the one captured at construction.
	 */
	private Profile getProfile() {
		return learningGame.getProfileManager().getActiveUserProfile();
	}

}
