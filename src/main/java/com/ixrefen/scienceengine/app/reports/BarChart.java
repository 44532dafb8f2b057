/*
 * Builds a stack of report rows inside a Table, where each row pairs a label block with a
 * formatted value, an optional grade actor and a bar. The label block holds a title, a wrapped
 * sub-label and an expand/collapse arrow, and the bar width is the value scaled so that 100 fills
 * the bar column. populate calls addRow once per index and places each returned row table below
 * the previous one. When a row has a drill-down chart, clicking its label area, bar area or arrow
 * toggles that child chart into an extra cell under the row and switches which arrow image is
 * visible. nestLevel is fixed at construction and picks the label styles, and it adds a vertical
 * guide line for deeper charts.
 */
package com.ixrefen.scienceengine.app.reports;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.Format;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.view.CommandClickListener;

import java.util.List;

/**
 * Draws horizontal bars, each with a label column, a formatted value and
 * an optional drill-down chart that can be expanded below the row.
 */
public class BarChart extends Table {
    /**
     * These sizes are computed once, when the class is loaded, from the scaling ScreenCoords
     * reports at that moment.
     */
    private static float LABEL_WIDTH = ScreenCoords.getScaledX(640);
    private static float LABEL_HEIGHT  = ScreenCoords.getScaledY(150);
    private static float BAR_WIDTH = ScreenCoords.getScaledX(1248);
    
    /**
     * Grey track drawn behind every bar. Its fixture width is also used as the width of the score
     * row above the bar.
     */
    private static final Fixture FixtureBarBg = new Fixture("$BarBg", FixtureType.ColorImage,  
            Fixture.XAlign.LEFT(0), Fixture.YAlign.BOTTOM(0), 1248, 10, -1, new Color(0xe2e7ebff));  
    /**
     * The width here is zero because addRow sets the real width for each row from its value.
     */
    private static final Fixture FixtureBar = new Fixture("$Bar", FixtureType.ColorImage,  
            null, null, 0, 10, -1, Fixture.BAR_COLOR);
    /**
     * Besides drawing the arrows, the down arrow's width and height are the unit for the label
     * padding, the arrow cell and the spacer widths in addRow.
     */
    private static final Fixture FixtureOutlineDown = new Fixture("$OutlineDown", FixtureType.Image,
            null, null, 40, 40, -1, Fixture.TEXT_COLOR, "core/expand_more");
    private static final Fixture FixtureOutlineUp = new Fixture("$OutlineUp", FixtureType.Image,
            null, null, 40, 40, -1, Fixture.TEXT_COLOR, "core/expand_less");

    private final String valueKey;

    private final String valueFormat;
    /**
     * Depth of this chart in a drill-down hierarchy. Any value above 0 selects the smaller label
     * style, and 2 or more also draws the vertical guide line.
     */
    private int nestLevel;

    public BarChart(int nestLevel, String valueKey, String valueFormat, Skin skin) {
        super(skin);
        this.valueKey = valueKey;
        this.valueFormat = valueFormat;
        this.nestLevel = nestLevel;
        setName("BarChart");
        if (AbstractLearningGame.DEV_MODE.isTableLines()) debugAll();
    }

    /**
     * Indexes 0 to n-1 are read, so labels, values and every non-null optional argument must hold
     * at least n entries. When subLabels, grades or drilldown is null, every row gets null for
     * that item, and entries inside drilldown may also be null for rows without a child chart.
     */
    public void populate(String[] labels, String[] subLabels,
            float[] values, Actor[] grades, int n, List<BarChart> drilldown) {
        
        this.top();
        this.left();
        // Pixels per value unit: a value of 100 spans BAR_WIDTH, so 25 gets a quarter of it.
        float scale = BAR_WIDTH / 100;
        for (int i = 0; i < n; i++) {
            Table rowTable = addRow(labels[i], subLabels != null? subLabels[i] : null, values[i], scale, 
                    grades != null? grades[i] : null, drilldown != null? drilldown.get(i) : null);
            // The cell is fixed at the row's preferred width and aligned left, so rows keep their
            // own size instead of stretching to the widest one.
            this.add(rowTable).width(rowTable.getPrefWidth()).left();
            this.row();
        }
    }

    private static String getMsg(String key, Object... args) {
        return AbstractLearningGame.getMsg().getMessage(key, args);
    }
    
