/*
 * Shows the root topic's introduction map image with a clickable label for each named building
 * found in the tiled map's "$Objects" layer. It also shows a "YOU are here" label and the player's
 * image drawn on the building of the current topic. loadBuildings turns the building rectangles
 * into Building objects. Sorting them by angle fixes the order in which their labels are spread
 * around an ellipse over the map. Clicking a label opens the home screen for "Home" or a topic
 * screen with the generic-board syllabus. draw then paints arrows from each label to its building
 * and from the "YOU are here" label to the player image.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.screens.HomeScreen;
import com.ixrefen.scienceengine.app.screens.TopicScreen;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.app.services.loaders.SyllabusLoader;
import com.ixrefen.scienceengine.app.utils.ScreenUtils;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.PlayerActor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map indicating where each topic is. The label positions and arrows
 * are fully automatic - as long as you place the topics in the map.
 *
 */
public class MapDialog extends Science2DDialog {

	/**
	 * Suffix that TopicUtil combines with the root topic's introduction to locate the preloaded
	 * .tmx asset.
	 */
	public static final String MAP_FILE_SUFFIX = "_map.tmx";
	private static final String OBJECTS_LAYER = "$Objects";
	/**
	 * Building coordinates are stored at map-object scale and divided by SCALE when placed over
	 * the image, while the layout dimensions used for angles are multiplied by it.
	 */
	private static final int SCALE = 3;
	/**
	 * Multiplier applied to raw map-object coordinates before ScreenCoords scaling.
	 */
	private static final float SCALE2 = 2;
	// Map table dimensions =======  scaled by SCALE
	private final Fixture FixtureMap = new Fixture("", FixtureType.Scale, null, null, 4096/SCALE, 3072/SCALE, -1, Color.CLEAR);

	/**
	 * Replaced in the constructor and read on every draw.
	 */
	private List<Building> buildings = new ArrayList<Building>();
	private TextButton meLabel;
	private Image me;
	/**
	 * Invisible, reusable arrow endpoint that draw moves onto each building in turn.
	 */
	private Label arrowTarget;

	/**
	 * A topic's rectangle on the map plus its clickable label, ordered by angle.
	 */
	private static class Building implements Comparable<Building> {
		/**
		 * Scratch vector used only to compute the angle.
		 */
		private Vector2 v = new Vector2();
		String topicName;
		float topicX, topicY, topicWidth, topicHeight;
		float angle;
		TextButton label;

		public Building(String topicName, float topicX, float topicY,
                        float topicWidth, float topicHeight, Skin skin, float layoutWidth, float layoutHeight) {
			this.topicName = topicName;
			this.topicX = topicX;
			this.topicY = topicY;
			this.topicWidth = topicWidth;
			this.topicHeight = topicHeight;
			// angle from center
			v.set(this.topicX+this.topicWidth/2,  this.topicY+this.topicHeight/2)
				.sub(layoutWidth/4, layoutHeight/4);
			angle = v.angle() - 90;
			label = new TextButton(topicName, skin, "white-title-small");
			label.setName(this.topicName);
			label.pad(0);
			label.setColor(Color.YELLOW);
			// The label's text width follows the building's width divided by SCALE.
			label.getLabel().setWidth(this.topicWidth/SCALE);
			label.setHeight(label.getPrefHeight());
		}

		/**
		 * Ascending angle, so Collections.sort puts the smallest angle first.
		 */
		@Override public int compareTo(Building that) {
			return Float.compare(this.angle, that.angle);
		}
	}

