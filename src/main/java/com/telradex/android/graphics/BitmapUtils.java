package com.telradex.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    public enum ImageFormat {

        PNG, JPEG;

    }

    private static FxLog log = LogFactory.getLogger(BitmapUtils.class);


    /**
     * Returns an int[] for Bitmap [width, height]
     *
     * @param uri
     *
     * @return
     */
    public static  int[] readResolutionFromUri(Context ctx, Uri uri) throws FileNotFoundException {

        log.debug("readResolutionFromUri " + uri);

        // Decode the file just to get the Bitmap's size
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled in; no pixel memory is allocated.
        opts.inJustDecodeBounds = true;

        InputStream is = ctx.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(is, null, opts);
        }
        finally {
            closeQuietly(is);
        }
        log.debug("readResolutionFromFile =>" + opts.outWidth + "x" + opts.outHeight);

        return new int[]{opts.outWidth, opts.outHeight};
    }

    /**
     * Returns an int[] for Bitmap [width, height]
     *
     * @param f
     *
     * @return
     */
    public static int[] readResolutionFromFile(File f) throws FileNotFoundException {

        // Null for a null file, and {0, 0} for a file that is missing or unreadable.
        int[] res = null;

        if (f != null) {
            if (!f.exists() || !f.canRead()) {
                res = new int[]{0, 0};
            }
            else {
                // Integer division: 1500 bytes logs as 1KB.
                log.debug("readResolutionFromFile " + f.getAbsolutePath() + " (size " + f.length() / 1024 + "KB");

                // Decode the file just to get the Bitmap's size
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;

                InputStream is = new FileInputStream(f);
                try {
                    BitmapFactory.decodeStream(is, null, opts);
                }
                finally {
                    closeQuietly(is);
                }
                log.debug("readResolutionFromFile =>" + opts.outWidth + "x" + opts.outHeight);

                res = new int[]{opts.outWidth, opts.outHeight};
            }
        }

        return res;
    }

    /**
     * Writes to OutputStream given Bitmap with specified image format & quality (trim bitmap size)
     *
     * @param os
     * @param bmp
     * @param imgFormat
     * @param quality
     *
     * @throws IOException
     */
    public static void writeBitmap(OutputStream os, Bitmap bmp, ImageFormat imgFormat, int quality)
            throws IOException {
        switch (imgFormat) {
            case PNG:
                // PNG is lossless, so quality has no effect on PNG output.
                bmp.compress(Bitmap.CompressFormat.PNG, quality, os);
                break;
            case JPEG:
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, os);
                break;
            default:
                throw new UnsupportedOperationException("Unsupported image format: " + imgFormat.toString());
        }
        os.flush();
        // Closes the caller's stream, so the caller must not write to it afterwards.
        os.close();
    }

    /**
     * Saves Bitmap to specified File object with a given ImageFormat, quality (trim the size)
     *
     * @param f
     * @param bmp
     * @param imgFormat
     * @param quality
     *
     * @throws IOException if it's not possible to write Bitmap to file
     */
    public static void saveBitmapToFile(File f, Bitmap bmp, ImageFormat imgFormat, int quality) throws IOException {
        // create directories if they do not exist yet

        File parentDir = f.getParentFile();
        // f needs a parent path; getParentFile() returns null for a bare file name.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        OutputStream os = new FileOutputStream(f);
        writeBitmap(os, bmp, imgFormat, quality);
        log.info("Successfully written to: " + f.toString());
    }

    /**
     * Scale and re-sample a given Bitmap to a specific output format.
     *
     * @param bmp
     * @param outputWidth
     * @param outputHeight
     *
     * @return
     *
     * @see #scaleAndRotateBitmap
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int outputWidth, int outputHeight) {
        return scaleAndRotateBitmap(bmp, outputWidth, outputHeight, 0f);
    }

    /**
     * Scale and re-sample a given Bitmap to a specific output format.
     *
     * @param bmp
     * @param outputWidth
     * @param outputHeight
     * @param degree
     *
     * @return
     *
     * @see BitmapUtils
     */
    public static Bitmap scaleAndRotateBitmap(Bitmap bmp, int outputWidth, int outputHeight, float degree) {

        // Keeps the aspect ratio, so one side may be smaller than requested. Example: 4000x3000
        // into 800x800 gives 800x600.
        int[] res = fitDimensions(bmp.getWidth(), bmp.getHeight(), outputWidth, outputHeight);

        outputWidth = res[0];
        outputHeight = res[1];

        Bitmap newBmp;

        // All calls to this method run one at a time, across all threads.
        synchronized (BitmapUtils.class) {
            Bitmap scaledBmp = BitmapManager.createTrackedBitmap(outputWidth, outputHeight, bmp.getConfig());
            if (scaledBmp == null) {
                log.fatal("unable to allocate memory for bitmap");
                BitmapManager.dumpAllManagers();
                // On failure the source itself is returned, so a result equal to bmp means no
                // scaled copy exists.
                return bmp;
            }

            Canvas scaleCanvas = new Canvas(scaledBmp);

            Rect rectangle = new Rect(0, 0, outputWidth, outputHeight);

            Paint p = new Paint();
            p.setAntiAlias(true);

            // A null source rect stretches the whole source into the fitted rectangle.
            scaleCanvas.drawBitmap(bmp, null, rectangle, p);

            // rotate bitmap
            if (degree != 0) {

                Matrix m = new Matrix();
                // The result takes the bounds of the rotated image, so at 90 degrees the fitted
                // width and height swap.
                m.postRotate(degree);
                newBmp = BitmapManager.createTrackedBitmapWithMatrix(scaledBmp, 0, 0, scaledBmp.getWidth(),
                        scaledBmp.getHeight(), m, true);

                // We don't anymore need the scaled bitmap!
                BitmapManager.recycleBitmap(scaledBmp);
            }
            else {
                newBmp = scaledBmp;
            }
            return newBmp;
        }
    }

    /**
     * Rotates around center.
     *
     * @param original
     * @param degree
     *
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap original, float degree) {

        // Rotating the four corners gives the bounding box that the rotated bitmap needs. Example:
        // 200x100 at 90 degrees about (100,50) gives 100x200 with minX 50 and minY -50.
        Polygon polyBmp = new Polygon(4);
        PointF[] polyPoints = polyBmp.getPoints();

        polyPoints[0].x = 0;
        polyPoints[0].y = 0;

        polyPoints[1].x = original.getWidth();
        polyPoints[1].y = 0;

        polyPoints[2].x = original.getWidth();
        polyPoints[2].y = original.getHeight();

        polyPoints[3].x = 0;
        polyPoints[3].y = original.getHeight();

        float centerX = original.getWidth() / 2.0f, centerY = original.getHeight() / 2.0f;

        polyBmp.rotate(new PointF(centerX, centerY), degree);

        float minX = polyBmp.getMinX(), minY = polyBmp.getMinY();
        // The cast truncates, so a side that comes out as 99.9999 after the float rotation becomes
        // 99.
        int outputWidth = (int) polyBmp.getWidth(), outputHeight = (int) polyBmp.getHeight();

        Matrix m = new Matrix();
        // Uses the same centre and angle as the polygon rotation above. Translating by -min puts
        // the rotated top-left corner at (0,0) of the new bitmap.
        m.setRotate(degree, centerX, centerY);
        m.postTranslate(-minX, -minY);

        Bitmap rotatedBmp = BitmapManager.createTrackedBitmap(outputWidth, outputHeight, original.getConfig());
        Canvas canvas = new Canvas(rotatedBmp);
        canvas.drawBitmap(original, m, null);

        return rotatedBmp;
    }

    public static Bitmap decodeBitmapFromUri(Context ctx, Uri srcUri, BitmapFactory.Options opt)
            throws FileNotFoundException {

        // The result may be null, and it is tracked anyway.
        InputStream is = ctx.getContentResolver().openInputStream(srcUri);
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(is, null, opt);
        }
        finally {
            closeQuietly(is);
        }
        BitmapManager.trackBitmap(bmp);
        return bmp;
    }

    private static void closeQuietly(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            is.close();
        }
        catch (IOException e) {
            log.warn("", e);
        }
    }


    /**
     * Decode a bitmap from a given Uri, scaled to fit into maxWidth x maxHeight.
     *
     * @param ctx
     * @param srcUri
     * @param maxWidth
     * @param maxHeight
     * @param degree
     *
     * @return
     */
    public static Bitmap decodeScaledBitmapFromUri(Context ctx, Uri srcUri, int maxWidth, int maxHeight,
                                                   float degree, boolean scaleToFit) throws FileNotFoundException {

        ParcelFileDescriptor fd = ctx.getContentResolver().openFileDescriptor(srcUri, "r");
        // Bounds are read first to work out the sample size; a fresh descriptor is then opened for
        // the pixel decode.
        BitmapFactory.Options opt = getScaledOptions(fd.getFileDescriptor(), maxWidth, maxHeight, true);
        try {
            fd.close();
        }
        catch (IOException e) {
            log.warn("", e);
        }

        fd = ctx.getContentResolver().openFileDescriptor(srcUri, "r");

        Bitmap scaledBmp = decodeScaledBitmap(fd.getFileDescriptor(), maxWidth, maxHeight, degree, scaleToFit, opt);

        try {
            fd.close();
        }
        catch (IOException e) {
            log.warn("", e);
        }

        return scaledBmp;
    }

    /**
     * Keeps the source aspect ratio and shrinks one target side, truncating. Example: 4000x3000
     * into 800x800: 1.33 > 1, so h = 800 * 3000 / 4000 = 600. Sources smaller than the target are
     * scaled up.
     */
    public static int[] fitDimensions(int srcW, int srcH, int w, int h) {

        int[] res = new int[2];

        // Image Scaling
        float aspectRatioInput = (float) srcW / (float) srcH, targetAspectRatio = (float) w / (float) h;

        // source image is wider than target box
        if (aspectRatioInput > targetAspectRatio) {
            h = (int) ((float) w * srcH / srcW);
        }
        else {
            w = (int) ((float) h * srcW / srcH);
        }

        res[0] = w;
        res[1] = h;

        return res;
    }

    private static void calculateSampleSize(BitmapFactory.Options scaleOptions, int maxWidth, int maxHeight, boolean scaleToFit) {
        // we have everything we need to scale the bitmap.
        scaleOptions.inJustDecodeBounds = false;

        // fit to output
        if (maxWidth > -1 && maxHeight > -1) {

            int[] res = fitDimensions(scaleOptions.outWidth, scaleOptions.outHeight, maxWidth, maxHeight);
            // Example: a 4000-wide source fitted to 800 needs a sample size of ceil(5.0) = 5.
            int targetSmpl = (int) Math.ceil(((float) scaleOptions.outWidth / (float) res[0]));

            log.debug("res [" + res[0] + "," + res[1] + "] sampleSize=" + targetSmpl + " scaleToFit=" + scaleToFit);

            // scaling down requires slightly greater resolution than target
            if (scaleToFit) {
                // One less than needed, so the decode is at least the target size: 4000 / 4 = 1000
                // >= 800. A later scale pass brings it down exactly. At 1 or less the default is
                // kept, which decodes at full size.
                if (targetSmpl > 1) {
                    scaleOptions.inSampleSize = targetSmpl - 1;
                }
            }
            else {
                // The decoder may round this down to a power of two, so the decoded width can
                // still exceed the fitted one.
                scaleOptions.inSampleSize = targetSmpl;
            }

        }
    }

    public static BitmapFactory.Options getScaledOptions(FileDescriptor fdesc, int maxWidth, int maxHeight, boolean allowOOM) {
        BitmapFactory.Options scaleOptions = new BitmapFactory.Options();

        // Decode the file just to get the bitmap's size
        scaleOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fdesc, null, scaleOptions);

        log.debug("scale bmp decoded (" + scaleOptions.outWidth + "x" + scaleOptions.outHeight + ") for fd " + fdesc + " max_requested=(" + maxWidth + "x" + maxHeight + ") ");

        // 5242880 is 5 * 1024 * 1024 pixels; this only logs and does not change the options.
        if (scaleOptions.outWidth * scaleOptions.outHeight > 5242880) {
            log.warn("source bmp in uri exceeds 5MP");
        }

        // allowOOM is passed as scaleToFit, so true asks for an oversampled decode.
        calculateSampleSize(scaleOptions, maxWidth, maxHeight, allowOOM);

        log.debug("after calcSampleSize scale bmp decoded (" + scaleOptions.outWidth + "x" + scaleOptions.outHeight + ") for fd " + fdesc + "  opts.inSampleSize=" + scaleOptions.inSampleSize);
        return scaleOptions;
    }

    public static Bitmap decodeScaledBitmap(FileDescriptor fdesc, int maxWidth, int maxHeight, float degree,
                                            boolean allowOOM, BitmapFactory.Options scaleOptions) {

        // scaleOptions must have inJustDecodeBounds off, as getScaledOptions leaves it. A null
        // result is logged and returned.
        Bitmap scaledBmp = BitmapFactory.decodeFileDescriptor(fdesc, null, scaleOptions);
        if (scaledBmp == null) {
            log.error("scaledBmp (" + scaleOptions.outWidth + "x" + scaleOptions.outHeight + ") ARGB_8888 " + fdesc + " failed ");
            return null;
        }

        Bitmap newBmp;

        // rotate bitmap
        if (degree != 0) {

            log.debug("Rotating");

            Matrix m = new Matrix();
            m.postRotate(degree);
            // The intermediate bitmaps here are untracked until the end, so they are recycled
            // directly rather than through BitmapManager.
            newBmp = Bitmap.createBitmap(scaledBmp, 0, 0, scaledBmp.getWidth(), scaledBmp.getHeight(), m, true);

            // We don't anymore need the scaled bitmap!
            if (newBmp != null)
                scaledBmp.recycle();
            else {
                log.error("unable to rotate bitmap. probably exceeding vm budget for bitmaps");
                BitmapManager.trackBitmap(scaledBmp);
                return scaledBmp;
            }
        }
        else {
            newBmp = scaledBmp;
        }

        // fit to output
        if (allowOOM && maxWidth > -1 && maxHeight > -1) {
            log.debug("Scaling to fit");
            // scaleBitmap needs an active BitmapManager and fits the oversampled decode exactly
            // into maxWidth x maxHeight.
            Bitmap eeBmp = scaleBitmap(newBmp, maxWidth, maxHeight);

            // We don't anymore need the rotated bitmap!
            if (eeBmp != null && eeBmp != newBmp)
                newBmp.recycle();
            else {
                log.error("unable to scale rotated bitmap. probably exceeding vm budget for bitmaps");
                BitmapManager.trackBitmap(newBmp);
                return newBmp;
            }

            BitmapManager.trackBitmap(eeBmp);
            return eeBmp;
        }

        BitmapManager.trackBitmap(newBmp);
        return newBmp;
    }
}
