/*
 * A PdfName subtype that holds the two device color space names, DeviceRGB and DeviceGray, as
 * shared constants.
 */
package com.telradex.pdf.encoding;

import com.telradex.pdf.PdfName;

public class ColorSpaceName extends PdfName
{
  public ColorSpaceName(String name)
    {
        super(name);
    }

  public static final ColorSpaceName DEVICE_RGB = new ColorSpaceName("DeviceRGB");

  public static final ColorSpaceName DEVICE_GRAY = new ColorSpaceName("DeviceGray");

}
