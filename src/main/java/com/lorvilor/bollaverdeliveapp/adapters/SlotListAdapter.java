/*
 * Binds a list of Named slots to rows through the slot_list_item data-binding layout, with one
 * binding kept per holder. Each bind hands the slot to that binding and applies it at once with
 * executePendingBindings, so the row is drawn with its new slot in the same frame.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.binding.SlotListBinding;
import com.lorvilor.bollaverdeliveapp.model.Named;

import java.util.List;

public class SlotListAdapter extends RecyclerView.Adapter<SlotListAdapter.SlotViewHolder> {

    private List<Named> slots;
    private Context context;


    public SlotListAdapter(List<Named> slots, Context context) {
        this.slots = slots;
        this.context = context;

    }

    @Override
    public SlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SlotListBinding itemBinding = DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.slot_list_item, parent, false);
        return new SlotViewHolder(itemBinding);
    }

    @Override
    public void onBindViewHolder(SlotViewHolder item_list, int position) {
        item_list.setSlot(slots.get(position));
    }

    @Override
    public int getItemCount() {
        return slots.size();

    }

    /**
     * Not static, so each holder keeps a reference to its enclosing adapter.
     */
    public class SlotViewHolder extends RecyclerView.ViewHolder {
        private SlotListBinding binding;

        public SlotViewHolder(SlotListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Sets the slot binding variable and applies it immediately instead of on the next frame.
         */
        public void setSlot(Named slot) {
            this.binding.setSlotItem(slot);
            this.binding.executePendingBindings();
        }
    }
}
