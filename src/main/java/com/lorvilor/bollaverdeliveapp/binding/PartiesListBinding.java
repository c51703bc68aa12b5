/*
 * Abstract binding for the parties list screen that exposes the activity bar, a floating action
 * button and an expandable list; it has no variables, so subclasses only map views.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ExpandableListView;

public abstract class PartiesListBinding extends ViewDataBinding {

    public final View activitybar;
    public final FloatingActionButton partyFabNewparty;
    public final ExpandableListView partyPartiesList;

    /**
     * Subclasses must pass the views in this order, which differs from their slot numbers.
     */
    protected PartiesListBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , View activitybar, FloatingActionButton partyFabNewparty, ExpandableListView partyPartiesList) {
        super(bindingComponent, root, localFieldCount);
        this.activitybar = activitybar;
        this.partyFabNewparty = partyFabNewparty;
        this.partyPartiesList = partyPartiesList;
    }


}
