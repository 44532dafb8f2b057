/*
 * A dialog that shows the player's referral credits. It can list the referrer, and it shows the
 * referral bonus code, the total and remaining credit counts, an upgrade button when an upgrade
 * subtopic is given, and the list of referred users. The constructor builds the scroll pane and
 * starts an async GET of /referrals with the user id. The callback parses the users on the render
 * thread and shows the dialog again if it is already on a stage. Show rebuilds the table from
 * nearbyUsers, which stays empty until the response arrives. An upgrade costs 2 credits, and the
 * remaining credits are the referral count minus the credits used.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.StatusType;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.services.UserData;
import com.ixrefen.scienceengine.app.utils.Format;
import com.ixrefen.scienceengine.app.utils.Http;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.app.utils.ReferralUtil;
import com.ixrefen.scienceengine.app.utils.Server;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.HelpLabel;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.util.Collections;
import java.util.List;

public class CreditsDialog extends Science2DDialog {
	private Profile profile;
	private Table referralsTable;
	private static final Fixture FixtureUpgrade = new Fixture("Upgrade", FixtureType.Button, null, null, 256, 128,
			-1, "command-title-big-green");
	/**
	 * Starts empty, so show can run before the referral response arrives.
	 */
	private List<UserData> nearbyUsers = Collections.emptyList();
	private final Topic upgradeSubTopic;

	public CreditsDialog(Science2DDialog parentDialog, Profile profile, Topic upgradeSubTopic, Skin skin) {
		super(parentDialog, getMsg("ScienceEngine.Referrals"), skin, null);
		this.upgradeSubTopic = upgradeSubTopic;
		this.profile = profile;
		referralsTable = new Table(skin);
		referralsTable.pad(ScreenCoords.padX(10));
		final ScrollPane referralsPane = new ScrollPane(referralsTable, skin, "clear-scroll");
		// The pane is half the viewport in each direction, and the cell below is given the same
		// size.
		referralsPane.setSize(ScreenCoords.VIEWPORT_WIDTH * 0.5f, ScreenCoords.VIEWPORT_HEIGHT * 0.5f);
		referralsPane.setFadeScrollBars(false);
		// Disables horizontal scrolling and allows vertical scrolling.
		referralsPane.setScrollingDisabled(true, false);
		getTable().add(referralsPane).
			padLeft(ScreenCoords.padX(26)).
			padRight(ScreenCoords.padX(26)).
			width(ScreenCoords.VIEWPORT_WIDTH * 0.5f).
			height(ScreenCoords.VIEWPORT_HEIGHT * 0.5f);
		getTable().row();

		// Sends the profile user id as the "userid" parameter of the request.
		Http.httpGet(AbstractLearningGame.getBaseUrl(), "/referrals",
				new IDoneCallback<Net.HttpResponse>() {
					public void done(final Net.HttpResponse response) {
						// The response may arrive off the render thread, so the parsing and UI
						// rebuild are posted to the application thread.
						Gdx.app.postRunnable(new Runnable() {
							public void run() {
								// A null response or an unparsable body leaves the previous list
								// in place.
								if (response != null) {
									final List<UserData> users = ProfileManager.getUsersDataFromJson(response
											.getResultAsString());
									if (users != null) {
										nearbyUsers = users;
										// If the dialog is not on a stage yet, the next call to
										// show picks up the new list.
										if (getStage() != null) {
											show(getStage());
										}
									}
								}
							}
						});
					}
				}, "userid", profile.getProfileUserId());
	}

	@Override
	public void show(Stage stage) {
		super.show(stage);
		// Clears the previous contents, so each show rebuilds the rows rather than appending to
		// them.
		referralsTable.clear();
		final float width = ScreenCoords.getScaledX(100);
		int serial = 1;
		// When the profile has a gift code, the first user in the list is treated as the referrer
		// and shown with serial 1 and 200 points.
		if (nearbyUsers.size() >= 1 && profile.getReferralGiftCode().length() > 0) {
			referralsTable.add(new Label(getMsg("ScienceEngine.PointsReferredBy"), getSkin(), "title-big", Color.BLACK)).
				colspan(2).left().padLeft(ScreenCoords.padX(50)).padBottom(ScreenCoords.padY(50));
			referralsTable.row();
			addReferee(1, width, nearbyUsers.get(0), "200 " + getMsg("ScienceEngine.Points"));
		}
		// Show referral id
		addReferralInfo(referralsTable, profile.getId(), getSkin());
		// A gray separator 2 pixels high that spans both columns.
		referralsTable.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GRAY)))).
			colspan(2).height(2).expandX().fillX().padTop(ScreenCoords.padY(30)).padBottom(ScreenCoords.padY(30));
		referralsTable.row();

		Label label1 = new Label(getMsg("CreditsDialog.TotalCredits"), getSkin(), "title-normal", Color.BLACK);
		label1.setAlignment(Align.left);
		referralsTable.add(label1).
			fillX();
		// The total credits are the number of referrals.
		Label label2 = new Label(String.valueOf(profile.getReferrals().size()), getSkin(), "title-normal", Color.BLACK);
		referralsTable.add(label2);
		referralsTable.row();

		Label label3 = new Label(getMsg("CreditsDialog.CreditsRemaining"), getSkin(), "title-normal", Color.BLACK);
		label3.setAlignment(Align.left);
		referralsTable.add(label3).fillX();
		// The remaining credits are the referrals minus the credits used. For example, 5 referrals
		// with 2 used gives 3.
		referralsTable.add(new Label(
				String.valueOf(profile.getReferrals().size() - profile.getCreditsUsed()),
				getSkin(), "title-normal", Color.BLACK));
		referralsTable.row();

		if (upgradeSubTopic != null) {
			Label label4 = new Label(getMsg("CreditsDialog.CreditsRequired"), getSkin(), "title-normal", Color.BLACK);
			label4.setAlignment(Align.left);
			referralsTable.add(label4).fillX();
			// The required amount, 2, matches the cost checked and charged in createButtons.
			referralsTable.add(new Label(String.valueOf(2), getSkin(), "title-normal", Color.BLACK));
			referralsTable.row();
	
			Table table = createButtons();
			referralsTable.add(table).colspan(2).center().padBottom(ScreenCoords.padY(30)).padTop(ScreenCoords.padY(30));
			referralsTable.row();
		}

		referralsTable.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GRAY)))).
			colspan(2).height(2).expandX().fillX().padTop(ScreenCoords.padY(30)).padBottom(ScreenCoords.padY(30));
		referralsTable.row();

		if (nearbyUsers.size() >= 1) {
			referralsTable.add(new Label(getMsg("CreditsDialog.CreditsFromReferrals"), getSkin(), "title-big", Color.BLACK)).
			colspan(2).left().padLeft(ScreenCoords.padX(50)).padBottom(ScreenCoords.padY(50));
			referralsTable.row();
		}
		// First user is the referrer when a gift code is present
		int startIndex = profile.getReferralGiftCode().length() > 0 ? 1 : 0;
		for (int j = startIndex; j < nearbyUsers.size(); j++) {
			UserData referee = nearbyUsers.get(j);
			addReferee(serial++, width, referee, "2 " + getMsg("CreditsDialog.Credits"));
		}
	}

	/**
	 * Adds one referee row: serial number, an avatar at one third of its normal size, the name
	 * over a "joined" duration, and the gain text. A separator follows the row.
	 */
	private void addReferee(int serial, final float width, UserData referee, String gain) {
		System.out.println("Adding referee: " + referee.getName());
		Table refereeTable = new Table(getSkin());
		Image avatar = new Image(AbstractLearningGame.getAvatarManager().getAvatarTexture(referee.getAvatarId()));
		refereeTable.add(new Label(String.valueOf(serial), getSkin(), "title-normal", Color.BLACK)).width(width).padLeft(width/2);
		refereeTable.add(avatar).width(Fixture.Avatar.getWidth() / 3)
				.height(Fixture.Avatar.getHeight() / 3);
		int now = (int) (System.currentTimeMillis() / 1000);
		// The first-launch value is treated as milliseconds and divided by 1000 before it is
		// subtracted from the current time in seconds. For example, now = 2000000 and a first
		// launch of 1000000000 ms give 1000000 seconds.
		String duration = getMsg("CreditsDialog.Joined", 
				Format.toDuration(now - (long) referee
				.getDateFirstLaunch() / 1000L));
		String description = referee.getName() + "\n" + duration;
		refereeTable.add(
				new Label(description, getSkin(), "title-normal", Color.BLACK)).expandX().padLeft(width);
		refereeTable.add(new Label(gain, getSkin(), "title-normal", Color.BLACK)).padRight(width/2);
		refereeTable.row();
		referralsTable.add(refereeTable).expandX().fillX().colspan(2);
		referralsTable.row();
		referralsTable.add(new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Color.GRAY)))).
			colspan(2).height(2).expandX().fillX().padTop(ScreenCoords.padY(30)).padBottom(ScreenCoords.padY(30));
		referralsTable.row();
	}

	/**
	 * Does nothing for id 0. Otherwise it adds a row with a background holding a help label and a
	 * red, right-aligned bonus code, and the row's height is set to a quarter of its preferred
	 * height.
	 */
	public static void addReferralInfo(Table table, long referrerId, Skin skin) {
		if (referrerId == 0) return;
		Table bonus = new Table(table.getSkin());
		bonus.setBackground(AbstractLearningGame.newDrawable("core/bonus", false));
		TextButton referralIdLabel = new HelpLabel(getMsg("Profile.ReferralId"),
				getMsg("Profile.ReferralIdNote"),
				skin, "label-title-normal");
		referralIdLabel.setName("ReferralIdLabel");
		bonus.add(referralIdLabel).uniform();
		// The current time is passed in along with the id.
		String bonusCode = ReferralUtil.computeBonusCode((int) referrerId,
				System.currentTimeMillis());
		Label referralId = new Label(bonusCode, skin, "default-normal", Color.RED);
		referralId.setAlignment(Align.right);
		bonus.add(referralId).uniform();
		table.add(bonus).colspan(2).width(bonus.getPrefWidth()).height(bonus.getPrefHeight() / 4);
		table.row();
	}

	private Table createButtons() {
		Table table = new Table(getSkin());

		// Builds the button from the static fixture, which is 256 by 128 and uses the
		// "command-title-big-green" style.
		final TextButton upgradeButton = (TextButton) FixtureFactory.populateComponent(null, null,
				FixtureUpgrade, getSkin());
		table.add(upgradeButton)
				.width(upgradeButton.getWidth()).height(upgradeButton.getHeight()).center();
		upgradeButton.addListener(new CommandClickListener(upgradeButton) {
			@Override
			public void doCommand() {
				// Checks at click time that the button is enabled and that at least 2 credits
				// remain.
				if (!upgradeButton.isDisabled() && 
						profile.getReferrals().size() - profile.getCreditsUsed() >= 2) {
					// The credits are charged and saved only if the upgrade succeeds.
					boolean done = profile.doUpgrade(upgradeSubTopic);
					if (done) {
						profile.addToReferralCreditsUsed(2);
						profile.save();
						AbstractLearningGame.getInstance().getSoundManager()
								.play(ScienceSoundManager.ScienceEngineSound.SUCCESS);
						AbstractScreen.displayStatusMessage(getStage(), StatusType.INFO, CreditsDialog.getMsg("CreditsDialog.UpgradeSuccessSEPARATE", profile.getCreditsUsed()));
						String upgradeReport = "Upgrade Credits Success: " + upgradeSubTopic;
						Gdx.app.log("com.ixrefen.scienceengine", upgradeReport);
						Server.sendToServer(profile, "/inforeport", upgradeReport);
						// Reloads the current screen after the success report.
						AbstractLearningGame.getAbstractScreen().reload();
					}
					// Hides the dialog whether or not the upgrade succeeded.
					hide();
				} else {
					AbstractLearningGame.getInstance().getSoundManager()
							.play(ScienceSoundManager.ScienceEngineSound.FAILURE);
				}
			}
		});
		// The enabled state is set once, when the button is built. Each show builds a new button,
		// so the state is re-evaluated every time.
		upgradeButton.setDisabled(profile.getReferrals().size() - profile.getCreditsUsed() < 2);
		return table;
	}

}
