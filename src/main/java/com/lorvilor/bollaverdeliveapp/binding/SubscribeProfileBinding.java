/*
 * Binds the subscribe profile layout to the views declared in SubscribeProfileBaseBinding. The
 * static table gives each of thirteen view ids a slot from 1 to 13, mapBindings fills an array
 * from the root view with slot 0 for the root CoordinatorLayout, and the private constructor casts
 * each slot into its base field. invalidateAll sets mDirtyFlags and requests a rebind,
 * executeBindings clears the flag under the same lock, and hasPendingBindings reports whether it
 * is set; the layout has no variables, so rebinding changes no view.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;

public class SubscribeProfileBinding extends SubscribeProfileBaseBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.subscribe_form, 1);
        sViewsWithIds.put(R.id.subscribe_name, 2);
        sViewsWithIds.put(R.id.subscribe_surname, 3);
        sViewsWithIds.put(R.id.subscribe_gender, 4);
        sViewsWithIds.put(R.id.subscribe_country, 5);
        sViewsWithIds.put(R.id.subscribe_birth_date, 6);
        sViewsWithIds.put(R.id.subscribe_fiscalcode, 7);
        sViewsWithIds.put(R.id.subscribe_city, 8);
        sViewsWithIds.put(R.id.subscribe_province, 9);
        sViewsWithIds.put(R.id.subscribe_birth_city, 10);
        sViewsWithIds.put(R.id.subscribe_birth_province, 11);
        sViewsWithIds.put(R.id.subscribe_privacy, 12);
        sViewsWithIds.put(R.id.subscribe_submit, 13);
    }
    // views
    private final android.support.design.widget.CoordinatorLayout rootLayout;
    private long mDirtyFlags = -1;
    public SubscribeProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 14 is the array size: slot 0 for the root and slots 1 to 13 from the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private SubscribeProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts follow base parameter order, not slot order: birthCityField takes slot 10
        // (subscribe_birth_city), birthDateField slot 6 and formLayout slot 1 (subscribe_form). A
        // wrong index throws ClassCastException here when the types differ, or silently swaps two
        // EditTexts when they match.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[10]
            , (android.widget.EditText) bindings[6]
            , (android.widget.EditText) bindings[11]
            , (android.widget.EditText) bindings[8]
            , (android.widget.Spinner) bindings[5]
            , (android.widget.EditText) bindings[7]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.Spinner) bindings[4]
            , (android.widget.EditText) bindings[2]
            , (android.widget.CheckBox) bindings[12]
            , (android.widget.EditText) bindings[9]
            , (android.widget.Button) bindings[13]
            , (android.widget.EditText) bindings[3]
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
