/*
 * Runs an editing screen for an image file passed in through an Intent built by packIntent. The
 * user can apply filters, choose an image or colour background, and place stamps on the
 * PreviewView, which holds all image, background and stamp state. initView wires the background
 * list, filter list, colour picker and slider to that view, and createCommands maps footer, header
 * and stamp-tool view ids to commands. setFooterActive switches between three control panels, and
 * showBgSelector and hideBgSelector shrink and restore the preview around the colour selector.
 * Filters run in a FilterTask, and a finished save hands the saved Uri to ShareActivity.
 */
package com.fenrevo.wunderroom;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.Toast;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.fenrevo.wunderroom.adapter.BackgroundListAdapter;
import com.fenrevo.wunderroom.adapter.FilterListAdapter;
import com.fenrevo.wunderroom.command.Command;
import com.fenrevo.wunderroom.command.SaveCommand;
import com.fenrevo.wunderroom.exception.ObbNotMountedException;
import com.fenrevo.wunderroom.filter.Filter90s35mm;
import com.fenrevo.wunderroom.filter.FilterLoFiB;
import com.fenrevo.wunderroom.filter.FilterPinkFlamengo;
import com.fenrevo.wunderroom.filter.ImageFilter;
import com.fenrevo.wunderroom.model.StampModel;
import com.fenrevo.wunderroom.model.data.Background;
import com.fenrevo.wunderroom.view.FooterView;
import com.fenrevo.wunderroom.view.HSVColorPickerView;
import com.fenrevo.wunderroom.view.HSVColorSliderView;
import com.fenrevo.wunderroom.view.HeaderView;
import com.fenrevo.wunderroom.view.PreviewView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import jp.co.velvirix.util.BitmapUtil;

public class FrameActivity extends BaseActivity implements HSVColorPickerView.OnColorSelectedListener, HSVColorSliderView.OnColorSelectedListener, SaveCommand.OnCommandListener {
	private static final String EXTRA_STRING_PREVIEW_FILE = "FrameActivity.EXTRA_STRING_FILE";
	private static final String EXTRA_FLOAT_ARRAY_PREVIEW_CANVAS_MATRIX = "FrameActivity.EXTRA_FLOAT_ARRAY_IMAGE_MATRIX";
	private static final String EXTRA_INT_ARRAY_PREVIEW_SIZE = "FrameActivity.EXTRA_INT_ARRAY_PREVIEW_SIZE";

	/**
	 * Tab indexes: each must match both the footer three-button index and the position in
	 * setFooterActive's controls array, in this order.
	 */
	private static final int CONTROL_FILTER = 0;
    private static final int CONTROL_BACKGROUND = 1;
    private static final int CONTROL_STAMP = 2;

    private ViewGroup rootView;
	private PreviewView previewView;

	// Filter
	private FilterListAdapter filterListAdapter;
	private File imageFile;

    // Background
    private BackgroundListAdapter backgroundListAdapter;
    /**
     * Preview background colour captured when the colour selector finishes opening, and restored
     * on cancel. TRANSPARENT also means there is nothing to restore, so a transparent background
     * is never put back.
     */
    private int prevSelectedBackgroundColor = Color.TRANSPARENT;
    /**
     * Index of the last image background picked, or -1 while the background is a colour: white at
     * first, or one confirmed through the selector.
     */
    private int lastSelectedBackgroundIndex = -1;
    /**
     * Obb background folder, resolved once in initView and reused by hideBgSelector; the list
     * click handler resolves it again on each tap.
     */
    private File backgroundDir;
    private HSVColorPickerView pickerView;
    private HSVColorSliderView sliderView;

    private HeaderView headerView;
    private FooterView footerView;
    /**
     * Fraction of the preview's height used as the vertical pivot when the colour selector shrinks
     * it, and as the share of window height removed in the scale denominator.
     */
    private float PREVIEW_ANCHOR_POINT_Y = 0.3f;

