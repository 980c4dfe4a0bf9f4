/*
 * Fills a list preference with the picture sizes of the camera that Camera.open returns, queried
 * during construction. Sizes are listed largest area first as WxH values with megapixel labels.
 * The default is the largest size of at most 5.1 MP, or the smallest size if all are larger.
 */
package com.telradex.android.imaging.scan;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ScanResolutionPreference extends ListPreference {

    private static FxLog logger = LogFactory.getLogger(ScanResolutionPreference.class);



    public ScanResolutionPreference(Context context) {
        super(context);

        configureResolutions(context);
    }

    public ScanResolutionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        configureResolutions(context);
    }


    private void configureResolutions(Context context) {

        Resources resources = context.getResources();

        Camera camera = Camera.open();
        List<Camera.Size> supportedSizes = camera.getParameters().getSupportedPictureSizes();
        Camera.Size[] sizes = supportedSizes.toArray(new Camera.Size[supportedSizes.size()]);
        camera.release();

        logger.info("supported sizes:");
        for(int i = 0; i < sizes.length; i++) {
            logger.info("size #" + i + ":" + sizes[i].width + "x" + sizes[i].height);
        }

        NumberFormat format = new DecimalFormat("0.0");

        SortedMap<Long, Integer> sizeMap = new TreeMap<Long, Integer>();
        String[] labels = new String[sizes.length];
        String[] values = new String[sizes.length];
        String defaultValue = null;

        // Key = area * count + index. Because index is below count, equal areas get distinct keys
        // and a larger area always sorts higher. For example, with 3 sizes, 640x480 at index 0 and
        // 480x640 at index 1 map to 921600 and 921601. The long cast keeps the product from
        // overflowing int.
        for(int i = 0; i < values.length; i++) {
            // this is only for ordering the following array - larger pictures will have
            // a larger size:
            sizeMap.put((long) sizes[i].width * sizes[i].height * sizes.length + i, i);
        }
        // TreeMap values come out by ascending key, so this array runs from small to large; the
        // next loop reads it from the end.
        Integer[] bigtosmall = sizeMap.values().toArray(new Integer[0]);

        for(int i = 0; i < values.length; i++) {
            Camera.Size size = sizes[bigtosmall[values.length-(i+1)]];
            values[i] = size.width + "x" + size.height;

            // For example, 2592x1944 gives 5.04 MP, labelled 5.0MP.
            double mp = (size.width * size.height) / 1e6;

            logger.info("#" + i + ":" + values[i] + " " + mp + "MP");

            // Values run largest first, so the first one at or below 5.1 MP is the largest such
            // size.
            if(defaultValue == null && mp <= 5.1) {
                defaultValue = values[i];
            }

            labels[i] = values[i] + " (" + format.format(mp) + "MP)";
        }

        // If every size exceeds 5.1 MP, the smallest becomes the default; with no sizes, the
        // default stays null.
        if(defaultValue == null) {
            if(values.length > 0) {
                defaultValue = values[values.length-1];
            }
        }
        logger.info("default:" + defaultValue);

        this.setEntries(labels);
        this.setEntryValues(values);
        this.setDefaultValue(defaultValue);
    }
}
