/*
 * Abstract binding for a layout that shows a Clan's name and description beside a background
 * image. Subclasses supply the three views and implement setParty to store the Clan and schedule a
 * rebind.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.model.Clan;

public abstract class HeraldBinding extends ViewDataBinding {

    public final TextView description;
    public final ImageView partyLeaderBackgroundHerald;
    public final TextView name;
    /**
     * Bound Clan, which stays null until setParty is called.
     */
    protected Clan party;

    protected HeraldBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , TextView description, ImageView partyLeaderBackgroundHerald, TextView name) {
        super(bindingComponent, root, localFieldCount);
        this.description = description;
        this.partyLeaderBackgroundHerald = partyLeaderBackgroundHerald;
        this.name = name;
    }

    public abstract void setParty(Clan party);


}
