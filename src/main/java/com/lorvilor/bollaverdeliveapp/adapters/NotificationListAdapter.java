/*
 * Lists NotificationModel items as cards with HTML-rendered text and a timestamp, and marks unread
 * ones with a soft yellow background and a primary-coloured title. An optional click listener and
 * an optional long-click listener each receive the card and the position captured at bind time.
 * Each position has its own view type, so a holder is rebound only at the position it was created
 * for.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.NotificationModel;

import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder>{

    private List<NotificationModel> notifications;
    private Context context;
    private OnNotificationClickListener clickListener;
    private OnNotificationLongClickListener longClickListener;
    private int lastAnimatedPosition = -1;

    public interface OnNotificationClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnNotificationLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public NotificationListAdapter(List<NotificationModel> notifications, Context context) {
        this.notifications = notifications;
        this.context = context;
    }

    public void setOnItemClickListener(OnNotificationClickListener listener){
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnNotificationLongClickListener listener){
        this.longClickListener = listener;
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        public CardView containerView;

        public NotificationViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.notification_list_title);
            dateView = (TextView) v.findViewById(R.id.notification_list_date);
            containerView = (CardView) v.findViewById(R.id.list_container);
        }

        void clearItemAnimation(){
            containerView.clearAnimation();
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
        NotificationViewHolder vh = new NotificationViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder vh, final int position) {

        // Html.fromHtml turns markup in the notification text into styled text.
        vh.titleView.setText(Html.fromHtml(notifications.get(position).getNotification()));
        vh.dateView.setText(notifications.get(position).getTimestamp());
        notifications.get(position).getNotifier().equals("0");

        // Colours change only for unread items, and read items keep the layout's default colours.
        // Because each position has its own view type, a highlighted holder is never reused for a
        // different row.
        if(!notifications.get(position).getRead()){
            vh.containerView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.softYellow));
            vh.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        vh.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(clickListener != null){

                    clickListener.onItemClick(v, position);

                }

            }
        });

        // A long press reports the same bind-time position as a tap.
        vh.containerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if(longClickListener != null){

                    longClickListener.onItemLongClick(v, position);

                }

                // Returning true consumes the long press, so the click listener does not also
                // fire when the finger is lifted.
                return true;

            }
        });

    }

    @Override
    public int getItemCount() {

        // A null list counts as empty.
        return notifications == null ? 0 : notifications.size();

    }

    @Override
    public void onViewRecycled(NotificationViewHolder vh) {
        // Cancels a running animation on the card before the holder is reused.
        vh.clearItemAnimation();
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position a distinct type; onCreateViewHolder ignores it and always inflates
        // notification_list_item.
        return position;
    }

}
