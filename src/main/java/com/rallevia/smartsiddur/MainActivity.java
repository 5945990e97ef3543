/*
 * Hosts every screen of the app in one content frame under a navigation drawer. Drawer taps,
 * deep-link intents and startup all go through openScreen, which either opens a dialog, an
 * activity or the sign-in flow, or swaps the frame's fragment. Settings screens are framework
 * fragments and the rest are support fragments, so removeScreen clears both fragment managers
 * before a swap. The active location lives in SSApp and is mirrored in Realm by a selected flag,
 * which onCreate reads back and activateLocation rewrites. Choosing a place starts three web
 * lookups, and a shared countdown stores the location once the last one ends.
 */
package com.rallevia.smartsiddur;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import com.google.gson.JsonObject;
import com.kelvinapps.rxfirebase.DataSnapshotMapper;
import com.kelvinapps.rxfirebase.RxFirebaseDatabase;
import com.rallevia.smartsiddur.fragments.AppPreferencesFragment;
import com.rallevia.smartsiddur.fragments.ArvitAlertFragment;
import com.rallevia.smartsiddur.fragments.LocationAutocompleteFragment;
import com.rallevia.smartsiddur.fragments.LocationsFragment;
import com.rallevia.smartsiddur.fragments.LuachFragment2;
import com.rallevia.smartsiddur.fragments.MazonFragment;
import com.rallevia.smartsiddur.fragments.MinchaFragment;
import com.rallevia.smartsiddur.fragments.OmerFragment;
import com.rallevia.smartsiddur.fragments.ShacharitFragment;
import com.rallevia.smartsiddur.fragments.TfilaFragment;
import com.rallevia.smartsiddur.fragments.ThreefoldFragment;
import com.rallevia.smartsiddur.fragments.ZmanimFragment;
import com.rallevia.smartsiddur.fragments.ZmanimPreferencesFragment;
import com.rallevia.smartsiddur.generators.KinotGenerator;
import com.rallevia.smartsiddur.generators.SlihotAshkenazGenerator;
import com.rallevia.smartsiddur.generators.other.AlMitaGenerator;
import com.rallevia.smartsiddur.generators.other.BlessingsGenerator;
import com.rallevia.smartsiddur.generators.other.HaderechGenerator;
import com.rallevia.smartsiddur.generators.other.HalaGenerator;
import com.rallevia.smartsiddur.generators.other.HanukaGenerator;
import com.rallevia.smartsiddur.generators.other.HatsotGenerator;
import com.rallevia.smartsiddur.generators.other.HavdalaGenerator;
import com.rallevia.smartsiddur.generators.other.IlanotGenerator;
import com.rallevia.smartsiddur.generators.other.LagGenerator;
import com.rallevia.smartsiddur.generators.other.LevanaGenerator;
import com.rallevia.smartsiddur.generators.other.MaaserGenerator;
import com.rallevia.smartsiddur.generators.other.MilaGenerator;
import com.rallevia.smartsiddur.generators.other.ShevaBrachotGenerator;
import com.rallevia.smartsiddur.generators.other.SlihotGenerator;
import com.rallevia.smartsiddur.model.Ad;
import com.rallevia.smartsiddur.model.ElavationService;
import com.rallevia.smartsiddur.model.GeocodingService;
import com.rallevia.smartsiddur.model.Location;
import com.rallevia.smartsiddur.model.TimeZoneService;
import com.rallevia.smartsiddur.model.response.BingElevationResponse;
import com.rallevia.smartsiddur.model.response.TimeZoneResponse;
import com.rallevia.smartsiddur.util.LegacyLoginManager;
import com.rallevia.smartsiddur.util.LoginManager;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.views.AdDialogHelper;

