/*
 * Abstract binding for a party-information panel. It is made of a scroll container, four dividers,
 * label and value text views for heirs, followers, last, income and reward, two icons, a herald
 * image, a drop arrow, a name and two LinearLayout lists. It declares no variables or setters, so
 * it only hands out view references, and a subclass must pass all twenty-two views to the
 * constructor.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

public abstract class PartyInfoBinding extends ViewDataBinding {
    /**
     * Outermost view of the panel; the implementation uses it as the root in slot 0.
     */
    public final NestedScrollView partyInfoScroll;
    public final View partyInfoDivider1;
    public final View partyInfoDivider2;
    public final View partyInfoDivider3;
    public final View partyInfoDivider4;
    public final ImageView partyInfoDropArrow;
    public final TextView partyInfoFollowersLabel;
    public final TextView partyInfoFollowersValue;
    public final AwsomeTextView partyInfoHeirsIcon;
    public final TextView partyInfoHeirsLabel;
    /**
     * The binding never touches the two lists' children, so their contents come from whatever code
     * holds this binding.
     */
    public final LinearLayout partyInfoHeirsList;
    public final TextView partyInfoHeirsValue;
    public final ImageView partyInfoHerald;
    public final TextView partyInfoIncomeLabel;
    public final TextView partyInfoIncomeValue;
    public final TextView partyInfoLastLabel;
    public final TextView partyInfoLastValue;
    public final TextView partyInfoName;
    public final AwsomeTextView partyInfoRewardIcon;
    public final TextView partyInfoRewardLabel;
    public final LinearLayout partyInfoRewardList;
    public final TextView partyInfoRewardValue;

    /**
     * After the scroll view, parameters run alphabetically by field name. Several adjacent ones
     * share the TextView, View or LinearLayout type, so an out-of-order argument compiles and
     * silently binds the wrong view.
     */
    protected PartyInfoBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount,
                               NestedScrollView partyInfoScroll, View partyInfoDivider1, View partyInfoDivider2,
                               View partyInfoDivider3, View partyInfoDivider4, ImageView partyInfoDropArrow,
                               TextView partyInfoFollowersLabel, TextView partyInfoFollowersValue,
                               AwsomeTextView partyInfoHeirsIcon, TextView partyInfoHeirsLabel,
                               LinearLayout partyInfoHeirsList, TextView partyInfoHeirsValue, ImageView partyInfoHerald,
                               TextView partyInfoIncomeLabel, TextView partyInfoIncomeValue,
                               TextView partyInfoLastLabel, TextView partyInfoLastValue, TextView partyInfoName,
                               AwsomeTextView partyInfoRewardIcon, TextView partyInfoRewardLabel,
                               LinearLayout partyInfoRewardList, TextView partyInfoRewardValue) {
        // Fields are assigned straight from the parameters with no null checks, so a view that was
        // not found stays null.
        super(bindingComponent, root, localFieldCount);
        this.partyInfoScroll = partyInfoScroll;
        this.partyInfoDivider1 = partyInfoDivider1;
        this.partyInfoDivider2 = partyInfoDivider2;
        this.partyInfoDivider3 = partyInfoDivider3;
        this.partyInfoDivider4 = partyInfoDivider4;
        this.partyInfoDropArrow = partyInfoDropArrow;
        this.partyInfoFollowersLabel = partyInfoFollowersLabel;
        this.partyInfoFollowersValue = partyInfoFollowersValue;
        this.partyInfoHeirsIcon = partyInfoHeirsIcon;
        this.partyInfoHeirsLabel = partyInfoHeirsLabel;
        this.partyInfoHeirsList = partyInfoHeirsList;
        this.partyInfoHeirsValue = partyInfoHeirsValue;
        this.partyInfoHerald = partyInfoHerald;
        this.partyInfoIncomeLabel = partyInfoIncomeLabel;
        this.partyInfoIncomeValue = partyInfoIncomeValue;
        this.partyInfoLastLabel = partyInfoLastLabel;
        this.partyInfoLastValue = partyInfoLastValue;
        this.partyInfoName = partyInfoName;
        this.partyInfoRewardIcon = partyInfoRewardIcon;
        this.partyInfoRewardLabel = partyInfoRewardLabel;
        this.partyInfoRewardList = partyInfoRewardList;
        this.partyInfoRewardValue = partyInfoRewardValue;
    }


}
