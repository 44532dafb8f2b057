package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextActionLabel;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.IntArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used to give a sliding text effect to text of a text action label.
 */
public class TextAction extends TemporalAction {
	// A label's colours are [first glyph index, ABGR8888] pairs in its layout's colors; each pair
	// starts a colour segment, and the head segment is split at the current glyph.
	private boolean isSplit;
	private int glyphCount;
	private int currentCount;
	private TextActionLabel currentLabel;
	private final Color activeTint;
	private final Color passiveTint;
	private int headColorIdx;
	private int glyphsUptoHead;
	private final List<TextActionLabel> labels;
	private Iterator<TextActionLabel> labelIterator;

	private TextAction(Color activeTint, Color passiveTint,
			List<TextActionLabel> labels) {
		this.activeTint = activeTint;
		this.passiveTint = passiveTint;
		this.labels = labels;
		reset();
	}

	// constructor for single label
	public TextAction(final TextActionLabel label, Color activeTint, Color passiveTint) {
		this(activeTint, passiveTint, collectLabels(label, new ArrayList<TextActionLabel>()));
	}

	// constructor for collection of labels
	public TextAction(final Table goalContent, Color activeTint, Color passiveTint) {
		this(activeTint, passiveTint, collectLabels(goalContent, new ArrayList<TextActionLabel>()));
	}
	
	@Override
	public void setActor(Actor actor) {
        super.setActor(actor);
        // The labels are unfrozen when the action is detached from its actor, even if it never
        // finished.
        if (actor == null) end(); // Call end if the actor is removed.
	}

	/**
	 * Walks the actor tree depth-first and collects TextActionLabels in child order. That order is
	 * the order in which the text is revealed.
	 */
	private static List<TextActionLabel> collectLabels(Actor goalContent, List<TextActionLabel> textActionLabels) {
		if (goalContent instanceof TextActionLabel) textActionLabels.add((TextActionLabel) goalContent);
		else if (goalContent instanceof Group) {
			for (Actor actor : ((Group) goalContent).getChildren()) {
				collectLabels(actor, textActionLabels);
			}
		} 
		return textActionLabels;
	}

    @Override
	public void begin () {
        isSplit = false;
        headColorIdx = 0;
		glyphsUptoHead = 0;
		currentCount = 0;
		
		glyphCount = 0;
		for (TextActionLabel textActionLabel: labels) {
			textActionLabel.validate();
			// Layout is frozen while the action runs. A relayout would rebuild the glyph colours that
			// update() is splitting in place.
			textActionLabel.setPreventLayout(true);
			GlyphLayout layout = textActionLabel.getGlyphLayout();
			glyphCount += layout.glyphCount;
			for (int i = 1; i < layout.colors.size; i += 2) {
				// Active-coloured or white segments are reset to the passive tint, so the text starts
				// fully passive and the reveal can repaint it.
				if (layout.colors.get(i) == activeTint.toIntBits() || layout.colors.get(i) == Color.WHITE.toIntBits()) {
					layout.colors.set(i, passiveTint.toIntBits());
				}
			}
			textActionLabel.refreshColorOnly();
		}
		// The duration is 0.03 s per glyph, so 100 glyphs take 3 seconds.
		super.setDuration(0.03f * glyphCount);
		
		labelIterator = labels.iterator();
		currentLabel = labelIterator.hasNext() ? labelIterator.next() : null;
	}

    @Override
    public void end () {
    	for (TextActionLabel textActionLabel : labels) {
    		textActionLabel.setPreventLayout(false);
		}
    }
        
    @Override
	protected void update (float percent) {
    	if (currentLabel == null) return;
    	GlyphLayout layout = currentLabel.getGlyphLayout();
    	IntArray colors = layout.colors;
    	// Undo the split made on the previous frame: drop the two colours inserted for the single
    	// glyph and the tail, so the head segment covers them again.
    	if (isSplit) {
    		try {
    		colors.removeRange(headColorIdx + 2, headColorIdx + 5);
    		currentLabel.refreshColorOnly();
    		} catch (IndexOutOfBoundsException e) {
    			// On an index error, log and simply return
				Gdx.app.error("com.ixrefen.scienceengine", "textaction index error", e);
    			return;
    		}
    		isSplit = false;
    	}
    	// This is a cumulative count across all labels. For example, 0.5 of 40 glyphs means the
    	// 20th glyph is current.
    	currentCount = (int) (glyphCount * percent);
    	if (currentCount != 0 && currentCount < glyphCount) {
    		while (true) {
    			// Find the headGlyph, if not already found.
    			if (headColorIdx < colors.size) {
    				if (colors.get(headColorIdx + 1) == passiveTint.toIntBits() || colors.get(headColorIdx + 1) == Color.WHITE.toIntBits()) { // Handle leading spaces at the beginning.
    					colors.set(headColorIdx + 1, activeTint.toIntBits());
    				}
    				int headStart = colors.get(headColorIdx);
    				int headSize = (headColorIdx + 2 < colors.size ? colors.get(headColorIdx + 2) : layout.glyphCount) - headStart;
    				// If the current glyph lies past this segment, the whole segment becomes active and
    				// the search moves on to the next segment.
    				if (currentCount >= glyphsUptoHead + headSize) {
    					// Want to process all glyphs in current segment - go to next segment
    					glyphsUptoHead += headSize;
    					headColorIdx += 2;
    					continue;
    				} else {
    					// Hive off current glyph into 2 segments - the glyph itself active, the tail passive
						int current = headStart + currentCount - glyphsUptoHead;
						colors.insert(headColorIdx + 2, current);
						colors.insert(headColorIdx + 3, activeTint.toIntBits());
						colors.insert(headColorIdx + 4, current + 1);
						colors.insert(headColorIdx + 5, passiveTint.toIntBits());
						isSplit = true;
						// Leave head segment as it is - it is fully processed "active text" up to this point
						currentLabel.refreshColorOnly();
    				}
    			}
    			// A split was made in this label, so stop until the next frame. Otherwise this
    			// label is used up and the search moves to the next label.
    			if (isSplit) return; // Handle end of glyphs
    			
    			headColorIdx = 0;
    			// Carry over to next label
    			if (labelIterator.hasNext()) {
    				currentLabel = labelIterator.next();
    				layout = currentLabel.getGlyphLayout();
    				colors = layout.colors;
    			} else {
    				currentLabel = null;
    				return;
    			}
    		}
    	}
	}

}
