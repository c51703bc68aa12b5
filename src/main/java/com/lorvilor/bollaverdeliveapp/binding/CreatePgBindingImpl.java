/*
 * Holds references to the fourteen views of a form layout and tracks whether a rebind is pending,
 * without binding any data to them. The public constructor has mapBindings walk the inflated root
 * into a 15-slot array, placing each id-bearing view at the index given by sViewsWithIds. The
 * private constructor casts those slots and passes them to ContactFormBinding in that class's
 * parameter order. mDirtyFlags is the only mutable state: invalidateAll sets it and
 * executeBindings clears it, both under the instance lock.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;

public class CreatePgBindingImpl extends ContactFormBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is reserved for
     * the root, so ids start at 1, and the highest index, 14, is why 15 slots are requested. The
     * map is filled once when the class loads and is shared by every instance.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.activitybar, 1);
        sViewsWithIds.put(R.id.createpg_name, 2);
        sViewsWithIds.put(R.id.createpg_gender, 3);
        sViewsWithIds.put(R.id.createpg_race, 4);
        sViewsWithIds.put(R.id.textView2, 5);
        sViewsWithIds.put(R.id.createpg_faction, 6);
        sViewsWithIds.put(R.id.createpg_defect, 7);
        sViewsWithIds.put(R.id.createpg_nobility, 8);
        sViewsWithIds.put(R.id.create_png_section, 9);
        sViewsWithIds.put(R.id.createpg_level, 10);
        sViewsWithIds.put(R.id.createpg_career, 11);
        sViewsWithIds.put(R.id.create_initial_px, 12);
        sViewsWithIds.put(R.id.createpg_initialpx_error, 13);
        sViewsWithIds.put(R.id.createpg_submit, 14);
    }
    private final CoordinatorLayout rootLayout;
    /**
     * Starts at -1L, with every bit set, so hasPendingBindings reports true until the first
     * executeBindings. invalidateAll narrows it to 1L.
     */
    private long mDirtyFlags = -1L;

    public CreatePgBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private CreatePgBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow ContactFormBinding's parameter order, not slot order. For example, slot
        // 12 (create_initial_px) goes second as a TextView, and slot 14 (createpg_submit) goes
        // last but one as the Button. A slot that holds a different widget type makes its cast
        // throw ClassCastException.
        super(bindingComponent, root, 0
            , (View) bindings[1]
            , (TextView) bindings[12]
            , (LinearLayout) bindings[9]
            , (Spinner) bindings[11]
            , (Spinner) bindings[7]
            , (Spinner) bindings[6]
            , (Spinner) bindings[3]
            , (TextView) bindings[13]
            , (Spinner) bindings[10]
            , (EditText) bindings[2]
            , (CheckBox) bindings[8]
            , (Spinner) bindings[4]
            , (Button) bindings[14]
            , (TextView) bindings[5]
            );
        this.rootLayout = (CoordinatorLayout) bindings[0];
        // Clears the tag on the root before setRootTag ties this binding to root.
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
        // There are no variables, so the flags are only read and reset. Resetting them makes
        // hasPendingBindings return false afterwards.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
