package com.telradex.android.fax.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;
import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.activity.faxeditor.TextPageEditorActivity;

import java.util.ArrayList;

/**
 * TextPages render Text in a margin on A4 Format.
 * <p>
 * All PageType methods for handling the {@get TextPageEditorActivity} are implemented in this class.
 * </p>
 * 
 */
public class TextPage extends Page {

	/**
	 * Holds handle to logger.
	 */
	static private FxLog log = LogFactory.obtainLogger(TextPage.class, FileLogWriter.class);

	/**
	 * Margin values in PX. for full with (840x1190).
	 */
	public static final int FULL_RES_MARGIN_PX = 80;

	/**
	 * Font size for faxing
	 */
	public static final int FONT_SIZE_PX = 20;

	/**
	 * Stored in the DATA column shared by all page types, which is declared as VARCHAR(8000).
	 */
	@Column(name = "DATA", sqlType = "VARCHAR(8000)")
	public String body;

	/**
	 * Margins are in full-resolution pixels (840x1190) and are scaled by height / 1190 when
	 * rendering.
	 */
	protected int marginTop = FULL_RES_MARGIN_PX;
	protected int marginBottom = FULL_RES_MARGIN_PX;
	protected int marginLeft = FULL_RES_MARGIN_PX;
	protected int marginRight = FULL_RES_MARGIN_PX;

	public TextPage(Context context, String body) {
		super(context);

		this.pageType = Page.TYPE_TEXT;

		this.setBody(body);
	}

	public TextPage(Context context) {
		super(context);

		this.pageType = Page.TYPE_TEXT;
	}

	/**
	 * Returns an character sequence (which MIGHT be null!).
	 * 
	 * @return the body of this text page
	 */
	public CharSequence getBody() {
		return this.body;
	}

	/**
	 * Sets (replaces) the body of this TextPage.
	 * 
	 * @param body
	 *            the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * @return the marginTop
	 */
	public int getMarginTop() {
		return marginTop;
	}

	/**
	 * @param marginTop
	 *            the marginTop to set
	 */
	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	/**
	 * @return the marginBottom
	 */
	public int getMarginBottom() {
		return marginBottom;
	}

	/**
	 * @param marginBottom
	 *            the marginBottom to set
	 */
	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	/**
	 * @return the marginLeft
	 */
	public int getMarginLeft() {
		return marginLeft;
	}

	/**
	 * @param marginLeft
	 *            the marginLeft to set
	 */
	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	/**
	 * @return the marginRight
	 */
	public int getMarginRight() {
		return marginRight;
	}

	/**
	 * @param marginRight
	 *            the marginRight to set
	 */
	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	/**
	 * Sets the margins for this text page.
	 * 
	 * @param marginTop
	 * @param marginRight
	 * @param marginBotton
	 * @param marginLeft
	 */
	public void setMargin(int marginTop, int marginRight, int marginBotton, int marginLeft) {
		this.marginTop = marginTop;
		this.marginRight = marginRight;
		this.marginBottom = marginBotton;
		this.marginLeft = marginLeft;
	}

