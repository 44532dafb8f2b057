/*
 * Builds a dialog where the learner enters a real name, a student id and a course id, followed by
 * a note saying whether registration is complete. Each field's done callback writes its value
 * straight into the profile. The profile is saved when the dialog opens and again when it hides.
 * Each field checks its text against a pattern, and the name and course fields also limit which
 * characters can be typed. When read-only, all three fields are disabled.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.utils.ReferralUtil;
import com.ixrefen.scienceengine.core.view.ValidatingTextField;
import com.ixrefen.scienceengine.core.view.ValidatingTextField2;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

public class RegistrationDialog extends Science2DDialog {
	public static final String NAME = "RegistrationDialog";
    private static final Fixture CellPadding = new Fixture("$CellPadding", FixtureType.Scale, null, null,
            32, 32, 0, Color.CLEAR);
	private Profile profile;

	public RegistrationDialog(Science2DDialog parentDialog, Profile profile, boolean isReadOnly, Skin skin) {
		super(parentDialog, getMsg("ScienceEngine.$Registration"), skin, null);
		setName(NAME);
		// Saving first stores the profile as it stood before any edit made here.
		profile.save();
		this.profile = profile;
		Table table = new Table();
		// Each row gets the padding fixture's height of space below and twice that above, and
		// stretches across the width.
		table.defaults().spaceBottom(CellPadding.getHeight()).spaceTop(CellPadding.getHeight() * 2).expandX().fillX();
		// The empty first row acts as a spacer at the top.
		table.add();
		table.row();
		// Read before the fields are built, then used to choose between the completed text and the
		// process text for the note.
		boolean isRegistered = profile.isRegistered();
		TextField nameField = addNameField(profile, table, 
				getMsg("Profile.RealName"));
		nameField.setDisabled(isReadOnly);
		addStudentIdField(table).setDisabled(isReadOnly);
		addCourseId(table, new IDoneCallback<String>() {
            @Override
            public void done(String lmsCourseId) {
                profile.setLmsCourseId(lmsCourseId);
            }
        }).setDisabled(isReadOnly);

		Label process = new Label(isRegistered ? getMsg("SchoolRegistration.Completed") : getMsg("SchoolRegistration.Process"), 
				getSkin(), "default-normal", Fixture.TEXT_COLOR);
		process.setWrap(true);
		table.add(process).width(ScreenCoords.getScaledX(800));
	    table.row();
	    getTable().add(table).width(ScreenCoords.getScaledX(800));
	    if (AbstractLearningGame.DEV_MODE.isTableLines())
	    	table.debugAll();
	}

	@Override
	public void hide() {
		// Saves the values that the field callbacks wrote into the profile before the dialog
		// closes.
		profile.save();
		super.hide();
	}

	public static ValidatingTextField addNameField(Profile profile, Table table, String caption) {
        // When no LMS name is set and the profile's user-type check passes, the user name is used
        // as the starting value.
        if (profile.getLmsName().length() == 0 && profile.isEdmodoUser()) {
            profile.setLmsName(profile.getUserName());
        }
		final ValidatingTextField name = new ValidatingTextField2(
				profile.getLmsName(), "[a-zA-Z].{1,}", "textfield2-default-normal", new IDoneCallback<String>() {
                    @Override
                    public void done(String lmsName) {
                        profile.setLmsName(lmsName);
                    }
		        }) {
			@Override
			public boolean isValid() {
				boolean valid = false;
				// Keeps the base check and only adds the localised error text when that check
				// fails.
				if (super.isValid())
					valid = true;
				else
					setErrorText(getMsg("Profile.InvalidName"));
				return valid;
			}
		};
		name.setTextFieldFilter(new TextField.TextFieldFilter() {
			@Override
			public boolean acceptChar(TextField textField, char c) {
				// Only letters, dot and space can be typed, so digits are dropped as they are
				// entered.
				return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
						c == '.' || c == ' ';
			}
		});
		name.setName("Profile.RealName");
		name.setMessageText(getMsg("Profile.RealName"));
		table.add(name);
		table.row();
		return name;
	}

    private ValidatingTextField addCourseId(Table table, final IDoneCallback<String> doneCallback) {
        final ValidatingTextField courseId = new ValidatingTextField2(
                profile.getLmsCourseId(), "[a-zA-Z0-9/+-].{1,}", "textfield2-default-normal", doneCallback) {
            @Override
            public boolean isValid() {
                boolean valid = false;
                // Valid needs both the pattern and a non-null result from
                // ReferralUtil.decodeCourseId, so well-formed text that does not decode is still
                // rejected.
                if (super.isValid() && ReferralUtil.decodeCourseId(getText()) != null)
                    valid = true;
                else
                    setErrorText(getMsg("Profile.InvalidCourse"));
                return valid;
            }
        };
        courseId.setName("Profile.CourseId");
        courseId.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // Only letters, digits, '/', '-' and '+' can be typed, the same set that the
                // pattern allows as the first character.
                return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
                        (c>='0' && c<='9') || c == '/' || c == '-' || c == '+';
            }
        });
        courseId.setMessageText(getMsg("Profile.CourseId"));
        table.add(courseId);
        table.row();
        return courseId;
    }
	/**
	 * This field has no typing filter and keeps the base validation, which wants a letter or digit
	 * followed by at least one more character.
	 */
	private ValidatingTextField addStudentIdField(Table table) {
		final ValidatingTextField studentId = new ValidatingTextField2(
				profile.getLmsStudentId(), "[a-zA-Z0-9].{1,}", "textfield2-default-normal",
				new IDoneCallback<String>() {
					@Override
					public void done(String lmsStudentId) {
						profile.setLmsStudentId(lmsStudentId);
					}
				});
		studentId.setName("Profile.StudentId");
		studentId.setMessageText(getMsg("Profile.StudentId"));
		table.add(studentId);
		table.row();
		return studentId;
	}

}
