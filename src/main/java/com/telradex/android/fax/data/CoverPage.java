/*
 * Cover page for a fax. It adds a subject and a receiver, both stored in extra database columns,
 * to a text page and draws a header block over the text page's thumbnail. The text is exchanged
 * with the cover page editor through intent extras: createEditingIntent sends the current values,
 * and handleEditingResult takes back whichever ones return. createThumbnail reads the title,
 * sender and logo settings from shared preferences and places every item at fixed full-size
 * coordinates multiplied by the page scale. Both constructors end with initPageProps, so its
 * margin and page type replace the ones set by the parent constructor.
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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.telradex.android.db.activerecord.ActiveRecord;
import com.telradex.android.fax.AppResources;
import com.telradex.android.fax.activity.faxeditor.CoverPageEditorActivity;
import com.telradex.android.graphics.BitmapManager;
import com.telradex.android.graphics.BitmapUtils;
import com.telradex.logging.FileLogWriter;
import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.io.FileNotFoundException;

/**
 * Implements a cover page for the app.
 */
public class CoverPage extends TextPage
{
    private static FxLog log = LogFactory.obtainLogger(CoverPage.class, FileLogWriter.class);

    /**
     * Stored in the DATA_2 column through the ActiveRecord mapping; DATA_3 below holds the
     * receiver.
     */
    @ActiveRecord.Column(name = "DATA_2", sqlType = "VARCHAR(128)")
    public String subject;

    @ActiveRecord.Column(name = "DATA_3", sqlType = "VARCHAR(128)")
    public String receiver;

    /**
     * Full-size pixel limits and font sizes; createThumbnail multiplies the font sizes by the page
     * scale.
     */
    protected static final int MAX_LOGO_WIDTH = 230;
    protected static final int MAX_LOGO_HEIGHT = 80;
    protected static final int HEADER_FONT_SIZE_PX = 40;
    protected static final int INFO_FONT_SIZE_PX = 20;

    public CoverPage(Context p_context)
    {
        super(p_context);
        initPageProps();
    }

    public CoverPage(Context p_context, String p_subject, String p_receiver, String p_senderInfo)
    {
        super(p_context, p_senderInfo);
        subject = p_subject;
        receiver = p_receiver;
        initPageProps();
    }

    /**
     * Returns the logo to print on this cover page. Falls back to the default
     * logo if none is selected.
     *
     * @return The logo.
     */
    public Bitmap getLogo() throws FileNotFoundException
    {
        SharedPreferences prefs = getPrefereces();
        // The cover_logo preference holds a URI string for a user-chosen image; without it, the
        // bundled logo is used.
        String logo = prefs.getString("cover_logo", null);
        Bitmap bitmap = null;

        if (logo == null)
        {
            // no logo selected. use the default logo
            Resources resources = context.getResources();
            Drawable logoDrawable = resources.getDrawable(AppResources.DrawableIds.telradex_logo);
            bitmap = BitmapUtils.scaleBitmap(((BitmapDrawable)logoDrawable).getBitmap(),
                    MAX_LOGO_WIDTH, MAX_LOGO_HEIGHT);
        }
        else
        {
            // load from input stream but scale to max size
            Uri logoUri = Uri.parse(logo);
            // Decodes from the URI already scaled to fit 230x80; a missing source is reported as
            // FileNotFoundException to the caller.
            bitmap = BitmapUtils.decodeScaledBitmapFromUri(context, logoUri, MAX_LOGO_WIDTH,
                    MAX_LOGO_HEIGHT, 0, true);
        }

        return bitmap;
    }

    public void setSubject(String p_subject)
    {
        subject = p_subject;
    }

    public void setReceiver(String p_receiver)
    {
        receiver = p_receiver;
    }

    @Override
    public Intent createEditingIntent()
    {
        Intent ret = new Intent();
        ret.setClass(context, CoverPageEditorActivity.class);

        // Only non-null values are added, so the editor sees absent extras rather than nulls.
        if (subject != null)
        {
            ret.putExtra("subject", subject);
        }

        if (receiver != null)
        {
            ret.putExtra("receiver", receiver);
        }

        if (body != null)
        {
            ret.putExtra("body", body);
        }

        return ret;
    }

    @Override
    public boolean handleEditingResult(Intent p_intent)
    {
        // look for subject, receiver and data and base updates on that
        boolean updated = super.handleEditingResult(p_intent);

        // Precondition: the intent must carry extras, or getExtras() returns null and this line
        // throws. The local names hide the fields of the same name.
        CharSequence subject = p_intent.getExtras().getCharSequence("subject");

        CharSequence receiver = p_intent.getExtras().getCharSequence("receiver");
        if (subject != null)
        {
            // if the activity returned results we use them to change our
            // receivers, subject etc.
            this.setSubject(subject.toString());
            // updated becomes true whenever an extra is present, even if it equals the current
            // value.
            updated = true;
        }

        log.debug("handleEditingResult receiver=" + receiver);

        if (receiver != null)
        {
            this.setReceiver(receiver.toString());
            updated = true;
        }

        return updated;
    }

