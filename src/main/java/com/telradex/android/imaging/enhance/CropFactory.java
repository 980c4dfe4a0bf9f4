package com.telradex.android.imaging.enhance;

import android.graphics.Bitmap;
import android.os.Debug;

import com.telradex.android.graphics.BitmapManager;
import com.telradex.android.graphics.BitmapUtils;
import com.telradex.android.graphics.Polygon;
import com.telradex.android.app.SdkVersion;
import com.telradex.android.imaging.R2;
import com.telradex.android.imaging.jni.Crop;
import com.telradex.android.imaging.jni.CropOptions;
import com.telradex.android.imaging.jni.TranOptions;
import com.telradex.android.imaging.page.PerspectiveCorrector;
import com.telradex.dither.ImageSink;
import com.telradex.dither.ImageSource;
import com.telradex.dither.LocalThresholdDither;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.IOException;

/**
 * Java implementation of Crop, used on platforms below API level 4.
 * `transform' is only doing a perspective correction, rotation and filter
 * propagation to the passed images. On newer platforms createCrop()
 * returns the native Crop instance instead.
 */
public class CropFactory extends Crop {

	private static final FxLog log = LogFactory.getLogger(CropFactory.class);
	
	/**
	 * Maps external enum values to enhancement algorithm string resources.
	 * 
	 * @param alg Jni ENH_ALG enum value
	 * 
	 * @return The matching string resource, or 0 for unknown values.
	 */
	public static int toEnhancementAlgorithm(int alg) {
		int res = 0;

		// Any alg value not listed leaves res at 0.
		switch(alg) {
		case 109: res = R2.String.enh_alg_mono; break; 
		case 119: res = R2.String.enh_alg_whiteboard; break; 
		case 0: res = R2.String.enh_alg_none; break; 
		case 87: res = R2.String.enh_alg_whiteboard_thr; break; 
		case 103: res = R2.String.enh_alg_grey; break; 
		}

		return res;
	}	
	
	/**
	 * Creates a Crop instance depending on the platform.
	 * 
	 * @param initLeptonica Passed on to the native Crop instance. This
	 *   parameter is ignored on platforms below API level 4.
	 */
	public static Crop createCrop(boolean initLeptonica) {
		Crop crop = null;

		// From API level 4 the native Crop is returned. Below it, this Java class handles only
		// rectification, rotation and the mono filter.
		if (SdkVersion.getApiLevel() >= 4) {
			log.debug("API >= 4 detected: creating native Crop instance");
			crop = Crop.getInstance(initLeptonica);
		} else {
			log.debug("API < 4 detected: creating Java Crop instance");
			// This instance needs setSourceBitmap() before every transformFile() call.
			crop = new CropFactory();
		}

		return crop;
	}

	/// The Bitmap source image that shall be transformed by this CropFactory.
	private Bitmap sourceBitmap;
	
	// Protected constructor.
	protected CropFactory() {
		super();
	}
	
	/**
	 * Sets the source Bitmap image to be transformed. This method must be
	 * called before transformFile(), whose srcPath parameter is ignored.
	 * 
	 * @param bitmap The Bitmap image that is to be transformed. The
	 * 	 source Bitmap object must be preloaded before transformFile()
	 *   is called.
	 */
	public void setSourceBitmap(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
	}
	
	/**
	 * @deprecated Use the variant of transformFile() without contrast,
	 *   sharpness, glossymode, dstFormat and saturation, which are
	 *   ignored here.
	 */
	@Override
	@Deprecated
	public int transformFile(
			String srcPath, 
			String dstPath, 
			int x0, int y0, 
			int x1, int y1, 
			int x2, int y2, 
			int x3, int y3, 
			int silly_orientation, int cropmode,
			int windowDepth, int thrLevel,
			int dst_width, int dst_height,
			float glossiness, float angle,
			int enhAlg, int enhParam,
			int jpgQuality, int dstDPI,
			float contrast, float sharpness,
			int glossymode, int dstFormat,
			float saturation ) {

		// The additional parameters are ignored:
		return transformFile(srcPath, dstPath, 
							 x0, y0, x1, y1, x2, y2, x3, y3, 
				 			 silly_orientation, cropmode, 
				 			 windowDepth, thrLevel,
				 			 dst_width, dst_height,
				 			 glossiness, angle,
				 			 enhAlg, enhParam, 
				 			 jpgQuality, dstDPI);
	}

