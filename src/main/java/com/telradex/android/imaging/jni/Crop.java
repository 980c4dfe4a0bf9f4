/*
 * Abstract entry point for native image transforms. getInstance returns either a JpegCrop or a
 * DebugCrop that logs each call first, and callers work only through the Crop type. The
 * convenience overloads fill in defaults and all funnel into the 27-argument transformFile, so
 * they reach whichever implementation getInstance chose. The int constants are character codes
 * passed as filter, image-format and file-format arguments.
 */
package com.telradex.android.imaging.jni;

/**
 *  Crop utility for cropping and transforming images.
 */
public abstract class Crop {

	// native methods; obtain an instance through Crop.getInstance().
	public abstract int transformFiles(String[] filenamesIn, String filenameOut, CropOptions[] options, int fileFormat);
	public abstract int pdfJoin(String[] filenamesIn, String filenameOut);
	/**
	 * Full single-file transform that returns the native status code. Corner points a to d and the
	 * map rectangle are passed through unchanged, as are the trailing kFactor, kSaturation,
	 * windowSize, colorQuant and satThreshold tuning values.
	 */
	public abstract int transformFile(String filenameIn, String filenameOut, 
			int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy, 
			int mapx, int mapy, int mapdx, int mapdy, int targetWidth,
			int targetHeight, float dpi, float rotDegrees, 
			int monoimageThreshold, int imageAntialias, int quality, int imgFormat, 
			float kFactor, float kSaturation, int windowSize, int colorQuant, 
			float satThreshold);
	
	public abstract int jpegTran(String filenameIn, String filenameOut, TranOptions options);

	// methods for image transform jobs
	
	// transform with default filter parameters
	public int transformFile(String filenameIn, String filenameOut, 
			int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy, 
			int mapx, int mapy, int mapdx, int mapdy, int targetWidth, int targetHeight, 
			float dpi, float rotDegrees, 
			int monoimageThreshold, int imageAntialias, int quality, int imgFormat) {

		// Supplies -1, -1, 32, 30 and -1 for the five tuning arguments. The same values are
		// repeated in every overload below, so changing a default means changing each call.
		return transformFile(filenameIn, filenameOut, 
				ax, ay, bx, by, cx, cy, dx, dy, 
				mapx, mapy, mapdx, mapdy, 
				targetWidth, targetHeight, 
				dpi, rotDegrees, 
				monoimageThreshold, imageAntialias, quality, imgFormat,
				-1.f, -1.f, 32, 30, -1.f);
	}
	
	// partial arguments native transform
	public void transformFile(String filenameIn, String filenameOut, 
			int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy, 
			int targetWidth, int targetHeight, 
			int monoimageThreshold, int imageAntialias) {

		// Zeroes the map rectangle, passes -1 for dpi and 0 for rotation, and fixes quality 80
		// with FORMAT_JPEG. The native status code is discarded, so the caller never sees a
		// failure.
		transformFile(filenameIn, filenameOut, 
				ax, ay, bx, by, cx, cy, dx, dy, 
				0, 0, 0, 0, 			
				targetWidth, targetHeight, 
				-1, 0, 
				monoimageThreshold, imageAntialias, 80, FORMAT_JPEG,
				-1.f, -1.f, 32, 30, -1.f);
	}
	
	// scale image
	public void scaleFile(String filenameIn, String filenameOut, 
			int targetWidth, int targetHeight) {

		// All corner coordinates are -1 and filter and antialias are 0, so only the target size
		// comes from the caller.
		transformFile(filenameIn, filenameOut, 
				-1, -1, -1, -1, -1, -1, -1, -1, 
				0, 0, 0, 0,
				targetWidth, targetHeight, 
				-1, 0, 
				0 /*threshold*/, 0 /*antialias*/, 80, FORMAT_JPEG,
				-1.f, -1.f, 32, 30, -1.f);
		
	}

	// crop image
	public void cropFile(String filenameIn, String filenameOut, 
			int ax, int ay, int bx, int by, int cx, int cy, int dx, int dy, 
			int targetWidth, int targetHeight) {
		
		transformFile(filenameIn, filenameOut, 
				ax, ay, bx, by, cx, cy, dx, dy, 
				0, 0, 0, 0,		
				targetWidth, targetHeight, 
				-1, 0, 
				0 /*threshold*/, 0 /*antialias*/, 80, FORMAT_JPEG,
				-1.f, -1.f, 32, 30, -1.f);

	}

	// image filter
	public void filterFile(String filenameIn, String filenameOut, 
			int targetWidth, int targetHeight, int imgFilter) {
		
		// imgFilter travels in the monoimageThreshold slot, so a FILTER_* constant such as
		// FILTER_MONO is what reaches the native side as the threshold argument.
		transformFile(filenameIn, filenameOut, 
				-1, -1, -1, -1, -1, -1, -1, -1, 
				0, 0, 0, 0,
				targetWidth, targetHeight, 
				-1, 0, 
				imgFilter /*threshold*/, 0 /*antialias*/, 80, FORMAT_JPEG,
				-1.f, -1.f, 32, 30,-1.f);
		
	}

	// Filters
	final public static int FILTER_FROM_PREFERENCES = -1;
	final public static int FILTER_NONE = 0;
	/**
	 * Filter codes are character literals widened to int, so for example FILTER_MONO equals 109.
	 */
	final public static int FILTER_MONO_NOSQ = 'M';
	final public static int FILTER_MONO = 'm';
	final public static int FILTER_WHITEBOARD_THRESHOLD_NOSQ = 'V';
	final public static int FILTER_WHITEBOARD_THRESHOLD = 'W';
	final public static int FILTER_GREY_SOSQ = 'G';
	final public static int FILTER_GREY = 'g';
	final public static int FILTER_WHITEBOARD = 'w';
	
	// Antialias
	final public static int ANTIALIAS_OFF = 0;
	final public static int ANTIALIAS_1 = 1;

	// Tif formats
	final public static int FORMAT_TIFF_NONE = '0';
	final public static int FORMAT_TIFF_PDF = 'P';
	final public static int FORMAT_TIFF_G3 = '3';
	final public static int FORMAT_TIFF_G4 = '4';
	
	// Png formats
	final public static int FORMAT_PNG = 'N';
	final public static int FORMAT_PACKBITS = 'p';
	
	// Jpg formats
	final public static int FORMAT_JPEG = 'j';
	final public static int FORMAT_DEFLATE = 'z';

	// File formats indicate the container format for indexed (multi-page)
	// formats.
	final public static int FILE_SINGLEPAGE_JPEG = 'c';
	final public static int FILE_SINGLEPAGE_PNG = 'b';
	final public static int FILE_MULTIPAGE_TIFF = 'd';
	final public static int FILE_MULTIPAGE_PDF = 'e';

	protected Crop() {
	}

	/**
	 * Creates a new instance on every call. A true debugCrop gives a DebugCrop, which logs the
	 * arguments and then calls the same native code as JpegCrop.
	 */
	public static Crop getInstance(boolean debugCrop) {
		if (debugCrop == true)
			return new DebugCrop();
		return new JpegCrop();
	}
	
}
