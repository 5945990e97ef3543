package com.rallevia.smartsiddur.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.rallevia.smartsiddur.model.Location;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * The application: settings (the default SharedPreferences), the app's date with its Jewish and
 * civil views, the active location, fonts and analytics hooks.
 */
public class SSApp extends Application {
  /**
   * This is set in onCreate and is null before then, so callers of getInstance must run after the
   * Application is created.
   */
  private static SSApp instance;

  /**
   * Stored by name under "nusach". Renaming a constant makes valueOf throw on a saved value; the
   * same holds for every enum below that is read with valueOf.
   */
  public enum Nusach { EDOT, SFARAD, ASHKENAZ, CHABAD }

  /** Congregation, cantor, alone. */
  public enum TfilaMode { REGULAR, CHAZAN, YAHID }

  /** The kind of kaddish. */
  public enum KadishType { YEHE, HATZI, TITKABAL, DERABANAN }

  public enum PrayerType { SHACHARIT, MINCHA, ARVIT }

  /** Parcels store the ordinal: keep exactly these three in this order. */
  public enum BrachaMode { MEZONOT, GEFEN, FRUITS }

  public enum Theme { DARK, LIGHT }

  /** The prayer fonts; the spinner position is the ordinal. */
  public enum FontType {
    FONT1("fonts/SiddurFont1.ttf"),
    FONT2("fonts/SiddurFont2.ttf"),
    FONT3("fonts/SiddurFont3.ttf"),
    FONT4("fonts/SiddurFont4.ttf");

    /**
     * The asset path loadTypeface opens; createFromAsset fails if no such file is in the assets.
     */
    private final String file;

    FontType(String file) {
      this.file = file;
    }
  }

  /** Nightfall opinions. */
  public enum TzetOpinion { GRA, BAAL_HATANIA, CHAZON_ISH, HARAV_OVADIA, RABENU_TAM }

  /** Silencing the phone on a prayer screen. */
  public enum SilentMode { NEVER, ASK, ALWAYS }

  private DateTime date;
  private JewishDate jewishDate;
  private ZmanimDay civilDate;
  private HebrewDateFormatter hebrewDateFormatter;
  private Location activeLocation;
  /**
   * Holds one Typeface per font for the life of the process, filled on first use.
   */
  private final Map<FontType, Typeface> fonts = new EnumMap<>(FontType.class);
  private Typeface awesomeFont;
  private AppEventsLogger appEvents;
  /**
   * update and forceUpdate live only in memory, so a new process starts with both false.
   */
  private boolean update;
  private boolean forceUpdate;

