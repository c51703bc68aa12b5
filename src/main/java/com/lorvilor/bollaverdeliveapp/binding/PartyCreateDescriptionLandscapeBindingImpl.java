/*
 * Wires the landscape description layout's eighteen views into
 * PartyCreateDescriptionLandscapeBinding and reports whether a rebind is pending; it binds no
 * data. mapBindings fills a 19-slot array from the inflated root using sViewsWithIds. The private
 * constructor casts each slot into the superclass's parameter order, keeps slot 0 as the
 * CoordinatorLayout root, and finally calls invalidateAll to mark the binding dirty. invalidateAll
 * and executeBindings touch mDirtyFlags only while holding the instance lock.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lorvilor.bollaverdeliveapp.R;

import jp.wasabeef.richeditor.RichEditor;

public class PartyCreateDescriptionLandscapeBindingImpl extends PartyCreateDescriptionLandscapeBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Each id's value is its array slot. Slots 1 through 18 are taken and slot 0 is the root, so
     * 19 is the size passed to mapBindings. The table is filled once in the static block and
     * shared by every instance.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.activitybar, 1);
        sViewsWithIds.put(R.id.horizontalScrollView, 2);
        sViewsWithIds.put(R.id.party_create_description_toolbar, 3);
        sViewsWithIds.put(R.id.action_undo, 4);
        sViewsWithIds.put(R.id.action_redo, 5);
        sViewsWithIds.put(R.id.action_bold, 6);
        sViewsWithIds.put(R.id.action_italic, 7);
        sViewsWithIds.put(R.id.action_heading1, 8);
        sViewsWithIds.put(R.id.action_heading2, 9);
        sViewsWithIds.put(R.id.action_heading3, 10);
        sViewsWithIds.put(R.id.action_align_left, 11);
        sViewsWithIds.put(R.id.action_align_center, 12);
        sViewsWithIds.put(R.id.action_align_right, 13);
        sViewsWithIds.put(R.id.action_insert_bullets, 14);
        sViewsWithIds.put(R.id.action_insert_numbers, 15);
        sViewsWithIds.put(R.id.party_create_description, 16);
        sViewsWithIds.put(R.id.view2, 17);
        sViewsWithIds.put(R.id.party_create_desc_submit, 18);
    }
    private final CoordinatorLayout rootLayout;
    /**
     * All bits are set at the start, so hasPendingBindings returns true until executeBindings has
     * run once.
     */
    private long mDirtyFlags = -1L;

    public PartyCreateDescriptionLandscapeBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private PartyCreateDescriptionLandscapeBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4 (action_undo) ends up in undo, the twelfth argument, and slot 16
        // (party_create_description) ends up in editor. Positions must line up with the superclass
        // constructor, because a mismatch between two ImageButtons still compiles.
        super(bindingComponent, root, 0
            , (ImageButton) bindings[12]
            , (ImageButton) bindings[11]
            , (ImageButton) bindings[13]
            , (ImageButton) bindings[6]
            , (ImageButton) bindings[8]
            , (ImageButton) bindings[9]
            , (ImageButton) bindings[10]
            , (ImageButton) bindings[14]
            , (ImageButton) bindings[15]
            , (ImageButton) bindings[7]
            , (ImageButton) bindings[5]
            , (ImageButton) bindings[4]
            , (View) bindings[1]
            , (HorizontalScrollView) bindings[2]
            , (Button) bindings[18]
            , (RichEditor) bindings[16]
            , (LinearLayout) bindings[3]
            , (View) bindings[17]
            );
        // The root always sits in slot 0, and this cast requires it to be a CoordinatorLayout.
        this.rootLayout = (CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Requests the first rebind through invalidateAll. With no variables, that pass does
        // nothing beyond clearing mDirtyFlags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables in this layout.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
