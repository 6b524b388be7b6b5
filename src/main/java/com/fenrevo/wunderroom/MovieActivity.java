/*
 * Shows the live camera preview over a background picture taken from the mounted expansion file
 * and lets the user pick that picture from a horizontal list. The camera is opened in onResume and
 * closed in onPause through startCamera and stopCamera, which share the cameraManager field; the
 * GL preview view is set up only once per instance. Each camera frame is passed on to the preview
 * view's own frame listener and then released. When the background view reports a new size, the
 * preview view is scaled by the same factor. The footer's positive button stops the camera and
 * opens MovieRecordActivity with the chosen background path.
 */
package com.fenrevo.wunderroom;

import android.content.Intent;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.fenrevo.wunderroom.adapter.BackgroundListAdapter;
import com.fenrevo.wunderroom.camera.CameraGLSurfaceView;
import com.fenrevo.wunderroom.camera.CameraManager;
import com.fenrevo.wunderroom.camera.CameraParameters;
import com.fenrevo.wunderroom.command.Command;
import com.fenrevo.wunderroom.exception.ObbNotMountedException;
import com.fenrevo.wunderroom.model.data.Background;
import com.fenrevo.wunderroom.opengl.EglContextCreator;
import com.fenrevo.wunderroom.view.PreviewView;
import com.fenrevo.wunderroom.view.WorkspaceView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.co.velvirix.util.Logger;

public class MovieActivity extends BaseActivity implements CameraManager.OnPreviewFrameListener, CameraGLSurfaceView.OnStateListener, WorkspaceView.OnSizeChangedListener {
    /**
     * Read by setupCameraView on the first resume and handed to MovieRecordActivity, so initView
     * must set it first from the list's first item.
     */
    private String backgroundImagePath;
    private CameraManager cameraManager;
    private CameraParameters cameraParameters;
    private CameraGLSurfaceView cameraGLSurfaceView;
    private CameraManager.OnPreviewFrameListener cameraPreviewOnPreviewFrameListener;
    private BackgroundListAdapter backgroundListAdapter;
    private PreviewView backgroundView;
    /**
     * Stays 0 until the background view reports its size; updateCameraPreviewSize skips any
     * resizing until then.
     */
    private int backgroundWidth = 0;
    private int backgroundHeight = 0;

    /**
     * The 640 pair is the reference background size used as the divisor when scaling, and the 512
     * pair is the requested preview size and the base of the preview view's layout size.
     */
    public static final int BACKGROUND_WIDTH = 640;
    public static final int BACKGROUND_HEIGHT = 640;
    public static final int PREVIEW_FPS = 30;
    public static final int CAPTURE_WIDTH = 512;
    public static final int CAPTURE_HEIGHT = 512;

