package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextActionLabel;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used to give a sliding text effect to text of a text action label.
 */
public class TextAction extends TemporalAction {
	private GlyphLayout.GlyphRun headGlyphRun;
	private GlyphLayout.GlyphRun currentGlyph = new GlyphLayout.GlyphRun();
	private GlyphLayout.GlyphRun tailGlyphRun = new GlyphLayout.GlyphRun();
	private int glyphCount;
	private int currentCount;
	private TextActionLabel currentLabel;
	private final Color activeTint;
	private final Color passiveTint;
	private int headGlyphRunIdx;
	private int glyphsUptoHead;
	private final List<TextActionLabel> labels;
	private Iterator<TextActionLabel> labelIterator;

	private TextAction(Color activeTint, Color passiveTint,
			List<TextActionLabel> labels) {
		this.activeTint = activeTint;
		this.passiveTint = passiveTint;
		
		currentGlyph.color.set(activeTint);
		tailGlyphRun.color.set(passiveTint);
		
		// These are seed leading xAdvance entries, matching the offset-by-one layout that
		// moveToRun relies on.
		currentGlyph.xAdvances.add(0f);
		tailGlyphRun.xAdvances.add(0f);
	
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
        headGlyphRun = null;
        headGlyphRunIdx = 0;
		glyphsUptoHead = 0;
		currentCount = 0;
		
		glyphCount = 0;
		for (TextActionLabel textActionLabel: labels) {
			textActionLabel.validate();
			// Layout is frozen while the action runs. A relayout would rebuild the glyph runs that
			// update() is splitting in place.
			textActionLabel.setPreventLayout(true);
			for (GlyphLayout.GlyphRun run: textActionLabel.getGlyphLayout().runs) {
				glyphCount += run.glyphs.size;
				// Active-coloured or white runs are reset to the passive tint, so the text starts
				// fully passive and the reveal can repaint it.
				if (run.color.equals(activeTint) || run.color.equals(Color.WHITE)) {
					run.color.set(passiveTint);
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
    	Array<GlyphLayout.GlyphRun> glyphRuns = currentLabel.getGlyphLayout().runs;
    	// Undo the split made on the previous frame: merge the single-glyph run and the tail back
    	// into the head run, and drop the two inserted runs.
    	if (headGlyphRun != null) {
    		try {
    		moveToRun(headGlyphRun, currentGlyph, 0, 1);
    		moveToRun(headGlyphRun, tailGlyphRun, 0, tailGlyphRun.glyphs.size);
    		glyphRuns.removeRange(headGlyphRunIdx + 1, headGlyphRunIdx + 2);
    		currentLabel.refreshColorOnly();
    		} catch (IndexOutOfBoundsException e) {
    			// On an index error, log and simply return
				Gdx.app.error("com.ixrefen.scienceengine", "textaction index error", e);
    			return;
    		}
    		headGlyphRun = null;
    	}
    	// This is a cumulative count across all labels. For example, 0.5 of 40 glyphs means the
    	// 20th glyph is current.
    	currentCount = (int) (glyphCount * percent);
    	if (currentCount != 0 && currentCount < glyphCount) {
    		while (true) {
    			// Find the headGlyph, if not already found.
    			if (headGlyphRunIdx < glyphRuns.size) {
    				headGlyphRun = glyphRuns.get(headGlyphRunIdx);
    				if (headGlyphRun.color.equals(passiveTint) || headGlyphRun.color.equals(Color.WHITE)) { // Handle leading spaces at the beginning.
    					headGlyphRun.color.set(activeTint);
    				}
    				// If the current glyph lies past this run, the whole run becomes active and
    				// the search moves on to the next run.
    				if (currentCount >= glyphsUptoHead + headGlyphRun.glyphs.size) {
    					// Want to process all glyphs in current run - go to next run
    					glyphsUptoHead += headGlyphRun.glyphs.size;
    					headGlyphRun = null;
    					headGlyphRunIdx++;
    					continue;
    				} else {
    					// Hive off current glyph into 2 glyphruns - fully processed and tail
						moveToRun(currentGlyph, headGlyphRun, currentCount - glyphsUptoHead, currentCount - glyphsUptoHead + 1);
						moveToRun(tailGlyphRun, headGlyphRun, currentCount - glyphsUptoHead, headGlyphRun.glyphs.size);
						// The tail is inserted first, so the one-glyph current run lands right
						// after the head and before the tail.
						glyphRuns.insert(headGlyphRunIdx + 1, tailGlyphRun);
						glyphRuns.insert(headGlyphRunIdx + 1, currentGlyph);
						// Leave head run as it is - it is fully processed "active text" up to this point
						currentLabel.refreshColorOnly();
    				}
    			}
    			// A split was made in this label, so stop until the next frame. Otherwise this
    			// label is used up and the search moves to the next label.
    			if (headGlyphRun != null) return; // Handle end of glyphs
    			
    			headGlyphRunIdx = 0;
    			// Carry over glyph run to next label
    			if (labelIterator.hasNext()) {
    				currentLabel = labelIterator.next();
    				glyphRuns = currentLabel.getGlyphLayout().runs;
    			} else {
    				currentLabel = null;
    				return;
    			}
    		}
    	}
	}

	/**
	 * Moves glyphs [fromIndex, toIndex) into destRun. xAdvances carries a leading entry, so glyph
	 * i pairs with xAdvance i+1.
	 */
	private void moveToRun(GlyphLayout.GlyphRun destRun,
			GlyphLayout.GlyphRun srcRun, int fromIndex, int toIndex) {
		if (fromIndex < toIndex) {
			for (int i = fromIndex; i < toIndex; i++) {
				destRun.glyphs.add(srcRun.glyphs.get(i));
				destRun.xAdvances.add(srcRun.xAdvances.get(i + 1));
			}
			srcRun.glyphs.removeRange(fromIndex, toIndex - 1);
			srcRun.xAdvances.removeRange(fromIndex + 1, toIndex);
		}
	}

}
