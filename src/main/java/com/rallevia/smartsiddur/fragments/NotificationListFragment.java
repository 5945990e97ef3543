/*
 * Shows the signed-in user's notifications in a RecyclerView, kept current by a Firebase Realtime
 * Database value listener on a "notifications" reference from LoginManager. Each data event
 * rebuilds the whole list from the snapshot's children, attaches each child's key, replaces the
 * notifications field and notifies the adapter. The adapter reads that field on every count and
 * bind. findCachedView memoizes view lookups, and the listener and the cache are both dropped in
 * onDestroyView.
 */
package com.rallevia.smartsiddur.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.Notification;
import com.rallevia.smartsiddur.util.LoginManager;
import com.rallevia.smartsiddur.views.NotificationView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Lists the notifications stored under the "notifications" node.
 */
public final class NotificationListFragment extends Fragment {

    /**
     * Created lazily and keyed by view id. It holds views of the current view only, so it is
     * cleared when that view is destroyed.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Starts as an empty, read-only list, so the count is 0 before the first snapshot. It is
     * replaced, never changed in place.
     */
    private List<Notification> notifications = CollectionsKt.emptyList();

    /** The list's database listener, removed with the view that shows it. */
    private DatabaseReference notificationsRef;
    /**
     * addValueEventListener returns the listener it was given; it is kept so that this same
     * listener can be removed later.
     */
    private ValueEventListener notificationsListener;

    /**
     * With no view or adapter, only the field changes, and the next adapter reads it when one is
     * set.
     */
    private void setNotifications(List<Notification> value) {
        this.notifications = value;
        RecyclerView list = (RecyclerView) this.findCachedView(R.id.notificationList);
        if (list != null) {
            RecyclerView.Adapter adapter = list.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = (RecyclerView) this.findCachedView(R.id.notificationList);
        list.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL,
                false));
        list.setAdapter(new NotificationAdapter());
        notificationsRef = LoginManager.getInstance().getUserRef("notifications");
        // Firebase calls this once with the current data and again after every change under the
        // node.
        notificationsListener = notificationsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Iterable<DataSnapshot> children = snapshot.getChildren();
                Collection<Notification> collection =
                        new ArrayList<>(CollectionsKt.collectionSizeOrDefault(children, 10));
                for (DataSnapshot child : children) {
                    Notification notification = child.getValue(Notification.class);
                    if (notification != null) {
                        notification.setKey(child.getKey());
                    }
                    // A child that maps to null ends the callback with a NullPointerException, so
                    // no partial list is published.
                    if (notification == null) {
                        throw new NullPointerException();
                    }
                    collection.add(notification);
                }
                // The cast holds because the collection is the ArrayList built above.
                setNotifications((List<Notification>) collection);
            }

            // Errors are ignored, and the list last published stays shown.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * With no view it returns null without caching. An id not found is cached as null, so it is
     * looked up again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onViewCreated having set the reference and the listener. Removing the listener
        // stops callbacks from updating a destroyed view.
        notificationsRef.removeEventListener(notificationsListener);
        this.clearViewCache();
    }

    /**
     * An inner class, so it always reads the fragment's current notifications field; replacing the
     * field and notifying is enough to refresh.
     */
    public final class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
        @Override
        public int getItemCount() {
            return notifications.size();
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // Each item view is created in code with the parent's context, not inflated.
            View view = new NotificationView(context);
            return new NotificationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, int position) {
            holder.getView().setNotificationSettings(notifications.get(position));
        }
    }

    public static final class NotificationViewHolder extends RecyclerView.ViewHolder {
        private final NotificationView view;

        public final NotificationView getView() {
            return this.view;
        }

        public NotificationViewHolder(View itemView) {
            super(itemView);
            // Item views are always NotificationView, created in onCreateViewHolder.
            this.view = (NotificationView) itemView;
        }
    }
}
