/*
 * Subclasses ImageConversionRemoteService without adding or overriding any members.
 */
package com.telradex.android.scanlight.service;

import com.telradex.android.imaging.service.ImageConversionRemoteService;

public class ImageConversionRemoteServiceLight extends ImageConversionRemoteService {

}
