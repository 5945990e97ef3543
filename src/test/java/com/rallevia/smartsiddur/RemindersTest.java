/*
 * Tests the reminders feature end to end under Robolectric: opening the reminders screen, adding a
 * reminder through its dialog, and checking both the listed reminder and the weekly alarms
 * scheduled for it. Further tests switch the reminder off, recreate the screen, and fire an alarm
 * to see whether the omer notification is posted. signIn() builds a Google ID token with a random
 * subject, so each test signs in as a different user, and the @After method signs out. Most steps
 * then idle the main looper, because database callbacks, fragment transactions and alarm handling
 * run there.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;
import android.widget.TimePicker;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.rallevia.smartsiddur.fragments.NotificationListFragment;
import com.rallevia.smartsiddur.fragments.OmerFragment;
import com.rallevia.smartsiddur.model.Notification;
import com.rallevia.smartsiddur.service.AlarmReceiver;
import com.rallevia.smartsiddur.util.LoginManager;
import com.rallevia.smartsiddur.util.NotificationScheduler;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.views.NotificationView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

  @After
  public void signOut() {
    // This runs after every test, including failing ones, so no account stays signed in for the
    // next test.
    FirebaseAuth.getInstance().signOut();
  }

  /** Signs a new Google account in through the Auth stand-in (an ID token with a fresh subject). */
  private static void signIn() {
    // A fresh UUID as the subject makes each call a different user.
    String claims = "{\"sub\":\"" + UUID.randomUUID() + "\",\"name\":\"Test\"}";
    // The token has three dot-separated parts, and only the middle one varies: the claims JSON,
    // encoded as base64url without padding.
    String token = "e30." + Base64.getUrlEncoder().withoutPadding()
        .encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
    FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
  }

  @Test
  public void navigationOpensRemindersWhichAskForASignInWhenNobodyIsSignedIn() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // openScreen returns true for the reminders item and starts NotificationsActivity instead of
    // showing a fragment. The started intent is taken from the shadow and launched by hand.
    assertTrue(main.openScreen(R.id.notifications_menu));
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(NotificationsActivity.class.getName(), started.getComponent().getClassName());
    NotificationsActivity screen =
        Robolectric.buildActivity(NotificationsActivity.class, started).setup().get();
    // With nobody signed in, the screen finishes itself during setup and shows a toast.
    assertTrue(screen.isFinishing());
    assertEquals("Sign in to keep reminders", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void addedReminderIsStoredListedAndScheduledAndSwitchingItOffCancelsAndRemovesIt() {
    signIn();
    NotificationsActivity screen =
        Robolectric.buildActivity(NotificationsActivity.class).setup().get();
    // The add button shows a dialog fragment tagged add_notification. Idling the looper runs the
    // fragment transaction, so findFragmentByTag can find it.
    screen.findViewById(R.id.notification_add_button).performClick();
    ShadowLooper.idleMainLooper();
    DialogFragment add = (DialogFragment)
        screen.getSupportFragmentManager().findFragmentByTag("add_notification");
    TimePicker time = add.getView().findViewById(R.id.notificationTime);
    time.setCurrentHour(6);
    time.setCurrentMinute(5);
    // Saving stores the reminder and schedules its alarms. Idling the looper delivers the database
    // update to the list's adapter.
    add.getView().findViewById(R.id.notificationSaveButton).performClick();
    ShadowLooper.idleMainLooper();

    RecyclerView list = screen.findViewById(R.id.notificationList);
    assertEquals(1, list.getAdapter().getItemCount());
    // A RecyclerView creates no child views until it is measured and laid out, so getChildAt(0)
    // would be null without these two calls.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    assertEquals("omer | 06:05", Start.texts(list.getChildAt(0)));
    ShadowAlarmManager alarms = shadowOf((AlarmManager)
        screen.getSystemService(Context.ALARM_SERVICE));
    // Sunday to Thursday, each weekly at 06:05, delivered to AlarmReceiver
    assertEquals(5, alarms.getScheduledAlarms().size());
    for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
      // INTERVAL_DAY * 7 is one week: 86,400,000 ms times 7 is 604,800,000 ms.
      assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
      assertEquals(AlarmReceiver.class.getName(),
          shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
      DateTime at = new DateTime(alarm.getTriggerAtMs());
      // 6 * 60 + 5 = 365 minutes after midnight. new DateTime(millis) reads the time in the
      // default zone.
      assertEquals(6 * 60 + 5, at.getMinuteOfDay());
      // Joda numbers the days Monday 1 through Sunday 7, so 1 to 4 plus 7 are Monday to Thursday
      // and Sunday: five days, one for each alarm.
      assertTrue(at.getDayOfWeek() <= 4 || at.getDayOfWeek() == 7);
    }

    // a row showing the reminder switched off, as stored elsewhere, deletes nothing
    NotificationView row = (NotificationView) list.getChildAt(0);
    Notification shown = row.getNotificationSettings();
    // The copy keeps the shown reminder's days, id and key, so it stands for the same stored entry
    // in its off state. Binding it must neither cancel the alarms nor remove the list item.
    Notification off = new Notification(6, 5, true, false, shown.getDays(), shown.getId());
    off.setKey(shown.getKey());
    row.setNotificationSettings(off);
    ShadowLooper.idleMainLooper();
    assertEquals(5, alarms.getScheduledAlarms().size());
    assertEquals(1, list.getAdapter().getItemCount());
    // The original settings are bound back, so the switch shows the reminder as on before it is
    // toggled.
    row.setNotificationSettings(shown);

    ((Switch) list.getChildAt(0).findViewById(R.id.notificationToggle)).setChecked(false);
    ShadowLooper.idleMainLooper();
    assertEquals(0, alarms.getScheduledAlarms().size());
    assertEquals(0, list.getAdapter().getItemCount());
  }

  /** A list whose screen was recreated (a rotation) takes no more updates. */
  @Test
  public void aRecreatedRemindersScreenLeavesNoListenerOnItsOldList() {
    signIn();
    ActivityController<NotificationsActivity> screen =
        Robolectric.buildActivity(NotificationsActivity.class).setup();
    ShadowLooper.idleMainLooper();
    // The list from before recreate() is kept so the test can check later that its adapter got no
    // further items.
    RecyclerView old = screen.get().findViewById(R.id.notificationList);
    screen.recreate();
    // The reminder is written straight to the database after recreation, so only a listener still
    // attached would put it in a list.
    LoginManager.getInstance().getUserRef("notifications").push().setValue(new Notification(6, 5));
    ShadowLooper.idleMainLooper();
    RecyclerView list = screen.get().findViewById(R.id.notificationList);
    assertEquals(1, list.getAdapter().getItemCount());
    // The old adapter staying at 0 shows that the first screen's listener was removed when that
    // screen was destroyed.
    assertEquals(0, old.getAdapter().getItemCount());
  }

  @Test
  public void alarmPostsTheOmerReminderOnlyOnAnOmerDayAndItsTapOpensTheOmerScreen() {
    Application app = RuntimeEnvironment.getApplication();
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    DateTimeZone zone = DateTimeZone.forID("Asia/Jerusalem");
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    NotificationManager notifications =
        (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Scheduling directly, with no screen and no sign-in, registers the reminder's alarms, and the
    // first one is fired below.
    NotificationScheduler.INSTANCE.schedule(app, new Notification(7, 15));

    SSApp.getInstance().setDate(new DateTime(2027, 4, 12, 7, 15, zone)); // 5 Nisan: no omer
    // fireAlarm sends the alarm's pending intent to its receiver. The app date set just before
    // decides whether that day counts as an omer day.
    alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
    ShadowLooper.idleMainLooper();
    assertEquals(0, shadowOf(notifications).getAllNotifications().size());

    SSApp.getInstance().setDate(new DateTime(2027, 5, 5, 7, 15, zone)); // 28 Nisan: omer day 13
    alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
    ShadowLooper.idleMainLooper();
    assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    android.app.Notification posted = shadowOf(notifications).getAllNotifications().get(0);
    // The notification must be on this fixed channel id.
    assertEquals("siddur_notifications", posted.getChannelId());
    Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
    // A tap is simulated by launching MainActivity with the content intent's saved intent, which
    // must open the omer screen.
    MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
    assertTrue(opened.getScreen() instanceof OmerFragment);
  }
}
