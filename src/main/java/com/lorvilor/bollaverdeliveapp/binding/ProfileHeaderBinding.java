package com.lorvilor.bollaverdeliveapp.binding;

import android.view.View;

/**
 * View references of a profile header: an avatar image, several TextViews and three AwsomeTextView
 * fields, all set once by the constructor. Unlike the other base bindings here, the root layout is
 * a public field.
 */
public abstract class ProfileHeaderBinding extends android.databinding.ViewDataBinding {
    public final android.support.constraint.ConstraintLayout rootLayout;
    public final com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView nameText;
    public final com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView roleText;
    public final de.hdodenhof.circleimageview.CircleImageView avatarImage;
    public final android.widget.TextView titleText;
    public final android.widget.TextView subtitleText;
    public final android.widget.TextView infoText;
    public final android.widget.TextView labelText;
    public final com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView statusText;
  /**
   * Subclasses pass views in this order, and nameText, roleText and statusText must be
   * AwsomeTextView instances.
   */
  protected ProfileHeaderBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
    , android.support.constraint.ConstraintLayout rootLayout
    , com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView nameText
    , com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView roleText
    , de.hdodenhof.circleimageview.CircleImageView avatarImage
    , android.widget.TextView titleText
    , android.widget.TextView subtitleText
    , android.widget.TextView infoText
    , android.widget.TextView labelText
    , com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView statusText
  ) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.nameText = nameText;
        this.roleText = roleText;
        this.avatarImage = avatarImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.infoText = infoText;
        this.labelText = labelText;
        this.statusText = statusText;
    }
}
