/*
 * Shows the photo just taken, using its own layout in place of the viewer's. The image view is
 * turned by the rotation extra that ScanActivity sends: 0, 90, 180 or 270 degrees.
 */
package com.telradex.android.imaging.scan;

import android.content.Intent;
import android.os.Bundle;

import com.telradex.android.imaging.R;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class TakenPhotoPreviewActivity extends ProcessedImageViewerActivity {

	private static FxLog logger = LogFactory.obtainLogger(TakenPhotoPreviewActivity.class, FileLogWriter.class);

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing.
		float photoRotation = intent.getFloatExtra("rotation", 0.0f);
		logger.debug("taken photo rotation=" + photoRotation);
		imageView.setRotationFX(photoRotation);
	}


	@Override
	protected int getLayoutResId() {
		logger.debug("layout taken_photo_preview_activity");
		return R.layout.taken_photo_preview_activity;
	}
}
