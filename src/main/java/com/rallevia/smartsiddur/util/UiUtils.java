package com.rallevia.smartsiddur.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.Location;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Time, size and Parcel helpers. The app's time zone is the active location's.
 */
public class UiUtils {

  private static DateTimeZone appZone() {
    Location location = SSApp.getInstance().getActiveLocation();
    // With no active location, the device's default zone is used.
    return location == null ? DateTimeZone.getDefault() : location.getDateTimeZone();
  }

  /** A library time (an instant) as a time in the app's zone. */
  public static DateTime toAppDateTime(Date date) {
    return new DateTime(date, appZone());
  }

  public static DateTime toAppZone(DateTime dateTime) {
    return dateTime.withZone(appZone());
  }

  /** Hours and minutes, on the 12 or 24 hour clock as set. */
  public static String formatTime(DateTime time) {
    return formatTime(time, SSApp.getInstance().is24Hours());
  }

  public static String formatTime(DateTime time, boolean is24Hours) {
    return time.toString(is24Hours ? "HH:mm" : "h:mm a", SSApp.getInstance().getLocale());
  }

  /**
   * The KosherJava month (Nisan 1 ... Adar II 13) shown at a 1-based position of the calendar's
   * month pager, which runs from Tishrei through Elul.
   */
  public static int getJewishMonth(int position, int jewishYear) {
    int months = JewishDate.isLeapYear(jewishYear) ? 13 : 12;
    // Pager position 1 is Tishrei (7). In a 12-month year, 6 is Adar (12), 7 Nisan (1) and 12 Elul
    // (6); in a leap year, 7 is Adar II (13) and 8 Nisan.
    return (position + 5) % months + 1;
  }

  public static int dpToPixels(Context context, int dp) {
    // Rounded to whole pixels, while dpToPx keeps the fraction: 10 dp at density 2.625 is 26 here
    // and 26.25 there.
    return Math.round(dp * context.getResources().getDisplayMetrics().density);
  }

  public static float dpToPx(float dp) {
    return dp * SSApp.getInstance().getResources().getDisplayMetrics().density;
  }

  public static int getStatusBarHeight(Activity activity) {
    int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
    // getIdentifier returns 0 when the platform has no such dimen, and then the height is 0.
    return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
  }

  public static int getActionBarHeight(Context context) {
    TypedValue value = new TypedValue();
    if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
      return TypedValue.complexToDimensionPixelSize(value.data,
          context.getResources().getDisplayMetrics());
    }
    // With no actionBarSize in the theme, the height is 0.
    return 0;
  }

  /** The text drawn in a bitmap just large enough for it; textSize is in dp. */
  public static Bitmap createTextBitmap(String text, float textSize, int color) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(dpToPx(textSize));
    paint.setColor(color);
    paint.setTextAlign(Paint.Align.LEFT);
    Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);
    // createBitmap rejects a zero width or height, so empty text still gets a 1x1 bitmap.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width()), Math.max(1, bounds.height()),
        Bitmap.Config.ARGB_8888);
    // The bounds are relative to the baseline, with top negative. Shifting by -left and -top puts
    // the glyphs' top-left at the bitmap's corner.
    new Canvas(bitmap).drawText(text, -bounds.left, -bounds.top, paint);
    return bitmap;
  }

  /** Writes a map's size, then each key and value, in iteration order. */
  public static <K extends Serializable, V extends Serializable> void writeSerializableMap(
      Parcel out, int flags, Map<K, V> map) {
    // The count goes first, so the reader knows how many pairs follow.
    out.writeInt(map.size());
    for (Map.Entry<K, V> entry : map.entrySet()) {
      out.writeSerializable(entry.getKey());
      out.writeSerializable(entry.getValue());
    }
  }

  /** Reads what writeSerializableMap wrote, in the same order. */
  public static <K, V> LinkedHashMap<K, V> readSerializableMap(Parcel in, Class<K> keyClass,
      Class<V> valueClass) {
    int size = in.readInt();
    LinkedHashMap<K, V> map = new LinkedHashMap<>();
    for (int i = 0; i < size; i++) {
      // Key before value, as written. cast throws ClassCastException when a read object is not of
      // the given class.
      map.put(keyClass.cast(in.readSerializable()), valueClass.cast(in.readSerializable()));
    }
    return map;
  }

  /** Asks whether to silence the phone for the prayer; yes silences it. */
  public static void showSilentModeDialog(final Activity activity) {
    // No only closes the dialog; nothing is stored either way.
    new AlertDialog.Builder(activity)
        .setMessage(R.string.silent_mode_question)
        .setPositiveButton(R.string.yes,
            (dialog, which) -> SilentDialogSettings.Ringer.setSilent(activity))
        .setNegativeButton(R.string.no, null)
        .show();
  }
}
