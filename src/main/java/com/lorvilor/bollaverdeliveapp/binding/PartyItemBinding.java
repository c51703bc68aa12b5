/*
 * Exposes the views of one party list item: description, herald image, leader name and its label,
 * a send-request button, and the root ConstraintLayout. The subclass passes them in once, and
 * afterwards the public final fields are read-only references.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class PartyItemBinding extends ViewDataBinding {
    public final TextView itemDescription;
    public final ImageView itemHerald;
    public final ConstraintLayout itemLayout;
    public final TextView itemLeaderName;
    public final TextView leaderNameLabel;
    public final Button sendRequest;
    /**
     * Parameters arrive in the order the subclass casts its slots. itemLayout receives the root
     * rather than a child view.
     */
    protected PartyItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , TextView itemDescription
        , ImageView itemHerald
        , ConstraintLayout itemLayout
        , TextView itemLeaderName
        , TextView leaderNameLabel
        , Button sendRequest
    ) {
        super(bindingComponent, root, localFieldCount);
        this.itemDescription = itemDescription;
        this.itemHerald = itemHerald;
        this.itemLayout = itemLayout;
        this.itemLeaderName = itemLeaderName;
        this.leaderNameLabel = leaderNameLabel;
        this.sendRequest = sendRequest;
    }
}
