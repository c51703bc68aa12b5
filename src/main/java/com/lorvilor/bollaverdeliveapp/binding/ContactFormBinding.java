/*
 * Holds references to the contact form's views for a data binding subclass. The protected
 * constructor hands bindingComponent, root and localFieldCount to ViewDataBinding and then stores
 * each view argument, unchecked, in the public final field of the same name. Callers read views
 * straight from these fields, and none can be swapped after construction. The class has no binding
 * logic of its own.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.view.View;

/**
 * View references of the contact form layout, each fixed once by the constructor. Which view each
 * field holds depends on the subclass that passes them in.
 */
public abstract class ContactFormBinding extends android.databinding.ViewDataBinding {
    public final android.view.View activitybar;
    public final android.widget.TextView initialPxText;
    public final android.widget.LinearLayout levelCareerSection;
    public final android.widget.Spinner careerSpinner;
    public final android.widget.Spinner defectSpinner;
    public final android.widget.Spinner factionSpinner;
    public final android.widget.Spinner genderSpinner;
    public final android.widget.TextView initialPxErrorText;
    public final android.widget.Spinner levelSpinner;
    public final android.widget.EditText nameField;
    public final android.widget.CheckBox nobilityCheckBox;
    public final android.widget.Spinner raceSpinner;
    public final android.widget.Button submitButton;
    public final android.widget.TextView footerText;
  /**
   * Position alone decides which field an argument lands in. Six of the arguments are Spinners, so
   * a subclass that swaps two of them still compiles but stores each view in the other's field;
   * null is stored as given.
   */
  protected ContactFormBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
    , android.view.View activitybar
    , android.widget.TextView initialPxText
    , android.widget.LinearLayout levelCareerSection
    , android.widget.Spinner careerSpinner
    , android.widget.Spinner defectSpinner
    , android.widget.Spinner factionSpinner
    , android.widget.Spinner genderSpinner
    , android.widget.TextView initialPxErrorText
    , android.widget.Spinner levelSpinner
    , android.widget.EditText nameField
    , android.widget.CheckBox nobilityCheckBox
    , android.widget.Spinner raceSpinner
    , android.widget.Button submitButton
    , android.widget.TextView footerText
  ) {
        super(bindingComponent, root, localFieldCount);
        this.activitybar = activitybar;
        this.initialPxText = initialPxText;
        this.levelCareerSection = levelCareerSection;
        this.careerSpinner = careerSpinner;
        this.defectSpinner = defectSpinner;
        this.factionSpinner = factionSpinner;
        this.genderSpinner = genderSpinner;
        this.initialPxErrorText = initialPxErrorText;
        this.levelSpinner = levelSpinner;
        this.nameField = nameField;
        this.nobilityCheckBox = nobilityCheckBox;
        this.raceSpinner = raceSpinner;
        this.submitButton = submitButton;
        this.footerText = footerText;
    }
}
