/*
 * The camera is opened in onResume and released in onPause, while the surface callbacks track
 * whether a preview surface exists. The preview starts from whichever of onResume and
 * surfaceCreated runs second, because it needs both the camera and the surface. Each preview frame
 * goes to onPreviewFrame, which finishes the activity with the first text it decodes. Failures to
 * find, open or attach a camera end the activity through cancel.
 */
package com.zenrarex.npacttooldealer.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenrarex.npacttooldealer.R;

import java.io.IOException;

/**
 * Scans a QR code with the rear camera: shows the preview and decodes each preview frame (NV21) with zxing.
 * Returns RESULT_OK with the text in extra SCAN_RESULT, or RESULT_CANCELED with extra ERROR_INFO when the camera
 * can't be used (Back cancels without ERROR_INFO).
 */
public class QrScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final String SCAN_RESULT = "SCAN_RESULT", ERROR_INFO = "ERROR_INFO";

	Camera camera;
	Camera.Size previewSize;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to decide whether
	 * it can start the preview itself.
	 */
	boolean hasSurface;
	SurfaceHolder surfaceHolder;
	/**
	 * A single reader is reused across frames and reset after each attempt.
	 */
	final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qr_scanner);
		surfaceHolder = ((SurfaceView) findViewById(R.id.surfaceViewQrPreview)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int cameraId = rearCameraId();
		if (cameraId < 0) {
			cancel("Rear Facing Camera Unavailable.");
			return;
		}
		try {
			// Camera.open throws RuntimeException when the camera cannot be opened, for example
			// when another app holds it.
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			cancel("Camera Unavailable.");
			return;
		}
		setDisplayOrientation(cameraId);
		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// If the surface does not exist yet, surfaceCreated starts the preview later.
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before stopping and releasing, so no frame is delivered to a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Set to null so that a surfaceCreated after pausing does not start a preview on the
			// released camera.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			cancel("Camera Unavailable.");
			return;
		}
		// The size is read here and used for every frame; it stays null until a preview has
		// started, and onPreviewFrame skips frames until then.
		previewSize = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	/** Decodes the frame's luminance (the first width*height bytes of NV21); a frame without a QR code is skipped. */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Once a result or a cancel has called finish, any frames that are still queued are
		// ignored.
		if (isFinishing() || previewSize == null) {
			return;
		}
		// The crop covers the whole frame; for 640x480 the source reads the first 307200 bytes of
		// data.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
				0, 0, previewSize.width, previewSize.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, result.getText()));
			finish();
		} catch (ReaderException e) {
			// no QR code in this frame: wait for the next one
		} finally {
			// Runs whether decoding succeeded or not, so each frame starts with a clean reader.
			reader.reset();
		}
	}

	private int rearCameraId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The first back-facing camera found is chosen.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		return -1;
	}

	/** Turns the preview upright for the screen's rotation. */
	private void setDisplayOrientation(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int[] degrees = { 0, 90, 180, 270 };
		// getRotation returns 0..3, which indexes the degree table.
		int rotation = degrees[getWindowManager().getDefaultDisplay().getRotation() % 4];
		// Example: a sensor mounted at 90 with the screen at rotation 0 gives (90 - 0 + 360) % 360
		// = 90; with the screen at 90 the result is 0.
		camera.setDisplayOrientation((info.orientation - rotation + 360) % 360);
	}

	private void cancel(String error) {
		// The activity finishes right after this, so callers must return at once.
		setResult(RESULT_CANCELED, new Intent().putExtra(ERROR_INFO, error));
		finish();
	}
}
