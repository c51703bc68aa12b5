/*
 * Binds the subscribe email layout to the views declared in SubscribeBaseBinding. The static table
 * gives each view id a slot from 1 to 5, mapBindings fills a six-slot array from the root view
 * with slot 0 for the root CoordinatorLayout, and the private constructor casts the slots into the
 * base fields. invalidateAll sets mDirtyFlags and requests a rebind, executeBindings clears it,
 * and hasPendingBindings reports it; with no variables, a rebind only clears the flag.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;

public class SubscribeEmailBinding extends SubscribeBaseBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.subscribe_email, 1);
        sViewsWithIds.put(R.id.subscribe_password, 2);
        sViewsWithIds.put(R.id.subscribe_confirm_password, 3);
        sViewsWithIds.put(R.id.subscribe_howknows, 4);
        sViewsWithIds.put(R.id.subscribe_submit_button, 5);
    }
    // views
    private final android.support.design.widget.CoordinatorLayout rootLayout;
    private long mDirtyFlags = -1;
    public SubscribeEmailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private SubscribeEmailBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Base parameters are not in slot order: confirmPasswordField comes first but takes slot 3
        // (subscribe_confirm_password), while emailField takes slot 1, so a new view needs both a
        // table entry and a cast in the right position.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[1]
            , (android.widget.Spinner) bindings[4]
            , (android.widget.EditText) bindings[2]
            , (android.widget.Button) bindings[5]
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