    @Override
    public Bitmap createThumbnail(int p_maxWidth, int p_maxHeight, boolean p_best)
    {
        SharedPreferences prefs = getPrefereces();
        Resources resources = context.getResources();

        // create basic text page thumbnail
        Bitmap bitmap = super.createThumbnail(p_maxWidth, p_maxHeight, p_best);

        // draw basic cover page header stuff. makes sense to always draw
        // header in black so we take a paint with black color.
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        float scale = calcScale(p_maxHeight);

        float textSize = HEADER_FONT_SIZE_PX * scale;
        float metrics = INFO_FONT_SIZE_PX * scale;
        int marginLeft, marginRight;
        marginLeft = Math.round(this.marginLeft * scale);
        marginRight = Math.round(this.marginRight * scale);

        // this is the maximum length of a line in characters
        int maxLineLen = (int)((p_maxWidth - marginLeft - marginRight) / (metrics / 1.4f));

        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.create("sans serif", Typeface.BOLD));
        paint.setTextSize(textSize);
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);

        String headerString = prefs.getString("cover_page_title", "FAX");
        canvas.drawText(headerString, marginLeft, (int)(150 * scale), paint);

        // draw logo in top right corner
        boolean showLogo = prefs.getBoolean("logo_on_cover", false);

        if (showLogo)
        {
            try
            {
                Bitmap logo = getLogo();

                if (logo != null)
                {
                    int logoTop = (int)(110 * scale);
                    // The logo's right edge sits at 840 * scale - marginRight. With a scale of
                    // 0.5, marginRight 20 and a logo 200 px wide, left is 420 - 20 - 100 = 300 and
                    // right is 400.
                    int logoLeft = (int)(840 * scale - marginRight - logo.getWidth() * scale);
                    int logoRight = (int)(logoLeft + logo.getWidth() * scale);
                    int logoBottom = (int)(logoTop + logo.getHeight() * scale);
                    Rect target = new Rect(logoLeft, logoTop, logoRight, logoBottom);
                    canvas.drawBitmap(logo, null, target, null);
                    // The logo is recycled right after drawing; getLogo decodes a new one on every
                    // call, so none is kept.
                    BitmapManager.recycleBitmap(logo);
                }
            }
            catch (FileNotFoundException e)
            {
                // A missing logo file skips only the logo; the rest of the page is still drawn.
                Log.d("ExampleFax", context.getString(AppResources.StringIds.could_not_find_logo));
            }
        }

        String senderName = prefs.getString("sender_name", null);
        String senderPhone = prefs.getString("sender_fax_number", null);
        int col1 = (int)(230 * scale);

        // draw sender if given
        paint.setTextSize(metrics);

        if (senderName != null)
        {
            if (senderPhone != null)
            {
                // With both set, the sender reads like "Name <number>"; a phone number without a
                // name is never drawn.
                senderName += " <" + senderPhone + ">";
            }

            canvas.drawText(resources.getString(AppResources.StringIds.sender), marginLeft, col1, paint);
            // The typeface stays normal after the sender block, which is why the subject and
            // receiver blocks set bold again themselves.
            paint.setTypeface(Typeface.create("sans serif", Typeface.NORMAL));
            canvas.drawText(senderName, marginLeft + 150 * scale, col1, paint);
        }

        // draw subject if given
        if (subject != null)
        {
            paint.setTypeface(Typeface.create("sans serif", Typeface.BOLD));
            // The receiver block is placed at 260 scaled, above the subject at 350, so the
            // top-to-bottom order is header, sender, receiver, subject.
            col1 = (int)(350 * scale);

            canvas.drawText(resources.getString(AppResources.StringIds.subject), marginLeft, col1, paint);
            canvas.drawText(subject, marginLeft + 150 * scale, col1, paint);
        }

        // draw receiver if given
        if (receiver != null)
        {
            paint.setTypeface(Typeface.create("sans serif", Typeface.BOLD));
            paint.setTextSize(INFO_FONT_SIZE_PX * scale);
            paint.setSubpixelText(true);
            paint.setAntiAlias(true);

            col1 = (int)(260 * scale);
            canvas.drawText(resources.getString(AppResources.StringIds.receiver), marginLeft, col1, paint);
            paint.setTypeface(Typeface.create("sans serif", Typeface.NORMAL));

            // The receiver is split into lines of at most maxLineLen characters, and each line is
            // drawn 1.5 * metrics below the previous one, so metrics of 20 gives 30 px spacing.
            String[] receiverLines = autoBreakTextLines(receiver, maxLineLen);

            for (int i = 0; i < receiverLines.length; i++)
            {
                float line = metrics + (metrics / 2);
                canvas.drawText(receiverLines[i], marginLeft + 150 * scale, col1 + line * i, paint);
            }
        }

        return bitmap;
    }

    private void initPageProps()
    {
        // Runs after the parent constructor, so these values replace the text page defaults; each
        // constructor calls it last.
        marginTop = 430;
        // cover page type
        pageType = 2;
    }
}
