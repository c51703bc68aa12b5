package com.lorvilor.bollaverdeliveapp.utils;

import android.text.Spanned;

/**
 * HTML text for list rows, formatted as ErrorDialogHelper.toSpanned does ("" gives null).
 */
public class TextFormatter {

    public static Spanned toSpanned(String html) {
        return ErrorDialogHelper.toSpanned(html);
    }
}
