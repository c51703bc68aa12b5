/*
 * Locates a party item's five child views by id and its ConstraintLayout root, forwards all six to
 * PartyItemBinding, and tracks whether a rebind is pending; no data is bound. mapBindings returns
 * a 6-slot array laid out by sViewsWithIds. The call to invalidateAll at the end of construction
 * marks the binding dirty.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;

public class PartyItemBindingImpl extends PartyItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 5 hold the ids and slot 0 holds the root, giving the count of 6 passed to
     * mapBindings.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.party_item_description, 1);
        sViewsWithIds.put(R.id.party_send_request, 2);
        sViewsWithIds.put(R.id.party_leadername_label, 3);
        sViewsWithIds.put(R.id.party_item_leadername, 4);
        sViewsWithIds.put(R.id.party_item_herald, 5);
    }
    private long mDirtyFlags = -1L;

    public PartyItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private PartyItemBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Example: slot 5, party_item_herald, is cast to ImageView and becomes itemHerald, the
        // second argument. Slot 2, party_send_request, becomes the Button sendRequest in last
        // place.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (ImageView) bindings[5]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (Button) bindings[2]
            );
        // itemLayout is the root from slot 0, so this clears the root's tag before setRootTag.
        this.itemLayout.setTag(null);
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
