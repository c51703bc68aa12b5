/*
 * Holds the views of a list layout: an empty-list text, a loading bar, a powers choice spinner
 * inside a LinearLayout with its submit button, a RecyclerView and a SwipeRefreshLayout. The
 * protected constructor passes bindingComponent, root and localFieldCount to ViewDataBinding and
 * fills the public final fields once; PowersListBinding maps each view from its layout by id.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.view.View;

public abstract class ListBaseBinding extends android.databinding.ViewDataBinding {
    public final android.widget.TextView emptyText;
    public final android.widget.ProgressBar loadingBar;
    public final android.widget.Spinner powersChoiceSpinner;
    public final android.widget.LinearLayout powersLayout;
    public final android.widget.Button powersSubmitButton;
    public final android.support.v7.widget.RecyclerView recyclerView;
    public final android.support.v4.widget.SwipeRefreshLayout swipeContainer;
  /**
   * Each view argument is stored as given, with no null check.
   */
  protected ListBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
    , android.widget.TextView emptyText
    , android.widget.ProgressBar loadingBar
    , android.widget.Spinner powersChoiceSpinner
    , android.widget.LinearLayout powersLayout
    , android.widget.Button powersSubmitButton
    , android.support.v7.widget.RecyclerView recyclerView
    , android.support.v4.widget.SwipeRefreshLayout swipeContainer
  ) {
        super(bindingComponent, root, localFieldCount);
        this.emptyText = emptyText;
        this.loadingBar = loadingBar;
        this.powersChoiceSpinner = powersChoiceSpinner;
        this.powersLayout = powersLayout;
        this.powersSubmitButton = powersSubmitButton;
        this.recyclerView = recyclerView;
        this.swipeContainer = swipeContainer;
    }
}
