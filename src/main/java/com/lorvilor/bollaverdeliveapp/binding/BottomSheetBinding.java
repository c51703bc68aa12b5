/*
 * Abstract binding for a bottom-sheet layout that exposes eleven views and one PlayerCharacter
 * variable, power. Subclasses pass the views in constructor order and implement setPower, which is
 * where the variable is stored and a rebind is scheduled.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class BottomSheetBinding extends ViewDataBinding {
    public final RecyclerView bottomRecyclerview;
    public final NestedScrollView bottomSheet;
    public final TextView name;
    public final AwsomeTextView bottomsheetStatusIcon;
    public final TextView powerCount;
    public final AwsomeTextView bottomsheetTokenIcon;
    public final TextView bottomsheetWarningLabel;
    public final FrameLayout mainFragmentContainer;
    public final CircleImageView powersCharimage;
    public final TextView textView;
    public final View view;
    /**
     * Last value given to setPower, read by the implementation's executeBindings to fill the name
     * and power count; it may be null.
     */
    protected PlayerCharacter power;

    /**
     * Parameters are assigned to fields in the same order, and several neighbours share the
     * TextView or AwsomeTextView type, so a subclass that passes them out of order still compiles
     * but binds the wrong views.
     */
    protected BottomSheetBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount,
                                 RecyclerView bottomRecyclerview, NestedScrollView bottomSheet, TextView name,
                                 AwsomeTextView bottomsheetStatusIcon, TextView powerCount,
                                 AwsomeTextView bottomsheetTokenIcon, TextView bottomsheetWarningLabel,
                                 FrameLayout mainFragmentContainer, CircleImageView powersCharimage, TextView textView,
                                 View view) {
        super(bindingComponent, root, localFieldCount);
        this.bottomRecyclerview = bottomRecyclerview;
        this.bottomSheet = bottomSheet;
        this.name = name;
        this.bottomsheetStatusIcon = bottomsheetStatusIcon;
        this.powerCount = powerCount;
        this.bottomsheetTokenIcon = bottomsheetTokenIcon;
        this.bottomsheetWarningLabel = bottomsheetWarningLabel;
        this.mainFragmentContainer = mainFragmentContainer;
        this.powersCharimage = powersCharimage;
        this.textView = textView;
        this.view = view;
    }

    /**
     * Implementations must store the value and mark it dirty so that the next binding pass
     * refreshes the text views.
     */
    public abstract void setPower(PlayerCharacter power);

}
