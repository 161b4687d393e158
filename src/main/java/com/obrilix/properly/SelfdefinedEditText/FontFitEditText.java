package com.obrilix.properly.SelfdefinedEditText;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * Single-line EditText that shrinks its text, down to half the size set in XML, so the whole text
 * fits the view width. The size is worked out again when the text or the width changes.
 */
public class FontFitEditText extends EditText {
    private float maxTextSize;

    public FontFitEditText(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public FontFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public FontFitEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    private void refitText(String text, int width) {
        // Also reached from the super constructor, before maxTextSize is set and the view is laid out.
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        if (maxTextSize <= 0 || availableWidth <= 0) {
            return;
        }
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > maxTextSize / 2 && paint.measureText(text) > availableWidth) {
            size--;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
