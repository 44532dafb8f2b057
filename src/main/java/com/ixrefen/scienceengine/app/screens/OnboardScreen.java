/*
 * Runs the onboarding flow as a sequence of full-screen cards in a Stack, with one card for each
 * Onboard entry from the game followed by a final card. The final card either lets a multi-user
 * install pick or create a player, or asks a single user for a name. Every move between cards goes
 * through loadCard, which queues the card's background texture and, once that texture has loaded,
 * shows the new card and hides and unloads the old one. Flings on the main table and clicks on the
 * progress dots both call loadCard, and the isLoading flag blocks flings while a load is pending.
 * The final card's start button saves the chosen profile and loads the screen built from gotoUri.
 * addAssets queues the atlases and click sound this screen draws with, and dispose unloads the
 * atlases and the sound.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.ILearningGame.Onboard;
import com.ixrefen.scienceengine.app.dialogs.ProfileDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.Fixture.XAlign;
import com.ixrefen.scienceengine.app.fixtures.Fixture.YAlign;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.AvatarManager;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager.ScienceEngineSound;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.utils.LocalizedString;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.FlingEventListener;
import com.ixrefen.scienceengine.core.view.KenBurnsActor;
import com.ixrefen.scienceengine.core.view.Science2DGestureDetector;
import com.ixrefen.scienceengine.core.view.ValidatingTextField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OnboardScreen extends AbstractScreen {
	public static final String NAME = "$OnBoarding";

	/**
	 * Sized to the canonical viewport; its width and height size every card and the final card's
	 * button table, and its width centres the progress dots.
	 */
	private static final Fixture FixtureCard = new Fixture("", FixtureType.ImageButton, XAlign.LEFT(0), YAlign.BOTTOM(0),
			ScreenCoords.CANONICAL_VIEWPORT_WIDTH, ScreenCoords.CANONICAL_VIEWPORT_HEIGHT, -1, Color.BLACK, "core9/card");
	/**
	 * Applied to each card's coloured feature/benefit band through reinitializeComponent in
	 * createCard.
	 */
	private static final Fixture FixtureInfo = new Fixture("", FixtureType.Scale, XAlign.LEFT(0), YAlign.BOTTOM(0),
			ScreenCoords.CANONICAL_VIEWPORT_WIDTH, 600, -1, Color.WHITE, "core/circle");
	/**
	 * A progress dot is this 40-unit white circle with a red 20-unit circle on the current card's
	 * dot or an 8-unit gray one on the others.
	 */
	private static final Fixture FixtureCircle = new Fixture("", FixtureType.Image, null, null, 40, 40, -1, Color.WHITE, "core/circle");
	private static final Fixture FixtureCircleRed = new Fixture("", FixtureType.Image, XAlign.CENTER(0), YAlign.MIDDLE(0), 20, 20, -1, Color.RED, "core/circle");
	private static final Fixture FixtureCircleGray = new Fixture("", FixtureType.Image, XAlign.CENTER(0), YAlign.MIDDLE(0), 8, 8, -1, Color.LIGHT_GRAY, "core/circle");
	private static final Fixture FixtureFeature = new Fixture("", FixtureType.Label, null, null, 1748, 150, -1, Color.WHITE, "default-huge");
	private static final Fixture FixtureBenefit = new Fixture("", FixtureType.Label, null, null, 1748, 250, -1, Color.WHITE, "default-big");
	private static final Fixture FixtureStart = new Fixture("OnboardScreen.$Enter", FixtureType.Button, XAlign.CENTER(0), YAlign.MIDDLE(0), 720, 120, -1, Color.WHITE, "onboard-title-big");
	/**
	 * Set on the first addAssets call so the assets are queued only once.
	 */
	private boolean allAssetsLoaded;
	/**
	 * Index into the children of cards: -1 before any card is shown, 0 to onboard.length - 1 for
	 * feature cards, and onboard.length for the final card.
	 */
	private int currentCard = -1;
	private Stack cards = new Stack();
	/**
	 * Starts true so that flings arriving before the first card has loaded are ignored.
	 */
	private boolean isLoading = true;
    /**
     * Resolved with AbstractScreen.createScreen once the user starts, and handed on by reload.
     */
    private String gotoUri;
	private Image backgroundImage;
	/**
	 * Kept on the stage rather than in the table; loadCard brings it to the front and shows it
	 * until the texture arrives.
	 */
	private Actor waitActor;

	public OnboardScreen(final ILearningGame learningGame, AbstractScreen previousScreen, String gotoUri) {
		super(learningGame, previousScreen, null);
		this.gotoUri = gotoUri;
		// The inherited table is emptied and unpadded so that the card stack fills the whole
		// viewport.
		Table mainTable = getTable();
		mainTable.clear();
		mainTable.pad(0);
		mainTable.setTouchable(Touchable.enabled);
		mainTable.add(cards)
			.width(ScreenCoords.VIEWPORT_WIDTH).height(ScreenCoords.VIEWPORT_HEIGHT);

		mainTable.addListener(new FlingEventListener() {
			@Override
			public void fling(FlingEvent event, Actor actor) {
				if (isLoading) return;
				// Reacts only when the listener actor matches the actor passed in, so a fling is
				// handled once, by the main table.
				if (event.getListenerActor() == actor) {
					// A leftward or zero-velocity fling advances. With 3 onboard entries the cards
					// are 0 to 2 plus the final card at 3, so from card 2 the check 2 < 3 loads
					// card 3, and at card 3 further flings do nothing.
					if (event.getVelocityX() <= 0) {
						if (currentCard < learningGame.getOnboard().length)
							loadCard(currentCard + 1);
					} else if (event.getVelocityX() > 0) {
						// A rightward fling goes back one card but never below card 0.
						if (currentCard > 0)
							loadCard(currentCard - 1);
					}
				}
			}

		});

		// The background sits behind the cards and ignores touches, so flings still reach the
		// table; showCard swaps its drawable and animation.
		backgroundImage = new Image();
		backgroundImage.setTouchable(Touchable.disabled);
		mainTable.addActor(backgroundImage);
		backgroundImage.toBack();

		currentCard = -1;

		waitActor = ScreenUtils.createWaitActor(getSkin(), true);
		waitActor.setVisible(false);
		getStage().addActor(waitActor);
	}

	private Table createLoginCard(String image) {
		// Login card content is built lazily on first draw
		final Table card = new Table() {
			// Ensures prepareLoginCard runs only once, even though draw is called every frame.
			private boolean drawn = false;
			public void draw(Batch batch, float parentAlpha) {
				if (!drawn) {
					drawn = true;
					prepareLoginCard(this);
				}
				super.draw(batch, parentAlpha);
			}
		};

		card.setVisible(false);
		// The card name is the texture path: loadCard loads it, and unloadCard and hide unload it.
		card.setName(image);
		return card;
	}
	
	private void prepareLoginCard(final Table card) {
		card.top().padTop(ScreenCoords.VIEWPORT_WIDTH/4);
		card.setSize(FixtureCard.getWidth(), FixtureCard.getHeight());

		final ProfileManager profileManager = learningGame.getProfileManager();
		// Numbers display names in install order. For example, an unregistered id "ana@x" seen
		// first becomes "ana 1", and an id without "@" seen second becomes "Unknown2".
		int counter = 1;
		String currentUserName = null;
		final Map<String, Profile> userProfileMap = new HashMap<String, Profile>();
		Map<String, Integer> userAvatarMap = new HashMap<String, Integer>();
		String currentUserId = getProfile().getProfileUserId();
		for (String userId : profileManager.getInstallProfile().getUserIds()) {
			Profile userProfile = profileManager.getUserProfile(userId);
			String userName;
			if (userProfile.isRegistered())
				userName = userProfile.getLmsName() + " " + userProfile.getLmsStudentId();
			else if (userId.contains("@")) {
				userName = userId.substring(0, userId.indexOf("@")) + " " + counter;
			} else {
				userName = "Unknown" + counter;
			}
			counter++;
			if (userId.equals(currentUserId)) currentUserName = userName;
			// A profile stored with an empty user id is given its install id locally and marked
			// dirty so the change gets saved.
			if ("".equals(userProfile.getUserId())) {
				userProfile.setUserIdLocally(userId);
				profileManager.markProfileDirty(userId);
			}
			if ("".equals(userProfile.getName()))
				userProfile.setName(userName);
			// An avatar id of 0 means none has been chosen, so a random avatar from 1 to
			// NUM_AVATARS is assigned.
			if (userProfile.getAvatarId() == 0)
				userProfile.setAvatarId(Rand.random(1, AvatarManager.NUM_AVATARS));
			// Both maps are keyed by display name, so a later user with the same display name
			// replaces the earlier entry.
			userProfileMap.put(userName, userProfile);
			userAvatarMap.put(userName, userProfile.getAvatarId());
		}
		// One more tile, with no avatar yet, makes a new player of this install when chosen
		final String newUserName = "Unknown" + counter;
		userAvatarMap.put(newUserName, 0);
		// currentUserName stays null when the active user id is not among the install's user ids.
		Actor userSelector = AbstractLearningGame.getAvatarManager().createUserAvatarSelector(userAvatarMap, currentUserName, getSkin());
		card.add(userSelector).padLeft(ScreenCoords.padX(25)).width(userSelector.getWidth()).height(userSelector.getHeight());

		card.row();

		TextButton startButton = (TextButton) FixtureFactory.populateComponent(null, null, FixtureStart, getSkin());
		// The style is copied first so that the drawable and colour changes below apply only to
		// this button and not to the skin's shared style.
		startButton.setStyle(new TextButton.TextButtonStyle(startButton.getStyle()));
		startButton.getStyle().up = startButton.getStyle().down =
				startButton.getStyle().checked = AbstractLearningGame.newDrawable("core9/card", true);
		startButton.getStyle().fontColor = Fixture.BAR_COLOR;
		startButton.setName("$Start");
		ScreenUtils.addRippleClick(startButton);
		Table buttonTable = new Table();
		buttonTable.add(startButton).width(FixtureStart.getWidth()).height(FixtureStart.getHeight()).colspan(2).top();
		startButton.addListener(new CommandClickListener(startButton, false) {
			public void doCommand() {
				// The selector reports the display name chosen, which is the key into
				// userProfileMap.
				String userName = AbstractLearningGame.getAvatarManager().getSelectedUserId();
				Profile selectedProfile = userProfileMap.get(userName);
				// Choosing the extra tile creates a profile under a random UUID, names it, gives
				// it a random avatar and saves it before switching.
				if (newUserName.equals(userName)) {
					selectedProfile = profileManager.getUserProfile(UUID.randomUUID().toString());
					selectedProfile.setName(newUserName);
					selectedProfile.setAvatarId(Rand.random(1, AvatarManager.NUM_AVATARS));
					selectedProfile.save();
				}
				// If the selected name matches no profile, the click has no effect.
				if (selectedProfile != null) {
					learningGame.changeUser(selectedProfile);
					AbstractScreen nextScreen = AbstractScreen.createScreen(
							learningGame, gotoUri);
					learningGame.loadScreen(OnboardScreen.this, nextScreen, OnboardScreen.this);
				}
			}
		});
		buttonTable.row();
		card.add(buttonTable).width(FixtureCard.getWidth()).top();
		card.layout();
	}

	/**
	 * Builds the single-user final card from top to bottom: a name field bound to the profile, the
	 * avatar image, and a start button.
	 */
	private Table createStartCard(Skin skin, String image, final Profile profile) {
		Table card = new Table();
			card.top().padTop(ScreenCoords.VIEWPORT_WIDTH/4);
			card.setSize(FixtureCard.getWidth(), FixtureCard.getHeight());
			card.setVisible(false);
			card.setName(image);
			// The name field is 16 scaled units narrower than the start button.
			float nameWidth = FixtureStart.getWidth() - ScreenCoords.getScaledX(16);
			final ValidatingTextField name = ProfileDialog.createNameField(profile, "onboard-textfield-default-big");
			float padX = ScreenCoords.padX(48);
			card.add(name).width(nameWidth).bottom().padBottom(ScreenCoords.padY(48));
			card.row();
			float imageSize = ScreenCoords.VIEWPORT_WIDTH;
			Actor avatar = AbstractLearningGame.getAvatarManager().addAvatarImage(getStage().getRoot(), profile, skin, 
					imageSize, padX, true);
			card.add(avatar).top().left().expandX().fillX().colspan(2)
				.padBottom(ScreenCoords.padY(48));
			card.row();

			TextButton startButton = (TextButton) FixtureFactory.populateComponent(null, null, FixtureStart, skin);
			startButton.setStyle(new TextButton.TextButtonStyle(startButton.getStyle()));
			startButton.getStyle().up = startButton.getStyle().down =
					startButton.getStyle().checked = AbstractLearningGame.newDrawable("core9/card", true);
			startButton.getStyle().fontColor = Fixture.BAR_COLOR;
			startButton.setName("$Start");
			ScreenUtils.addRippleClick(startButton);
			Table buttonTable = new Table();
			buttonTable.add(startButton).width(FixtureStart.getWidth()).height(FixtureStart.getHeight()).colspan(2).top();
			startButton.addListener(new CommandClickListener(startButton, false) {
				public void doCommand() {
					// Focus is cleared first and given back to the name field only when its
					// contents fail validation.
					getStage().setKeyboardFocus(null);
					if (!name.isValid()) {
						getStage().setKeyboardFocus(name);
					} else {
						// Onboarding is marked done and the next screen loaded only when the
						// profile name is non-empty; otherwise the click does nothing.
						if (profile.getName().length() > 0) {
							profile.setOnboardingDone();
							profile.save();
							AbstractScreen nextScreen = AbstractScreen.createScreen(
									learningGame, gotoUri);
							learningGame.loadScreen(OnboardScreen.this, nextScreen, OnboardScreen.this);
						}
					}
				}
			});
		
			buttonTable.row();
			card.add(buttonTable).width(FixtureCard.getWidth()).top();
			card.layout();

		card.setVisible(false);
		return card;
	}

	@Override
	public void show() {
		super.show();

		// The cards are built only on the first show of this stage. They are added in order, so
		// child i is onboard[i] and the final card is at index onboard.length.
		if (!isStageSetupCompleted()) {
			Onboard[] onboard = learningGame.getOnboard();
			for (int i = 0; i < onboard.length; i++) {
				Table card = createCard(onboard[i], i, onboard.length);
				cards.add(card);
			}
			Profile profile = learningGame.getProfileManager().getActiveUserProfile();
			// Avatar management
			if (profile.getAvatarId() == 0) {
				profile.setAvatarId(Rand.random(1, AvatarManager.NUM_AVATARS));
				profile.save();
			}
			if (learningGame.getProduct().isMultiUser()) {
				cards.add(createLoginCard(learningGame.getSplashImagePath()));
			} else {
				cards.add(createStartCard(getSkin(), learningGame.getSplashImagePath(), profile));
			}
			loadCard(0);
			InputProcessor gestureListener = new Science2DGestureDetector(getStage(), getScience2DController());
			// The gesture detector comes before the stage in the multiplexer, so it sees input
			// first and can produce the fling events.
			InputMultiplexer inputMultiplexer = new InputMultiplexer(gestureListener, getStage());
			setInputProcessor(inputMultiplexer);

		}
	}

	/**
	 * numFacets is the number of onboard entries; the feature and benefit texts come from message
	 * keys built from the entry's facet.
	 */
	private Table createCard(Onboard onboard, int i, int numFacets) {
		Label feature = (Label) FixtureFactory.populateComponent(null, null,
				FixtureFeature, getSkin(), getMsg("Onboard.Feature." + onboard.facet));
		feature.setAlignment(Align.left, Align.left);
		Label benefit = (Label) FixtureFactory.populateComponent(null, null,
				FixtureBenefit, getSkin(), getMsg("Onboard.Benefit." + onboard.facet));
		benefit.setAlignment(Align.left, Align.left);

		Table card = new Table();
		card.setName(onboard.image);
		card.setSize(FixtureCard.getWidth(), FixtureCard.getHeight());
		card.setVisible(false);
		// childrenOnly lets the progress dots receive clicks while the card itself does not catch
		// touches meant for the table's fling listener.
		card.setTouchable(Touchable.childrenOnly);
		Table info = makeInfoTable(feature, benefit, onboard.color);
		info.setTouchable(Touchable.disabled);
		Table progress = makeProgressTable(getSkin(), numFacets, i);
		card.addActor(info);
		FixtureFactory.reinitializeComponent(FixtureInfo, info);
		card.addActor(progress);
		return card;
	}

	@Override
	public void hide() {
		super.hide();
		// Unloads each card's background texture by its name.
		for (Actor card : cards.getChildren()) {
			learningGame.getAssetManager().unload(card.getName());
		}
	}

	/**
	 * Draws num + 1 dots, one for each onboard card plus the final card. With num 3 there are 4
	 * dots, and dot i is the red one; clicking dot j calls loadCard(j).
	 */
	private Table makeProgressTable(Skin skin, int num, int i) {
		float padX = ScreenCoords.padX(30);
		Table progress = new Table();
		for (int j = 0; j <= num; j++) {
			Table t = new Table();
			t.add(FixtureFactory.populateComponent(null, null, FixtureCircle, skin)).width(FixtureCircle.getWidth()).height(FixtureCircle.getHeight());
			FixtureFactory.populateComponent(t, null, j == i ? FixtureCircleRed : FixtureCircleGray, skin);
			progress.add(t).padLeft(padX).padRight(padX);
			t.setTouchable(Touchable.enabled);
			final int cardNum = j;
			t.addListener(new CommandClickListener() {
				@Override
				public void doCommand() {
					loadCard(cardNum);
				}
			});
		}
		progress.setSize(progress.getPrefWidth(), progress.getPrefHeight());
		// The dots are centred horizontally on the card and placed padY(88) above its bottom.
		progress.setPosition(FixtureCard.getWidth()/2 - progress.getPrefWidth()/2,
				ScreenCoords.padY(88));

		// When both the product and the platform support language choice, a language selector is
		// appended after an expanding cell and the table is widened to the right.
		if (learningGame.getProduct().supportsLanguage() &&
				AbstractLearningGame.getPlatformAdapter().supportsLanguage()) {
			progress.add().expand();
			progress.add(createLanguageOption(skin, getProfile()));
			progress.setWidth(FixtureCard.getWidth()/2 + progress.getWidth()/2);
		}
		return progress;
	}

	private Actor createLanguageOption(final Skin skin, final Profile profile) {
		final SelectBox<LocalizedString> languageSelect = new SelectBox<LocalizedString>(skin, "md-default-normal");
		languageSelect.setName("LanguageSelect");
		List<LocalizedString> languages = new ArrayList<LocalizedString>();
		for (String lang : AbstractLearningGame.getLanguages()) {
			languages.add(new LocalizedString(lang, getMsg("Language." + lang)));
		}
		languageSelect.setItems(languages.toArray(new LocalizedString[] {}));
		final String language = AbstractLearningGame.getMsg().getLanguage();
		// Preselects the current language by building a new LocalizedString with the same code and
		// message.
		languageSelect.setSelected(new LocalizedString(language, getMsg("Language." + language)));
		languageSelect.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				learningGame.getSoundManager().play(ScienceEngineSound.CLICK);
				// The wait actor goes onto the screen that is current at click time, which reload
				// replaces afterwards.
				AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
				screen.getStage().addActor(
						ScreenUtils.createWaitActor(skin, true));
				// Reads the code of the selected language before the list is hidden.
				final String language = languageSelect.getSelected().first;
				languageSelect.hideList();
				AbstractLearningGame.getEventLogger().logEvent(languageSelect, 
						CoreParameter.Value, false, languageSelect.getSelected());
				// Language change, profile save and reload are posted to run later on the
				// application thread instead of inside this listener.
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						learningGame.setLanguage(language);
						profile.setLanguage(language);
						profile.save();
						reload();
					}
				});
			}
		});
		return languageSelect;
	}

	/**
	 * Builds a band with a solid background of the given colour, holding the feature label above
	 * the benefit label. The empty expandY row keeps both labels at the top.
	 */
	private Table makeInfoTable(Label feature, Label benefit, Color color) {
		Table info = new Table();
		info.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(color)));
		info.left();
		info.padLeft(ScreenCoords.padX(128));
		info.add(feature).width(FixtureFeature.getWidth()).height(FixtureFeature.getHeight())
			.padTop(ScreenCoords.padY(48)).left();
		info.row();
		info.add(benefit).width(FixtureBenefit.getWidth()).height(FixtureBenefit.getHeight()).left();
		info.row();
		info.add().expandY();
		return info;
	}

	private void unloadCard(int cardNum) {
		// Out-of-range indexes are ignored, which covers -1 when the first card loads with no card
		// shown before it.
		if (cardNum < 0 || cardNum > learningGame.getOnboard().length ) return;
		Table card = (Table) cards.getChildren().get(cardNum);
		card.setVisible(false);
		getStage().setKeyboardFocus(null);
		learningGame.getAssetManager().unload(card.getName());
	}

	/**
	 * Switches cards asynchronously: the target card stays hidden until the asset manager reports
	 * its texture loaded, and only then is the previously shown card unloaded.
	 */
	private void loadCard(final int cardNum) {
		isLoading = true;
		waitActor.toFront();

		// The callback captures cardNum, so it always shows the card requested by this call,
		// whatever currentCard is at that time.
		TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
		params.loadedCallback = new AssetLoaderParameters.LoadedCallback() {
			public void finishedLoading(AssetManager assetManager, String fileName, Class type) {
				// oldCard is read before showCard overwrites currentCard. Reloading the card
				// already shown skips the unload, so the visible card's texture is kept.
				int oldCard = currentCard;
				showCard(cardNum);
				isLoading = false;
				waitActor.setVisible(false);
				if (oldCard != cardNum) unloadCard(oldCard);
			}
		};
		Table card = (Table) cards.getChildren().get(cardNum);
		AssetDescriptor<Texture> assetDesc = new AssetDescriptor<Texture>(card.getName(), Texture.class, params);
		learningGame.getAssetManager().load(assetDesc);
		waitActor.setVisible(true);
	}

	private void showCard(int cardNum) {
		// Sets currentCard before deciding between a feature card and the final card.
		Table card = (Table) cards.getChildren().get(cardNum);
		currentCard = cardNum;
		if (AbstractLearningGame.DEV_MODE.isTableLines()) card.debugAll();
		card.setVisible(true);

		// Any previous Ken Burns animation is removed before the drawable changes, so two
		// animations never run at once.
		backgroundImage.clearActions();
		backgroundImage.setDrawable(AbstractLearningGame.newDrawable(card.getName(), true));
		Onboard[] onboard = learningGame.getOnboard();
		// Feature cards pan between their entry's begin and end positions forever. The final card
		// has no onboard entry, so the image is reset to fill the viewport unrotated.
		if (currentCard != onboard.length) {
			backgroundImage.addAction(Actions.forever(KenBurnsActor.kenBurnsAnimation(
				backgroundImage, onboard[currentCard].beginPosition, onboard[currentCard].endPosition)));
		} else {
			backgroundImage.setRotation(0);
			backgroundImage.setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT);
			backgroundImage.setPosition(0, 0);
			getStage().setKeyboardFocus(null);
			AssetManager assetManager = learningGame.getAssetManager();
			// On the final card the home and guru atlases start loading in the background, ahead
			// of the next screen, when home is not yet loaded.
			if (!assetManager.isLoaded(AbstractLearningGame.getAtlasPath("images/home"))) {
				assetManager.load(AbstractLearningGame.getAtlasPath("images/home"), TextureAtlas.class);
				assetManager.load(AbstractLearningGame.getAtlasPath("images/guru"), TextureAtlas.class);
			}
		}
		learningGame.getSoundManager().play(ScienceEngineSound.CLICK);
	}

	/**
	 * Unloads the two core atlases and the click sound that addAssets queued.
	 */
	public void dispose() {
		Gdx.app.log("com.ixrefen.scienceengine", "Disposing screen: " + getName());
		learningGame.getAssetManager().unload(AbstractLearningGame.getAtlasPath("images/core"));
		learningGame.getAssetManager().unload(AbstractLearningGame.getAtlasPath("images/core9"));
		learningGame.getAssetManager().unload(ScienceEngineSound.CLICK.getFileName());
	}

	/**
	 * Returns true only on the first call, after queuing the assets; later calls queue nothing and
	 * return false. The scientists texture is queued only when it is not already loaded.
	 */
	public boolean addAssets() {
		boolean assetsAdded = true;
		if (allAssetsLoaded) {
			assetsAdded = false;
		} else {
			allAssetsLoaded = true;
			ScienceAssetManager assetManager = learningGame.getAssetManager();
			assetManager.load(AbstractLearningGame.getAtlasPath("images/core"), TextureAtlas.class);
			assetManager.load(AbstractLearningGame.getAtlasPath("images/core9"), TextureAtlas.class);
			if (!assetManager.isLoaded("images/famousscientists.png"))
				assetManager.load("images/famousscientists.png", Texture.class);
			assetManager.load(ScienceEngineSound.CLICK.getFileName(), Sound.class);
		}
		return assetsAdded;
	}

	@Override
	public void reload() {
		OnboardScreen nextScreen = new OnboardScreen(learningGame, getPreviousScreen(), gotoUri);
		learningGame.loadScreen(this, nextScreen, this);
	}
}
