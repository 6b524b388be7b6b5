/*
 * Grid picker that returns a stamp's drawable id to the activity that started it for a result.
 * Each row of STAMPS is a pair: column 0 is the small image shown in the grid and column 1 is the
 * full-size image handed back. The adapter and the click listener both index STAMPS by grid
 * position, so a tapped cell returns the full-size partner of the thumbnail it shows. A tap sets
 * RESULT_OK with the id and finishes; back sets RESULT_CANCELED with no data.
 */
package com.fenrevo.wunderroom;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The stamp picker: a grid of stamp thumbnails; a tap returns the full-size stamp's drawable id.
 */
public class StampListActivity extends BaseActivity {
    /**
     * Extra key of the result intent; the caller reads an int drawable id from it, and the extra
     * is only present when the result is RESULT_OK.
     */
    public static final String RESULT_INTEGER_STAMP_RESID = "StampListActivity.RESULT_INTEGER_STAMP_RESID";

    /** Pairs of thumbnail and full-size stamp. */
    private static final int[][] STAMPS = {
            {R.drawable.ic_stamp_image_bijou_01_thumb, R.drawable.ic_stamp_image_bijou_01},
            {R.drawable.ic_stamp_image_bijou_02_thumb, R.drawable.ic_stamp_image_bijou_02},
            {R.drawable.ic_stamp_image_bijou_b_01_thumb, R.drawable.ic_stamp_image_bijou_b_01},
            {R.drawable.ic_stamp_image_bijou_b_02_thumb, R.drawable.ic_stamp_image_bijou_b_02},
            {R.drawable.ic_stamp_image_cross_1_thumb, R.drawable.ic_stamp_image_cross_1},
            {R.drawable.ic_stamp_image_cross_2_thumb, R.drawable.ic_stamp_image_cross_2},
            {R.drawable.ic_stamp_image_cross_3_thumb, R.drawable.ic_stamp_image_cross_3},
            {R.drawable.ic_stamp_image_cross_4_thumb, R.drawable.ic_stamp_image_cross_4},
            {R.drawable.ic_stamp_image_fxxk_1_thumb, R.drawable.ic_stamp_image_fxxk_1},
            {R.drawable.ic_stamp_image_fxxk_2_thumb, R.drawable.ic_stamp_image_fxxk_2},
            {R.drawable.ic_stamp_image_fxxk_3_thumb, R.drawable.ic_stamp_image_fxxk_3},
            {R.drawable.ic_stamp_image_fxxk_4_thumb, R.drawable.ic_stamp_image_fxxk_4},
            {R.drawable.ic_stamp_image_love_01_thumb, R.drawable.ic_stamp_image_love_01},
            {R.drawable.ic_stamp_image_love_02_thumb, R.drawable.ic_stamp_image_love_02},
            {R.drawable.ic_stamp_image_love_03_thumb, R.drawable.ic_stamp_image_love_03},
            {R.drawable.ic_stamp_image_love_04_thumb, R.drawable.ic_stamp_image_love_04},
            {R.drawable.ic_stamp_image_love_b_01_thumb, R.drawable.ic_stamp_image_love_b_01},
            {R.drawable.ic_stamp_image_love_b_02_thumb, R.drawable.ic_stamp_image_love_b_02},
            {R.drawable.ic_stamp_image_love_b_03_thumb, R.drawable.ic_stamp_image_love_b_03},
            {R.drawable.ic_stamp_image_love_b_04_thumb, R.drawable.ic_stamp_image_love_b_04},
            {R.drawable.ic_stamp_image_love_c_01_thumb, R.drawable.ic_stamp_image_love_c_01},
            {R.drawable.ic_stamp_image_love_c_02_thumb, R.drawable.ic_stamp_image_love_c_02},
            {R.drawable.ic_stamp_image_love_c_03_thumb, R.drawable.ic_stamp_image_love_c_03},
            {R.drawable.ic_stamp_image_love_c_04_thumb, R.drawable.ic_stamp_image_love_c_04},
            {R.drawable.ic_stamp_image_r_01_thumb, R.drawable.ic_stamp_image_r_01},
            {R.drawable.ic_stamp_image_r_02_thumb, R.drawable.ic_stamp_image_r_02},
            {R.drawable.ic_stamp_image_r_03_thumb, R.drawable.ic_stamp_image_r_03},
            {R.drawable.ic_stamp_image_r_04_thumb, R.drawable.ic_stamp_image_r_04},
            {R.drawable.ic_stamp_image_rokubousei_1_thumb, R.drawable.ic_stamp_image_rokubousei_1},
            {R.drawable.ic_stamp_image_rokubousei_2_thumb, R.drawable.ic_stamp_image_rokubousei_2},
            {R.drawable.ic_stamp_image_rokubousei_3_thumb, R.drawable.ic_stamp_image_rokubousei_3},
            {R.drawable.ic_stamp_image_rokubousei_4_thumb, R.drawable.ic_stamp_image_rokubousei_4},
            {R.drawable.ic_stamp_image_star_01_thumb, R.drawable.ic_stamp_image_star_01},
            {R.drawable.ic_stamp_image_star_02_thumb, R.drawable.ic_stamp_image_star_02},
            {R.drawable.ic_stamp_image_star_03_thumb, R.drawable.ic_stamp_image_star_03},
            {R.drawable.ic_stamp_image_star_04_thumb, R.drawable.ic_stamp_image_star_04},
            {R.drawable.ic_stamp_image_star_05_thumb, R.drawable.ic_stamp_image_star_05},
            {R.drawable.ic_stamp_image_star_06_thumb, R.drawable.ic_stamp_image_star_06},
            {R.drawable.ic_stamp_image_star_07_thumb, R.drawable.ic_stamp_image_star_07},
            {R.drawable.ic_stamp_image_star_08_thumb, R.drawable.ic_stamp_image_star_08},
    };

    @Override
    protected View initView() {
        // Inflated with a null parent; the adapter and click listener are attached before the view
        // is returned to the base class.
        View view = View.inflate(this, R.layout.activity_stamp_list, null);
        GridView grid = (GridView) view.findViewById(R.id.stamp_list);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One cell per STAMPS row, 40 in total.
                return STAMPS.length;
            }

            @Override
            public Object getItem(int position) {
                // The item is the full-size drawable id, boxed as an Integer, while the cell
                // itself shows the thumbnail.
                return STAMPS[position][1];
            }

            @Override
            public long getItemId(int position) {
                // Position doubles as the id because STAMPS never changes order.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView;
                // A cell is inflated only when the grid has none to recycle; a recycled cell still
                // shows an earlier stamp, which is why the image is set on every call below.
                if (item == null) {
                    item = View.inflate(StampListActivity.this, R.layout.layout_stamp_list_item, null);
                }
                ((ImageView) item.findViewById(R.id.stamp)).setImageResource(STAMPS[position][0]);
                return item;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent data = new Intent();
                // Example: tapping the third cell (position 2) returns STAMPS[2][1], the full-size
                // bijou_b_01 drawable, not the thumbnail that was shown.
                data.putExtra(RESULT_INTEGER_STAMP_RESID, STAMPS[position][1]);
                // The result has to be set before finish() for the caller to receive it.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        return view;
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed(), which finishes the activity; the caller then gets
        // RESULT_CANCELED with a null data intent and must not read the stamp extra.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
