/*
 * Turns an Android camera Image into ZXing input: toLuminanceSource copies the luminance plane of
 * a YUV_420_888 or YV12 image into a PlanarYUVLuminanceSource, and toBinaryBitmap wraps that in a
 * HybridBinarizer to give the BinaryBitmap that ZXing readers decode; other formats raise
 * IllegalArgumentException.
 */
package com.telradex.android.imaging.barcode;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.media.Image;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;

public class ImageLuminance {

    @TargetApi(19)
    public static LuminanceSource toLuminanceSource(Image image) {
        final int width, height;
        final int format;
        final Image.Plane[] planes;
        final ByteBuffer buffer;
        final byte[] data;

        width = image.getWidth();
        height = image.getHeight();
        format = image.getFormat();
        planes = image.getPlanes();

        // Only plane 0, the full-resolution luminance, is read. Its rows, one row stride apart, are all
        // that PlanarYUVLuminanceSource needs.
        if (ImageFormat.YUV_420_888 == format || ImageFormat.YV12 == format) {
            buffer = planes[0].getBuffer();
            data = new byte[buffer.remaining()];
            buffer.get(data);
        } else {
            throw new IllegalArgumentException("Image has to be in JPEG, RBG_565, NV21 " + "or YUV_420_888 image format");
        }

        // The row stride serves as data width so that row padding is skipped: with width 640 and
        // stride 704, row n starts at byte 704n and only its first 640 bytes are used; the final
        // false means no mirroring.
        final LuminanceSource source = new PlanarYUVLuminanceSource(data, planes[0].getRowStride(), height, 0, 0, width, height, false);
        return source;
    }

    public static BinaryBitmap toBinaryBitmap(Image image) {
        final BinaryBitmap bitmap;
        final LuminanceSource luminance;

        luminance = toLuminanceSource(image);
        final HybridBinarizer binarizer = new HybridBinarizer(luminance);

        bitmap = new BinaryBitmap(binarizer);
        return bitmap;
    }
}
