/*
 * Concrete binding that shows a Clan's name and its background text, converted to a Spanned by
 * ErrorDialogHelper.toSpanned. setParty sets dirty bit 0x1 and invalidateAll sets 0x2, and both
 * then call requestRebind. executeBindings takes and clears the mask under the lock, then writes
 * both text views if either bit is set. Only the background image is found by ID; the name and
 * description take bound slots 1 and 2.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.Clan;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

public class HeraldBindingImpl extends HeraldBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 3 of four holds the background image. The root is slot 0, name is slot 1 and
        // description is slot 2, which matches the count passed to mapBindings.
        sViewsWithIds.put(R.id.party_leader_background__herald, 3);
    }

    private long mDirtyFlags = -1L;
    private final CoordinatorLayout mboundView0;

    public HeraldBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private HeraldBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[2]
                , (android.widget.ImageView) bindings[3]
                , (android.widget.TextView) bindings[1]
        );
        this.mboundView0 = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Description and name carry bound text, so their layout tags are cleared after mapping.
        this.description.setTag(null);
        this.name.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
    public void setParty(Clan party) {
        // Null is allowed; executeBindings then writes a null name and passes null to toSpanned.
        this.party = party;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // This is the same property id that ActivityPartyFollowerBindingImpl.setParty notifies.
        notifyPropertyChanged(4);
        super.requestRebind();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 4 is the property id that setParty notifies.
        if (4 == variableId) {
            setParty((Clan) variable);
            return true;
        }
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
            mDirtyFlags = 0;
        }
        java.lang.String partyDescription = null;
        android.text.Spanned spannedDescription = null;
        java.lang.String partyName = null;
        // Read once into a local so that both text views come from the same Clan in this pass.
        com.lorvilor.bollaverdeliveapp.model.Clan party = this.party;

        if ((dirtyFlags & 0x3L) != 0) {



            if (party != null) {
                partyName = party.getName();
                partyDescription = party.getBackground();
            }


            // Called even when party is null, so toSpanned receives null in that case.
            spannedDescription = ErrorDialogHelper.toSpanned(partyDescription);
        }
        // 0x3 matches either the party bit or the invalidate-all bit; with neither set, the views
        // keep their text.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.description, spannedDescription);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.name, partyName);
        }
    }

}
