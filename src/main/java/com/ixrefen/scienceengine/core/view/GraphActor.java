package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.model.graph.DataSeries;
import com.ixrefen.scienceengine.core.model.graph.GraphModel;

/**
 * Draws the graph model's recent data with ShapeRenderer on top of the table's own children, which
 * are the axis labels.
 */
public class GraphActor extends Table {

    public static final Color GRAPH_ORIGIN_COLOR = new Color(0x9f9f9fff);
    public static final Color GRAPH_AXISLABEL_COLOR = GRAPH_ORIGIN_COLOR;
	private static final boolean GRAPH_OUTLINE = false;
    private static final ShapeRenderer shapeRenderer = AbstractLearningGame.getShapeRenderer();
    /**
     * This is the floor for the y magnitude in mid-origin scaling, so all-zero data gives a zero
     * scale instead of dividing by zero.
     */
    private static final float TOLERANCE = 1.0e-4f;		// 0.0001

    public static final Color[] GRAPH_PLOT_COLOR = new Color[] {
        new Color(0xc56f6fff),
        new Color(0x67c57bff),
        new Color(0x5ea0c9ff)
    };

	private float graphX;
    private float graphY;
    private float graphWidth;
    private float graphHeight;
    private Cell<Actor> xAxisLabel;
    private Cell<Label> yAxisLabel;
    private Table xAxisLabelContainer;
    private GraphModel graphModel;
    private Vector2 pos = new Vector2();
    private Vector2 prevPos = new Vector2();
    private Vector2 origin = new Vector2();
    private Vector2 scale = new Vector2();
    
    public GraphActor(Skin skin, GraphModel graphModel) {
    	super(skin);
    	this.graphModel = graphModel;
    	setName("Graph");
    	setupGraph(skin);
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
    	if (graphModel.isActive()) {
    		super.draw(batch, parentAlpha);
    		final DataSeries xAxisSeries = graphModel.getXAxisSeries();
    		if (xAxisSeries.getLength() > 0) {
    			// ShapeRenderer cannot draw while the sprite batch is active, so the batch is
    			// ended here and restarted afterwards.
    			batch.end();
    			drawGraph(xAxisSeries, graphModel.getYAxisSeries(), graphModel.getCurrentStart(), graphModel.getNumValues());
    			batch.begin();
    		}
    	}
	   }

    private void setupGraph(Skin skin) {
    	defaults().expandY().center();
    	Label yAxis = new Label("", skin, "title-normal", GRAPH_ORIGIN_COLOR);
    	Table yAxisLabelContainer = new Table(skin);
		// The label is as wide as the panel is tall because its container is rotated 90 degrees to
		// run along the y axis.
		yAxisLabel = yAxisLabelContainer.add(yAxis).expandX().fillX().center().width(Fixture.GraphPanel.getHeight());
		yAxisLabelContainer.setTransform(true);
		yAxisLabelContainer.rotateBy(90);
		yAxisLabelContainer.setPosition(ScreenCoords.padX(24), Fixture.GraphPanel.getHeight());
		this.addActor(yAxisLabelContainer);

		setGraphSize(Fixture.GraphPanel.getWidth() - ScreenCoords.padX(32),
				Fixture.GraphPanel.getHeight() - ScreenCoords.padY(48));
		setGraphPosition(ScreenCoords.padX(48), ScreenCoords.padY(256));

		xAxisLabelContainer = new Table(skin);
		xAxisLabel = xAxisLabelContainer.add().height(yAxis.getHeight()).center();
		this.addActor(xAxisLabelContainer);
		setName("$Control." + getName());
	    setSize(getPrefWidth(), getPrefHeight());
	}

    public void setXAxisLabel(Actor label) {
    	xAxisLabel.setActor(label);
    }
    
    public void setYAxisLabel(Actor label) {
    	yAxisLabel.setActor(label);
    }
    
