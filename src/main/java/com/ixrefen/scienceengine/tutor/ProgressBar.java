/*
 * Draws a horizontal bar of equally spaced coloured blocks on a background whose size and place
 * come from a fixture, with an optional message label. The constructor works out how many blocks
 * fit, creates all of them hidden, then calls updateProgressBar(0). Each later call to
 * updateProgressBar shows the first blocks in proportion to the value and refreshes the label text
 * from the message catalog.
 */
package com.ixrefen.scienceengine.tutor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;

/**
 * A ProgressBar. Value [0,1] is indicated by a row of blocks and an optional label.
 */
public class ProgressBar extends Table {
    /**
     * Template for each block; its width plus the gap is the step between block positions.
     */
    private static final Fixture FixtureProgressBg = new Fixture("$ProgressBg",
            FixtureType.ColorImage, Fixture.XAlign.LEFT(0), Fixture.YAlign.MIDDLE(0),
            16, 16, -1, Color.WHITE);
    private static final Fixture FixtureProgressPercent = new Fixture("",
            FixtureType.NoWrapLabel, Fixture.XAlign.RIGHT(0), Fixture.YAlign.MIDDLE(32),
            0, 0, -1, Color.WHITE, "default-normal");
    /**
     * Message id for the label; null means no label is created and updateProgressBar skips all
     * label work.
     */
    private String progressKey;
    private Fixture fixtureProgress;
    private Label progressPercent;
    private Actor[] boxes;

    public ProgressBar(Skin skin, String progressKey, Fixture fixtureProgress, Group parent, Color blockColor) {
        this.progressKey = progressKey;
        this.fixtureProgress = fixtureProgress;
        parent.addActor(this);
        // Background is a plain drawable in the fixture colour; the label is tinted with the same
        // colour.
        setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(fixtureProgress.getColor())));
        FixtureFactory.reinitializeComponent(fixtureProgress, this);
        if (progressKey != null) {
            progressPercent =
                (Label) FixtureFactory.populateComponent(this, null, 
                        FixtureProgressPercent, skin);
            progressPercent.setColor(fixtureProgress.getColor());
        }
        float gap = ScreenCoords.padX(4);
        // A gap sits between each pair of blocks, so one gap is added to both the bar width and
        // the block width; e.g. a 200 wide bar, 16 wide blocks and gap 4 give round(204 / 20) = 10
        // blocks.
        boxes = new Actor[Math.round((fixtureProgress.getWidth() + gap) / (FixtureProgressBg.getWidth() + gap))];
        for (int i = 0; i < boxes.length; i++) {
            Actor box = FixtureFactory.populateComponent(this, null, 
                    FixtureProgressBg, skin);
            box.setColor(blockColor);
            // Each block starts at the block fixture's x and is shifted by i steps of block width
            // plus gap.
            box.setX(box.getX() +i*(box.getWidth() + gap));
            box.setVisible(false);
            boxes[i] = box;
        }
        updateProgressBar(0); // set to 0 percent
    }
    
    /**
     * Update progress bar 
     * @param percent - portion of progress bar to fill up
     */
    public void updateProgressBar(float percent) {
        toFront(); // bring to front to avoid being overlaid
        // Values above 1 are clamped so the block count never exceeds the array length.
        if (percent > 1) {
            percent = 1;
        }
        // E.g. 10 blocks and 0.46 give round(4.6) = 5 visible blocks.
        int len = Math.round(boxes.length * percent);
        // Reapplying the fixture can reset the position, so x is saved and restored to keep any
        // horizontal placement set by the caller.
        float x = getX();
        FixtureFactory.reinitializeComponent(fixtureProgress, this);
        setX(x);
        for (int i = 0; i < len; i++) {
            boxes[i].setVisible(true);
        }
        for (int i = len; i < boxes.length; i++) {
            boxes[i].setVisible(false);
        }
        if (progressKey != null) {
            // The message gets the remaining share as a whole percent, e.g. 0.46 gives 54; at
            // exactly 1 a completion message is shown instead.
            String s = percent == 1 ? "ScienceJournal.Completed" : progressKey;
            progressPercent.setText(AbstractLearningGame.getMsg().getMessage(s, Math.round((1 - percent) * 100)));
            // Sized to the new text before positioning, so right alignment uses the current width.
            progressPercent.setSize(progressPercent.getPrefWidth(), progressPercent.getPrefHeight());
            FixtureFactory.positionComponent(FixtureProgressPercent, this, progressPercent);
        }
    }
}
