/*
 * Holds the views of a profile header layout: a ConstraintLayout, three AwsomeTextView icons, a
 * CircleImageView and four TextViews. The protected constructor passes bindingComponent, root and
 * localFieldCount to ViewDataBinding and stores each view in the public final field of the same
 * name, so no field changes after construction.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.view.View;

public abstract class ProfileHeaderBinding extends android.databinding.ViewDataBinding {
    /**
     * Unlike the private root CoordinatorLayout in the other bindings, this layout is a public
     * field set from a constructor argument, separate from the root View handed to the superclass.
     */
    public final android.support.constraint.ConstraintLayout rootLayout;
    public final com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView assignedIcon;
    public final com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView heirIcon;
    public final de.hdodenhof.circleimageview.CircleImageView avatarImage;
    public final android.widget.TextView lastLiveText;
    public final android.widget.TextView lastLiveLabel;
    public final android.widget.TextView followerNameText;
    public final android.widget.TextView raceText;
    public final com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView waitingIcon;
  /**
   * Subclasses pass views in this order, and assignedIcon, heirIcon and waitingIcon must be
   * AwsomeTextView instances.
   */
  protected ProfileHeaderBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
    , android.support.constraint.ConstraintLayout rootLayout
    , com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView assignedIcon
    , com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView heirIcon
    , de.hdodenhof.circleimageview.CircleImageView avatarImage
    , android.widget.TextView lastLiveText
    , android.widget.TextView lastLiveLabel
    , android.widget.TextView followerNameText
    , android.widget.TextView raceText
    , com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView waitingIcon
  ) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.assignedIcon = assignedIcon;
        this.heirIcon = heirIcon;
        this.avatarImage = avatarImage;
        this.lastLiveText = lastLiveText;
        this.lastLiveLabel = lastLiveLabel;
        this.followerNameText = followerNameText;
        this.raceText = raceText;
        this.waitingIcon = waitingIcon;
    }
}
