/*
 * Adds navigation-bar hiding to the Honeycomb behaviour when mode is 2 or more; below that it
 * keeps the low-profile flags.
 */
package com.rallevia.smartsiddur.util.immersive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.rallevia.smartsiddur.util.immersive.ToolbarAutoHider.VisibilityCallback;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class IceCreamHider extends HoneycombHider {

    IceCreamHider(Activity activity, int mode, int flags,
                  VisibilityCallback callback) {
        super(activity, mode, flags, callback);
    }

    @Override
    protected int getVisibilityMask() {
        // From mode 2 the hidden state is read from HIDE_NAVIGATION, which the system clears on a
        // user touch, so a touch is reported as the bars being shown.
        return mode >= 2 ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    @Override
    protected int getHideFlags() {
        return mode >= 2 ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE : View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    @Override
    protected int getShowFlags() {
        return View.SYSTEM_UI_FLAG_VISIBLE;
    }
}
