/*
 * From mode 1 upward, adds status-bar hiding and stable full-screen layout flags to the navigation
 * hiding, and no longer toggles the window's fullscreen flag. showSystemUi and hideSystemUi still
 * notify the callback, but they touch the action bar only in mode 0.
 */
package com.rallevia.smartsiddur.util.immersive;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.rallevia.smartsiddur.util.immersive.ToolbarAutoHider.VisibilityCallback;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class JellyBeanHider extends IceCreamHider {

    JellyBeanHider(Activity activity, int mode, int flags,
                   VisibilityCallback callback) {
        super(activity, mode, flags, callback);
    }

    @Override
    protected int getShowFlags() {
        int flags = super.getShowFlags();

        // keep the layout stable and drawn behind the status bar
        if (mode >= 1) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        return flags;
    }

    @Override
    protected int getHideFlags() {
        int flags = super.getHideFlags();

        // hide status bar
        if (mode >= 1) {
            // For mode 2 the parent already returns HIDE_NAVIGATION with LOW_PROFILE, so the
            // result is those two plus FULLSCREEN, both layout flags and the
            // LAYOUT_HIDE_NAVIGATION added below.
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            if (mode >= 2) {
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }

        return flags;
    }

    @Override
    protected void showSystemUi() {
        // only the activity's own action bar is toggled here, and only in the default mode
        if (mode == 0) {
            ActionBar ab = activity.getActionBar();
            if (ab != null) {
                ab.show();
            }
        }
        notifyVisibility(true);
    }

    @Override
    protected void hideSystemUi() {
        // Same rule as showSystemUi: from mode 1 the action bar is left alone and only the
        // callback hears of the change.
        if (mode == 0) {
            ActionBar ab = activity.getActionBar();
            if (ab != null) {
                ab.hide();
            }
        }
        notifyVisibility(false);
    }
}
