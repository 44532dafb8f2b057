/*
 * Base for tables that show a contest; subclasses fill the table and rebuild it when refresh() is
 * called.
 */
package com.ixrefen.scienceengine.app.dialogs;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/**
 * A contest shown as a table, rebuilt from the contest's current state by refresh().
 */
public abstract class ContestTable extends Table {

	public ContestTable(Skin skin) {
		super(skin);
	}

	public abstract void refresh();
}
