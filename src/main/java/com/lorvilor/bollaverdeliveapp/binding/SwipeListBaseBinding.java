/*
 * Holds the loading bar, list and swipe container of a pull-to-refresh list screen, which a
 * subclass casts from its mapped views and passes in once through the constructor. The fields are
 * final, so they never change afterwards.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

public abstract class SwipeListBaseBinding extends ViewDataBinding {

    public final ProgressBar loadingBar;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeContainer;

    /**
     * The subclass must pass the three views in this order.
     */
    protected SwipeListBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , ProgressBar loadingBar, RecyclerView recyclerView, SwipeRefreshLayout swipeContainer) {
        super(bindingComponent, root, localFieldCount);
        this.loadingBar = loadingBar;
        this.recyclerView = recyclerView;
        this.swipeContainer = swipeContainer;
    }
}
