package com.telradex.pdf;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import java.io.InputStream;

/**
 * Image XObject stream. The setters store entries in the stream dictionary, and a repeated call
 * replaces the value in place.
 */
public class PdfImage extends PdfXObjectStream {
	/** Log this class. */
	private static FxLog log = LogFactory.getLogger(PdfImage.class);
	
	public static final PdfName imageType = new PdfName("Image");
	public static final PdfName width = new PdfName("Width");
	public static final PdfName height = new PdfName("Height");
	public static final PdfName bitsPerComponent = new PdfName("BitsPerComponent");
	// BPC, H, and W are the alternatives in abbreviated format:
	public static final PdfName widthAbbrev = new PdfName("W");
	public static final PdfName heightAbbrev = new PdfName("H");
	public static final PdfName bpcAbbrev = new PdfName("BPC");

	
	public static final PdfName colorSpace = new PdfName("ColorSpace");
	public static final PdfName decode = new PdfName("Decode");
	public static final PdfName interpolate = new PdfName("Interpolate");
	public static final PdfName imageMask = new PdfName("ImageMask");
	public static final PdfName intent = new PdfName("Intent");
	public static final PdfName opi = new PdfName("OPI");

	/**
	 * Colour-space names meant for setColorSpace.
	 */
	public static final PdfName deviceRgb = new PdfName("DeviceRGB");
	public static final PdfName deviceGray = new PdfName("DeviceGray");
	public static final PdfName deviceCmyk = new PdfName("DeviceCMYK");
	public static final PdfName indexed = new PdfName("Indexed");

	
	/** 
	 * create image.
	 * @param name the name
	 * @param data the data
	 * @param compress compress
	 */
	public PdfImage(PdfName name, InputStream data, boolean compress) {
		super(PdfImage.imageType, name, data, compress);
	}

	/** 
	 * set the width.
	 * @param x the width
	 */
	public void setWidth(PdfInteger x) {
		// Passing null removes the entry, since the dictionary's put treats null as removal.
		dict.put(width, x);
	}

	/** 
	 * set the height.
	 * @param x the height
	 */
	public void setHeight(PdfInteger x) {
		dict.put(height, x);
	}
	
	/** 
	 * set the bits per component.
	 * @param x the bits per component
	 */
	public void setBitsPerComponent(PdfInteger x) {
		dict.put(bitsPerComponent, x);
	}
	
	/** 
	 * set the colour space.
	 * @param x the colorSpace
	 */
	public void setColorSpace(PdfName x) {
		dict.put(colorSpace, x);
	}

}
