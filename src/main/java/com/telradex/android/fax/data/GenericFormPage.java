/*
 * A text page that stores form metadata in generic DATA columns, passes it to an editor activity
 * through an Intent and reads the edited values back, and prints it as a header over the parent's
 * thumbnail. createEditingIntent and handleEditingResult share extra keys ("formId", "formKey",
 * "formLabel", "jsonData", "mandant"); subject and invoicedate are sent but not read back.
 * createThumbnail reads shared preferences for the optional logo and sender line. It places every
 * header line at fixed layout coordinates multiplied by calcScale. Both constructors call
 * initPageProps, so the header margin is set before anything is drawn.
 */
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

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.activity.faxeditor.GenericFormPageEditorActivity;
import com.telradex.android.graphics.BitmapManager;
import com.telradex.android.graphics.BitmapUtils;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.FileNotFoundException;

public class GenericFormPage extends TextPage {

    /**
     * Box the logo is scaled into by getLogo; createThumbnail then multiplies the logo's size by
     * the thumbnail scale again.
     */
    protected static final int MAX_LOGO_WIDTH = 230;
    protected static final int MAX_LOGO_HEIGHT = 80;
    /**
     * Sizes are in unscaled layout pixels; createThumbnail multiplies them by calcScale before
     * use.
     */
    protected static final int HEADER_FONT_SIZE_PX = 40;
    protected static final int INFO_FONT_SIZE_PX = 20;


    /**
     * These fields map onto generic DATA_2 to DATA_7 columns, each limited to 128 characters by
     * its SQL type.
     */
    @ActiveRecord.Column(name = "DATA_2", sqlType = "VARCHAR(128)")
    public String subject;

    @ActiveRecord.Column(name = "DATA_3", sqlType = "VARCHAR(128)")
    public String formKey;

    @ActiveRecord.Column(name = "DATA_4", sqlType = "VARCHAR(128)")
    public String formId;

    @ActiveRecord.Column(name = "DATA_5", sqlType = "VARCHAR(128)")
    public String invoicedate;

    @ActiveRecord.Column(name = "DATA_6", sqlType = "VARCHAR(128)")
    public String mandant;

    @ActiveRecord.Column(name = "DATA_7", sqlType = "VARCHAR(128)")
    public String title;


    private static FxLog log = LogFactory.obtainLogger(GenericFormPage.class, FileLogWriter.class);


    public GenericFormPage(Context context) {
        super(context);
        initPageProps();
    }

    /**
     * formId arrives as a long and is stored as its decimal string, so 42 becomes "42"; text goes
     * to the parent as the page body.
     */
    public GenericFormPage(Context context, String subject, String formKey, String text, long formId, String invoicedate, String mandant) {
        super(context, text);
        this.subject = subject;
		this.formKey = formKey;
		this.invoicedate = invoicedate;
        this.formId = formId + "";
        this.mandant = mandant;
        initPageProps();
    }


    /**
     * With no "cover_logo" preference the built-in drawable is scaled into 230x80; otherwise the
     * stored URI is decoded into the same box with rotation 0. createThumbnail recycles the
     * returned bitmap after drawing it.
     */
    public Bitmap getLogo() throws FileNotFoundException {

        SharedPreferences preferences = getPrefereces();
        String logoUri = preferences.getString("cover_logo", null);
        Bitmap bmpImage;

        if (logoUri == null) {
            BitmapDrawable orgImage = (BitmapDrawable) context.getResources().getDrawable(AppResources.DrawableIds.telradex_logo);

            bmpImage = BitmapUtils.scaleBitmap(orgImage.getBitmap(), MAX_LOGO_WIDTH, MAX_LOGO_HEIGHT);

        } else {
            Uri uri = Uri.parse(logoUri);
            bmpImage = BitmapUtils.decodeScaledBitmapFromUri(context, uri, MAX_LOGO_WIDTH, MAX_LOGO_HEIGHT, 0, true);
        }


        return bmpImage;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }


    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getInvoicedate() {
        return invoicedate;
    }

