/*
 * Reports a soft keyboard opening or closing to one registered KeyboardListener by watching this
 * layout's measure passes. Each onMeasure compares the height from the previous pass with the
 * height now proposed, fires the callback, and only then lets LinearLayout measure.
 */
package com.obrilix.properly.SelfdefinedLinearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obrilix.properly.SingletonCache.ScreenDimension;

public class KeyboardListenerLinearLayout extends LinearLayout {

    private KeyboardListener listener = null;

    public KeyboardListenerLinearLayout(Context context) {
        super(context);
    }

    public KeyboardListenerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = ScreenDimension.getScale();
        float cHeight = 150 * density;

        if(listener != null){
            int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
            // This is still the previous pass's height because super.onMeasure runs below; on the
            // very first pass it is 0, so any proposed height above 200 reports closed.
            int actualHeight = getMeasuredHeight();

            /**
             * Keyboard is open.
             */
            if(actualHeight > proposedheight){
                listener.keyboardCallback(this,true);
            }

            /**
             * Keyboard is closed
             */
            if(actualHeight +200 < proposedheight){
                listener.keyboardCallback(this,false);
            }

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setKeyboardListener(KeyboardListener listener){
        this.listener = listener;
    }
}
