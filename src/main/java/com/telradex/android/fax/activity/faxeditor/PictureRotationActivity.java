/*
 * Lets the user turn a picture in quarter steps and hands the chosen angle back to the caller. The
 * only state that changes is rotation; both the rotate handler and onCreate set it and then call
 * renderPicture. That method decodes the image again from imageUri at that angle rather than
 * rotating the bitmap already shown.
 */
package com.telradex.android.fax.activity.faxeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.fax.activity.FaxBaseActivity;
import com.telradex.android.fax.AppResources;
import com.telradex.android.graphics.BitmapUtils;

import java.io.FileNotFoundException;

/**
 * Receives a picture uri as intent data and shows this picture in an
 * ImageView. Each click on the rotate button turns it by 90 degrees. The okay
 * button returns the picture uri as intent data and the rotation in the
 * "rotation" intent extra.
 */
public class PictureRotationActivity extends FaxBaseActivity {
	private static FxLog logger = LogFactory
			.getLogger(PictureRotationActivity.class);

	private Uri imageUri;

	private ImageView pictureView;
	/**
	 * Stepped by 90 modulo 360, so from 270 the next click gives 0; a value from the "rotation"
	 * extra is taken as given.
	 */
	private float rotation = 0.0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppResources.ResLayout.picture_rotation_activity);

		Button rotateButton = (Button) findViewById(AppResources.ResId.rotate_button);
		rotateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rotation = (rotation + 90.0f) % 360.0f;
				renderPicture();
			}
		});

		Button okayButton = (Button) findViewById(AppResources.ResId.okay_button);
		okayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.setData(imageUri);
				intent.putExtra("rotation", rotation);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// The uri and the starting angle are read before the first render, which needs both.
		Intent onCreateIntent = getIntent();
		imageUri = onCreateIntent.getData();
		if (onCreateIntent.hasExtra("rotation"))
			rotation = onCreateIntent.getExtras().getFloat("rotation");
		renderPicture();
	}

	/**
	 * @return the pictureView
	 */
	private ImageView getPictureView() {
		if (pictureView == null) {
			pictureView = (ImageView) findViewById(AppResources.ResId.picture);
		}
		return pictureView;
	}

	private void renderPicture() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		// Decode bounds are the full screen width and 80% of its height; for example, a 1080x1920
		// screen gives 1080x1536.
		int height = (int) (metrics.heightPixels * 0.8);
		try {

			getPictureView()
					.setImageBitmap(
							BitmapUtils.decodeScaledBitmapFromUri(this,
									imageUri, width, height, rotation, true));
		} catch (FileNotFoundException e) {
			// A missing file is only logged, which leaves the view on its previous image.
			Log.d("TELRADEXFax","Error",e);
		}
	}
}
