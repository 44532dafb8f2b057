/*
 * Shows a Player as a sprite with a name label above it. The constructor takes the avatar id from
 * the texture name and sizes the actor from Fixture.Player. It also removes every listener the
 * actor already has. reset syncs the actor named "ME" with the Profile's avatar and name, shortens
 * the name and adds the label to the parent, so a parent must already be set. draw tints activated
 * players red, mirrors the sprite by walking direction and places the label centred above the
 * sprite.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.core.model.Player;

/**
 *  呈现播放器actor的类
 */
public class PlayerActor extends Science2DActor {
	
	private final Player player;

	private Label playerLabel;
	
	private Color c = new Color();

	private Profile profile;
	
	public PlayerActor(Player player,
			Profile profile,
			String textureName, TextureRegion textureRegion) {
		super(player, textureRegion);
		this.profile = profile;
		this.player = player;
		if (textureName.contains(":")) { // Avatar id is encoded in the texture name
			// The text after the first ':' is parsed, e.g. "avatar:3" gives 3; a non-numeric part
			// throws NumberFormatException.
			player.setAvatarId(Integer.parseInt(textureName.split(":")[1]));
		} else {
			player.setAvatarId(-1);
		}
		playerLabel = new Label(player.getUserName(), 
				AbstractLearningGame.getInstance().getSkin(), "title-normal", Color.WHITE);
		setSize(Fixture.Player.getWidth(), Fixture.Player.getHeight());
		for (EventListener listener: getListeners()) {
			removeListener(listener);
		}
	}

	@Override
	public void setSize (float width, float height) {
		super.setSize(width, height);
		// The origin is centred so that the scaleX mirroring in draw flips the sprite in place.
		setOrigin(width/2, height/2);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		playerLabel.setVisible(visible);
	}
	
	@Override
	public void reset() {
		super.reset();
		// The "ME" player takes its name from the profile before the name is shown (a card's has none)
		if (getName().equals("ME")) {
			if (profile != null) {
				// The avatar texture is reloaded only when the profile's avatar id differs from
				// the player's.
				if (profile.getAvatarId() != player.getAvatarId()) {
					player.setAvatarId(profile.getAvatarId());
					TextureRegion textureRegion = 
							AbstractLearningGame.getAvatarManager().getAvatarTexture(player.getAvatarId());
					super.setTextureRegion(textureRegion);
				}
				if (!profile.getName().equals(player.getUserName())) {
					player.setUserIdAndName(player.getUserId(), profile.getName());
				}
			}
		}
		String name = player.getUserName();
		if (name.length() > 10) {
			// A 14-character name keeps its first 10 characters, trimmed; the "ME" actor then gets
			// " (ME)" appended after the cut.
			name = name.substring(0, 10).trim();
		}
		if (getName().equals("ME")) {
			name += " (ME)";
		}
		playerLabel.setText(name);
		// Group.addActor detaches the label from any earlier parent first, so repeated resets do
		// not add it twice.
		getParent().addActor(playerLabel);
	}
	
	public int getAvatarId() {
		return player.getAvatarId();
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The batch colour is saved so the red tint applied to activated players can be undone
		// after the sprite is drawn.
		c.set(batch.getColor());
		if (player.isActivated()) {
			batch.setColor(Color.RED);
		}
		// WalkingLeft draws at scale 1; every other state is mirrored with -1.
		setScaleX(player.getState() == Player.State.WalkingLeft ? 1: -1);
		super.draw(batch, parentAlpha);
		if (player.isActivated()) {
			batch.setColor(c);
		}
		playerLabel.setPosition(getX() + getWidth()/2 - playerLabel.getPrefWidth()/2,
				getY() + getHeight() + playerLabel.getPrefHeight()/2);
		playerLabel.draw(batch, parentAlpha);
	}

	public void setUserIdAndName(String userId, String userName) {
		player.setUserIdAndName(userId, userName);
	}

	public void setAttributes(int id, String city, String country, float score, double dateFirstLaunch) {
		player.setAttributes(id, city, country, score, dateFirstLaunch);
	}
}