    /**
     * Returns a finished row table. The click listener created here keeps references to the arrow
     * stack, the drill-down cell and the child chart for as long as the row exists.
     */
    private Table addRow(String label, String subLabel, final float value, final float scale, 
            final Actor grade, final BarChart drilldown) {
        final Table outlineTab = new Table();
        outlineTab.left();
        final Table labels = new Table();
        labels.left();
        final Label rowLabel;
        if (nestLevel >= 2) {
            // Vertical line marking nested rows
            Image outline = new Image(AbstractLearningGame.newDrawable(new PixmapSpec(Fixture.TEXT_COLOR)));
            outlineTab.add(outline).width(1).padRight(ScreenCoords.padX(48)).expandY().fillY();
        }
        outlineTab.add(labels);
        rowLabel = new Label(label, getSkin(), nestLevel > 0? "default-small" : "subtitle-normal", Fixture.TEXT_COLOR);
        rowLabel.setAlignment(Align.left, Align.left);
        // The label may use the label column minus three arrow widths: one for the padding after
        // it, one for the arrow cell and one left spare. Longer text wraps at that width.
        float maxLabelWidth = LABEL_WIDTH - 3 * FixtureOutlineDown.getWidth();
        if (rowLabel.getPrefWidth() > maxLabelWidth) {
            rowLabel.setWrap(true);
            rowLabel.setWidth(maxLabelWidth);
        } else {
            rowLabel.setWidth(rowLabel.getPrefWidth());
        }
        labels.add(rowLabel).width(rowLabel.getWidth()).left().padRight(FixtureOutlineDown.getWidth());
        // Spacer width chosen so that label, padding, arrow cell and spacer add up exactly to
        // LABEL_WIDTH, keeping every row's columns aligned.
        float width = LABEL_WIDTH - rowLabel.getWidth() - 2 * FixtureOutlineDown.getWidth();
        Stack outliner = null;
        if (drilldown != null) {
            // Child 0 is the up arrow and child 1 the down arrow. The collapsed state starts with
            // child 0 shown.
            outliner = new Stack(FixtureFactory.populateComponent(null, null, FixtureOutlineUp, getSkin()), 
                                      FixtureFactory.populateComponent(null, null, FixtureOutlineDown, getSkin()));
            outliner.getChildren().get(0).setVisible(true);
            outliner.getChildren().get(1).setVisible(false);
            labels.add(outliner).width(FixtureOutlineDown.getWidth()).height(FixtureOutlineDown.getHeight());
        } else {
            // An empty cell of the same size keeps the column layout identical for rows without a
            // drill-down.
            labels.add().width(FixtureOutlineDown.getWidth()).height(FixtureOutlineDown.getHeight());
        }
        labels.add().width(width);
        labels.row();
        // The sub-label spans all three columns of the first line; subLabel may be null when none
        // was supplied.
        final Label rowSubLabel = new Label(subLabel, getSkin(), "default-tiny", Fixture.GRAY_TEXT_COLOR);
        rowSubLabel.setAlignment(Align.left, Align.left);
        rowSubLabel.setWrap(true);
        labels.add(rowSubLabel).colspan(3).width(LABEL_WIDTH).height(FixtureOutlineDown.getHeight()).left();
        String s;
        // A format containing "ss" is treated as a duration and formatted from the absolute value,
        // so -90 and 90 give the same text. Any other format goes through the platform number
        // formatter. The result is then inserted into the message named by valueKey.
        if (valueFormat.contains("ss")) {
            s = Format.formatTime(Math.abs(value));
        } else {
            s = AbstractLearningGame.getPlatformAdapter().formatNumber(value, valueFormat);
        }
        Table bars = new Table();
        bars.left();
        Table scoreTable = new Table();
        scoreTable.left();
        Label score = new Label(getMsg(valueKey, s), getSkin(), "title-small", Fixture.GRAY_TEXT_COLOR);
        score.setAlignment(Align.left, Align.left);
        scoreTable.add(score).width(score.getWidth());
        // An expanding spacer pushes the grade actor to the right end of the score row.
        scoreTable.add().expandX().fillX();
        if (grade != null) {
            scoreTable.add(grade).width(grade.getWidth()).height(grade.getHeight());
        }
        bars.add(scoreTable).left().width(FixtureBarBg.getWidth());
        bars.row();
        Table barTable = new Table();
        barTable.left();
        FixtureFactory.populateComponent(barTable, null, FixtureBarBg, getSkin());
        // Final bar width in pixels; for example, a value of 40 ends the bar at 40% of BAR_WIDTH.
        // The cell is sized to this width at once, while the action below widens the bar actor
        // from 0 up to it.
        final float finalValue = value * scale;
        final Actor bar = FixtureFactory.populateComponent(null, null, FixtureBar, getSkin());
        barTable.add(bar).left().width(finalValue).height(bar.getHeight());
        // Grow the bar to its final width over one second
        bar.addAction(new TemporalAction(1) {
            @Override
            protected void update(float percent) {
                bar.setWidth(finalValue * percent);
            }
        });
        bars.add(barTable).left();
        float hpad = ScreenCoords.getScaledX(48);
        Table rowTable = new Table();
        rowTable.add(outlineTab).width(LABEL_WIDTH).height(LABEL_HEIGHT).left().padLeft(hpad);
        rowTable.add(bars).width(BAR_WIDTH).left().expandY().fillY();
        if (drilldown != null) {
            rowTable.row();
            // Empty cell on its own row below the label and bar; the drill-down chart is put into
            // it and taken out of it.
            final Cell<BarChart> drilldownCell = rowTable.add().colspan(3);
            final Stack stack = outliner;
            CommandClickListener drillDownListener = new CommandClickListener() {
                @Override
                public void doCommand() {
                    // Whether the cell holds an actor is the expanded state. Collapsing shows the
                    // up arrow again, and expanding shows the down arrow.
                    boolean isShowing = drilldownCell.getActor() != null;
                    drilldownCell.setActor(isShowing? null : drilldown);
                    stack.getChildren().get(0).setVisible(isShowing);
                    stack.getChildren().get(1).setVisible(!isShowing);
                }
            };
            // A Table passes touches only to its children by default, so touch is enabled here to
            // let clicks on empty space reach the listener. The same listener is attached to three
            // targets, so any of them toggles the row.
            outlineTab.setTouchable(Touchable.enabled);
            outlineTab.addListener(drillDownListener);
            bars.setTouchable(Touchable.enabled);
            bars.addListener(drillDownListener);
            outliner.addListener(drillDownListener);
        }
        // Closes the row so nothing added later shares a line with this row's cells.
        rowTable.row();
        return rowTable;
    }
 }
