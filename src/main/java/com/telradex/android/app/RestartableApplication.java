/*
 * `restart` schedules a one-shot alarm that launches the subclass's main activity in a new task
 * about a second later, then exits the process at once, so the alarm is what brings the app back.
 */
package com.telradex.android.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

public abstract class RestartableApplication extends Application {

	public abstract Class<? extends Activity> getMainActivityClass();

	public void restart() {
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(getPackageName());
		intent.setClass(getApplicationContext(), getMainActivityClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// `FLAG_CANCEL_CURRENT` replaces any earlier pending intent with request code 0, so
		// repeated calls leave only the newest launch scheduled.
		PendingIntent activity = PendingIntent.getActivity(getBaseContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, activity);

		// exit and wait for the alarm to fire
		System.exit(2);
	}
}
