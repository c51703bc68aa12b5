package com.lorvilor.bollaverdeliveapp.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Represents an {@link Html.ImageGetter} for enabling {@link Html#fromHtml(String, Html.ImageGetter, android.text.Html.TagHandler)} to load and
 * display remote images after the call and to resize the image in a proper way to an optimal size.
 * <p/>
 * This means that the image maintains its aspect ratio and has always the full width.
 *
 * @see {@link Html#fromHtml(String, Html.ImageGetter, android.text.Html.TagHandler)}
 */
public class HtmlImageGetter implements Html.ImageGetter {

    private Picasso picasso;
    private TextView textView;
    private Context context;

    public HtmlImageGetter(Picasso picasso, TextView textView, Context context) {
        this.picasso = picasso;
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        Log.d(HtmlImageGetter.class.getName(), "Start loading url " + source);
        // An empty drawable is returned at once and Picasso fills it later through the Target
        // callbacks, so fromHtml does not wait for the network.
        ResizingDrawable imageDrawable = new ResizingDrawable();
        picasso.
         load(source).
         error(R.drawable.noimg).
         into(imageDrawable);
        return imageDrawable;
    }

    /**
     * Represents a {@link com.squareup.picasso.Target} and an {@link BitmapDrawable} which resize itself appropriately based on its
     * loaded image.<br/>
     * So it maintains always the aspect ratio of the loaded image and has its width maximized, matching to the width of the parent view
     */
    private class ResizingDrawable extends BitmapDrawable implements Target {

        /**
         * Stays null until the first callback brings a drawable. Until then draw paints nothing.
         */
        protected Drawable placeholder;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            replaceDrawable(new BitmapDrawable(context.getResources(), bitmap));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            replaceDrawable(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // The placeholder here may be null when none is set on the request. replaceDrawable
            // then keeps what was already shown.
            replaceDrawable(placeHolderDrawable);
        }

        @Override
        public void draw(Canvas canvas) {

            // need to make sure we are not going to draw before the placeholder
            // is ready (can happen when text view is being updated)
            if (placeholder != null) {

                // resize if needed
                resize();

                // made it this far, ok to go ahead and draw
                placeholder.draw(canvas);
            }
        }

        public void replaceDrawable(Drawable placeHolderDrawable) {

            // Null is ignored so a missing drawable never replaces one that is already visible.
            if (placeHolderDrawable != null) {
                placeholder = placeHolderDrawable;
                resize();
            }
        }

        private void resize() {

            // Scales to the TextView width but never above the image's own width. For example,
            // 800x400 in a 600 px view gives 600x300. A 300x150 image gives 300x150, centred from
            // 150 to 450.
            float widthToHeight = (float) placeholder.getIntrinsicWidth() / placeholder.getIntrinsicHeight();
            float width = Math.min(textView.getWidth(), placeholder.getIntrinsicWidth());
            int scaledHeight = (int) (width / widthToHeight);

            // Bounds are reset only when the size changed. Setting the text again redraws the
            // view, and the redraw calls resize, so without this check it would loop.
            if (getBounds().right != textView.getWidth() || getBounds().bottom != scaledHeight) {

                // set the drawable bounds
                setBounds(0, 0, textView.getWidth(), scaledHeight);

                // set the placeholder bounds so it is centered
                int drawableCenter = (int) (getBounds().right / 2f);
                int imageHalf = (int) (width / 2f);
                placeholder.setBounds(drawableCenter - imageHalf, 0, drawableCenter + imageHalf, scaledHeight);

                // refresh the text view
                textView.setText(textView.getText());
            }
        }
    }
}
