/*
 * Shows Ability items as skill rows with a name, a formatted cost, a description and an aptitude
 * bar, colored by purchase status, state code and each ability's own hex color. Taps on a row go
 * to an optional ItemClickListener with its position. Detaching a holder clears its container's
 * animation, and replaceSkills refills the held list in place and redraws all rows.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.Ability;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;
import com.lorvilor.bollaverdeliveapp.utils.TextFormatter;

import java.util.List;

public class SkillListAdapter extends RecyclerView.Adapter<SkillListAdapter.SkillViewHolder> {

    /**
     * Position 0 reports headerType and all others skillType, though one layout is inflated for
     * both.
     */
    private int headerType = 0, skillType = 1;

    private List<Ability> skills;
    private Context context;
    private SkillListAdapter.ItemClickListener listener;

    private int noSelection = RecyclerView.NO_POSITION;


    public SkillListAdapter(List<Ability> skills, Context context) {
        this.skills = skills;
        this.context = context;
    }

    public void setListener(SkillListAdapter.ItemClickListener listener){this.listener = listener;}

    @Override
    public SkillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.skill_list_item, parent, false);
        return new SkillViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? headerType : skillType;
    }

    @Override
    public void onBindViewHolder(final SkillViewHolder item_list, final int position) {

        item_list.nameView.setText(TextFormatter.toSpanned(skills.get(position).getName()));
        // Cost goes through AppUtils.formatNumber, while name and description are converted with
        // TextFormatter.toSpanned.
        item_list.costView.setText(AppUtils.formatNumber(skills.get(position).getCost()));
        item_list.descView.setText(TextFormatter.toSpanned(skills.get(position).getDescription()));
        // Aptitude is read on a 0 to 100 scale; ProgressBar clamps a value outside its range to
        // the nearest bound.
        item_list.progressBar.setProgress(skills.get(position).getAptitude());
        item_list.progressBar.setMax(100);


        // Reports the position from this bind; taps do nothing while no listener is set.
        item_list.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });

        // Transition names need API 21; row 3, for example, gets "Detail3" and "Name3".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            item_list.container.setTransitionName("Detail"+position);
            item_list.nameView.setTransitionName("Name"+position);
        }

        // Purchased skills get the check icon and a primary-colored purchased mark; the others get
        // a grey mark and an icon chosen by their state.
        if(skills.get(position).getPurchased()) {
            item_list.purchasedView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            item_list.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            item_list.statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            item_list.statusIcon.setText(context.getString(R.string.fa_check));

        } else {
            item_list.purchasedView.setTextColor(ContextCompat.getColor(context, R.color.lightGrey));

            // Only states "N" (dirty-white row, red circle, lock) and "S" (white row, accent
            // circle, plus icon) change the row; for any other state the background, circle and
            // icon are left as they were.
            switch(skills.get(position).getState()){
                case "N":
                    item_list.container.setBackgroundColor(ContextCompat.getColor(context, R.color.dirtyWhite));
                    item_list.statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightRed));
                    item_list.statusIcon.setText(context.getString(R.string.fa_lock));
                    break;
                case "S":
                    item_list.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    item_list.statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    item_list.statusIcon.setText(context.getString(R.string.fa_plus));
                    break;
            }
        }

        // The value "0" tints the bar soft grey. Anything else must be a string Color.parseColor
        // accepts, such as "#FF8800", or it throws IllegalArgumentException. MULTIPLY blends the
        // color with the bar's drawable rather than replacing it.
        if(skills.get(position).getHex().equals("0")){
            item_list.progressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, R.color.softGrey), PorterDuff.Mode.MULTIPLY);
        } else {
            item_list.progressBar.getProgressDrawable().setColorFilter(Color.parseColor(skills.get(position).getHex()), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public int getItemCount() {
        return skills.size();

    }


    @Override
    public void onViewDetachedFromWindow(SkillViewHolder holder) {
        recycleSkillHolder(holder);
    }

    public static class SkillViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, descView,costView;
        AwsomeTextView purchasedView, statusIcon;
        CardView statusCircle;
        ProgressBar progressBar;
        public LinearLayout container;

        public SkillViewHolder(View v) {
            super(v);
            this.nameView = (TextView) v.findViewById(R.id.skill_item_name);
            this.descView = (TextView) v.findViewById(R.id.skill_item_desc);
            this.costView = (TextView) v.findViewById(R.id.skill_item_cost);
            this.statusCircle = (CardView) v.findViewById(R.id.skill_item_status_circle);
            this.statusIcon = (AwsomeTextView) v.findViewById(R.id.skill_item_status_icon);
            this.purchasedView = (AwsomeTextView) v.findViewById(R.id.skill_item_purchased);
            this.progressBar = (ProgressBar) v.findViewById(R.id.skill_item_attitude);
            this.container = (LinearLayout)v.findViewById(R.id.list_container);

        }

        /**
         * Called from recycleSkillHolder when the holder's view leaves the window.
         */
        void stopAnimation() {
            container.clearAnimation();

        }

    }

    public void recycleSkillHolder(SkillListAdapter.SkillViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        holder.stopAnimation();
    }

    public interface ItemClickListener{
        void onItemClick(View view, int position);
    }

    /**
     * Empties and refills the list passed to the constructor, so the caller's list changes too.
     * The argument must be a different list, since clearing the same one would leave nothing to
     * add.
     */
    public void replaceSkills(List<Ability> skills) {
        this.skills.clear();
        this.skills.addAll(skills);
        notifyDataSetChanged();
    }
}
