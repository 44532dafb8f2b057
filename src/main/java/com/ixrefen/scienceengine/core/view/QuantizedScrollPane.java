package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.core.model.AbstractScience2DModel;

/**
 * Quantized scroll pane, which after scrolling settles the x scroll position
 * on a card boundary.
 *
 */
public final class QuantizedScrollPane extends WorkaroundScrollPane {
	private static final int THRESHOLD = 5;
	float cardWidth;
	float pad;

	public QuantizedScrollPane(Actor widget, Skin skin, String styleName, float cardWidth, float pad) {
		super(widget, skin, styleName);
		this.cardWidth = cardWidth;
		this.pad = pad;
	}

	@Override
	public void scrollX(float pixelsX) {
		super.scrollX(pixelsX);
		// A visual position at least 5 pixels from the target means the pane is still moving, so
		// overscroll stays on; snapping waits for the pane to settle.
		if (Math.abs(getVisualScrollX() - pixelsX) >= THRESHOLD) {
			setOverscroll(true, false);
		} else {
			// Any pending snap is dropped so only the latest settle triggers one.
			clearActions();
			addAction(Actions.timeScale(
					AbstractScience2DModel.getSpeedMultiple(),
					Actions.sequence(Actions.delay(1),
						new Action() {
						@Override
						public boolean act(float delta) {
							if (!isPanning()) {
								// The card index is worked out with a stride of cardWidth + pad
								// and positioned with the same stride, e.g. width 100, pad 10,
								// scroll 250: n=2, target 220.
								float n = Math.round(getScrollX() / (cardWidth + pad));
								float newPixelsX = n * (cardWidth + pad);
								setOverscroll(false, false);
								if (newPixelsX < 0)
									newPixelsX = 0;
								// Moves of 5 pixels or less are skipped so the pane does not
								// jitter on small corrections.
								if (Math.abs(newPixelsX - getScrollX()) > THRESHOLD) {
									QuantizedScrollPane.super.scrollX(newPixelsX);
								}
							}
							return true;
						}
	
			})));
		}
	}
}
