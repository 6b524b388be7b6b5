/*
 * Adapter for the fixed list of filter previews that pairs each preview drawable with the label at
 * the same index of the filter_names string array and highlights the row chosen through
 * setActiveIndex.
 */
package com.fenrevo.wunderroom.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevo.wunderroom.R;

/**
 * The filter entries in FrameActivity's order: none, 90s 35mm, Pink Flamingo, Lo-Fi.
 */
public class FilterListAdapter extends BaseAdapter {
    /**
     * Order matters: entry i here must be the same filter as entry i of filter_names, and that
     * array needs at least four entries.
     */
    private static final int[] PREVIEWS = {
            R.drawable.ic_filter_preview_default,
            R.drawable.ic_filter_preview_90s35mm_film,
            R.drawable.ic_filter_preview_pinkflamingo,
            R.drawable.ic_filter_preview_lo_fi
    };

    /**
     * Starts at 0, so the first entry is highlighted before any choice is made.
     */
    private int activeIndex = 0;

    public void setActiveIndex(int index) {
        activeIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return PREVIEWS.length;
    }

    @Override
    public Object getItem(int position) {
        return PREVIEWS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.layout_filter_list_item, null);
        }
        // Read on every bind; names is indexed by the same position as PREVIEWS.
        String[] names = parent.getResources().getStringArray(R.array.filter_names);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(PREVIEWS[position]);
        ((TextView) view.findViewById(R.id.title)).setText(names[position]);
        view.setBackgroundResource(position == activeIndex ? R.drawable.list_active_item_bg : R.drawable.list_deactive_item_bg);
        return view;
    }
}
