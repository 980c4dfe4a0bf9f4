package fxcamera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device camera (android.hardware.Camera) that the scan screens shoot with.
 * Robolectric's ShadowCamera keeps parameters and preview state, but never ends an autofocus run
 * and hands the picture callbacks an empty array. This shadow (registered in
 * robolectric.properties) ends each autofocus run with success, gives the JPEG callback the
 * picture the run provides ({@link #setPicture}) and a one-shot preview callback the preview
 * frame the run provides ({@link #setPreviewFrame}, NV21). Like the device, it calls back on the
 * main looper. Without a picture it behaves as ShadowCamera.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

	private static byte[] picture;
	private static byte[] previewFrame;

	@RealObject
	private Camera camera;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The JPEG the next pictures deliver (null: ShadowCamera's empty array). */
	public static void setPicture(byte[] jpeg) {
		picture = jpeg;
	}

	/** The NV21 frame one-shot preview callbacks receive (null: none). */
	public static void setPreviewFrame(byte[] nv21) {
		previewFrame = nv21;
	}

	@Resetter
	public static void reset() {
		picture = null;
		previewFrame = null;
	}

	@Override
	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		super.autoFocus(callback);
		if (callback != null) {
			handler.post(new Runnable() {
				public void run() {
					// Always reports success, while a device reports whether focus was reached.
					callback.onAutoFocus(true, camera);
				}
			});
		}
	}

	@Override
	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		// With a picture set, raw is never called, while a device Camera still calls it, with null
		// data when no raw buffer was added.
		if (picture == null) {
			super.takePicture(shutter, raw, jpeg);
			return;
		}
		final byte[] data = picture;
		handler.post(new Runnable() {
			public void run() {
				if (shutter != null) {
					shutter.onShutter();
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(data, camera);
				}
			}
		});
	}

	@Override
	@Implementation
	protected void setOneShotPreviewCallback(final Camera.PreviewCallback callback) {
		super.setOneShotPreviewCallback(callback);
		final byte[] frame = previewFrame;
		if (callback != null && frame != null) {
			handler.post(new Runnable() {
				public void run() {
					callback.onPreviewFrame(frame, camera);
				}
			});
		}
	}
}
