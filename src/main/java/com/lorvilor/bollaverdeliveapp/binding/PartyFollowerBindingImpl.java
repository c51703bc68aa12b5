/*
 * Looks up the eight views of a party-follower layout plus its root and hands them to
 * ProfileHeaderBinding, binding no data of its own. mapBindings builds a 9-slot array from the
 * inflated root, guided by sViewsWithIds, and the private constructor casts the slots into the
 * superclass's parameter order. Unlike the CoordinatorLayout bindings, this class passes the root
 * up as the first view argument and declares no root field of its own.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class PartyFollowerBindingImpl extends ProfileHeaderBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot table for the eight follower views, using indices 1 to 8. Index 0 is left for the root,
     * so mapBindings allocates 9 slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.party_follower_image, 1);
        sViewsWithIds.put(R.id.party_follower_name, 2);
        sViewsWithIds.put(R.id.party_follower_race, 3);
        sViewsWithIds.put(R.id.party_follower_lastlive_label, 4);
        sViewsWithIds.put(R.id.party_follower_lastlive, 5);
        sViewsWithIds.put(R.id.party_follower_waiting, 6);
        sViewsWithIds.put(R.id.party_follower_heir, 7);
        sViewsWithIds.put(R.id.party_follower_assigned, 8);
    }
    private long mDirtyFlags = -1L;

    public PartyFollowerBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private PartyFollowerBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The ConstraintLayout root from slot 0 comes first. Slot 1 (party_follower_image) must
        // hold a CircleImageView and slots 6 to 8 must hold AwsomeTextViews, or the casts throw.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (AwsomeTextView) bindings[8]
            , (AwsomeTextView) bindings[7]
            , (CircleImageView) bindings[1]
            , (TextView) bindings[5]
            , (TextView) bindings[4]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (AwsomeTextView) bindings[6]
            );
        // rootLayout is not declared in this class, so it is inherited from ProfileHeaderBinding.
        // Its tag is cleared before setRootTag ties this binding to root.
        this.rootLayout.setTag(null);
        setRootTag(root);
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
            // Resetting the flags is the whole pass, since no variables or expressions exist here.
            mDirtyFlags = 0;
        }
    }
}
