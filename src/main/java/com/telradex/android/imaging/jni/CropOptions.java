/*
 * Holds one page's transform settings as public fields, so a CropOptions[] can be handed to
 * Crop.transformFiles with one entry per input file. The constructors only copy arguments into
 * fields and do no validation.
 */
package com.telradex.android.imaging.jni;

/**
 *  Crop option object.
 */
public class CropOptions {

	public int aX; // page corner-points
	public int aY;
	public int bX;
	public int bY;
	public int cX;
	public int cY;
	public int dX;
	public int dY;

	public int targetWidth; // target page size
	public int targetHeight;
	public float resolutionDPI; // nominal target resolution
	public float rotationDegrees;
	public int filter;
	public int antialias;
	public int comprQuality;
	public int format;
	public float kFactor;
	public float kSaturation;
	public int windowSize;
	public int colorQuant;
	public float satThreshold;

	public int mapX; // map2d input parameters
	public int mapY;
	public int mapWidth;
	public int mapHeight;
	
	/**
	 * imagePreprocessConfigId is stored as filter and imageAntialiasId as antialias, and every
	 * other argument goes to the field of matching meaning. No constructor sets the map fields, so
	 * they stay 0 unless assigned directly.
	 */
	public CropOptions(int ax, int ay, int bx, int by, int cx, int cy, int dx,
		int dy, int targetWidth, int targetHeight, float dpi, float angle,
		int imagePreprocessConfigId, int imageAntialiasId, int quality,
		int imgFormat, float kFactor, float kSaturation, int windowSize,
		int colorQuant, float satThreshold) {

		this.aX = ax;
		this.aY = ay;
		this.bX = bx;
		this.bY = by;
		this.cX = cx;
		this.cY = cy;
		this.dX = dx;
		this.dY = dy;
		this.targetWidth = targetWidth;
		this.targetHeight = targetHeight;
		this.resolutionDPI = dpi;
		this.rotationDegrees = angle;
		this.filter = imagePreprocessConfigId;
		this.antialias = imageAntialiasId;
		this.comprQuality = quality;
		this.format = imgFormat;
		this.kFactor = kFactor;
		this.kSaturation = kSaturation;
		this.windowSize = windowSize;
		this.colorQuant = colorQuant;
		this.satThreshold = satThreshold;
	}

	public CropOptions(int ax, int ay, int bx, int by, int cx, int cy, int dx,
			int dy, int targetWidth, int targetHeight, float dpi, float angle,
			int imagePreprocessConfigId, int imageAntialiasId, int quality,
			int imgFormat) {

		// Fills the tuning fields with -1, .205, 32, 30 and .22. Here kSaturation and satThreshold
		// differ from the -1 that Crop's convenience overloads pass.
		this(ax, ay, bx, by, cx, cy, dx, dy, targetWidth, targetHeight, dpi,
				angle, imagePreprocessConfigId, imageAntialiasId, quality,
				imgFormat, -1.f, .205f, 32, 30, .22f);
	}

	/**
	 * Leaves every field at 0 for callers to assign one by one.
	 */
	public CropOptions() {
	}

	@Override
	public String toString() {
		// Reports only aX, aY and the resolution, which is all DebugCrop shows for each page.
		return "aX="+aX+" aY="+aY+" res="+resolutionDPI;
	}
	
}
