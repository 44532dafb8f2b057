/*
 * Builds a dialog for viewing and editing a player's Profile, either as a short form with only a
 * name field or as a full form. The full form has role, grade, board and discovery selectors, an
 * optional referral gift code, a mentor email and referral info. The constructor saves the
 * profile, decides which form to show and lays the widgets into one content table. Each selector's
 * change listener plays a click, writes the choice into the shared Profile and logs the value.
 * hide() keeps the short form open until its name is valid, then saves the profile again and
 * resets the "ME" player actor.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.app.services.TidbitData;
import com.ixrefen.scienceengine.app.utils.Format;
import com.ixrefen.scienceengine.app.utils.ReferralUtil;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.utils.LocalizedString;
import com.ixrefen.scienceengine.core.view.HelpLabel;
import com.ixrefen.scienceengine.core.view.PlayerActor;
import com.ixrefen.scienceengine.core.view.ValidatingTextField;
import com.ixrefen.scienceengine.core.view.ValidatingTextField1;
import com.ixrefen.scienceengine.core.view.ValidatingTextField2;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.util.ArrayList;
import java.util.List;

public class ProfileDialog extends Science2DDialog {
	public static final String NAME = "ProfileDialog";
	/**
	 * Only this fixture's height is read here; it sets the vertical spacing above and below every
	 * cell of the content table.
	 */
	private static final Fixture CellPadding = new Fixture("$CellPadding", FixtureType.Scale, null, null, 32, 32, 0, Color.CLEAR); 
	private Skin skin;
	private Profile profile;
	private final ValidatingTextField name;
	/**
	 * Set once in the constructor and read again by hide(), so closing is blocked only for the
	 * name-only form.
	 */
	private boolean showMiniProfile;
	
	public ProfileDialog(Science2DDialog parentDialog, final Profile profile, boolean miniProfile, Skin skin) {
		super(parentDialog, getMsg("ScienceEngine.$Profile"), skin, null);
		this.skin = skin;
		setName(NAME);
		this.profile = profile;
		// Saves the profile before any widget is built from it. The same profile is saved again
		// when the dialog hides.
		profile.save();
		
		Table table = new Table();
		table.defaults().spaceBottom(CellPadding.getHeight()).spaceTop(CellPadding.getHeight());
		
		// A free-pass banner is offered only when the avatar id is 0, and addFreePassInfo adds
		// nothing once the promo has expired.
		if (profile.getAvatarId()  == 0) addFreePassInfo(table);
		AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
		// The short form is used when the caller asks for it, or when profile.isEdmodoUser() is
		// true. It is also used when the current screen has a controller whose rules have events
		// suspended. The controller is null-checked because some screens may have none.
		showMiniProfile = miniProfile || profile.isEdmodoUser() || 
						(screen.getScience2DController() != null && screen.getScience2DController().getRules().isEventsSuspended());
		// The mini profile asks for the name alone
		name = showMiniProfile ? createNameField(profile, "textfield3-default-normal") : null;
		// Full form. The name field stays null here, so hide() never blocks on it.
		if (!showMiniProfile && !miniProfile) {
			Table optional = new Table(skin);
			optional.defaults().left().top().expandX().fillX()
				.spaceTop(ScreenCoords.padY(16)).spaceBottom(ScreenCoords.padY(16));
			optional.add(addRoleOption()).padRight(ScreenCoords.padX(32));
			optional.add(addGradeOption());
			optional.row();
			optional.add(addBoardOption(skin, profile, Fixture.TEXT_COLOR)).padRight(ScreenCoords.padX(32));
			optional.add(addDiscoveryOption());
			table.add(optional).colspan(2).expand().fill();
			table.row();

			// The gift-code field is added only while no code is stored. Its initial value is
			// therefore empty and the field is left enabled.
			boolean showReferralGiftCode = profile.getReferralGiftCode().length() == 0;
			if (showReferralGiftCode) {
				addReferralGiftCode(table, profile.getReferralGiftCode(), new IDoneCallback<String>() {
					public void done(String referralGiftCode) {
						profile.setReferralGiftCode(referralGiftCode);
					}
				});
			}

			if (AbstractLearningGame.getInstance().getProduct().isMentorEnabled()) {
				addMentorEmailField(table);
			}
			if (AbstractLearningGame.getInstance().getProfileManager().
					isExperimentEnabled(TidbitData.Experiment.Names.referrals)) {
				CreditsDialog.addReferralInfo(table, profile.getId(), skin);
			}
		} else {
			// Reached only when showMiniProfile is true, so name is non-null here.
			table.add(name).expandX().fillX();
		}
		// The content table is added to the dialog at a scaled width of 1200 plus one.
		getTable().add(table).width(ScreenCoords.getScaledX(1200) + 1);
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			table.debugAll();
	}

	@Override
	public void hide() {
		// While the name is invalid, focus goes back to the name field and super.hide() is
		// skipped, so the dialog stays up.
		if (showMiniProfile && name != null && !name.isValid()) {
			getStage().setKeyboardFocus(name);
		} else {
			profile.save();
			// The player actor is looked up by the name "ME" and is reset only if one exists on
			// this stage.
			PlayerActor me = (PlayerActor) getStage().getRoot().findActor("ME");
			if (me != null) {
				me.reset();
			}
			super.hide();
		}
	}
	
	
	public static ValidatingTextField createNameField(final Profile profile, String style) {
		// An empty name on a profile where isEdmodoUser() is true is seeded from the user name
		// before the field is built.
		if (profile.getName().length() == 0 && profile.isEdmodoUser()) {
			profile.setName(profile.getUserName());
		}
		IDoneCallback<String> doneCallback = new IDoneCallback<String>() {

			@Override
			public void done(String text) {
				profile.setName(text);
				profile.save();
			}
		};
		// The pattern asks for a letter followed by at least one more character.
		ValidatingTextField name = new ValidatingTextField2(profile.getName(), "[a-zA-Z].{1,}", 
				style, doneCallback) {
			// Delegates to the pattern check and shows the localized invalid-name message only
			// when that check fails.
			public boolean isValid() {
				boolean valid = false;
				if (super.isValid()) {
					valid = true;
				} else {
					setErrorText(ProfileDialog.getMsg("Profile.InvalidName"));
				}
				return valid;
			}
		};
		// Typing is limited to ASCII letters, dots and spaces. Digits and accented letters are
		// rejected as they are typed.
		name.setTextFieldFilter(new TextField.TextFieldFilter() {
			@Override
			public boolean acceptChar(TextField textField, char c) {
				return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '.' || c == ' ';
			}
		});
		name.setName("Profile.Name");
		name.setMessageText(getMsg("Profile.Name"));
		return name;
	}

	/**
	 * The current time is passed in so the code can be judged expired. A result of -1 means an
	 * invalid code, -2 means an expired code, and any other id means no error (null).
	 */
	private static String getReferralGiftCodeError(String referralGiftCode) {
		long referrerId = ReferralUtil.getReferrerIdFromBonusCode(referralGiftCode,
				System.currentTimeMillis());
		return referrerId == -1L ? getMsg("Profile.InvalidGiftCode") :
			referrerId == -2L ? getMsg("Profile.ExpiredGiftCode") :
			null;
	}

	private void addReferralGiftCode(Table table, String initialValue,
									 final IDoneCallback<String> doneCallback) {
		final ValidatingTextField referralGiftCode = new ValidatingTextField2(
				initialValue, null, "textfield-default-normal", doneCallback) {
			public boolean isValid() {
				String error = null;
				// The code is decoded only after the base check passes. If that check fails, error
				// is still null when it reaches setErrorText.
				if (super.isValid()) {
					error = getReferralGiftCodeError(getText());
					if (error == null) {
						return true;
					}
				}
				setErrorText(error);
				return false;
			}
		};
		referralGiftCode.setName("Profile.ReferralGiftCode");
		// Accepts only letters, digits and '+', '/', '='. These are the characters of the Base64
		// alphabet.
		referralGiftCode.setTextFieldFilter(new TextField.TextFieldFilter() {
			@Override
			public boolean acceptChar(TextField textField, char c) {
				return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
						(c >= '0' && c <= '9') || c == '+' || c == '/' || c == '=';
			}
		});
		referralGiftCode.setMessageText(getMsg("Profile.ReferralGiftCode"));
		// A field built with a stored code is read-only, so a gift code cannot be changed once
		// entered.
		referralGiftCode.setDisabled(initialValue.length() > 0);
		table.add(referralGiftCode).expandX().fillX();
		table.row();
	}
	
	private ValidatingTextField addMentorEmailField(Table table) {
		TextButton label = new HelpLabel(getMsg("Profile.MentorEmail"), 
				getMsg("Profile.MentorEmailNote"), getSkin(), "label-title-normal");
		label.setName("Profile.MentorEmailLabel");
		ValidatingTextField mentorEmail = new ValidatingTextField1(label, profile.getMentorEmail(), 
				 "(^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$)|(^$)", 
				  "my-textfield-default-normal", 
				  new IDoneCallback<String>() {
					@Override
					public void done(String text) {
						profile.setMentorEmail(text);
					}
				}) {
					public boolean isValid() {
						boolean valid = false;
						if (profile.getUserId().equals(getText()) && profile.getUserId().length() > 0) {
							setErrorText(getMsg("Profile.MentorEmailDifferent"));
						} else if (!super.isValid() && profile.getUserId().length() != 0) {
							setErrorText(getMsg("Profile.InvalidEmailId"));
						} else {
							valid = true;
						}
						return valid;
					}
		};
		mentorEmail.setName("Profile.MentorEmail");
		mentorEmail.setMessageText(getMsg("Profile.NotMyEmail"));
		table.add(label);
		table.add(mentorEmail);
		table.row();
		return mentorEmail; 
	}

	private Table addRoleOption() {
		Table table = new Table();
		table.defaults().left().expandX().fillX();
		final SelectBox<LocalizedString> roleSelect = new SelectBox<LocalizedString>(skin, "default-small");
		roleSelect.setName("RoleSelect");
		roleSelect.setItems(new LocalizedString(ProfileData.Role.Student),
							new LocalizedString(ProfileData.Role.Teacher),
							new LocalizedString(ProfileData.Role.Parent),
							new LocalizedString(ProfileData.Role.Other));
		// Role.valueOf throws IllegalArgumentException if the stored role string is not the name
		// of a Role constant.
		roleSelect.setSelected(new LocalizedString(ProfileData.Role.valueOf(profile.getRole())));
		roleSelect.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
				// Stores the selection's text back as the role. The initial selection reads it
				// again through Role.valueOf.
				profile.setRole(roleSelect.getSelected().getText());
				AbstractLearningGame.getEventLogger().logEvent(roleSelect, CoreParameter.Value, false, roleSelect.getSelected());
			}
		});
		Label roleLabel = new Label(getMsg("Profile.Role"), skin, "title-normal", Fixture.TEXT_COLOR);
		table.add(roleLabel);
		table.row();
		table.add(roleSelect);
		table.row();
		return table;
	}
	
	private Table addGradeOption() {
		Table table = new Table();
		final SelectBox<LocalizedString> gradeSelect = new SelectBox<LocalizedString>(skin, "default-small");
		gradeSelect.setName("GradeSelect");
		gradeSelect.setItems( 
				new LocalizedString("8OrBelow", getMsg("GradeSelect.8OrBelow")),
				new LocalizedString("9", getMsg("GradeSelect.9")),
				new LocalizedString("10", getMsg("GradeSelect.10")),
				new LocalizedString("11", getMsg("GradeSelect.11")),
				new LocalizedString("12", getMsg("GradeSelect.12")),
				new LocalizedString("Above12", getMsg("GradeSelect.Above12")));
		String grade = profile.getGrade();
		// The initial selection is built from the stored grade and the message key "GradeSelect."
		// plus that grade. For example, grade "10" uses GradeSelect.10.
		gradeSelect.setSelected(new LocalizedString(grade, getMsg("GradeSelect." + grade)));
		gradeSelect.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
				// Writes the selected item's text to the profile as the grade.
				profile.setGrade(gradeSelect.getSelected().getText());
				AbstractLearningGame.getEventLogger().logEvent(gradeSelect, CoreParameter.Value, false, gradeSelect.getSelected());
			}
		});
		Label gradeLabel = new Label(getMsg("Profile.Grade"), skin, "title-normal", Fixture.TEXT_COLOR);
		table.add(gradeLabel).left().expandX().fillX();
		table.row();
		table.add(gradeSelect).left().expandX().fillX();
		table.row();
		return table;
	}

	private Table addDiscoveryOption() {
		Table table = new Table();
		table.defaults().left().expandX().fillX();
		final SelectBox<LocalizedString> discoverySelect = new SelectBox<LocalizedString>(skin, "default-small");
		discoverySelect.setName("DiscoverySelect");
		discoverySelect.setItems(
				new LocalizedString("Search", getMsg("Discovery.Search")),
				new LocalizedString("Friend", getMsg("Discovery.Friend")),
				new LocalizedString("School", getMsg("Discovery.School")),
				new LocalizedString("Website", getMsg("Discovery.Website")),
				new LocalizedString("Other", getMsg("Discovery.Other")));
		// The initial selection pairs the key "Discovery" with the stored discovery value as its
		// second argument.
		discoverySelect.setSelected(new LocalizedString("Discovery", profile.getDiscovery()));
		discoverySelect.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
				profile.setDiscovery(discoverySelect.getSelected().getText());
				AbstractLearningGame.getEventLogger().logEvent(discoverySelect, CoreParameter.Value, false, discoverySelect.getSelected());
			}
		});
		Label discoveryLabel = new Label(getMsg("Profile.Discovery"), skin, "title-normal", Fixture.TEXT_COLOR);
		table.add(discoveryLabel);
		table.row();
		table.add(discoverySelect);
		return table;
	}
	
	/**
	 * Static and takes the skin, profile and text color as parameters, so it can be used outside
	 * this dialog.
	 */
	public static Table addBoardOption(Skin skin, final Profile profile, Color textColor) {
		Table table = new Table();
		table.defaults().left().center();
		final SelectBox<LocalizedString> boardSelect = new SelectBox<LocalizedString>(skin, "default-small");
		boardSelect.setName("BoardSelect");
		List<LocalizedString> boards = new ArrayList<>();
		// One item is added per Board constant, in declaration order, so a new board appears in
		// the list without changes here.
		for (ProfileData.Board board : ProfileData.Board.values()) {
			boards.add(new LocalizedString(board));
		}
		boardSelect.setItems(boards.toArray(new LocalizedString[]{}));
		ProfileData.Board board = profile.getBoard();
		boardSelect.setSelected(new LocalizedString(board));
		boardSelect.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				AbstractLearningGame.getInstance().getSoundManager().play(ScienceSoundManager.ScienceEngineSound.CLICK);
				// Relies on the selection's text being a Board constant name; otherwise
				// Board.valueOf throws.
				profile.setBoard(ProfileData.Board.valueOf(boardSelect.getSelected().getText()));
				AbstractLearningGame.getEventLogger().logEvent(boardSelect, CoreParameter.Value, false, boardSelect.getSelected());
			}
		});
		Label boardLabel = new Label(getMsg("Profile.Board"), skin, "default-normal", textColor);
		table.add(boardLabel).padRight(ScreenCoords.padX(32));
		table.add(boardSelect);
		table.row();
		return table;
	}
	
	private void addFreePassInfo(Table table) {
		long promoExpiryMs = AbstractLearningGame.getInstance().getInstallProfile().getPromoExpiryMs();
		long timeLeft = promoExpiryMs - System.currentTimeMillis();
		// No banner once the promo expiry time has passed.
		if (timeLeft < 0) return;
		// Milliseconds are divided down to whole seconds for the formatter. For example,
		// 90,061,000 ms left becomes 90061 seconds.
		String duration = Format.toOnlyDuration(timeLeft / 1000, "", "YMDhms");
		Label freePass = new Label(getMsg("ScienceEngine.FreePass", duration), 
				skin, "title-normal", Color.RED);
		// Assigns a background drawable to the label's style object.
		freePass.getStyle().background = AbstractLearningGame.newDrawable("core/bonus", false);
		freePass.setAlignment(Align.center, Align.center);
		table.add(freePass).colspan(2).expandX().fillX();
		table.row();
	}
	
}
