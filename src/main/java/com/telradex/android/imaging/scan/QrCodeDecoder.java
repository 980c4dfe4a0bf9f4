/*
 * Decodes one QR code from a rectangle of a planar YUV camera frame and returns its text. The
 * luminance bytes inside the bounds are cropped, mirrored horizontally and binarized with local
 * thresholds. The result goes to a single QRCodeReader, which is created on first use and reused
 * by later calls.
 */
package com.telradex.android.imaging.scan;

import android.graphics.PointF;
import android.graphics.Rect;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for extracting QR-codes from preview images and pictures.
 */
public class QrCodeDecoder {
	/**
	 * Null until the first decode call, when getReader fills it.
	 */
	private QRCodeReader reader;

	private QRCodeReader getReader() {
		if (reader == null) {
			reader = new QRCodeReader();
		}
		return reader;
	}

	/**
	 * If no code is found, the reader throws NotFoundException. A code that is found but can't be
	 * read raises ChecksumException or FormatException. Each call builds a fresh bitmap and hints,
	 * so only the reader is shared between calls.
	 */
	public String decode(byte[] data, int dataWidth, int dataHeight, Rect bounds)
													throws ChecksumException, FormatException, NotFoundException, IOException {
		// bounds must lie inside dataWidth x dataHeight, or ZXing rejects the crop with
		// IllegalArgumentException. The final true mirrors the crop from left to right.
		PlanarYUVLuminanceSource src = new PlanarYUVLuminanceSource(data, dataWidth, dataHeight,
										bounds.left, bounds.top, bounds.width(), bounds.height(), true);
		HybridBinarizer bin = new HybridBinarizer(src);
		BinaryBitmap bitmap = new BinaryBitmap(bin);

		QRCodeReader decoder = getReader();
		Map<DecodeHintType,Object> hints = new HashMap<DecodeHintType, Object>();
		// TRY_HARDER trades speed for a more thorough search of the image.
		hints.put(DecodeHintType.TRY_HARDER, true);
		Result r = decoder.decode(bitmap, hints);
		if(r == null) {
			throw new IOException("Failed to read content of QR code ");
		}

		ResultPoint[] rpoints = r.getResultPoints();
		PointF[] points = new PointF[rpoints.length];
		for(int i = 0; i < rpoints.length; i++) {
			ResultPoint rp = rpoints[i];
			points[i] = new PointF(rp.getX(), rp.getY());
		}

		String txt = r.getText();
		byte[] rawbytes = r.getRawBytes();
		int orientation = 0;
		Map<ResultMetadataType,Object> meta = r.getResultMetadata();
		Integer orientationIntWrapper = (Integer)meta.get(ResultMetadataType.ORIENTATION);
		if(orientationIntWrapper != null) {
			orientation = orientationIntWrapper;
		}

		return txt;
	}
}
