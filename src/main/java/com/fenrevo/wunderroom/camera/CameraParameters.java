/*
 * Mutable holder of camera settings whose defaults are auto focus, white balance and scene mode,
 * flash off, 30 fps, and a 1280x720 preview with a 640x480 secondary size.
 */
package com.fenrevo.wunderroom.camera;

import android.hardware.Camera;

public class CameraParameters {

	/**
	 * カメラID
	 */
	public int cameraId = 0;

	/**
	 * フォーカスモード
	 */
	public String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;

	/**
	 * セカンダリ―フォーカスモード
	 */
	public String secondFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;

	/**
	 * 自動ホワイトバランス
	 */
	public String whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;

	/**
	 * シーンモード
	 */
	public String sceneMode = Camera.Parameters.SCENE_MODE_AUTO;

	/**
	 * 目的とするプレビューフレームレート
	 */
	public int previewFrameRate = 30;

	/**
	 * プレビュー幅
	 */
	public int previewWidth = 1280;

	/**
	 * プレビュー高さ
	 */
	public int previewHeight = 720;

	/**
	 * セカンダリ―プレビュー幅
	 */
	public int secondPreviewWidth = 640;

	/**
	 * セカンダリ―プレビュー高さ
	 */
	public int secondPreviewHeight = 480;

	/**
	 * フラッシュモード
	 */
	public String flashMode = Camera.Parameters.FLASH_MODE_OFF;

	public CameraParameters() {
	}

	/**
	 * Copies only focus, white balance, scene mode, flash mode and preview size; cameraId,
	 * previewFrameRate and the secondary fields keep their defaults.
	 */
	public CameraParameters(Camera.Parameters parameters) {
		focusMode = parameters.getFocusMode();
		whiteBalance = parameters.getWhiteBalance();
		sceneMode = parameters.getSceneMode();
		flashMode = parameters.getFlashMode();
		Camera.Size size = parameters.getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
	}

	@Override
	public String toString() {
		// flashMode is left out of this string.
		return "CameraParameters [cameraId=" + cameraId + ", focusMode="
				+ focusMode + ", secondFocusMode=" + secondFocusMode
				+ ", whiteBalance=" + whiteBalance + ", sceneMode=" + sceneMode
				+ ", previewFrameRate=" + previewFrameRate + ", previewWidth="
				+ previewWidth + ", previewHeight=" + previewHeight
				+ ", secondPreviewWidth=" + secondPreviewWidth
				+ ", secondPreviewHeight=" + secondPreviewHeight + "]";
	}
}
