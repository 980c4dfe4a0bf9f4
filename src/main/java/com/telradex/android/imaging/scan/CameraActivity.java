/*
 * Builds the intent for the camera screen through a factory class whose name is read from a string
 * resource.
 */
package com.telradex.android.imaging.scan;

import android.content.Context;
import android.content.Intent;

import com.telradex.android.imaging.R2;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class CameraActivity extends CameraActivityNew {

  private static FxLog log = LogFactory.getLogger(CameraActivity.class);

  public static Intent createFactoryIntent(Context ctx, Intent dataIntent) throws ClassNotFoundException {

    String clazzName = ctx.getString(R2.String.camera_clazz);
    try {
      Class<?> clazz = Class.forName(clazzName);
      Factory factory = (Factory) clazz.newInstance();
      return factory.resolveActivityIntent(ctx, dataIntent);
    } catch (Exception e) {
      log.warn("", e);
      throw new ClassNotFoundException("class not found for factory:" + clazzName);
    }
  }


}
