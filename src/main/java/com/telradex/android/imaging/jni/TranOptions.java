/*
 * Plain holder of jpegTran settings, passed as one object to Crop.jpegTran. The default
 * constructor leaves numbers at 0 and flags false, so transCommand starts as CMD_TRANS_ROTATE.
 */
package com.telradex.android.imaging.jni;

/**
 * Structure to hold options for the jpegtran method of Crop.
 */
public class TranOptions {

	public int transCommand;  // one of the CMD_TRANS_* values
	public boolean optimize;
	public boolean progressive;
	public boolean grayscale;
	public float scale;

	// crop region
	public boolean trim;
	public int cropW;
	public int cropH;
	public int cropX;
	public int cropY;

	public int rotationDegrees; // rotate

	public boolean verbose, debug;

	public TranOptions() {
	}

	public static final int CMD_TRANS_ROTATE = 0;
	public static final int CMD_TRANS_FLIP_H = 1;
	public static final int CMD_TRANS_FLIP_V = 2;
	public static final int CMD_TRANS_TRANSPOSE = 3;
	public static final int CMD_TRANS_TRANSVERSE = 4;
}
