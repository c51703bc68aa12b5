/*
 * Moves and shrinks a circular avatar as the Toolbar it depends on moves up inside a
 * CoordinatorLayout. The constructor reads XML dimensions. On every toolbar change, initValues
 * captures the starting geometry once, and onDependentViewChanged turns the toolbar's current Y
 * into a ratio of its starting Y. Above collapseRatio the avatar stays full size, centred
 * horizontally, and follows the toolbar vertically. Below it, the avatar slides toward
 * avatarOffsetX and shrinks toward paddingStart.
 */
package com.lorvilor.bollaverdeliveapp.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AvatarImageBehavior extends CoordinatorLayout.Behavior<CircleImageView> {

    private Context context;

    /**
     * initialY is the toolbar's Y at the first change and serves as the full scroll distance;
     * collapseRatio is the scroll ratio at which shrinking starts.
     */
    private float initialY, collapseRatio;
    private int centerX, avatarOffsetX, avatarHeight, toolbarTop, toolbarHalfHeight;
    private float startYOffset, endXOffset, endYOffset, paddingStart, startXOffset;
    private float imageWidth, spacing;

    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        super();
        this.context = context;
        if (attrs != null) {
            // Attributes are read by index, so each index refers to an attribute's position within
            // the AvatarImageBehavior styleable; an attribute left out of the XML reads as 0.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AvatarImageBehavior);
            startXOffset = a.getDimension(1, 0);
            startYOffset = a.getDimension(4, 0);
            endXOffset = a.getDimension(3, 0);
            endYOffset = a.getDimension(2, 0);
            paddingStart = a.getDimension(0, 0);
            a.recycle();
        }
        loadDimensions();
        spacing = context.getResources().getDimension(R.dimen.spacing_normal);
    }

    private void loadDimensions(){
        this.loadImageWidth();
    }

    private void loadImageWidth(){
        //load the width from values
        imageWidth = context.getResources().getDimension(R.dimen.image_width);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, CircleImageView child, View dependency) {
        return dependency instanceof Toolbar;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, CircleImageView child, View dependency) {
        initValues(child, dependency);
        int maxScrollDistance = (int) initialY;
        // rawRatio is 1 while the toolbar sits at its starting Y and falls toward 0 as it moves
        // up; for example, Y 100 from a start of 400 gives 0.25.
        float rawRatio = (dependency.getY())/maxScrollDistance;

        if (rawRatio < collapseRatio) {
            int collapseImageScaleWidth = child.getHeight();
            // avatarRatio climbs from 0 at collapseRatio to 1 at rawRatio 0; with collapseRatio
            // 0.2 and rawRatio 0.1 it is 0.5. The /2 terms below are integer divisions.
            float avatarRatio = ((collapseRatio - rawRatio)/collapseRatio);
            float avatarTranslationX = ((centerX - avatarOffsetX) * avatarRatio) + collapseImageScaleWidth/2;
            float avatarTranslationY = ((toolbarTop - toolbarHalfHeight) * (1 - rawRatio)) + collapseImageScaleWidth/2;
            child.setX(centerX - avatarTranslationX);
            child.setY(toolbarTop - avatarTranslationY);

            //Calculate the final size of the image
            float finalRatio = (avatarHeight-paddingStart) * (avatarRatio);
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            // Size shrinks linearly from avatarHeight to paddingStart: with avatarHeight 100,
            // paddingStart 20 and avatarRatio 0.5, it is 100 - 40 = 60.
            lp.width = (int)( (float)avatarHeight - finalRatio );
            lp.height = (int) ((float)avatarHeight - finalRatio);
            child.setLayoutParams(lp);
        } else {
            float imageTranslationY = ((toolbarTop - toolbarHalfHeight) * (1 - rawRatio)) + avatarHeight/2;
            child.setX(centerX - (child.getWidth()/2));
            child.setY(toolbarTop - imageTranslationY);
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            lp.width = avatarHeight;
            lp.height = avatarHeight;
            child.setLayoutParams(lp);
        }
        return true;
    }

    /**
     * Each field is captured from the live views, and a field still 0 counts as unread and is read
     * again on the next call, so the first non-zero reading is kept for the life of the behavior.
     */
    private void initValues(CircleImageView child, View dependency){
        //The top of the toolbar area
        if(toolbarTop == 0){
            toolbarTop = (int) dependency.getY();
        }
        //Half of the toolbar
        if(toolbarHalfHeight == 0){
            toolbarHalfHeight = dependency.getHeight()/2;
        }
        //The starting height of the avatar
        if(avatarHeight == 0){
            avatarHeight =  child.getHeight();
        }
        //The initial position in the centre
        if(centerX == 0){
            centerX = (int) (child.getX() + (child.getWidth()/2));
        }
        //The final position in the end when layed over the toolbar back button
        if(avatarOffsetX == 0){
            avatarOffsetX = context.getResources().
                    getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material)
                    + (int)paddingStart/2 +
                    context.getResources().getDimensionPixelOffset(R.dimen.avatar_final_padding);
        }
        if(initialY == 0){
            initialY = dependency.getY();
        }
        //Ratio it should collapse in the toolbar
        if(collapseRatio == 0){
            // This depends on toolbarTop and toolbarHalfHeight, which are captured above it.
            // Example: child height 100, paddingStart 20, toolbarTop 200 and toolbarHalfHeight 28
            // give 80 / 344, about 0.23.
            collapseRatio = (child.getHeight() - paddingStart) / ((toolbarTop - toolbarHalfHeight) * 2F);
        }
    }

}
