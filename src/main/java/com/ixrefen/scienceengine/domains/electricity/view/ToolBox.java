/*
 * Builds a palette of circuit parts from the hidden actors of the activity group, and lets the
 * user drag copies of them onto the stage. The constructor builds two tables up front: one shows
 * schematic symbols and the other shows each actor's own picture. Only the schematic table is
 * placed in a single cell at first, and a toggle config registered on the body swaps which table
 * fills that cell. Hit testing and drawing are handed straight to that table, not to any texture
 * of this actor.
 */
package com.ixrefen.scienceengine.domains.electricity.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.ICircuit;
import com.ixrefen.scienceengine.core.model.IElectroMagneticField;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.domains.electricity.ElectricityController;
import com.ixrefen.scienceengine.domains.electricity.model.Parameter;

public class ToolBox extends Science2DActor {

    public static final String NAME = "ToolBox";
    /**
     * Each tool cell is a fixed 100 by 100 units before screen scaling, whatever the size of its
     * image.
     */
    private static final float TOOL_HEIGHT = ScreenCoords.getScaledY(100);
    private static final float TOOL_WIDTH = ScreenCoords.getScaledX(100);
    private final Actor toolBoxView;
    private Table nonSchematicTools, schematicTools;
    /**
     * Starts true to match the schematic table put in the cell at build time, and is kept in step
     * with the cell by setSchematic.
     */
    private boolean schematic = true;
    private Cell<Table> toolSetCell;
    /**
     * Scratch vector shared by every tool's touch handler for converting to stage coordinates, so
     * a touch allocates no vector.
     */
    private Vector2 coords = new Vector2();

    public ToolBox(ElectricityController electricityController, Science2DBody toolBoxBody, String name, int nColumns) {
        // No texture region is passed, since this actor draws the table instead of an image.
        super(toolBoxBody, null);
        this.toolBoxView = createToolBoxView(electricityController, nColumns);
        addConfigs(toolBoxBody);
        // The config's isPossible reads this flag, so the toggle is offered only while the body
        // stays active.
        toolBoxBody.setActive(true);
        FixtureFactory.positionComponent(Fixture.ToolBox, this, toolBoxView);
        setSize(toolBoxView.getWidth(), toolBoxView.getHeight());
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Coordinates are passed on unchanged and read as the table's local coordinates, because
        // the table is not added to any group here.
        return this.toolBoxView.hit(x, y, touchable);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        this.toolBoxView.draw(batch, alpha);
    }

    private Actor createToolBoxView(final ElectricityController electricityController, int nColumns) {
        final Table toolBoxView = new Table();
        toolBoxView.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(Color.BLACK)));
        toolBoxView.defaults().pad(ScreenCoords.padX(5));
        int cols = 0;
        // Relies on the controller's view holding a Group named $ActivityGroup, whose children are
        // the source of every tool.
        Group activityGroup = (Group) electricityController.getView().findActor("$ActivityGroup");
        NinePatchDrawable outline = (NinePatchDrawable) AbstractLearningGame.newDrawable("core9/outline", true);
        // cols is passed by value, so each tool set starts its own column count at zero.
        schematicTools = createToolSet(electricityController, nColumns, cols, activityGroup.getChildren(), outline, true);
        nonSchematicTools = createToolSet(electricityController, nColumns, cols, activityGroup.getChildren(), outline, false);
        toolSetCell = toolBoxView.add(schematicTools);
        // The size comes from the schematic table, which is the one in the cell at this point.
        toolBoxView.setSize(toolBoxView.getPrefWidth(), toolBoxView.getPrefHeight());
        return toolBoxView;
    }

    private Table createToolSet(final ElectricityController electricityController, int nColumns,
            int cols, Array<Actor> actors, NinePatchDrawable outline, boolean schematic) {
        Table toolSet = new Table();
        final CircuitSymbols circuitSymbols = new CircuitSymbols();
        for (Actor actor: actors) {
            if (actor instanceof Science2DActor) {
                final Science2DActor circuitActor = (Science2DActor) actor;
                if (circuitActor.getTextureRegion() == null) continue; // no image
                // Only hidden actors with an image become tools; a pick clones the hidden actor,
                // so it serves as the template.
                if (circuitActor.isVisible()) continue; // not in toolbox
                if (!(circuitActor.getBody() instanceof ICircuit.CircuitElement ||
                        circuitActor.getBody() instanceof IElectroMagneticField.Consumer)) continue;
                // The schematic set looks up a symbol by the body's component type, while the
                // other set reuses the actor's own texture.
                final Image circuitSymbol = schematic ? new Image(
                        circuitSymbols.getTextureRegion(circuitActor.getBody().getComponentType()))
                        : new Image(circuitActor.getTextureRegion());
                circuitSymbol.addListener(new ClickListener() {
                    @Override
                    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                        // ClickListener decides whether this press starts a click, and if it does
                        // not, the event is declined.
                        boolean touchDown = super.touchDown(event, x, y, pointer, button);
                        if (touchDown) {
                            Science2DActor clone = electricityController.cloneScienceActor(circuitActor, true);
                            clone.getBody().setMovementMode(Science2DBody.MovementMode.Move);
                            // Use mouse to position new element
                            coords.set(-circuitActor.getWidth()/2, -circuitActor.getHeight()/2);
                            circuitSymbol.localToStageCoordinates(coords);
                            clone.setPosition(coords.x, coords.y);
                            clone.setPositionFromViewCoords(false);
                            clone.reset();
                            electricityController.getControlPanel().refresh();
                            
                            // Replays the same touch-down to the clone's listeners, and each one
                            // that accepts it gets touch focus, so the drag that follows moves the
                            // new element instead of the icon.
                            for (EventListener listener : clone.getListeners()) {
                                if (listener.handle(event)) {
                                    event.handle();
                                    getStage().addTouchFocus(listener, clone, 
                                            clone, event.getPointer(), event.getButton());
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
                final Table t = new Table();
                t.pad(ScreenCoords.padX(5));
                t.setBackground(outline.tint(Color.DARK_GRAY));
                t.add(circuitSymbol);
                toolSet.add(t).width(TOOL_WIDTH).height(TOOL_HEIGHT);
                // The post-increment tests the count before adding one, so a row ends after the
                // first tool and then after every nColumns tools. With nColumns 3, the rows hold
                // 1, 3, 3 and so on.
                if (cols++ % nColumns == 0) {
                    toolSet.row();
                }
            }
        }
        return toolSet;
    }

    private void addConfigs(final Science2DBody toolBoxBody) {
        // A one-entry value array holding true, with an empty label text.
        IModelConfig<?> schematicConfig = new AbstractModelConfig<Boolean>(IModelConfig.ConfigType.TOGGLE,
                toolBoxBody,
                Parameter.Schematic, "", new Boolean[] { true }) {

            @Override
            public void setValue(Boolean value) {
                setSchematic(value);
            }

            @Override
            public Boolean getValue() {
                return getSchematic();
            }

            @Override
            public boolean isPossible() {
                return toolBoxBody.isActive();
            }
            
        };
        toolBoxBody.addConfig(schematicConfig);
    }

    private void setSchematic(boolean schematic) {
        this.schematic = schematic;
        // Both tables are kept, so switching back and forth only changes the cell's actor and
        // rebuilds nothing.
        toolSetCell.setActor(schematic ? schematicTools : nonSchematicTools);
    }

    private boolean getSchematic() {
        return this.schematic;
    }
}