  public static SSApp getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    // Initialised here, before anything can ask getAppEvents for a logger.
    FacebookSdk.sdkInitialize(this);
  }

  public SharedPreferences getPrefs() {
    return PreferenceManager.getDefaultSharedPreferences(this);
  }

  public Context getContext() {
    return this;
  }

  // the app's date

  public DateTime getDate() {
    // Computed once and kept until setDate or setActiveLocation replaces it; the app's date does
    // not follow the clock on its own.
    if (date == null) {
      date = computeDate();
    }
    return date;
  }

  /** Sets the app's date; its Jewish and civil views are rebuilt on the next call. */
  public void setDate(DateTime date) {
    this.date = date;
    // The views are cleared, not rebuilt: getJewishDate and getCivilDate build them from the new
    // date on their next call.
    jewishDate = null;
    civilDate = null;
  }

  /** The date the app should show now: the current moment in the location's zone. */
  public DateTime computeDate() {
    return getCurrentDateTime();
  }

  /** Now, in the active location's zone. */
  public DateTime getCurrentDateTime() {
    return UiUtils.toAppZone(DateTime.now());
  }

  public JewishDate getJewishDate() {
    if (jewishDate == null) {
      jewishDate = new JewishDate(getDate().toDate());
    }
    return jewishDate;
  }

  /** The app's day with its zmanim; needs an active location. */
  public ZmanimDay getCivilDate() {
    if (civilDate == null) {
      civilDate = new ZmanimDay(getDate().toDate());
    }
    return civilDate;
  }

  /** A formatter that writes Hebrew. */
  public HebrewDateFormatter getHebrewDateFormatter() {
    if (hebrewDateFormatter == null) {
      hebrewDateFormatter = new HebrewDateFormatter();
      hebrewDateFormatter.setHebrewFormat(true);
    }
    return hebrewDateFormatter;
  }

  public Location getActiveLocation() {
    return activeLocation;
  }

  /** Called by the location screens; the date's views follow the new place. */
  public void setActiveLocation(Location location) {
    // The location is set before computeDate, which takes its zone from the active location; the
    // other order would keep the old zone.
    activeLocation = location;
    setDate(computeDate());
  }

  public Locale getLocale() {
    // The first of the configuration's locales. Configuration.getLocales needs API 24.
    return getResources().getConfiguration().getLocales().get(0);
  }

  /** Applies the app locale to the resources, as the screens expect before they build views. */
  public void applyLocale() {
    // Also set as the JVM default, so formatting without an explicit locale follows the app.
    Locale.setDefault(getLocale());
    Configuration configuration = new Configuration(getResources().getConfiguration());
    configuration.setLocale(getLocale());
    getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
  }

  // settings

  public Nusach getNusach() {
    return Nusach.valueOf(getPrefs().getString("nusach", Nusach.SFARAD.name()));
  }

  public TfilaMode getTfilaMode() {
    return TfilaMode.valueOf(getPrefs().getString("tfila_mode", TfilaMode.REGULAR.name()));
  }

  public void setTfilaMode(TfilaMode mode) {
    getPrefs().edit().putString("tfila_mode", mode.name()).apply();
  }

  public boolean isAvel() {
    return getPrefs().getBoolean("avel", false);
  }

  public void setAvel(boolean avel) {
    getPrefs().edit().putBoolean("avel", avel).apply();
  }

  public boolean isNoTahanun() {
    return getPrefs().getBoolean("no_tahanun", false);
  }

  public void setNoTahanun(boolean noTahanun) {
    getPrefs().edit().putBoolean("no_tahanun", noTahanun).apply();
  }

  /** The user keeps the modern Israeli days. */
  public boolean isMizrochnik() {
    return getPrefs().getBoolean("mizrochnik", false);
  }

  public void setMizrochnik(boolean mizrochnik) {
    getPrefs().edit().putBoolean("mizrochnik", mizrochnik).apply();
  }

  public boolean isVanenu() {
    return getPrefs().getBoolean("vanenu", false);
  }

  public String getSick() {
    return getPrefs().getString("sick", "");
  }

  public String getPasuk() {
    return getPrefs().getString("pasuk", "");
  }

  /** Show zman rows inside the prayers. */
  public boolean isZman() {
    return getPrefs().getBoolean("zman", true);
  }

  public SilentMode getSilentMode() {
    return SilentMode.valueOf(getPrefs().getString("silent_mode", SilentMode.NEVER.name()));
  }

  public boolean isPort() {
    return getPrefs().getBoolean("port", false);
  }

  public boolean isAwake() {
    return getPrefs().getBoolean("awake", false);
  }

  public boolean isLongPress() {
    return getPrefs().getBoolean("long_press", false);
  }

  public boolean isTrack() {
    return getPrefs().getBoolean("track", true);
  }

  public boolean isShowTitles() {
    return getPrefs().getBoolean("show_titles", false);
  }

  public void setShowTitles(boolean showTitles) {
    getPrefs().edit().putBoolean("show_titles", showTitles).apply();
  }

  public Theme getAppTheme() {
    return Theme.valueOf(getPrefs().getString("theme", Theme.LIGHT.name()));
  }

  public void setTheme(Theme theme) {
    getPrefs().edit().putString("theme", theme.name()).apply();
  }

  public FontType getFontType() {
    return FontType.valueOf(getPrefs().getString("font_type", FontType.FONT1.name()));
  }

  public void setFontType(FontType fontType) {
    getPrefs().edit().putString("font_type", fontType.name()).apply();
  }

  /** Prayer text size in sp. */
  public float getFontSize() {
    // 22 sp when never set.
    return getPrefs().getFloat("font_size", 22);
  }

  public void setFontSize(float fontSize) {
    getPrefs().edit().putFloat("font_size", fontSize).apply();
  }

  /** Auto-scroll pixels per tick. */
  public int getScrollValue() {
    return getPrefs().getInt("scroll_value", 10);
  }

  public void addScrollValue(int delta) {
    // Adds delta to the stored value, which is 10 when never set.
    getPrefs().edit().putInt("scroll_value", getScrollValue() + delta).apply();
  }

  /** 0: 90 minutes, 1: 72 minutes, else 16.1 degrees. */
  public int getDawn() {
    // Kept as a string, so it is parsed, as are the numeric settings below. A stored non-number
    // throws NumberFormatException.
    return Integer.parseInt(getPrefs().getString("dawn", "0"));
  }

  /** 0: sunrise, else sea-level sunrise. */
  public int getSunriseMode() {
    return Integer.parseInt(getPrefs().getString("sunrise_mode", "0"));
  }

  /** The halachic hours: 0 Magen Avraham, 1 GRA. */
  public int getZamnKlali() {
    // The default of 1 is GRA.
    return Integer.parseInt(getPrefs().getString("zman_klali", "1"));
  }

  public TzetOpinion getTzetOpinion() {
    return TzetOpinion.valueOf(getPrefs().getString("tzet_opinion", TzetOpinion.GRA.name()));
  }

  /** Candle lighting, minutes before sunset. */
  public double getShabbatStart() {
    return Double.parseDouble(getPrefs().getString("shabbat_start", "18"));
  }

  /** 0, 2, 3: sunset plus 20, 40, 72 halachic minutes; else a fixed nightfall. */
  public int getShabbatEnds() {
    // The default of 1 is none of 0, 2 or 3, so it means the fixed nightfall.
    return Integer.parseInt(getPrefs().getString("shabbat_ends", "1"));
  }

  public boolean is24Hours() {
    return getPrefs().getBoolean("is_24_hours", true);
  }

  // purchase, push flags, analytics

  /** Paid: the signed-in user's package has been loaded (LoginManager); nothing else sets it. */
  public boolean isPaid() {
    // Asked of LoginManager on each call; SSApp keeps no paid flag of its own.
    return LoginManager.getInstance().hasPackage();
  }

  /** Show ads. */
  public boolean isNotPaid() {
    return !isPaid();
  }

  public boolean isUpdate() {
    return update;
  }

  public void setUpdate(boolean update) {
    this.update = update;
  }

  public boolean isForceUpdate() {
    return forceUpdate;
  }

  public void setForceUpdate(boolean forceUpdate) {
    this.forceUpdate = forceUpdate;
  }

  public AppEventsLogger getAppEvents() {
    if (appEvents == null) {
      appEvents = AppEventsLogger.newLogger(this);
    }
    return appEvents;
  }

  /** Device and app facts for analytics user properties. */
  public Map<String, String> getDebugInfo() {
    // LinkedHashMap keeps the properties in the order they are put.
    Map<String, String> info = new LinkedHashMap<>();
    info.put("device_model", Build.MODEL);
    info.put("android_version", Build.VERSION.RELEASE);
    try {
      // This asks for the app's own package; if that is not found, app_version is an empty string.
      info.put("app_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
    } catch (PackageManager.NameNotFoundException e) {
      info.put("app_version", "");
    }
    return info;
  }

  // fonts

  public Typeface loadTypeface(FontType fontType) {
    Typeface typeface = fonts.get(fontType);
    if (typeface == null) {
      // Loaded from assets once per font; later calls return the cached Typeface.
      typeface = Typeface.createFromAsset(getAssets(), fontType.file);
      fonts.put(fontType, typeface);
    }
    return typeface;
  }

  /** The prayer font chosen in the settings. */
  public Typeface getFont() {
    return loadTypeface(getFontType());
  }

  public Typeface getAwesomeFont() {
    if (awesomeFont == null) {
      awesomeFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome.ttf");
    }
    return awesomeFont;
  }
}
