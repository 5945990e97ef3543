package com.rallevia.smartsiddur.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/** Silences the phone while a prayer screen is open, and gives the ringer back afterwards. */
public class SilentDialogSettings {

  public static class Ringer {
    private static final String KEY = "ringer_before_prayer";

    /** Silences the ringer, remembering its mode for restoreRinger. */
    public static void setSilent(Activity activity) {
      AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
      // Only a ringer that is not already silent is saved. So restoreRinger never unsilences a
      // phone the user had silenced, and a second call keeps the first saved mode.
      if (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
        SSApp.getInstance().getPrefs().edit().putInt(KEY, audio.getRingerMode()).apply();
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
      }
    }

    /** Puts back the ringer mode that setSilent took away, if it took one. */
    public static void restoreRinger(Context context) {
      // -1 means nothing was saved. The key is removed after use, so a second restore does
      // nothing.
      int mode = SSApp.getInstance().getPrefs().getInt(KEY, -1);
      if (mode != -1) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
        SSApp.getInstance().getPrefs().edit().remove(KEY).apply();
      }
    }
  }
}
