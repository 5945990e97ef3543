/*
 * Chooses a system-bar hider by platform level and exposes show and hide on it. The constructor
 * picks the most specific HiderBase subclass the running SDK supports. Every hider keeps the same
 * mode and flags values and reports changes through notifyVisibility to the optional
 * VisibilityCallback. Before delegating, show and hide each remove any queued hideRunnable from
 * the main-thread handler.
 */
package com.rallevia.smartsiddur.util.immersive;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

public final class ToolbarAutoHider {

    /**
     * Fallback below Honeycomb that only toggles the window's FLAG_FULLSCREEN; in mode 0 its show
     * and hide do nothing, not even notify.
     */
    static class LegacyHider extends HiderBase {

        LegacyHider(Activity activity, int mode, int flags, VisibilityCallback callback) {
            super(activity, mode, flags, callback);

            // Bit 1 of flags lets the content extend under the status bar, and it is set once at
            // construction.
            if ((flags & 1) != 0) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            }
        }

        @Override
        void show() {
            if (mode > 0) {
                activity.getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                notifyVisibility(true);
            }
        }

        @Override
        void hide() {
            if (mode > 0) {
                activity.getWindow()
                        .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                notifyVisibility(false);
            }
        }
    }

    /**
     * Bound to the main looper, so anything it runs executes on the UI thread whichever thread
     * built this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HiderBase helper;
    private final Runnable hideRunnable = new HideRunnable();

    public ToolbarAutoHider(Activity activity, int mode, int flags) {
        this(activity, mode, flags, null);
    }

    public ToolbarAutoHider(Activity activity, int mode, int flags,
                            VisibilityCallback visibilityCallback) {
        // Checked from newest to oldest, so SDK 18 fails the KITKAT (19) test and gets a
        // JellyBeanHider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            helper = new KitKatHider(activity, mode, flags, visibilityCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            helper = new JellyBeanHider(activity, mode, flags, visibilityCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            helper = new IceCreamHider(activity, mode, flags, visibilityCallback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            helper = new HoneycombHider(activity, mode, flags, visibilityCallback);
        } else {
            helper = new LegacyHider(activity, mode, flags, visibilityCallback);
        }
    }

    public void show() {
        // A queued hide is dropped first so it cannot undo this show.
        cancelHide();
        helper.show();
    }

    public void hide() {
        cancelHide();
        helper.hide();
    }

    private void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }

    public interface VisibilityCallback {

        void onVisibilityChanged(boolean visible);
    }

    /**
     * State shared by every hider: mode is compared as a level from 0 to 3, flags is a bit set,
     * and visible mirrors the last notified state, starting as true.
     */
    abstract static class HiderBase {
        final int flags;

        final Activity activity;

        final VisibilityCallback callback;
        final int mode;

        boolean visible = true;

        HiderBase(Activity activity, int mode, int flags,
                  VisibilityCallback callback) {
            this.activity = activity;
            this.mode = mode;
            this.flags = flags;
            this.callback = callback;
        }

        abstract void hide();

        /**
         * The field is stored before the callback runs, so the callback already sees the new
         * state; a null callback is allowed.
         */
        void notifyVisibility(boolean visible) {
            this.visible = visible;
            if (callback != null) {
                callback.onVisibilityChanged(this.visible);
            }
        }

        abstract void show();
    }

    /**
     * Runs the outer hide, which first removes this same runnable from the handler.
     */
    private class HideRunnable implements Runnable {
        @Override
        public void run() {
            hide();
        }
    }
}
