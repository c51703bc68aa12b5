/*
 * Lists EventSetting rows with an icon and a label, adding a switch to rows whose view kind is
 * "Switch". All rows use one layout, and rows of any other kind hide its switch when they are
 * created. Switch toggles go to an optional SwitchListener with the row position and the new
 * state, and row taps go to an optional ItemClickListener.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.EventSetting;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;
import com.lorvilor.bollaverdeliveapp.utils.TextFormatter;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingViewHolder> {

    /**
     * getItemViewType returns switchType for "Switch" rows and headerType for every other kind.
     */
    private int headerType = 0, switchType = 1;

    private List<EventSetting> items;
    private Context context;
    private ItemClickListener clickListener;
    private SwitchListener switchListener;
    /**
     * Used to look up the icon text from the name each item stores.
     */
    private AppUtils localizer;

    public SettingsAdapter(List<EventSetting> items, Context context) {
        this.items = items;
        this.context = context;
        localizer = new AppUtils(context);
    }

    public void setSwitchListener(SwitchListener switchListener){this.switchListener = switchListener;}


    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.setting_switch_item, parent, false);

        // Other rows take the same layout without its switch.
        if(viewType != switchType) {
            itemView.findViewById(R.id.settings_item_switch).setVisibility(View.GONE);
        }
        return new SettingViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // getView must not be null, since equals is called on it.
        String type = items.get(position).getView();
        return type.equals("Switch") ? switchType : headerType;
    }

    @Override
    public void onBindViewHolder(final SettingViewHolder item_list, final int position) {

        item_list.titleView.setText(TextFormatter.toSpanned(items.get(position).getLabel()));
        // The item's icon field holds a name that AppUtils.getStringByName turns into the
        // displayed text.
        item_list.iconView.setText(localizer.getStringByName(items.get(position).getIcon()));

        if(items.get(position).getView().equals("Switch")) {

            // Only the exact value "0" unchecks the switch; any other value, such as "1" or
            // "true", leaves it on.
            Boolean checked = true;
            if(items.get(position).getValue().equals("0")) {
                checked = false;
            }

            // The old listener (a recycled row's) is removed before the state is set, so this bind
            // triggers no listener.
            item_list.switchView.setOnCheckedChangeListener(null);
            item_list.switchView.setChecked(checked);
            // The new listener reports the position captured at this bind together with the new
            // checked state.
            item_list.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(switchListener != null) {
                        switchListener.onSwitchChanged(compoundButton, position, b);
                    }
                }
            });
        }

        // Taps anywhere on the row container go to clickListener when one is set; rows without a
        // switch get this too.
        item_list.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener != null) {
                    clickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();

    }

    @Override
    public void onViewDetachedFromWindow(SettingViewHolder holder) {
        recycleSettingHolder(holder);
    }

    public static class SettingViewHolder extends RecyclerView.ViewHolder {

        AwsomeTextView iconView;
        TextView titleView;
        LinearLayout container;
        Switch switchView;

        /**
         * Looks up the four row views once per holder; the switch view exists in every row, even
         * where it is hidden.
         */
        public SettingViewHolder(View v) {
            super(v);
                this.iconView = (AwsomeTextView) v.findViewById(R.id.settings_item_icon);
                this.titleView = (TextView) v.findViewById(R.id.settings_item_voice);
                this.switchView = (Switch) v.findViewById(R.id.settings_item_switch);
                this.container = (LinearLayout)v.findViewById(R.id.container);

        }

    }

    /**
     * Only forwards to the base class's detach handling; unlike the skill and rumor adapters,
     * there is no animation to stop here.
     */
    public void recycleSettingHolder(SettingsAdapter.SettingViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }


    public interface SwitchListener{
        void onSwitchChanged(CompoundButton view, int position, Boolean state);
    }

    public interface ItemClickListener{
        void onItemClick(View view, int position);
    }
}
