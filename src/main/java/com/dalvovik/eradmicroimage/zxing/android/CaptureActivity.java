/*
 * Opens the camera while the screen is resumed and tries to decode a QR code from every preview
 * frame. The first frame that decodes is compressed to JPEG, turned back into a Bitmap and
 * returned with the code's text as RESULT_OK, then the activity finishes. The on-screen back arrow
 * and the system back key both return RESULT_CANCELED. The camera is opened in onResume and
 * released in onPause, so frames arrive only between the two.
 */
package com.dalvovik.eradmicroimage.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.dalvovik.eradmicroimage.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code: each camera preview frame (NV21) is decoded with zxing until one holds a code,
 * which is handed back as codedContent with the frame as codedBitmap. Back cancels.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	/**
	 * Extra names of the result Intent; callers read the decoded text under codedContent and the
	 * frame under codedBitmap.
	 */
	public static final String DECODED_CONTENT_KEY = "codedContent";
	public static final String DECODED_BITMAP_KEY = "codedBitmap";

	private Camera camera;
	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * Shared by every decode; it is filled in onCreate, before any frame can arrive, because the
	 * camera starts only in onResume.
	 */
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		findViewById(R.id.capture_imageview_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A failure to open or start the camera is printed and swallowed. No frames then arrive,
		// and camera stays null, so onPause skips the release.
		try {
			camera = Camera.open();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared first, so no frame is delivered to this activity while the
			// camera is stopped and released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		Result result = decode(data, size.width, size.height);
		// isFinishing stops a second decoded frame from setting the result again after the first
		// one has already called finish.
		if (result == null || isFinishing()) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The NV21 frame is encoded as JPEG at quality 90 over its full size and then decoded,
		// giving a Bitmap copy of the frame to return.
		new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
				.compressToJpeg(new Rect(0, 0, size.width, size.height), 90, out);
		byte[] jpeg = out.toByteArray();
		Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		Intent intent = new Intent();
		intent.putExtra(DECODED_CONTENT_KEY, result.getText());
		intent.putExtra(DECODED_BITMAP_KEY, frame);
		setResult(RESULT_OK, intent);
		finish();
	}

	/** The code in one NV21 frame, or null. */
	private Result decode(byte[] data, int width, int height) {
		// Any failure, including a frame with no code in it, gives null. The reset in finally
		// clears the reader's state before the next frame.
		try {
			// The crop covers the whole frame, and the image is not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
		} catch (Exception e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
