/*
 * Builds the avatar pictures and pickers used on profile and user screens, all cut from one sheet
 * of scientist portraits and one smaller copy of it. An avatar id runs from 1 to NUM_AVATARS and
 * maps, after a modulo, to a row and column of the sheet and of the names grid; id 0 gets a plain
 * circle and the name "Unknown". Each picker is a horizontally scrolling row of columns named
 * "avatar:<n>", each holding a haloed portrait over a caption. Selection works by moving a shared
 * halo Image into the chosen column's portrait table, brightening its caption and scrolling it
 * into view. The profile widgets swap between a read-only and an editable table when the user
 * touches inside or outside them.
 */
package com.ixrefen.scienceengine.app.services;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.dialogs.ProfileDialog;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.app.utils.PixmapSpec;
import com.ixrefen.scienceengine.core.view.CommandClickListener;
import com.ixrefen.scienceengine.core.view.ValidatingTextField;

import java.util.Map;

public class AvatarManager {
	private static final float FULL_SCALE = 1f;
	private static final float MINI_SCALE = 1f;
	/**
	 * Equals the 7 full rows of 7 plus the 3 names in the last row, so every id taken modulo this
	 * value lands on an existing name and tile.
	 */
	public static final int NUM_AVATARS = 52;
	private static final String[][] names = {
		{"Democritus", "Archimedes",  "Eratosthenes", 
			"Zhang Heng", "Galen of Pergamon", "Hypatia", "Ibn Al-Haytham"},
		{"Johannes Gutenberg", "Leonardo Da Vinci", "Nicolas Copernicus", 
			"Giordano Bruno", "Galileo Galilei", "Johannes Kepler", "Rene Descartes"},
		{"Rosalind Franklin", "Jane Goodall", "Stephen Hawking",
		 "Tim Berners Lee", "Isaac Newton", "Benjamin Franklin", "Henry Cavendish"},
		{"Antoine Lavoisier", "Michael Faraday", "Charles Darwin",
		 "Ada Lovelace", "Gregor Mendel", "Louis Pasteur", "James Clerk Maxwell"},
		{"Dmitri Mendeleev", "Nikola Tesla", "Sigmund Freud",
		 "Max Planck", "George Washington Carver", "Marie Curie", "Henrietta Swan Leavitt"},
		{"Ernest Rutherford", "Lise Meitner", "Albert Einstein", 
		 "Alexander Fleming", "Niels Bohr", "Erwin Schrodinger", "C V Raman"},
		{"Edwin Hubble", "Linus Pauling", "Barbara McClintock", 
		 "Rachel Carson", "Jacques Yves Cousteau", "Alan Turing", "Chien Shiung Wu"},
		{"James Watson", "Francis Crick", "Richard Feynmann"}
	};
	/**
	 * The sheet is cut into this many columns and ROWS rows, so the image grid lines up with the
	 * names grid.
	 */
	private static final int COLS = names[0].length;
	private static final int ROWS = names.length;
	public static final float AVATAR_GAP = ScreenCoords.padX(15);
	private static final Color UNSELECTED_COLOR = new Color(1,1,1,0.3f);
	private static final Color SELECTED_COLOR = Color.WHITE;
	/**
	 * Distance from the left edge of one picker column to the next: halo width plus the gap
	 * between cells, used to turn a column index into a scroll offset.
	 */
	private static final float SCROLL_ITEM_WIDTH = Fixture.AvatarHalo.getWidth() + AVATAR_GAP;
	private static final float SCROLL_ITEM_HEIGHT = Fixture.AvatarHalo.getHeight();
	private TextureRegion[][] images;
	private TextureRegion[][] imagesMini;
	/**
	 * Halo shared by every pane built by createUserAvatarSelector; its user object carries the
	 * selected user id that getSelectedUserId returns.
	 */
	private Image selection;

	/**
	 * Both sheets get linear filtering so scaled portraits stay smooth, and each is split into
	 * equal tiles of width/COLS by height/ROWS, giving arrays indexed [row][col].
	 */
	public AvatarManager() {
		TextureRegion scientistsArray = AbstractLearningGame.getTextureRegion("images/famousscientists.png");
		scientistsArray.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion scientistsArrayMini = AbstractLearningGame.getTextureRegion("images/famousscientistsmini.png");
		scientistsArrayMini.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		images = scientistsArray.split(scientistsArray.getRegionWidth()/COLS, scientistsArray.getRegionHeight()/ROWS);
		imagesMini = scientistsArrayMini.split(scientistsArrayMini.getRegionWidth()/COLS, scientistsArrayMini.getRegionHeight()/ROWS);
		selection = new Image(AbstractLearningGame.newDrawable("core/circleselected", true));
		selection.setSize(Fixture.AvatarHalo.getWidth(), Fixture.AvatarHalo.getHeight());
	}
	
