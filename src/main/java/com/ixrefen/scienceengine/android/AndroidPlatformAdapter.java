/*
 * Extends the desktop adapter and replaces only what Android does itself. Speech uses a lazily
 * created TextToSpeech, which dispose() shuts down. A tidbit reminder is one AlarmManager
 * broadcast to TidbitAlarm, and createTidbitAlarm builds it so that scheduling and cancelling
 * address the same PendingIntent. The time of the alarm set is kept in memory, and videos open in
 * the VideoPlayer activity by file path.
 */
package com.ixrefen.scienceengine.android;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.badlogic.gdx.files.FileHandle;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.R;
import com.ixrefen.scienceengine.TidbitAlarm;
import com.ixrefen.scienceengine.VideoPlayer;
import com.ixrefen.scienceengine.app.services.ISocial;
import com.ixrefen.scienceengine.app.utils.Device;
import com.ixrefen.scienceengine.app.utils.Platform;
import com.ixrefen.scienceengine.desktop.DesktopPlatformAdapter;

import java.util.Locale;

/**
 * The Android platform: speech, tidbit notifications, videos and Facebook are Android's own;
 * everything else (billing answering unpaid among it) is done as on the desktop.
 */
public class AndroidPlatformAdapter extends DesktopPlatformAdapter {
	/**
	 * Intent extra keys: the notification text for TidbitAlarm and the video path for VideoPlayer.
	 */
	static final String EXTRA_MESSAGE = "com.ixrefen.scienceengine.Message";
	static final String EXTRA_FILE_NAME = "com.ixrefen.scienceengine.FileName";

	private final Context context;
	private final ISocial social;
	private TextToSpeech textToSpeech;
	/**
	 * Kept only in this object, so it reads 0 in a new adapter even if an alarm is still set.
	 */
	private long nextTidbitTimeInMillis;

	public AndroidPlatformAdapter(Context context, Device device, ISocial social) {
		super(device);
		this.context = context;
		this.social = social;
	}

	@Override
	public Platform getPlatform() {
		return Platform.Android;
	}

	@Override
	public ISocial getSocial() {
		return social;
	}

	@Override
	public boolean supportsSocial() {
		return true;
	}

	@Override
	public void provisionSpeech() {
		if (textToSpeech == null) {
			// The engine initialises asynchronously; onInit only logs whether it succeeded.
			textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					log("Speech ready: " + (status == TextToSpeech.SUCCESS));
				}
			});
		}
	}

	@Override
	public boolean supportsSpeech() {
		return true;
	}

	/**
	 * Says msg in the game's language; an empty message stops the speech; interrupt drops what is
	 * still being said.
	 */
	@Override
	public void speak(String msg, boolean interrupt) {
		// Rebuilds the engine if dispose() has released it.
		provisionSpeech();
		if (msg.length() == 0) {
			textToSpeech.stop();
		} else {
			// The language is set on every call, so a change of the game's language is heard at
			// once.
			textToSpeech.setLanguage(new Locale(AbstractLearningGame.getMsg().getLanguage()));
			textToSpeech.speak(msg, interrupt ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, null);
		}
	}

	@Override
	public boolean supportsNotification() {
		return true;
	}

	/**
	 * At time (epoch ms) TidbitAlarm posts "header title"; its tap opens the game's tidbit. Without
	 * reminders the pending one is dropped.
	 */
	@Override
	public void addTidbitNotification(String title, String header, long time, boolean reminderEnabled) {
		if (!reminderEnabled) {
			clearNotifications();
			return;
		}
		// The channel is created on every call, before the alarm, so the notification has its
		// channel ready.
		context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
				TidbitAlarm.TIDBIT_CHANNEL_ID, context.getString(R.string.tidbit_channel),
				NotificationManager.IMPORTANCE_DEFAULT));
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock epoch ms and wakes the device; a second call replaces the
		// earlier alarm because its PendingIntent matches.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, createTidbitAlarm(header + " " + title));
		nextTidbitTimeInMillis = time;
	}

	@Override
	public void clearNotifications() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// PendingIntent matching ignores extras, so this intent with a null message still finds
		// the alarm scheduled with one.
		alarmManager.cancel(createTidbitAlarm(null));
		context.getSystemService(NotificationManager.class).cancel(TidbitAlarm.TIDBIT_NOTIFY_ID);
		nextTidbitTimeInMillis = 0;
	}

	/**
	 * When the scheduled tidbit notification is due, 0 if none is.
	 */
	@Override
	public long getNextTidbitTimeInMillis() {
		return nextTidbitTimeInMillis;
	}

	private PendingIntent createTidbitAlarm(String message) {
		Intent intent = new Intent(context, TidbitAlarm.class);
		// The link names the game's root topic in lower case, e.g. $topic becomes "electricity"
		// for a root topic Electricity.
		intent.setData(Uri.parse(AbstractLearningGame.TIDBIT_URL.replace("$topic",
				AbstractLearningGame.getInstance().getRootTopic().name().toLowerCase())));
		intent.putExtra(EXTRA_MESSAGE, message);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps one tidbit PendingIntent whose extras are
		// refreshed on each call.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public boolean playVideo(FileHandle videoFile) {
		Intent intent = new Intent(context, VideoPlayer.class);
		intent.putExtra(EXTRA_FILE_NAME, videoFile.file().getAbsolutePath());
		context.startActivity(intent);
		return true;
	}

	/**
	 * Releases the speech engine when the game's activity ends.
	 */
	public void dispose() {
		if (textToSpeech != null) {
			textToSpeech.shutdown();
			textToSpeech = null;
		}
	}
}
