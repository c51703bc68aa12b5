/*
 * Wires a pull-to-refresh list layout into the fields of SwipeListBaseBinding: a CoordinatorLayout
 * root holding a SwipeRefreshLayout, a RecyclerView and a ProgressBar. mapBindings fills a 4-slot
 * array that the private constructor casts into the base class, keeping the root in its own field.
 * The layout has no variables, so invalidateAll and executeBindings only set and clear a dirty
 * flag.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import com.lorvilor.bollaverdeliveapp.R;

public class PartyLeaderFollowersBinding extends SwipeListBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.swipe_container, 1);
        sViewsWithIds.put(R.id.party_leader_followers_list, 2);
        sViewsWithIds.put(R.id.loadingbar, 3);
    }
    private long mDirtyFlags = -1L;
    private final CoordinatorLayout rootLayout;

    public PartyLeaderFollowersBinding(DataBindingComponent bindingComponent, View root) {
        // 4 slots: three views with ids plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private PartyLeaderFollowersBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes loadingBar, recyclerView, swipeContainer, so the slots go in
        // as 3, 2, 1, the reverse of the id order.
        super(bindingComponent, root, 0
            , (ProgressBar) bindings[3]
            , (RecyclerView) bindings[2]
            , (SwipeRefreshLayout) bindings[1]
            );
        // The base class has no field for the root, so it is held here.
        this.rootLayout = (CoordinatorLayout) bindings[0];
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
        // Clears the flag under the lock; with no variables there is nothing to write to the
        // views.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
