package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.model.Character;

/**
 * Binding for a Character member layout: a title, a subtitle, and five action rows (admit, bonus,
 * exclude, heir, reject), each an icon and label inside its own ConstraintLayout.
 */
public abstract class MemberBinding extends ViewDataBinding {

    public final TextView title;
    public final TextView subtitle;
    public final NestedScrollView scroll;
    public final ConstraintLayout admitLayout;
    public final ConstraintLayout bonusLayout;
    public final ConstraintLayout excludeLayout;
    public final ConstraintLayout heirLayout;
    public final ConstraintLayout rejectLayout;
    public final ImageView admitIcon;
    public final TextView admitLabel;
    public final ImageView bonusIcon;
    public final TextView bonusLabel;
    public final ImageView excludeIcon;
    public final TextView excludeLabel;
    public final ImageView heirIcon;
    public final TextView heirLabel;
    public final ImageView rejectIcon;
    public final TextView rejectLabel;
    /**
     * Set only through setMember. It may be null.
     */
    protected Character member;

    /**
     * The order is title, subtitle, scroll, the admit, bonus, exclude, heir and reject layouts,
     * then their icon and label pairs in the same order.
     * Implementations must pass views in exactly this order, because adjacent parameters share
     * types and a swap still compiles.
     */
    protected MemberBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , TextView title, TextView subtitle, NestedScrollView scroll, ConstraintLayout admitLayout
            , ConstraintLayout bonusLayout, ConstraintLayout excludeLayout, ConstraintLayout heirLayout
            , ConstraintLayout rejectLayout, ImageView admitIcon, TextView admitLabel, ImageView bonusIcon
            , TextView bonusLabel, ImageView excludeIcon, TextView excludeLabel, ImageView heirIcon
            , TextView heirLabel, ImageView rejectIcon, TextView rejectLabel) {
        super(bindingComponent, root, localFieldCount);
        this.title = title;
        this.subtitle = subtitle;
        this.scroll = scroll;
        this.admitLayout = admitLayout;
        this.bonusLayout = bonusLayout;
        this.excludeLayout = excludeLayout;
        this.heirLayout = heirLayout;
        this.rejectLayout = rejectLayout;
        this.admitIcon = admitIcon;
        this.admitLabel = admitLabel;
        this.bonusIcon = bonusIcon;
        this.bonusLabel = bonusLabel;
        this.excludeIcon = excludeIcon;
        this.excludeLabel = excludeLabel;
        this.heirIcon = heirIcon;
        this.heirLabel = heirLabel;
        this.rejectIcon = rejectIcon;
        this.rejectLabel = rejectLabel;
    }

    public abstract void setMember(Character member);


}
