/*
 * Binds a Clan to the party follower layout. setParty or setVariable stores the clan, sets a dirty
 * bit and calls requestRebind, which schedules executeBindings. executeBindings reads and clears
 * the flags under the lock, then writes the name and the spanned background into the two text
 * views. The constructor maps the views, clears the tags of the bound views and calls
 * invalidateAll so that the first pass always runs. mDirtyFlags is the only state shared between
 * the setter's thread and the rebinding pass, so every read and write of it is synchronized on
 * this.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.Clan;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

/**
 * Fills the follower screen's party name and description from the bound Clan.
 */
public class ActivityPartyFollowerBindingImpl extends PartyFollowerBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only views without expressions are mapped by id. Slots 1 and 2 (name and description)
        // are the bound views, which is why their tags are cleared below.
        sViewsWithIds.put(R.id.activitybar, 3);
        sViewsWithIds.put(R.id.party_follower_herald, 4);
    }

    /**
     * Bit 0x1 means the party changed and bit 0x2 means everything was invalidated. Starting at -1
     * sets every bit.
     */
    private long mDirtyFlags = -1L;
    /**
     * The root view, kept only so its tag can be cleared, since it carries no expression.
     */
    private final CoordinatorLayout mboundView0;

    public ActivityPartyFollowerBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The size 5 is the root plus four views, in slots 0 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ActivityPartyFollowerBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which is why onFieldChange never has
        // anything to handle.
        super(bindingComponent, root, 0
                , (android.view.View) bindings[3]
                , (android.widget.TextView) bindings[2]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.TextView) bindings[1]
        );
        this.mboundView0 = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.description.setTag(null);
        this.name.setTag(null);
        // Tags the root with this binding so the binding can be found again from the view.
        setRootTag(root);
        // Ensures the first executeBindings writes both texts even if setParty is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // executeBindings tests the mask 0x3. Setting 0x2 therefore rewrites both texts even
            // when no party was ever set.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the 0x2 left by the constructor, means a rebind is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setParty(Clan party) {
        this.party = party;
        synchronized (this) {
            // OR keeps an invalidate-all bit that is already pending.
            mDirtyFlags |= 0x1L;
        }
        // HeraldBindingImpl.setParty notifies with the same id, 4.
        notifyPropertyChanged(4);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 4 is the property id that setParty notifies.
        if (4 == variableId) {
            // A value that is not a Clan makes this cast throw ClassCastException, while null
            // passes and clears both texts.
            setParty((Clan) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means a setParty that arrives during this
        // pass sets a fresh bit and triggers another rebind instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String partyDescription = null;
        android.text.Spanned spannedDescription = null;
        java.lang.String partyName = null;
        // Read once into a local, so the whole pass uses one clan even if setParty runs at the
        // same time.
        com.lorvilor.bollaverdeliveapp.model.Clan party = this.party;

        // The values are computed only when a relevant bit is set. Otherwise the views keep their
        // current text.
        if ((dirtyFlags & 0x3L) != 0) {



            // When party is null, both strings stay null, so name and description are cleared
            // rather than left showing the previous clan.
            if (party != null) {
                partyName = party.getName();
                partyDescription = party.getBackground();
            }


            // Runs whether or not party is null, so toSpanned receives null whenever no clan is
            // bound.
            spannedDescription = ErrorDialogHelper.toSpanned(partyDescription);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // description receives the Spanned produced by toSpanned, while name receives the raw
            // string.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.description, spannedDescription);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.name, partyName);
        }
    }

}
