/*
 * Checks that a two-finger pinch on the root controller's camera controller changes the
 * orthographic camera's zoom to 0.5, and this needs no 3D camera.
 */
package com.ixrefen.scienceengine.core.view;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.core.controller.RootController;

import org.junit.Test;

public class ZoomTest {

	@Test
	public void aPinchZoomsTheViewWithout3D() {
		RootController controller = CoreTestSupport.newRootController();
		OrthographicCamera camera = (OrthographicCamera) ((Stage) controller.getView()).getCamera();
		InputProcessor pinch = controller.getView().getCameraController();
		// Two fingers 100 apart move to 200 apart: twice as close
		pinch.touchDown(100, 300, 0, 0);
		// The second finger, pointer 1, lands 100 to the right of the first.
		pinch.touchDown(200, 300, 1, 0);
		// Pointer 1 moves to 300, so the fingers go from 100 to 200 apart. The expected zoom is
		// the ratio 100 / 200 = 0.5.
		pinch.touchDragged(300, 300, 1);
		assertEquals(0.5f, camera.zoom, 1e-3f);
	}
}
