/*
 * Checks that Http.httpGet reports a request that cannot connect by calling its callback with
 * null, rather than never calling it. A ScienceGame is created first, and a latch lets the test
 * thread wait for the callback, which runs on another thread.
 */
package com.ixrefen.scienceengine.app.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Net.HttpResponse;
import com.ixrefen.scienceengine.GdxTestSupport;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.desktop.DesktopPlatformAdapter;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HttpTest {

	@Test
	public void aServerThatCannotBeReachedAnswersNull() throws InterruptedException {
		GdxTestSupport.start();
		new ScienceGame(null, new DesktopPlatformAdapter(new Device("test", 800, 480)));
		final CountDownLatch done = new CountDownLatch(1);
		// A one-element array carries the response out of the anonymous callback; countDown
		// happens before await returns, so the write is visible to the test thread.
		final HttpResponse[] answer = {null};
		// Nothing listens on port 1: the request fails in the network thread
		Http.httpGet("http://localhost:1", "/pointsleader", new IDoneCallback<HttpResponse>() {
			@Override
			public void done(HttpResponse response) {
				answer[0] = response;
				done.countDown();
			}
		}, "userid", "u1");
		// await gives false after 10 seconds with no callback, which fails the test.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertNull(answer[0]);
	}
}
