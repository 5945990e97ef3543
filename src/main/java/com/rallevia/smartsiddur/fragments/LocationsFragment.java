/*
 * Lists the locations stored in Realm and edits them from row buttons. Each LocationViewHolder
 * reports taps with its adapter position, and the fragment maps that position into the same query
 * results that the adapter reads. Making a row active goes through MainActivity.activateLocation,
 * while deletes and the Israel flag are written here in their own Realm transactions.
 */
package com.rallevia.smartsiddur.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallevia.smartsiddur.MainActivity;
import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.Location;
import com.rallevia.smartsiddur.views.LocationViewHolder;

import io.realm.Realm;
import io.realm.RealmResults;

/** The stored locations: bookmark makes one active, delete removes it, the switch sets Israel. */
public class LocationsFragment extends Fragment implements LocationViewHolder.LocationRowListener {
  /**
   * Opened when the fragment is constructed and used for every write below.
   */
  private final Realm realm = Realm.getDefaultInstance();
  /**
   * Live query results, so a delete shows in size() and get() without querying again.
   */
  private final RealmResults<Location> locations = realm.where(Location.class).findAll();
  private RecyclerView list;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    list = new RecyclerView(inflater.getContext());
    list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
    list.setAdapter(new RecyclerView.Adapter<LocationViewHolder>() {
      @Override public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocationViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.location_row, parent, false));
      }

      @Override public void onBindViewHolder(LocationViewHolder holder, int position) {
        holder.bind(locations.get(position), LocationsFragment.this);
      }

      @Override public int getItemCount() {
        return locations.size();
      }
    });
    return list;
  }

  @Override
  public void onBookmarkClicked(int pos) {
    // A row that is leaving the adapter reports NO_POSITION, and the tap is dropped.
    if (pos == RecyclerView.NO_POSITION) {
      return;
    }
    ((MainActivity) getActivity()).activateLocation(locations.get(pos));
    // Both the old and the new active row change, so the whole list is redrawn.
    list.getAdapter().notifyDataSetChanged();
  }

  @Override
  public void onDeleteClicked(int pos) {
    if (pos == RecyclerView.NO_POSITION) {
      return;
    }
    realm.beginTransaction();
    locations.get(pos).deleteFromRealm();
    realm.commitTransaction();
    // The results already lack the row, so only the removal is signalled and the rows below shift
    // up.
    list.getAdapter().notifyItemRemoved(pos);
  }

  @Override
  public void onIsraelToggled(int pos, boolean checked) {
    // a switch set to the value already stored has nothing to write
    if (pos == RecyclerView.NO_POSITION || locations.get(pos).isInIsrael() == checked) {
      return;
    }
    // Changes to a stored row must be made inside a write transaction.
    realm.beginTransaction();
    locations.get(pos).setInIsrael(checked);
    realm.commitTransaction();
  }
}
