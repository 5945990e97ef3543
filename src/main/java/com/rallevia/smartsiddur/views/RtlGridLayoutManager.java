/*
 * Grid layout manager whose right-to-left setting follows the app's own locale, not the view's
 * layout direction.
 */
package com.rallevia.smartsiddur.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

import com.rallevia.smartsiddur.util.SSApp;

public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    protected boolean isLayoutRTL() {
        // Only the language code "iw" counts as right-to-left; every other language lays out left
        // to right.
        return SSApp.getInstance().getLocale().getLanguage().equals("iw");
    }
}
