package com.telradex.dither;

/**
 * Binarises an image row by row with a threshold taken from a window around each pixel. All row
 * buffers are rings of `window` rows: image row r lives at offset (r % window) * srcWidth.
 */
public class LocalThresholdDither extends Dither {

	/**
	 * perform (local) dithering.
	 * @param source the source to be dithered
	 * @param target the target to dither
	 */
	@Override
	public void dither(final ImageSource source, final ImageSink target) {
		final int srcWidth = source.getWidth();
		final int srcHeight = source.getHeight();
		final int window = windowLength;
		
		long [] tstart = new long [0];
		String [] tstop = new String [0];//statistics...
		
		long t0; 
		int init = 0;
		// Timing arrays are allocated only in debug mode; otherwise they stay empty and are never
		// indexed.
		if (debug) { // timing
			tstart = new long [10000];
			tstop = new String [10000];
			init = 0;
			tstop[init] = "start";
			tstart[init] = System.currentTimeMillis();
			init++;
		}
		
		final Runtime rt = Runtime.getRuntime();
		// Collect garbage first so mem0 is less distorted by garbage. The memory figures are only
		// printed.
		rt.gc();
		final long mem0 = rt.maxMemory() - rt.freeMemory();

		// Example: window 15, width 1000 gives 15000 entries per buffer, and row 17 starts at
		// offset 2000.
		final int rowSize = window * srcWidth;//window rows will be kept in memory at a time
		
		final short dataA[] = new short[rowSize];
		final short dataB[] = new short[rowSize];
		final short white[] = new short[rowSize];
		for (int i = 0; i < white.length; i++) {
			white[i] = 255;
		}
		short[] spotsA = null;
		short[] spotsB = null;
		
		System.out.println("alg=" + algorithm + " DO_SAT_THRESHOLD=false");
		// Spot buffers exist only for algorithms other than "mono" and "grey"; otherwise null is
		// passed to source and target.
		if (!algorithm.equals("mono") && !algorithm.equals("grey")) {
			System.out.println("kein mono UND kein grey => e.g. whiteboard");
			spotsA = new short[rowSize];
			spotsB = new short[rowSize];
		}
		
		final int [] dataL = new int[rowSize];// integral of the grey values
		final int [] dataLSquared = new int[rowSize];// integral of the squared grey values
		final int [] threshold = new int[rowSize];// local threshold of a row
		final int [] lSquared = new int[rowSize];//only to calculate Squares for dataLSquared
		
		final long mem1 = rt.maxMemory() - rt.freeMemory();
		
			////////////////////////////////////////////////////////////////
			// iterating lines                                            //
			////////////////////////////////////////////////////////////////
		int cnt = 0;
		// Integer half window (window 15 gives 7). Output lags input by rw rows, so the threshold
		// window is centred on the output row.
		final int rw = window / 2;
			
		source.readLines(dataA, 0, rw, 0, spotsA, spotsB);
		target.writeLines(dataB, 0, rw, 0, spotsA, spotsB);


			////////////////////////////////////////////////////////////////////////////////
			// importing last line(s)                                                     //
			////////////////////////////////////////////////////////////////////////////////
		for (int i = srcHeight - rw*2; i < srcHeight; i++, cnt++) {
			// These last rows are never thresholded by the main loop, so they are written white up
			// front.
			target.writeLines(white, i, 1, (i%window) * srcWidth, null, null);
		}

		
			////////////////////////////////////////////////////////////////////////////////
			// loop over lines                                                            //
			////////////////////////////////////////////////////////////////////////////////
		for (int currentLine = 1; currentLine < srcHeight - rw; currentLine++, cnt++) {
			final int mod = currentLine % window;
			final int offset = mod * srcWidth;
				if (debug) {
					System.out.println("modOffset=" + offset + " @line=" + mod);
				}
			source.readLines(dataA, currentLine, 1, offset, spotsA, spotsB);
				////////////////////////////////////////////////////////////////////////////////
				// calculate local integral                                                   //
				////////////////////////////////////////////////////////////////////////////////
			integrateRow(dataL, dataA, srcWidth, (currentLine - 1) % window, currentLine % window);
				if (debug) {
					System.out.println("integral[L@" + currentLine + ",+10]=" + dataL[currentLine % window * srcWidth + 10]);
				}
			// Squares are staged in the same slot so integrateSquaredRow can use the same offsets;
			// 255 squared is 65025.
			for (int x = 0, offset2 = currentLine % window * srcWidth; x < srcWidth; x++, offset2++) {
				final short value = dataA[offset2];
				lSquared[offset2] = value * value;
			}
			integrateSquaredRow(dataLSquared, lSquared, srcWidth, (currentLine - 1) % window, currentLine % window);
				if (debug) {
					System.out.println("integralSq[L@" + currentLine + ",+10]=" + dataLSquared[currentLine % window * srcWidth + 10]);
				}
			
			// A full window of rows must be integrated before a threshold exists; until then the
			// current row is written white.
			if (currentLine >= window) {
					////////////////////////////////////////////////////////////////////////////////
					// calculate threshold                                                        //
					////////////////////////////////////////////////////////////////////////////////
					final int meanMod = (currentLine - rw) % window;
				// 0.105 weights the local standard deviation
				computeLocalThreshold(threshold, dataL, dataLSquared, srcWidth, window, meanMod, 0.105);

				// Compares row currentLine - rw (slot meanMod) with its threshold and writes the
				// result into dataB slot meanMod.
				thresholdRow(dataA, dataB,  threshold, srcWidth, meanMod, meanMod, null, null);

				short[] spl;
				if (spotsB == null) spl = null; else spl = spotsB;
				// (mod - rw + window) % window equals meanMod; adding window keeps the value
				// non-negative before %.
				target.writeLines(dataB, currentLine - rw, 1, ((mod - rw + window) % window) * srcWidth, spotsA, spl);
			} else {
				target.writeLines(white, currentLine, 1, offset, null, null);
			}
			
			if (debug) {
				System.out.println("scanline:" + currentLine);
			}
		}

		
		
		final long mem2 = rt.maxMemory() - rt.freeMemory();
		
		// The end stamp fills the last slot; each printed value is the gap to the previous stamp.
		if (debug) { // timing
			tstop[init] = "end" + cnt;
			init++;
			t0 = System.currentTimeMillis();
			tstart[init-1] = t0;
			t0 = tstart[0];
			long diff;
			for (int i = 1; i < init; i++) {
				diff = (tstart[i] - t0);
				t0 = tstart[i];
				System.out.println("_t[" + i + "]=" + diff + "\t" + tstop[i]);
			}
		}

		// delta covers only the buffer allocation between mem0 and mem1.
		final long delta = mem1-mem0;
		System.out.println("memory 0:" + mem0 + " 1:" + mem1 + " 2:" + mem2 + " delta=" + delta);

	}


