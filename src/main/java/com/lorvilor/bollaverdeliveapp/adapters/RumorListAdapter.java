/*
 * Shows a list of Rumor items as cards with a title, a timestamp and a read or unread icon, and
 * forwards card taps to an optional ItemClickListener with the row's position. When a holder
 * leaves the window, recycleRumorHolder runs the base detach handling and then clears any
 * animation on its card.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.Rumor;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;
import com.lorvilor.bollaverdeliveapp.utils.TextFormatter;

import java.util.List;

public class RumorListAdapter extends RecyclerView.Adapter<RumorListAdapter.RumorViewHolder> {

    /**
     * Position 0 reports headerType and the rest itemType; onCreateViewHolder inflates one layout
     * for both.
     */
    private int headerType = 0, itemType = 1;

    private List<Rumor> rumors;
    private Context context;
    private RumorListAdapter.ItemClickListener listener;

    private int noSelection = RecyclerView.NO_POSITION;


    public RumorListAdapter(List<Rumor> rumors, Context context) {
        this.rumors = rumors;
        this.context = context;
    }

    public void setListener(RumorListAdapter.ItemClickListener listener){this.listener = listener;}

    @Override
    public RumorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rumor_list_item, parent, false);
        return new RumorViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? headerType : itemType;
    }

    @Override
    public void onBindViewHolder(final RumorViewHolder item_list, final int position) {

        // The title goes through TextFormatter.toSpanned, while the timestamp is shown as the raw
        // string.
        item_list.titleView.setText(TextFormatter.toSpanned(rumors.get(position).getTitle()));
        item_list.dateView.setText(rumors.get(position).getTimestamp());

        // The position is captured at bind time; while no listener is set, taps do nothing.
        item_list.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });

        // Needs API 21; row 2, for example, gets the transition name "title2".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            item_list.titleView.setTransitionName("title"+position);
        }

        // Read rumors get fa_commenting_o and unread ones fa_commenting. Both branches set the
        // text, so a recycled row never keeps the previous item's icon.
        if(rumors.get(position).getRead()) {
            item_list.readIndicator.setText(context.getString(R.string.fa_commenting_o));
        } else {
            item_list.readIndicator.setText(context.getString(R.string.fa_commenting));
        }
    }

    @Override
    public int getItemCount() {
        return rumors.size();

    }


    @Override
    public void onViewDetachedFromWindow(RumorViewHolder holder) {
        recycleRumorHolder(holder);
    }

    public static class RumorViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, dateView;
        AwsomeTextView readIndicator;
        public CardView container;

        public RumorViewHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.rumor_list_title);
            this.dateView = (TextView) v.findViewById(R.id.rumor_list_date);
            this.readIndicator = (AwsomeTextView) v.findViewById(R.id.rumor_list_readed);
            this.container = (CardView) v.findViewById(R.id.list_container);

        }

        /**
         * Clears the card's animation so a view leaving the window doesn't keep running one.
         */
        void stopAnimation() {
            container.clearAnimation();

        }

    }

    /**
     * Public, so it can also be called directly; it runs the base class's detach step first, then
     * stops the card's animation.
     */
    public void recycleRumorHolder(RumorListAdapter.RumorViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        holder.stopAnimation();
    }

    public interface ItemClickListener{
        void onItemClick(View view, int position);
    }

}
