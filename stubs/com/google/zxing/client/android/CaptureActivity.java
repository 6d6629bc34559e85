// Stand-in for a device's camera scanner: the scanner screen (the ZXing Barcode Scanner's
// CaptureActivity) that answers the app's "<packageName>.SCAN" intent. Its camera frame is a
// picture file put in place for it, camera-frame.png in the app's cache directory
// (Context.getCacheDir()); it decodes that picture with zxing core and returns what it read as a
// scanner does: RESULT_OK with SCAN_RESULT (the text) and SCAN_RESULT_FORMAT (e.g. QR_CODE), or
// RESULT_CANCELED when the frame holds no code it can read.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaptureActivity extends Activity {

	/** The camera frame's file name in the app's cache directory. */
	public static final String CAMERA_FRAME = "camera-frame.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bitmap frame = null;
		try (InputStream in = new FileInputStream(new File(getCacheDir(), CAMERA_FRAME))) {
			frame = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
		}
		if (frame == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			// Only the text and the format come back; ZXing's scanner can add more extras, such as
			// SCAN_RESULT_BYTES.
			Intent data = new Intent(getIntent().getAction());
			data.putExtra("SCAN_RESULT", result.getText());
			data.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
			setResult(RESULT_OK, data);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
