/*
 * Decodes one barcode from an Android camera Image with a caller-supplied ZXing Reader, after
 * ImageLuminance binarizes the image's luminance; reader exceptions pass straight through.
 */
package com.telradex.android.imaging.barcode;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.media.Image;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;

@TargetApi(19)
public class BarcodeDecoder {

    private Reader reader;

    public BarcodeDecoder(Reader reader){
        this.reader = reader;
    }

    public Result decode(Image image) throws ChecksumException, FormatException, NotFoundException {
        BinaryBitmap bitmap = ImageLuminance.toBinaryBitmap(image);
        return reader.decode(bitmap);
    }

    public Result decodeCropped(Image image, Rect rect) throws ChecksumException, FormatException, NotFoundException {
        BinaryBitmap bitmap = ImageLuminance.toBinaryBitmap(image);

        // Rect gives edges but crop takes origin and size: left 10 and right 110 become width 100.
        // The rectangle must lie within the image.
        bitmap = bitmap.crop(rect.left, rect.top, (rect.right - rect.left), (rect.bottom - rect.top));

        return reader.decode(bitmap);
    }
}
