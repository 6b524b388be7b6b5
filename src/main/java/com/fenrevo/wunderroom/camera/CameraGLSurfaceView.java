/*
 * Shows camera preview frames through OpenGL, with the view acting as its own renderer. A
 * CameraPreviewFrameAdapter thread takes frames from the CameraManager returned by getInstance()
 * and asks the view to render. onSurfaceChanged builds the PreviewRenderer from the camera's
 * preview size and marks the view ready. startPreview switches to continuous rendering so that a
 * later onDrawFrame can create a SurfaceTexture on a fresh GL texture, give it to the camera,
 * enable preview and drop back to render-on-request. Each frame onDrawFrame pulls from the adapter
 * is drawn and then released, and the camera's frames must be routed to getPreviewFrameListener().
 */
package com.fenrevo.wunderroom.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.fenrevo.wunderroom.opengl.renderer.PreviewRenderer;
import com.fenrevo.wunderroom.util.FpsLogger;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.velvirix.util.Logger;

public class CameraGLSurfaceView extends GLSurfaceView implements
		CameraPreviewFrameAdapter.OnDrawPreviewFrameListener, GLSurfaceView.Renderer {

	private final String TAG = CameraGLSurfaceView.class.getSimpleName();
	public static final String Y_TEXTURE = "tTextureY";
	public static final String UV_TEXTURE = "tTextureUV";
	/**
	 * Replaced in onWindowFocusChanged once its thread has terminated, so the adapter object can
	 * change over the view's life.
	 */
	private CameraPreviewFrameAdapter adapter = new CameraPreviewFrameAdapter();
	private PreviewRenderer previewRenderer;
	/**
	 * Created in onDrawFrame only while preview is enabled; a non-null value means the camera
	 * already has its target, which stops the setup block from running again until stopPreview
	 * clears it.
	 */
	private SurfaceTexture dummySurfaceTexture;
	private int texId;
	private FpsLogger onDrawLogger = new FpsLogger(TAG + ".onDrawFrame");
	private FpsLogger onRequestDrawLogger = new FpsLogger(TAG
			+ ".onRequestDraw");
	/**
	 * Set once onSurfaceChanged has built previewRenderer; frames pulled before that are released
	 * without drawing.
	 */
	private boolean isReady = false;
	private boolean previewEnabled = false;
	/**
	 * Reset to false whenever the renderer is rebuilt or preview restarts; while false,
	 * onDrawFrame reapplies the mirror scale on every drawn frame.
	 */
	private boolean rendererPrepared = false;

	public interface OnStateListener {
		void onInitialize(CameraGLSurfaceView view);
	}

	private OnStateListener listener;

	public CameraGLSurfaceView(Context context) {
		super(context);
		initialize(context, null);
	}

	public CameraGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	/**
	 * Returns the adapter current at call time; a terminated adapter replaced on a later focus
	 * change is not the one handed out earlier.
	 */
	public CameraManager.OnPreviewFrameListener getPreviewFrameListener() {
		return adapter;
	}

	public void setOnStateListener(OnStateListener l) {
		listener = l;
	}

	private void initialize(Context context, AttributeSet attrs) {
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops and joins the frame thread before the view detaches, so no further frames are
		// handed to this view.
		adapter.syncStop();
		super.onDetachedFromWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// The adapter is a Thread and can be started only once, so isAlive guards against a second
		// start on later focus changes, and one stopped at detach is replaced.
		if (adapter.getState() == Thread.State.TERMINATED) {
			adapter = new CameraPreviewFrameAdapter();
		}
		adapter.setOnDrawPreviewFrameListener(this);
		if (!adapter.isAlive()) {
			adapter.start();
		}
	}

	@Override
	public void onDrawPreview(CameraManager.PreviewFrame previewFrame) {
	}

	@Override
	public boolean onRequestDraw(CameraManager.PreviewFrame previewFrame) {
		// Only schedules a render; the frame stays in the adapter and onDrawFrame fetches it with
		// pullLastFrame. Returning true keeps the adapter from clearing its pending flag and
		// passing the frame to onDrawPreview.
		requestRender();
		onRequestDrawLogger.check();
		return true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void stopPreview() {
		Logger.d(TAG, "stopPreview");
		// Also stops the camera preview; releasing and nulling the SurfaceTexture lets the next
		// startPreview create a new one.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		CameraManager cameraManager = CameraManager.getInstance();
		cameraManager.setPreviewEnabled(false);
		previewEnabled = false;
		if (dummySurfaceTexture != null) {
			dummySurfaceTexture.release();
			dummySurfaceTexture = null;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Logger.d(TAG, "onSurfaceChanged width = [%d], height = [%d]", width,
				height);
		GLES10.glEnable(GLES10.GL_NORMALIZE);
		GLES10.glClearColorx(0, 0, 0, 0);

		CameraManager cameraManager = CameraManager.getInstance();
		int previewWidth = cameraManager.getPreviewFrameWidth();
		int previewHeight = cameraManager.getPreviewFrameHeight();
		// Sized to the camera's preview frame, not to the surface width and height, and rebuilt on
		// every surface change.
		previewRenderer = new PreviewRenderer(getContext(), previewWidth,
				previewHeight);
		rendererPrepared = false;
		if (listener != null) {
			// Runs on the GL thread before isReady is set, so no frame is drawn during the
			// callback.
			listener.onInitialize(this);
		}
		isReady = true;
	}

	public void startPreview() {
		Logger.d(TAG, "startPreview");
		// Continuous mode keeps onDrawFrame running even without frames, so the setup in
		// onDrawFrame can run as soon as the camera is open.
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		previewEnabled = true;
		rendererPrepared = false;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		onDrawLogger.check();
		CameraManager cameraManager = CameraManager.getInstance();

		// If the camera is not open yet, continuous mode retries this check on every frame until
		// it succeeds.
		if (isReady && previewEnabled && dummySurfaceTexture == null
				&& cameraManager.isOpened()) {
			int[] texIds = new int[1];
			GLES20.glGenTextures(1, texIds, 0);
			texId = texIds[0];
			dummySurfaceTexture = new SurfaceTexture(texId);
			try {
				cameraManager.setPreviewView(dummySurfaceTexture);
				cameraManager.setPreviewEnabled(true);
			} catch (IOException e) {
				// On IOException the texture stays assigned, so the setup is not retried until
				// stopPreview clears it.
				e.printStackTrace();
			}

			setRenderMode(RENDERMODE_WHEN_DIRTY);
		}

		// Takes and clears the adapter's pending frame; null when no new frame has arrived, and
		// then nothing is drawn.
		CameraManager.PreviewFrame previewFrame = adapter.pullLastFrame();

		if (previewFrame != null) {
			if (!isReady) {
				previewFrame.release();
			} else {
				if (!rendererPrepared) {
					// An x scale of -1 flips mirrored frames horizontally.
					if (cameraManager.isPreviewFrameMirror()) {
						previewRenderer.setScale(-1, 1, 1f);
					} else {
						previewRenderer.setScale(1, 1, 1f);
					}
				}
				GLES20.glViewport(0, 0, getWidth(), getHeight());
				GLES10.glClearColor(1f, 1f, 1f, 1f);
				GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
				previewRenderer.draw(previewFrame);
				GLES20.glFlush();
				// Each pulled frame is released on both the ready and not-ready paths.
				previewFrame.release();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (dummySurfaceTexture != null) {
			dummySurfaceTexture.release();
			dummySurfaceTexture = null;
		}
		super.finalize();
	}
}
