/*
 * List adapter over the image files found in one folder when the adapter is constructed,
 * optionally preceded by a flag entry. The list does not change after the constructor. Only the
 * highlighted position changes later, through setActivePosition, which redraws the rows. Each row
 * decodes its thumbnail from its file when it is bound.
 */
package com.fenrevo.wunderroom.adapter;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrevo.wunderroom.R;
import com.fenrevo.wunderroom.model.data.Background;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One entry per image file of the background folder, in name order; with a colour entry, a flag
 * entry comes first.
 */
public class BackgroundListAdapter extends BaseAdapter {
    private static final int THUMBNAIL_SAMPLE_SIZE = 4;

    private final File backgroundDir;
    private final List<Background> backgrounds = new ArrayList<Background>();
    /**
     * -1 matches no row, so nothing is highlighted until setActivePosition is called.
     */
    private int activePosition = -1;

    public BackgroundListAdapter(File backgroundDir, boolean withColour) {
        this.backgroundDir = backgroundDir;
        if (withColour) {
            // With the flag entry at position 0, every file entry sits one position later than its
            // sorted index.
            backgrounds.add(new Background(null, true));
        }
        // File.list returns null when the folder is missing or unreadable, which leaves the list
        // empty apart from any flag entry.
        String[] names = backgroundDir.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                // Subfolders and names starting with a dot are skipped; the order is plain String
                // order, so uppercase names sort before lowercase ones.
                if (new File(backgroundDir, name).isFile() && !name.startsWith(".")) {
                    backgrounds.add(new Background(name, false));
                }
            }
        }
    }

    public void setActivePosition(int position) {
        activePosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return backgrounds.size();
    }

    @Override
    public Object getItem(int position) {
        return backgrounds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.layout_background_list_item, null);
        }
        Background background = backgrounds.get(position);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        if (background.isFlag()) {
            imageView.setImageResource(R.drawable.ic_rainbow_white);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 decodes a quarter of the width and height; for example, a
            // 2000x1500 file becomes 500x375, one sixteenth of the pixels.
            options.inSampleSize = THUMBNAIL_SAMPLE_SIZE;
            imageView.setImageBitmap(BitmapFactory.decodeFile(new File(backgroundDir, background.getImage()).toString(), options));
        }
        // Set on every bind because a recycled row keeps the previous row's background.
        view.setBackgroundResource(position == activePosition ? R.drawable.list_active_item_bg : R.drawable.list_deactive_item_bg);
        return view;
    }
}
