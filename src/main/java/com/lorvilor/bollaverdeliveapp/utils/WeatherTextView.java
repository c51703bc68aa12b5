/*
 * An AppCompatTextView that switches to the bundled weather icons font only when built with XML
 * attributes. The code-only constructor passes null and keeps the default typeface.
 */
package com.lorvilor.bollaverdeliveapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class WeatherTextView extends AppCompatTextView {

    public WeatherTextView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);

        this.applyFont(attributeSet);
    }

    public WeatherTextView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);

        this.applyFont(attributeSet);
    }

    public WeatherTextView(Context context) {
        super(context);

        this.applyFont(null);
    }

    public void applyFont(final AttributeSet attributeSet) {
        if (attributeSet != null) {
            // The font is loaded from assets again for every instance built this way.
            final Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/weathericons-regular-webfont.ttf");
            this.setTypeface(typeface);
        }
    }

}
