/*
 * Carries barcode-reader settings between Android components as a Bundle. toBundle writes each
 * field under a fixed EXTRA_ key, and the Bundle constructor reads the same keys back, so both
 * must change together when a field is added or renamed. fromBundle unwraps the options nested
 * under the package-qualified options key and returns null when the outer Bundle is null or lacks
 * that key.
 */
package com.telradex.android.imaging.barcode;

import android.graphics.RectF;
import android.os.Bundle;

import java.util.ArrayList;

public class BarcodeReaderOptions {

    private ArrayList<String> allowedBarcodeFormats;
    private ArrayList<RectF> hotAreas;
    private boolean takePictureIfBarcodeFound;
    private ArrayList<String> takePictureBarcodes;
    private int abortIfNoBarcodeFoundTimeout;
    private CharSequence abortTimeoutMessage;
    private boolean showWarningIfBarcodeFound;
    private ArrayList<String> showWarningBarcodes;
    private CharSequence warningText;

    /**
     * Leaves lists and texts null, both flags false and the timeout 0.
     */
    public BarcodeReaderOptions(){

    }

    /**
     * Absent keys read as null for lists and texts, false for flags and 0 for the timeout; the
     * bundle itself must not be null.
     */
    public BarcodeReaderOptions(Bundle bundle){
        allowedBarcodeFormats = bundle.getStringArrayList("EXTRA_ALLOWED_BARCODE_FORMATS");
        // Read back as whatever parcelables were stored; toBundle stores RectF entries.
        hotAreas = bundle.getParcelableArrayList("EXTRA_HOTAREAS");
        takePictureIfBarcodeFound = bundle.getBoolean("EXTRA_TAKE_PICTURE_IF_BARCODE_FOUND");
        takePictureBarcodes = bundle.getStringArrayList("EXTRA_TAKE_PICTURE_BARCODES");
        abortIfNoBarcodeFoundTimeout = bundle.getInt("EXTRA_ABORT_IF_NO_BARCODE_FOUND_TIMEOUT");
        abortTimeoutMessage = bundle.getCharSequence("EXTRA_ABORT_TIMEOUT_MESSAGE");
        showWarningIfBarcodeFound = bundle.getBoolean("EXTRA_SHOW_WARNING_IF_BARCODE_FOUND");
        showWarningBarcodes = bundle.getStringArrayList("EXTRA_SHOW_WARNING_BARCODES");
        // Falls back to an empty string when the key is absent or holds null, so after this
        // constructor the warning text is never null.
        warningText = bundle.getCharSequence("EXTRA_WARNING_TEXT", "");
    }

    public ArrayList<RectF> getHotAreas(){
        return hotAreas;
    }

    public boolean isTakePictureIfBarcodeFound(){
        return takePictureIfBarcodeFound;
    }

    public ArrayList<String> getTakePictureBarcodes(){
        return  takePictureBarcodes;
    }

    public int getAbortIfNoBarcodeFoundTimeout(){
        return abortIfNoBarcodeFoundTimeout;

    }

    public CharSequence getAbortTimeoutMessage(){
        return abortTimeoutMessage;
    }

    public ArrayList<String> getShowWarningBarcodes(){
        return showWarningBarcodes;
    }

    public CharSequence getWarningText(){
        return warningText;
    }

    /**
     * Includes the fields that have no getter, which makes it the only view of them besides
     * toBundle.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BarcodeReaderOptions{");
        sb.append("allowedBarcodeFormats=").append(allowedBarcodeFormats);
        sb.append(", hotAreas=").append(hotAreas);
        sb.append(", takePictureIfBarcodeFound=").append(takePictureIfBarcodeFound);
        sb.append(", takePictureBarcodes=").append(takePictureBarcodes);
        sb.append(", abortIfNoBarcodeFoundTimeout=").append(abortIfNoBarcodeFoundTimeout);
        sb.append(", abortTimeoutMessage=").append(abortTimeoutMessage);
        sb.append(", showWarningIfBarcodeFound=").append(showWarningIfBarcodeFound);
        sb.append(", showWarningBarcodes=").append(showWarningBarcodes);
        sb.append(", warningText=").append(warningText);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Null fields are written as null mappings, which the constructor reads back as null, except
     * the warning text, which becomes empty.
     */
    public Bundle toBundle(){
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("EXTRA_ALLOWED_BARCODE_FORMATS",allowedBarcodeFormats);
        bundle.putParcelableArrayList("EXTRA_HOTAREAS", hotAreas);
        bundle.putBoolean("EXTRA_TAKE_PICTURE_IF_BARCODE_FOUND", takePictureIfBarcodeFound);
        bundle.putStringArrayList("EXTRA_TAKE_PICTURE_BARCODES", takePictureBarcodes);
        bundle.putInt("EXTRA_ABORT_IF_NO_BARCODE_FOUND_TIMEOUT", abortIfNoBarcodeFoundTimeout);
        bundle.putCharSequence("EXTRA_ABORT_TIMEOUT_MESSAGE", abortTimeoutMessage);
        bundle.putBoolean("EXTRA_SHOW_WARNING_IF_BARCODE_FOUND", showWarningIfBarcodeFound);
        bundle.putStringArrayList("EXTRA_SHOW_WARNING_BARCODES", showWarningBarcodes);
        bundle.putCharSequence("EXTRA_WARNING_TEXT", warningText);
        return bundle;
    }

    public static BarcodeReaderOptions fromBundle(Bundle bundle){
        BarcodeReaderOptions options = null;
        Bundle barcodeBundle;

        if (bundle != null && bundle.containsKey("com.telradex.android.imaging.barcode.EXTRA_BARCODE_READER_OPTIONS")){
            // The options sit one level down, so a sender must place the toBundle result under
            // this same key.
            barcodeBundle = bundle.getBundle("com.telradex.android.imaging.barcode.EXTRA_BARCODE_READER_OPTIONS");
            options = new BarcodeReaderOptions(barcodeBundle);
        }

        return options;
    }

}
