/*
 * Paints a drawable as a horizontal line under each visible RecyclerView child, spanning the
 * inside of the parent's padding. It is drawn in onDrawOver, after the items. Item offsets are not
 * changed, so no space is reserved for the line.
 */
package com.lorvilor.bollaverdeliveapp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS= new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    public DividerItemDecoration(Context context, int resId) {
        divider= android.support.v4.content.ContextCompat.getDrawable(context,resId);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left=parent.getPaddingLeft();
        int right=parent.getWidth() - parent.getPaddingRight();
        int childCount=parent.getChildCount();

        for(int i=0;i<childCount;i++) {
            View child=parent.getChildAt(i);
            RecyclerView.LayoutParams params=(RecyclerView.LayoutParams)child.getLayoutParams();
            // Example: child bottom 200, bottom margin 8 and a drawable height of 2 give a line
            // from y=208 to y=210.
            int top=child.getBottom()+params.bottomMargin;
            int bottom=top+ divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
