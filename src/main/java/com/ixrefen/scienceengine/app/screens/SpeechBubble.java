/*
 * A scene2d group that shows a message in a bubble that slides up from below the screen, either as
 * a notice dismissed by a click or as a question with Yes/No buttons. displaySpeechBubble rebuilds
 * and styles the content, sizes and centers it, and then animates it in. hide animates it out and
 * reports the answer to the stored callback. The yes flag, the timeout and the shown time are
 * shared between display, the click listeners and act, which hides the bubble once the timeout
 * passes without a yes. Yes/No answers are also written to the body's UserResponse config.
 */
package com.ixrefen.scienceengine.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.MutableFixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.ModelCoords;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.tutor.ActiveText;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

public class SpeechBubble extends Group {
	public static final String NAME = "$SpeechBubble";
	/**
	 * Bubble width in canonical units: the viewport width minus the science journal width minus an
	 * 88-unit margin.
	 */
	private static final float SPEECH_WIDTH = 
			ScreenCoords.CANONICAL_VIEWPORT_WIDTH - Fixture.ScienceJournal.canonicalWidth() - 88;
	/**
	 * Vertical offset below the screen where the group starts when shown and where it returns when
	 * hidden.
	 */
	private static final float ENTER_DISTANCE_Y = 
			ScreenCoords.padY(500);

	/**
	 * Static and mutable, so every instance shares it, and displaySpeechBubble overwrites its
	 * color, style and width on each call.
	 */
	private static final MutableFixture FixtureSpeechText = new MutableFixture(
			NAME, FixtureType.Label, Fixture.XAlign.CENTER(0), 
			Fixture.YAlign.BOTTOM(0), SPEECH_WIDTH, 0, -1, Fixture.TEXT_COLOR, "title-big");
	public static final Fixture FixtureYesButton = new Fixture("Message.Accept",
			FixtureType.Button, null, null, 230, 60, -1, Color.WHITE, "default-normal");
	public static final Fixture FixtureNoButton = new Fixture("Message.Reject",
			FixtureType.Button, null, null, 230, 60, -1, Fixture.BAR_COLOR, "blue-default-normal");

	private final Table speech;
	private Image speechBackground = new Image(AbstractLearningGame.newDrawable("core9/outlinethick", true));
	private final Table askTable;
	private IScience2DController science2DController;
	private final Table speechContent;
	private Image acknowledge;
	/**
	 * Milliseconds at display time; timeout below is in seconds, and 0 disables it.
	 */
	private long timeSpeechShown;
	private int timeout;
	/**
	 * Answer passed to doneCallback; once true it also stops the timeout in act from firing.
	 */
	private boolean yes;
	private IDoneCallback<Boolean> doneCallback;
	private Image dimmer;
	private Skin skin;
	private String message;

