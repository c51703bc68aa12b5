/*
 * Finds the eight child views of a power list row and its root, hands them to PowerListBinding,
 * and tracks pending rebinds without binding data. mapBindings fills 9 slots using sViewsWithIds.
 * The private constructor casts and reorders the slots, clears the root's tag, attaches the
 * binding with setRootTag and marks everything dirty.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

public class PowerListBindingImpl extends PowerListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids occupy slots 1 to 8 and the root takes slot 0, hence the count of 9. power_list_type at
     * slot 4 is the ProgressBar.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.cardView, 1);
        sViewsWithIds.put(R.id.power_item_status_circle, 2);
        sViewsWithIds.put(R.id.power_item_status_icon, 3);
        sViewsWithIds.put(R.id.power_list_type, 4);
        sViewsWithIds.put(R.id.power_list_name, 5);
        sViewsWithIds.put(R.id.power_list_icon, 6);
        sViewsWithIds.put(R.id.power_list_price, 7);
        sViewsWithIds.put(R.id.power_list_description, 8);
    }
    /**
     * Every bit stays set until the first executeBindings clears it.
     */
    private long mDirtyFlags = -1L;

    public PowerListBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private PowerListBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order matters wherever types repeat. cardView takes slot 1 and statusCircle slot 2, both
        // CardView; statusIcon takes slot 3 and listIcon slot 6, both AwsomeTextView. A swap still
        // compiles but points the fields at the wrong views.
        super(bindingComponent, root, 0
            , (CardView) bindings[1]
            , (ConstraintLayout) bindings[0]
            , (CardView) bindings[2]
            , (AwsomeTextView) bindings[3]
            , (TextView) bindings[8]
            , (AwsomeTextView) bindings[6]
            , (TextView) bindings[5]
            , (TextView) bindings[7]
            , (ProgressBar) bindings[4]
            );
        // rootLayout is slot 0, the root itself.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L;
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
