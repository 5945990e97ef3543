/*
 * Turns a stored reminder into AlarmManager alarms and takes them away again. Each weekday in the
 * reminder gets its own alarm, keyed by day, hour and minute, so cancel can rebuild the same
 * PendingIntent for each one.
 */
package com.rallevia.smartsiddur.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.rallevia.smartsiddur.model.Notification;
import com.rallevia.smartsiddur.service.AlarmReceiver;

import java.util.Calendar;

/** Sets and cancels the alarms of a reminder: one a week for each of its days, at its time. */
public class NotificationScheduler {
  public static final NotificationScheduler INSTANCE = new NotificationScheduler();

  public void schedule(Context context, Notification notification) {
    // Inactive reminders schedule nothing, but cancel still runs for them.
    if (!notification.isActive()) {
      return;
    }
    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    for (int day : notification.getDays()) {
      Calendar time = Calendar.getInstance();
      // Moves to that weekday within the current calendar week at the reminder's time.
      time.set(Calendar.DAY_OF_WEEK, day);
      time.set(Calendar.HOUR_OF_DAY, notification.getHour());
      time.set(Calendar.MINUTE, notification.getMinute());
      time.set(Calendar.SECOND, 0);
      time.set(Calendar.MILLISECOND, 0);
      // A time already past this week goes a week on; for example, a Monday 08:00 alarm set on
      // Wednesday fires next Monday.
      if (time.getTimeInMillis() <= System.currentTimeMillis()) {
        time.add(Calendar.WEEK_OF_YEAR, 1);
      }
      PendingIntent alarm = alarmIntent(context, notification, day);
      // Recurring reminders repeat every seven days; the others fire once.
      if (notification.isRecurring()) {
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(),
            AlarmManager.INTERVAL_DAY * 7, alarm);
      } else {
        alarms.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), alarm);
      }
    }
  }

  public void cancel(Context context, Notification notification) {
    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    for (int day : notification.getDays()) {
      alarms.cancel(alarmIntent(context, notification, day));
    }
  }

  /** The same reminder day and time give the same alarm, whether or not the reminder is stored. */
  private PendingIntent alarmIntent(Context context, Notification notification, int day) {
    // Day, hour and minute packed into decimal digits, so Monday (2) at 07:30 gives 20730.
    // Reminders sharing a day and time share one PendingIntent, and FLAG_UPDATE_CURRENT reuses it.
    int requestCode = day * 10000 + notification.getHour() * 100 + notification.getMinute();
    return PendingIntent.getBroadcast(context, requestCode,
        new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
  }
}
