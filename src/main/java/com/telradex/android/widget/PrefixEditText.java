/*
 * Text field that shows a fixed prefix, in its own colour, to the left of the editable text. The
 * prefix is a small drawable set as the field's left compound drawable, so the text starts after
 * it. The constructor reads the prefix and its colour from XML attributes. It falls back to an
 * empty prefix and to the field's own text colours.
 */
package com.telradex.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

public class PrefixEditText extends EditText {

    private ColorStateList prefixTextColors;

    public PrefixEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PrefixEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, WidgetResources.StyleableRes.PrefixEditText, 0, 0);

        try {
            String prefix = styledAttributes.getString(WidgetResources.StyleableRes.PrefixEditText_prefix);
            // A missing attribute gives null, which is replaced by an empty string.
            setPrefix(prefix == null ? "" : prefix);

            ColorStateList prefixColor = styledAttributes.getColorStateList(WidgetResources.StyleableRes.PrefixEditText_prefixColor);
            setPrefixTextColor(prefixColor == null ? getTextColors() : prefixColor);
        } finally {
            // recycle runs in finally, so the TypedArray is released even when an attribute lookup
            // throws.
            styledAttributes.recycle();
        }
    }

    public void setPrefix(String prefix) {
        // Each call builds a new drawable sized for the new text, which replaces the previous
        // prefix.
        PrefixDrawable prefixDrawable = new PrefixDrawable(prefix == null ? "" : prefix);
        setCompoundDrawables(prefixDrawable, null, null, null);
    }

    public void setPrefixTextColor(int color) {
        prefixTextColors = ColorStateList.valueOf(color);
    }

    public void setPrefixTextColor(ColorStateList colorStateList) {
        prefixTextColors = colorStateList;
    }

    private class PrefixDrawable extends Drawable {

        private String prefix = "";

        public PrefixDrawable(String prefix) {
            this.prefix = prefix;
            // The bounds are the measured text width plus 2 px, and one text size high. The
            // compound drawable is laid out from these bounds.
            setBounds(0, 0, (int) getPaint().measureText(this.prefix) + 2, (int) getTextSize());
        }

        @Override
        public void draw(Canvas canvas) {
            Paint textPaint = getPaint();
            // The colour is picked for the field's current drawable state, so a state list can,
            // for example, dim the prefix when the field is disabled. 0 is the fallback when no
            // state matches.
            textPaint.setColor(prefixTextColors.getColorForState(getDrawableState(), 0));
            int baseline = getLineBounds(0, null);
            // The first line's baseline plus the clip top puts the prefix on the same baseline as
            // the first line of text.
            canvas.drawText(prefix, 0, baseline + canvas.getClipBounds().top, textPaint);
        }

        @Override
        public int getOpacity() {
            return 1;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }
    }
}
