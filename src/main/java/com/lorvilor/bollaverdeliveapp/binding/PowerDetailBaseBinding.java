/*
 * Holds typed references to the views of a power detail screen, from the title bar and status icon
 * to the cost, requirements and purchase button. A subclass maps its layout and passes each view
 * once through the constructor. The fields are public and final, so callers read views directly
 * and the references never change for the life of the binding.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

public abstract class PowerDetailBaseBinding extends ViewDataBinding {

    public final TextView category;
    public final TextView cost;
    public final TextView defects;
    public final TextView description;
    public final AwsomeTextView experienceIcon;
    public final TextView name;
    public final TextView optionalRequirements;
    public final NestedScrollView powerBox;
    public final LinearLayout powerBoxTitle;
    public final Button purchaseButton;
    public final TextView quantity;
    public final TextView requirements;
    public final TextView slot;
    public final CardView statusCircle;
    public final AwsomeTextView statusIcon;
    public final TextView warning;

    /**
     * Parameter order differs from field order: powerBoxTitle, category and powerBox come first.
     * Most parameters share the TextView type, so swapping two of them still compiles but binds
     * the wrong view, and a subclass must pass its slots in exactly this order.
     */
    protected PowerDetailBaseBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , LinearLayout powerBoxTitle, TextView category, NestedScrollView powerBox
        , TextView cost, TextView defects, TextView description, TextView name, TextView optionalRequirements
        , Button purchaseButton
        , TextView quantity, TextView requirements, TextView slot, TextView warning, AwsomeTextView experienceIcon
        , CardView statusCircle, AwsomeTextView statusIcon) {
        // localFieldCount goes straight to ViewDataBinding, which sizes its observed-field
        // tracking from it.
        super(bindingComponent, root, localFieldCount);
        this.category = category;
        this.cost = cost;
        this.defects = defects;
        this.description = description;
        this.experienceIcon = experienceIcon;
        this.name = name;
        this.optionalRequirements = optionalRequirements;
        this.powerBox = powerBox;
        this.powerBoxTitle = powerBoxTitle;
        this.purchaseButton = purchaseButton;
        this.quantity = quantity;
        this.requirements = requirements;
        this.slot = slot;
        this.statusCircle = statusCircle;
        this.statusIcon = statusIcon;
        this.warning = warning;
    }
}
