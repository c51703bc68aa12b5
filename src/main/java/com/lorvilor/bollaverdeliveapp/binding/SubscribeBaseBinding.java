/*
 * Holds five form views: email, password and confirm password EditTexts, a Spinner and a submit
 * Button. The protected constructor gives bindingComponent, root and localFieldCount to
 * ViewDataBinding and stores each view in a public final field; SubscribeEmailBinding fills them
 * from its layout.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.view.View;

public abstract class SubscribeBaseBinding extends android.databinding.ViewDataBinding {
    public final android.widget.EditText confirmPasswordField;
    public final android.widget.EditText emailField;
    public final android.widget.Spinner howKnowsSpinner;
    public final android.widget.EditText passwordField;
    public final android.widget.Button submitButton;
  protected SubscribeBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
    , android.widget.EditText confirmPasswordField
    , android.widget.EditText emailField
    , android.widget.Spinner howKnowsSpinner
    , android.widget.EditText passwordField
    , android.widget.Button submitButton
  ) {
        super(bindingComponent, root, localFieldCount);
        this.confirmPasswordField = confirmPasswordField;
        this.emailField = emailField;
        this.howKnowsSpinner = howKnowsSpinner;
        this.passwordField = passwordField;
        this.submitButton = submitButton;
    }
}
