/*
 * Declares a list slot's icon and name views plus the Named item shown in the slot. setSlotItem is
 * left to the subclass, which records the item and triggers a rebind.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

public abstract class SlotListBinding extends ViewDataBinding {
    public final AwsomeTextView slotIcon;
    public final TextView slotName;
    /**
     * Written by setSlotItem and read by the subclass's executeBindings; it may be null.
     */
    protected com.lorvilor.bollaverdeliveapp.model.Named mSlotItem;
    protected SlotListBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , AwsomeTextView slotIcon
        , TextView slotName
    ) {
        super(bindingComponent, root, localFieldCount);
        this.slotIcon = slotIcon;
        this.slotName = slotName;
    }
    public abstract void setSlotItem(com.lorvilor.bollaverdeliveapp.model.Named slotItem);
}
