package com.lorvilor.bollaverdeliveapp.binding;

import android.view.View;

/**
 * View references of the contact form layout, each fixed once by the constructor. The six spinners
 * are named only by position; which view each one holds depends on the subclass that passes them
 * in.
 */
public abstract class ContactFormBinding extends android.databinding.ViewDataBinding {
    public final android.view.View divider;
    public final android.widget.TextView titleText;
    public final android.widget.LinearLayout contentLayout;
    public final android.widget.Spinner firstSpinner;
    public final android.widget.Spinner secondSpinner;
    public final android.widget.Spinner thirdSpinner;
    public final android.widget.Spinner fourthSpinner;
    public final android.widget.TextView labelText;
    public final android.widget.Spinner fifthSpinner;
    public final android.widget.EditText inputField;
    public final android.widget.CheckBox acceptCheckBox;
    public final android.widget.Spinner sixthSpinner;
    public final android.widget.Button submitButton;
    public final android.widget.TextView footerText;
  /**
   * Subclasses must pass the views in exactly this parameter order. Many neighbours share a type,
   * so a swap still compiles but binds the wrong view. localFieldCount goes unchanged to
   * ViewDataBinding.
   */
  protected ContactFormBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
    , android.view.View divider
    , android.widget.TextView titleText
    , android.widget.LinearLayout contentLayout
    , android.widget.Spinner firstSpinner
    , android.widget.Spinner secondSpinner
    , android.widget.Spinner thirdSpinner
    , android.widget.Spinner fourthSpinner
    , android.widget.TextView labelText
    , android.widget.Spinner fifthSpinner
    , android.widget.EditText inputField
    , android.widget.CheckBox acceptCheckBox
    , android.widget.Spinner sixthSpinner
    , android.widget.Button submitButton
    , android.widget.TextView footerText
  ) {
        super(bindingComponent, root, localFieldCount);
        this.divider = divider;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.firstSpinner = firstSpinner;
        this.secondSpinner = secondSpinner;
        this.thirdSpinner = thirdSpinner;
        this.fourthSpinner = fourthSpinner;
        this.labelText = labelText;
        this.fifthSpinner = fifthSpinner;
        this.inputField = inputField;
        this.acceptCheckBox = acceptCheckBox;
        this.sixthSpinner = sixthSpinner;
        this.submitButton = submitButton;
        this.footerText = footerText;
    }
}
