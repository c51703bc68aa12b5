/*
 * Binds the powers list layout to the views declared in ListBaseBinding. The static table gives
 * each view id a slot from 1 to 7, mapBindings fills an eight-slot array from the root view with
 * slot 0 for the root CoordinatorLayout, and the private constructor casts each slot into the
 * matching base field. invalidateAll sets mDirtyFlags and asks for a rebind, executeBindings
 * clears it, and hasPendingBindings reports it. With no variables or observed fields, a rebind
 * only clears the flag.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;

public class PowersListBinding extends ListBaseBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.swipe_container, 1);
        sViewsWithIds.put(R.id.loadingbar, 2);
        sViewsWithIds.put(R.id.list_noitems, 3);
        sViewsWithIds.put(R.id.powers_layout, 4);
        sViewsWithIds.put(R.id.powers_choice, 5);
        sViewsWithIds.put(R.id.powers_submit, 6);
        sViewsWithIds.put(R.id.recyclerview, 7);
    }
    // views
    private final android.support.design.widget.CoordinatorLayout rootLayout;
    /**
     * Starts at -1, all bits set, so hasPendingBindings is true even before the constructor's
     * invalidateAll call.
     */
    private long mDirtyFlags = -1;
    public PowersListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private PowersListBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots follow the table above: emptyText takes slot 3 (list_noitems) and swipeContainer
        // slot 1 (swipe_container); localFieldCount is 0, matching onFieldChange, which ignores
        // every change.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.Spinner) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.Button) bindings[6]
            , (android.support.v7.widget.RecyclerView) bindings[7]
            , (android.support.v4.widget.SwipeRefreshLayout) bindings[1]
            );
        this.rootLayout = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
