/*
 * Tests scanning an activation QR code with the camera, going from the main screen through the QR
 * information screen to the scanner. device() fakes a device with one camera facing a given way.
 * scan() walks the three screens, feeds the scanner preview frames built by frame(), and hands
 * each screen's result back by hand, and message() reads the latest alert. A well-formed
 * dollar-separated code fills the activation form and turns the status icon to success; any other
 * text gives an invalid-information alert. A device with only a front camera makes the scanner
 * finish without frames and say why.
 */
package com.zenrarex.npacttooldealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenrarex.npacttooldealer.qrcode.QrScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QrScannerActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.serverUp();
		// Camera info is held statically by ShadowCamera, so it is cleared before each test to
		// keep earlier tests' cameras out.
		ShadowCamera.clearCameraInfo();
	}

	@Test
	public void aQrCodeSeenByTheRearCameraFillsTheForm() throws Exception {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		device(main, Camera.CameraInfo.CAMERA_FACING_BACK);
		// Fields are separated by $; the first holds HR- plus the five installation-code groups,
		// and later fields fill the form fields checked below.
		scan(main, "HR-1234-5678-9ABC-DEF0-A61C$E-1B2C3D4E5F$A-12345$9876543210$9822012345$ravi@example.com"
				+ "$Mahara$Pune$Nashik$Acme Ltd$Ravi Patil");

		assertEquals("QR Code Scanned Successfully.", message());
		assertEquals("E-1B2C3D4E5F", TestSupport.text(main, R.id.txtLicense));
		assertEquals("1234", TestSupport.text(main, R.id.txtIC1));
		assertEquals("A61C", TestSupport.text(main, R.id.txtIC5));
		assertEquals("9822012345", TestSupport.text(main, R.id.txtCustMob));
		assertEquals("ravi@example.com", TestSupport.text(main, R.id.txtEmail));
		assertEquals("Nashik", TestSupport.text(main, R.id.txtCity));
		assertEquals("Acme Ltd", TestSupport.text(main, R.id.txtCompany));
		assertEquals("Ravi Patil", TestSupport.text(main, R.id.txtPerson));
		ImageView status = (ImageView) main.findViewById(R.id.ivHRStatus);
		assertEquals(R.drawable.success, shadowOf(status.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void otherTextIsInvalidAndWithoutARearCameraTheScannerSaysWhy() throws Exception {
		RegistrationForActivationActivity main = TestSupport.startRegistered();
		device(main, Camera.CameraInfo.CAMERA_FACING_BACK);
		scan(main, "https://example.com/A-12345");
		assertEquals("Invalid Information.\nresult : https://example.com/A-12345", message());
		// The key field keeps only its E- prefix, so invalid text fills nothing.
		assertEquals("E-", TestSupport.text(main, R.id.txtLicense));

		// After clearing, only a front camera is added, so the device has no rear-facing camera.
		ShadowCamera.clearCameraInfo();
		device(main, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// With null text no frames are sent, and the scanner must finish on its own.
		scan(main, null);
		assertEquals("Rear Facing Camera Unavailable.", message());
	}

	/** The device: a camera feature and one camera facing the given way. */
	private static void device(Activity main, int facing) {
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
	}

	/**
	 * Main screen → QR information → scanner; the preview surface comes up and the camera gives a blank frame, then
	 * a frame showing qrText (none if null); each screen's result goes back to the one that started it.
	 */
	private static void scan(RegistrationForActivationActivity main, String qrText) throws Exception {
		TestSupport.click(main, R.id.buttonQRCodeScan);
		Intent toInfo = shadowOf(main).peekNextStartedActivity();
		QrCodeInformationActivity info = (QrCodeInformationActivity) TestSupport.next(main);
		TestSupport.click(info, R.id.btnStartQrCodeScanning);
		Intent toScanner = shadowOf(info).peekNextStartedActivity();
		QrScannerActivity scanner = (QrScannerActivity) TestSupport.next(info);
		if (qrText != null) {
			SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.surfaceViewQrPreview);
			// The callbacks are copied first so a callback that changes the holder's list during
			// surfaceCreated cannot break the loop.
			for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
				// Robolectric never creates the surface itself, so the test reports it created;
				// the scanner must then be previewing.
				callback.surfaceCreated(preview.getHolder());
			}
			// The scanner keeps its camera in a private field named camera, read here by
			// reflection.
			Camera camera = ReflectionHelpers.getField(scanner, "camera");
			assertTrue(shadowOf(camera).isPreviewing());
			// Frames are built at the preview size the scanner set, so the decoder reads them at
			// the dimensions it expects.
			Camera.Size size = camera.getParameters().getPreviewSize();
			shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
			// A blank frame holds no code and must not end the scan.
			assertFalse(scanner.isFinishing());
			shadowOf(camera).invokePreviewCallback(frame(qrText, size.width, size.height));
		}
		assertTrue(scanner.isFinishing());
		// Robolectric does not pass results between activities, so the scanner's result is handed
		// to the info screen under the intent that started the scanner, then the info screen's
		// result to the main screen.
		shadowOf(info).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertTrue(info.isFinishing());
		shadowOf(main).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		TestSupport.idle();
	}

	/** An NV21 preview frame: the QR code of text (blank if null) as luminance, neutral chroma. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// NV21 is a full-size luminance plane followed by interleaved chroma of half that size, so
		// a 640 by 480 frame needs 307200 plus 153600 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		// A new BitMatrix has every module clear, so the null case yields a uniformly light frame.
		BitMatrix qr = text == null ? new BitMatrix(width, height) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Set modules get luma 16 and clear ones 235, the black and white ends of
				// video-range luma, so the code reads as dark on light.
				nv21[y * width + x] = qr.get(x, y) ? (byte) 16 : (byte) 235;
			}
		}
		return nv21;
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
