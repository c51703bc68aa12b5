/*
 * Shows a Named item's name in a slot row's text view and holds the row's icon view. setSlotItem,
 * or setVariable with id 3, stores the item, raises dirty bit 0x1 and requests a rebind.
 * executeBindings then reads the flags and, if bit 0x1 or 0x2 is set, writes the item's name, or
 * null, into slotName. invalidateAll raises bit 0x2 so the text is refreshed even when the item
 * has not changed.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

public class SlotListBindingImpl extends SlotListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the icon is located through this table. slotName at slot 1 is not listed here, yet
        // the constructor still reads it from slot 1 of the mapBindings result, and its tag is
        // cleared along with the root's.
        sViewsWithIds.put(R.id.slot_list_icon, 2);
    }
    private final ConstraintLayout rootLayout;

    private long mDirtyFlags = -1L;

    public SlotListBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private SlotListBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AwsomeTextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.slotName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 stands for a full refresh, separate from bit 0x1 for a new item. Both
                // fall inside the 0x3 mask that executeBindings tests.
                mDirtyFlags = 2L;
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

    public void setSlotItem(com.lorvilor.bollaverdeliveapp.model.Named SlotItem) {
        // The item is stored before the flag is raised and the rebind requested, so the next
        // executeBindings picks up this item.
        this.mSlotItem = SlotItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 3 is the property id that setSlotItem notifies.
        if (3 == variableId) {
            setSlotItem((com.lorvilor.bollaverdeliveapp.model.Named) variable);
            return true;
        }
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
        // Read after the flags have been taken and cleared. A setSlotItem that lands in between
        // sets bit 0x1 again and requests its own rebind. Example: flags 0x1 after setSlotItem
        // give 0x1 & 0x3 = 1, so the name is written; flags 0 write nothing.
        com.lorvilor.bollaverdeliveapp.model.Named slotItem = mSlotItem;
        java.lang.String slotItemName = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // read slotItem != null
            boolean slotItemJavaLangObjectNull = false;
            if ((dirtyFlags & 0x3L) != 0) {
                slotItemJavaLangObjectNull = (slotItem) != (null);
            }


            // A null item leaves slotItemName null, which clears the text.
            if (slotItemJavaLangObjectNull) {
                slotItemName = slotItem.getName();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.slotName, slotItemName);
        }
    }
}
