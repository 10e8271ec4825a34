/*
 * Backs a ListView with the given list as it is: the row count, items and names are read from it
 * on each call, so changes show after notifyDataSetChanged.
 */
package com.normerio.hdvideoplayer.allvideoplayer.equilizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per preset, showing its name, for the preset popup's list.
 */
public class PresetListAdapter extends BaseAdapter {
    private final Context context;
    private final List<EqPreset> presets;

    public PresetListAdapter(Context context, List<EqPreset> presets) {
        this.context = context;
        this.presets = presets;
    }

    @Override
    public int getCount() {
        return presets.size();
    }

    @Override
    public EqPreset getItem(int position) {
        return presets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when presets are added or removed before a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given; the cast holds because the root of simple_list_item_1 is
        // a TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(presets.get(position).getName());
        return row;
    }
}
