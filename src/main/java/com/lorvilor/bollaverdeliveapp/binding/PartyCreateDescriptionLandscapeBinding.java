/*
 * Declares the view references for the landscape arrangement of the description screen, with the
 * same eighteen fields, types and constructor order as PartyCreateDescriptionBinding. Twelve
 * ImageButtons make up the toolbar, alongside a RichEditor, its horizontal scroll container, a
 * divider, a submit button and a bar view. The subclass locates the views and supplies them once
 * through the constructor. After that, the public final fields cannot be reassigned.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.wasabeef.richeditor.RichEditor;

public abstract class PartyCreateDescriptionLandscapeBinding extends ViewDataBinding {
    public final ImageButton alignCenter;
    public final ImageButton alignLeft;
    public final ImageButton alignRight;
    public final ImageButton bold;
    public final ImageButton heading1;
    public final ImageButton heading2;
    public final ImageButton heading3;
    public final ImageButton insertBullets;
    public final ImageButton insertNumbers;
    public final ImageButton italic;
    public final ImageButton redo;
    public final ImageButton undo;
    public final View activityBar;
    public final HorizontalScrollView horizontalScroll;
    public final Button submitButton;
    /**
     * Typed as the jp.wasabeef RichEditor, so the subclass's slot for this view must hold that
     * widget or the subclass's cast fails.
     */
    public final RichEditor editor;
    public final LinearLayout toolbar;
    public final View divider;
    /**
     * Parameter order is the contract with the subclass, which passes its already-cast views
     * positionally. localFieldCount goes to ViewDataBinding, and the shown subclass passes 0.
     */
    protected PartyCreateDescriptionLandscapeBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , ImageButton alignCenter
        , ImageButton alignLeft
        , ImageButton alignRight
        , ImageButton bold
        , ImageButton heading1
        , ImageButton heading2
        , ImageButton heading3
        , ImageButton insertBullets
        , ImageButton insertNumbers
        , ImageButton italic
        , ImageButton redo
        , ImageButton undo
        , View activityBar
        , HorizontalScrollView horizontalScroll
        , Button submitButton
        , RichEditor editor
        , LinearLayout toolbar
        , View divider
    ) {
        super(bindingComponent, root, localFieldCount);
        this.alignCenter = alignCenter;
        this.alignLeft = alignLeft;
        this.alignRight = alignRight;
        this.bold = bold;
        this.heading1 = heading1;
        this.heading2 = heading2;
        this.heading3 = heading3;
        this.insertBullets = insertBullets;
        this.insertNumbers = insertNumbers;
        this.italic = italic;
        this.redo = redo;
        this.undo = undo;
        this.activityBar = activityBar;
        this.horizontalScroll = horizontalScroll;
        this.submitButton = submitButton;
        this.editor = editor;
        this.toolbar = toolbar;
        this.divider = divider;
    }
}
