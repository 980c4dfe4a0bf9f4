/*
 * Runs image conversion requests on the IntentService worker thread. onHandleIntent reads the
 * source file URI and the extras, places the output next to the source, runs correctImage, and
 * broadcasts a STATUS intent carrying either the result URI or the error message. correctImage can
 * rotate the JPEG into a temporary file, rotates the trapezoid to match, and reorders its corners.
 * It then hands the crop either to the bound remote service or to the in-process native crop.
 * onCreate binds ImageConversionRemoteService and the connection callback stores the binder, while
 * the static useRemoteService flag is shared by all instances.
 */
package com.telradex.android.imaging.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.telradex.android.graphics.BitmapUtils;
import com.telradex.android.graphics.Polygon;
import com.telradex.android.imaging.enhance.CropFactory;
import com.telradex.android.imaging.jni.Crop;
import com.telradex.android.imaging.jni.JpegCrop;
import com.telradex.android.imaging.jni.TranOptions;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 * This service is used to apply image distortion correction algorithms.
 */
public class ImageConversionIntentService extends IntentService {

	private static final Logger log = Logger.getLogger(ImageConversionIntentService.class);
	/**
	 * Static, so a failed bind in one instance turns remote conversion off for every later
	 * instance in the process.
	 */
	static boolean useRemoteService = true;
	/**
	 * Passed to CropFactory, and it gates the diagnostic corner logging in correctImage.
	 */
	static boolean useDistortionCorrection = false;
	/**
	 * Assigned by the connection callbacks and read in onHandleIntent. It is null until the bind
	 * completes or after a disconnect, and in those cases correctImage converts in process.
	 */
	ImageConversionService remoteService;;

	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			remoteService = ImageConversionService.Stub.asInterface(boundService);
			log.debug("DCDCDC Service has been connected successfully");
			try {
				// The remote configure only logs the call, so these fixed arguments have no effect
				// there.
				remoteService.configure(1,2,true, 4.0f, 5,"6");
			} catch (RemoteException e) {
				log.error("",e);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			log.error("DCDCDC Service has unexpectedly disconnected");
			// With the reference cleared, later requests fall back to the in-process crop.
			remoteService = null;
		}
	};

	public ImageConversionIntentService() {
		super("ImageConversionIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log.debug("created " + this+" USE_REMOTE_SERVICE="+useRemoteService);
		if (useRemoteService) {
			Intent rebind= new Intent(this,ImageConversionRemoteService.class);
			log.debug("DCDCDC bindService " + rebind+" called");
			// Flag 1 is Context.BIND_AUTO_CREATE. A false result clears the static flag, so later
			// instances skip binding.
			useRemoteService = bindService(rebind, connection, 1);
			if(!useRemoteService) {
				log.error("service not available in this app. Fallback to in process DC");
				try {
					// Unbinding is still attempted after a failed bind; an exception from the
					// unbound connection is only logged.
					unbindService(connection);
				} catch (Exception e) {
					log.warn("failed to unbind unbound connection", e);
				}				
			}
		}
	}
	
	@Override
	public void onDestroy() {
		log.debug("destroyed "+this);
		// Unbinds only while the flag is still set, which means the bind in onCreate succeeded.
		if (useRemoteService) {
			if (connection != null) {
				log.debug("DCDCDC onStop: unbind");
				unbindService(connection);
			} else {
				log.debug("DCDCDC onStop: already unbound");				
			}
		}
		super.onDestroy();		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		log.info("onHandleIntent action="+action);
		try {
			// Any other action is only logged, and no status is broadcast for it.
			if (ACTION_CONVERT_AND_NOTIFY.equals(action)) {
				Uri imageUri = intent.getData();
				// The data must be a file: URI, because the java.io.File constructor rejects other
				// schemes with IllegalArgumentException. The catch below turns that into an error
				// broadcast.
				File image = new File(new URI(imageUri.toString()));
				final String dstFileName = intent.getStringExtra(EXTRA_CORRECTED_BMP_FILE_NAME);
				Polygon trapezoid = intent.getParcelableExtra(EXTRA_TRAPEZOID); 
				float originalRotation = intent.getFloatExtra(EXTRA_IMAGE_ROTATION, 0.0f);
				float newRotation = intent.getFloatExtra(EXTRA_ROTATION, 0.0f);
				int compressQuality = intent.getIntExtra(EXTRA_COMPRESS_QUALITY, 90);
				int enhancerAlgorithm = intent.getIntExtra(EXTRA_ENHANCER_ALGORITHM, 0);
				int maxWidth = intent.getIntExtra(EXTRA_MAX_WIDTH, -1);
				int maxHeight = intent.getIntExtra(EXTRA_MAX_HEIGHT, -1);
				// Throws for names that resolve outside the source folder, such as "../x.jpg",
				// before any conversion runs.
				File correctedFile = siblingFile(image.getParentFile(), dstFileName);
				String resultFileUri = resolveSiblingUri(imageUri,dstFileName);
				correctImage(imageUri, originalRotation, newRotation, 
						maxWidth, maxHeight, 
						correctedFile, 
						106, 
						compressQuality, trapezoid, enhancerAlgorithm, 
						remoteService);
				// Success broadcast: isError is false and the data is the corrected file's URI.
				broadcastStatus(action, false, null, Uri.parse(resultFileUri));
			} else {
				log.error("unhandled action "+action);
			}
		} catch (Exception e) {
			log.error("exception during "+action,e);
			// Every failure ends here, including a non-zero native result. It broadcasts isError
			// true with the exception message and no data URI.
			broadcastStatus(action, true, e.getLocalizedMessage(), null);
		}
	}

	/**
	 * Builds name inside dir and accepts it only if its canonical path lies under dir's canonical
	 * path.
	 */
	private static File siblingFile(File dir, String name) throws IOException {
		File target = new File(dir, name);
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling folder with the same prefix from passing, e.g.
		// /data/img2/x against base /data/img.
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!target.getCanonicalPath().startsWith(base)) {
			throw new IOException("destination file name is outside the image folder: " + name);
		}
		return target;
	}

	public static String resolveSiblingUri(Uri imageUri, final String dstFileName) {
		final String ref = imageUri.toString(); 
		return ref.substring(0, ref.lastIndexOf('/'))+"/"+dstFileName;
	}

	/*
	 * Rotates the image if needed, then crops and enhances it into the
	 * corrected file, using the remote service when it is bound.
	 */
	public static void correctImage(
			Uri imageUri, 
			float oldRotation, float newRotation, 
			int maxWidth, int maxHeight, 
			File corrected, int outType, int compressQuality, 
			Polygon trapezoid, int enhancerAlgorithm, 
			ImageConversionService remoteService) throws Exception {

		// Errors and non-zero results of the conversion reach the caller; temp files are removed
		// either way.
		ArrayList<File> tempFiles = new ArrayList<File>();
		try {
			{

				File rawFile = new File(new URI(imageUri.toString()));
				// res[0] is used as the width and res[1] as the height.
				int[] res =  BitmapUtils.readResolutionFromFile(rawFile);
				double bbW=0;
				double bbH=0;
				if (trapezoid !=null) {
					// Pulls the corners at least 16 pixels inside the image before measuring the
					// bounding box. Without a trapezoid, the crop size stays 0 and every corner is
					// passed as -1.
					trapezoid.clampToBounds(16, 16, res[0]-16, res[1]-16);
					bbW = trapezoid.getWidth();
					bbH = trapezoid.getHeight();
				}
				log.info("image res=("+res[0]+","+res[1]+")  bb=("+bbW+","+bbH+")");
				Crop crop = CropFactory.createCrop(useDistortionCorrection);

				// A CropFactory result is replaced by a JpegCrop, so rotation and the in-process
				// path always use the native JPEG crop in that case.
				if (crop instanceof CropFactory) {
					crop = new JpegCrop();
				}
				// Centre of the unrotated image, e.g. 4000x3000 gives m=(2000,1500) and delta=500.
				float m_x = ((float)res[0]/2.0f);
				float m_y = ((float)res[1]/2.0f);
				float delta =  m_x - m_y;
				
				if (useDistortionCorrection){
					if (trapezoid !=null) {						
						PointF[] pts = trapezoid.getPoints();
						// Points 3 and 2 become c and d, the same mapping used below for the
						// native call.
						int ax = (int)pts[0].x;
						int ay = (int)pts[0].y;
						int bx = (int)pts[1].x;
						int by = (int)pts[1].y;
						int cx = (int)pts[3].x;
						int cy = (int)pts[3].y;
						int dx = (int)pts[2].x;
						int dy = (int)pts[2].y;
						log.info("DistortionCorrection: input: "+
								" res="+res[0]+"x"+res[1]+
								" m=("+m_x+","+m_y+")"+
								" delta="+delta+
								" tpz={a("+ax+","+ay+"),b("+bx+","+by+"),d("+dx+","+dy+"),c("+cx+","+cy+")}");
					}
				}
				
				String inPath = imageUri.getPath();
				String bmpFileName = inPath;


				// Net rotation in [0,360), e.g. old 270 and new 90 give (90-270+360)%360 = 180. It
				// decides the size swap and the corner order below.
				float angle = (newRotation - oldRotation + 360) % 360;
				// The file is transposed by newRotation whenever newRotation is non-zero,
				// independent of oldRotation.
				if (newRotation!=0) {
					log.info("rotate file");

					File rawFileF = new File(inPath);
					File rotatedFile = new File(inPath+".rot.jpg");
					// The rotated copy is registered for deletion before it is written, so the
					// finally block removes it even if jpegTran fails.
					tempFiles.add(rotatedFile);
					bmpFileName = rotatedFile.getAbsolutePath();
					TranOptions tranOptions = 
							new TranOptions(); 
					tranOptions.transCommand = 0;
					tranOptions.rotationDegrees = (int)newRotation;
					crop.jpegTran(rawFileF.getAbsolutePath(), bmpFileName, tranOptions);						
					
					// rotate the trapezoid the same way as the image around its center
					if (angle != 0 && trapezoid !=null) {							
						// Rotation is about the old centre. For quarter turns, the translate moves
						// the result into the rotated image's frame, e.g. for 4000x3000 the centre
						// (2000,1500) must become (1500,2000), which is a shift of (-500,+500).
						trapezoid.rotate(new PointF(m_x,m_y),newRotation);
						if (newRotation == 90 || newRotation == 270) {
							trapezoid.translate(-delta, delta);								
						}
						if (useDistortionCorrection) {
							PointF[] pts = trapezoid.getPoints();
							int ax = (int)pts[0].x;
							int ay = (int)pts[0].y;
							int bx = (int)pts[1].x;
							int by = (int)pts[1].y;
							int cx = (int)pts[3].x;
							int cy = (int)pts[3].y;
							int dx = (int)pts[2].x;
							int dy = (int)pts[2].y;
							log.info("DistortionCorrection: after rot trans  res="+res[0]+"x"+res[1]+" m=("+m_x+","+m_y+") tpz={a("+ax+","+ay+"),b("+bx+","+by+"),d("+dx+","+dy+"),c("+cx+","+cy+")}");									
						}							
					}
				}

				double cropWidth = bbW; 
				double cropHeight = bbH;
				
				// The bounding box was measured on the unrotated image, so a quarter turn swaps
				// the output width and height.
				if (angle == 90 || angle == 270) {
					log.debug("rotated: DistortionCorrection: max="+bbH+"x"+bbW);
					cropHeight = bbW;
					cropWidth = bbH;
				}

				log.info("DistortionCorrection: target: "+maxWidth+"x"+maxHeight);

				int ax=-1,ay=-1,bx=-1,by=-1,cx=-1,cy=-1,dx=-1,dy=-1;
				// Corners are shifted cyclically by the quarter-turn count: 90 starts the list at
				// pts[3], 180 at pts[2], 270 at pts[1], and any other angle keeps the order. This
				// depends on angle, so it also happens when only oldRotation is non-zero.
				if (trapezoid !=null) {						
					PointF[] pts = trapezoid.getPoints();
					PointF[] points = new PointF[4];
					if (angle == 270){
						points[0] = pts[1];
						points[1] = pts[2];
						points[2] = pts[3];
						points[3] = pts[0];
					} else if (angle == 90){
						points[0] = pts[3];
						points[1] = pts[0];
						points[2] = pts[1];
						points[3] = pts[2];
					} else if (angle == 180){
						points[0] = pts[2];
						points[1] = pts[3];
						points[2] = pts[0];
						points[3] = pts[1];
					} else {
						points = pts;
					}
					ax = (int)points[0].x;
					ay = (int)points[0].y;
					bx = (int)points[1].x;
					by = (int)points[1].y;
					cx = (int)points[3].x;
					cy = (int)points[3].y;
					dx = (int)points[2].x;
					dy = (int)points[2].y;						
				}
				log.info("DistortionCorrection: crop.transformFile target="+
						cropWidth+"x"+cropHeight+
						" q="+compressQuality +
						" tpz={a("+ax+","+ay+"),b("+bx+","+by+"),d("+dx+","+dy+"),c("+cx+","+cy+")}");
				int result;
				// The remote path requires both the static flag and a connected binder. Its
				// RemoteException propagates to onHandleIntent, and it passes fixed tuning values
				// after outType.
				if (useRemoteService && remoteService != null) {
					log.info("using external remote service for extra memory budget");
					result = remoteService.convertImage(
							bmpFileName, corrected.getAbsolutePath(),
							ax, ay, bx, by, cx, cy, dx, dy, 0, 0,0,0, (int)cropWidth, (int)cropHeight, 
							0, 0, enhancerAlgorithm, 0, compressQuality, outType, -1, -1, 32, 30, -1 );
				} else {
					// Algorithm 119 always runs in process with a fixed parameter set. It ignores
					// the computed crop size, compressQuality and outType: quality is 20 and
					// format is 106.
					if (enhancerAlgorithm == 119) {
						result = crop.transformFile(
							bmpFileName, corrected.getAbsolutePath(),
							ax, ay, bx, by, cx, cy, dx, dy, 0, 0, 0, 0, 
							0, 0, -1, 0, 119, 0, 20, 
							106, 0.105f, 0, 32, 15, 0.36f);
					} else {
						result = crop.transformFile(
							bmpFileName, corrected.getAbsolutePath(),
							ax, ay, bx, by, cx, cy, dx, dy, 0, 0,0,0, (int)cropWidth, (int)cropHeight,
							0, 0, enhancerAlgorithm, 0, compressQuality, outType );						
					}
				}
				// A non-zero native code becomes an IOException, which reaches onHandleIntent as
				// an error broadcast.
				if (result != 0) {
					throw new IOException("Could not save corrected image, conversion error " + result);
				}
			}
		} finally {
			// Runs on success and on failure. The result of delete() is not checked.
			for (File delete : tempFiles) {
				log.debug("delete temp file "+delete.getAbsolutePath());
				delete.delete();				
			}
		}
	}

	/**
	 * Builds the STATUS broadcast from the request action and the error flag. The message extra is
	 * added only when it is non-null, and target is null on error.
	 */
	private void broadcastStatus(final String action, final boolean error,
			String message, Uri target) {
		Intent status= new Intent();
		status.setAction(RESPONSE_STATUS);
		status.setData(target);
		status.addCategory(Intent.CATEGORY_DEFAULT);
		status.putExtra(EXTRA_REQUEST_ACTION, action);
		status.putExtra(EXTRA_IS_ERROR, error);
        if (message != null) {
            status.putExtra(EXTRA_MESSAGE, message);
        }
	
		// getExtras is non-null here because two extras were always added above.
		log.debug("broadcast "+status+" extras="+status.getExtras().toString());
		this.sendBroadcast(status);
	}
	
	/**
	 * The only action onHandleIntent converts.
	 */
	public static final String 
		ACTION_CONVERT_AND_NOTIFY = "com.telradex.android.imaging.service.CONVERT_AND_NOTIFY";

	/**
	 * Action of the status broadcast, which receivers filter on.
	 */
	private static final String RESPONSE_STATUS = "com.telradex.android.imaging.service.STATUS";
	public static final String 
		EXTRA_REQUEST_ACTION = 
			"requestAction",
		EXTRA_IS_ERROR = 
			"isError",
		EXTRA_MESSAGE = 
			"message";
	
	/**
	 * Extra carrying a Polygon parcelable. Without it, the crop uses -1 corners and a zero size.
	 */
	public static final String 
		EXTRA_TRAPEZOID = 
			"trapezoid";

	public static final String 
		EXTRA_ENHANCER_ALGORITHM = 
			"img_enhancer_alg";

	public static final String 
		EXTRA_MAX_WIDTH = 
			"max_width",
		EXTRA_MAX_HEIGHT = 
			"max_height",
		EXTRA_COMPRESS_QUALITY = 
			"compress_qual",
		EXTRA_CORRECTED_BMP_FILE_NAME = 
			"corr_bmp_file_name",
		EXTRA_ROTATION = 
			"rotation",
		EXTRA_IMAGE_ROTATION = 
			"img_rotation";

}
