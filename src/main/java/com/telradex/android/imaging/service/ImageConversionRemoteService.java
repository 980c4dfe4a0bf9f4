/*
 * Hosts the native JpegCrop behind the ImageConversionService AIDL binder, so conversions run in
 * the process where this service lives. Each binder method forwards to one JpegCrop call:
 * convertImage to transformFile, cropFiles to transformFiles after unwrapping the
 * CropOptionsParcel array, convertWithOptions to jpegTran, and convertFiles to pdfJoin. One binder
 * object, and with it one JpegCrop, serves every bound client.
 */
package com.telradex.android.imaging.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.telradex.android.imaging.jni.CropOptions;
import com.telradex.android.imaging.jni.JpegCrop;
import com.telradex.android.imaging.jni.TranOptions;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

public class ImageConversionRemoteService extends Service {

	private static FxLog log = LogFactory.getLogger(ImageConversionRemoteService.class);
	
	@Override
	public void onCreate() {
		super.onCreate();
		log.debug("onCreate");
	}
	
	/**
	   * This is the implementation of the interface. A stub will be generated
	   * by the AIDL tools.
	   */
	  private final ImageConversionService.Stub binder = new ImageConversionService.Stub() {
		  // One JpegCrop per service instance, shared by all binder calls.
		  private JpegCrop crop = new JpegCrop();
	    public int getStatus() {
	      // Returns the hosting process id, which shows a caller which process executes the
	      // conversions.
	      return Process.myPid();
	    }

	    // Only logs the call; all arguments are ignored.
	    public void configure(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String
	        aString) {
	      log.info("IImageConversionService.basicTypes called");
	    }

		@Override
		public int convertImage(String srcPath, String dstPath, int aX, int aY,
				int bX, int bY, int cX, int cY, int dX, int dY, int mapX,
				int mapY, int mapWidth, int mapHeight, int targetWidth,
				int targetHeight, float resolutionDPI, float rotationDegrees,
				int filter, int antialias, int comprQuality, int format,
				float kFactor, float satThreshold, int windowSize,
				int colorQuant, float kSaturation) {
			log.info("IImageConversionService.transformFile called"); 
			// Arguments are passed through in the same order, and the native result code is
			// returned unchanged.
			return crop.transformFile(srcPath, dstPath, aX, aY, bX, bY, cX, cY, dX, dY, mapX, mapY, mapWidth, mapHeight, 
					targetWidth, targetHeight, resolutionDPI, rotationDegrees, filter, antialias, comprQuality, format, 
					kFactor, satThreshold, windowSize, colorQuant, kSaturation);
		}
        public int cropFiles(String[] srcPaths, String dstPathBase, CropOptionsParcel[] cps, int format) {
            // The array is sized from cps; a null element of cps throws NullPointerException.
            CropOptions[] options = new CropOptions[cps.length];
            for (int i=0; i<options.length; i++) {
                options[i] = cps[i].options;
            }
            return crop.transformFiles(srcPaths, dstPathBase, options, format );
        }

        public int convertWithOptions(String srcPath, String dstPath, TranOptionsParcel tp) {
            // A null parcel falls back to default TranOptions.
            TranOptions options = tp == null ? new TranOptions() : tp.options;
            return crop.jpegTran(srcPath, dstPath, options);
        }

        public int convertFiles(String[] srcPaths, String dstPath) {
            return crop.pdfJoin(srcPaths,dstPath);
        }
		
	  };
	  /**
	   * Every bind receives the same binder instance.
	   */
	  public IBinder onBind(Intent t) {
	    log.debug("onBind");
	    return binder;
	  }
}
