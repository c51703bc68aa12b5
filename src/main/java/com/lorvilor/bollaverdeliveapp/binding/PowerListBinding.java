/*
 * Holds the views of one power list row: a card view, a status circle and status icon, name, icon,
 * price and description views, a type progress bar, and the root ConstraintLayout. All nine arrive
 * through the constructor and stay fixed in public final fields.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

public abstract class PowerListBinding extends ViewDataBinding {
    public final CardView cardView;
    public final ConstraintLayout rootLayout;
    public final CardView statusCircle;
    public final AwsomeTextView statusIcon;
    public final TextView listDescription;
    public final AwsomeTextView listIcon;
    public final TextView listName;
    public final TextView listPrice;
    public final ProgressBar listTypeBar;
    /**
     * The subclass passes its cast slots in exactly this order. There are two CardView and two
     * AwsomeTextView parameters, and their positions cannot be told apart by type alone.
     */
    protected PowerListBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , CardView cardView
        , ConstraintLayout rootLayout
        , CardView statusCircle
        , AwsomeTextView statusIcon
        , TextView listDescription
        , AwsomeTextView listIcon
        , TextView listName
        , TextView listPrice
        , ProgressBar listTypeBar
    ) {
        super(bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.rootLayout = rootLayout;
        this.statusCircle = statusCircle;
        this.statusIcon = statusIcon;
        this.listDescription = listDescription;
        this.listIcon = listIcon;
        this.listName = listName;
        this.listPrice = listPrice;
        this.listTypeBar = listTypeBar;
    }
}
