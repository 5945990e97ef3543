/*
 * Holds the views of one saved-location row and fills them from a Location. The constructor finds
 * the child views once and wires the bookmark button, the delete button and the Israel switch to
 * the current LocationRowListener, passing the adapter position. bind writes the name,
 * coordinates, elevation and time zone text. A null location shows only a not-available name and
 * hides the rest.
 */
package com.rallevia.smartsiddur.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.Location;
import com.rallevia.smartsiddur.util.SSApp;

import java.text.DecimalFormat;

public class LocationViewHolder extends RecyclerView.ViewHolder {
    /**
     * Always three decimals: 34.78 gives "34.780" and 0.5 gives "0.500".
     */
    private DecimalFormat coordinateFormat = new DecimalFormat("0.000");

    TextView nameView, latLngView, elevationView, timezoneView;
    Button deleteButton, bookmarkButton;
    Switch israelToggle;

    public interface LocationRowListener {
        void onBookmarkClicked(int pos);

        void onDeleteClicked(int pos);

        void onIsraelToggled(int pos, boolean checked);
    }

    /**
     * Null between binds and while bind sets the switch, and each callback checks it before use.
     */
    private LocationRowListener listener;

    public LocationViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.location_details_name);
        latLngView = (TextView) itemView.findViewById(R.id.location_details_lat_lng);
        elevationView = (TextView) itemView.findViewById(R.id.location_details_elevation);
        timezoneView = (TextView) itemView.findViewById(R.id.location_details_timezone);
        deleteButton = (Button) itemView.findViewById(R.id.location_action_delete);
        bookmarkButton = (Button) itemView.findViewById(R.id.location_action_bookmark);
        israelToggle = (Switch) itemView.findViewById(R.id.is_in_israel_toggle);

        // forward row actions to the listener
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, so it reflects any move in the adapter
                    // since bind.
                    listener.onBookmarkClicked(getAdapterPosition());
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClicked(getAdapterPosition());
                }
            }
        });

        israelToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onIsraelToggled(getAdapterPosition(), isChecked);
                }
            }
        });
    }

    public void bind(Location loc, LocationRowListener listener) {
        // This early return leaves the listener that was set by the last non-null bind.
        if (loc == null) {
            nameView.setText(R.string.not_available);
            // hide other views
            latLngView.setVisibility(View.GONE);
            elevationView.setVisibility(View.GONE);
            timezoneView.setVisibility(View.GONE);
            israelToggle.setVisibility(View.GONE);
            bookmarkButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            return;
        }

        // Assigned after setChecked below, so setting the toggle while binding reports no change.
        this.listener = null;
        nameView.setText(loc.getName());
        nameView.setSelected(true); // for marque to work
        // Each coordinate goes through coordinateFormat, so 31.7683 shows as 31.768 inside the
        // loc_lat_lang string.
        latLngView.setText(SSApp.getInstance().getString(R.string.loc_lat_lang,
                coordinateFormat.format(loc.getLatitude()),
                coordinateFormat.format(loc.getLongitude())));
        // Elevation is printed as its raw value, with no unit and no rounding.
        elevationView.setText( String.valueOf(loc.getElevation()));
        // The zone name is taken for the app's date and locale, so the same zone can read as its
        // standard name or its summer name.
        String tz = loc.getDateTimeZone()
                .getName(SSApp.getInstance().getDate().getMillis(), SSApp.getInstance().getLocale());
        // Daylight saving is checked for the app's date, as the zone name above.
        if (loc.getDateTimeZone().toTimeZone().inDaylightTime(SSApp.getInstance().getDate().toDate())) {
            tz += ", " + SSApp.getInstance().getString(R.string.loc_daylight);
        }
        timezoneView.setText(tz);
        israelToggle.setChecked(loc.isInIsrael());
        // The visibility reset below matters because a recycled holder may last have been bound to
        // null.
        this.listener = listener;

        // show other views
        latLngView.setVisibility(View.VISIBLE);
        elevationView.setVisibility(View.VISIBLE);
        timezoneView.setVisibility(View.VISIBLE);
        israelToggle.setVisibility(View.VISIBLE);
        bookmarkButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
    }
}
