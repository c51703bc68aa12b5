/*
 * Abstract data-binding base for a layout whose only exposed view is the activity bar; it keeps
 * that view and leaves all binding work to a subclass.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class ActivityBarBinding extends ViewDataBinding {

    public final View activitybar;

    protected ActivityBarBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
            , View activitybar) {
        super(bindingComponent, root, localFieldCount);
        this.activitybar = activitybar;
    }


}
