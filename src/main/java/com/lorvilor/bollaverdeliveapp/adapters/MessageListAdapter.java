/*
 * Lists MessageModel items as cards with an HTML-rendered subject, a timestamp, a sender, and an
 * icon-font envelope that is closed for unread messages and open for read ones. A tap reports the
 * card and its bind-time position to an optional OnMessageClickListener. Each position is its own
 * view type, so a holder is reused only at the position it was created for.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.MessageModel;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder>{

    private List<MessageModel> messages;
    private Context context;
    private OnMessageClickListener clickListener;
    private int lastAnimatedPosition = -1;

    public interface OnMessageClickListener {
        void onItemClick(View view, int position);
    }

    public MessageListAdapter(List<MessageModel> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    public void setOnItemClickListener(OnMessageClickListener listener){
        this.clickListener = listener;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView subjectView;
        TextView dateView;
        TextView senderView;
        AwsomeTextView readIcon;
        public CardView containerView;

        public MessageViewHolder(View v) {
            super(v);
            subjectView = (TextView) v.findViewById(R.id.message_list_subject);
            dateView = (TextView) v.findViewById(R.id.message_list_date);
            senderView = (TextView) v.findViewById(R.id.message_list_sender);
            readIcon = (AwsomeTextView) v.findViewById(R.id.message_list_readed);
            containerView = (CardView) v.findViewById(R.id.list_container);
        }

        void clearItemAnimation(){
            containerView.clearAnimation();
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
        MessageViewHolder vh = new MessageViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder vh, final int position) {

        // Html.fromHtml renders tags and entities in the subject as styled text.
        vh.subjectView.setText(Html.fromHtml(messages.get(position).getSubject()));
        vh.dateView.setText(messages.get(position).getTimestamp());
        // A sender of "0" is shown as "Sistema"; any other value is shown as given, and a null
        // sender throws.
        if(messages.get(position).getSender().equals("0")){
            vh.senderView.setText("Sistema");
        }else {
            vh.senderView.setText(messages.get(position).getSender());
        }

        // Both strings are icon-font glyphs drawn by AwsomeTextView. Setting one in each branch
        // keeps a rebound holder from showing the earlier state.
        if(!messages.get(position).getRead()){
            vh.readIcon.setText(context.getString(R.string.fa_envelope));
        }else{
            vh.readIcon.setText(context.getString(R.string.fa_envelope_open_o));
        }

        vh.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(clickListener != null){

                    clickListener.onItemClick(v, position);

                }

            }
        });

    }

    @Override
    public int getItemCount() {

        // A null list is treated as empty instead of throwing.
        return messages == null ? 0 : messages.size();

    }

    @Override
    public void onViewRecycled(MessageViewHolder vh) {
        super.onViewRecycled(vh);

        vh.clearItemAnimation();

    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row a distinct view type, so RecyclerView never moves
        // a holder to another position. onCreateViewHolder ignores the type and always inflates
        // message_list_item.
        return position;
    }

}
