/*
 * A page backed by an image URI plus a rotation, persisted in the DATA and DATA_2 columns.
 * Thumbnails are decoded from the URI, scaled and rotated, then padded onto white when smaller
 * than requested. They are kept per width in thumbCache, which clearCache recycles and empties.
 * Editing opens ScanActivity, and a URI in the result replaces the page image. createFaxImageFile
 * streams the image through the content resolver into writeImageFile.
 */
package com.telradex.android.fax.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.activity.FaxHelpActivity;
import com.telradex.android.graphics.BitmapManager;
import com.telradex.android.graphics.BitmapUtils;
import com.telradex.android.imaging.scan.ScanActivity;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;

public class ImagePage extends Page {


    private static FxLog log = LogFactory.obtainLogger(ImagePage.class, FileLogWriter.class);

    @ActiveRecord.Column(name = "DATA_2", sqlType = "VARCHAR(128)")
    public float rotation = 0f;

    /**
     * isConversionPending checks the file on disk instead of reading this flag.
     */
    public boolean conversionPending = false;

    @ActiveRecord.Column(name = "DATA", sqlType = "VARCHAR(8000)")
    public Uri uri;


    public ImagePage(Context context) {
        super(context);
        pageType = 0;
    }


    public ImagePage(Context context, Uri uri) {
        super(context);
        this.uri = uri;
        this.pageType = 0;
    }

    public ImagePage(Context context, Uri uri, float rotation) {
        super(context);
        this.uri = uri;
        this.rotation = rotation;
        this.pageType = 0;
    }


    /**
     * Returns true when no file exists at the URI's path; URI.create throws
     * IllegalArgumentException if the stored string is not a valid URI.
     */
    public boolean isConversionPending(){
        boolean res=false;
        File file=new File(URI.create(uri.toString()).getPath());
        if (!file.exists()) {
            log.warn("uri "+uri+" does not exist");
            res= true;
        } else {
            log.debug("uri "+uri+" exists");
        }

        return res;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public File createFaxImageFile(String outputFilePath, int maxWidth, int maxHeight, boolean compress, Fax.DocumentFormat imageType) {
        File outputFile = null;
        if (log.isTraceEnabled()) {log.debug("createFaxImageFile ("+maxWidth+"x"+maxHeight+") "+outputFilePath);}
        try {

            log.info("copy image uri="+uri+" rotation="+rotation);
            InputStream is = context.getContentResolver().openInputStream(uri);
            outputFile = writeImageFile(is, outputFilePath, imageType);



        } catch (FileNotFoundException e) {
            log.warn("", e);
        }

        return outputFile;
    }


    @Override
    public void clearCache() {
        // Each cached bitmap is recycled before the map is cleared, so no recycled bitmap stays
        // reachable through the cache.
        if (thumbCache.size()>0) {
            
            for (Bitmap b : thumbCache.values()) {
                BitmapManager.recycleBitmap(b);
            }
            thumbCache.clear();
        }
    }


    @Override
    public Bitmap createThumbnail(int thumbnailWidth, int thumbnailHeight, boolean cache) {

        Bitmap result = null;

        try {


            // The cache is keyed by width only, so a bitmap cached for the same width is returned
            // whatever height is requested.
            if (thumbCache.get(thumbnailWidth)!=null) {
                if (log.isTraceEnabled()) {log.debug("createThumbnail cached-> ("+thumbnailWidth+"x"+thumbnailHeight+") uri="+uri);}
                result = thumbCache.get(thumbnailWidth);
            } else {

                if(log.isTraceEnabled())  {log.debug("createThumbnail createScaledAndRotatedFromFileDescriptor fullBmp-> (" + thumbnailWidth + "x" + thumbnailHeight + ") uri=" + uri);}

                // A missing file yields null without a toast, unlike the exception paths below.
                if (isConversionPending()) {
                    result=null;
                } else {
                    Bitmap fullBmp = BitmapUtils.decodeScaledBitmapFromUri(context,uri,thumbnailWidth,thumbnailHeight,rotation,true);

                    if(fullBmp ==null) {
                        log.warn("createThumbnail failed fullBmp-> ("+thumbnailWidth+"x"+thumbnailHeight+") uri="+uri);
                        result=null;
                    } else {
                        int bitmapWidth = fullBmp.getWidth();
                        int bitmapHeight = fullBmp.getHeight();


                        log.debug("createThumbnail  scaledImage: (" + bitmapWidth + "x" + bitmapHeight + ") uri=" + uri);

                        // Padding applies when either dimension falls short; for a 200x300
                        // thumbnail and a 200x150 decode, the image lands at (100-100, 150-75) =
                        // (0, 75).
                        if (bitmapWidth< thumbnailWidth || bitmapHeight<thumbnailHeight) {
                            // If bitmap needs to be enlarged to fit thumbnail then
                            // add borders and center image vertically and horizontally


                            Bitmap target = BitmapManager.createTrackedBitmap(thumbnailWidth, thumbnailHeight, fullBmp.getConfig());

                            log.debug("createThumbnail  createBitmap -> target: "+target);

                            Canvas c = new Canvas(target);
                            c.drawColor(Color.WHITE);
                            c.drawBitmap(fullBmp,thumbnailWidth/2-bitmapWidth/2,thumbnailHeight/2-bitmapHeight/2,null);

                            // We do not need fullBmp anymore, so get rid of it
                            BitmapManager.recycleBitmap(fullBmp);

                            log.debug("createThumbnail  target after consume scaledImage "+target);

                            // The padded target is cached even when cache is false.
                            thumbCache.put(thumbnailWidth, target);
                            result = target;

                        } else  {

                            // An unpadded bitmap is cached only when requested; otherwise the
                            // caller receives an uncached bitmap.
                            if(cache) {
                                log.debug("createThumbnail scaledImage "+fullBmp);
                                thumbCache.put(thumbnailWidth, fullBmp);
                            }
                            result = fullBmp;
                        }

                    }
                }
            }

        }catch (FileNotFoundException e) {
            String msg = "Error: The image " + uri + " has been deleted by another activity.";
            log.warn("createThumbnail FileNotFoundException:"+uri+" msg="+msg, e);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            result = null;
        } catch (Exception e) {
            String msg = "Error: Unable to create a thumbnail of image " + uri + ".";
            log.warn("createThumbnail Exception:"+uri+" msg="+msg, e);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            result = null;
        } catch (OutOfMemoryError err) {
            String msg = "Error: Unable to create a thumbnail of image " + uri + ".";

            log.warn("createThumbnail Exception:"+uri+" msg="+msg, err);
            Toast.makeText(context, "Out of memory: Image too large", Toast.LENGTH_SHORT).show();
            result = null;
        }

        return result;
    }


    @Override
    public Intent createEditingIntent() {
        // The intent sets no data URI, so the editor does not receive this page's image through
        // it.
        Intent intent = new Intent();
        intent.setClass(context, ScanActivity.class);

        intent.putExtra("mode", 2);
        intent.putExtra("enhancement_dialog", true);
        intent.putExtra("allowed_algs", new int[]{0, 109});
        intent.putExtra("help_activity_class", FaxHelpActivity.class.getCanonicalName());

        return intent;
    }

    @Override
    public boolean handleEditingResult(Intent data) {
        boolean result = false;
        // Only a non-null result URI replaces the image, and rotation is left unchanged; false
        // tells the caller nothing was applied.
        Uri u = data.getData();

        if (u!=null) {
            setUri(u);
            result=true;
        }
        return result;
    }
}
