package com.rallevia.smartsiddur.model.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.rallevia.smartsiddur.util.UiUtils;

/**
 * Scroll listener that reports when a view should be shown or hidden
 */
public abstract class ScrollVisibilityListener extends RecyclerView.OnScrollListener{

    // The distance moved since we started scrolling
    private int offset = 0;
    // A value indicating if we are shown right now
    private boolean shown = true;
    // The maximum offset, taken from the action bar height
    private int maxOffset;

    // The total vertical distance scrolled
    private int totalScrollY;


    /**
     * The action bar height is read once here. All show and hide thresholds are measured against
     * it, so a later change in bar height is not picked up.
     */
    public ScrollVisibilityListener(Context context) {
        this.maxOffset = UiUtils.getActionBarHeight(context);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // When scrolling stops, decide whether to show or hide depending on how far the user scrolled.
        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Near the top of the list, within one bar height of total scroll, the view is always
            // shown, whatever the offset.
            if(totalScrollY < maxOffset){
                show();
            }else {
                if (shown) {
                    // While shown, a drift of more than 10 pixels toward hidden is enough to hide
                    // it. Otherwise the view snaps back to shown.
                    if (offset > 10) hide();
                    else show();
                } else {
                    // While hidden, the view reappears only after scrolling back more than 70
                    // pixels. For example, with maxOffset 56 and offset 30, 56 - 30 = 26, so the
                    // view stays hidden.
                    if (maxOffset - offset > 70) show();
                    else hide();
                }
            }
        }
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Clamping happens before reporting, so listeners only ever see a value from 0 to
        // maxOffset. The value reported is the one from before this event's dy is applied.
        clampOffset();
        onOffsetChanged(offset);

        // If we are scrolling back up, or if we can scroll further down
        // then alter the current offset value
        if((offset < maxOffset && dy > 0) || (offset > 0 && dy < 0)) {
            offset += dy;
        }
        // A negative total is reset to zero without adding this dy. The next event then counts up
        // again from zero.
        if(totalScrollY < 0){
            totalScrollY = 0;
        }else {
            totalScrollY += dy;
        }
    }

    private void clampOffset() {
        // Make our values bounded
        if(offset > maxOffset) {
            offset = maxOffset;
        }else if(offset < 0) {
            offset = 0;
        }
    }

    private void show() {
        // Trigger the show event and reset the offset
        if(offset >= 0) {
            onShow();
            offset = 0;
        }
        shown = true;
    }

    private void hide() {
        // Trigger the hide event and move the offset to its maximum
        if(offset <= maxOffset) {
            onHide();
            offset = maxOffset;
        }

        shown = false;
    }

    /**
     * @param offset the current offset, between 0 and the maximum value.
     */
    public abstract void onOffsetChanged(int offset);

    /**
     * Event is triggered when the view should be hidden
     */
    public abstract void onHide();

    /**
     * Event is triggered when the view should be shown
     */
    public abstract void onShow();
}
