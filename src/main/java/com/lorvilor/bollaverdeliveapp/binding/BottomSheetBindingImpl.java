/*
 * Concrete bottom-sheet binding that collects twelve views with mapBindings and shows a
 * PlayerCharacter's name and token count. A two-bit dirty mask drives the cycle. setPower sets 0x1
 * and invalidateAll sets 0x2, and each then calls requestRebind. executeBindings takes and clears
 * the mask under the lock, then writes both text views if either bit was set.
 */
package com.lorvilor.bollaverdeliveapp.binding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.util.SparseIntArray;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

public class BottomSheetBindingImpl extends BottomSheetBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // IDs fill slots 3 to 11. Slot 0 is the root and slots 1 and 2 are the bound name and
        // power-count views, which gives the 12 passed to mapBindings.
        sViewsWithIds.put(R.id.main_fragment_container, 3);
        sViewsWithIds.put(R.id.bottom_sheet, 4);
        sViewsWithIds.put(R.id.powers_charimage, 5);
        sViewsWithIds.put(R.id.bottomsheet_status_icon, 6);
        sViewsWithIds.put(R.id.bottomsheet_token_icon, 7);
        sViewsWithIds.put(R.id.textView, 8);
        sViewsWithIds.put(R.id.view, 9);
        sViewsWithIds.put(R.id.bottom_recyclerview, 10);
        sViewsWithIds.put(R.id.bottomsheet_warning_label, 11);
    }

    private long mDirtyFlags = -1L;
    private final CoordinatorLayout mboundView0;

    public BottomSheetBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private BottomSheetBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.support.v7.widget.RecyclerView) bindings[10]
                , (android.support.v4.widget.NestedScrollView) bindings[4]
                , (android.widget.TextView) bindings[1]
                , (AwsomeTextView) bindings[6]
                , (android.widget.TextView) bindings[2]
                , (AwsomeTextView) bindings[7]
                , (android.widget.TextView) bindings[11]
                , (android.widget.FrameLayout) bindings[3]
                , (de.hdodenhof.circleimageview.CircleImageView) bindings[5]
                , (android.widget.TextView) bindings[8]
                , (android.view.View) bindings[9]
        );
        // Name and power count are the only child views with bound text, so their layout tags are
        // cleared along with the root's.
        this.name.setTag(null);
        this.powerCount.setTag(null);
        this.mboundView0 = (android.support.design.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 means refresh everything; it replaces any earlier bits, and a later setPower
            // ORs 0x1 in beside it.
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
    public void setPower(PlayerCharacter power) {
        // Null is accepted; executeBindings then shows no name and a count of "0".
        this.power = power;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding are told about the change before the rebind is scheduled.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // 1 is the property id that setPower notifies.
        if (1 == variableId) {
            setPower((PlayerCharacter) variable);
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
        java.lang.String powerName = null;
        // Copied to a local so the whole pass works from one value.
        com.lorvilor.bollaverdeliveapp.model.PlayerCharacter power = this.power;
        java.lang.String powerCountJavaLangString = null;
        int powerToken = 0;

        // 0x3 covers both the power bit and the invalidate-all bit, so either one triggers the
        // refresh.
        if ((dirtyFlags & 0x3L) != 0) {


            if (power != null) {
                powerToken = power.getToken();
                powerName = power.getName();
            }
            // Runs even when power is null, so the count then shows "0"; a token of 7 becomes "7".
            powerCountJavaLangString = String.valueOf(powerToken);
        }
        // The same mask is tested again to decide whether to write the views; with neither bit
        // set, both text views keep their current text.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.name, powerName);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.powerCount, powerCountJavaLangString);
        }
    }

}
