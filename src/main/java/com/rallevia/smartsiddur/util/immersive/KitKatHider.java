/*
 * Adds an immersive flag to the Jelly Bean hide flags, only when mode is 3.
 */
package com.rallevia.smartsiddur.util.immersive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.rallevia.smartsiddur.util.immersive.ToolbarAutoHider.VisibilityCallback;

@TargetApi(Build.VERSION_CODES.KITKAT)
    /* package */
class KitKatHider extends JellyBeanHider {

    KitKatHider(Activity activity, int mode, int flags,
                VisibilityCallback callback) {
        super(activity, mode, flags, callback);
    }

    @Override
    protected int getHideFlags() {
        int flags = super.getHideFlags();

        if (mode == 3) {
            // Bit 2 of the constructor flags selects IMMERSIVE_STICKY, where bars swiped into view
            // hide again by themselves; without that bit plain IMMERSIVE is used.
            flags |= ((this.flags & 2) != 0)
                    ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        return flags;
    }
}
