/*
 * Drives location choice and the saved-places list through `MainActivity` under Robolectric, with
 * Realm holding `Location` objects between steps. The clock is fixed before each test so zmanim
 * rows computed at different moments can be compared. `clear()` restores the clock and deletes
 * every stored `Location`. `rows()` filters the text summary from `Start.screen` down to its `Row
 * ` lines, and `layout()` forces the `RecyclerView` through measure and layout so that
 * `getChildAt` returns row views.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.rallevia.smartsiddur.model.Location;
import com.rallevia.smartsiddur.util.SSApp;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

  @Before
  public void fixClock() {
    // One fixed instant, so rows built at different moments of a test compare equal.
    DateTimeUtils.setCurrentMillisFixed(
        new DateTime(2027, 4, 12, 8, 0, DateTimeZone.forID("Asia/Jerusalem")).getMillis());
  }

  /** Removes what a test stored: the Realm stand-in lives as long as the JVM. */
  @After
  public void clear() {
    DateTimeUtils.setCurrentMillisSystem();
    Realm realm = Realm.getDefaultInstance();
    // `deleteFromRealm` must run inside a write transaction, opened here and committed after the
    // loop.
    realm.beginTransaction();
    // Walks a copy of the results, so each deletion doesn't change the collection being iterated.
    for (Location location : new ArrayList<>(realm.where(Location.class).findAll())) {
      location.deleteFromRealm();
    }
    realm.commitTransaction();
  }

  private static List<String> rows(MainActivity activity) {
    return Start.screen(activity).stream().filter(line -> line.startsWith("Row "))
        .collect(Collectors.toList());
  }

  private static void layout(RecyclerView list) {
    // Exact 1080 by 1920 specs. Without a measure and layout pass, the list has no child views to
    // reach.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 1920);
  }

  @Test
  public void pickedPlaceIsStoredWithZoneElevationNameBecomesActiveAndZmanimFollow()
      throws Exception {
    Start.useLocalServices(RuntimeEnvironment.getApplication());
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Start.choosePlace(activity, 31.778, 35.235);
    Location jerusalem = SSApp.getInstance().getActiveLocation();
    assertEquals("Asia/Jerusalem", jerusalem.getZoneName());
    assertEquals(0.0, jerusalem.getElevation(), 0.001);
    assertEquals("Jerusalem", jerusalem.getName());
    // A managed object is stored in Realm, not just a detached copy.
    assertTrue(jerusalem.isSelected() && RealmObject.isManaged(jerusalem));
    List<String> jerusalemRows = rows(activity);
    assertTrue(Start.screen(activity).contains("Toolbar: Zmanim"));
    assertFalse(jerusalemRows.isEmpty());

    Start.choosePlace(activity, 40.7128, -74.006);
    Location newYork = SSApp.getInstance().getActiveLocation();
    assertEquals("America/New_York", newYork.getZoneName());
    assertEquals("New York", newYork.getName());
    assertTrue(newYork.isSelected());
    // Choosing New York clears Jerusalem's flag, and the managed object shows that without a
    // reload.
    assertFalse(jerusalem.isSelected());
    assertNotEquals(jerusalemRows, rows(activity));

    // on the next start the stored, selected place is the active one: zmanim, not the search
    SSApp.getInstance().setActiveLocation(null);
    MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The very same object comes back, not an equal copy.
    assertSame(newYork, SSApp.getInstance().getActiveLocation());
    // No `location` fragment: the stored place is used instead of asking for a new one.
    assertNull(again.getSupportFragmentManager().findFragmentByTag("location"));
    assertEquals(rows(activity), rows(again));
  }

  @Test
  public void savedListShowsTheStoredPlacesAndItsBookmarkDeleteAndIsraelActionsWork() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Location jerusalem = Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    activity.saveLocation(jerusalem);
    Location london = Start.usePlace("London", 51.5074, -0.1278, "Europe/London", false);
    activity.saveLocation(london);
    assertTrue(activity.openScreen(R.id.locations_menu));
    String shown = String.join("\n", rows(activity));
    assertTrue(shown, shown.contains("Row 0: Jerusalem | "));
    // Coordinates are shown rounded to three decimals: 51.5074 becomes 51.507 and -0.1278 becomes
    // -0.128.
    assertTrue(shown, shown.contains("Row 1: London | Latitude 51.507, longitude -0.128"));

    RecyclerView list = (RecyclerView) activity.getScreen().getView();
    layout(list);
    // the switch shows "in Israel", not whether the place is the active one
    Switch londonIsrael = list.getChildAt(1).findViewById(R.id.is_in_israel_toggle);
    // London is selected because it was the last place set. The switch beside it must still show
    // only whether it is in Israel.
    assertTrue(london.isSelected());
    assertFalse(londonIsrael.isChecked());
    assertTrue(((Switch) list.getChildAt(0).findViewById(R.id.is_in_israel_toggle)).isChecked());

    londonIsrael.performClick();
    assertTrue(london.isInIsrael());

    // Bookmarking row 0 makes Jerusalem the active place and deselects London.
    list.getChildAt(0).findViewById(R.id.location_action_bookmark).performClick();
    assertSame(jerusalem, SSApp.getInstance().getActiveLocation());
    assertTrue(jerusalem.isSelected());
    assertFalse(london.isSelected());

    // Lays out again after the selection change, so child 1 is the current London row.
    layout(list);
    list.getChildAt(1).findViewById(R.id.location_action_delete).performClick();
    // Runs work the delete posted to the main looper before Realm and the adapter are checked.
    ShadowLooper.idleMainLooper();
    assertFalse(Realm.getDefaultInstance().where(Location.class).findAll().contains(london));
    assertTrue(Realm.getDefaultInstance().where(Location.class).findAll().contains(jerusalem));
    assertEquals(1, list.getAdapter().getItemCount());
  }
}
