/*
 * Spinner that separates selections the user makes from the popup from those set in code.
 * performClick raises userClicked and tells every SelectionListener that the popup opened. The
 * listener installed at construction forwards each selection to the ordinary listener. While
 * userClicked is set, it also forwards the selection to the SelectionListeners and then clears the
 * flag.
 */
package com.rallevia.smartsiddur.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SelectSpinner extends Spinner {

    public interface SelectionListener {
        void onPopupOpened();

        void onItemSelectedByUser(AdapterView<?> parent, View view, int position, long id);
    }

    private boolean userClicked = false;
    private List<SelectionListener> listeners;

    private AdapterView.OnItemSelectedListener itemSelectedListener;

    public SelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        installItemListener();
    }

    private void installItemListener() {
        // Calls super directly because the override below only stores a listener, and this
        // internal one must be the listener the spinner really holds.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                }
                if (userClicked && (listeners != null)) {
                    // propagate to own listeners
                    for (SelectionListener listener : listeners) {
                        listener.onItemSelectedByUser(parent, view, position, id);
                    }
                    // Cleared only when listeners exist, so with no SelectionListener added the
                    // flag stays set.
                    userClicked = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onNothingSelected(parent);
                }
                // not propagated to own listeners
            }
        });
    }

    public void addSelectionListener(SelectionListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // Stored rather than installed, so the internal listener stays in place and forwards
        // events to this one.
        itemSelectedListener = listener;
    }

    @Override
    public boolean performClick() {
        // we expect this to be called only when user clicks the spinner to open the popup
        userClicked = true;
        // propagate
        if (listeners != null) {
            // Listeners hear of the popup before super.performClick opens it.
            for (SelectionListener listener : listeners) {
                listener.onPopupOpened();
            }
        }
        return super.performClick();
    }
}
