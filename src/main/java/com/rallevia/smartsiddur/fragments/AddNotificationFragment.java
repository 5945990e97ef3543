/*
 * Shows a dialog where the user picks a time and saves it as a daily notification. The save button
 * shows the progress layout, builds a Notification from the TimePicker's hour and minute, and
 * writes it under a new child of the user's "notifications" reference from LoginManager. When that
 * write completes, the dialog schedules the notification locally through NotificationScheduler and
 * then dismisses itself. Views are looked up through findCachedView, whose map is emptied in
 * onDestroyView.
 */
package com.rallevia.smartsiddur.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.Notification;
import com.rallevia.smartsiddur.util.LoginManager;
import com.rallevia.smartsiddur.util.NotificationScheduler;

import java.util.HashMap;

public final class AddNotificationFragment extends DialogFragment {
    /**
     * Maps a view id (boxed Integer) to the View found for it; it is created on first lookup and
     * emptied when the view is destroyed.
     */
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.add_notification_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((Button) findCachedView(R.id.notificationSaveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The progress layout is never hidden again; the dialog is dismissed when the
                // write completes instead.
                AddNotificationFragment.this.findCachedView(R.id.progressLayout).setVisibility(View.VISIBLE);
                TimePicker timePicker = (TimePicker) AddNotificationFragment.this.findCachedView(R.id.notificationTime);
                final Notification notification = new Notification(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                // push() creates a new child key for each save, so saving the same time twice
                // stores two separate entries.
                LoginManager.getInstance().getUserRef("notifications").push().setValue(notification).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public final void onComplete(Task<Void> task) {
                        // Only a saved notification is scheduled. The callback can arrive after
                        // the fragment is detached, so a null context skips scheduling but the
                        // dialog is still dismissed.
                        Context context = AddNotificationFragment.this.getContext();
                        if (context != null && task.isSuccessful()) {
                            NotificationScheduler.INSTANCE.schedule(context, notification);
                        }
                        AddNotificationFragment.this.dismiss();
                    }
                });
            }
        });
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Returns the view with this id from the fragment's root, caching each lookup. It returns null
     * before the root view exists, and nothing is cached then. A null from findViewById is stored,
     * but it reads as absent, so that id is searched again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
