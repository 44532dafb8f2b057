/*
 * Leader side of a follow session: it takes an already-open channel and shows the stop-following
 * indicator at once. It leaves grayedOut false, so nothing is dimmed, and stopping deletes that
 * channel.
 */
package com.ixrefen.scienceengine.app.indicators;

import com.ixrefen.scienceengine.ILearningGame;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.core.channel.IChannel;
import com.ixrefen.scienceengine.core.rules.lang.LogEvent;

/**
 * Wait for connection from a Follower
 *
 */
public class FollowLeader extends FollowIndicator {
    IChannel<LogEvent> followChannel;
	public FollowLeader(final ILearningGame learningGame,
			final Profile profile, IChannel<LogEvent> followChannel) {
		super(learningGame, profile);
        this.followChannel = followChannel;
        followIndicator.setVisible(true);

	}

    @Override
    protected IChannel<LogEvent> getFollowChannel() {
        return followChannel;
    }
}
