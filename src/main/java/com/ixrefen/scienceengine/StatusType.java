/*
 * Severity levels for status messages, each paired with a libGDX Color; ERROR and FATAL share red.
 */
package com.ixrefen.scienceengine;

import com.badlogic.gdx.graphics.Color;

public enum StatusType {
	INFO(Color.BLACK),
	WARNING(Color.BLUE),
	ERROR(Color.RED),
	FATAL(Color.RED);
	
	final public Color color;
	StatusType(Color color) {
		this.color = color;
	}
}
