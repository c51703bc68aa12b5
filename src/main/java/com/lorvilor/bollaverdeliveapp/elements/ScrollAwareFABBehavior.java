package com.lorvilor.bollaverdeliveapp.elements;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hides the FAB while content scrolls down and shows it again when content scrolls up.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * The (Context, AttributeSet) constructor is the one CoordinatorLayout needs to create a
     * behavior named in layout XML.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View directTargetChild, View target, int axes) {
        //ensure we react to vertical scrolling
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, fab,
                directTargetChild, target, axes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton fab, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, fab, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);
        // Only consumed distance counts, so overscroll past either end toggles nothing. The
        // visibility checks avoid repeating hide or show on every scroll event.
        if (dyConsumed > 0 && fab.getVisibility() == View.VISIBLE) {
            //user scrolled down and the FAB is currently visible -> hide the FAB
            fab.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    // hide() leaves it GONE, and CoordinatorLayout sends no nested scroll to a GONE
                    // child, so it would never be shown again: INVISIBLE keeps it getting them.
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dyConsumed < 0 && fab.getVisibility() != View.VISIBLE) {
            //user scrolled up and the FAB is currently not visible -> show the FAB
            fab.show();
        }
    }
}