	public SpeechBubble(final Science2DBody systemBody, 
			IScience2DController science2DController,
			Skin skin) {
		setVisible(false);
		this.science2DController = science2DController;
		this.skin = skin;
		this.setName(NAME);
		
		speech = new Table(skin);
		speech.setName("Speech");
		speechBackground.setPosition(ScreenCoords.padX(-4), 
				ScreenCoords.padY(- 4));
		speechBackground.setColor(Fixture.HINT_BORDER_COLOR);
		speechBackground.setTouchable(Touchable.disabled);
		dimmer = new Image(AbstractLearningGame.newDrawable(
				new PixmapSpec(Fixture.GRAY_COLOR)));
		dimmer.setSize(ScreenCoords.VIEWPORT_WIDTH, ScreenCoords.VIEWPORT_HEIGHT * 1.5f);
		addActor(dimmer);
		addActor(speech);
		speechContent = new Table(skin);
		askTable = createAskTable(systemBody);

		speech.setTouchable(Touchable.enabled);
		// Group-level listener, so a click anywhere on the bubble dismisses a plain notice and
		// reports true.
		addListener(new CommandClickListener(speech, false) {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Ignored while detached from a stage or while the Yes/No panel is showing, so a
				// question is answered only through its buttons.
				if (!(SpeechBubble.this.getStage() == null || askTable.isVisible())) {
					yes = true;
					super.clicked(event, x, y);
				}
			}

			@Override
			public void doCommand() {
				hide();
			}
		});
		acknowledge = (Image) FixtureFactory.populateComponent(speech, null, Fixture.Acknowledge, skin);
	}

	/**
	 * The ask panel containing Yes/No responses.
	 * 
	 * @return ask panel
	 */
	private Table createAskTable(final Science2DBody systemBody) {
		Skin skin = AbstractLearningGame.getInstance().getSkin();
		Table askTable = new Table(skin);
		final Table yesButton = ScreenUtils.createButton(FixtureYesButton.name(), FixtureYesButton, 
				AbstractLearningGame.getMsg().getMessage("Message.Accept"), skin, false);
		yesButton.addListener(new CommandClickListener(yesButton) {
			@Override
			public void doCommand() {
				@SuppressWarnings("unchecked")
				IModelConfig<Boolean> responseConfig = (IModelConfig<Boolean>) 
				systemBody.findConfig(CoreParameter.UserResponse);
				responseConfig.setValue(true);
				yes = true;
				hide();
			}
		});
		final TextButton noButton = (TextButton) FixtureFactory.populateComponent(null, null, FixtureNoButton, skin);
		noButton.addListener(new CommandClickListener(yesButton) {
			@Override
			public void doCommand() {
				@SuppressWarnings("unchecked")
				IModelConfig<Boolean> responseConfig = (IModelConfig<Boolean>) 
				systemBody.findConfig(CoreParameter.UserResponse);
				responseConfig.setValue(false);
				yes = false;
				hide();
			}
		});
		// left alignment
		noButton.getLabel().setAlignment(Align.left);

		float padX = ScreenCoords.padX(20);
		// Row layout: No at the left, an empty cell that absorbs spare width, then Yes at the
		// right with 20 units of right padding.
		askTable.add(noButton).left();
		askTable.add().expandX().fillX();
		askTable.add(yesButton).right().padRight(padX).width(FixtureYesButton.getWidth());
		askTable.row();
		return askTable;
	}
	/** Called by stage.act, handles timeout.
	 * @see com.badlogic.gdx.scenes.scene2d.Actor#act(float)
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		// Handle timeout
		if (timeout != 0 && 
			System.currentTimeMillis() - timeSpeechShown > timeout * 1000 && 
			!yes) {
			// Example: with timeout 5, hide runs once more than 5000 ms have passed since display.
			// Resetting timeout to 0 keeps later frames from calling hide again while the exit
			// animation runs.
			yes = false;
			timeout = 0;
			hide();
		}
	}
	
	public void displaySpeechBubble(boolean ask, String message,
			Color speechColor, final boolean force, int timeout, final IDoneCallback<Boolean> doneCallback) {
		// An identical message that is already visible is not redisplayed unless force is set;
		// message must not be null, since equals is called on it.
		if (message.equals(this.message) && isVisible() && !force) {
			return;
		}
		this.message = message;
		this.timeout = timeout;
		// Restarts the timeout clock and clears any earlier answer.
		this.timeSpeechShown = System.currentTimeMillis();
		this.yes = false;
		this.askTable.setVisible(ask);
		acknowledge.setVisible(false);
		this.doneCallback = doneCallback;
		setVisible(true);
		this.toFront();
		speech.setVisible(true);
		// clear drops the previous cells and children, which is why the background is added back
		// on every call.
		speech.clear();
		speech.addActor(speechBackground);
		speechContent.setFillParent(true);
		speech.add(speechContent);
		speech.row();
		acknowledge.setVisible(!ask);
		
		speechContent.clear();
		AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
		Color screenColor = screen.getBackgroundColor();
		// Reference comparison: only the Color.WHITE constant itself selects the compact style
		// (small text at 60% width, white panel, no outline, dimmer shown); an equal but distinct
		// Color falls through. The default screen background gets big text on white, and any other
		// background gets white text on 60%-opaque black.
		if (speechColor == Color.WHITE) {
			FixtureSpeechText.setColor(Fixture.TEXT_COLOR);
			FixtureSpeechText.setStyle("default-small");
			FixtureSpeechText.setWidth(ScreenCoords.getScaledX(
					SPEECH_WIDTH * 0.6f));
			speechBackground.remove();
			speechContent.setBackground(
					AbstractLearningGame.newDrawable(new PixmapSpec(Color.WHITE)));
			dimmer.setVisible(true);
		} else if (screenColor == Fixture.BACKGROUND_COLOR) {
			FixtureSpeechText.setColor(Fixture.TEXT_COLOR);
			FixtureSpeechText.setStyle("title-big");
			speechContent.setBackground(
				AbstractLearningGame.newDrawable(new PixmapSpec(Color.WHITE)));
			FixtureSpeechText.setWidth(ScreenCoords.getScaledX(
					SPEECH_WIDTH));
			dimmer.setVisible(false);
		} else {
			FixtureSpeechText.setColor(Color.WHITE);
			FixtureSpeechText.setStyle("title-big");
			speechContent.setBackground(
				AbstractLearningGame.newDrawable(new PixmapSpec(new Color(0, 0, 0, 0.6f))));
			FixtureSpeechText.setWidth(ScreenCoords.getScaledX(
					SPEECH_WIDTH));
			dimmer.setVisible(false);
		}	
		// ActiveText takes FixtureSpeechText as its style, so the fixture must be configured by
		// the branch above before this line.
		Table content = 
			new ActiveText(science2DController.getGuru().getActiveTutor(),
					message, science2DController.getRules(), skin, FixtureSpeechText, false);
		// Speaks the message aloud; hide stops it by speaking an empty string.
		AbstractLearningGame.speak(message, true);
		speechContent.add(content);
		if (ask) {
			speechContent.row();
			// hack: use negative pad top to scrunch up the message
			// ask table starts at a negative y-position. This is
			// so that the speech background is big enough to contain the
			// askTable too, even though askTable is not part of the
			// speech background table.
			speechContent.add(askTable).expandX().fillX().padTop(-ScreenCoords.padY(32));
		}
		speechContent.padTop(ScreenCoords.padY(32)).padBottom(ScreenCoords.padY(32)).padLeft(ScreenCoords.padX(32));
		// Forces layout now so the preferred sizes read below reflect the new content.
		speech.invalidate();
		speech.validate();
		speech.setSize(speech.getPrefWidth(), speech.getPrefHeight());
		// Eight units larger than the table and offset by -4 in the constructor, so the outline
		// frames the table with 4 units on each side.
		speechBackground.setSize(speech.getPrefWidth() + ScreenCoords.padX(8), 
				speech.getPrefHeight() + ScreenCoords.padY(8));
		speechBackground.toFront();
		FixtureFactory.reinitializeComponent(Fixture.SpeechBubble, speech);

		ModelCoords modelCoords = science2DController.getView().getModelCoords();
		// Horizontal anchor: the model origin plus 40 model units converted to view units, shifted
		// left by 8 pad units; the bubble is centered on it.
		float centerX = modelCoords.getOrigin().x + modelCoords.modelToViewScaleX(40) 
				- ScreenCoords.padX(8);
		speech.setX(centerX - speech.getWidth() / 2);
		FixtureFactory.positionComponent(Fixture.Acknowledge, speech, acknowledge);

		if (AbstractLearningGame.DEV_MODE.isTableLines()) debugAll();
		this.animate();
	}

	private void animate() {
		// Starts at (0, -ENTER_DISTANCE_Y) and moves up to -padY(10) over 3 seconds. clearActions
		// cancels any running exit slide so the two moves don't compete.
		this.setSize(0f, 0f);
		this.setPosition(0, -ENTER_DISTANCE_Y);
		this.clearActions();
		this.addAction(Actions
				.sequence(Actions.visible(true),
						  Actions.moveTo(0, -ScreenCoords.padY(10), 3, Interpolation.sine)));
	}

	/**
	 * Hide the speech bubble, animate its disappearance.
	 */
	private void hide() {
		acknowledge.setVisible(false);
		// Resuming rule events is posted as a runnable so it runs on the next frame rather than
		// inside the current event handling.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
				screen.getScience2DController().getRules().setEventsSuspended(false);
			}
		});
		AbstractLearningGame.speak("", false);
		// Cancels a running entry slide, then moves down over 3 seconds and only then becomes
		// invisible.
		this.clearActions();
		this.addAction(Actions.sequence(
				Actions.moveTo(0, -ENTER_DISTANCE_Y, 3, Interpolation.sine), 
				Actions.visible(false)));
		// The callback fires right away, before the exit animation finishes.
		if (doneCallback != null)
			doneCallback.done(yes);
	}
}