	/**
	 * Example: id 10 becomes row 10/7 = 1 and column 10%7 = 3, the tile matching "Giordano Bruno"
	 * in names; id 52 wraps to 0 and gives row 0, column 0 rather than the circle, because only a
	 * literal 0 takes the circle branch.
	 */
	public TextureRegion getAvatarTexture(int id) {
		TextureRegion textureRegion;
		if (id == 0) {
			textureRegion = AbstractLearningGame.getTextureRegion("core/circle");
		} else {
			id = id % NUM_AVATARS;
			int row = id/COLS;
			int col = id % COLS;
			textureRegion = row < ROWS ? images[row][col] : null;
		}
		return textureRegion;
	}

	/**
	 * Same id mapping as getAvatarTexture, but reads tiles from the smaller sheet.
	 */
	private TextureRegion getAvatarMiniTexture(int id) {
		TextureRegion textureRegion;
		if (id == 0) {
			textureRegion = AbstractLearningGame.getTextureRegion("core/circle");
		} else {
			id = id % NUM_AVATARS;
			int row = id/COLS;
			int col = id % COLS;
			textureRegion = row < ROWS ? imagesMini[row][col] : null;
		}
		return textureRegion;
	}

	/**
	 * Uses the same row and column arithmetic as the texture lookups, so a name always matches its
	 * portrait.
	 */
	public String getName(int id) {
		String name;
		if (id == 0) {
			name = "Unknown";
		} else {
			id = id % NUM_AVATARS;
			int row = id / COLS;
			int col = id % COLS;
			name = row < ROWS ? names[row][col] : null;
		}
		return name;
	}
	
	/**
	 * Mini avatars are drawn at 0.6 of full size; both the portrait cell and the halo background
	 * use the same factor so the portrait stays centred in its ring.
	 */
	public Actor createAvatarImage(int avatarId, boolean selected, boolean mini) {
		Table avatarImageTable = new Table();
		float scale = mini ? 0.6f : FULL_SCALE;
		avatarImageTable.setBackground(AbstractLearningGame.newDrawable(selected ? "core/circleselected" : "core/circleunselected", true));
		avatarImageTable.add(new Image(mini ? getAvatarMiniTexture(avatarId) : getAvatarTexture(avatarId)))
			.width(Fixture.Avatar.getWidth()*scale)
			.height(Fixture.Avatar.getHeight()*scale);
		avatarImageTable.setSize(Fixture.AvatarHalo.getWidth()*scale, Fixture.AvatarHalo.getHeight()*scale);
		return avatarImageTable;
	}

	/**
	 * Lists all avatars from 1 to NUM_AVATARS in one row, each as a portrait above a wrapped
	 * caption of height cellHeight. A click moves this picker's own halo and writes the id to the
	 * profile at once.
	 */
	private Actor addAvatarSelector(final Profile profile, Skin skin, float cellHeight, float cellWidth) {
		final Image selection = new Image(AbstractLearningGame.newDrawable("core/circleselected", true));
		selection.setSize(Fixture.AvatarHalo.getWidth(), Fixture.AvatarHalo.getHeight());

		// Scrolls only horizontally; its height fits one halo plus the caption row.
		final ScrollPane scrollPane = new ScrollPane(null);
		scrollPane.setBounds(0, 0, cellWidth, Fixture.AvatarHalo.getHeight() + cellHeight);
		scrollPane.setScrollingDisabled(false, true);
		
		// Listener for avatar select panel visibility changes
		Table selectTable = new Table() {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				// reset selection to the profile's avatar
				selectAvatar(profile.getAvatarId(), selection, scrollPane);
			}			
		};
		selectTable.setName("avatars");
		scrollPane.setActor(selectTable);
		
