/*
 * Hands camera frames to a draw listener one at a time. onPreviewFrame accepts a frame only when a
 * listener is set, the thread is alive and no frame is pending; it stores the frame with an extra
 * reference and asks the listener to schedule a draw, and any other frame is released at once. The
 * listener can take the frame with pullLastFrame, or, if it declines the request, the run loop
 * passes the frame to onDrawPreview and releases it. The lock keeps a frame's handoff from
 * overlapping the loop's processing.
 */
package com.fenrevo.wunderroom.camera;

import com.fenrevo.wunderroom.util.FpsLogger;

import java.util.concurrent.locks.ReentrantLock;

public class CameraPreviewFrameAdapter extends Thread implements CameraManager.OnPreviewFrameListener {

	private final String TAG = CameraPreviewFrameAdapter.class.getSimpleName();
	public interface OnDrawPreviewFrameListener {
		boolean onRequestDraw(CameraManager.PreviewFrame previewFrame);
		void onDrawPreview(CameraManager.PreviewFrame previewFrame);
	}

	private OnDrawPreviewFrameListener onDrawPreviewFrameListener;
	/**
	 * Volatile because the camera callback writes it while the run loop and pullLastFrame callers
	 * read and clear it from other threads.
	 */
	private volatile CameraManager.PreviewFrame activeFrame;

	private ReentrantLock locker = new ReentrantLock();
	private FpsLogger fpsLogger = new FpsLogger(TAG + ".fps");
	/**
	 * Set on each accepted frame; while true the run loop sleeps and leaves the frame for
	 * pullLastFrame, and only a declined draw request clears it.
	 */
	private boolean requestDrawn;
	private boolean stop = false;

	@Override
	public void run() {
		while (!stop) {
			// Polls every 300 ms; an interrupt from onPreviewFrame or syncStop cuts the sleep
			// short.
			while ((activeFrame == null || requestDrawn) && !stop) {
				try {
					sleep(300);
				} catch (InterruptedException e) {
				}
			}
			if (stop) {
				return;
			}
			locker.lock();
			fpsLogger.check();
			CameraManager.PreviewFrame frame = activeFrame;
			// Cleared before the callback so that onPreviewFrame can accept the next frame.
			activeFrame = null;
			onDrawPreviewFrameListener.onDrawPreview(frame);
			locker.unlock();
			if (frame != null) {
				frame.release();
			}
		}
	}

	public void setOnDrawPreviewFrameListener(OnDrawPreviewFrameListener l) {
		onDrawPreviewFrameListener = l;
	}

	public void syncStop() {
		// The interrupt wakes the sleeping loop so it sees stop, and join waits for run to return;
		// this must not be called from the adapter thread itself.
		stop = true;
		try {
			interrupt();
			join();
		} catch (InterruptedException e) {
		}
	}

	private boolean isFrameStandBy() {
		return onDrawPreviewFrameListener != null && isAlive() && activeFrame == null;
	}

	@Override
	public void onPreviewFrame(CameraManager manager, CameraManager.PreviewFrame previewFrame) {
		// tryLock keeps the camera callback from blocking: if the loop holds the lock, the frame
		// is dropped and released.
		if (previewFrame == null || !isFrameStandBy() || !locker.tryLock()) {
			if (previewFrame != null) {
				previewFrame.release();
			}
			return;
		}
		requestDrawn = true;
		activeFrame = previewFrame;

		// Adds a reference for the pending slot on top of the one the camera passed in.
		activeFrame.addRef();
		if (!onDrawPreviewFrameListener.onRequestDraw(previewFrame)) {
			requestDrawn = false;
			interrupt();
		}

		locker.unlock();
	}

	public CameraManager.PreviewFrame pullLastFrame() {
		// Returns null when nothing is pending; the caller then owns the returned frame and must
		// release it.
		CameraManager.PreviewFrame frame = activeFrame;
		activeFrame = null;
		return frame;
	}
}