	/**
	 * Transforms the source Bitmap set with setSourceBitmap() and saves
	 * the result as JPEG file.
	 * 
	 * @param srcPath Ignored. Use setSourceBitmap()
	 * @param dstPath Path to a target file that the transformed
	 *   Bitmap object will be saved to.
	 * @param x0 X-coordinate of the first corner of the source area.
	 * @param y0 Y-coordinate of the first corner of the source area.
	 * @param x1 X-coordinate of the second corner of the source area.
	 * @param y1 Y-coordinate of the second corner of the source area.
	 * @param x2 X-coordinate of the third corner of the source area.
	 * @param y2 Y-coordinate of the third corner of the source area.
	 * @param x3 X-coordinate of the fourth corner of the source area.
	 * @param y3 Y-coordinate of the fourth corner of the source area.
	 * @param silly_orientation Ignored.
	 * @param cropmode Ignored.
	 * @param windowDepth Ignored.
	 * @param thrLevel Ignored.
	 * @param dst_width Width the target rectangle shall be mapped to.
	 * 	 The aspect ratio depends on it.
	 * @param dst_height Height the target rectangle shall be mapped to.
	 *   The aspect ratio depends on it.
	 * @param glossiness Ignored.
	 * @param angle Rectified output is rotated by angle degrees.
	 * @param enhAlg Filter to apply: 0 for none, 109 for mono.
	 * @param enhParam Ignored.
	 * @param jpgQuality The quality level of the output written to dstPath.
	 * @param dstDPI Ignored.
	 * 
	 * @return Returns 0 if the transformed image was saved and 1 if
	 *   saving failed.
	 */
	@Override
	public int transformFile(
			String srcPath,
			String dstPath, 
			int x0, int y0, 
			int x1, int y1, 
			int x2, int y2, 
			int x3, int y3, 
			int silly_orientation, int cropmode,
			int windowDepth, int thrLevel,
			int dst_width, int dst_height,
			float glossiness, float angle,
			int enhAlg, int enhParam, 
			int jpgQuality, int dstDPI
			) {
		
		log.debug(	"CropAndroid.transformFile(" +
				srcPath + ", " + dstPath + ", " +
				x0 + ", " + y0 + ", " +
				x1 + ", " + y1 + ", " +
				x2 + ", " + y2 + ", " +
				x3 + ", " + y3 + ", " +
				dst_width + ", " + dst_height + ", " +
				enhAlg + 
				");");

		logMemoryUsage();
		
		// Target file that the result is saved to later:
		File file = new File(dstPath);
		
		try {	
			
			// 1.) Rectify the input
			PerspectiveCorrector pc = new PerspectiveCorrector();
			// Corners are passed to the polygon in the order 0, 1, 3, 2, not in the order they are
			// numbered.
			float edges[] = { x0, y0, x1, y1, x3, y3, x2, y2 };
			Polygon input = new Polygon(edges);
			
			pc.setPolygon(input);
			float aspectRatio = (float)dst_width / (float)dst_height;

			log.debug("Rectifying input Bitmap with aspect ratio " + (double)aspectRatio);
			
			// This is where the actual magic happens:
			Bitmap rectified = pc.correct(sourceBitmap);
			
			// Recycle the input image to free up memory before performing
			// further image transformations.
			logMemoryUsage();
			// The source bitmap is recycled here, so it cannot be reused. Each later
			// transformFile() call needs a fresh setSourceBitmap().
			sourceBitmap.recycle();
			log.debug("Input image recycled; calling System.gc()");
			System.gc();
			logMemoryUsage();
			
			// 1.5) Rotate the rectified Bitmap if necessary. This can
			//      be done right away now.
			if (angle != 0.0F) {
				log.debug("Rotating rectified bitmap by " + angle + " degrees");
				// Rotation produces a new bitmap. The unrotated one is recycled and rectified then
				// refers to the rotated image.
				Bitmap temp = BitmapUtils.rotateBitmap(rectified, angle);
				BitmapManager.recycleBitmap(rectified);
				log.debug("Rectified image recycled; calling System.gc()");
				System.gc();
				logMemoryUsage();
				rectified = temp;
			}
			
			int width = rectified.getWidth();
			int height = rectified.getHeight();
			log.debug("Actual resolution of rectified Bitmap: " + width + "x" + height);
			
			// 2.) Apply the filter defined by enhAlg.
			Bitmap transformed = rectified;
			Bitmap temp;
			
			int enhancement = enhAlg;
			
			switch (enhancement) {
			case 0:
				log.debug("No filter specified");
				break;
			case 109: {
				// Mono filtering feeds the rectified image as greyscale data
				// into a local threshold dither, which renders its output
				// into a new Bitmap.
				
				log.debug("Applying MONO filter...");
				
				// For dithering we need to create an intermediate output Bitmap of 
				// same size that the dithering implementation can render its output
				// to.
				log.debug("Allocating target Bitmap of same size like rectified Bitmap.");
				// HsvBitmapSink writes width * lines pixels per chunk, so the target must have
				// exactly the rectified dimensions.
				temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				
				LocalThresholdDither dither = new LocalThresholdDither();
				dither.setMode("mono");				
				dither.setThreshold(32);				
				ImageSource source = new HsvBitmapSource(rectified);
				log.debug("source created");
				
				// Via the sink, the dither algorithm passes back the output
				// it generated during dithering.
				log.debug("AndroidImageSink " + width + "x" + height);
				ImageSink sink = new HsvBitmapSink(temp, width, height);
				
				// Finally, perform the actual dither operation:
				dither.dither(source, sink);
				
				// The source reads from rectified while dithering runs, so rectified can only be
				// recycled after dither() returns.
				rectified.recycle();
				log.debug("Rectified image recycled; calling System.gc()");
				System.gc();
				logMemoryUsage();
				
				// The dither result in temp is what gets saved:
				transformed = temp;
				break;
			}
			// Unknown filter values are only logged. The unfiltered image is still saved, and the
			// method returns 0.
			default:
				log.debug("Illegal filter value " + enhancement);
			}

			// 3.) Finally, save rectified/transformed Bitmap image to disk.
			BitmapUtils.saveBitmapToFile(
					file,
					transformed,
					BitmapUtils.ImageFormat.JPEG,
					jpgQuality
			);
			
			log.debug("Transformed image saved to " + file.toString() + " (JPEG, Qual: 85)" );
			BitmapManager.recycleBitmap(transformed);
			log.debug("Transformed image recycled; calling System.gc()");
			System.gc();
			logMemoryUsage();
			
			log.debug("End of CropAnroid.transformFile");

			return 0;
		} catch (IOException ex) {
			// Only IOException maps to the return value 1. Runtime exceptions from correction,
			// rotation or dithering reach the caller.
			ex.printStackTrace();
			return 1;
		}
	}
	
	@Override
	public int transformFiles(
			String[] inputPathes,
			String dstDirPath,
			CropOptions[] options,
			int arrayCount) {
		// The Java implementation does not perform batch transforms and returns 99 without
		// touching any file.
		return 99;
	}
	
	@Override
	public int jpegTran(
			String inputPath,
			String dstPath,
			TranOptions options) {
		// Returns 99 without reading or writing any file.
		return 99;
	}
	
	@Override
	public int pdfJoin(
			String[] pdf_files,
			String output_path
			) {
		// Returns 0 without joining any files.
		return 0;
	}

	/**
	 * This helper method logs info about the current heap size, which
	 * is helpful to monitor memory load during typical jobs.
	 */
	private void logMemoryUsage() {
		log.debug("Runtime.maxMemory: " + Runtime.getRuntime().maxMemory() +
				  ", Native heap size: " + Debug.getNativeHeapSize() +
				  ", free native heap: " + Debug.getNativeHeapFreeSize());
		log.debug("Free Java Heap: " +
				  (Runtime.getRuntime().maxMemory() -
				   Runtime.getRuntime().freeMemory()));			
	}
}