    private void drawGraph(DataSeries seriesX, DataSeries seriesY, int start, int num) {
    	if (num == 0) return;
        // The renderer is reset and moved to the graph's stage position each frame, so all drawing
        // below uses graph-local coordinates.
        shapeRenderer.setProjectionMatrix(this.getStage().getCamera().combined);
        shapeRenderer.identity();
        localToStageCoordinates(pos.set(graphX, graphY));
        shapeRenderer.translate(pos.x, pos.y, 0);
        switch(graphModel.getGraphConfig().graphType) {
        case Line:
        case SampleDuration:
	        drawLineGraph(seriesX, seriesY, start, num, false);
	        break;
        case PLine: 		// always positive
	        drawLineGraph(seriesX, seriesY, start, num, true);
	        break;
        case Point: 
	        drawPointGraph(seriesX, seriesY, start, num);
	        break;
        case QuantizedRange:
        case QuantizedRangeMax:
	        drawRangeGraph(seriesX, seriesY, start, num);
	        break;
        }
    }

	private void drawOrigin(float x, float y) {
    	shapeRenderer.setColor(GRAPH_ORIGIN_COLOR);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		shapeRenderer.line(0, y, graphWidth, y);
		shapeRenderer.line(x, 0, x, graphHeight);
		shapeRenderer.end();
		// The x-axis label follows the horizontal origin line, placed 24 padded units below it.
		xAxisLabelContainer.setPosition(Fixture.GraphPanel.getWidth()/2, graphY + y - ScreenCoords.padY(24));
	}

	/**
     * Find scale and origin along y that will fit the graph into the given height
     * based on values in data series.
     * If midOrigin = true, origin is at mid of top and bottom of graph, else at bottom.
     * 
     * @param origin
     * @param scale
     * @param y
     * @param start
     * @param num
     * @param midOrigin
     * @param kY      available height
     */
	private void findOriginAndScaleY(Vector2 origin, Vector2 scale, DataSeries y, int start,
			int num, boolean midOrigin, final float kY) {
		// Compute max magnitude for Y-axis 
        float maxY = TOLERANCE;
        // Data is a ring buffer: indices wrap modulo the length, starting at start, and cover num
        // samples across every y dimension.
        for (int i = 0, index = start; i < num; i++) {
        	for (int k = 0; k < y.getDimension(); k++) {
        		maxY = Math.max(maxY, Math.abs(y.get(index, k)));
        	}
        	index = (index + 1) % y.getLength();
        }
        if (midOrigin) {
            scale.y = (maxY <= TOLERANCE) ? 0.f : (0.5f * kY)/maxY;
            origin.y = kY / 2;
        } else {
            // With a bottom origin, maxY is at least TOLERANCE, so the zero test never fires. A
            // height of 200 with maxY 4 gives a scale of 50.
            scale.y = (maxY == 0) ? 0.f : kY / maxY;
    		origin.y = 0;
        }
	}

	/**
     * Find scale and origin along x that will fit the time span of the data series
     * into the given width.
     * 
     * @param origin
     * @param scale
     * @param x
     * @param start
     * @param num
     * @param kX      available width
     */
	private void findOriginAndScaleTime(Vector2 origin, Vector2 scale, DataSeries x, int start,
			int num, final float kX) {
		// Compute scale that needs to be applied so as to fit graph into defined graph limits
        int finish = (start + num - 1) % x.getLength();
        float duration = x.get(finish) - x.get(start);
        // Spans shorter than one x unit collapse to a zero scale, so all points draw at the
        // origin.
        scale.x = (duration < 1) ? 0.f : kX / duration;
		origin.x = 0;
	}
	
