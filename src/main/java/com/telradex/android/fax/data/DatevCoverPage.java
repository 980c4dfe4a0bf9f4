package com.telradex.android.fax.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.activity.faxeditor.DatevCoverPageEditorActivity;
import com.telradex.android.graphics.BitmapManager;
import com.telradex.android.graphics.BitmapUtils;

import java.io.FileNotFoundException;

/**
 * Specialized version of a {@link TextPage} for the DATEVCover Cover sheets <br>
 * 
 * @see {@link TextPage}<br>
 */

public class DatevCoverPage extends TextPage {

	/**
	 * Column names do not follow field order: invoicedate is stored in DATA_5 and invoicetype in
	 * DATA_4. DatevSeparatorPage maps different fields to the same DATA_n names, so renaming a
	 * column changes which stored value a field reads.
	 */
	@ActiveRecord.Column(name = "DATA_2", sqlType = "VARCHAR(128)")
	public String subject;

	@ActiveRecord.Column(name = "DATA_3", sqlType = "VARCHAR(128)")
	public String receiver;

	@ActiveRecord.Column(name = "DATA_5", sqlType = "VARCHAR(128)")
	public String invoicedate;

	@ActiveRecord.Column(name = "DATA_4", sqlType = "VARCHAR(128)")
	public String invoicetype;

	@ActiveRecord.Column(name = "DATA_6", sqlType = "VARCHAR(128)")
	public String mandant;
	
	protected static final int MAX_LOGO_WIDTH = 230;
	// The max height of the logo in the fax
	protected static final int MAX_LOGO_HEIGHT = 80;

	/**
	 * Both sizes are reference values and are multiplied by calcScale(height) before use. For
	 * example, at s = 0.5 the info text is drawn at 10 px.
	 */
	protected static final int HEADER_FONT_SIZE_PX = 40;
	protected static final int INFO_FONT_SIZE_PX = 20;

	public DatevCoverPage(Context ctx) {
		super(ctx);
		// This runs after super(ctx), so these values override whatever the base constructor
		// assigned. The other constructor does the same.
		initPageProps();
	}

	private void initPageProps() {
		marginTop = 430;
		pageType = 4;
	}

