/*
 * Concrete leader-screen binding with no variables of its own. Its work is keeping the included
 * party-info binding in step. invalidateAll and hasPendingBindings forward to partyInfo.
 * executeBindings clears the local flag and then runs the child's pending bindings, so one rebind
 * of this screen also refreshes the included layout.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;

public class LeaderActivityBindingImpl extends LeaderActivityBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // Slot 1 under the root (index 0) is filled with the binding of the included
        // activity_leader_bottomsheet layout rather than a view, which is why the constructor
        // casts that slot to PartyInfoBinding.
        sIncludes.setIncludes(0, new String[]{"activity_leader_bottomsheet"}, new int[]{1}, new int[]{R.layout.activity_leader_bottomsheet});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.main_fragment_container, 2);
        sViewsWithIds.put(R.id.leader_viewpager, 3);
    }

    private long mDirtyFlags = -1L;
    private final CoordinatorLayout mboundView0;

    public LeaderActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private LeaderActivityBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (PartyInfoBinding) bindings[1]
                , (android.support.v4.view.ViewPager) bindings[3]
                , (android.widget.FrameLayout) bindings[2]
        );
        this.mboundView0 = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        // The child is invalidated too, so a full refresh of this screen also refreshes the party
        // info.
        partyInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending for this binding as well.
        if (partyInfo.hasPendingBindings()) {
            return true;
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
            mDirtyFlags = 0;
        }
        // Runs even when this binding's own flags were already clear, so the child gets its pass
        // whenever this method runs.
        executeBindingsOn(partyInfo);
    }

}
