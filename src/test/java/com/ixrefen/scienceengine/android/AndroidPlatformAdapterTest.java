/*
 * Tests two adapter paths. The first schedules and then drops the tidbit alarm directly against
 * AlarmManager, with an adapter on the application context and no libGDX. The second starts the
 * game through MainActivityTest.startGame with the graphics shadow and checks that speech takes
 * its language from a stored Hindi profile.
 */
package com.ixrefen.scienceengine.android;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.MainActivityTest;
import com.ixrefen.scienceengine.ScienceGame;
import com.ixrefen.scienceengine.TidbitAlarm;
import com.ixrefen.scienceengine.app.utils.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformAdapterTest {
	@Test
	public void tidbitNotificationSchedulesTheAlarmAndRemindersOffDropIt() {
		Application context = RuntimeEnvironment.getApplication();
		AndroidPlatformAdapter adapter = new AndroidPlatformAdapter(context, new Device("device", 1024, 768), null);
		new ScienceGame(null, adapter);
		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		// One hour ahead: 3600000 ms.
		long time = System.currentTimeMillis() + 3600000;
		// The last argument decides the outcome: true schedules the alarm, false drops it, as the
		// second call below shows.
		adapter.addTidbitNotification("Why is the sky blue?", "Tidbit:", time, true);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(time, alarm.getTriggerAtMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(TidbitAlarm.class.getName(), intent.getComponent().getClassName());
		// The prefix and the title are joined with one space: "Tidbit:" then "Why is the sky
		// blue?".
		assertEquals("Tidbit: Why is the sky blue?", intent.getStringExtra("com.ixrefen.scienceengine.Message"));
		assertEquals("http://www.learnsite.example/science/cbse/root?tidbit", intent.getDataString());
		// The adapter keeps the trigger time it scheduled. Once the alarm is dropped, it reads 0.
		assertEquals(time, adapter.getNextTidbitTimeInMillis());

		// Reminders off: the scheduled alarm is dropped
		adapter.addTidbitNotification("Why is the sky blue?", "Tidbit:", time, false);
		assertNull(alarms.getNextScheduledAlarm());
		assertEquals(0, adapter.getNextTidbitTimeInMillis());
	}

	@Test
	@Config(shadows = MainActivityTest.ShadowAndroidGraphics.class)
	public void speechIsInTheLanguageOfAHindiProfileFromTheStart() {
		// One installation with a single user, u1, who is active. u1's stored profile sets the
		// language to hi.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.ixrefen.scienceengine", Context.MODE_PRIVATE).edit()
				.putString("installProfile", "{userIds:[u1],activeUserId:u1}")
				.putString("profile.u1", "{language:hi}").commit();
		MainActivityTest.startGame();

		AbstractLearningGame.speak("\u0928\u092e\u0938\u094d\u0924\u0947", true);
		// The language is read from the last TextToSpeech instance made, not from the spoken text.
		assertEquals(new Locale("hi"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
	}
}
