/*
 * Wraps one shared android.hardware.Camera: it opens a camera from a CameraParameters request,
 * scores the supported preview sizes against that request, applies focus, white balance, scene and
 * flash modes, and streams NV21 preview frames to a single listener. Frames arrive through three
 * rotating callback buffers. When the applied preview size differs from the requested one, each
 * frame is cropped, and for 90 or 270 degrees also rotated, into a second pool of three buffers
 * before delivery. Listeners must release every PreviewFrame so its buffer returns to the camera
 * or the pool. open must come first, since most other calls use the opened camera or the
 * parameters it applied.
 */
package com.fenrevo.wunderroom.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;

import com.fenrevo.wunderroom.util.FpsLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import jp.co.velvirix.util.Logger;

public class CameraManager implements
		Camera.PreviewCallback, Camera.AutoFocusCallback {
	private static final String TAG = CameraManager.class.getSimpleName();

	/**
	 * Count of camera callback buffers and, in crop mode, of cropped frame buffers, so at most
	 * three frames of each kind can be outstanding at once.
	 */
	public static final int PREVIEW_BUFFER_NUM = 3;
	private static CameraManager instance;

	private FpsLogger fpsLogger;
	private Camera camera;
	private Camera.Parameters currentCameraParameters;
	/**
	 * Non-null exactly while preview was enabled through setPreviewEnabled(true);
	 * updateCameraParameters and toggleCamera read it as the "preview running" flag.
	 */
	private ByteBuffer[] previewBuffers;
	/**
	 * Pool of cropped frames, non-null only in crop mode; previewFrameBufferUseds marks which
	 * slots a listener still holds.
	 */
	private ByteBuffer[] previewFrameBuffers;
	private boolean isPreviewMirror;
	private boolean[] previewFrameBufferUseds;
	/**
	 * Crop size taken from the request; 0 by 0 means frames are delivered at the camera's own
	 * preview size.
	 */
	private int requestFrameWidth;
	private int requestFrameHeight;
	/**
	 * Set by takePicture and cleared in onAutoFocus, so a focus started through autoFocus() alone
	 * never captures, and a second takePicture call is ignored until focus finishes.
	 */
	private boolean isTakePictureWorking;

	protected CameraManager() {
		fpsLogger = new FpsLogger(TAG + ".fps");
	}

	/**
	 * Lazily creates the one shared instance; synchronized so concurrent first calls cannot create
	 * two.
	 */
	public static synchronized CameraManager getInstance() {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	private OnPreviewFrameListener onPreviewFrameListener;

	public void setOnPreviewFrameListener(final OnPreviewFrameListener l) {
		this.onPreviewFrameListener = l;
	}

	/**
	 * 360 minus the sensor orientation; selects the rotation branch in onPreviewFrame.
	 */
	private int previewOrientation = 0;

	private int  currentCameraFace = Camera.CameraInfo.CAMERA_FACING_BACK;

	/**
	 * The caller's request object, kept by reference; toggleLight and toggleCamera write into it,
	 * so the caller's object changes too.
	 */
	private CameraParameters lastCameraParameters ;
	public void open(final CameraParameters offerParameters) {
		if (this.camera != null) {
			this.close();
		}
		// The facing is read before opening and later tells toggleCamera which side to switch to.
		currentCameraFace = getCameraInfo(offerParameters.cameraId).facing;
		this.camera = Camera.open(offerParameters.cameraId);

		this.updateParameters(offerParameters);

		lastCameraParameters = offerParameters;
	}

	/**	
	 * 如果修改了cameraID，记得修改 属性里面的数据 cameraparameter里面的数据是错误的
	 * @param offerParameters
	 * @param shouldLastParams
	 */
	public void open(final CameraParameters offerParameters , boolean shouldLastParams) {
		// Reuses the previous request when asked and one exists; otherwise falls back to the
		// offered one.
		if (shouldLastParams && lastCameraParameters != null) {
			open(lastCameraParameters);
		}else{
			open(offerParameters);
		}
	}

	
	public boolean isOpened() {
		return (this.camera != null);
	}

	/**
	 * Stops callbacks and drops all buffers before stopping and releasing the camera; clearing the
	 * applied parameters forces the next open to read them afresh. Calling it with no camera open
	 * does nothing.
	 */
	public void close() {
		Logger.d(TAG, "begin close camera");
		if (this.camera != null) {
			this.setPreviewEnabled(false);
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;

			this.currentCameraParameters = null;

			this.fpsLogger.reset();
			Logger.d(TAG, "finish close camera");
		}
	}

	/**
	 * Needs an open camera; the surface should be bound before preview is enabled.
	 */
	public void setPreviewView(final SurfaceTexture surfaceTexture) throws IOException {
		this.camera.setPreviewTexture(surfaceTexture);
	}

	public void setPreviewView(final SurfaceHolder surfaceHolder) throws IOException {
		this.camera.setPreviewDisplay(surfaceHolder);
	}

	/**
	 * Returns the parameters as the camera reports them; edits to the returned object take effect
	 * only through updateCameraParameters.
	 */
	public Camera.Parameters getCameraParameters() {
		return this.camera.getParameters();
	}

	public CameraParameters getParameters() {
		if (lastCameraParameters != null) {
			return lastCameraParameters;
		}
		return null;
	}
	/**
	 * With no crop size set, this reads the applied parameters, so it needs an open camera whose
	 * parameters were applied.
	 */
	public int getPreviewFrameWidth() {
		return (this.requestFrameWidth == 0) ? this.currentCameraParameters.getPreviewSize().width : this.requestFrameWidth;
	}

	public int getPreviewFrameHeight() {
		return (this.requestFrameHeight == 0) ? this.currentCameraParameters.getPreviewSize().height : this.requestFrameHeight;
	}

	public boolean isPreviewFrameMirror() {
		return this.isPreviewMirror;
	}

	/**
	 * Builds the settings from the request on the camera's current parameters, then applies them,
	 * restarting preview if it was running.
	 */
	public void updateParameters(final CameraParameters offerParameters) {
		final Camera.Parameters cameraParameters = this.getCameraParameters();
		this.setupCameraParameters(cameraParameters, offerParameters);
		this.updateCameraParameters(cameraParameters);
	}

	/**
	 * Preview is stopped around setParameters and restarted only if it was running; the restart
	 * reallocates buffers for the new preview size.
	 */
	public void updateCameraParameters(final Camera.Parameters cameraParameters) {
		final boolean isPreviewWorking = (this.previewBuffers != null);
		this.setPreviewEnabled(false);
		this.camera.setParameters(cameraParameters);
		this.currentCameraParameters = this.camera.getParameters();
		this.setPreviewEnabled(isPreviewWorking);
	}

	/**
	 * Hands a camera-owned buffer back once its frame is released; skipped after close.
	 */
	private void addCallbackPreviewFrame(final PreviewFrame previewFrame) {
		if (this.camera != null) {
			this.camera.addCallbackBuffer(previewFrame.data);
		}
	}

	private void releaseFrameBuffer(final PreviewFrame previewFrame) {
		if (this.previewFrameBufferUseds != null) {
			this.previewFrameBufferUseds[previewFrame.frameIndex] = false;
		}
	}

	/**
	 * Enabling reads currentCameraParameters, so it needs a camera opened and configured through
	 * updateCameraParameters. Each call allocates fresh buffers.
	 */
	public void setPreviewEnabled(final boolean isEnabled) {
		if (isEnabled) {
			final PixelFormat curFormat = new PixelFormat();
			PixelFormat.getPixelFormatInfo(this.currentCameraParameters.getPreviewFormat(), curFormat);
			final Camera.Size curSize = this.currentCameraParameters.getPreviewSize();
			// Example: at 12 bits per pixel and a 640x480 preview, 12*640*480/8 = 460800 bytes per
			// buffer.
			final int bufferSize = curFormat.bitsPerPixel * curSize.width * curSize.height / 8;
			// Zero when no crop size is set, which selects the direct path with no separate pool.
			final int frameBufferSize = curFormat.bitsPerPixel * this.requestFrameWidth * this.requestFrameHeight / 8;

			this.previewBuffers = new ByteBuffer[PREVIEW_BUFFER_NUM];

			if (frameBufferSize != 0) {
				// サイズが違う場合別途バッファを作っておいて、OnPreviewFrameListener に受け渡す。
				// そして、使い終わったら返却
				Logger.d(TAG, "!!!! WILL CROP !!!!");

				this.previewFrameBuffers = new ByteBuffer[PREVIEW_BUFFER_NUM];
				this.previewFrameBufferUseds = new boolean[PREVIEW_BUFFER_NUM];
			} else {
				this.previewFrameBuffers = null;
				this.previewFrameBufferUseds = null;
			}

			for (int i = 0; i < PREVIEW_BUFFER_NUM; i++) {
				this.previewBuffers[i] = ByteBuffer.allocate(bufferSize);
				if (this.previewFrameBuffers != null) {
					this.previewFrameBuffers[i] = ByteBuffer.allocate(frameBufferSize);
					this.previewFrameBufferUseds[i] = false;
				}
				// The camera fills these buffers in turn and uses each again only after
				// addCallbackBuffer returns it.
				this.camera.addCallbackBuffer(this.previewBuffers[i].array());
			}
			this.camera.setPreviewCallbackWithBuffer(this);
			this.camera.startPreview();
		} else if (this.previewBuffers != null) {// 動作中のときだけ停止可能
			this.camera.stopPreview();
			this.camera.setPreviewCallbackWithBuffer(null);
			this.previewBuffers = null;
			this.previewFrameBuffers = null;
			this.previewFrameBufferUseds = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {
		this.fpsLogger.check();
		final long timestamp = System.currentTimeMillis();
		if (this.onPreviewFrameListener != null) {
			final Camera.Size size = camera.getParameters().getPreviewSize();

			if (this.previewFrameBuffers != null) {
				// Crops evenly from both sides and from the top rows only; for example, a
				// 1280-wide preview with a 960-wide request gives offsetx = 160.
				final int offsetx = (size.width - this.requestFrameWidth) / 2;
				final int offsety = 0;
				byte[] newData = null;
				int newIndex = 0;
				// Takes the first free slot; if the listener still holds all three, newData stays
				// null and this frame is dropped.
				for (int i = 0; i < this.previewFrameBuffers.length; i++) {
					if (this.previewFrameBufferUseds[i] == false) {
						this.previewFrameBufferUseds[i] = true;
						newData = this.previewFrameBuffers[i].array();
						newIndex = i;
						break;
					}
				}
				if (newData != null) {
					final int indexSrcUV = size.width * size.height;
					final int indexDestUV = this.requestFrameWidth * this.requestFrameHeight;
					int indexSrc = 0;
					int indexDest = 0;

					switch (this.previewOrientation) {
						case 90:
							indexSrc = 0;
							indexDest = 0;
							// 90 degrees: each output row is one source column, taken from the
							// right edge leftward and read top to bottom, giving a
							// counter-clockwise quarter turn of the Y plane.
							for (int i = this.requestFrameWidth - 1; i >= 0; i--) {
								for (int j = 0; j < this.requestFrameHeight; j++) {
									indexSrc = j * size.width + (i + offsetx);
									newData[indexDest++] = data[indexSrc];
								}
							}
							indexDest = indexDestUV;
							// Chroma follows the same turn: for each pair of columns, the
							// interleaved V and U bytes of the left column of the pair are copied
							// down half the crop height.
							for (int i = this.requestFrameWidth - 1; i >= 0; i -= 2) {
								for (int j = 0; j < this.requestFrameHeight / 2; j++) {
									indexSrc = (indexSrcUV + j * size.width) + (i - 1) + offsetx;
									newData[indexDest++] = data[indexSrc];
									indexSrc++;
									newData[indexDest++] = data[indexSrc];
								}
							}
							break;
						case -90:
						case 270:
							indexSrc = 0;
							indexDest = 0;
							// 270 degrees: columns are read left to right, each from bottom to
							// top, giving a clockwise quarter turn of the Y plane.
							for (int i = 0; i < this.requestFrameWidth; i++) {
								for (int j = this.requestFrameHeight - 1; j >= 0; j--) {
									indexSrc = j * size.width + (i + offsetx);
									newData[indexDest++] = data[indexSrc];
								}
							}
							// Chroma is written backwards from the last byte of the frame; for a
							// 640x480 crop that starts at index 460799.
							indexDest = requestFrameWidth * requestFrameHeight * 3 / 2 - 1;
							for (int i = size.width - offsetx - 1; i > offsetx; i -= 2) {
								for (int j = 0; j < this.requestFrameHeight / 2; j++) {
									indexSrc = (indexSrcUV + j * size.width) + i;
									newData[indexDest--] = data[indexSrc];
									indexSrc = indexSrcUV + j * size.width + (i - 1);
									newData[indexDest--] = data[indexSrc];
								}
							}
							break;
						case 0:
						case 180:
						default:
							// 0, 180 and any other angle copy rows without rotation; the first
							// half of the rows also copies one chroma row each, since NV21 chroma
							// has half the luma rows.
							for (int i = 0; i < this.requestFrameHeight; i++) {
								System.arraycopy(data, size.width * (i + offsety) + offsetx, newData, this.requestFrameWidth * i, this.requestFrameWidth);
								if (i < (this.requestFrameHeight / 2)) {
									System.arraycopy(data, size.width * (i + offsety) + offsetx + indexSrcUV, newData, this.requestFrameWidth * i + indexDestUV, this.requestFrameWidth);
								}

							}
							break;
					}
				}
				// Safe to return at once because the pixels were already copied into newData.
				camera.addCallbackBuffer(data);

				if (newData != null) {
					this.onPreviewFrameListener.onPreviewFrame(this, new PreviewFrame(newIndex, this.currentCameraParameters.getPreviewFormat(), this.requestFrameWidth, this.requestFrameHeight, timestamp));
				}
			} else {
				// The camera buffer itself is handed over; it goes back to the camera only when
				// the listener's last release drops the count to zero.
				this.onPreviewFrameListener.onPreviewFrame(this, new PreviewFrame(this.currentCameraParameters.getPreviewFormat(), size.width, size.height, data, timestamp));
			}
		}
	}

	/**
	 * Writes only into cameraParams; nothing reaches the device until updateCameraParameters. The
	 * crop size starts as the request and is cleared when an exact or second-choice size is found
	 * or when the chosen size is smaller than the request.
	 */
	private void setupCameraParameters(final Camera.Parameters cameraParams, final CameraParameters offerParameters) {
		cameraParams.setPreviewFormat(ImageFormat.NV21);
		this.previewOrientation = 0;
		this.isPreviewMirror = false;

		this.requestFrameWidth = offerParameters.previewWidth;
		this.requestFrameHeight = offerParameters.previewHeight;

		{
			final List<String> params = cameraParams.getSupportedWhiteBalance();

			if (params != null) {
				for (String item : params) {
					Logger.d(TAG, "SupportedWhiteBalance: %s", item);
					// Requires a non-null whiteBalance in the request; an unlisted value leaves
					// the camera default.
					if (offerParameters.whiteBalance.equals(item)) {
						cameraParams.setWhiteBalance(item);
					}
				}
			}
		}
		{
			final List<String> params = cameraParams.getSupportedSceneModes();

			if (params != null) {
				for (String item : params) {
					Logger.d(TAG, "SupportedSceneModes: %s", item);
					if (offerParameters.sceneMode.equals(item)) {
						cameraParams.setSceneMode(item);
					}
				}
			}
		}

		{
			// Height over width, e.g. 480/640 = 0.75; compared below with exact float equality.
			final float preferAspect = (float) offerParameters.previewHeight / offerParameters.previewWidth;
			final List<Camera.Size> params = cameraParams.getSupportedPreviewSizes();

			boolean preferFound = false;
			int delwidth = Integer.MAX_VALUE, delheight = Integer.MAX_VALUE;
			int curpoint = 0;

			Logger.d(TAG, "RequestPreviewSize: %dx%d", offerParameters.previewWidth, offerParameters.previewHeight);

			if (params != null) {
				for (Camera.Size item : params) {
					Logger.d(TAG, "SupportedPreviewSizes: %sx%s", item.width, item.height);
					// An exact match scores 1000 and ends the search; the second-choice size
					// scores 500; any other size gets a computed score. Only a strictly higher
					// score replaces the current pick.
					if (!preferFound) {
						if (item.width == offerParameters.previewWidth && item.height == offerParameters.previewHeight) {
							if (curpoint < 1000) {
								cameraParams.setPreviewSize(item.width, item.height);
								curpoint = 1000;
								delwidth = delheight = 0;
								preferFound = true;
								// An exact match needs no cropping.
								this.requestFrameWidth = 0;
								this.requestFrameHeight = 0;
							}
						}
						// 第二候補のサイズが見つかった場合
						else if (item.width == offerParameters.secondPreviewWidth && item.height == offerParameters.secondPreviewHeight){
							// The computed score peaks at 290, so a second-choice size is replaced
							// only by a later exact match.
							if (curpoint < 1000/2) {
								cameraParams.setPreviewSize(item.width, item.height);
								curpoint = 1000/2;
								delwidth = delheight = 0;
								this.requestFrameWidth = 0;
								this.requestFrameHeight = 0;
							}
						}else {
							// Example for a 640x480 request: 800x600 scores 50 for aspect, 30+40
							// for width and 30+40 for height, 190 in all; it then sets delwidth
							// 160 and delheight 120, which later sizes must not exceed to earn the
							// extra 40.
							int points = 0;

							final float aspect = (float) item.height / item.width;
							if (preferAspect == aspect) {
								//ratio of height to width
								points += 50;
							}
							if (item.width == offerParameters.previewWidth) {
								points += 50;
							}
							if (item.height == offerParameters.previewHeight) {
								points += 50;
							}

							if (item.width >= offerParameters.previewWidth) {
								points += 30;
								if (item.width - offerParameters.previewWidth <= delwidth) {
									points += 40;
								}
							}
							if (item.height >= offerParameters.previewHeight) {
								points += 30;
								if (item.height - offerParameters.previewHeight <= delheight) {
									points += 40;
								}
							}

							if (curpoint < points) {
								curpoint = points;
								cameraParams.setPreviewSize(item.width, item.height);

								// Negative when the chosen size is smaller than the request; that
								// disables cropping below.
								delwidth = item.width - offerParameters.previewWidth;
								delheight = item.height - offerParameters.previewHeight;
							}
						}
					}
				}
			}

			final Camera.CameraInfo cameraInfo = getCameraInfo(offerParameters.cameraId);
			// Sensor orientation 90 gives 270 and 270 gives 90; orientation 0 gives 360, which
			// takes the default, unrotated branch.
			this.previewOrientation = 360 - cameraInfo.orientation;
			// Only reported through isPreviewFrameMirror; onPreviewFrame does not flip the pixels.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				this.isPreviewMirror = true;
			} else {
				this.isPreviewMirror = false;
			}
			Logger.d(TAG, "previewOrientation 1 = [%d]", this.previewOrientation);
			Logger.d(TAG, "isMirror 2 = [%s]", this.isPreviewFrameMirror());
			final Camera.Size previewSize = camera.getParameters().getPreviewSize();
			Logger.d(TAG, "previewSize = [%d]x[%d]", previewSize.width, previewSize.height);

			// A preview smaller than the request cannot be cropped to it, so frames are delivered
			// uncropped.
			if (delwidth < 0 || delheight < 0) {
				this.requestFrameWidth = 0;
				this.requestFrameHeight = 0;
			}
		}
		{
			// Sets the frame rate only when the requested value is listed as supported.
			final List<Integer> params = cameraParams.getSupportedPreviewFrameRates();
			for (Integer item : params) {
				Logger.d(TAG, "SupportedPreviewFrameRates: %s", item);
				if (item == offerParameters.previewFrameRate) {
					cameraParams.setPreviewFrameRate(item);
				}
			}
		}
		{
			final List<String> params = cameraParams.getSupportedFocusModes();
			boolean isFind = false;

			// 最初の2つのモードのどれかを保存。優先するモードよりも優先的には選ばれないが、何もないとまずいのでとりあえずこれ
			if (params != null) {
				for (String item : params) {
					Logger.d(TAG, "SupportedFocusModes: %s", item);
					// The first choice wins and stops the search; the second choice applies only
					// if it is listed before the first. If neither is listed, the focus mode is
					// left as it was.
					if (isFind == false) {
						if (offerParameters.focusMode.equals(item)) {
							cameraParams.setFocusMode(item);
							isFind = true;
						} else if(offerParameters.secondFocusMode.equals(item)){
							cameraParams.setFocusMode(item);
						}
					}
				}
			}
		}
		{
			// findFlashMode checks the camera's current parameters, not cameraParams.
			final String item = this.findFlashMode(offerParameters.flashMode);
			if (item != null) {
				cameraParams.setFlashMode(item);
			}
		}
	}

	/**
	 * Without a takePicture pending, the focus result is ignored.
	 */
	public void autoFocus() {
		this.camera.autoFocus(this);
	}

	public void takePicture() {
		if (this.isTakePictureWorking == false) {
			this.isTakePictureWorking = true;
			this.camera.autoFocus(this);
		}
	}

	@Override
	public void onAutoFocus(final boolean success, final Camera camera) {
		if (this.isTakePictureWorking) {
			this.isTakePictureWorking = false;
			camera.takePicture(new ShutterCallback(), new RawPictureCallback(), new JpegPictureCallback());
		}
	}

	private class ShutterCallback implements Camera.ShutterCallback {
		@Override
		public void onShutter() {
			Logger.d(TAG, "ShutterCallback.onShutter");
		}
	}

	private class RawPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(final byte[] rawData, final Camera camera) {
			Logger.d(TAG, "RawPictureCallback.onPictureTaken");
		}
	}

	/**
	 * Saves the JPEG under the external storage directory in a "camera" folder, named by capture
	 * time, then restarts preview and focus, because the camera stops preview when it takes a
	 * picture.
	 */
	private class JpegPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(final byte[] jpegData, final Camera camera) {
			Logger.d(TAG, "JpegPictureCallback.onPictureTaken");

			final long dateTaken = System.currentTimeMillis();
			final String filename = DateFormat.format("yyyy-MM-dd kk.mm.ss", dateTaken).toString() + ".jpg";
			final File outfile = new File(Environment.getExternalStorageDirectory(), "/camera/" + filename);
			FileOutputStream fos = null;
			try {
				// Creates the folder if needed; any write failure is logged, and the stream is
				// closed in every case.
				outfile.getParentFile().mkdirs();
				fos = new FileOutputStream(outfile);
				fos.write(jpegData);
			} catch (final Exception e) {
				Logger.e(TAG, e, "output error");
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}

			CameraManager.this.setPreviewEnabled(true);
			CameraManager.this.autoFocus();
		}
	}

	/**
	 * Reference count starts at 1 for the listener; frameIndex -1 marks a frame that holds a
	 * camera buffer rather than a pool slot.
	 */
	public class PreviewFrame {
		private int reference = 0;
		public final int width, height, format;
		public final byte[] data;
		private int frameIndex = -1;
		private long timestamp;

		private PreviewFrame(final int frameIndex, final int format, final int width, final int height, final long timestamp) {
			this.width = width;
			this.height = height;
			this.frameIndex = frameIndex;
			this.format = format;
			this.timestamp = timestamp;
			// Shares the pool buffer; the data stays valid only until the last release frees the
			// slot.
			this.data = CameraManager.this.previewFrameBuffers[frameIndex].array();
			this.reference++;
		}

		private PreviewFrame(final int format, final int width, final int height, final byte[] data, final long timestamp) {
			this.width = width;
			this.height = height;
			this.data = data;
			this.format = format;
			this.timestamp = timestamp;
			this.reference++;
		}

		/**
		 * rgbBuf must hold width*height ints; the bitmap is height wide and width tall because
		 * decodeYUV420SP turns the image a quarter turn.
		 */
		public Bitmap getBitmap(final int[] rgbBuf) {
			CameraManager.decodeYUV420SP(rgbBuf, this.data, this.width, this.height);
			return Bitmap.createBitmap(rgbBuf, this.height, this.width, Bitmap.Config.ARGB_8888);
		}

		public Bitmap getBitmap() {
			final int[] rgbBuf = new int[this.width * this.height];
			return getBitmap(rgbBuf);
		}

		public long getTimestamp() {
			return this.timestamp;
		}

		/**
		 * Each extra holder must call release once more.
		 */
		public void addRef() {
			this.reference++;
		}

		/**
		 * On the last release, a pool slot is marked free; a camera buffer is handed back to the
		 * camera instead.
		 */
		public void release() {
			if (--this.reference == 0) {
				if (this.frameIndex != -1) {
					CameraManager.this.releaseFrameBuffer(this);
				} else {
					CameraManager.this.addCallbackPreviewFrame(this);
				}
			}
		};
	}

	public interface OnPreviewFrameListener {
		void onPreviewFrame(CameraManager cameraManager, PreviewFrame previewFrame);
	}

	/**
	 * Converts an NV21 frame to ARGB pixels and writes them rotated a clockwise quarter turn, so
	 * rgb is laid out height wide and width tall.
	 */
	public static final void decodeYUV420SP(final int[] rgb, final byte[] yuv420sp, final int width, final int height) {
		final int frameSize = width * height;
		int yp = 0;
		for (int j = 0; j < height; j++) {
			// Each chroma row serves two luma rows, hence j >> 1.
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;

			for (int i = 0; i < width; i++) {
				int y = (0xff & yuv420sp[yp]) - 16;
				if (y < 0) {
					y = 0;
				}

				// A new V and U pair is read every even column and reused for the following odd
				// column.
				if ((i & 1) == 0) {
					final int uvbuf1 = yuv420sp[uvp++];
					v = (0xff & uvbuf1) - 128;
					final int uvbuf2 = yuv420sp[uvp++];
					u = (0xff & uvbuf2) - 128;
				}
				// Fixed point with 10 fractional bits; 262143 is 2^18 - 1, so after the shifts
				// below each channel tops out at 255.
				int y1192 = 1192 * y;
				int r = (y1192 + 1634 * v);
				int g = (y1192 - 833 * v - 400 * u);
				int b = (y1192 + 2066 * u);

				if (r < 0) {
					r = 0;
				}else if(r > 262143){
					r = 262143;
				}
				if (g < 0) {
					g = 0;
				}else if(g > 262143){
					g = 262143;
				}
				if (b < 0) {
					b = 0;
				}else if(b > 262143){
					b = 262143;
				}

				final int pixel = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
				// Source pixel (i, j) lands in row i, column height-1-j, so the source's top-left
				// corner ends up at the top-right.
				rgb[i * height + (height - j - 1)] = pixel;

				yp++;
			}
		}
	}

	/**
	 * Needs an open camera, because findFlashMode reads its parameters, and both the device flash
	 * feature and torch mode must be present.
	 */
	public boolean isSupportedLight(final Context context){
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && (this.findFlashMode(Camera.Parameters.FLASH_MODE_TORCH) != null);
	}

	/**
	 * Returns the given mode when the camera lists it, otherwise null, including when no flash
	 * modes are reported.
	 */
	private String findFlashMode(final String mode){
		final Camera.Parameters currentParameters = getCameraParameters();
		final List<String> supportFlashModes = currentParameters.getSupportedFlashModes();
		boolean isFind = false;
		if (supportFlashModes != null) {
			for (final String item : supportFlashModes) {
				Logger.d(TAG, "SupportedFlashModes: %s", item);
				if (isFind == false && mode.equals(item)) {
					isFind = true;
					break;
				}
			}
		}
		return isFind ? mode : null;
	}

	/**
	 * Switches torch to off and any other mode to torch, applies it only if supported, and records
	 * it in the request so a reopen keeps it. The result tells whether torch was asked for, even
	 * when it could not be applied.
	 */
	public boolean toggleLight(){
		boolean result = false;
		if (camera != null) {
			Camera.Parameters currentParameters = getCameraParameters();
			String newFlashMode = Camera.Parameters.FLASH_MODE_OFF;


			{
				String flashMode = currentParameters.getFlashMode();
				if (flashMode != null && !flashMode.equals("") && flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
					newFlashMode = Camera.Parameters.FLASH_MODE_OFF;
				}else{
					newFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
				}
			}

			Logger.d(TAG, "newFlashMode = [%s]", newFlashMode);
			final String item = this.findFlashMode(newFlashMode);
			if (item != null) {
				currentParameters.setFlashMode(item);
				this.updateCameraParameters(currentParameters);
				this.lastCameraParameters.flashMode = item;
			}
			result = newFlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH);
		}

		return result;
	}
	
	/**
	 * Fills a new CameraInfo for the given id.
	 */
	private Camera.CameraInfo getCameraInfo(int cameraId){
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, cameraInfo);
		return cameraInfo;
	}

	/**
	 * Returns the id of the first camera with the given facing, or -1 when none matches.
	 */
	private int findCameraFace(int cameraFace){
		int cameraId = -1;
		// Search for the camera with the given facing
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraFace) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	/**
	 * Counts every camera facing back or front and reports true once there are two or more.
	 */
	public boolean isSupportedFrontAndBack(){
		int supportedCamera = 0;
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				supportedCamera++;
			} else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				supportedCamera++;
			}
		}
		return supportedCamera >= 2;
	}

	/**
	 * Switches to back unless the current camera faces back, in which case it switches to front.
	 * Needs a prior open, since it reuses the last request; preview is restored to its earlier
	 * state.
	 */
	public void toggleCamera(){
		int nextCameraFace = Camera.CameraInfo.CAMERA_FACING_BACK;
		if (currentCameraFace == Camera.CameraInfo.CAMERA_FACING_BACK) {
			nextCameraFace = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}

		int newCameraId = findCameraFace(nextCameraFace);
		if (newCameraId >= 0) {
			final boolean isPreviewWorking = (this.previewBuffers != null);
			this.setPreviewEnabled(false);

			// Writes the new id into the caller's request object, which open then closes the old
			// camera for and reapplies.
			lastCameraParameters.cameraId = newCameraId;
			this.open(lastCameraParameters);

			this.setPreviewEnabled(isPreviewWorking);
		}
	}
}
