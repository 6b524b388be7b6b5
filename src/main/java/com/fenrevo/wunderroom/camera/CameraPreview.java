/*
 * Connects a TextureView to the camera by registering as its surface listener: when the
 * SurfaceTexture becomes available it goes to CameraManager, and initialize and destroy events are
 * reported to the OnStateListener.
 */
package com.fenrevo.wunderroom.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.io.IOException;

public class CameraPreview implements TextureView.SurfaceTextureListener {

	public interface OnStateListener {
		void onInitialize(CameraPreview view);

		void onDestroy(CameraPreview view);
	}

	private OnStateListener listener;
	private TextureView view;

	public CameraPreview(TextureView view, OnStateListener l) {
		listener = l;
		this.view = view;
		view.setSurfaceTextureListener(this);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
			int width, int height) {
		CameraManager cameraManager = CameraManager.getInstance();
		try {
			cameraManager.setPreviewView(surfaceTexture);
		} catch (IOException e) {
			// A failed setPreviewView is rethrown unchecked, so onInitialize is not called for it.
			throw new RuntimeException(e);
		}

		if (listener != null) {
			listener.onInitialize(this);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (listener != null) {
			listener.onDestroy(this);
		}
		// Returning true tells the TextureView to release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
			int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}

}
