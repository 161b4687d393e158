package com.obrilix.properly.SelfdefinedListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures its full height, so every cell shows when it sits inside a vertical
 * list of rows, and it never scrolls by itself.
 */
public class OwnerJobDetail_GridView extends GridView {

    public OwnerJobDetail_GridView(Context context) {
        super(context);
    }

    public OwnerJobDetail_GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OwnerJobDetail_GridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
