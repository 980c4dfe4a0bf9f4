/*
 * Subclass of JpegCrop that writes its arguments to the debug log before handing each call to the
 * same native implementation. Crop's convenience overloads call transformFile virtually, so they
 * are logged too when the instance came from Crop.getInstance(true). The static switches here are
 * separate fields that hide JpegCrop's fields of the same names rather than change them.
 */
package com.telradex.android.imaging.jni;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.Arrays;

/**
 * Debug Crop utility that logs the transform arguments before delegating.
 */
public class DebugCrop extends JpegCrop {

	// debug switches
	public static boolean WHITE_STRIP = true;
	public static boolean DEBUG = true;
	public static boolean DEBUG_FILTER_MAIN = false;
	public static boolean DEBUG_MAP2D = true;
	public static boolean DEBUG_JPEG_READ = true;
	public static boolean DEBUG_JPEG_WRITE = false;
	public static boolean DEBUG_PNG_WRITE = false;
	public static boolean DEBUG_TIFF_WRITE = false;
	public static boolean DEBUG_WRITE_STRIP = false;
	public static boolean DEBUG_INTEGRAL = false;
	public static boolean DEBUG_LOCAL_MEAN = false;
	public static boolean DEBUG_HSV = false;

	FxLog log = LogFactory.getLogger(DebugCrop.class);

	@Override
	public int transformFile(String filenameIn, String filenameOut, 
			int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy, 
			int mapx, int mapy, int mapdx, int mapdy, int targetWidth, int targetHeight, 
			float dpi, float rotDegrees, 
			int monoimageThreshold, int imageAntialias, int quality, int imgFormat,
			float kFactor, float kSaturation, int windowSize, int colorQuant, 
			float satThreshold) {

		// This message leaves out the map rectangle, although the map values are still passed on
		// unchanged.
		log.debug("single file transform: filenameIn="+filenameIn
			+" filenameOut="+filenameOut
			+" a=("+ax+","+ay+")"
			+" b=("+bx+","+by+")"
			+" c=("+cx+","+cy+")"
			+" d=("+dx+","+dy+")"
			+"  target=("+targetWidth+"x"+targetHeight
			+" dpi="+dpi
			+" rot="+rotDegrees
			+" filter="+monoimageThreshold
			+" antialias="+imageAntialias
			+" q="+quality
			+" imgfmt="+imgFormat
			+" k="+kFactor
			+" ksat="+kSaturation
			+" win="+windowSize
			+" colQ="+colorQuant
			+" satTh="+satThreshold
		);

		// Returns the native status unchanged.
		return super.transformFile(filenameIn, filenameOut, 
				ax, ay, bx, by, cx, cy, dx, dy, 
				mapx, mapy, mapdx, mapdy, targetWidth, targetHeight, 
				dpi, rotDegrees, 
				monoimageThreshold, imageAntialias, quality, imgFormat, 
				kFactor, kSaturation, windowSize, colorQuant, satThreshold);
	}

	@Override
	public int transformFiles(String[] filenamesIn, String filenameOut,
			CropOptions[] options, int fileFormat) {

		log.debug("multiple file transform: filenameIn="+Arrays.toString(filenamesIn)
			+" filenameOut="+filenameOut
			+" filefmt="+fileFormat
		);

		// Null or empty input returns status 2 without calling native code.
		if (filenamesIn == null || filenamesIn.length == 0) {
			log.error("no input files for transform. canceling");
			return 2;
		}
		// Logs each option through CropOptions.toString, numbered from 1.
		int i=1; for (CropOptions opt: options) {
			log.debug("filenameIn["+(i++)+"]="+opt);
		}

		// transform 
		return super.transformFiles(filenamesIn, filenameOut, options, fileFormat);
	}

	/**
	 * Protected, so instances come from Crop.getInstance, this package or subclasses.
	 */
	protected DebugCrop() {
		super();	
	}
}
