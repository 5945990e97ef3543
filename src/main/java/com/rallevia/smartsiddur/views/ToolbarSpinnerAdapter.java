/*
 * Adapts an ordered map of integer ids to labels for a spinner. setItems copies the map and splits
 * it into parallel id and label lists in the map's iteration order, so a position means the same
 * entry in all three. The closed spinner and its dropdown use different layouts, and each view is
 * tagged with its kind so a view inflated for one is not reused for the other.
 */
package com.rallevia.smartsiddur.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallevia.smartsiddur.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ToolbarSpinnerAdapter extends BaseAdapter {
    private LinkedHashMap<Integer, String> items = new LinkedHashMap<>();
    private ArrayList<Integer> itemIds = new ArrayList<>();
    private ArrayList<String> itemLabels = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        // The item is the id at that position, converted to a String.
        return getKey(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setItems(LinkedHashMap<Integer, String> items) {
        this.itemIds = new ArrayList<>();
        this.itemLabels = new ArrayList<>();
        this.items = new LinkedHashMap<>();
        this.items.putAll(items);
        for (Map.Entry<Integer, String> item : this.items.entrySet()) {
            this.itemLabels.add(item.getValue());
            this.itemIds.add(item.getKey());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public String getKey(int position) {
        // Builds an array of all keys on every call, so this is linear in the item count.
        return String.valueOf(items.keySet().toArray()[position]);
    }

    public int getIdAt(int position) {
        return this.itemIds.get(position);
    }

    public int positionOfId(int id) {
        // Returns -1 when no item has this id.
        return itemIds.indexOf(id);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbar_spinner_item_dropdown, parent, false);
            convertView.setTag("DROPDOWN");
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getLabel(position));
        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.toolbar_spinner_item_actionbar, parent, false);
            convertView.setTag("NON_DROPDOWN");
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getLabel(position));
        return convertView;
    }

    public String getLabel(int position) {
        // Out-of-range positions, including -1 from positionOfId, give an empty label instead of
        // throwing.
        return (position >= 0 && position < itemLabels.size()) ? itemLabels.get(position) : "";
    }

}
