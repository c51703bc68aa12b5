/*
 * A TextView that switches to the bundled fontawesome.ttf font only when built with XML
 * attributes. The code-only constructor passes null and keeps the default typeface.
 */
package com.lorvilor.bollaverdeliveapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class AwsomeTextView extends TextView {

    public AwsomeTextView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);

        this.applyFont(attributeSet);
    }

    public AwsomeTextView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);

        this.applyFont(attributeSet);
    }

    public AwsomeTextView(Context context) {
        super(context);

        this.applyFont(null);
    }

    public void applyFont(final AttributeSet attributeSet) {
        if (attributeSet != null) {
            // The font is loaded from assets again for every instance built this way.
            final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome.ttf");
            this.setTypeface(typeface);
        }
    }

}
