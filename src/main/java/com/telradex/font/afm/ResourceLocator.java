/*
 * Maps a font name to a stream, so the metrics can come from whatever store the implementation
 * chooses.
 */
package com.telradex.font.afm;

import java.io.InputStream;

/**
 * Opens the metrics file of a font by its name, for AfmFontMetrics.
 */
public interface ResourceLocator {

    InputStream openStream(String name);
}
