package com.telradex.android.fax.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.activity.faxeditor.DatevSeparatorPageEditorActivity;
import com.telradex.android.graphics.BitmapUtils;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.FileNotFoundException;

/**
 * Specialized version of a {@link TextPage} for the DATEVCover separator sheets
 * <br>
 */

public class DatevSeparatorPage extends TextPage {

	private static FxLog log = LogFactory.obtainLogger(
			DatevSeparatorPageEditorActivity.class, FileLogWriter.class);

	/**
	 * These reuse the DATA_2..DATA_4 column names that DatevCoverPage uses for subject, receiver
	 * and invoicetype.
	 */
	@ActiveRecord.Column(name = "DATA_2", sqlType = "VARCHAR(128)")
	public String separatorType;

	@ActiveRecord.Column(name = "DATA_3", sqlType = "VARCHAR(128)")
	public String line2and3;

	@ActiveRecord.Column(name = "DATA_4", sqlType = "VARCHAR(128)")
	public String accountName;

	protected static final int MAX_LOGO_WIDTH = 230;
	// The max height of the logo in the fax
	protected static final int MAX_LOGO_HEIGHT = 80;

	protected static final int HEADER_FONT_SIZE_PX = 36;
	protected static final int INFO_FONT_SIZE_PX = 28;

	public DatevSeparatorPage(Context ctx) {
		super(ctx);
		initPageProps();
	}

	private void initPageProps() {
		// This runs after the super constructor, so these values override whatever it assigned.
		marginTop = 430;
		pageType = 5;
	}

	public DatevSeparatorPage(Context ctx, String theSeparatorType,
			String theLine2and3, String theAccountName) {
		// No client id is passed for separator pages.
		super(ctx, null);
		separatorType = theSeparatorType;
		line2and3 = theLine2and3;
		accountName = theAccountName;

		initPageProps();
	}

	/**
	 * Get the user defined logo or default logo
	 * 
	 * @return a user defined logo or the default logo
	 * @throws FileNotFoundException
	 */
	public Bitmap getLogo() throws FileNotFoundException {
		String logoUri = getPrefereces().getString("cover_logo", null);
		Bitmap logo = null;
		if (logoUri == null) {
			logo = ((BitmapDrawable) context.getResources().getDrawable(
					AppResources.DrawableIds.datev_logo)).getBitmap();
			logo = BitmapUtils.scaleBitmap(logo, MAX_LOGO_WIDTH,
					MAX_LOGO_HEIGHT);
		} else {
			Uri uri = Uri.parse(logoUri);
			logo = BitmapUtils.decodeScaledBitmapFromUri(context, uri,
					MAX_LOGO_WIDTH, MAX_LOGO_HEIGHT, 0.0F, true);
		}
		return logo;
	}

	/**
	 * Get the current page info
	 * 
	 * @return the current separator type
	 */
	public String getPageType() {
		// This returns the separatorType string and does not read or change the numeric pageType
		// field.
		return separatorType;
	}

	/**
	 * Update the local field value. Automatic saving or updating in database is
	 * optional and it is up to the calling code to trigger them if necessary.
	 * 
	 */
	public void setPageType(String theSeparatorType) {
		this.separatorType = theSeparatorType;
	}

	/**
	 * Get the current page info
	 * 
	 * @return the line2and3
	 */
	public String getLine2and3() {
		return line2and3;
	}

	/**
	 * Update the local field value. Automatic saving or updating in database is
	 * optional and it is up to the calling code to trigger them if necessary.
	 * 
	 */
	public void setLine2and3(String theLine2and3) {
		this.line2and3 = theLine2and3;
	}

	/**
	 * Get the current page info
	 * 
	 * @return the Accountname
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * Update the local field value. Automatic saving or updating in database is
	 * optional and it is up to the calling code to trigger them if necessary.
	 * 
	 */
	public void setAccountName(String theAccountName) {
		this.accountName = theAccountName;
	}

	/**
	 * Specialization for the separator sheet. Take also the separator type,
	 * line 2 and 3 and account name fields into account.
	 */
	@Override
	public Intent createEditingIntent() {
		Intent i = new Intent();

		i.setClass(context, DatevSeparatorPageEditorActivity.class);

		if (separatorType != null) {
			i.putExtra("separatorType", separatorType);
		}
		if (line2and3 != null) {
			i.putExtra("line2and3", line2and3);
		}
		if (accountName != null) {
			i.putExtra("accountName", accountName);
		}
		return i;
	}

	/**
	 * Take over the edited field data from the result (specialized version
	 * for this page type).
	 */
	@Override
	public boolean handleEditingResult(Intent result) {

		// The fields are written directly, before super is consulted. All three extras must be
		// present, or toString() on a null result throws.
		separatorType = result.getExtras().getCharSequence("separatorType")
				.toString();
		line2and3 = result.getExtras().getCharSequence("line2and3").toString();
		accountName = result.getExtras().getCharSequence("accountName")
				.toString();
		// The result is true if super reports a change or any of the three strings is non-empty.
		return super.handleEditingResult(result)
				|| (separatorType.length() + line2and3.length() + accountName
						.length()) > 0;
	}

