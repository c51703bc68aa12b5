package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.model.Character;

/**
 * Binding for a Character member layout: a title, a subtitle, and five stat rows, each an icon and
 * label inside its own ConstraintLayout.
 */
public abstract class MemberBinding extends ViewDataBinding {

    public final TextView title;
    public final TextView subtitle;
    public final NestedScrollView scroll;
    public final ConstraintLayout stats1;
    public final ConstraintLayout stats2;
    public final ConstraintLayout stats3;
    public final ConstraintLayout stats4;
    public final ConstraintLayout stats5;
    public final ImageView icon1;
    public final TextView label1;
    public final ImageView icon2;
    public final TextView label2;
    public final ImageView icon3;
    public final TextView label3;
    public final ImageView icon4;
    public final TextView label4;
    public final ImageView icon5;
    public final TextView label5;
    /**
     * Set only through setMember. It may be null.
     */
    protected Character member;

    /**
     * The order is title, subtitle, scroll, stats1 to stats5, then icon and label pairs 1 to 5.
     * Implementations must pass views in exactly this order, because adjacent parameters share
     * types and a swap still compiles.
     */
    protected MemberBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , TextView title, TextView subtitle, NestedScrollView scroll, ConstraintLayout stats1
            , ConstraintLayout stats2, ConstraintLayout stats3, ConstraintLayout stats4
            , ConstraintLayout stats5, ImageView icon1, TextView label1, ImageView icon2
            , TextView label2, ImageView icon3, TextView label3, ImageView icon4
            , TextView label4, ImageView icon5, TextView label5) {
        super(bindingComponent, root, localFieldCount);
        this.title = title;
        this.subtitle = subtitle;
        this.scroll = scroll;
        this.stats1 = stats1;
        this.stats2 = stats2;
        this.stats3 = stats3;
        this.stats4 = stats4;
        this.stats5 = stats5;
        this.icon1 = icon1;
        this.label1 = label1;
        this.icon2 = icon2;
        this.label2 = label2;
        this.icon3 = icon3;
        this.label3 = label3;
        this.icon4 = icon4;
        this.label4 = label4;
        this.icon5 = icon5;
        this.label5 = label5;
    }

    public abstract void setMember(Character member);


}
