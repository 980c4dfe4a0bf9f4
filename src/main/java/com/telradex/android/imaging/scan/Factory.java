package com.telradex.android.imaging.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class Factory
{
	private static FxLog logger = LogFactory.getLogger(Factory.class);


	/**
	 * Changes the given intent in place and returns it. Reader options in the extras route to
	 * CameraBarcodeActivity; otherwise the target is CameraActivity.
	 */
	public Intent resolveActivityIntent(Context context, Intent intent)
	{
			{
                                PreferenceManager.getDefaultSharedPreferences(context);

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