	/**
	 * threshold one row: pixels at or below the local threshold become black, the others white.
	 * @param data image data
	 * @param returnDataImage thresholded image data, written into row s
	 * @param localThreshold threshold limit
	 * @param width data width
	 * @param y row of data to be compared
	 * @param s row of the threshold and of the result
	 * @param spotsOld spots (not used)
	 * @param blackWhiteImage blackWhiteImage (not used)
	 */
	private void thresholdRow(final short[] data, final short[] returnDataImage, final int[] localThreshold, final int width, final int y, 
		final int s, final short[] spotsOld, final short[] blackWhiteImage) {
		// y selects the data row; s selects both the threshold row and the output row.
		int dataOffset = y * width;
		int s_oSp = s*width;
		for (int i = 0; i < width; i++) {
			final long threshold = localThreshold[s_oSp];
			if (data[dataOffset] <= threshold) {
				returnDataImage[s_oSp] = 0;// black
			} else {
				returnDataImage[s_oSp] = 255;
			}
			dataOffset++;
			s_oSp++;
		}
	}

	
	/**
	 * integrate image row.
	 * @param returnImage the image will be integrated into this
	 * @param image the image to be integrated
	 * @param width the image width
	 * @param y the row above, already integrated
	 * @param x the row to be integrated
	 */
   private void integrateRow(final int[] returnImage, final short[] image, final int width, final int y, final int x) {
		// Summed-area update I = left + value + above - aboveLeft, so the row above (slot y) must
		// already hold its integral. Column 0 takes left and aboveLeft as 0. Example: value 10,
		// left 30, above 50, aboveLeft 20 gives 70.
		int sum_left;
		int intAbove_left;
		int sourceOffset = x * width;
		int intAboveOffset = y * width;
		for (int i = 0; i < width; i++) {
			final short sourceValue = image[sourceOffset];
			final int intAbove = returnImage[intAboveOffset];

			if (i == 0) {
				intAbove_left = 0;
				sum_left = 0;
			} else {
				sum_left = returnImage[sourceOffset-1];
				intAbove_left = returnImage[intAboveOffset - 1];
			}

			returnImage[sourceOffset] = sum_left + sourceValue + intAbove - intAbove_left;
			sourceOffset++;
			intAboveOffset++;
		}
	}


