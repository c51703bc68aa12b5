/*
 * Overrides only measurement: when the layout height is wrap_content, the parent's height spec is
 * swapped for a near-unlimited AT_MOST spec; any other height passes through unchanged.
 */
package com.lorvilor.bollaverdeliveapp.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

// GridView that measures all of its rows when its height is wrap_content.
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
        // size it can hold.
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        if (getLayoutParams().height != LayoutParams.WRAP_CONTENT) {
            heightSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
