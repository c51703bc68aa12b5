/*
 * Binds a list of LiveEvent items to cards in a RecyclerView, each showing the title, location,
 * start date, an image and a read or unread icon. onCreateViewHolder inflates one layout and
 * builds a SummaryViewHolder, which looks up its child views once. onBindViewHolder then fills the
 * holder through populateHolder. Card clicks are passed, with the bound position, to an optional
 * OnItemClickListener, and detached rows have their card animation cleared.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.LiveEvent;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.SummaryViewHolder> {

    private int lastPosition = -1;
    private OnItemClickListener listener;
    private List<LiveEvent> items;
    private Context context;

    /**
     * Position 0 reports its own view type, but inflateViewHolder ignores the type, so both types
     * use the same layout. The separate type only keeps the first row in its own recycling pool.
     */
    private int viewTypeFirst = 0;
    private int viewTypeOther = 1;

    @Override
    public void onViewDetachedFromWindow(SummaryViewHolder holder) {
        // Delegates to releaseHolder, which runs the base handling and then clears any animation
        // on the card.
        releaseHolder(holder);
    }



    @Override
    public int getItemViewType(int position) {
        if(position ==0 ) {
            return viewTypeFirst;
        }
        return viewTypeOther;
    }



    /**
     * The list is kept by reference. Later changes to it appear only after the adapter is
     * notified.
     */
    public SummaryAdapter(List<LiveEvent> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateViewHolder(parent,viewType);

    }

    public SummaryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the parent up to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_list_item, parent, false);
        SummaryViewHolder holder = new SummaryViewHolder(v);
        return holder;
    }

    // Inner class to hold a reference to each item of RecyclerView
    public static class SummaryViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView date;
        TextView location;
        AwsomeTextView readIcon;
        ImageView image;
        public CardView container;

        public SummaryViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.summary_list_title);
            date = (TextView) itemView.findViewById(R.id.summary_list_date);
            location = (TextView) itemView.findViewById(R.id.summary_list_location);
            readIcon = (AwsomeTextView) itemView.findViewById(R.id.summary_list_readed);
            image = (ImageView) itemView.findViewById(R.id.summary_list_image);
            container = (CardView) itemView.findViewById(R.id.list_container);
        }

        void clearAnimation()
        {
            container.clearAnimation();
        }
    }

    public void populateHolder(SummaryViewHolder holder, final int position) {
        // The title is converted to a Spanned before display, rather than set as plain text.
        holder.title.setText(ErrorDialogHelper.toSpanned(items.get(position).getTitle()));
        holder.location.setText(items.get(position).getLocation());
        ParameterStore preferences = new ParameterStore(context);
        // The image URL is the stored base URL followed by the event's image name. The base is
        // read from ParameterStore on every bind.
        String url = preferences.getParameter("imageEventsUrl")+items.get(position).getImage();
        Picasso.with(context).
                load(url).
                placeholder(R.drawable.noimg).
                error(R.drawable.noimg).
                into(holder.image);

        // Inserisco il codice da eseguire quando un utente clicca sui dettagli
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored. The position reported is the one
                // captured when this holder was bound.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Names are unique per row, so position 3 gives "title3" and "summaryImage3", letting
            // a shared-element transition match the tapped row.
            holder.title.setTransitionName("title"+ position);
            holder.image.setTransitionName("summaryImage"+ position);
        }
        String formattedDate = AppUtils.formatDate(items.get(position).getStartTimestamp());
        holder.date.setText(formattedDate);

        // Disegno l'icona con il testo dependente dal fatto che l'evento sia letto o meno
        if (!items.get(position).getRead()) {
            holder.readIcon.setText(context.getString(R.string.fa_comment));
        } else {
            holder.readIcon.setText(context.getString(R.string.fa_comment_o));
        }
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        populateHolder(holder,position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }



    public void releaseHolder(SummaryViewHolder holder)
    {
        // Runs the base detach handling, then stops any view animation still running on the card,
        // so a recycled holder does not carry it over.
        super.onViewDetachedFromWindow(holder);
        holder.clearAnimation();
    }



}
