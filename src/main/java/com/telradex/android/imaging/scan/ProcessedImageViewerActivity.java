/*
 * Displays the image at the launching intent's data URI in a BigImageView. The view is released in
 * onStop and loaded again in onRestart, so the image is held only while the activity is visible.
 * The layout returned by getLayoutResId must contain biView, because onCreate looks it up right
 * after super.onCreate.
 */
package com.telradex.android.imaging.scan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telradex.android.imaging.R2;
import com.telradex.android.imaging.view.BigImageView;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class ProcessedImageViewerActivity extends ScanSubActivity
{
  private static FxLog logger = LogFactory.obtainLogger(ProcessedImageViewerActivity.class, FileLogWriter.class);
  protected BigImageView imageView;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    Uri imageUri = intent.getData();
    imageView = (BigImageView) findViewById(R2.Id.biView);
    imageView.setImageUri(imageUri);
  }

  @Override
  protected int getLayoutResId()
  {
    logger.debug("layout processed_image_viewer_activity");
    return R2.Layout.processed_image_viewer_activity;
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // Releasing in onStop frees the image while the activity is hidden; onRestart reloads it.
    imageView.release();
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // Reloads from the same intent URI because onStop released the image.
    imageView.setImageUri(getIntent().getData());
  }
}
