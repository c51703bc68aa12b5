/*
 * Lists NewsModel items as one large first card followed by smaller default cards, each showing an
 * HTML title, a date and a parallax image loaded from a configured base URL. getItemViewType and
 * onCreateViewHolder together map position 0 to the first-item layout. Taps go to an optional
 * OnNewsClickListener with the bind-time position. Cards animate in the first time their position
 * is reached going downward: the first slides in from the left and the others scale up.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.NewsModel;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.fmsirvent.ParallaxEverywhere.PEWImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsViewHolder>{

    private List<NewsModel> newsItems;
    private Context context;
    private OnNewsClickListener clickListener;
    private int lastAnimatedPosition = -1;

    /**
     * Type 0 selects news_list_item_first and type 1 selects news_list_item_default. animateItem
     * also compares a position with viewTypeFirst, so changing this value changes which card
     * slides in.
     */
    private int viewTypeFirst = 0;
    private int viewTypeDefault = 1;

    public interface OnNewsClickListener {
        void onItemClick(View view, int position);
    }

    public NewsListAdapter(List<NewsModel> newsItems, Context context) {
        this.newsItems = newsItems;
        this.context = context;
    }

    public void setOnItemClickListener(OnNewsClickListener listener){
        this.clickListener = listener;
    }

    public static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        /**
         * Parallax image view from the ParallaxEverywhere library. Both layouts must contain
         * news_list_image as this type, or the cast fails.
         */
        PEWImageView imageView;
        public CardView containerView;

        public NewsViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.news_list_title);
            dateView = (TextView) v.findViewById(R.id.news_list_date);
            imageView = (PEWImageView) v.findViewById(R.id.news_list_image);
            containerView = (CardView) v.findViewById(R.id.list_container);
        }

        void clearItemAnimation(){
            containerView.clearAnimation();
        }
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both layouts must use the same view IDs, because one holder class serves both.
        if(viewType == viewTypeFirst){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item_first, parent, false);
            NewsViewHolder vh = new NewsViewHolder(v);
            return vh;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item_default, parent, false);
            NewsViewHolder vh = new NewsViewHolder(v);
            return vh;
        }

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
    public void onBindViewHolder(NewsViewHolder vh, final int position) {

        vh.titleView.setText(Html.fromHtml(newsItems.get(position).getTitle()));
        vh.dateView.setText(newsItems.get(position).getDate());

        ParameterStore cfg = new ParameterStore(context);
        // The base URL and the item's image path are joined with no separator.
        String imageUrl = cfg.getParameter("imageNewsUrl") + newsItems.get(position).getImage();

        Picasso.with(context).load(imageUrl).placeholder(R.drawable.noimg).error(R.drawable.noimg).into(vh.imageView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // The name differs per position so that a shared-element transition finds this row's
            // image; setTransitionName exists only from Lollipop.
            vh.imageView.setTransitionName("newsImage" + position);

        }

        vh.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(clickListener != null){

                    clickListener.onItemClick(v, position);

                }

            }
        });

        // Runs after the listener is attached; the animation does not block taps on the card.
        animateItem(vh.containerView, position);

    }

    @Override
    public int getItemCount() {

        return newsItems.size();

    }

    @Override
    public void onViewRecycled(NewsViewHolder vh) {
        super.onViewRecycled(vh);

        // Stops a running entry animation before the holder shows another row.
        vh.clearItemAnimation();

    }

    private void animateItem(View viewToAnimate, int position) {
        if (position > lastAnimatedPosition) {
            // Compares the position with type 0, so only the first card uses the platform
            // slide-in, whose duration comes from that resource. Every other card scales from its
            // centre over 500 ms.
            if(position == viewTypeFirst){
                Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
                viewToAnimate.startAnimation(animation);
            } else {
                ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(500);
                viewToAnimate.startAnimation(anim);
            }
            // Recording the highest animated position stops the animation from replaying when the
            // user scrolls back up.
            lastAnimatedPosition = position;
        }

    }

}
