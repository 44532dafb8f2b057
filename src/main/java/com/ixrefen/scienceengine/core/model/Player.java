/*
 * Represents a user as a dynamic body that holds identity and profile details for help text, plus
 * a walking direction taken from velocity the user sets. The constructor sets the physics
 * properties and builds the configs. setAttributes and setUserIdAndName fill in the details that
 * getMoreHelpText and toString read, so those details stay null or zero until the setters are
 * called.
 */
package com.ixrefen.scienceengine.core.model;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.utils.Format;
import com.ixrefen.scienceengine.core.controller.AbstractModelConfig;
import com.ixrefen.scienceengine.core.controller.IModelConfig;

/**
 * Player body is the primary Actor of the game.
 */
public class Player  extends Science2DBody {

	public enum State {
		WalkingLeft, WalkingRight
	};

	public static final float MAX_VELOCITY = 50;

	public static final String ME_PLAYER = "ME";
	private String userId, userName;
	private int id;
	private float score;
	private String city, country;
	private double dateFirstLaunch;
	private State state = State.WalkingLeft;
	private State prevState;
	private int avatarId;

	public Player(IScience2DModel model, String name, float x, float y, float angle) {
		super(model, name, CoreComponentType.Player, x, y, angle);
		setType(BodyDef.BodyType.DynamicBody);
		setLinearDamping(0.1f);
		setAngularDamping(Float.MAX_VALUE); // remove rotation eg due to collisions
		initializeConfigs();
	}
	
	@Override
	public void initializeConfigs() {
		super.initializeConfigs();
        // Adds an avatar-id config that reports the stored avatar as a float. It is never
        // permitted, has an empty range and overrides no setter.
        configs.add(new AbstractModelConfig<Float>(IModelConfig.ConfigType.RANGE, this, CoreParameter.AvatarId,
                "", new Float[] {}) {
            @Override
            public Float getValue() {
                return (float) avatarId;
            }
            @Override
            public boolean isPermitted() {
                return false;
            }
            @Override
            public boolean isPossible() {
                return true;
            }
        });
	}
	@Override
	public String toString() {
		return userName;
	}

	public void setUserIdAndName(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}
	public String getUserId() { return userId; }
	public String getUserName() { return userName; }

	public void setVelocityByUser(float vx, float vy, float vz) {
		// A zero vx leaves the state unchanged, so a player that stops moving sideways keeps the
		// last direction it walked.
		if (vx < 0) {
			setState(State.WalkingLeft);
		} else if (vx > 0) {
			setState(State.WalkingRight);
		}
		super.setLinearVelocity(vx, vy, vz);
	}
	
	@Override
	public String getMoreHelpText() {
		// Gives the time since first launch in whole seconds, measured against
		// System.currentTimeMillis, so dateFirstLaunch is read as milliseconds; a launch 90000 ms
		// ago gives 90.
		long duration = (long) ((System.currentTimeMillis() - dateFirstLaunch) / 1000.0d);
		// The id is shown shifted by the constant 1048576, so id 5 appears as 1048581.
		String moreHelp = AbstractLearningGame.getMsg().getMessage("MoreHelp.Player", userName, 1048576 + id, 
				Format.toDuration(duration), score, city, country);
		return moreHelp;
	}

	@Override
	public void reset() {
		// Keep the current velocity across reset.
		Vector3 v = getLinearVelocity();
		super.reset();
		setLinearVelocity(v);
	}
	
	public State getState() {
		return state;
	}
	public State getPreviousState() {
		return prevState;
	}
	public void setAttributes(int id, String city, String country, float score, double dateFirstLaunch) {
		this.id = id;
		// A null city or country becomes an empty string, and only the city is upper-cased.
		this.city = city == null ? "" : city.toUpperCase();
		this.country = country == null ? "" : country;
		this.score = score;
		this.dateFirstLaunch = dateFirstLaunch;
	}
	
	public void setState(State state) {
		this.state = state;
	}

    public int getAvatarId() {
        return avatarId;
    }
    public void setAvatarId(int avatarId) {
        this.avatarId = avatarId;
    }
}
