/*
 * Describes a model parameter that reports its topic, its name and help text chosen by topic.
 */
package com.ixrefen.scienceengine.core.model;

import com.ixrefen.scienceengine.Topic;

public interface IParameter {
	public Topic getTopic();
	public String name();
	public String getHelpText(Topic topic);
	@Override
	public String toString();
}