	public DatevCoverPage(Context ctx, String theSubject, String theReceiver,
			String theClientId, String theInvoiceType, String theInvoiceDate,
			String theMandant) {
		super(ctx, theClientId);
		subject = theSubject;
		receiver = theReceiver;
		invoicedate = theInvoiceDate;
		invoicetype = theInvoiceType;
		mandant = theMandant;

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
			// The default logo resource must be a BitmapDrawable, or this cast throws. Either
			// branch is limited to MAX_LOGO_WIDTH x MAX_LOGO_HEIGHT.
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
	 * Update the local field value. Automatic saving or updating in database is
	 * optional and it is up to the calling code to trigger them if necessary.
	 * 
	 */
	public void setSubject(String theSubject) {
		subject = theSubject;
	}

	/**
	 * Update the local field value. Automatic saving or updating in database is
	 * optional and it is up to the calling code to trigger them if necessary.
	 * 
	 */
	public void setReceiver(String theReceiver) {
		receiver = theReceiver;
	}

	/**
	 * Get the current page info
	 * 
	 * @return the current invoicetype
	 */
	public String getInvoicetype() {
		return invoicetype;
	}

	/**
	 * Update the local field value. Automatic saving or updating in database is
	 * optional and it is up to the calling code to trigger them if necessary.
	 * 
	 */
	public void setInvoicetype(String invoicetype) {
		this.invoicetype = invoicetype;
	}

	/**
	 * Get the current page info
	 * 
	 * @return the current invoicedate
	 */
	public String getInvoicedate() {
		return invoicedate;
	}

	/**
	 * Update the local field value. Automatic saving or updating in database is
	 * optional and it is up to the calling code to trigger them if necessary.
	 * 
	 */
	public void setInvoicedate(String invoicedate) {
		this.invoicedate = invoicedate;
	}

	/**
	 * Get the current page info
	 * 
	 * @return the current mandant
	 */
	public String getMandant() {
		return mandant;
	}

	/**
	 * Update the local field value. Automatic saving or updating in database is
	 * optional and it is up to the calling code to trigger them if necessary.
	 * 
	 */
	public void setMandant(String mandant) {
		this.mandant = mandant;
	}

	/**
	 * Get the current page info
	 * 
	 * @return the current subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Get the current page info
	 * 
	 * @return the current receiver
	 */
	public String getReceiver() {
		return receiver;
	}

	/**
	 * Specialization for the cover sheet. Take also the subject, receiver,
	 * invoice and mandant fields into account.
	 */
	@Override
	public Intent createEditingIntent() {
		Intent i = new Intent();

		// Only non-null fields are added as extras, so the editor sees no key at all for a null
		// field.
		i.setClass(context, DatevCoverPageEditorActivity.class);

		if (subject != null) {
			i.putExtra("subject", subject);
		}
		if (receiver != null) {
			i.putExtra("receiver", receiver);
		}
		if (invoicedate != null) {
			i.putExtra("invoicedate", invoicedate);
		}
		if (invoicetype != null) {
			i.putExtra("invoicetype", invoicetype);
		}
		if (mandant != null) {
			i.putExtra("mandant", mandant);
		}
		return i;
	}

	/**
	 * Take over the edited field data from the result (specialized version
	 * for this page type).
	 */
	@Override
	public boolean handleEditingResult(Intent result) {

		// The result must carry all five keys. A missing key makes getCharSequence return null and
		// toString() throw.
		String theSubject = result.getExtras().getCharSequence("subject")
				.toString();
		setSubject(theSubject);
		String theReceiver = result.getExtras().getCharSequence("receiver")
				.toString();
		setReceiver(theReceiver);
		String theMandant = result.getExtras().getCharSequence("mandant")
				.toString();
		setMandant(theMandant);
		String theDatevInvoicedate = result.getExtras()
				.getCharSequence("invoicedate").toString();
		setInvoicedate(theDatevInvoicedate);
		String theDatevInvoicetype = result.getExtras()
				.getCharSequence("invoicetype").toString();
		setInvoicetype(theDatevInvoicetype);
		// The fields are always updated first. The result is true if super reports a change or any
		// of the five strings is non-empty. For example, super false with all five empty gives
		// false.
		return super.handleEditingResult(result)
				|| theSubject.length() + theReceiver.length()
						+ theMandant.length()
						+ theDatevInvoicedate.length()
						+ theDatevInvoicetype.length() > 0;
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
		SharedPreferences prefs = getPrefereces();
		Resources res = context.getResources();

		// Get the main part of the fax body
		Bitmap thumbnail = super.createThumbnail(width, height, tiff);

		Paint paint = new Paint();
		Canvas canvas = new Canvas(thumbnail);

		// Coordinates below use an unscaled page that is 840 units wide, and each is multiplied by
		// s.
		float s = calcScale(height);
		float infoTextSizePx = s * INFO_FONT_SIZE_PX;
		float infoLineHeight = infoTextSizePx;
		int xmarginL = Math.round(s * marginLeft);
		int xmarginR = Math.round(s * marginRight);

		
		// Estimate the available width and the chars per line for the main text
		float charWidth = infoLineHeight / 1.4f;
		int width4Text = width - xmarginL - xmarginR;
		int charsPerLine = (int) (width4Text / charWidth);

		// --------------------------------------------
		// Header text and the logo, if enabled by the user
		// --------------------------------------------
		paint.setColor(Color.BLACK);
		Typeface headtf = Typeface.create("sans serif", Typeface.BOLD);
		paint.setTypeface(headtf);
		paint.setTextSize(s * HEADER_FONT_SIZE_PX);
		paint.setSubpixelText(true);
		paint.setAntiAlias(true);

		// If the preference is unset, "BELEG" is used as the title.
		String pText = prefs.getString("cover_page_title", "BELEG");
		//paint the header text
		canvas.drawText(pText, xmarginL, (int)(s * 150), paint);

		// The logo is drawn only when the user has enabled "logo_on_cover". The default is off.
		if (prefs.getBoolean("logo_on_cover", false)) {
			try {
				Bitmap logo = getLogo();
				if (logo != null) {
					// Add the logo to the thumbnail
					int y = (int)(s*110);
					// The logo is right-aligned against the 840-unit edge minus the right margin
					// and starts at y = 110. Because getLogo caps it at 80 high, it ends by y =
					// 190 (unscaled).
					int x = (int)(s*840 - xmarginR - s * logo.getWidth());
					int xrs = (int)(x + s * logo.getWidth());
					int yds = (int)(y + s * logo.getHeight());
					Rect destrec = new Rect(x, y, xrs, yds);
					canvas.drawBitmap(logo, null, destrec, null);
					// The logo bitmap must not be used after this call.
					BitmapManager.recycleBitmap(logo);
				}
			} catch (FileNotFoundException e) {
				// A missing logo file is only logged, and the page is still drawn without a logo.
				Log.d("DocSender",
						context.getString(AppResources.StringIds.could_not_find_logo));
			}
		}

		String senderName = prefs.getString("sender_name", null);
		String faxNo = prefs.getString("sender_fax_number", null);

		String infoLine = null;
		int y = (int) (230 * s);
		paint.setTextSize(s * INFO_FONT_SIZE_PX);

		if (null != senderName) {

			// Get the localized heading
			String header = res.getString(AppResources.StringIds.sender);
			if (faxNo != null) {
				// The line reads "NAME <FAX>" when a fax number is set, otherwise just the name.
				infoLine = senderName + " <" + faxNo + ">";
			} else {
				infoLine = senderName;
			}
			canvas.drawText(header, xmarginL, y, paint);

			// The paint keeps this NORMAL typeface. Each following block sets bold again before
			// drawing its label.
			headtf = Typeface.create("sans serif", Typeface.NORMAL);
			paint.setTypeface(headtf);

			canvas.drawText(infoLine, xmarginL + s * 180, y, paint);
		}

		if (receiver != null && receiver.length() > 0) {
			headtf = Typeface.create("sans serif", Typeface.BOLD);
			paint.setTypeface(headtf);
			paint.setTextSize(s * INFO_FONT_SIZE_PX);
			paint.setSubpixelText(true);
			paint.setAntiAlias(true);

			y = (int) (260 * s);

			String header = res.getString(AppResources.StringIds.invoicereceiver);
			canvas.drawText(header, xmarginL, y, paint);

			headtf = Typeface.create("sans serif", Typeface.NORMAL);
			paint.setTypeface(headtf);

			String wrappedText[] = autoBreakTextLines(receiver, charsPerLine);
			for (int linei = 0; linei < wrappedText.length; linei++) {
				// Wrapped lines are spaced 1.5 line heights apart. At s = 1 they sit at y = 260,
				// 290, 320, and y itself stays at 260.
				canvas.drawText(wrappedText[linei], xmarginL + s * 180, y
						+ (infoLineHeight / 2 + infoLineHeight)* linei, paint);
			}
		}

		if (mandant != null && mandant.length() > 0) {
			// The mandant row is fixed at 350. The rows after it stack one line height below the
			// last y. So with mandant empty and a receiver set, the subject lands at 280 (at s =
			// 1).
			y = (int) (350 * s);
			headtf = Typeface.create("sans serif", Typeface.BOLD);
			paint.setTypeface(headtf);
			canvas.drawText(res.getString(AppResources.StringIds.mandant), xmarginL , y, paint);
			// Label and value are both drawn in BOLD here, because the typeface is not switched
			// back.
			canvas.drawText(mandant, xmarginL + s * 180, y, paint);
		}
		if (subject != null && subject.length() > 0) {
			// Truncated to int, so fractional line heights do not accumulate.
			y = (int) (y + infoLineHeight);
			headtf = Typeface.create("sans serif", Typeface.BOLD);
			paint.setTypeface(headtf);
			canvas.drawText(res.getString(AppResources.StringIds.subject), xmarginL, y, paint);
			canvas.drawText(subject, xmarginL + s * 180, y, paint);
		}
		if (invoicetype != null && invoicetype.length() > 0) {
			y = (int) (y + infoLineHeight);
			headtf = Typeface.create("sans serif", Typeface.BOLD);
			paint.setTypeface(headtf);
			canvas.drawText(res.getString(AppResources.StringIds.invoicetype), xmarginL, y, paint);
			canvas.drawText(invoicetype, xmarginL + s * 180, y, paint);
		}
		if (invoicedate != null && invoicedate.length() > 0) {
			y = (int) (y + infoLineHeight);
			headtf = Typeface.create("sans serif", Typeface.BOLD);
			paint.setTypeface(headtf);
			canvas.drawText(res.getString(AppResources.StringIds.invoicedate), xmarginL, y, paint);
			canvas.drawText(invoicedate, xmarginL + s * 180, y, paint);
		}
		return thumbnail;
	}
}