    protected void bindView(ViewGroup view) throws ObbNotMountedException {
        final HorizontalListView backgroundListView = (HorizontalListView) view.findViewById(R.id.background_list);
        if (backgroundListView != null) {
            // The adapter lists the "background" folder of the expansion file; if that is not
            // mounted the exception leaves bindView and initView.
            backgroundListAdapter = new BackgroundListAdapter(((App) getApplication()).getObbFile(this, "background"), false);
            backgroundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    final Background background = (Background) backgroundListAdapter.getItem(position);
                    File imageFile = null;
                    // A click whose image cannot be resolved because the expansion file is no
                    // longer mounted finishes the activity instead of changing the background.
                    try {
                        imageFile = ((App) getApplication()).getObbFile(MovieActivity.this, "background", background.getImage());
                    } catch (ObbNotMountedException e) {
                        finish();
                        return;
                    }

                    backgroundImagePath = imageFile.toString();
                    backgroundView.setBackgroundImageFile(imageFile);

                    backgroundListAdapter.setActivePosition(position);
                }
            });
            backgroundListView.setAdapter(backgroundListAdapter);
        }
    }

    protected void setBackgroundImagePath(String backgroundImage) {
        this.backgroundImagePath = backgroundImage;
    }

    @Override
    protected View initView() throws ObbNotMountedException {

        final ViewGroup view = (ViewGroup) View.inflate(this, R.layout.activity_movie, null);
        bindView(view);

        if (backgroundListAdapter != null) {
            // The first list item is the default background, so the preview has an image before
            // any click.
            final Background background = (Background) backgroundListAdapter.getItem(0);
            backgroundImagePath = ((App)getApplication()).getObbFile(this, "background", background.getImage()).toString();
        }

        return view;
    }

    private void setLightIcon(final boolean state) {
        if (state) {
            ((ImageView) findViewById(R.id.header_switch_light)).setImageResource(R.drawable.ic_header_light_on);
        } else {
            ((ImageView) findViewById(R.id.header_switch_light)).setImageResource(R.drawable.ic_header_light_off);
        }
    }

    protected Map<Integer, Command> createHeaderCommands() {
        return new HashMap<Integer, Command>() {
            {
                put(R.id.header_switch_light, new AbstractCommand() {

                    @Override
                    public void execute(final BaseActivity activity) {
                        // Toggling needs an opened camera; toggleLight returns the new torch
                        // state, which the icon then follows.
                        CameraManager camera = CameraManager.getInstance();
                        if (camera.isOpened()) {
                            boolean state = camera.toggleLight();
                            setLightIcon(state);
                        }
                    }
                });

                put(R.id.header_switch_camera, new AbstractCommand() {

                    // Kept in a single field so that onActivityPause can remove exactly this
                    // posted runnable.
                    private final Runnable restartCamera = new Runnable() {

                        @Override
                        public void run() {
                            MovieActivity.this.startCamera();
                            MovieActivity.this.hideProgress();
                        }
                    };

                    @Override
                    public void execute(final BaseActivity activity) {

                        // The camera is closed before toggleCamera and reopened 500 ms later by
                        // restartCamera, which also hides the progress shown here.
                        showProgress();
                        stopCamera();
                        CameraManager manager = CameraManager.getInstance();
                        manager.toggleCamera();
                        findViewById(R.id.header_switch_camera).postDelayed(restartCamera, 500);
                    }

                    @Override
                    public void onActivityPause(final BaseActivity activity) {
                        // A restart still pending is dropped, and the camera that toggleCamera opened
                        // is closed; onResume opens it again.
                        if (findViewById(R.id.header_switch_camera).removeCallbacks(restartCamera)) {
                            CameraManager.getInstance().close();
                            hideProgress();
                        }
                    }
                });

            }
        };
    }

    @Override
    protected Map<Integer, Command> createCommands() {
        HashMap<Integer, Command> cmds = new HashMap<Integer, Command>() {

            {
                put(R.id.footer_positive, new AbstractCommand() {

                    @Override
                    public void execute(final BaseActivity activity) {

                        Intent intent = new Intent(getApplicationContext(), MovieRecordActivity.class);
                        MovieRecordActivity.packIntent(intent, backgroundImagePath);
                        // Stopping first releases the camera before the recording activity starts;
                        // the later onPause calls stopCamera again, and the null check there keeps
                        // close from running twice.
                        stopCamera();
                        startActivity(intent);
                    }
                });

                put(R.id.footer_negative, new AbstractCommand() {

                    private BackCommand backCommand = new BackCommand();

                    @Override
                    public void execute(final BaseActivity activity) {
                        backCommand.execute(activity);
                    }
                });

            }
        };
        // The header commands are merged into the same map, so header and footer button ids share
        // one lookup.
        cmds.putAll(createHeaderCommands());
        return cmds;
    }

    private void setupCamera() {

        // After stopCamera clears cameraManager, the next start always takes the open path; only a
        // repeated start with the camera still held just refreshes the light icon.
        if (cameraManager != null && cameraParameters != null) {

            setLightIcon(Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.flashMode));

        } else {
            cameraManager = CameraManager.getInstance();
            cameraParameters = cameraManager.getParameters();
            // Defaults apply when the manager holds no parameters: 30 fps, 512x512 for both
            // preview sizes, sports scene, continuous video focus and flash off.
            if (cameraParameters == null) {
                cameraParameters = new CameraParameters();

                cameraParameters.previewFrameRate = PREVIEW_FPS;
                cameraParameters.previewWidth = CAPTURE_WIDTH;
                cameraParameters.previewHeight = CAPTURE_HEIGHT;
                cameraParameters.secondPreviewWidth = CAPTURE_WIDTH;
                cameraParameters.secondPreviewHeight = CAPTURE_HEIGHT;
                cameraParameters.sceneMode = Camera.Parameters.SCENE_MODE_SPORTS;
                cameraParameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
                cameraParameters.flashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
            setLightIcon(Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.flashMode));
            cameraManager.open(cameraParameters);
            Logger.d("Video", "cameraParameters = [%s]", new CameraParameters(cameraManager.getCameraParameters()));
            // Frames arrive through onPreviewFrame, which passes them on to the GL view.
            cameraManager.setOnPreviewFrameListener(this);

            // The light and switch-camera buttons are shown only when the opened camera supports a
            // light or both front and back cameras.
            if (!cameraManager.isSupportedLight(this)) {
                findViewById(R.id.header_switch_light).setVisibility(View.GONE);
            } else {
                findViewById(R.id.header_switch_light).setVisibility(View.VISIBLE);
            }

            if (!cameraManager.isSupportedFrontAndBack()) {
                findViewById(R.id.header_switch_camera).setVisibility(View.GONE);
            } else {
                findViewById(R.id.header_switch_camera).setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupCameraView() {

        // Runs once per instance; later resumes reuse the view, its renderer and the frame
        // listener taken from it.
        if (cameraGLSurfaceView == null) {

            backgroundView = (PreviewView) findViewById(R.id.background);
            backgroundView.setBackgroundImageFile(new File(backgroundImagePath));
            backgroundView.setOnSizeChangedListener(this);

            cameraGLSurfaceView = (CameraGLSurfaceView) findViewById(R.id.preview_surface);
            cameraGLSurfaceView.setOnStateListener(this);

            // RGBA 8888, 16-bit depth, no stencil, OpenGL ES 2
            EglContextCreator eglContextCreator = new EglContextCreator(8, 8, 8, 8, 16, 0, 2);
            cameraGLSurfaceView.setEGLConfigChooser(eglContextCreator);
            cameraGLSurfaceView.setEGLContextFactory(eglContextCreator);

            // The view is its own renderer, and with RENDERMODE_WHEN_DIRTY it draws only when a
            // render is requested rather than continuously.
            cameraGLSurfaceView.setRenderer(cameraGLSurfaceView);
            cameraGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            // Places the preview surface as a media overlay, in front of other surface views in
            // the window.
            cameraGLSurfaceView.setZOrderMediaOverlay(true);

            cameraPreviewOnPreviewFrameListener = cameraGLSurfaceView.getPreviewFrameListener();
        }
    }

    private void startCamera() {
        setupCamera();
        setupCameraView();
        // Must follow setupCameraView, since before the first resume cameraGLSurfaceView is still
        // null.
        cameraGLSurfaceView.startPreview();
    }

    private void stopCamera() {
        // The preview stops before the camera closes, and clearing cameraManager makes the next
        // setupCamera open it again.
        cameraGLSurfaceView.stopPreview();

        if (cameraManager != null) {
            cameraManager.close();
            cameraManager = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void onPreviewFrame(CameraManager manager, CameraManager.PreviewFrame previewFrame) {
        if (cameraPreviewOnPreviewFrameListener != null) {
            // The frame goes to the GL view's listener and is released right after, and only when
            // that listener is set.
            cameraPreviewOnPreviewFrameListener.onPreviewFrame(cameraManager, previewFrame);
            previewFrame.release();
        }
    }

    @Override
    public void onInitialize(CameraGLSurfaceView sender) {

    }

    private void updateCameraPreviewSize() {

        // A zero width means no size has been reported yet, so the layout is left as inflated.
        if (backgroundWidth != 0) {

            final ViewGroup.LayoutParams p = cameraGLSurfaceView.getLayoutParams();

            // The preview scales by the background's ratio to 640, e.g. a 1080-pixel-wide
            // background gives 1080 / 640 = 1.6875 and a preview width of (int)(512 * 1.6875) =
            // 864.
            float sx = (float) backgroundWidth / BACKGROUND_WIDTH;
            float sy = (float) backgroundHeight / BACKGROUND_HEIGHT;

            p.width = (int) (CAPTURE_WIDTH * sx);
            p.height = (int) (CAPTURE_HEIGHT * sy);

            ((ViewGroup) cameraGLSurfaceView.getParent()).updateViewLayout(cameraGLSurfaceView, p);

            // The surface buffer is fixed to the new layout size so that it matches the resized
            // view.
            cameraGLSurfaceView.getHolder().setFixedSize(p.width, p.height);
        }
    }

    @Override
    public void onSizeChanged(WorkspaceView sender, int w, int h) {

        backgroundWidth = w;
        backgroundHeight = h;

        updateCameraPreviewSize();
    }
}
