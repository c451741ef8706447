package de.fenrevia.pp_newsapp.presentation.lib.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Sets a Typeface from the assets on part of a text, with an optional letter spacing (in ems,
 * NaN keeps the text's own) and an optional text colour.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    public final Typeface newType;
    public final float letterSpacing;
    /**
     * Null keeps the text's own colour.
     */
    public Integer textColor;

    public CustomTypefaceSpan(String family, Typeface type, float letterSpacing) {
        super(family);
        this.newType = type;
        this.letterSpacing = letterSpacing;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds);
        if (textColor != null) {
            ds.setColor(textColor);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring uses the same typeface and spacing as drawing so that widths match. The colour
        // matters only for drawing.
        applyCustomTypeFace(paint);
    }

    /**
     * Styles the old typeface had but the new one lacks are faked, so bold or italic text keeps
     * its look.
     */
    public final void applyCustomTypeFace(Paint paint) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // For example, an old style of BOLD_ITALIC (3) and a new style of BOLD (1) give fake = 2.
        // Only italic is then faked, by skewing.
        int fake = oldStyle & ~newType.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        if (!Float.isNaN(letterSpacing)) {
            paint.setLetterSpacing(letterSpacing);
        }
        paint.setTypeface(newType);
    }
}
