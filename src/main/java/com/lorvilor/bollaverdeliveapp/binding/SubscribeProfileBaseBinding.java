/*
 * Holds the views of a profile subscription form: eight EditTexts, two Spinners, a CheckBox, a
 * LinearLayout and a Button, thirteen in all. The protected constructor forwards bindingComponent,
 * root and localFieldCount to ViewDataBinding and assigns each view, unchecked, to the public
 * final field of the same name, so the fields are fixed once built.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.view.View;

public abstract class SubscribeProfileBaseBinding extends android.databinding.ViewDataBinding {
    public final android.widget.EditText birthCityField;
    public final android.widget.EditText birthDateField;
    public final android.widget.EditText birthProvinceField;
    public final android.widget.EditText cityField;
    public final android.widget.Spinner countrySpinner;
    public final android.widget.EditText fiscalCodeField;
    public final android.widget.LinearLayout formLayout;
    public final android.widget.Spinner genderSpinner;
    public final android.widget.EditText nameField;
    public final android.widget.CheckBox privacyCheckBox;
    public final android.widget.EditText provinceField;
    public final android.widget.Button submitButton;
    public final android.widget.EditText surnameField;
  /**
   * Eight arguments are EditTexts, so two of them swapped by a subclass still compile but land in
   * each other's fields; SubscribeProfileBinding depends on this order when it casts its slots.
   */
  protected SubscribeProfileBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
    , android.widget.EditText birthCityField
    , android.widget.EditText birthDateField
    , android.widget.EditText birthProvinceField
    , android.widget.EditText cityField
    , android.widget.Spinner countrySpinner
    , android.widget.EditText fiscalCodeField
    , android.widget.LinearLayout formLayout
    , android.widget.Spinner genderSpinner
    , android.widget.EditText nameField
    , android.widget.CheckBox privacyCheckBox
    , android.widget.EditText provinceField
    , android.widget.Button submitButton
    , android.widget.EditText surnameField
  ) {
        super(bindingComponent, root, localFieldCount);
        this.birthCityField = birthCityField;
        this.birthDateField = birthDateField;
        this.birthProvinceField = birthProvinceField;
        this.cityField = cityField;
        this.countrySpinner = countrySpinner;
        this.fiscalCodeField = fiscalCodeField;
        this.formLayout = formLayout;
        this.genderSpinner = genderSpinner;
        this.nameField = nameField;
        this.privacyCheckBox = privacyCheckBox;
        this.provinceField = provinceField;
        this.submitButton = submitButton;
        this.surnameField = surnameField;
    }
}
