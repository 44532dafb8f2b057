package com.ixrefen.scienceengine;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TidbitAlarmTest {
	@Test
	public void postsTheNotificationWhoseTapOpensTheGameWithTheTidbitLink() {
		Application context = RuntimeEnvironment.getApplication();
		String link = "http://www.learnsite.example/science/cbse/root?tidbit";
		Intent alarm = new Intent(context, TidbitAlarm.class).setData(Uri.parse(link))
				.putExtra("com.ixrefen.scienceengine.Message", "Tidbit: Why is the sky blue?");

		new TidbitAlarm().onReceive(context, alarm);

		Notification notification = shadowOf(context.getSystemService(NotificationManager.class))
				.getNotification(TidbitAlarm.TIDBIT_NOTIFY_ID);
		assertEquals("Tidbit: Why is the sky blue?", notification.extras.getString(Notification.EXTRA_TEXT));
		// a current Android takes only PendingIntents that say whether they are mutable
		assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(link, tap.getDataString());
	}
}