    public void setInvoicedate(String invoicedate) {
        this.invoicedate = invoicedate;
    }

    public String getMandant() {
        return mandant;
    }

    public void setMandant(String mandant) {
        this.mandant = mandant;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    private void initPageProps() {
        // 430 layout units leave room for the header lines drawn in createThumbnail, whose last
        // fixed row starts at 350.
        marginTop = 430; // body text starts below the header fields
        pageType = 6;
    }

/* -- Page overrides -- */

    @Override
    public Intent createEditingIntent() {
        // Each extra is added only when its field is non-null, so the editor sees an absent key
        // rather than a null value.
        Intent intent = new Intent();
        intent.setClass(context, GenericFormPageEditorActivity.class);
        if (subject!=null)
            intent.putExtra("subject", subject);
        if (invoicedate!=null)
            intent.putExtra("invoicedate", invoicedate);
        if(body!=null)
            intent.putExtra("jsonData", body);
        if (formId!=null)
            intent.putExtra("formId", Long.valueOf(formId));
        if (formKey!=null)
            intent.putExtra("formKey", formKey);
        if (title!=null)
            intent.putExtra("formLabel", title);

        if (mandant!=null)
            intent.putExtra("mandant", mandant);

        return intent;
    }

    @Override
    public boolean handleEditingResult(Intent data) {


        // A missing formId reads as -1, and only positive ids replace the stored one, so 0 or -1
        // keep the previous value.
        long formId = data.getLongExtra("formId", -1);
        String formKey = data.getStringExtra("formKey");
        String formLabel = data.getStringExtra("formLabel");
        String contents = data.getStringExtra("jsonData");
        String mandant = data.getStringExtra("mandant");
        if (formLabel!=null) {
            setTitle(formLabel);
        }

        // Called without a null check, so a result lacking "jsonData" passes null to setBody.
        setBody(contents);

        if(formId>0) {
            setFormId(formId + "");
        }

        if(formKey!=null) {
            setFormKey(formKey);
        }
        if(mandant!=null) {
            setMandant(mandant);
        }
        return true;
    }

    @Override
    public Bitmap createThumbnail(int thumbnailWidth, int thumbnailHeight, boolean cache) {

        SharedPreferences preferences = getPrefereces();
        Resources res = context.getResources();

        // The header is painted straight onto the bitmap TextPage returns, on top of the body it
        // rendered.
        Bitmap bmp = super.createThumbnail(thumbnailWidth, thumbnailHeight, cache);
        Paint p = new Paint();
        Canvas c = new Canvas(bmp);

        // Every hard-coded position below (150, 200, 230, 260, 350, 840) is in unscaled page units
        // and is multiplied by this factor.
        float scale = calcScale(thumbnailHeight);
        float fontSize = INFO_FONT_SIZE_PX * scale;
        float lineHeight = fontSize;
        float lineSpace = fontSize / 2.0f;
        int left = Math.round(marginLeft * scale);
        int right = Math.round(marginRight * scale);
        // Estimates characters per line, taking an average glyph width of lineHeight/1.4; for a
        // 300 px thumbnail with left=right=20 and a 14 px font: 260 / 10 = 26 characters.
        int charsLimit = (int) ((thumbnailWidth - left - right) / (lineHeight / 1.4f));

        p.setColor(Color.BLACK);
        p.setTypeface(Typeface.create("sans serif", Typeface.BOLD));
        p.setTextSize(HEADER_FONT_SIZE_PX * scale);
        p.setSubpixelText(true);
        p.setAntiAlias(true);
        c.drawText(context.getString(AppResources.StringIds.form_page), left, (int) (150 * scale), p);

        int y = (int) (200 * scale);
        if (title != null) {
            c.drawText(title, left, y, p);
        }


        // The logo is drawn only when the "logo_on_cover" preference is true.
        if (preferences.getBoolean("logo_on_cover",false)) {
            try {
                Bitmap logo = getLogo();
                if (logo != null) {
                    int t = (int) (110 * scale);
                    // Right-aligns the logo so its right edge sits at 840 scaled units minus the
                    // right margin; with scale 0.5, right 20 and a 200 px wide logo: l = 420 - 20
                    // - 100 = 300 and r = 400.
                    int l = (int) (840 * scale - right - logo.getWidth() * scale);
                    int r = (int) (l + logo.getWidth() * scale);
                    int b = (int) (t + logo.getHeight() * scale);
                    c.drawBitmap(logo, null, new Rect(l, t, r, b), null);
                    BitmapManager.recycleBitmap(logo);
                }
            } catch (FileNotFoundException e) {
                // A missing logo is only logged; the remaining header lines are still drawn.
                log.info(context.getString(AppResources.StringIds.could_not_find_logo));
            }
        }

        String senderName = preferences.getString("sender_name", null);
        String faxNumber = preferences.getString("sender_fax_number", null);

        // Labels are bold and values normal, but the typeface switched to normal here stays in
        // effect until a later block resets it.
        y = (int) (230 * scale);
        p.setTextSize(INFO_FONT_SIZE_PX * scale);
        if (senderName != null) {
            String sender = senderName;
            if (faxNumber != null) {
                sender += " <"+faxNumber+">";
            }
            c.drawText(res.getString(AppResources.StringIds.sender), left, y, p);
            p.setTypeface(Typeface.create("sans serif", Typeface.NORMAL));
            // Values are drawn 180 scaled units right of their labels, a column shared by all the
            // rows below.
            c.drawText(sender, left + 180 * scale, y, p);
        }

        if (formKey != null&&formKey.length()>0) {
            p.setTypeface(Typeface.create("sans serif", Typeface.BOLD));
            p.setTextSize(INFO_FONT_SIZE_PX * scale);
            p.setSubpixelText(true);
            p.setAntiAlias(true);
            y = (int) (260 * scale);
            c.drawText(res.getString(AppResources.StringIds.invoicereceiver), left, y, p);
            p.setTypeface(Typeface.create("sans serif", Typeface.NORMAL));
            // Wraps formKey into lines of at most charsLimit characters, each stepped down by
            // lineHeight + lineSpace, which is 1.5 times the font size.
            String[] inoviceRev = autoBreakTextLines(formKey, charsLimit);
            for (int i = 0; i < inoviceRev.length; i++) {
                c.drawText(inoviceRev[i], left + 180 * scale, y + (lineHeight + lineSpace) * i, p);
            }
        }

        if(mandant != null&&mandant.length()>0) {
            // The mandant row has a fixed y; subject, formId and invoicedate each stack one
            // lineHeight below the current y, which is 350, 260 or 230 depending on which earlier
            // rows were drawn.
            y = (int) (350 * scale);

            p.setTypeface(Typeface.create("sans serif", Typeface.BOLD));
            c.drawText(res.getString(AppResources.StringIds.mandant), left, y, p);
            c.drawText(mandant, left + 180 * scale, y, p);
        }

        if(subject != null&&subject.length()>0) {
            y = (int) (y + lineHeight);

            p.setTypeface(Typeface.create("sans serif", Typeface.BOLD));
            c.drawText(res.getString(AppResources.StringIds.subject), left, y, p);
            c.drawText(subject, left + 180 * scale, y, p);
        }

        if(formId != null&&formId.length()>0) {
            y = (int) (y + lineHeight);

            p.setTypeface(Typeface.create("sans serif", Typeface.BOLD));
            c.drawText(res.getString(AppResources.StringIds.invoicetype), left, y, p);
            c.drawText(formId, left + 180 * scale, y, p);
        }

        if(invoicedate != null&&invoicedate.length()>0) {
            y = (int) (y + lineHeight);

            p.setTypeface(Typeface.create("sans serif", Typeface.BOLD));
            c.drawText(res.getString(AppResources.StringIds.invoicedate), left, y, p);
            c.drawText(invoicedate, left + 180 * scale, y, p);
        }


        return bmp;
    }

}