import io.realm.Realm;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The app's one host: a navigation drawer whose items open the screens. */
public class MainActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener,
    LocationAutocompleteFragment.LocationListener2 {
  /**
   * Opened by the navigation button that setupToolbar puts on every toolbar, the app's own and
   * each prayer screen's.
   */
  private DrawerLayout drawer;
  private NavigationView navigation;
  /**
   * The app's own toolbar: setToolbar hides it when a prayer screen brings its own, and openScreen
   * shows it again and retitles it on each swap.
   */
  private Toolbar mainToolbar;
  // LoginManager's request code for the Google sign-in screen
  private static final int SIGN_IN_REQUEST = 3;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    drawer = findViewById(R.id.drawer_layout);
    navigation = findViewById(R.id.nav_view);
    navigation.setNavigationItemSelectedListener(this);
    mainToolbar = findViewById(R.id.toolbar);
    setupToolbar(mainToolbar, true);
    // After a cold start SSApp holds no location, so it is rebuilt from Realm; if several stored
    // rows were marked selected, the last one the loop reaches wins.
    if (SSApp.getInstance().getActiveLocation() == null) {
      // the stored location marked selected is the active one
      for (Location stored : Realm.getDefaultInstance().where(Location.class).findAll()) {
        if (stored.isSelected()) {
          SSApp.getInstance().setActiveLocation(stored);
        }
      }
    }
    // Only on a fresh start: a recreated activity gets its fragment back from the fragment
    // manager, so opening a screen here would stack a second one, and the user sync and ad check
    // would repeat.
    if (savedInstanceState == null) {
      if (SSApp.getInstance().getActiveLocation() == null) {
        // Without a location there are no times to show, so the location picker comes first and
        // any deep link is ignored.
        openScreen(R.id.location_menu);
      } else if (!handleIntent(getIntent())) {
        openScreen(R.id.zmanim_menu);
      }
      // a signed-in user's package decides whether the ads the push service stored are shown
      LoginManager.getInstance().syncUser(new LegacyLoginManager.StatusListener() {
        @Override public void onFinished() {
          showStoredAd();
        }

        @Override public void onSendResult(String message, int code) {
          showStoredAd();
        }
      });
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Keeps getIntent() returning the newest intent rather than the one that first created the
    // activity.
    setIntent(intent);
    handleIntent(intent);
  }

  /** Opens the screen a deep link names: prayer/&lt;menu id&gt; or zmanim. */
  private boolean handleIntent(Intent intent) {
    // Intents from a push carrying this flag are logged as a push open, whether or not they hold a
    // link.
    if (intent.getBooleanExtra("push_facebook", false)) {
      SSApp.getInstance().getAppEvents().logPushNotificationOpen(intent.getExtras());
    }
    Uri uri = intent.getData();
    if (uri == null) {
      return false;
    }
    List<String> segments = uri.getPathSegments();
    // Two or more segments starting with prayer take the second as the id name, and a single
    // segment gets _menu appended; for example /prayer/mincha_menu gives mincha_menu and /zmanim
    // gives zmanim_menu. Any other shape, such as /other/x or an empty path, gives null.
    String name = segments.size() > 1 && "prayer".equals(segments.get(0)) ? segments.get(1)
        : segments.size() == 1 ? segments.get(0) + "_menu" : null;
    // getIdentifier answers 0 for a name with no id resource, and a null name skips the lookup.
    int id = name == null ? 0 : getResources().getIdentifier(name, "id", getPackageName());
    // An id that exists but has no screen still gives false, because openScreen reports it.
    return id != 0 && openScreen(id);
  }

  @Override
  protected void onResume() {
    super.onResume();
    SSApp app = SSApp.getInstance();
    // Checked on every resume, so the dialog comes back each time the app returns while a flag is
    // set. A forced update cannot be dismissed by back or an outside tap, but the yes button has
    // no listener and only closes it.
    if (app.isUpdate() || app.isForceUpdate()) {
      new AlertDialog.Builder(this)
          .setMessage(app.isForceUpdate() ? R.string.update_forced : R.string.update_available)
          .setCancelable(!app.isForceUpdate())
          .setPositiveButton(R.string.yes, null)
          .show();
    }
  }

  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    // The drawer closes whether or not the id opens anything.
    drawer.closeDrawers();
    return openScreen(item.getItemId());
  }

  /** Shows the screen of a navigation item; false when no screen has that id. */
  public boolean openScreen(int id) {
    // The first three ids open something over the current screen (a dialog, an activity, the
    // sign-in flow), so the content frame and checked item stay as they are.
    if (id == R.id.location_menu) {
      new LocationAutocompleteFragment().show(getSupportFragmentManager(), "location");
      return true;
    }
    if (id == R.id.notifications_menu) {
      startActivity(new Intent(this, NotificationsActivity.class));
      return true;
    }
    if (id == R.id.sign_in_menu) {
      signIn();
      return true;
    }
    // Preference screens are framework fragments, so they go through getFragmentManager;
    // executePendingTransactions makes the swap immediate, like commitNow below.
    if (id == R.id.zmanim_settings_menu || id == R.id.settings_menu) {
      removeScreen();
      mainToolbar.setVisibility(View.VISIBLE);
      // The title is the drawer item's own title, so each id routed here must exist in the
      // navigation menu.
      mainToolbar.setTitle(navigation.getMenu().findItem(id).getTitle());
      getFragmentManager().beginTransaction().replace(R.id.content_frame,
          id == R.id.settings_menu ? new AppPreferencesFragment() : new ZmanimPreferencesFragment())
          .commit();
      getFragmentManager().executePendingTransactions();
      navigation.setCheckedItem(id);
      return true;
    }
    // The fragment is built before anything is removed, so an id with no screen leaves the current
    // one in place.
    Fragment screen = createScreen(id);
    if (screen == null) {
      return false;
    }
    // replace on the support manager cannot see a framework settings fragment in the same frame,
    // so both kinds are taken off first.
    removeScreen();
    mainToolbar.setVisibility(View.VISIBLE);
    mainToolbar.setTitle(navigation.getMenu().findItem(id).getTitle());
    // commitNow attaches the fragment before returning, so getScreen sees it at once and
    // showWalkthrough below runs on an attached fragment.
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen)
        .commitNow();
    navigation.setCheckedItem(id);
    if (screen instanceof TfilaFragment) {
      ((TfilaFragment) screen).showWalkthrough();
    }
    return true;
  }

  /** Takes the screen shown off, a settings screen (a framework fragment) or another one. */
  private void removeScreen() {
    // Any framework fragment in the frame, which here means one of the two preference screens.
    android.app.Fragment settings = getFragmentManager().findFragmentById(R.id.content_frame);
    if (settings != null) {
      getFragmentManager().beginTransaction().remove(settings).commit();
      getFragmentManager().executePendingTransactions();
    }
    // Null after a settings screen, or before the first screen is opened.
    if (getScreen() != null) {
      getSupportFragmentManager().beginTransaction().remove(getScreen()).commitNow();
    }
  }

  /**
   * Maps a drawer id to a new screen fragment, or null; every call builds a fresh instance. Slihot
   * follows the nusach: EDOT gets SlihotGenerator, and every other nusach gets the Ashkenaz one.
   */
  private Fragment createScreen(int id) {
    switch (id) {
      case R.id.shacharit_menu: return ShacharitFragment.newInstance();
      case R.id.mincha_menu: return MinchaFragment.newInstance();
      case R.id.arvit_menu: return ArvitAlertFragment.newInstance();
      case R.id.omer_menu: return OmerFragment.newInstance();
      case R.id.mazon_menu: return MazonFragment.newInstance();
      case R.id.threefold_menu: return ThreefoldFragment.factory.newInstance();
      case R.id.havdala_menu: return TfilaFragment.newInstance(new HavdalaGenerator());
      case R.id.hanuka_menu: return TfilaFragment.newInstance(new HanukaGenerator());
      case R.id.sheva_brachot_menu: return TfilaFragment.newInstance(new ShevaBrachotGenerator());
      case R.id.slihot_menu:
        return TfilaFragment.newInstance(SSApp.getInstance().getNusach() == SSApp.Nusach.EDOT
            ? new SlihotGenerator() : new SlihotAshkenazGenerator());
      case R.id.lag_menu: return TfilaFragment.newInstance(new LagGenerator());
      case R.id.mila_menu: return TfilaFragment.newInstance(new MilaGenerator());
      case R.id.hala_menu: return TfilaFragment.newInstance(new HalaGenerator());
      case R.id.hatsot_menu: return TfilaFragment.newInstance(new HatsotGenerator());
      case R.id.blessings_menu: return TfilaFragment.newInstance(new BlessingsGenerator());
      case R.id.levana_menu: return TfilaFragment.newInstance(new LevanaGenerator());
      case R.id.al_hamita_menu: return TfilaFragment.newInstance(new AlMitaGenerator());
      case R.id.haderech_menu: return TfilaFragment.newInstance(new HaderechGenerator());
      case R.id.ilanot_menu: return TfilaFragment.newInstance(new IlanotGenerator());
      case R.id.maaser_menu: return TfilaFragment.newInstance(new MaaserGenerator());
      case R.id.kinot_menu: return TfilaFragment.newInstance(new KinotGenerator());
      case R.id.luach_menu: return new LuachFragment2();
      case R.id.zmanim_menu: return new ZmanimFragment();
      case R.id.locations_menu: return new LocationsFragment();
      default: return null;
    }
  }

  /** Starts Google sign-in; its result goes to LoginManager (onActivityResult). */
  private void signIn() {
    // Asks Google for an ID token tied to the web client id in resources, plus the email, on top
    // of the default sign-in scopes.
    GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(getString(R.string.default_web_client_id))
        .requestEmail()
        .build();
    startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), SIGN_IN_REQUEST);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Sign-in results go to LoginManager with a short toast on success and a long one carrying its
    // message on failure; the message may be null.
    if (requestCode == SIGN_IN_REQUEST) {
      LoginManager.getInstance().onActivityResult(requestCode, resultCode, data,
          new LegacyLoginManager.StatusListener() {
            @Override public void onFinished() {
              Toast.makeText(MainActivity.this, R.string.sign_in_done, Toast.LENGTH_SHORT).show();
            }

            @Override public void onSendResult(String message, int code) {
              Toast.makeText(MainActivity.this, getString(R.string.sign_in_failed, message),
                  Toast.LENGTH_LONG).show();
            }
          });
    } else if (requestCode == 63 && getScreen() != null) {
      // the prayer screen regenerates after the settings it opened
      getScreen().onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Shows the newest ad the push service stored for this user in a dialog, unless the user has
   * paid; shown ads are taken off so that each shows once.
   */
  private void showStoredAd() {
    // Paid users return before any database read.
    if (SSApp.getInstance().isPaid()) {
      return;
    }
    // A single read of the user's ad node, mapped to a list of Ad; a read error is only logged.
    RxFirebaseDatabase.observeSingleValueEvent(LoginManager.getInstance().getUserRef("ad"),
        DataSnapshotMapper.listOf(Ad.class))
        .subscribe(ads -> {
          // The answer arrives later, so the paid state is checked again and no dialog is opened
          // on an activity that is finishing.
          if (!ads.isEmpty() && SSApp.getInstance().isNotPaid() && !isFinishing()) {
            AdDialogHelper.instance.createDialog(this, ads.get(ads.size() - 1)).show();
            // removeValue clears the whole ad node, so older stored ads go along with the one
            // shown; the result of the removal is ignored.
            LoginManager.getInstance().getUserRef("ad").removeValue((error, ref) -> { });
          }
        }, error -> Log.e("MainActivity", "Reading stored ads", error));
  }

  /**
   * The support fragment in the content frame; null while a framework settings screen or nothing
   * is shown there.
   */
  public Fragment getScreen() {
    return getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /** Installs a prayer screen's toolbar: the screen keeps its own menu. */
  public void setToolbar(Toolbar toolbar) {
    setupToolbar(toolbar, false);
  }

  /** Gives a screen's toolbar the drawer button; asActionBar also makes it the action bar. */
  public void setupToolbar(Toolbar toolbar, boolean asActionBar) {
    // Only onCreate passes true, for the app's own toolbar; screen toolbars never become the
    // action bar.
    if (asActionBar) {
      setSupportActionBar(toolbar);
    } else {
      // the screen shows its own toolbar in place of the app's
      mainToolbar.setVisibility(View.GONE);
    }
    // Every toolbar, whether the app's or a screen's, gets the same button that opens the drawer.
    toolbar.setNavigationIcon(R.drawable.ic_menu);
    toolbar.setNavigationContentDescription(R.string.app_name);
    toolbar.setNavigationOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Volume keys are offered to a prayer screen first, for both key down and key up events; when
    // it declines or another screen is shown, the normal volume handling runs.
    Fragment screen = getScreen();
    if (screen instanceof TfilaFragment && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
        || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
        && ((TfilaFragment) screen).handleVolumeKey(event)) {
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  /**
   * A place chosen on the location page: its time zone, elevation and name are looked up on the
   * services the settings name, then it is stored and becomes the active location.
   */
  @Override
  public void onLocationSelected(ElavationService.LatLng latLng) {
    // Starts with the unknown-name placeholder and no time zone or elevation, so any lookup that
    // is skipped or fails leaves its default.
    final Location location = new Location();
    location.setLatitude(latLng.getLatitude());
    location.setLongitude(latLng.getLongitude());
    location.setName(getString(R.string.location_name_unkown));
    // One count for each of the three lookups. Each path ends in done, whether the service is
    // unset, the call succeeds or it fails, so the third call reaches 0 and saves exactly once;
    // for example, an unset elevation endpoint counts 3 to 2 at once, and the two callbacks take
    // it to 1 and then to 0.
    final int[] pending = {3};
    final Runnable done = () -> {
      if (--pending[0] == 0) {
        saveLocation(location);
      }
    };
    SharedPreferences prefs = SSApp.getInstance().getPrefs();
    // service gives null when the endpoint setting is empty, and that lookup then counts as
    // finished at once.
    TimeZoneService zones = service("timezone_endpoint", TimeZoneService.class);
    if (zones == null) {
      done.run();
    } else {
      // The key comes from the settings and is an empty string when none is stored.
      zones.getTimeZone(latLng.getLatitude(), latLng.getLongitude(), "json",
          prefs.getString("timezone_key", ""), new Callback<TimeZoneResponse>() {
            @Override public void success(TimeZoneResponse zone, Response response) {
              location.applyTimeZone(zone);
              done.run();
            }

            @Override public void failure(RetrofitError error) {
              done.run();
            }
          });
    }
    ElavationService heights = service("elevation_endpoint", ElavationService.class);
    if (heights == null) {
      done.run();
    } else {
      heights.getElevation(latLng, prefs.getString("elevation_key", ""),
          new Callback<BingElevationResponse>() {
            @Override public void success(BingElevationResponse height, Response response) {
              // Takes the first elevation of the first resource of the first resource set in the
              // response.
              location.setElevation(height.getResourceSets().get(0).getResources().get(0)
                  .getElevations().get(0));
              done.run();
            }

            @Override public void failure(RetrofitError error) {
              done.run();
            }
          });
    }
    GeocodingService places = service("geocoding_endpoint", GeocodingService.class);
    if (places == null) {
      done.run();
    } else {
      places.getDetails(latLng.getLatitude(), latLng.getLongitude(), new Callback<JsonObject>() {
        @Override public void success(JsonObject place, Response response) {
          // The placeholder is replaced only by a present, non-empty display_name.
          if (place.has("display_name") && !place.get("display_name").getAsString().isEmpty()) {
            location.setName(place.get("display_name").getAsString());
          }
          done.run();
        }

        @Override public void failure(RetrofitError error) {
          done.run();
        }
      });
    }
  }

  /** The web service at the endpoint a setting names, or null when none is set. */
  private <T> T service(String endpointKey, Class<T> type) {
    // A new RestAdapter is built on each call, from the endpoint stored in the settings at that
    // moment.
    String endpoint = SSApp.getInstance().getPrefs().getString(endpointKey, "");
    return endpoint.isEmpty() ? null
        : new RestAdapter.Builder().setEndpoint(endpoint).build().create(type);
  }

  /** Stores a location as the active one and shows its times. */
  public void saveLocation(Location location) {
    // Stores the row first and then marks it active; the write and the selection run in two
    // separate transactions.
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    realm.copyToRealm(location);
    realm.commitTransaction();
    activateLocation(location);
    // An open prayer screen recomputes its text for the new place in place; any other screen gives
    // way to zmanim.
    Fragment screen = getScreen();
    if (screen instanceof TfilaFragment) {
      ((TfilaFragment) screen).onLocationChanged();
    } else {
      openScreen(R.id.zmanim_menu);
    }
  }

  /** Makes a stored location the active one: it alone is marked selected. */
  public void activateLocation(Location location) {
    // The flag changes happen inside one write transaction because Realm allows changes to managed
    // objects only there; clearing the previous flag keeps a single selected row for onCreate to
    // find.
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    Location previous = SSApp.getInstance().getActiveLocation();
    if (previous != null) {
      previous.setSelected(false);
    }
    location.setSelected(true);
    realm.commitTransaction();
    // SSApp is updated only after the commit.
    SSApp.getInstance().setActiveLocation(location);
  }
}