	/**
	 * Draw an x-y graph with correct scale.
	 * There can be more than one y-dimension - plot each separately
	 * 
	 * @param x		X values
	 * @param y		y values
	 * @param start start index
	 * @param num	num to include
	 * @param alwaysPositive  if true, origin is at bottom of rect, else in the middle
	 */
	private void drawLineGraph(DataSeries x, DataSeries y, int start, int num, boolean alwaysPositive) {
        findOriginAndScaleTime(origin, scale, x, start, num, graphWidth - ScreenCoords.padX(20));
        findOriginAndScaleY(origin, scale, y, start, num, !alwaysPositive, graphHeight - ScreenCoords.padY(20));
		drawOrigin(origin.x, origin.y);

		// Transform graph for matching origin, positive x-axis
        shapeRenderer.translate(origin.x - x.get(start) * scale.x, origin.y, 0);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        for (int k = 0; k < y.getDimension(); k++) {
        	// The colour table has three entries, so more than three y dimensions would index past
        	// its end.
        	shapeRenderer.setColor(GRAPH_PLOT_COLOR[k]);
	        prevPos.set(x.get(start) * scale.x, y.get(start, k) * scale.y);
			for (int i = 0, index = start; i < num; i++) {
	        	pos.set(x.get(index) * scale.x, y.get(index, k) * scale.y);
	        	shapeRenderer.line(prevPos, pos);
	        	prevPos.set(pos);
		        index = (index + 1) % x.getLength();
	        }
        }
        shapeRenderer.end();
	}

	private void drawRangeGraph(DataSeries x, DataSeries y, int start, int num) {
        float maxY = 0;
       for (int i = 0; i < num; i++) {
    	   // Each point's height is the larger of the two series values at that index. NaN values
    	   // are skipped when finding the maximum.
    	   float val = Math.max(x.get(i), y.get(i));
    	   if (Float.isNaN(val)) continue;
    	   maxY = Math.max(maxY, val);
        }
       origin.set(0, 0);
       // The x spacing is uniform by index over the whole series length; points are drawn at i+1,
       // so the first point is one step in from the edge.
       scale.x = (graphWidth - ScreenCoords.padX(20)) / (x.getLength());		// uniform interval
       scale.y = (maxY == 0) ? 0.f : (graphHeight - ScreenCoords.padX(20))/maxY;
       drawOrigin(origin.x, origin.y);
       
       shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
       
       // Line Graph
       shapeRenderer.setColor(GRAPH_PLOT_COLOR[0]);
       prevPos.set(scale.x, Math.max(y.get(0), x.get(0)) * scale.y);
       for(int i = 1; i < num; i++) {
    	   pos.x = (i + 1) * scale.x;
    	   pos.y = Math.max(y.get(i), x.get(i)) * scale.y;
    	   if (Float.isNaN(pos.y)) continue;
    	   shapeRenderer.line(prevPos, pos);
    	   prevPos.set(pos);
       }
       shapeRenderer.end();
       
       // Max Circles
       shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
       // Circles are drawn for every stored index, not only the first num.
       for(int i = 0; i < x.getLength(); i++) {
    	   pos.x = (i + 1) * scale.x;
    	   pos.y = Math.max(y.get(i), x.get(i)) * scale.y;
    	   if (Float.isNaN(pos.y)) continue;
    	   shapeRenderer.circle(pos.x, pos.y, 2);
       }
       shapeRenderer.end();
	}

	/**
	 * Draw points on graph
	 * 
	 * @param x		X values
	 * @param y		y values
	 * @param start start index
	 * @param num	num to include
	 */
	private void drawPointGraph(DataSeries x, DataSeries y, int start,
			int num) {
        findOriginAndScaleTime(origin, scale, x, start, num, graphWidth - ScreenCoords.padX(20));
        findOriginAndScaleY(origin, scale, y, start, num, true, graphHeight - ScreenCoords.padY(20));
        drawOrigin(origin.x, origin.y);

        shapeRenderer.translate(origin.x - x.get(start) * scale.x, origin.y, 0);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        for (int k = 0; k < y.getDimension(); k++) {
            // Each pass over the dimensions reads the same window of samples, beginning at start.
            shapeRenderer.setColor(GRAPH_PLOT_COLOR[0]);
            for (int i = 0, index = start; i < num; i++) {
    	        	pos.set(x.get(index) * scale.x, y.get(index, k) * scale.y);
    	        	shapeRenderer.circle(pos.x, pos.y, 2);
    	        	index = (index + 1) % x.getLength();
            }
        }
        shapeRenderer.end();
	}

	public void setGraphSize(float graphWidth, float graphHeight) {
		this.graphWidth = graphWidth;
		this.graphHeight = graphHeight;
	}

	public void setGraphPosition(float graphX, float graphY) {
	    this.graphX = graphX;
	    this.graphY = graphY;		
	}
}
