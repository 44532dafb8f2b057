package com.ixrefen.scienceengine.app.contest;

import com.ixrefen.scienceengine.app.services.ProfileData.Social.Message;

import java.util.ArrayList;

/**
 * Encapsulates serializable data from Contest
 * Note that not all states of Contest are saved e.g. isPendingMessage
 *
 */
public class ContestData {
	
	public enum Result {MyTurn, RivalTurn, Win, Loss, SharedWin, ZeroAll, Expired}
	public enum Status {WaitingForNetwork, MyTurn, RivalTurn, Completed, Expired};

	public String id;
	public ArrayList<Rival> rivals = new ArrayList<Rival>();

	public int timeInSeconds;
	public ArrayList<String> tutorIds = new ArrayList<>();
	public Status status;
	public boolean isLive;

	public transient Message message;
	public transient boolean isPendingMessage;

	
	/**
	 * A single rival who has already played has nobody to wait on.
	 */
	public boolean isSingleUserContest() {
		return rivals.size() == 1 && rivals.get(0).result == Result.RivalTurn;
	}


	public void mergeContest(ContestData that) {
		// If that contest is older, make this contest adopt its metadata
		if (that.timeInSeconds < timeInSeconds 
				|| ((that.timeInSeconds == timeInSeconds) && 
						(that.id.compareTo(id) < 0))) {
			timeInSeconds = that.timeInSeconds;
			this.id= that.id;
			tutorIds = that.tutorIds;
			isLive = that.isLive;
		}
		// If the other rival's view of this rival is more advanced, use that
		for (int i=0; i < rivals.size(); i++) {
			Rival thisRival = rivals.get(i);
			int index = that.rivals.indexOf(thisRival);
			if (index != -1) {
				Rival thatRival = that.rivals.get(index);
				// Relies on Result declaration order: a later result counts as more advanced.
				// indexOf relies on Rival equality.
				if (thisRival.result.ordinal() < thatRival.result.ordinal()) {
					rivals.set(i, thatRival);
				}
			}
		}
		// Also add rivals we don't know about
		for (Rival thatRival: that.rivals) {
			if (rivals.indexOf(thatRival) == -1) {
				rivals.add(thatRival);
			}
		}
		
		isPendingMessage = isPendingMessage || that.isPendingMessage;
		// Status only moves forward in declaration order, so Expired outranks Completed.
		status = status.compareTo(that.status) < 0 ? that.status : status;
	}
}
