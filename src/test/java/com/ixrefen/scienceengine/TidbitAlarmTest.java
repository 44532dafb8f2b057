/*
 * Follows a tidbit reminder from the profile manager's scheduling to the posted notification. The
 * tidbit stored in preferences gives the text, the scheduled alarm's PendingIntent is fired, and
 * the main looper runs the receiver. The test then checks the notification's text, that its tap
 * intent is immutable, and that the tap opens MainActivity with the tidbit link.
 */
package com.ixrefen.scienceengine;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowAndroidGraphics.class)
public class TidbitAlarmTest {
	@Test
	public void postsTheNotificationWhoseTapOpensTheGameWithTheTidbitLink() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		// the day's tidbit, as the last sync kept it
		context.getSharedPreferences("com.ixrefen.scienceengine", Context.MODE_PRIVATE).edit()
				.putString("tidbit", "{title:\"Why is the sky blue?\"}").commit();
		// The game is started through MainActivity, so addTidbitNotification reads the tidbit
		// stored just above.
		MainActivityTest.startGame().getProfileManager().addTidbitNotification();

		// send() only queues the broadcast. Idling the main looper delivers it to the receiver,
		// which posts the notification.
		shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf(context.getSystemService(NotificationManager.class))
				.getNotification(TidbitAlarm.TIDBIT_NOTIFY_ID);
		// The text is "Tidbit", a space, then the stored title.
		assertEquals("Tidbit Why is the sky blue?", notification.extras.getString(Notification.EXTRA_TEXT));
		// a current Android takes only PendingIntents that say whether they are mutable
		assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// The same link that makes the restarted game show its tidbit dialog in MainActivityTest.
		assertEquals("http://www.learnsite.example/science/cbse/root?tidbit", tap.getDataString());
	}
}
