/*
 * Abstract binding for the leader screen: a view pager, a fragment container, and an included
 * party-info layout whose own binding is exposed as partyInfo.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

public abstract class LeaderActivityBinding extends ViewDataBinding {
    public final PartyInfoBinding partyInfo;
    public final ViewPager leaderViewpager;
    public final FrameLayout mainFragmentContainer;

    protected LeaderActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , PartyInfoBinding partyInfo, ViewPager leaderViewpager, FrameLayout mainFragmentContainer
           ) {
        super(bindingComponent, root, localFieldCount);
        this.partyInfo = partyInfo;
        // Registers the included binding as a child of this one, so it follows this binding's
        // lifecycle.
        setContainedBinding(this.partyInfo);
        this.leaderViewpager = leaderViewpager;
        this.mainFragmentContainer = mainFragmentContainer;
    }

}
