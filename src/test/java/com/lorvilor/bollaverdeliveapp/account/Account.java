/*
 * Holds the one helper the account tests share, which sets a text field's contents directly.
 */
package com.lorvilor.bollaverdeliveapp.account;

import android.app.Activity;
import android.widget.TextView;

/** The join the account tests share: typing into a field. */
final class Account {
    /**
     * Static helpers only; never instantiated.
     */
    private Account() {
    }

    /** Types the text into the activity's field. */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
