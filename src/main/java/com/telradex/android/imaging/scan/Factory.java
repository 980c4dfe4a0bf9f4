package com.telradex.android.imaging.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class Factory
{
	private static FxLog logger = LogFactory.getLogger(Factory.class);


	/**
	 * Changes the given intent in place and returns it. The camera2 setting (API 21 and up) routes
	 * to CameraActivityLollipop; else reader options in the extras route to CameraBarcodeActivity,
	 * otherwise the target is CameraActivity.
	 */
	public Intent resolveActivityIntent(Context context, Intent intent)
	{
			if (Build.VERSION.SDK_INT >= 21 && PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean("imaging_scan_use_camera2_api", false)) {
				logger.info("use lollipop");
				intent.setClass(context, CameraActivityLollipop.class);
			} else {
                logger.info("use <lollipop");
                Bundle extras = intent.getExtras();
                if(extras!=null && extras.containsKey("com.telradex.android.imaging.barcode.EXTRA_BARCODE_READER_OPTIONS")){
                    intent.setClass(context, CameraBarcodeActivity.class);
                }else{
                    intent.setClass(context, CameraActivity.class);
                }
			}


		return intent;
	}
}
