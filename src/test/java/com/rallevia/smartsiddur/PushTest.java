/*
 * Tests the push message service under Robolectric by building it with a messaging intent whose
 * extras carry the message's key/value pairs. Each test then checks what the service leaves
 * behind: posted notifications, ad entries under the user's "ad" node in the database, or update
 * flags on the application singleton. posted() requires exactly one notification on a registered
 * channel and returns its text. storedAdIds() reads the stored ads once and idles the main looper
 * so the read's callback runs before it returns.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.rallevia.smartsiddur.model.Ad;
import com.rallevia.smartsiddur.model.user.Package;
import com.rallevia.smartsiddur.service.SiddurGcmListenerService;
import com.rallevia.smartsiddur.util.LoginManager;
import com.rallevia.smartsiddur.util.SSApp;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The push message service: each kind of message and its result. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

  /** Hands a message to the service as the messaging service does: its pairs in the extras. */
  private static void deliver(String... pairs) {
    // The action string marks the intent as a messaging event. The pairs are read two at a time,
    // so callers must pass an even number of strings or the loop indexes past the array's end.
    Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
    for (int i = 0; i < pairs.length; i += 2) {
      intent.putExtra(pairs[i], pairs[i + 1]);
    }
    // create() and then startCommand(0, 1) run the service's start path with this intent directly
    // on the test thread. The service's work is done when deliver returns.
    Robolectric.buildService(SiddurGcmListenerService.class, intent).create().startCommand(0, 1);
  }

  private static NotificationManager notifications() {
    return (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** The posted push: its channel exists (Android 8+ drops it otherwise); its text. */
  private static String posted() {
    List<Notification> all = shadowOf(notifications()).getAllNotifications();
    // Exactly one notification must exist, so a test that posts twice has to cancel the first
    // before it calls posted() again.
    assertEquals(1, all.size());
    Notification notification = all.get(0);
    assertNotNull("no channel", notification.getChannelId());
    assertNotNull(notifications().getNotificationChannel(notification.getChannelId()));
    // The returned text is the content text shown to the user, which in these tests comes from the
    // message's gcm.n.body pair.
    return shadowOf(notification).getContentText().toString();
  }

  private static List<String> storedAdIds() {
    final List<String> ids = new ArrayList<>();
    // Reads the current user's "ad" child once, maps each child to Ad and keeps only its id. A
    // cancelled read leaves the list empty.
    LoginManager.getInstance().getUserRef("ad").addListenerForSingleValueEvent(
        new ValueEventListener() {
          @Override public void onDataChange(DataSnapshot snapshot) {
            for (DataSnapshot child : snapshot.getChildren()) {
              ids.add(child.getValue(Ad.class).getId());
            }
          }

          @Override public void onCancelled(DatabaseError error) {
          }
        });
    // Firebase delivers the callback on the main looper, so without idling it here the list would
    // come back before it is filled.
    ShadowLooper.idleMainLooper();
    return ids;
  }

  @Test
  public void adsAreStoredForUnpaidUsersOnly() throws Exception {
    // The nanoTime suffixes make the ids distinct, so contains() only matches ads this test
    // delivered and not entries already stored.
    String quiet = "quiet-" + System.nanoTime();
    String loud = "loud-" + System.nanoTime();
    // With push=false the ad is stored but no notification is posted.
    deliver("ad", "true", "id", quiet, "title", "Sale", "push", "false");
    assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    // With push=true the same kind of message both stores the ad and posts its body.
    deliver("ad", "true", "id", loud, "push", "true", "gcm.n.body", "New prayers");
    // Each storedAdIds() call is a separate single read of the database.
    assertTrue(storedAdIds().contains(quiet) && storedAdIds().contains(loud));
    assertEquals("New prayers", posted());

    String paid = "paid-" + System.nanoTime();
    // a signed-in user with a package in the database is paid
    AccountHelper.signIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "push-paid");
    // push() gives the package entry a generated key under users/<uid>/package.
    FirebaseDatabase.getInstance().getReference("users/"
        + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/package").push()
        .setValue(new Package("smart_siddur", "google_play", "2026-01-01", "token"));
    // MainActivity is built again after the write, and waitFor polls until isPaid() turns true, so
    // the paid state is in place before the next message is sent.
    Robolectric.buildActivity(MainActivity.class).setup();
    AccountHelper.waitFor(() -> SSApp.getInstance().isPaid());
    // For a paid user the ad is not stored, and the update=1 pair in the same message does not set
    // the update flag either.
    deliver("ad", "true", "id", paid, "update", "1");
    assertFalse(storedAdIds().contains(paid));
    assertFalse(SSApp.getInstance().isUpdate());
    // Signing out keeps the paid account from carrying into later tests.
    AccountHelper.signOut();
  }

  @Test
  public void updateMessagesSetTheFlagsMainActivityShows() {
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    // update=1 sets only the regular update flag, and the forced flag stays false.
    deliver("update", "1");
    assertTrue(SSApp.getInstance().isUpdate());
    assertFalse(SSApp.getInstance().isForceUpdate());
    // A freshly set-up MainActivity shows a dialog for the flag, and its text is read from the
    // standard android.R.id.message view.
    Robolectric.buildActivity(MainActivity.class).setup();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("A new version is available",
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

    // The regular flag is cleared by hand first, so the later check that forced_update leaves
    // isUpdate() false cannot pass on a leftover value.
    SSApp.getInstance().setUpdate(false);
    deliver("forced_update", "1");
    assertTrue(SSApp.getInstance().isForceUpdate());
    assertFalse(SSApp.getInstance().isUpdate());
    Robolectric.buildActivity(MainActivity.class).setup();
    dialog = ShadowDialog.getLatestDialog();
    assertEquals("Please update the app to go on",
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // Neither update message posts a notification.
    assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
  }

  @Test
  public void zomMessageFillsInTodaysNightfall() {
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    // The service replaces the %s in the body with the nightfall time for the app's date at the
    // chosen place.
    SSApp.getInstance().setDate(new DateTime(2027, 4, 12, 8, 0, DateTimeZone.forID("Asia/Jerusalem")));
    deliver("zom", "1", "gcm.n.body", "The fast ends at %s");
    assertEquals("The fast ends at 19:23", posted()); // 4.61 degrees
    // The first notification is cancelled because posted() requires exactly one.
    notifications().cancelAll();
    // in Tishrei (the fast of Gedalia) the later nightfall
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    SSApp.getInstance().setDate(new DateTime(2026, 9, 14, 8, 0, DateTimeZone.forID("Asia/Jerusalem")));
    deliver("zom", "1", "gcm.n.body", "The fast ends at %s");
    assertEquals("The fast ends at 19:13", posted()); // 6.45 degrees, not 19:04
  }

  @Test
  public void otherMessagesNotifyAndOpenTheApp() {
    // A message with only a body is handled by the fallback path, which posts it as a plain
    // notification.
    deliver("gcm.n.body", "Shabbat shalom");
    assertEquals("Shabbat shalom", posted());
    Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
    // The content intent's saved intent is what a tap starts: MainActivity, with the push_facebook
    // boolean extra set to true.
    Intent open = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    assertTrue(open.getBooleanExtra("push_facebook", false));
  }
}
