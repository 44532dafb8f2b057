/*
 * Turns a broadcast carrying a message extra into a notification on the "tidbit" channel. Tapping
 * the notification opens MainActivity with the broadcast's data URI and dismisses the
 * notification. A fixed notification id means a new tidbit replaces the one already shown instead
 * of stacking beside it.
 */
package com.ixrefen.scienceengine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class TidbitAlarm extends BroadcastReceiver
{
	public static final int TIDBIT_NOTIFY_ID = 1;
	public static final String TIDBIT_CHANNEL_ID = "tidbit";
	NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The text under this extra key becomes both the content text and the ticker.
		String message = intent.getExtras().getString("com.ixrefen.scienceengine.Message");
		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.setData(intent.getData());
		// NEW_TASK is set because the activity is started from a receiver context rather than an
		// activity.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent resultPendingIntent =
		PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context, TIDBIT_CHANNEL_ID)
				        .setSmallIcon(R.drawable.ic_launcher_scienceengine)
				        .setContentTitle("Maza Learn Science Game")
				        .setContentText(message)
				        .setTicker(message)
				        .setContentIntent(resultPendingIntent)
				        .setAutoCancel(true);;
        NotificationManager mNotificationManager =
        	    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling before notifying with the same id 1 keeps at most one tidbit notification
        // visible.
        mNotificationManager.cancel(TIDBIT_NOTIFY_ID);
        mNotificationManager.notify(TIDBIT_NOTIFY_ID, mBuilder.build());			
		Log.d("com.ixrefen.scienceengine.tidbit", "notification created: " + message);
	}
}
