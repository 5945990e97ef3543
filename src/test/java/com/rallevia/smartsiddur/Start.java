/*
 * Drives MainActivity under Robolectric the way a person would and reports what it shows. start()
 * reads the place, open and prefs system properties and writes the settings before the activity is
 * built. It then optionally chooses a place and delivers a deep link, and drains the main looper
 * before printing and saving the screen. The public static helpers are also called from TileTest
 * and ZmanimTest: usePlace and writePrefs set state directly, choosePlace goes through the
 * location page's bridge, and screen flattens the visible views into text lines that those tests
 * filter.
 */
package com.rallevia.smartsiddur;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.smartsiddur.fragments.LocationAutocompleteFragment;
import com.rallevia.smartsiddur.model.Location;
import com.rallevia.smartsiddur.util.DeepLinkRouter;
import com.rallevia.smartsiddur.util.SSApp;

import localservices.LocalGeoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as a user would here: mvn -q test -Dtest=Start [-Dplace=31.778,35.235]
 * [-Dopen=prayer/shacharit_menu] [-Dprefs=key=value,...]. Starts MainActivity under Robolectric
 * (with the web services it asks about a place served by the local stand-in), picks the place
 * through the location page's bridge, opens the link, prints what the screen shows and saves
 * target/screen.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  @Test
  public void start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    AccountHelper.bindBilling(app);
    useLocalServices(app);
    // Settings are written before buildActivity so MainActivity's first setup already reads them;
    // the empty default writes nothing, because "" splits to one pair without '=' and writePrefs
    // skips it.
    writePrefs(app, System.getProperty("prefs", ""));
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    String place = System.getProperty("place", "");
    if (!place.isEmpty()) {
      // Expects "lat,lng", e.g. 31.778,35.235 gives 31.778 and 35.235; a value without a comma
      // makes latLng[1] throw, and a non-number makes parseDouble throw NumberFormatException.
      String[] latLng = place.split(",");
      choosePlace(activity, Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
    }
    String open = System.getProperty("open", "");
    if (!open.isEmpty()) {
      // The routed intent goes to the already running activity through onNewIntent rather than
      // starting a second one.
      controller.newIntent(DeepLinkRouter.instance.build(Uri.parse(open), app));
    }
    // Runs everything posted to the main looper, such as fragment transactions, so the screen read
    // below is settled.
    ShadowLooper.idleMainLooper();
    System.out.println(String.join("\n", screen(activity)));
    // The path is relative to the working directory, and FileOutputStream throws if the target
    // folder does not exist.
    save(activity, "target/screen.png");
  }

  /** Makes a place the active location directly, as a stored one would be (for tests). */
  public static Location usePlace(String name, double lat, double lng, String zone,
      boolean inIsrael) {
    // Only these five fields are set; the rest keep Location's defaults, and callers such as
    // ZmanimTest change the returned object afterwards.
    Location location = new Location();
    location.setName(name);
    location.setLatitude(lat);
    location.setLongitude(lng);
    location.setZoneName(zone);
    location.setInIsrael(inIsrael);
    SSApp.getInstance().setActiveLocation(location);
    return location;
  }

  /** Points the settings for the place services at the local stand-in server. */
  public static void useLocalServices(Context context) throws IOException {
    String base = LocalGeoServer.start();
    // One base address serves all three endpoints; these are stored as strings, and a base
    // containing a comma would be cut apart by writePrefs.
    writePrefs(context, "timezone_endpoint=" + base + ",elevation_endpoint=" + base
        + ",geocoding_endpoint=" + base);
  }

  /**
   * Picks a place as the location page does (its script calls Android.onLocationSet) and waits
   * until the app has stored it as the active location.
   */
  public static void choosePlace(MainActivity activity, double lat, double lng) throws Exception {
    activity.openScreen(R.id.location_menu);
    // Idling first lets the fragment transaction run; without it findFragmentByTag returns null
    // and the bridge call below throws.
    ShadowLooper.idleMainLooper();
    LocationAutocompleteFragment page = (LocationAutocompleteFragment)
        activity.getSupportFragmentManager().findFragmentByTag("location");
    // Kept as a reference: the loop compares identity, so it ends when a new Location object
    // becomes active, not when the coordinates change.
    Location before = SSApp.getInstance().getActiveLocation();
    // Sends the same JSON the page's script would, e.g.
    // {"name":"","latlng":{"lat":31.778,"lng":35.235}}, with an empty name.
    page.new LocationBridge().onLocationSet(
        "{\"name\":\"\",\"latlng\":{\"lat\":" + lat + ",\"lng\":" + lng + "}}");
    page.dismiss();
    // Polls at most 600 times 50 ms, about 30 seconds, idling the looper each round so work posted
    // back to the main thread is delivered; on timeout it returns quietly with the old location
    // still active.
    for (int i = 0; i < 600 && SSApp.getInstance().getActiveLocation() == before; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
  }

  /** Writes settings as the settings screens do: true/false as booleans, the rest as text. */
  public static void writePrefs(Context context, String prefs) {
    SharedPreferences.Editor editor =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    // Example: "dawn=1,is_24_hours=false" stores the string "1" and the boolean false. The split
    // limit of 2 keeps later '=' in the value ("a=b=c" stores "b=c"), values cannot hold commas,
    // and "True" stays a string because equals is case-sensitive.
    for (String pair : prefs.split(",")) {
      String[] kv = pair.split("=", 2);
      if (kv.length < 2) {
        continue;
      }
      if (kv[1].equals("true") || kv[1].equals("false")) {
        editor.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
      } else {
        editor.putString(kv[0], kv[1]);
      }
    }
    // commit writes before returning, so code run right after sees the values.
    editor.commit();
  }

  /** The screen as lines: toolbar titles, the navigation items, every list row, any dialog. */
  public static List<String> screen(Activity activity) {
    List<String> lines = new ArrayList<>();
    View content = activity.findViewById(R.id.content_frame);
    // Toolbars are listed first, and collect skips them, so their titles are not repeated among
    // the texts.
    toolbars(content, lines);
    collect(content, lines);
    NavigationView navigation = activity.findViewById(R.id.nav_view);
    Menu menu = navigation.getMenu();
    StringBuilder items = new StringBuilder("Navigation:");
    for (int i = 0; i < menu.size(); i++) {
      // Gives one line such as "Navigation: [A] [B]", with every menu item whether or not it is
      // visible.
      items.append(" [").append(menu.getItem(i).getTitle()).append(']');
    }
    lines.add(items.toString());
    // Only the most recent dialog is examined, and one already dismissed is left out by the
    // isShowing check.
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      lines.add("Dialog:");
      collect(dialog.getWindow().getDecorView(), lines);
    }
    return lines;
  }

  /**
   * Recurses only through visible groups and stops at each visible Toolbar; a Toolbar with no
   * title falls back to the texts of its own children.
   */
  private static void toolbars(View view, List<String> lines) {
    if (view instanceof Toolbar && view.getVisibility() == View.VISIBLE) {
      CharSequence title = ((Toolbar) view).getTitle();
      lines.add("Toolbar: " + (title != null ? title : texts(view)));
    } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        toolbars(((ViewGroup) view).getChildAt(i), lines);
      }
    }
  }

  /**
   * Both INVISIBLE and GONE views are skipped. List rows are built from the adapter rather than
   * read from laid-out children, so off-screen items appear too, and returning afterwards keeps
   * the attached row views from being listed a second time.
   */
  private static void collect(View view, List<String> lines) {
    if (view == null || view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof Toolbar) {
      return;
    } else if (view instanceof RecyclerView) {
      RecyclerView list = (RecyclerView) view;
      RecyclerView.Adapter adapter = list.getAdapter();
      for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
        // Each position gets a fresh holder created for its own view type and bound like a
        // scrolled-in row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        lines.add("Row " + i + ": " + texts(holder.itemView));
      }
      return;
    } else if (view instanceof ListView) {
      ListView list = (ListView) view;
      for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
        // A null convertView makes the adapter inflate a new row for every position.
        lines.add("Row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
      }
      return;
    } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      lines.add("Text: " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup && !(view instanceof Toolbar)) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), lines);
      }
    }
  }

  /** Every non-empty text in a view, joined. */
  public static String texts(View view) {
    List<String> found = new ArrayList<>();
    addTexts(view, found);
    // Example: texts "Sunrise" and "06:14" give "Sunrise | 06:14", the separator ZmanimTest splits
    // on.
    return String.join(" | ", found);
  }

  /**
   * Unlike collect, this takes no null view and treats lists as plain groups, so only their
   * attached children count.
   */
  private static void addTexts(View view, List<String> found) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      found.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        addTexts(((ViewGroup) view).getChildAt(i), found);
      }
    }
  }

  private static void save(Activity activity, String path) throws Exception {
    View root = activity.getWindow().getDecorView();
    // At least 1x1, because createBitmap throws on a zero size, which a decor view that was never
    // laid out would have.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
        Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(path)) {
      // PNG is lossless, so the quality of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