	/**
	 * The <tt>Thumbnail</tt> is a graphical representation of the
	 * <tt>Page</tt>. The page type specific implementations of the
	 * <tt>createThumbnail</tt> method in the derived classes create a page type
	 * specific graphical representation of the current data of the specific
	 * <tt>Page</tt>.
	 */
	@Override
	public Bitmap createThumbnail(int width, int height, boolean tiff) {
		log.info("createThumbnail DatevSeparator " + separatorType + "|"
				+ accountName);
		SharedPreferences prefs = getPrefereces();
		Resources res = context.getResources();
		int x = 0;
		int y = 0;

		// Get the main part of the fax body
		Bitmap thumbnail = super.createThumbnail(width, height, tiff);

		Paint paint = new Paint();
		Canvas canvas = new Canvas(thumbnail);

		float s = calcScale(height);
		// Line height for wrapping is based on a 20 px font
		float infoTextSizePx = s * 20;
		float infoLineHeight = infoTextSizePx;
		int xmarginL = Math.round(s * marginLeft);
		int xmarginR = Math.round(s * marginRight);
		// Estimate the available width and the chars per line for the main text
		float charWidth = infoLineHeight / 1.4f;
		int width4Text = width - xmarginL - xmarginR;
		int charsPerLine = (int) (width4Text / charWidth);

		paint.setColor(Color.BLACK);
		Typeface headtf = Typeface.create("sans serif", Typeface.BOLD);
		paint.setTypeface(headtf);
		paint.setTextSize(s * INFO_FONT_SIZE_PX);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);
		// This fixed banner is centered at baseline 30 and underlined by a rule at y = 50 that
		// runs from x = 0 to 840 (unscaled).
		String demoText = "Belegverwaltung online";
		float textWidth = paint.measureText(demoText);
		// The cast applies before dividing, so centering uses integer division. For example, width
		// 840 and textWidth 301 gives x = 269.
		canvas.drawText(demoText, (int) (width - textWidth) / 2, (int) (s * 30),
				paint);
		canvas.drawLine(x, (int) (s * 50), s * 840, (int) (s * 50), paint);

		// --------------------------------------------
		// Write the separator text
		// --------------------------------------------
		paint.setTextSize(s * HEADER_FONT_SIZE_PX);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);

		if (separatorType != null && separatorType.length() > 0) {
			headtf = Typeface.create("sans serif", Typeface.BOLD);
			paint.setTypeface(headtf);
			String pText = separatorType;
			textWidth = paint.measureText(pText);
			// Centering uses the width measured before the replacement below.
			x = (int) (width - textWidth) / 2;
			// Every uppercase 'I' is drawn as lowercase 'l'. The stored field is not changed.
			pText = pText.replace('I', 'l');
			canvas.drawText(pText, x, (int) (s * 330), paint);
		}

		if (line2and3 != null && line2and3.length() > 0) {
			y = (int) (s * 450);
			headtf = Typeface.create("sans serif", Typeface.BOLD);
			paint.setTypeface(headtf);
			paint.setTextSize(s * INFO_FONT_SIZE_PX);
			String wrappedText[] = autoBreakTextLines(line2and3, charsPerLine);
			for (int linei = 0; linei < wrappedText.length; linei++) {
				String wrappedText2 = wrappedText[linei];
				wrappedText2 = wrappedText2.replace('I', 'l');
				textWidth = paint.measureText(wrappedText2);
				x = (int) (width - textWidth) / 2;
				// Lines are spaced 3.5 line heights apart. At s = 1 they sit at y = 450, 520, 590,
				// and the account name follows at 645.
				canvas.drawText(wrappedText2, x, y + (infoLineHeight * 5 / 2 + infoLineHeight) * linei,
						paint);
			}
			// This restores the header size, so the account name is always measured and drawn at
			// HEADER_FONT_SIZE_PX whether or not this block ran.
			paint.setTextSize(s * HEADER_FONT_SIZE_PX);
			headtf = Typeface.create("sans serif", Typeface.NORMAL);
			paint.setTypeface(headtf);
		}
		if (accountName != null && accountName.length() > 0) {
			y = (int) (s * 645);
			headtf = Typeface.create("sans serif", Typeface.BOLD);
			paint.setTypeface(headtf);
			textWidth = paint.measureText(accountName);
			// Centering uses the width measured before the 'I' to 'l' replacement.
			x = (int) (width - textWidth) / 2;
			canvas.drawText(accountName.replace('I', 'l'), x, y, paint);
		}

		return thumbnail;
	}
}
