/*
 * Wires the power detail layout into the fields of PowerDetailBaseBinding: a CoordinatorLayout
 * root whose views sit in a NestedScrollView. The public constructor has mapBindings fill a
 * 17-slot array from the root. The private one casts each slot into the base constructor's
 * parameter order and keeps the root in its own field. The layout declares no variables, so a
 * binding pass only clears the dirty flag.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;

public class PowerDetailBinding extends PowerDetailBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 16 follow the order the ids are listed here, and slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.power_detail_container, 1);
        sViewsWithIds.put(R.id.power_box_title, 2);
        sViewsWithIds.put(R.id.power_detail_name, 3);
        sViewsWithIds.put(R.id.power_detail_quantity, 4);
        sViewsWithIds.put(R.id.power_status_circle, 5);
        sViewsWithIds.put(R.id.power_status_icon, 6);
        sViewsWithIds.put(R.id.power_detail_description, 7);
        sViewsWithIds.put(R.id.power_detail_category, 8);
        sViewsWithIds.put(R.id.power_experience_icon, 9);
        sViewsWithIds.put(R.id.power_detail_cost, 10);
        sViewsWithIds.put(R.id.power_detail_purchase, 11);
        sViewsWithIds.put(R.id.power_detail_warning, 12);
        sViewsWithIds.put(R.id.power_detail_slot, 13);
        sViewsWithIds.put(R.id.power_detail_defects, 14);
        sViewsWithIds.put(R.id.power_detail_requirements, 15);
        sViewsWithIds.put(R.id.power_detail_optional_requirements, 16);
    }
    private long mDirtyFlags = -1L;
    private final CoordinatorLayout rootLayout;

    public PowerDetailBinding(DataBindingComponent bindingComponent, View root) {
        // 17 slots: 16 views with ids plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private PowerDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to match the base parameter list. Slot 2 (power_box_title) becomes
        // powerBoxTitle, slot 8 becomes category, slot 1 (the container) becomes powerBox and slot
        // 10 becomes cost, and so on down to slot 6 as statusIcon. A slot placed in the wrong
        // TextView position would still compile.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (NestedScrollView) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[16]
            , (android.widget.Button) bindings[11]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView) bindings[9]
            , (CardView) bindings[5]
            , (com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView) bindings[6]
            );
        // The root is kept here because the base class has no field for it, and its tag is cleared
        // before setRootTag links the root to this binding.
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value reports pending bindings, and 0x1 is the only bit set.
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
        // Takes and clears the flag; with no expressions to evaluate, no view is touched.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
