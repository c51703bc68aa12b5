/*
 * Binds a list of EventModel items into identical cards that show the title, the date parts, the
 * location, a remote image and the number of days between now and the event start. The caller owns
 * the list and may register an OnEventClickListener, which receives the tapped card and the
 * position captured when the card was bound. Each bind reads the image base URL from
 * ParameterStore, loads the image with Picasso and sets per-position transition names on Lollipop
 * and later. A card scales in the first time its position is reached going downward, and recycling
 * cancels any animation still running.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.EventModel;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventViewHolder>{

    private List<EventModel> events;
    private Context context;
    private OnEventClickListener clickListener;
    /**
     * Highest position that has played the entry animation. It starts at -1 so that position 0
     * animates, and it never decreases, so cards do not animate again when the user scrolls back
     * up.
     */
    private int lastAnimatedPosition = -1;

    /**
     * Position 0 reports type 0 and every other position reports type 1, which gives first-row
     * holders their own recycle pool even though onCreateViewHolder inflates the same layout for
     * both types.
     */
    private int viewTypeFirst = 0;
    private int viewTypeDefault = 1;

    public interface OnEventClickListener {
        void onItemClick(View view, int position);
    }

    public EventListAdapter(List<EventModel> events, Context context) {
        this.events = events;
        this.context = context;
    }

    public void setOnItemClickListener(OnEventClickListener listener){
        this.clickListener = listener;
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dayView;
        TextView monthView;
        TextView yearView;
        TextView locationView;
        TextView daysLeftView;
        ImageView imageView;
        public CardView containerView;

        /**
         * Looks up each child view once so that binding does not search the hierarchy again. Every
         * ID must exist in event_list_item, or the matching field is null.
         */
        public EventViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.event_list_title);
            dayView = (TextView) v.findViewById(R.id.event_list_day);
            monthView = (TextView) v.findViewById(R.id.event_list_month);
            yearView = (TextView) v.findViewById(R.id.event_list_year);
            locationView = (TextView) v.findViewById(R.id.event_list_location);
            daysLeftView = (TextView) v.findViewById(R.id.event_list_daysleft);
            imageView = (ImageView) v.findViewById(R.id.event_list_image);
            containerView = (CardView) v.findViewById(R.id.list_container);
        }

        void clearItemAnimation(){
            containerView.clearAnimation();
        }

    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
        EventViewHolder vh = new EventViewHolder(v);
        return vh;

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return viewTypeFirst;
        } else {
            return viewTypeDefault;
        }
    }

    @Override
    public void onBindViewHolder(EventViewHolder vh, final int position) {

        vh.titleView.setText(ErrorDialogHelper.toSpanned(events.get(position).getTitle()));
        vh.dayView.setText(events.get(position).getDays());
        // The month must have at least three characters or substring throws; for example, "March"
        // becomes "Mar.".
        String eventMonth = events.get(position).getMonth().substring(0, 3) + ".";
        vh.monthView.setText(eventMonth);
        vh.yearView.setText(events.get(position).getYear());
        vh.locationView.setText(events.get(position).getLocation());

        ParameterStore cfg = new ParameterStore(context);
        // The model's image path is appended to the configured base URL with no separator, so one
        // of the two must supply the slash.
        String imageUrl = cfg.getParameter("imageEventsUrl") + events.get(position).getImage();

        // The noimg drawable shows while the image loads and again if it fails, so a recycled card
        // does not keep the previous row's picture.
        Picasso.with(context).load(imageUrl).placeholder(R.drawable.noimg).error(R.drawable.noimg).into(vh.imageView);

        vh.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the position captured at bind time; if no listener is set, the tap does
                // nothing.
                if(clickListener != null){

                    clickListener.onItemClick(v, position);

                }

            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The names include the position so that each row's title and image are distinct
            // targets for a shared-element transition. The version check is needed because
            // setTransitionName exists only from Lollipop.
            vh.titleView.setTransitionName("title" + position);
            vh.imageView.setTransitionName("eventImage" + position);

        }

        // The start timestamp is stored in seconds
        Calendar calendar = Calendar.getInstance();
        // setTimeInMillis followed by getTimeInMillis returns the parsed value unchanged, and
        // multiplying it by 1000 turns those seconds into milliseconds. The string must be a plain
        // integer or parseLong throws.
        calendar.setTimeInMillis(Long.parseLong(events.get(position).getStartTimestampCopy()));
        Long timeMillis = calendar.getTimeInMillis() * 1000;
        calendar.setTimeInMillis(System.currentTimeMillis());
        Long dateMillis = calendar.getTimeInMillis();

        // The absolute difference makes past events count upward too. Integer division truncates,
        // so an event 2 days and 20 hours away shows 2.
        Long dif = Math.abs(dateMillis - timeMillis);
        int daysleft = (int) (dif / (1000 * 60 * 60 * 24));
        vh.daysLeftView.setText(String.valueOf(daysleft));

        animateItem(vh.containerView, position);

    }

    @Override
    public int getItemCount() {

        return events.size();

    }

    @Override
    public void onViewRecycled(EventViewHolder vh) {
        super.onViewRecycled(vh);

        // Cancels an entry animation still running on the card before the holder is reused for
        // another row.
        vh.clearItemAnimation();

    }

    private void animateItem(View viewToAnimate, int position) {
        // Scales the card from zero to full size around its centre over 500 ms, then records the
        // position so that this card is not animated again.
        if (position > lastAnimatedPosition) {

            ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(500);
            viewToAnimate.startAnimation(anim);
            lastAnimatedPosition = position;
        }

    }

}