   /**
    * integrate squared image row.
    * @param returnImage the image will be integrated into this
    * @param image the image to be integrated
    * @param width the image width
    * @param y the row above, already integrated
    * @param x the row to be integrated
    */
  private void integrateSquaredRow(final int[] returnImage, final int[] image, final int width, final int y, final int x) {
		// Same recurrence as integrateRow, but over int input (the squared grey values).
		int sum_left;
		int intAbove_left;
		int sourceOffset = x * width;
		int intAboveOffset = y * width;
		for (int i = 0; i < width; i++) {
			final int sourceValue = image[sourceOffset];
			final int intAbove = returnImage[intAboveOffset];

			if (i == 0) {
				intAbove_left = 0;
				sum_left = 0;
			} else {
				sum_left = returnImage[sourceOffset-1];
				intAbove_left = returnImage[intAboveOffset - 1];
			}

			returnImage[sourceOffset] = sum_left + sourceValue + intAbove - intAbove_left;
			sourceOffset++;
			intAboveOffset++;
		}
	}

  
	/** 
	 * compute the local threshold of one row from the integral images.
	 * @param localMeanFactorImage receives the thresholds
	 * @param integral integral of the grey values
	 * @param integralSquared integral of the squared grey values
	 * @param rowSize row width
	 * @param windowWidth window width
	 * @param linesM1 row to be computed
	 * @param factor weight of the standard deviation
	 */
	private void computeLocalThreshold(final int[] localMeanFactorImage, final int[] integral, final int[] integralSquared, int rowSize, 
			final int windowWidth, final int  linesM1, final double factor) {
		// Computes threshold = mean * (1 + factor * (stdDev / 128 - 1)) for one row, and stores it
		// in ring slot linesM1 % windowWidth.
		final int radius = windowWidth / 2;
		final int windowSize = windowWidth * windowWidth;
		long minMean = 255;
		long maxMean = 0;
		
		final int mod = linesM1 % windowWidth;
		int offset = linesM1 % windowWidth * rowSize;
		// Rows radius - 1 below and above the centre row; adding windowWidth keeps the value
		// non-negative. Example: window 15, mod 13 gives ylRow 4 and yuRow 7.
		final int ylRow = (mod + windowWidth + radius - 1) % windowWidth;
		final int yuRow = (mod + windowWidth - radius + 1) % windowWidth;
		
		if (debug) {
			System.out.println("localMeanMod @scanline" + linesM1 
				+ " (width,height,window)=" + rowSize + ",1," + windowWidth 
				+ " ig[@ym=" + yuRow + "+10]=" + integral[yuRow*rowSize+10]
				+ " ig[@yp=" + ylRow + "+10]=" + integral[ylRow*rowSize+10]
				);
		}
		final int integralsize = integral.length;
		for (int x = 0; x < rowSize; x++) {

			// define the test window
			int _x = radius;
			// The window is clamped to the row edges; area is the column distance between the
			// corners.
			int x0 = x - _x;
			int x1 = x + _x;
			if (x1 >= rowSize) {
				x1 = rowSize - 1;
			}
			if (x0 < 0) {
				x0 = 0;
			}
			int area = x1 - x0;
			// corners of the window in the integral images
			final int ymu0 = yuRow * rowSize + x0;
			final int yml0 = x0 + ylRow * rowSize;
			final int ymu = ymu0 + area;
			final int yml = yml0 + area;
			
			// Corner reads that fall outside the arrays count as 0.
			final int A = (ymu0 < integralsize && ymu0 >= 0) ? integral[ymu0] : 0;
			final int ASq = (ymu0 < integralsize && ymu0 >= 0) ? integralSquared[ymu0] : 0;
			final int D = (yml0 < integralsize && yml0 >= 0) ? integral[yml0] : 0;
			final int DSq = (yml0 < integralsize && yml0 >= 0) ? integralSquared[yml0] : 0;
			final int B = (ymu < integralsize && ymu >= 0) ? integral[ymu] : 0;
			final int BSq = (ymu < integralsize && ymu >= 0) ? integralSquared[ymu] : 0;
			final int C = (yml < integralsize && yml >= 0) ? integral[yml] : 0;
			final int CSq = (yml < integralsize && yml >= 0) ? integralSquared[yml] : 0;
			
			// get the mean from pre-integrated array
			final int intIntegral = A + C - (D + B);
			// calculate mean 
			final int localMean = intIntegral / windowSize;
			if (localMean < minMean) {
				minMean = localMean;
			}
			if (localMean > maxMean) {
				maxMean = localMean;
			}
			
			// get sum of square values from pre-integrated squared array
			final int intIntegralSq = CSq + ASq - (DSq + BSq);

			//	 get standard deviation of square values
			final int meanOfSq = localMean*localMean;
			// Variance is E[x²] - mean², both truncated. If the difference is negative, Math.sqrt
			// gives NaN and the cast yields 0.
			final int stdDev = (int) Math.sqrt(intIntegralSq / windowSize - meanOfSq);
			
			if (debug && mod == 100 && x == 100) {
				System.out.println("");
			}
			// Example: mean 100, stdDev 64, factor 0.105 gives 100 * (1 - 0.0525) = 94.75, cast to
			// 94.
			int val = (int) (((float) ((stdDev / 128.0F - 1.0F) * factor) + 1.0F) * localMean);
			
			localMeanFactorImage[offset] = val;

			offset++;
		}


		// min and max hold the extreme means of this row only.
		min = minMean;
		max = maxMean;
	}

	
	/**
	 * sample a value; offsets outside the data give 0.
	 * @see com.telradex.dither.Dither#sample(int[], int, int, int)
	 */
	@Override
	protected int sample(final int[] data, final int x, final int srcWidth, final int y) {
		// Negative offsets give 0; offsets past the end print a message and also give 0.
		int offset = y * srcWidth + x;
		int value = 0;
		if (offset >= 0) {
			try {
				value = data[offset];
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("offset>length: " + offset + ">" + data.length);
			}
		}
		return value;
	}

}
