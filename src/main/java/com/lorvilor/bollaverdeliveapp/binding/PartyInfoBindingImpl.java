/*
 * Concrete party-information binding that resolves its twenty-two views and binds no data. The
 * public constructor has mapBindings put the scroll view in slot 0 and every other view in the
 * slot given by its ID in sViewsWithIds. The private constructor casts each slot back to its
 * base-class parameter. As the layout included in the leader screen, its invalidation and pending
 * state are also driven by LeaderActivityBindingImpl.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

public class PartyInfoBindingImpl extends PartyInfoBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Created at declaration, unlike the other bindings here, so it exists before the static block
     * fills it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x1.
     */
    private long mDirtyFlags = -1L;

    static {
        // Slots are numbered 1 to 21 in this block's order, not in the base constructor's order;
        // slot 0 is the root, so mapBindings is given 22.
        sViewsWithIds.put(R.id.party_info_divider4, 1);
        sViewsWithIds.put(R.id.party_info_divider3, 2);
        sViewsWithIds.put(R.id.party_info_divider2, 3);
        sViewsWithIds.put(R.id.party_info_name, 4);
        sViewsWithIds.put(R.id.party_info_heirs_label, 5);
        sViewsWithIds.put(R.id.party_info_divider1, 6);
        sViewsWithIds.put(R.id.party_info_heirs_value, 7);
        sViewsWithIds.put(R.id.party_info_followers_label, 8);
        sViewsWithIds.put(R.id.party_info_followers_value, 9);
        sViewsWithIds.put(R.id.party_info_last_label, 10);
        sViewsWithIds.put(R.id.party_info_last_value, 11);
        sViewsWithIds.put(R.id.party_info_income_label, 12);
        sViewsWithIds.put(R.id.party_info_income_value, 13);
        sViewsWithIds.put(R.id.party_info_reward_label, 14);
        sViewsWithIds.put(R.id.party_info_reward_value, 15);
        sViewsWithIds.put(R.id.party_info_herald, 16);
        sViewsWithIds.put(R.id.party_info_drop_arrow, 17);
        sViewsWithIds.put(R.id.party_info_heirs_icon, 18);
        sViewsWithIds.put(R.id.party_info_reward_icon, 19);
        sViewsWithIds.put(R.id.party_info_reward_list, 20);
        sViewsWithIds.put(R.id.party_info_heirs_list, 21);
    }

    public PartyInfoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }

    private PartyInfoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the slot its ID was given above. For example, divider1 is slot 6
        // and divider4 is slot 1, so the dividers are read in reverse slot order.
        super(bindingComponent, root, 0
                , (android.support.v4.widget.NestedScrollView) bindings[0]
                , (android.view.View) bindings[6]
                , (android.view.View) bindings[3]
                , (android.view.View) bindings[2]
                , (android.view.View) bindings[1]
                , (android.widget.ImageView) bindings[17]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[9]
                , (AwsomeTextView) bindings[18]
                , (android.widget.TextView) bindings[5]
                , (android.widget.LinearLayout) bindings[21]
                , (android.widget.TextView) bindings[7]
                , (android.widget.ImageView) bindings[16]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[13]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[4]
                , (AwsomeTextView) bindings[19]
                , (android.widget.TextView) bindings[14]
                , (android.widget.LinearLayout) bindings[20]
                , (android.widget.TextView) bindings[15]
        );
        // The scroll view is also the root, so this clears the root's layout tag before setRootTag
        // links it to this binding.
        this.partyInfoScroll.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The pass only clears the flag, so hasPendingBindings, which the leader screen also
            // polls, turns false.
            mDirtyFlags = 0;
        }
    }

}
