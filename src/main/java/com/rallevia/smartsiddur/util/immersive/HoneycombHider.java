/*
 * Dims or restores the system bars through the window's decor view and keeps the action bar and
 * the window's fullscreen flag in step with what the system reports. hide and show only set
 * visibility flags; the state change arrives later through onSystemUiVisibilityChange, which tests
 * the reported bits against getVisibilityMask and then runs hideSystemUi or showSystemUi.
 * Subclasses change the behaviour by overriding the three flag getters and the two UI methods.
 */
package com.rallevia.smartsiddur.util.immersive;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.rallevia.smartsiddur.util.immersive.ToolbarAutoHider.HiderBase;
import com.rallevia.smartsiddur.util.immersive.ToolbarAutoHider.VisibilityCallback;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class HoneycombHider extends HiderBase implements
        View.OnSystemUiVisibilityChangeListener {

    final View decorView;

    HoneycombHider(Activity activity, int mode, int flags,
                   VisibilityCallback callback) {
        super(activity, mode, flags, callback);
        decorView = activity.getWindow().getDecorView();
        // Registered here so that every later flag change, including ones the system makes by
        // itself, reaches this object.
        decorView.setOnSystemUiVisibilityChangeListener(this);
    }

    @Override
    void hide() {
        decorView.setSystemUiVisibility(getHideFlags());
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // A set mask bit means hidden: with LOW_PROFILE as the mask, a reported LOW_PROFILE runs
        // hideSystemUi and a reported 0 runs showSystemUi.
        if ((visibility & getVisibilityMask()) != 0) {
            hideSystemUi();
        } else {
            showSystemUi();
        }
    }

    @Override
    void show() {
        decorView.setSystemUiVisibility(getShowFlags());
    }

    protected void hideSystemUi() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Added only after the system has confirmed the hide, so the status bar follows the
        // low-profile state.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        notifyVisibility(false);

    }

    protected void showSystemUi() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        notifyVisibility(true);
    }

    protected int getHideFlags() {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    protected int getShowFlags() {
        return View.SYSTEM_UI_FLAG_VISIBLE;
    }

    protected int getVisibilityMask() {
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

}
