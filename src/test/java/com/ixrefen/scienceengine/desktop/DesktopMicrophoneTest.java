/*
 * Checks that recording with no sound device reads an amplitude of 0, and that the thread named
 * Microphone spends under 0.2 s of CPU in a second of recording, so it waits rather than spins.
 * The thread is found by name among all live threads; if none exists the measured time stays 0.
 */
package com.ixrefen.scienceengine.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrefen.scienceengine.GdxTestSupport;
import com.ixrefen.scienceengine.app.utils.Device;

import java.lang.management.ManagementFactory;

import org.junit.Test;

public class DesktopMicrophoneTest {

	@Test
	public void withNoSoundDeviceTheMicrophoneReadsSilenceWithoutKeepingACoreBusy() throws Exception {
		GdxTestSupport.start();
		DesktopPlatformAdapter adapter = new DesktopPlatformAdapter(new Device("test", 1024, 768));
		adapter.startRecording();
		Thread.sleep(1000);
		long cpuNanos = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("Microphone")) {
				cpuNanos = ManagementFactory.getThreadMXBean().getThreadCpuTime(thread.getId());
			}
		}
		adapter.stopRecording();
		assertEquals(0, adapter.getAmplitude(), 0);
		assertTrue(cpuNanos + " ns", cpuNanos < 200000000L);
	}
}
