/*
 * A label placed by a fixture near the bottom left that shows the formatted game time, refreshing
 * its text every frame while visible.
 */
package com.ixrefen.scienceengine.tutor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.utils.Format;

/**
 * Label showing the game time, updated while visible.
 */
public class TimeTracker extends Label {

    private static final Fixture FixtureTimeTracker = 
        new Fixture("$TimeTracker",
                FixtureType.TimeTracker, Fixture.XAlign.LEFT(6), Fixture.YAlign.BOTTOM(3),
                0, 0, -1, Color.CLEAR);

    public TimeTracker(CharSequence text, Skin skin) {
        super(text, skin);
        FixtureFactory.reinitializeComponent(FixtureTimeTracker, this);
    }

    @Override
    public void act(float delta) {
        // Hidden labels keep their last text; super.act is not called, so actions added to this
        // label do not run.
        if (isVisible()) {
            setText(Format.formatTime(AbstractLearningGame.getTime()));
        }
    }
}
