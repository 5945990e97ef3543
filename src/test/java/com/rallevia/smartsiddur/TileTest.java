/*
 * Checks HebrewDateTile, the quick-settings tile service, under Robolectric with ShadowQsPanel in
 * place of TileService's shadow. tileOn fixes Jerusalem and a morning date before creating the
 * service, since the label, icon and dialog are computed from SSApp's active location and date.
 * Each test then calls the service's lifecycle methods directly. Intents the tile starts are read
 * back with started(), and checkedScreen builds MainActivity from such an intent to see which
 * navigation item it checks.
 */
package com.rallevia.smartsiddur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.smartsiddur.service.HebrewDateTile;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTileService;

import java.util.ArrayList;
import java.util.List;

/** The quick-settings tile: its label and icon, its dialog and where its buttons lead. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TileTest.ShadowQsPanel.class)
public class TileTest {

  /** The quick-settings panel, which shows a tile's dialogs for it. */
  @Implements(TileService.class)
  public static class ShadowQsPanel extends ShadowTileService {
    /**
     * Static, so it holds the last intent passed to startActivityAndCollapse by any service
     * instance.
     */
    static Intent collapsedFor;

    @Implementation
    protected void showDialog(Dialog dialog) {
      // Showing the dialog here lets tests reach it through ShadowDialog.getLatestDialog and click
      // its buttons.
      dialog.show();
    }

    @Override
    @Implementation
    protected void startActivityAndCollapse(Intent intent) {
      // Recorded before super runs so the test can compare it with getNextStartedActivity; Intent
      // does not override equals, so that comparison passes only for the same object.
      collapsedFor = intent;
      super.startActivityAndCollapse(intent);
    }
  }

  private static HebrewDateTile tileOn(int year, int month, int day) {
    // Place and date go in before setupService, which creates the service, so it sees them from
    // the start; the date is 08:00 Jerusalem time.
    Start.usePlace("Jerusalem", 31.778, 35.235, "Asia/Jerusalem", true);
    SSApp.getInstance().setDate(
        new DateTime(year, month, day, 8, 0, DateTimeZone.forID("Asia/Jerusalem")));
    return Robolectric.setupService(HebrewDateTile.class);
  }

  private static Intent started() {
    // getNextStartedActivity removes the intent it returns, so each call consumes one start, and
    // it gives null when nothing was started.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** The navigation item of the screen MainActivity shows for an intent from the tile. */
  private static String checkedScreen(Intent intent) {
    // started from a service, the intent needs a task of its own
    assertTrue(intent.toString(), (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    // setup() runs the activity through its creation with this intent, which decides the checked
    // navigation item.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    NavigationView navigation = activity.findViewById(R.id.nav_view);
    return navigation.getCheckedItem().getTitle().toString();
  }

  @Test
  public void labelIsTheHebrewDateAndIconTheDay() {
    HebrewDateTile service = tileOn(2027, 4, 12);
    service.onStartListening();
    Tile tile = service.getQsTile();
    assertEquals("\u05e0\u05d9\u05e1\u05df 5787", tile.getLabel().toString());
    Bitmap icon = shadowOf(tile.getIcon()).getBitmap();
    // The icon is compared pixel by pixel: 12 April 2027 is 5 Nisan, three days after 2 Nisan on 9
    // April, so it shows the Hebrew day 5 and not the Gregorian 12.
    assertTrue(icon.sameAs(UiUtils.createTextBitmap("5", 14f, 0xffffffff)));
    assertTrue(!icon.sameAs(UiUtils.createTextBitmap("12", 14f, 0xffffffff)));
    // a holiday's name replaces the month
    SSApp.getInstance().setDate(new DateTime(2027, 4, 22, 8, 0, DateTimeZone.forID("Asia/Jerusalem")));
    // 22 April is 15 Nisan; calling onStartListening again updates the same Tile object, so the
    // earlier reference sees the new label.
    service.onStartListening();
    assertEquals("\u05e4\u05e1\u05d7", tile.getLabel().toString());
  }

  @Test
  public void clickShowsTheDayAndItsButtonsOpenTheirScreens() {
    HebrewDateTile service = tileOn(2027, 4, 12);
    service.onClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("\u05d4\u05f3 \u05e0\u05d9\u05e1\u05df \u05ea\u05e9\u05e4\u05f4\u05d6",
        ((TextView) dialog.findViewById(R.id.date)).getText().toString());
    assertNotNull(((ImageView) dialog.findViewById(R.id.image)).getDrawable());
    assertTrue(((TextView) dialog.findViewById(R.id.rights_text_view)).getText().length() > 0);
    RecyclerView grid = dialog.findViewById(R.id.zmanimList);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
      // View type 0 is used for every position, so these rows share one view type.
      RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
      grid.getAdapter().bindViewHolder(holder, i);
      rows.add(((TextView) holder.itemView.findViewById(R.id.text)).getText().toString());
    }
    // The sunrise and sunset times follow from the 08:00 date and Jerusalem's coordinates set in
    // tileOn.
    assertEquals("[Sunrise: 06:14, Sunset: 19:05, \u05e0\u05d3\u05d4 \u05d9\u05f4\u05d6]", rows.toString());

    // The prayer follows the clock; whichever it is, its button opens that prayer's screen.
    Button prayer = dialog.findViewById(R.id.prayerButton);
    String label = prayer.getText().toString();
    assertTrue(label, label.equals("Shacharit") || label.equals("Mincha") || label.equals("Arvit"));
    prayer.performClick();
    assertTrue(!dialog.isShowing());
    assertEquals(label, checkedScreen(started()));

    // A second click opens a new dialog, which getLatestDialog then returns.
    service.onClick();
    ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.zmanimButton)).performClick();
    assertEquals("Zmanim", checkedScreen(started()));
  }

  @Test
  public void withNoPlaceTheTileLeadsToTheMainScreen() {
    // No place is set here, so the service starts with no active location and the tile gets no
    // label.
    HebrewDateTile service = Robolectric.setupService(HebrewDateTile.class);
    service.onStartListening();
    assertNull(service.getQsTile().getLabel());
    service.onTileAdded();
    AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tile_error),
        shadowOf(error).getMessage().toString());
    error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling lets the button's handler finish starting MainActivity before the intent is read.
    ShadowLooper.idleMainLooper();
    Intent main = started();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    service.onClick();
    main = started();
    // the panel closes over the main screen
    assertEquals(ShadowQsPanel.collapsedFor, main);
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }
}