	@Override
	public Bitmap createThumbnail(int width, int height, boolean keepRatio) {
		Paint myPaint;
		Bitmap myBitmap;

		Bitmap bmp = null;

		// if in cache, return the cache value
		if (thumbCache.get(width) != null) {
			if (log.isDebugEnabled())
				log.debug("createThumbnail cached-> (" + width + "x" + height + ") textpage ");
			bmp = thumbCache.get(width);
		} else {
			myPaint = new Paint();

			// For example, height 595 gives a scale of 0.5, a page width of 420, a font of 10 and
			// margins of 40.
			float pageScale = calcScale(height);

			int defaultPageWidth = (int) (FULL_WIDTH_PX * pageScale);
			int defaultPageHeight = height;

			float scaledFontSize = FONT_SIZE_PX * pageScale;

			int scaledMarginTop = Math.round(marginTop * pageScale);
			int scaledMarginLeft = Math.round(marginLeft * pageScale);
			int scaledMarginRight = Math.round(marginRight * pageScale);

			// Characters per line is the usable width divided by (font / 1.4). At full resolution,
			// 680 / (20 / 1.4) = 47.6, so 47.
			int p = (int) ((defaultPageWidth - (scaledMarginLeft) - (scaledMarginRight)) / (scaledFontSize / 1.40f));
			// 1,4 line relationship for most fonts is proposed luckely by default for most typographic fonts
			myPaint.setColor(Color.BLACK);
			myPaint.setTypeface(Typeface.MONOSPACE);
			myPaint.setTextSize(scaledFontSize);
			myPaint.setSubpixelText(true);
			myPaint.setAntiAlias(true);

			// Create page bitmap
			myBitmap = Bitmap.createBitmap(defaultPageWidth, defaultPageHeight, Bitmap.Config.RGB_565);

			Canvas myCanvas = new Canvas(myBitmap);
			myCanvas.drawColor(Color.WHITE);

			// Draws text only when data is present
			if (body != null) {
				String[] s = autoBreakTextLines(body, p);
				for (int j = 0; j < s.length; j++) {
					// Baselines are one font size apart, starting half a font size below the top
					// margin. Lines past the bottom edge are clipped by the canvas.
					myCanvas.drawText(s[j], scaledMarginLeft, scaledMarginTop + j * scaledFontSize + (scaledFontSize / 2), myPaint);

				}
			}

			bmp = myBitmap;
		}

		return bmp;
	}

	@Override
	public Intent createEditingIntent() {
		Intent intent = new Intent();

		if (body != null) {
			intent.putExtra("body", body);
		}

		intent.setClass(context, TextPageEditorActivity.class);

		return intent;
	}

	@Override
	public boolean handleEditingResult(Intent result) {
		boolean wasOkay = false;

		// result must carry extras. A missing or empty body keeps the current body and returns
		// false.
		CharSequence b = result.getExtras().getCharSequence("body");

		if (b != null && b.length() > 0) {
			setBody(b.toString());
			wasOkay = true;
		}

		return wasOkay;
	}

	/**
	 * Breaks a text into lines at line feeds and word boundaries.
	 * 
	 * @param text
	 *            text to be broken into lines
	 * @param lensize
	 *            text length in one line
	 * @return the lines of the text
	 */
	public static String[] autoBreakTextLines(String text, int lensize) {
		ArrayList<String> list = new ArrayList<String>();
		String[] loremStr = null;
		// String.split drops trailing empty strings, so trailing line feeds add no lines. Empty
		// lines in between become "".
		loremStr = text.split("\\n");
		for (int i = 0; i < loremStr.length; i++) {
			StringBuffer str = new StringBuffer();
			if (loremStr[i].length() > 0) {
				// Splitting at word boundaries gives words and separators as separate tokens, and
				// a token is never split itself.
				String[] str1 = loremStr[i].split("\\b");
				for (int j = 0; j < str1.length; j++) {
					if ((str.length() + str1[j].length()) <= lensize) {
						str.append(str1[j]);
					} else {
						list.add(str.toString());
						str = new StringBuffer();
						str.append(str1[j]);
					}
				}
			} else {
				list.add("");
			}
			if (str != null) {
				if (str.length() > 0) {
					list.add(str.toString());
				}
			}
		}
		loremStr = (list.toArray(new String[] {}));
		return loremStr;
	}

	/**
	 * Calculates the scale factor to be applied for fax page based on the full page height.
	 * 
	 * @param h
	 *            page height
	 * @return the factor
	 */
	protected float calcScale(int h) {
		// A height of 1190 gives 1.0, and 595 gives 0.5.
		return ((float) h) / ((float) Page.FULL_HEIGHT_PX);
	}
}
