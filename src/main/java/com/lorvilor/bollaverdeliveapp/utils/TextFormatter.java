/*
 * Passes HTML for list rows through the same converter that ErrorDialogHelper uses, and builds an
 * unordered HTML list from a comma-separated string.
 */
package com.lorvilor.bollaverdeliveapp.utils;

import android.text.Spanned;

/**
 * HTML text for list rows, formatted as ErrorDialogHelper.toSpanned does ("" gives null), and HTML lists.
 */
public class TextFormatter {

    /**
     * Delegates unchanged, so list rows and error dialogs render the same HTML in the same way.
     */
    public static Spanned toSpanned(String html) {
        return ErrorDialogHelper.toSpanned(html);
    }

    /** Turns comma-separated entries into an HTML list, e.g. "A, B" into "<ul><li>A</li><li>B</li></ul>". */
    public static String toHtmlList(String entries) {
        StringBuilder html = new StringBuilder("<ul>");
        // String.split drops trailing empty pieces, so "A, B," gives two items, while a leading or
        // middle empty piece still gives an empty <li></li>; entries must not be null.
        for (String entry : entries.split(",")) {
            html.append("<li>").append(entry.trim()).append("</li>");
        }
        return html.append("</ul>").toString();
    }
}
