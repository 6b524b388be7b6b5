/*
 * Help screen that flips between tutorial images, with one dot per page and previous and next
 * buttons hidden at the ends. initView builds the pages and dots in the same loop, so dot i
 * belongs to page i. showPage is the one place that moves the flipper and redraws the dots and
 * buttons, first from onCreated and then from the two commands.
 */
package com.fenrevo.wunderroom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fenrevo.wunderroom.command.Command;

import java.util.HashMap;
import java.util.Map;

/**
 * The help pages, paged with previous and next; the dots show the current page.
 */
public class TutorialActivity extends BaseActivity {
    private static final int[] PAGES = {R.drawable.ic_tutorial_page1, R.drawable.ic_tutorial_page2};

    private ViewFlipper pager;
    private ViewGroup paging;

    @Override
    protected View initView() {
        View view = View.inflate(this, R.layout.activity_tutorial, null);
        pager = (ViewFlipper) view.findViewById(R.id.pager);
        paging = (ViewGroup) view.findViewById(R.id.paging);
        for (int page : PAGES) {
            View pageView = View.inflate(this, R.layout.layout_tutorial_page, null);
            ((ImageView) pageView.findViewById(R.id.page)).setImageResource(page);
            pager.addView(pageView);

            // Dots start without an image; showPage(0) from onCreated gives each one its on or off
            // drawable.
            ImageView dot = new ImageView(this);
            paging.addView(dot);
        }
        return view;
    }

    private void showPage(int index) {
        pager.setDisplayedChild(index);
        for (int i = 0; i < paging.getChildCount(); i++) {
            ((ImageView) paging.getChildAt(i)).setImageResource(i == index ? R.drawable.ic_pager_on : R.drawable.ic_pager_off);
        }
        // INVISIBLE keeps the button's space, so the layout does not shift. With two pages, index
        // 0 hides prev and shows next, and index 1 shows prev and hides next.
        findViewById(R.id.pager_prev).setVisibility(index > 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.pager_next).setVisibility(index < PAGES.length - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onCreated() {
        showPage(0);
    }

    @Override
    protected Map<Integer, Command> createCommands() {
        return new HashMap<Integer, Command>() {{
            put(R.id.pager_prev, new AbstractCommand() {
                @Override
                public void execute(BaseActivity activity) {
                    // Clamped at 0, so a tap on the first page stays on the first page.
                    showPage(Math.max(0, pager.getDisplayedChild() - 1));
                }
            });
            put(R.id.pager_next, new AbstractCommand() {
                @Override
                public void execute(BaseActivity activity) {
                    // Clamped at the last index, the counterpart of the prev command.
                    showPage(Math.min(PAGES.length - 1, pager.getDisplayedChild() + 1));
                }
            });
        }};
    }
}
