/*
 * Concrete parties-list binding. mapBindings fills a four-slot array by view ID. The private
 * constructor passes slots 1, 3 and 2 to the base as the activity bar, button and list, and keeps
 * slot 0 as the root CoordinatorLayout. No view has bound data, so executeBindings only clears the
 * dirty flag.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;

public class PartiesListBindingImpl extends PartiesListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 3 are assigned by ID and slot 0 is the root, which makes the count of 4 given
        // to mapBindings.
        sViewsWithIds.put(R.id.activitybar, 1);
        sViewsWithIds.put(R.id.party_parties_list, 2);
        sViewsWithIds.put(R.id.party_fab_newparty, 3);
    }

    private long mDirtyFlags = -1L;
    private final CoordinatorLayout mboundView0;

    public PartiesListBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private PartiesListBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.view.View) bindings[1]
                , (android.support.design.widget.FloatingActionButton) bindings[3]
                , (android.widget.ExpandableListView) bindings[2]
        );
        this.mboundView0 = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Invalidating at the end marks the binding pending and schedules its first binding pass,
        // which writes nothing.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables in this layout.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flag is the whole pass; afterwards hasPendingBindings returns false
            // until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }

}
