/*
 * Row view for one stored notification, showing its id, its time and an on/off switch.
 * setNotificationSettings fills the child views, which are found through a small id cache. The
 * switch listener acts only when the switch is turned off: it cancels the scheduled notification
 * and removes the user's database entry under notifications/ plus the key. Turning the switch on
 * changes nothing here.
 */
package com.rallevia.smartsiddur.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.util.LoginManager;
import com.rallevia.smartsiddur.util.NotificationScheduler;
import com.rallevia.smartsiddur.util.UiUtils;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class NotificationView extends RelativeLayout {
    /**
     * Maps view ids to views that have been found; an id that finds no view is stored as null and
     * looked up again on the next call.
     */
    private HashMap viewCache;
    private com.rallevia.smartsiddur.model.Notification notification;

    public final com.rallevia.smartsiddur.model.Notification getNotificationSettings() {
        return this.notification;
    }

    public final void setNotificationSettings(com.rallevia.smartsiddur.model.Notification value) {
        this.notification = value;
        if (value != null) {
            TextView notificationTitle = (TextView)this.findCachedView(R.id.notificationTitle);
            notificationTitle.setText(value.getId());
            TextView notificationTime = (TextView)this.findCachedView(R.id.notificationTime);
            // Shown as the app shows a time (06:05 on the 24 hour clock).
            notificationTime.setText(UiUtils.formatTime(new DateTime(2000, 1, 1, value.getHour(), value.getMinute(), DateTimeZone.UTC)));
            Switch notificationToggle = (Switch)this.findCachedView(R.id.notificationToggle);
            // Set with no notification held, so the switch listener changes nothing stored.
            this.notification = null;
            notificationToggle.setChecked(value.isActive());
            this.notification = value;
        }

    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view before the switch is looked up, so the cache is
        // filled with the inflated children.
        inflate(context, R.layout.view_notification, this);
        ((Switch)this.findCachedView(R.id.notificationToggle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only turning the switch off is handled; turning it on changes nothing stored or
                // scheduled.
                if (!isChecked) {
                    com.rallevia.smartsiddur.model.Notification settings = NotificationView.this.getNotificationSettings();
                    if (settings != null) {
                        // The scheduled notification is cancelled first and the database entry is
                        // removed afterwards; the result of the removal is ignored.
                        NotificationScheduler.INSTANCE.cancel(context, settings);
                    }

                    // remove the stored notification from the database
                    com.rallevia.smartsiddur.model.Notification current = NotificationView.this.getNotificationSettings();
                    LoginManager.companion.getInstance()
                            .getUserRef("notifications/" + (current != null ? current.getKey() : null))
                            .removeValue(NoOpCompletionListener.instance);
                }

            }
        });
    }

    /**
     * A view built in code gets no attributes and no default style.
     */
    public NotificationView(Context context) {
        this(context, null, 0);
    }

    // applies the default values of the omitted arguments
    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask drops attrs and bit 4 drops defStyleAttr, so mask 6 gives this(context,
        // null, 0).
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }


}