		for (int id = 1; id <= NUM_AVATARS; id++) {
			final int avatarId = id;
			Table avatarTable = new Table();
			// selectAvatar finds the column by this name, so it must stay "avatar:" followed by
			// the id.
			avatarTable.setName("avatar:" + avatarId);
			Actor avatarImageTable = createAvatarImage(avatarId, false, false);
			// Create a table with each cell being avatar or avatar name
			avatarTable.add(avatarImageTable)
				.width(avatarImageTable.getWidth())
				.height(avatarImageTable.getHeight());
			avatarTable.row();
			Label scientistName = new Label(getName(avatarId), skin, "title-small", Color.WHITE);
			scientistName.setColor(UNSELECTED_COLOR);
			scientistName.setAlignment(Align.center, Align.center);
			scientistName.setWrap(true);
			avatarTable.add(scientistName).width(avatarImageTable.getWidth()).height(cellHeight).bottom();
			avatarTable.row();
			avatarTable.setTouchable(Touchable.enabled);
			avatarTable.addListener(new CommandClickListener(avatarTable) {

				@Override
				public void doCommand() {
					selectAvatar(avatarId, selection, scrollPane);
					profile.setAvatarId(avatarId);
				}
			});
			selectTable.add(avatarTable).width(Fixture.AvatarHalo.getWidth()).space(AVATAR_GAP).bottom();
		}
		scrollPane.layout();
		return scrollPane; 		
	}

	/**
	 * Expects the column layout from addAvatarSelector: the halo's parent is a portrait table
	 * whose parent holds the portrait table at child 0 and the caption at child 1. The id is
	 * clamped to 1..NUM_AVATARS before the lookup, and the scroll offset is zero-based: id 3
	 * scrolls to 2 * SCROLL_ITEM_WIDTH, centred in the pane.
	 */
	private void selectAvatar(int avatarId, Image selection, ScrollPane scrollPane) {
		// If the halo already sits in some column, that column's caption is dimmed before the halo
		// moves.
		if (selection.getParent() != null) {
			Group avatarTable = selection.getParent().getParent();
			Label avatarName = (Label) avatarTable.getChildren().get(1);
			avatarName.setColor(UNSELECTED_COLOR);					
		}
		avatarId = MathUtils.clamp(avatarId, 1, NUM_AVATARS);
		scrollPane.scrollTo(SCROLL_ITEM_WIDTH * (avatarId - 1), 0, 
				SCROLL_ITEM_WIDTH, SCROLL_ITEM_HEIGHT, true, true);
		Table avatarTable = (Table)scrollPane.findActor("avatar:" + avatarId);
		Table avatarImageTable = (Table)avatarTable.getChildren().get(0);
		// Adding the halo to the new portrait table takes it out of its old one, since a scene2d
		// actor has one parent.
		avatarImageTable.addActor(selection);
		Label avatarName = (Label) avatarTable.getChildren().get(1);
		avatarName.setColor(SELECTED_COLOR);
		// Pushed behind the portrait so the ring is drawn under the picture.
		selection.toBack();
	}
	
	/**
	 * Returns a panel that shows the greeting and name, and turns into a text field when touched.
	 * A touch outside saves a valid entry to the profile.
	 */
	public Table addAvatarName(Table parent, final Profile profile, final Skin skin, 
			float splitPaneWidth, float dx) {
		final Table readonlyTable = new Table();
		readonlyTable.setTouchable(Touchable.enabled);
		readonlyTable.padTop(ScreenCoords.padY(30));
		readonlyTable.top();
		String greeting = AbstractLearningGame.getMsg().getMessage("ScienceEngine.$Hello", "");
		Table readNameTable = new Table();
		readNameTable.left();
		readNameTable.add(new Label(greeting, skin, "default-normal", Color.WHITE));
		final Label nameLabel = new Label(profile.getName(), skin, "formula-small", Color.WHITE);
		readNameTable.add(nameLabel).padLeft(ScreenCoords.padX(15));
		readNameTable.add().expandX();
		final ValidatingTextField nameField = ProfileDialog.createNameField(
				profile, "textfield3-default-normal");
		// Hiding this table commits the edit: the profile is updated only when the field is valid,
		// and the label is always refreshed from the profile, so an invalid entry shows the old
		// name again. Showing it puts keyboard focus on the field, which needs the table to be on
		// a stage already.
		final Table editableTable = new Table() {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (!visible) {
					if (nameField.isValid()) {
						profile.setName(nameField.getText());
					}
					nameLabel.setText(profile.getName());
				} else {
					getStage().setKeyboardFocus(nameField);
				}
			}			
		};
		editableTable.setTouchable(Touchable.enabled);

		float padTop = ScreenCoords.padY(64);
		float padBottom = ScreenCoords.padY(24);
		readonlyTable.padLeft(dx).padRight(dx);
		editableTable.padTop(padTop);
		readonlyTable.add(readNameTable).left().expandX().fillX()
			.padBottom(padBottom);
		readonlyTable.row();
		editableTable.add(nameField).right().expandX().fillX()
			.padLeft(dx).padRight(dx + dx).padBottom(padBottom);
		editableTable.row();

		final Table nameTable = new Table();
		nameTable.left();		
		nameTable.setName("$Name");
		nameTable.setBackground(AbstractLearningGame.newDrawable(new PixmapSpec(new Color(1,1,1,.1f))));
		final Cell<Table> nameTableCell = nameTable.add(readonlyTable).expandX().fillX();
		// Listens in the capture phase on the parent, so it sees every touch in the parent, even
		// ones a child handles, and decides from the target whether it fell inside the name panel.
		parent.addCaptureListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!event.getTarget().isDescendantOf(nameTable)) {
					// Clicked outside name table
					if (nameTableCell.getActor() == editableTable) {
						nameTableCell.setActor(readonlyTable);
						readonlyTable.getStage().setKeyboardFocus(nameField);
						editableTable.setVisible(false);
					}
				} else {
					if (nameTableCell.getActor()== readonlyTable) {
						// The editable table is put into the cell before setVisible(true), because
						// its override calls getStage(), which is only set once the table is
						// attached.
						nameTableCell.setActor(editableTable);
						editableTable.getStage().setKeyboardFocus(nameLabel);
						editableTable.setVisible(true);
					}
				}
				// Returning false leaves the touch unhandled, so the touched widgets still get it.
				return false;
			}
		});
		return nameTable;
	}

	/**
	 * Same read-only and editable swap as addAvatarName, but for the portrait. The editable side
	 * shows the avatar picker, and the big image is refreshed from the profile when the picker
	 * closes.
	 */
	public Table addAvatarImage(Actor parent, final Profile profile, final Skin skin, 
			final float splitPaneWidth, float dx, boolean showAvatar) {
		final Table readonlyTable = new Table();
		readonlyTable.setTouchable(Touchable.enabled);
		readonlyTable.top();
		final Actor avatar = createAvatarImage(profile.getAvatarId(), true, false);
		final Image avatarImage = (Image) ((Table)avatar).getChildren().get(0);
		avatarImage.setName("avatarimage");
		readonlyTable.padLeft(dx).padRight(dx);
		// Caption rows are 2.5 times the height of one line of the "title-small" style, leaving
		// room for wrapped two-line names.
		final float cellHeight = 2.5f * new Label("test", skin, "title-small", Color.WHITE).getHeight();
		// alignment 1 = center, 8 = left
		readonlyTable.add(avatar).width(avatar.getWidth()).height(avatar.getHeight()).align(showAvatar ? 1 : 8);
		// When the avatar is left-aligned, an empty cell takes up the rest of the row.
		if (showAvatar == false) readonlyTable.add().expandX().fillX();
		readonlyTable.row();

		final Table editableTable = new Table() {
			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);
				if (!visible) {
					avatarImage.setDrawable(
							new TextureRegionDrawable(getAvatarTexture(profile.getAvatarId())));
				} else {
					// Showing the picker's inner table runs its setVisible override, which scrolls
					// to and rings the profile's current avatar.
					findActor("avatars").setVisible(true);
				}
			}			
		};

		final Table avatarTable = new Table();
		avatarTable.left().top();
		avatarTable.setName("$Avatar");
		final Cell<Table> avatarTableCell = avatarTable.add(readonlyTable).width(splitPaneWidth);
		parent.addCaptureListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!event.getTarget().isDescendantOf(avatarTable)) {
					// Clicked outside avatar table
					if (avatarTableCell.getActor() == editableTable) {
						avatarTableCell.setActor(readonlyTable);
						editableTable.setVisible(false);
					}
				} else {
					if (avatarTableCell.getActor() == readonlyTable) {
						avatarTableCell.setActor(editableTable);
						// The picker is built only on the first switch to edit mode and reused
						// afterwards, since the editable table then has children.
						if (editableTable.getChildren().size == 0) {
							Actor avatarSelector = addAvatarSelector(profile, skin, cellHeight, splitPaneWidth);
							editableTable.add(avatarSelector).width(splitPaneWidth);	
						}				
						editableTable.setVisible(true);
					}
				}
				return false;
			}
		});
		return avatarTable;
	}

	/**
	 * Builds a picker with one column per map entry: the entry's avatar above the user id. Columns
	 * are numbered in the map's iteration order, and that index, not the avatar id, names each
	 * column and sets its scroll offset. If currentUserId is a key, that entry starts selected.
	 */
	public Actor createUserAvatarSelector(Map<String, Integer> userAvatarMap,
			String currentUserId, Skin skin) {
		final Label dummyLabel = new Label("test", skin, "title-small", Color.WHITE);
		final float AVATAR_GAP = ScreenCoords.padX(15);
		// Captions here are three lines high, a little taller than in the profile picker.
		final float cellHeight = 3 * dummyLabel.getHeight();
		final ScrollPane scrollPane = new ScrollPane(null);
		scrollPane.setBounds(0, 0, ScreenCoords.VIEWPORT_WIDTH, Fixture.AvatarHalo.getHeight() + cellHeight);
		scrollPane.setScrollingDisabled(false, true);
		Table selectTable = new Table();
		selectTable.setName("avatars");
		scrollPane.setActor(selectTable);
		int num = 0;
		// Stays -1 when currentUserId is not a key, and then nothing is selected at first.
		int selected = -1;
		for (final Map.Entry<String, Integer> userEntry : userAvatarMap.entrySet()) {
			int avatarId = userEntry.getValue();
			if (userEntry.getKey().equals(currentUserId)) {
				selected = num;
			}
			Table avatarTable = new Table();
			avatarTable.setName("avatar:" + num);
			Actor avatarImageTable = createAvatarImage(avatarId, false, false);
			// Create a table with each cell being avatar or avatar name
			avatarTable.add(avatarImageTable)
				.width(avatarImageTable.getWidth())
				.height(avatarImageTable.getHeight());
			avatarTable.row();
			Label userName = new Label(userEntry.getKey(), skin, "title-small", Color.WHITE);
			userName.setColor(UNSELECTED_COLOR);
			userName.setAlignment(Align.center, Align.center);
			userName.setWrap(true);
			avatarTable.add(userName).width(avatarImageTable.getWidth()).height(cellHeight);
			avatarTable.row();
			avatarTable.setTouchable(Touchable.enabled);
			final int finalNum = num;
			avatarTable.addListener(new CommandClickListener(avatarTable) {

				@Override
				public void doCommand() {
					selectUser(finalNum, userEntry.getKey(), scrollPane);
				}
			});
			selectTable.add(avatarTable).width(Fixture.AvatarHalo.getWidth()).space(AVATAR_GAP);
			num++;
		}
		if (selected != -1) {
			selectUser(selected, currentUserId, scrollPane);
		}
		return scrollPane; 		
	}

	/**
	 * Zero-based like its columns: index 2 scrolls to 2 * SCROLL_ITEM_WIDTH. It uses the shared
	 * halo field, so selecting in any pane moves the halo and the stored user id there.
	 */
	private void selectUser(int num, String userId, ScrollPane scrollPane) {
		if (selection.getParent() != null) {
			Group avatarTable = selection.getParent().getParent();
			Label avatarName = (Label) avatarTable.getChildren().get(1);
			avatarName.setColor(UNSELECTED_COLOR);					
		}
		scrollPane.scrollTo(SCROLL_ITEM_WIDTH * num, 0, 
				SCROLL_ITEM_WIDTH, SCROLL_ITEM_HEIGHT, true, true);
		Table avatarTable = (Table)scrollPane.findActor("avatar:" + num);
		Table avatarImageTable = (Table)avatarTable.getChildren().get(0);
		avatarImageTable.addActor(selection);
		Label avatarName = (Label) avatarTable.getChildren().get(1);
		avatarName.setColor(SELECTED_COLOR);
		selection.toBack();
		selection.setUserObject(userId);
	}

	/**
	 * Gives the id stored by the last selectUser call, or null if no user has been selected yet.
	 */
	public String getSelectedUserId() {
		return (String)selection.getUserObject();
	}
}
