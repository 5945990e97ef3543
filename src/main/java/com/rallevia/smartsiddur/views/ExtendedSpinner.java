/*
 * Spinner that tells its listener whether each selection came from the user or from code. A touch
 * sets userTouched, and setSelectionInternal or setSendEvent can mark a change made in code to be
 * reported as user-initiated. The internal itemListener passes the OR of both flags and then
 * clears them.
 */
package com.rallevia.smartsiddur.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.lang.ref.WeakReference;

public class ExtendedSpinner extends Spinner {

    public interface OnSpinnerItemSelectedListener {
        void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id,
                boolean userInitiated);

        void onSpinnerNothingSelected(AdapterView<?> parent);
    }

    /**
     * Held weakly, so the spinner does not keep its listener alive; once the listener is
     * collected, events are dropped.
     */
    private WeakReference<OnSpinnerItemSelectedListener> callbackRef;
    private boolean userTouched;

    AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if ((callbackRef != null) && (callbackRef.get() != null)) {
                // A touch followed by a choice reports true, while setSelection(3, false) with no
                // touch pending reports false.
                callbackRef.get().onSpinnerItemSelected(parent, view, position, id, userTouched || sendEvent);
            }

            // Both flags are reset after each selection so that they apply to one event only.
            userTouched = false;
            sendEvent = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if ((callbackRef != null) && (callbackRef.get() != null)) {
                callbackRef.get().onSpinnerNothingSelected(parent);
            }
        }
    };
    private boolean sendEvent;

    public ExtendedSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The internal listener is installed once; the overload below only swaps the weak callback
        // and leaves this listener in place.
        setOnItemSelectedListener(itemListener);
    }

    public void setUserTouched(boolean userTouched) {
        this.userTouched = userTouched;
    }

    public void setOnItemSelectedListener(OnSpinnerItemSelectedListener callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch marks the next selection as user-made, even if that selection later comes from
        // code.
        userTouched = true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // Overridden so that a selection set in code is not reported as user-made unless a touch
        // is pending.
        setSelectionInternal(position, animate, false);
    }

    public void setSelectionInternal(int position, boolean animate, boolean sendEvent) {
        this.sendEvent = sendEvent;
        super.setSelection(position, animate);
    }

    public void setSendEvent(boolean sendEvent) {
        this.sendEvent = sendEvent;
    }
}
