/*
 * Defines the contract between a channel transport and its message buffer. The on* callbacks
 * report channel events and incoming text, and pullMessage yields outgoing text. The remaining
 * methods queue, filter and fetch typed messages and manage the channel.
 */
package com.ixrefen.scienceengine.core.channel;

public interface IChannelContent<T> {
	public abstract void onOpen();
	public abstract void onMessage(String message);
	public abstract void onClose();
	public abstract void onError(Integer errorCode, String description);
	public abstract T getMessage();
	public abstract void setSendFilter(IPredicate<T> predicate);
	public abstract void sendMessage(T message);
	String pullMessage();
	void setReceiveFilter(IPredicate<T> predicate);
	public abstract void close();
	public abstract void reinitChannel();
}
