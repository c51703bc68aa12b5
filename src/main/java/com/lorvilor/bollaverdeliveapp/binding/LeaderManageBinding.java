/*
 * Wires the views of a leader-management layout into the view fields of MemberBinding: a scroll
 * view holding a title, a follower name and five image-and-text rows (bonus, heir, exclude, admit,
 * reject). The public constructor has mapBindings fill an 18-slot array from the root, and the
 * private one casts each slot into the superclass constructor. A Character given to setMember is
 * only stored. executeBindings takes and clears the dirty flags without writing any view, so after
 * the first pass hasPendingBindings returns false until invalidateAll runs again.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.Character;

public class LeaderManageBinding extends MemberBinding {

    /**
     * Null because the layout has no include tags for mapBindings to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array, and slot 0 is the root scroll view,
     * which gets no entry. For example R.id.constraintLayout_admit lands in slot 11, which the
     * private constructor casts to ConstraintLayout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.bottom_dialog_title, 1);
        sViewsWithIds.put(R.id.constraintLayout_bonus, 2);
        sViewsWithIds.put(R.id.leader_manage_bonus_image, 3);
        sViewsWithIds.put(R.id.leader_manage_bonus_text, 4);
        sViewsWithIds.put(R.id.constraintLayout_heir, 5);
        sViewsWithIds.put(R.id.leader_manage_heir_image, 6);
        sViewsWithIds.put(R.id.leader_manage_heir_text, 7);
        sViewsWithIds.put(R.id.constraintLayout_exclude, 8);
        sViewsWithIds.put(R.id.leader_manage_exclude_image, 9);
        sViewsWithIds.put(R.id.leader_manage_exclude_text, 10);
        sViewsWithIds.put(R.id.constraintLayout_admit, 11);
        sViewsWithIds.put(R.id.leader_manage_admit_image, 12);
        sViewsWithIds.put(R.id.leader_manage_admit_text, 13);
        sViewsWithIds.put(R.id.constraintLayout_reject, 14);
        sViewsWithIds.put(R.id.leader_manage_reject_image, 15);
        sViewsWithIds.put(R.id.leader_manage_reject_text, 16);
        sViewsWithIds.put(R.id.bottom_dialog_follower_name, 17);
    }
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x2, and the field
     * is read and written only under the lock on this.
     */
    private long mDirtyFlags = -1L;

    public LeaderManageBinding(DataBindingComponent bindingComponent, View root) {
        // 18 slots: the 17 views with ids above plus the root at slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private LeaderManageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the parameter order of the MemberBinding constructor, not slot order,
        // so slot 17 (the follower name) comes first. A localFieldCount of 0 means no observable
        // fields are tracked, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[1]
            , (NestedScrollView) bindings[0]
            , (ConstraintLayout) bindings[11]
            , (ConstraintLayout) bindings[2]
            , (ConstraintLayout) bindings[8]
            , (ConstraintLayout) bindings[5]
            , (ConstraintLayout) bindings[14]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[16]
            );
        // Clears the tag mapBindings read from the root scroll view, then setRootTag links the
        // root view to this binding.
        this.scroll.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so a first binding pass is scheduled.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value makes hasPendingBindings true, and 0x2 is the only bit this
                // class sets.
                mDirtyFlags = 0x2L;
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
    public void setMember(Character Member) {
        this.member = Member;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // setMember notifies no property id, so no variable is set by id.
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
