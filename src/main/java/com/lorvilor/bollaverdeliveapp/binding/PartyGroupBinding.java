/*
 * Holds the root ConstraintLayout, the name text and the wait icon of a party group row, each
 * assigned once by the constructor from views a subclass supplies.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

public abstract class PartyGroupBinding extends ViewDataBinding {
    public final ConstraintLayout groupLayout;
    public final TextView groupName;
    public final AwsomeTextView groupWait;
    /**
     * localFieldCount passes straight to ViewDataBinding; the shown subclass uses 0 because
     * nothing is observed.
     */
    protected PartyGroupBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , ConstraintLayout groupLayout
        , TextView groupName
        , AwsomeTextView groupWait
    ) {
        super(bindingComponent, root, localFieldCount);
        this.groupLayout = groupLayout;
        this.groupName = groupName;
        this.groupWait = groupWait;
    }
}
