/*
 * Fills a RecyclerView of powers from a list of Powup items, binding each row through a
 * data-binding layout. Each bind picks the row's colors, status icon and price from three inputs:
 * whether the power is purchased, its state code, and, for state "S", the profile's level against
 * the "PowerThreshold" value read from JsonParameter. Row taps go to an optional ItemClickListener
 * with the row's position. replaceItems swaps the contents of the held list in place and redraws
 * every row.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.binding.PowerListBinding;
import com.lorvilor.bollaverdeliveapp.model.JsonParameter;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.model.Powup;
import com.lorvilor.bollaverdeliveapp.utils.TextFormatter;

import java.util.List;

public class PowerListAdapter extends RecyclerView.Adapter<PowerListAdapter.PowerViewHolder> {

    /**
     * Position 0 reports headerType and every other position itemType, but onCreateViewHolder
     * inflates the same layout for both.
     */
    private int headerType = 0, itemType = 1;

    private List<Powup> items;
    private Context context;
    private PlayerCharacter profile;
    /**
     * Overwritten on every bind with the holder's binding, so it only points at the last row
     * bound.
     */
    private PowerListBinding binding;
    private JsonParameter config;
    private ItemClickListener listener;

    private int noSelection = RecyclerView.NO_POSITION;


    public PowerListAdapter(List<Powup> items, Context context, PlayerCharacter profile) {
        this.items = items;
        this.context = context;
        this.profile = profile;
        // Config values are read from this JsonParameter at bind time, once for each row in state
        // "S".
        this.config = new JsonParameter(context);
    }

    public void setListener(ItemClickListener listener){this.listener = listener;}

    @Override
    public PowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PowerListBinding itemBinding = DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.power_list_item, parent, false);
        return new PowerViewHolder(itemBinding);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? headerType : itemType;
    }

    @Override
    public void onBindViewHolder(PowerViewHolder item_list, @SuppressLint("RecyclerView") int position) {

        Powup power = items.get(position);

        binding = item_list.binding;

        binding.listDescription.setText(TextFormatter.toSpanned(power.getDescription()));
        binding.listName.setText(TextFormatter.toSpanned(power.getName()));

        // A purchased power always shows the check icon whatever its state; the state only matters
        // for unpurchased ones.
        if(power.getPurchased()){
            binding.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            binding.statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            binding.statusIcon.setText(context.getString(R.string.fa_check));
            binding.listTypeBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            // No price, as on a new row: a recycled one may still show another item's.
            binding.listPrice.setText("");
        } else {
            // Only "N" and "S" are handled; for any other state no view is changed in this branch.
            switch (power.getState()){

                case "N":
                    binding.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.dirtyWhite));
                    binding.statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightRed));
                    binding.statusIcon.setText(context.getString(R.string.fa_lock));
                    binding.listTypeBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.lightGrey), PorterDuff.Mode.MULTIPLY);
                    binding.listPrice.setText("-");
                    break;

                case "S":
                    // Parsed on every "S" bind; a non-numeric parameter makes Integer.parseInt
                    // throw NumberFormatException.
                    int threshold = Integer.parseInt(this.config.getParameterValue("PowerThreshold"));

                    binding.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                    // Buyable when the profile is main and its level reaches the threshold, or
                    // when its png value is "S". Example: with threshold 5, a main profile at
                    // level "7" gives 7 >= 5, so the accent plus icon and the cost show; at level
                    // "3" with png "N" the row is locked with "-".
                    if((profile.getMain() && (Integer.parseInt(profile.getLevel()) >= threshold)) || (profile.getPng().equals("S"))){
                        binding.statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                        binding.statusIcon.setText(context.getString(R.string.fa_plus));
                        binding.listTypeBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.MULTIPLY);
                        binding.listPrice.setText(String.valueOf(power.getCost()));
                    } else {
                        binding.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.dirtyWhite));
                        binding.statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightRed));
                        binding.statusIcon.setText(context.getString(R.string.fa_lock));
                        binding.listTypeBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.lightGrey), PorterDuff.Mode.MULTIPLY);
                        binding.listPrice.setText("-");
                    }
                    break;
            }
        }


        // setTransitionName exists from API 21, and the position suffix keeps names distinct: row
        // 4 gets "Detail4" and "Name4".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding.rootLayout.setTransitionName("Detail"+position);
            binding.listName.setTransitionName("Name"+position);
        }

        // Reports the position captured at this bind; the listener is read at click time, so one
        // set after binding still receives taps.
        item_list.binding.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });

        // Applies the binding at once so the row is laid out with its new data in this frame.
        binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return items.size();

    }

    public static class PowerViewHolder extends RecyclerView.ViewHolder {
        public PowerListBinding binding;

        public PowerViewHolder(PowerListBinding binding){
            super(binding.getRoot());
            this.binding = binding;
        }

    }

    public interface ItemClickListener{
        void onItemClick(View view, int position);
    }

    /**
     * Clears and refills the list the adapter was built with, which is the caller's own instance.
     * The argument must be a different list, since clearing the same one would leave nothing for
     * addAll to copy.
     */
    public void replaceItems(List<Powup> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

}
