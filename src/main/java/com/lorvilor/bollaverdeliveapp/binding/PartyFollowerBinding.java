package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.model.Clan;

/**
 * Binding for a party follower's screen. setParty is the only entry point that changes the bound Clan
 * and schedules a rebind.
 */
public abstract class PartyFollowerBinding extends ViewDataBinding {

    public final View activitybar;
    public final TextView description;
    public final ImageView partyFollowerHerald;
    public final TextView name;
    /**
     * Kept protected so executeBindings in the subclass can read it. It may be null.
     */
    protected Clan party;

    protected PartyFollowerBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , View activitybar, TextView description, ImageView partyFollowerHerald
            , TextView name) {
        super(bindingComponent, root, localFieldCount);
        this.activitybar = activitybar;
        this.description = description;
        this.partyFollowerHerald = partyFollowerHerald;
        this.name = name;
    }

    public abstract void setParty(Clan party);


}