    @Override
	protected View initView() throws ObbNotMountedException {
		rootView = (ViewGroup)View.inflate(this, R.layout.activity_frame, null);
        headerView = (HeaderView)rootView.findViewById(R.id.header);
        previewView = (PreviewView)rootView.findViewById(R.id.canvas);
        footerView = (FooterView)rootView.findViewById(R.id.footer);

		Intent intent = getIntent();
		// Without the file path there is nothing to edit, so the activity finishes and the rest of
		// setup is skipped, leaving the lists, picker and slider unwired.
		if ( !intent.hasExtra(EXTRA_STRING_PREVIEW_FILE) ) {
			finish();
			return rootView;
		}

		imageFile = new File(intent.getStringExtra(EXTRA_STRING_PREVIEW_FILE));
		Uri imageUri = Uri.fromFile(imageFile);



		try {
			// Passing 0, 0 as the last two arguments to loadContent. If the file is missing, the
			// preview is left without a foreground image and the load error is shown.
			Bitmap loadedImage = BitmapUtil.loadContent(this, imageUri, 0, 0);
			// Both extras come from packIntent: nine matrix values in Matrix order, and the canvas
			// width and height. Only the file extra is checked above, so these two are assumed
			// present as well.
			float[] imageMatrixValues = intent.getFloatArrayExtra(EXTRA_FLOAT_ARRAY_PREVIEW_CANVAS_MATRIX);
			int[] imageSize = intent.getIntArrayExtra(EXTRA_INT_ARRAY_PREVIEW_SIZE);

			Matrix imageMatrix = new Matrix();

			// The preview is sized to the sender's canvas before the matrix places the image on
			// it, so the image keeps the position and scale it had there.
			previewView.setSize(imageSize[0], imageSize[1]);
			imageMatrix.setValues(imageMatrixValues);
			previewView.setForegroundImage(loadedImage, imageMatrix);

		} catch (FileNotFoundException e) {
			showMessage(R.string.format_load_error);
		}

        HorizontalListView backgroundListView = (HorizontalListView)rootView.findViewById(R.id.background_list);
        backgroundDir = ((App)getApplication()).getObbFile(this, "background");
        backgroundListAdapter = new BackgroundListAdapter(backgroundDir, true);
        backgroundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Background bg = (Background) backgroundListAdapter.getItem(position);
                // A flagged entry opens the colour selector instead of an image.
                // lastSelectedBackgroundIndex is left alone so that cancel can return to the
                // earlier image, but the flag entry is still highlighted below.
                if ( bg.isFlag() ) {
                    showBgSelector();
                } else {
                    lastSelectedBackgroundIndex = position;
                    try {
                        previewView.setBackgroundImageFile(new File(((App)getApplication()).getObbFile(FrameActivity.this, "background"), bg.getImage()));
                    } catch (ObbNotMountedException e) {
                        // If the expansion file is no longer mounted the background cannot be
                        // read, so the screen closes and the highlight update is skipped.
                        finish();
                        return;
                    }
                }
                backgroundListAdapter.setActivePosition(position);
            }
        });
        backgroundListView.setAdapter(backgroundListAdapter);

        HorizontalListView filterListView = (HorizontalListView)rootView.findViewById(R.id.filter_list);
        filterListAdapter = new FilterListAdapter();
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageFilter filter = null;
                // Positions 1 to 3 map to filters. Position 0, and any position above 3, leaves
                // filter null, and that null is passed on to applyFilter.
                switch(position) {
                    case 1:
                       filter = new Filter90s35mm();
                        break;
                    case 2:
                        filter = new FilterPinkFlamengo();
                        break;
                    case 3:
                        filter = new FilterLoFiB();
                        break;
                }
                filterListAdapter.setActiveIndex(position);
                // Each tap starts a new task, so the filter itself runs off the UI thread.
                FilterTask task = new FilterTask(filter);
                task.execute();
            }
        });
        filterListView.setAdapter(filterListAdapter);

        pickerView = (HSVColorPickerView)rootView.findViewById(R.id.color_picker);
        sliderView = (HSVColorSliderView)rootView.findViewById(R.id.color_slider);

        pickerView.setOnColorSelectedListener(this);
        sliderView.setOnColorSelectedListener(this);
		return rootView;
	}

    @Override
    protected void onCreated() {
        super.onCreated();
        // Opens on the filter tab without slide-down animations for the other panels. The filter
        // panel still slides up if it is GONE, because that branch always animates.
        setFooterActive(CONTROL_FILTER, false);
    }

    /**
     * Activates the footer button at index and shows only that panel. Other panels that are
     * VISIBLE slide down, or are hidden at once when there is no animation, and the chosen one
     * slides up if it is GONE. Stamp editing is enabled only on the stamp tab, and the preview is
     * redrawn so the change shows. Example: index 1 with animation highlights button 1, slides
     * down visible filter_controls and stamp_controls, and slides up background_controls if it was
     * hidden.
     */
    private void setFooterActive(int index, boolean withAnimation) {
        for ( int i = 0; i < 3; ++i) {
            footerView.getThreeButton(i).setActivated(i == index);
        }
        int[] controls = new int[] {R.id.filter_controls, R.id.background_controls, R.id.stamp_controls};
        for ( int viewid : controls) {
            if ( viewid == 0 ) continue;
            View v = findViewById(viewid);
            if ( controls[index]!=viewid) {
                if ( v.getVisibility() == View.VISIBLE ) {
                    if (withAnimation) {
                        new SlideDownAnimation(v);
                    } else {
                        v.setVisibility(View.GONE);
                    }
                }
            } else {
                if ( v.getVisibility() == View.GONE ) {
                    new SlideUpAnimation(v);
                }
            }
        }

        previewView.getStampModel().setActive(index==CONTROL_STAMP);
        previewView.invalidate();
    }

    @Override
	protected Map<Integer, Command> createCommands() {
		// Keys are view ids. The map uses footerView and previewView, so initView must have
		// assigned them before it is built. The double-brace form is an anonymous HashMap subclass
		// filled in its initializer.
		return new HashMap<Integer, Command>() {{
            put(footerView.getThreeButtonId(0), new AbstractCommand() {
                public void execute(BaseActivity baseActivity) {
                    setFooterActive(CONTROL_FILTER, true);
                }
			});
            put(footerView.getThreeButtonId(1), new AbstractCommand() {
                public void execute(BaseActivity baseActivity) {
                    setFooterActive(CONTROL_BACKGROUND, true);
                }
            });
            // Positive keeps the colour now shown in the preview, and negative reverts it;
            // hideBgSelector handles both cases.
            put(footerView.getPositiveButtonId(), new AbstractCommand() {
                public void execute(BaseActivity baseActivity) {
                    hideBgSelector(true);
                }
            });
            put(footerView.getNegativeButtonId(), new AbstractCommand() {
                public void execute(BaseActivity baseActivity) {
                    hideBgSelector(false);
                }
            });
            put(footerView.getThreeButtonId(2), new AbstractCommand() {
                @Override
                public void execute(BaseActivity baseActivity) {
                    setFooterActive(CONTROL_STAMP, true);
                }
            });
            put(R.id.stamp_menu, new AbstractCommand() {

                // Handles the stamp picker's result. On RESULT_OK, a resource id other than -1
                // (the default when the extra is absent) becomes a new stamp added to the
                // preview's model. It returns true whatever the result code.
                OnActivityResultListener onActivityResultListener = new OnActivityResultListener() {
                    @Override
                    public boolean onActivityResult(BaseActivity sender, int requestCode, int resultCode, Intent data) {
                        if ( resultCode == RESULT_OK ) {
                            int stampResId = data.getIntExtra(StampListActivity.RESULT_INTEGER_STAMP_RESID, -1);
                            if (stampResId != -1 ) {
                                StampModel model = previewView.getStampModel();
                                StampModel.Stamp stamp = model.createStamp(previewView, stampResId);
                                model.add(stamp);
                                previewView.invalidate();
                            }
                        }
                        return true;
                    }

                    @Override
                    public boolean containsRequest(int code) {
                        return code == REQ_SELECT_STAMP;
                    }
                };

                @Override
                public void execute(BaseActivity baseActivity) {
                    Intent intent = new Intent(getApplicationContext(), StampListActivity.class);
                    // The listener is registered just before launching so the REQ_SELECT_STAMP
                    // result reaches it, and containsRequest limits it to that code.
                    addOnActivityResultListener(onActivityResultListener, REQ_SELECT_STAMP);
                    startActivityForResult(intent, REQ_SELECT_STAMP, R.anim.slide_up_200, 0);
                }
            });

            put(R.id.stamp_undo, new AbstractCommand() {
                @Override
                public void execute(BaseActivity baseActivity) {
                    StampModel model = previewView.getStampModel();
                    // Undo and erase both act on the preview's shared StampModel, and the preview
                    // must be invalidated to redraw it.
                    model.undo();
                    previewView.invalidate();
                }
            });
            put(R.id.stamp_erase, new AbstractCommand() {
                @Override
                public void execute(BaseActivity baseActivity) {
                    StampModel model = previewView.getStampModel();
                    model.removeActive();
                    previewView.invalidate();
                }
            });
			// SaveCommand gets this activity as its listener, so onSaved runs once it has saved.
			put(R.id.header_save, new SaveCommand(previewView, FrameActivity.this));
		}};
	}

	private void showMessage(int resId) {
		showMessage(getString(resId));
	}

	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fills the three extras that initView reads. Example: a Point(1080, 1080) is stored as {1080,
	 * 1080}, and the matrix as the nine values from getValues.
	 */
	public static Intent packIntent(Intent intent, File orgFile, Matrix previewCanvasMatrix, Point previewCanvasSize) {
		intent.putExtra(EXTRA_STRING_PREVIEW_FILE, orgFile.toString());
		float[] matrixValues = new float[9];
		previewCanvasMatrix.getValues(matrixValues);
		intent.putExtra(EXTRA_FLOAT_ARRAY_PREVIEW_CANVAS_MATRIX, matrixValues);
		intent.putExtra(EXTRA_INT_ARRAY_PREVIEW_SIZE, new int[] {previewCanvasSize.x, previewCanvasSize.y});
		return intent;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Slides a panel out and leaves it GONE. SlideUpAnimation below does the reverse, ending
     * VISIBLE, and setFooterActive uses both.
     */
    public class SlideDownAnimation extends VisibilityAnimation {
        public SlideDownAnimation(View target) {
            super(target, R.anim.slide_down, View.GONE);

        }
    }

    public class SlideUpAnimation extends VisibilityAnimation {
        public SlideUpAnimation(View target) {
            super(target, R.anim.slide_up, View.VISIBLE);
        }
    }

    /**
     * Shrinks the preview around a pivot at its horizontal centre and PREVIEW_ANCHOR_POINT_Y of
     * its height, then swaps the footer controls for the colour picker and slider. The scale ratio
     * is the distance from the root's vertical centre to 100 pixels above the visible frame's
     * bottom, divided by the frame height minus its anchor share. Example: a frame from 0 to 1920
     * and a root centre at 960 give (1920-100-960)/(1920-576) = 860/1344, about 0.64.
     */
    private void showBgSelector() {
        Rect window = new Rect(), bound = new Rect();
        rootView.getDrawingRect(bound);
        previewView.getWindowVisibleDisplayFrame(window);

        float ratio = (float)(window.bottom - 100 - bound.centerY()) / (float)(window.height() - window.height() * PREVIEW_ANCHOR_POINT_Y);

        // The window rect is reused here for the preview's on-screen bounds, which give the pivot.
        previewView.getGlobalVisibleRect(window);
        ViewPropertyAnimator animation = previewView.animate();
        previewView.setPivotX(window.width()/2.0f);
        previewView.setPivotY(window.height() * PREVIEW_ANCHOR_POINT_Y);
        animation.scaleX(ratio);
        animation.scaleY(ratio);
        animation.setDuration(250);
        animation.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The header changes to the colour title and hides its buttons as soon as
                // shrinking starts. beginAnimation and endAnimation bracket the scale on the
                // preview.
                previewView.beginAnimation();
                headerView.setTitle(R.drawable.ic_header_bgcolor);
                headerView.hideButtons();

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                footerView.setThreeButton(false);
                pickerView.setVisibility(View.VISIBLE);
                sliderView.setVisibility(View.VISIBLE);
                findViewById(R.id.control_container).setVisibility(View.GONE);
                // Captured only when the animation ends, before any colour is chosen, so it holds
                // the colour to restore on cancel.
                prevSelectedBackgroundColor = previewView.getBackgroundColor();
                previewView.endAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animation.start();
    }

    /**
     * Scales the preview back to 1 and restores the footer and control panels. isSelected true
     * keeps the current colour by clearing lastSelectedBackgroundIndex, and false reverts as
     * described below.
     */
    private void hideBgSelector(boolean isSelected) {
        ViewPropertyAnimator animation = previewView.animate();
        animation.scaleX(1.0f);
        animation.scaleY(1.0f);
        animation.setDuration(300);
        // Clears the listener set by showBgSelector. ViewPropertyAnimator would otherwise keep
        // that listener and run it again, reopening the picker when this animation ends.
        animation.setListener(null);
        animation.start();

        pickerView.setVisibility(View.GONE);
        sliderView.setVisibility(View.GONE);
        findViewById(R.id.control_container).setVisibility(View.VISIBLE);
        footerView.setThreeButton(true);

        // Cancel reverts the choice. If an image was the last pick, it is drawn again and its list
        // entry re-highlighted. Otherwise the colour saved at open is put back, unless it was still
        // TRANSPARENT.
        if ( !isSelected ) {
            if (lastSelectedBackgroundIndex != -1) {
                backgroundListAdapter.setActivePosition(lastSelectedBackgroundIndex);
                Background bg = (Background) backgroundListAdapter.getItem(lastSelectedBackgroundIndex);
                previewView.setBackgroundImageFile(new File(backgroundDir, bg.getImage()));
            } else if ( prevSelectedBackgroundColor != Color.TRANSPARENT ) {
                previewView.setBackgroundColor(prevSelectedBackgroundColor);
            }
        } else {
            lastSelectedBackgroundIndex = -1;
        }

        // A null title returns the header to its normal state after showBgSelector replaced it.
        headerView.setTitle(null);
        headerView.showButtons();
    }

    @Override
    public void onColorSelected(HSVColorSliderView sender, int color) {
        previewView.setBackgroundColor(color);
    }

    @Override
    public void onColorSelected(HSVColorPickerView sender, int color) {
        sliderView.setColor(color, true);
    }

    /**
     * Shows progress on the UI thread, runs applyFilter on a background thread, and hides progress
     * when it is done. The task returns no result.
     */
    private class FilterTask extends AsyncTask<Void, Void, Void> {
        private final ImageFilter filter;

        public FilterTask(ImageFilter filter) {
            this.filter = filter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            previewView.applyFilter(filter);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            hideProgress();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Hands the saved image's Uri to ShareActivity, passing the false argument through unchanged.
     */
    @Override
    public void onSaved(SaveCommand sender, Uri savedUri) {
        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
        ShareActivity.packIntent(intent, savedUri, false);
        startActivity(intent);
    }
}
