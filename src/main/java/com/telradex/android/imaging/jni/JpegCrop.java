/*
 * Binds Crop's abstract operations to native methods in the fximaging library. The static
 * initializer loads that library when the class is first initialized, so a missing library fails
 * at that point with an UnsatisfiedLinkError rather than at the first call. runUnitTest exists
 * only on this class, not on Crop.
 */
package com.telradex.android.imaging.jni;

/**
 *  Crop utility backed by the native imaging library.
 */
public class JpegCrop extends Crop {

	// debug switches
	public static boolean WHITE_STRIP = true;
	public static boolean DEBUG = true;
	public static boolean DEBUG_FILTER_MAIN = false;
	public static boolean DEBUG_MAP2D = false;
	public static boolean DEBUG_JPEG_READ = false;
	public static boolean DEBUG_JPEG_WRITE = false;
	public static boolean DEBUG_PNG_WRITE = false;
	public static boolean DEBUG_TIFF_WRITE = false;
	public static boolean DEBUG_WRITE_STRIP = false;
	public static boolean DEBUG_INTEGRAL = false;
	public static boolean DEBUG_LOCAL_MEAN = false;
	public static boolean DEBUG_HSV = false;

	// native methods; obtain an instance through Crop.getInstance().
	public native int transformFiles(String[] filenamesIn, String filenameOut, CropOptions[] options, int fileFormat);
	public native int pdfJoin(String[] filenamesIn, String filenameOut);
	/**
	 * All Crop overloads and DebugCrop end here, and the int return is the native status code.
	 */
	public native int transformFile(String filenameIn, String filenameOut, 
			int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy, 
			int mapx, int mapy, int mapdx, int mapdy, int targetWidth, int targetHeight, 
			float dpi, float rotDegrees, 
			int monoimageThreshold, int imageAntialias, int quality, int imgFormat,
			float kFactor, float kSaturation, int windowSize, int colorQuant, 
			float satThreshold);
	public native int jpegTran(String filenameIn, String filenameOut,
			TranOptions options);
	public native int runUnitTest(int t);

	static {
		System.loadLibrary("fximaging");
	}
}
