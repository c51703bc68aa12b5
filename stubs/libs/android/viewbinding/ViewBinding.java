package android.viewbinding;

import android.view.View;

/**
 * Stands for com.android.databinding:viewbinding, which is not served: ViewDataBinding
 * (com.android.databinding:library 9.x) implements this interface from it.
 */
public interface ViewBinding {
    View getRoot();
}
