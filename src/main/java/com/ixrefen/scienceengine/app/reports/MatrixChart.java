/*
 * Lays out a progress grid made of a title row, a row of column header buttons, then one row per X
 * label with one small coloured cell per Y label. A colour legend comes last. Each cell's colour,
 * and sometimes its text, is chosen from values[i][j]. Clicking a row label opens its description
 * as an ActiveText on the stage, which removes itself after ten seconds. Everything is built in
 * the constructor, and the only state kept afterwards is the popup background drawable.
 */
package com.ixrefen.scienceengine.app.reports;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.tutor.ActiveText;

import java.util.List;

/**
 * Draws a grid with X labels as rows and Y labels as column headers,
 * each cell coloured by its status, followed by a colour legend.
 */
public class MatrixChart extends Table {
    
    /**
     * Layout for the description popup, with a width of 400 and the "default-small" style, passed
     * to ActiveText.
     */
    private static final Fixture FixtureTopicDescription = new Fixture("", FixtureType.Scale, null, null, 400, 0, -1, Fixture.TEXT_COLOR, "default-small");

    /**
     * xDescriptions needs at least one entry per X label, and values at least xLabels.size() rows
     * of yLabels.size() entries each.
     */
    public MatrixChart(final IScience2DController science2DController, String xTitle, String yTitle, List<String> xLabels,
            final List<String> xDescriptions, List<String> yLabels, float[][] values, Skin skin) {
        super(skin);
        padLeft(ScreenCoords.padX(32));
        setPosition(ScreenCoords.getScaledX(50), ScreenCoords.getScaledY(50));

        Label column = new Label(xTitle, skin, "title-big", Fixture.BAR_COLOR);
        add(column);
        Label column2 = new Label(yTitle, skin, "title-big", Fixture.BAR_COLOR);
        column2.setAlignment(Align.center);
        add(column2).colspan(yLabels.size()).fillX().expandX().center();
        row();
        // Empty cell above the row-label column, so the headers line up with the value cells below
        // them.
        add("");
        for (int i = 0; i < yLabels.size(); i++) {
            TextButton header = new TextButton(yLabels.get(i), skin, "white-title-normal");
            header.getLabel().setWrap(true);
            header.setWidth(ScreenCoords.getScaledX(200));
            // Five times the button's own height leaves room for header text that wraps over
            // several lines.
            add(header).width(header.getWidth()).height(5*header.getHeight());
        }
        row();
        
        for (int i=0; i< xLabels.size(); i++) {
            final Label xLabel = new Label(xLabels.get(i), skin, "title-normal", Fixture.TEXT_COLOR);
            xLabel.setWrap(true);
            add(xLabel).width(ScreenCoords.getScaledX(400));
            // Copied into a final local so each row's listener captures its own description.
            final String description = xDescriptions.get(i);
            // Clicking a row label shows its description briefly near the click point
            xLabel.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    ActiveText descriptionLabel = new ActiveText(science2DController.getGuru(), description, 
                            science2DController.getRules(), getSkin(), FixtureTopicDescription, false);
                    descriptionLabel.setSize(ScreenCoords.getScaledX(400), 1.2f*descriptionLabel.getPrefHeight());
                    descriptionLabel.setBackground(BACKGROUND);
                    // Centres the popup on the click point, clamping its left and bottom edges at
                    // 0.
                    descriptionLabel.setPosition(Math.max(0, event.getStageX() - descriptionLabel.getWidth()/2),
                                                 Math.max(0, event.getStageY() - descriptionLabel.getHeight()/2));
                    getStage().addActor(descriptionLabel);
                    // The popup is removed after ten seconds. Each click adds a new one, so
                    // several can be on screen at once.
                    descriptionLabel.addAction(Actions.sequence(Actions.delay(10), Actions.removeActor()));
                }
            });
            for (int j = 0; j < yLabels.size(); j++) {
                Label label = new Label("", skin, "default-small-black");
                float value = values[i][j];
                // A negative value shows its magnitude as text on a yellow cell; the int cast
                // truncates, so -2.7 displays "2". For other values, 0 is grey, 1 yellow and 2
                // red, and any other value, such as 3 or 1.5, is green.
                if (value < 0) {
                    label.setText(String.valueOf(-(int)value));
                    label.setColor(Color.YELLOW);
                } else
                    label.setColor(
                        value == 0? Color.GRAY :
                        value == 1? Color.YELLOW:
                        value == 2? Color.RED : 
                        Color.GREEN);
                add(label).width(ScreenCoords.getScaledX(50)).pad(ScreenCoords.getScaledX(10));
            }
            row();
        }
        addLegend(skin);
    }

    /**
     * An instance field initialiser runs right after the super call, before the rest of the
     * constructor body, so this drawable is already set when any click listener uses it.
     */
    private final Drawable BACKGROUND = 
            AbstractLearningGame.newDrawable(new PixmapSpec(Color.LIGHT_GRAY));
    
    /**
     * The four legend entries use the same colour order as the grid cells: values 0, 1, 2 and
     * anything else.
     */
    private void addLegend(Skin skin) {
        TextButton legendTable = new TextButton("", skin, "white-default-small");
        for (int j = 0; j < 4; j++) {
            Table item = new Table();
            Label label = new Label("", skin, "default-small-black");
            label.setColor(
                j == 0? Color.GRAY :
                j == 1? Color.YELLOW:
                j == 2? Color.RED : 
                Color.GREEN);
            item.add(label).width(ScreenCoords.getScaledX(50)).pad(ScreenCoords.getScaledX(10));
            item.row();
            Label textLabel = new Label("", skin, "default-small", Fixture.TEXT_COLOR);
            textLabel.setText(j == 0? "Not Covered" :
                j == 1? "Not Attempted":
                j == 2? "Not Understood" : 
                "Understood");
            textLabel.pack();
            item.add(textLabel).width(textLabel.getWidth()).pad(ScreenCoords.getScaledX(10));
            legendTable.add(item).width(item.getPrefWidth()).uniform();
        }
        // The legend spans up to ten columns and is aligned to the right, with a gap above it.
        add(legendTable).colspan(10).right().padTop(ScreenCoords.getScaledY(50));
        row();
    }
}
