/*
 * Runs the ad features of the main activity under Robolectric and checks them: the floating ad
 * button on prayer screens, fed from the shared `native_ads` list in the Firebase database, the
 * dialog for an ad stored under the user's own `ad` node, and the analytics events each one sends.
 * Each test starts signed out, with billing bound, a fixed place and a fixed app date. `tearDown`
 * clears both ad locations so an ad written by one test can't appear in the next. Ad data is
 * written before the activity is built, and the tests then poll with `waitFor` or `settle`,
 * because database listeners deliver their data later. Assertions read the activity's next started
 * intent, the logged Firebase events and the Facebook SDK's log lines.
 */
package com.rallevia.smartsiddur;

import static com.rallevia.smartsiddur.AccountHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.rallevia.smartsiddur.model.Ad;
import com.rallevia.smartsiddur.model.NativeAd;
import com.rallevia.smartsiddur.model.user.Package;
import com.rallevia.smartsiddur.util.LoginManager;
import com.rallevia.smartsiddur.util.SSApp;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The native ad button in prayer screens and the stored-ad dialog; analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
  /**
   * File URI of a drawable in the source tree, resolved against the working directory, so the path
   * exists only when tests run from the module root.
   */
  private static final String IMAGE =
      new File("src/main/res/drawable/shabbat_photo.png").getAbsoluteFile().toURI().toString();
  private final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    AccountHelper.signOut();
    AccountHelper.bindBilling(app);
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    // The app date is pinned so that day-dependent screen content is the same on every run.
    SSApp.getInstance().setDate(new DateTime(2027, 4, 12, 8, 0, DateTimeZone.forID("Asia/Jerusalem")));
  }

  @After
  public void tearDown() throws Exception {
    // Setting null removes the node in the Firebase database API, so the next test begins with no
    // native ads and no stored user ad.
    FirebaseDatabase.getInstance().getReference("native_ads").setValue(null);
    LoginManager.getInstance().getUserRef("ad").setValue(null);
    AccountHelper.signOut();
  }

  private static MainActivity start() {
    // `setup()` runs create, start and resume, so the activity is visible and its listeners are
    // registered before the test acts.
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static void nativeAds(NativeAd... ads) {
    // Replaces any earlier list. Firebase stores a list as children keyed by index, in the order
    // given.
    FirebaseDatabase.getInstance().getReference("native_ads").setValue(Arrays.asList(ads));
  }

  private List<String> firebaseEvents() {
    // Keeps only the first member of each logged pair, the event name, in logging order.
    return FirebaseAnalytics.getInstance(app).getLoggedEvents().stream().map(e -> e.first)
        .collect(Collectors.toList());
  }

  @Test
  public void nativeAdButtonShowsAnActiveAdAndOpensItsLinkAndNoneWithoutOne() throws Exception {
    // One inactive and one active ad, so the link that opens proves the button picked the active
    // one.
    nativeAds(new NativeAd(IMAGE, "https://example.org/inactive", false),
        new NativeAd(IMAGE, "https://example.org/active", true));
    MainActivity activity = start();
    activity.openScreen(R.id.shacharit_menu);
    ImageView button = activity.findViewById(R.id.adFab);
    // The button turns visible only after the ad arrives and its image loads, so the test polls
    // for it.
    waitFor(() -> button.getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, button.getVisibility());
    assertNotNull(button.getDrawable());
    button.performClick();
    // The click should start an `ACTION_VIEW` intent for the ad link. `getNextStartedActivity`
    // consumes that intent.
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://example.org/active", opened.getDataString());
    List<String> events = firebaseEvents();
    assertTrue(events.toString(),
        events.contains("NativeAdView") && events.contains("NativeAdClick"));

    // no active ad: no button, and no failure in picking one
    nativeAds(new NativeAd(IMAGE, "https://example.org/inactive", false));
    // Clears the log so the check below sees only messages from opening the next screen.
    ShadowLog.clear();
    activity.openScreen(R.id.mincha_menu);
    ImageView none = activity.findViewById(R.id.adFab);
    AccountHelper.settle();
    assertEquals(View.GONE, none.getVisibility());
    assertFalse(ShadowLog.getLogsForTag("TfilaFragment").stream()
        .anyMatch(log -> log.msg.equals("Getting native ad")));
  }

  /** An ad that arrives after its prayer screen was left is neither shown nor counted. */
  @Test
  public void anAdArrivingAfterItsScreenWasLeftIsNotCounted() throws Exception {
    nativeAds(new NativeAd(IMAGE, "https://example.org/active", true));
    MainActivity activity = start();
    // Baseline count, since starting the activity may already have logged views.
    int views = java.util.Collections.frequency(firebaseEvents(), "NativeAdView");
    activity.openScreen(R.id.shacharit_menu);
    // Leaves the prayer screen at once, before the ad can be delivered to it.
    activity.openScreen(R.id.zmanim_menu);
    AccountHelper.settle();
    assertEquals(views, java.util.Collections.frequency(firebaseEvents(), "NativeAdView"));
  }

  @Test
  public void storedAdOpensTheDialogAtStartAndAnalyticsReachBothProviders() throws Exception {
    // Debug mode plus the `APP_EVENTS` logging behaviour make the Facebook SDK write each created
    // event to the log, which is how the count below reaches it.
    FacebookSdk.setIsDebugEnabled(true);
    FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    // Baseline, so only events logged by this ad are compared.
    int before = firebaseEvents().size();
    // `push()` creates a new child with a unique key, so the ad is added rather than replacing
    // another.
    LoginManager.getInstance().getUserRef("ad").push()
        .setValue(new Ad("ad-1", "Title", "Come and see", IMAGE, "https://example.org/ad", "Open", false));
    MainActivity activity = start();
    waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Come and see", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitFor(() -> true);
    assertEquals("https://example.org/ad", shadowOf(activity).getNextStartedActivity().getDataString());
    // shown and clicked, to Firebase and to Facebook
    assertEquals(Arrays.asList("Ad", "Ad"), firebaseEvents().subList(before, firebaseEvents().size()));
    // Matches log lines whose JSON names the event `Ad`, expecting the same two events the
    // Facebook SDK created.
    long facebook = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
        .filter(log -> log.msg.contains("Created app event") && log.msg.contains("\"_eventName\":\"Ad\""))
        .count();
    assertEquals(2, facebook);

    // each stored ad shows once; with tracking off nothing is sent
    ShadowDialog.reset();
    start();
    AccountHelper.settle();
    // The ad already shown must not open its dialog again.
    assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    Start.writePrefs(app, "track=false");
    LoginManager.getInstance().getUserRef("ad").push()
        .setValue(new Ad("ad-2", "Title", "Again", IMAGE, "https://example.org/ad2", "Open", false));
    // Baseline taken after tracking is turned off. The dialog below must still show, yet add no
    // event.
    int untracked = firebaseEvents().size();
    start();
    waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(untracked, firebaseEvents().size());
  }

  @Test
  public void aPaidUserSeesNoAdDialogAndNoAdButton() throws Exception {
    // Signs in with an account tag that the helper treats as paid.
    AccountHelper.signIn(start(), "google-paid-ads");
    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    // The package record under the user's node is what should make the app count the user as paid.
    FirebaseDatabase.getInstance().getReference("users/" + uid + "/package").push()
        .setValue(new Package("smart_siddur", "google_play", "2026-01-01", "token-ads"));
    LoginManager.getInstance().getUserRef("ad").push()
        .setValue(new Ad("ad-3", "Title", "Paid", IMAGE, "https://example.org/ad3", "Open", false));
    nativeAds(new NativeAd(IMAGE, "https://example.org/active", true));
    // Drops dialogs from the sign-in start, so only this start's dialogs are checked.
    ShadowDialog.reset();
    MainActivity activity = start();
    waitFor(() -> SSApp.getInstance().isPaid());
    assertTrue(SSApp.getInstance().isPaid());
    activity.openScreen(R.id.shacharit_menu);
    AccountHelper.settle();
    Dialog latest = ShadowDialog.getLatestDialog();
    // Some dialog may be open, but not one holding the ad's text view.
    assertFalse(latest instanceof AlertDialog && latest.findViewById(R.id.text) != null);
    assertEquals(View.GONE, activity.findViewById(R.id.adFab).getVisibility());
  }
}