	public MapDialog(final ILearningGame learningGame, Topic topic,
			PlayerActor playerActor, Skin skin) {
		super(null, getMsg("ScienceEngine.$Map"), skin, null);
		// AssetManager.get throws if this map was not loaded beforehand.
		String mapFileName = TopicUtil.getSubTopicFilename(learningGame.getRootTopic(), Topic.Introduction, MAP_FILE_SUFFIX);
		TiledMap tiledMap = learningGame.getAssetManager().get(mapFileName);
		
		String imageFileName = TopicUtil.getSubTopicFilename(learningGame.getRootTopic(), Topic.Introduction, "_map.jpg");
		Image map = new Image(AbstractLearningGame.newDrawable("root/" + imageFileName, false));
		FixtureFactory.reinitializeComponent(FixtureMap, map);
		Table contentTable = getTable();
		if (AbstractLearningGame.DEV_MODE.isTableLines()) {
			contentTable.debug();
		}
		// An empty cell of the map's size makes the table reserve the room. The map and the labels
		// are then added as free actors that the table does not lay out.
		contentTable.add("").width(map.getWidth()).height(map.getHeight()).pad(0);
		contentTable.addActor(map);
		buildings = loadBuildings(tiledMap, skin);
		// With no named buildings, buildings.get(0) below throws IndexOutOfBoundsException.
		int count = buildings.size();
		Collections.sort(buildings);
		final AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
		// Even angular step between labels; for example, 6 buildings give 60 degrees apart.
		float angle = 360f/count;
		// Falls back to the first sorted building when no building matches the current topic.
		Building topicBuilding = buildings.get(0);
		int i = 0;
		for (final Building building : buildings) {
			contentTable.addActor(building.label);
			// Labels are spread around an ellipse in the order of their angle
			building.label.setPosition(getX()+map.getWidth()/2 + map.getWidth()*MathUtils.cosDeg(i*angle)/2.5f,
								   getY()+map.getHeight()/2 + map.getHeight()*MathUtils.sinDeg(i*angle)/2.5f);
			if (building.topicName.equals(topic.name())) {
				topicBuilding = building;
			}
			building.label.addListener(new CommandClickListener(building.label) {
				@Override public void doCommand() {
					// "Home" is the only non-topic name. Any other name must match a Topic
					// constant, or valueOf throws IllegalArgumentException.
					if (building.topicName.equals("Home")) {
						learningGame.loadScreen(screen, new HomeScreen(learningGame, null), screen);
					} else {
						Topic selectedTopic = Topic.valueOf(building.topicName);
						learningGame.loadScreen(screen, 
								new TopicScreen(learningGame, SyllabusLoader.loadSyllabus(selectedTopic, ProfileData.Board.GENERIC)), screen);
					}
				}
			});
			i++;
		}
		meLabel = new TextButton("YOU are here", skin, "white-title-small");
		meLabel.setColor(Color.RED);
		contentTable.addActor(meLabel);
		// Centred horizontally at the bottom edge of the map.
		meLabel.setPosition(map.getWidth()/2-meLabel.getWidth()/2, 0);
		me = new Image(playerActor.getTextureRegion());
		// The player image is twice the player's size divided by SCALE.
		me.setSize(2*playerActor.getWidth()/SCALE, 2*playerActor.getHeight()/SCALE);
		// Half of me's width equals playerActor.getWidth()/SCALE, so the terms cancel. The image's
		// lower-left corner therefore lands on the building's scaled lower-left corner.
		me.setPosition(topicBuilding.topicX/SCALE+playerActor.getWidth()/SCALE-me.getWidth()/2,
				topicBuilding.topicY/SCALE+playerActor.getHeight()/SCALE-me.getHeight()/2);
		contentTable.addActor(me);
		arrowTarget = new Label("", getSkin(), "title-normal", Color.BLACK);
		contentTable.addActor(arrowTarget);
	}
	
	/**
	 * Reads the TMX map size and named objects from the "$Objects" layer. Objects without a name
	 * are skipped. Every named object must be a RectangleMapObject, or the cast throws
	 * ClassCastException.
	 */
	public List<Building> loadBuildings(TiledMap tiledMap, Skin skin) {
		MapProperties prop = tiledMap.getProperties();        
        // TMX width and height are counts of tiles, so multiplying them by the tile size gives the
        // map's pixel extent before scaling.
        int mapWidth = prop.get("width", Integer.class);
        float layoutWidth = SCALE * ScreenCoords.getScaledX(prop.get("tilewidth", Integer.class) * mapWidth);
        int mapHeight = prop.get("height", Integer.class);
        float layoutHeight = SCALE * ScreenCoords.getScaledY(prop.get("tileheight", Integer.class) * mapHeight);
        
		List<Building> buildings = new ArrayList<Building>();
		// MapLayers.get returns null for a missing layer, which would make the loop below throw.
		MapLayer objects = tiledMap.getLayers().get(OBJECTS_LAYER);
		for (MapObject mapObject : objects.getObjects()) {
			if (mapObject.getName() != null) {
				Gdx.app.log("com.ixrefen.scienceengine", "Locating topic: " + mapObject.getName());
				Rectangle rectangle = ((RectangleMapObject) mapObject).getRectangle();
				Building building = new Building(mapObject.getName(), getScaledX(rectangle.getX()),
						getScaledY(rectangle.getY()), getScaledX(rectangle.getWidth()), 
						getScaledY(rectangle.getHeight()), skin, layoutWidth, layoutHeight);
				buildings.add(building);
			}
		}
		return buildings;
	}
	
	/**
	 * Doubles the value by SCALE2, then applies the screen scaling.
	 */
	private float getScaledX(float x) {
		return ScreenCoords.getScaledX(SCALE2 * x);
	}

	private float getScaledY(float y) {
		return ScreenCoords.getScaledY(SCALE2 * y);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The dialog is drawn first so that the arrows and labels appear on top of it.
		super.draw(batch, parentAlpha);
		ScreenUtils.drawArrow(batch, meLabel, me, Color.RED);
		for (Building building : buildings) {
			// Moves the shared arrow target onto this building's rectangle, divided by SCALE to
			// match the image.
			arrowTarget.setPosition(building.topicX/SCALE,  building.topicY/SCALE);
			arrowTarget.setSize(building.topicWidth/SCALE, building.topicHeight/SCALE);
			ScreenUtils.drawArrow(batch, building.label, arrowTarget, Color.ORANGE);
			// Temporarily offsets the label by the dialog's position for this draw. The next line
			// undoes the offset, because otherwise the stored position would drift further on
			// every frame.
			building.label.setPosition(getX()+building.label.getX(), getY()+building.label.getY());
			building.label.draw(batch, parentAlpha);
			building.label.setPosition(building.label.getX()-getX(), building.label.getY()-getY());
		}
	}
}
