/*
 * Shows Character followers through a data-binding layout, one row per character with name, breed,
 * last live date, an uncached avatar and three status icons. Optional click and long-click
 * listeners are stored on the adapter and handed to each holder's bind call together with the
 * row's position. A listener set later therefore takes effect only for rows bound after that
 * point. Position 0 has its own view type, but every holder is built from the same
 * list_party_followers layout.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.binding.ProfileHeaderBinding;
import com.lorvilor.bollaverdeliveapp.model.Character;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.FollowerViewHolder>{

    private List<Character> followers;
    private Context context;
    private OnFollowerClickListener clickListener;
    private OnFollowerLongClickListener longClickListener;
    private int lastAnimatedPosition = -1;

    private int viewTypeFirst = 0;
    private int viewTypeDefault = 1;

    public interface OnFollowerClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnFollowerLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public FollowersAdapter(List<Character> followers, Context context) {
        this.followers = followers;
        this.context = context;
    }

    /**
     * Stored and passed into each later bind; rows already on screen keep the listener they were
     * bound with until they are rebound.
     */
    public void setOnItemClickListener(OnFollowerClickListener listener){
        try {
            this.clickListener = listener;
        } catch(Exception e) {
            Crashlytics.logException(new Exception("Eccezione da verificare: Errore nell'assegnazione del ClickListener in FollowersAdapter - Messaggio: " + e.getMessage()));
        }
    }

    public void setOnItemLongClickListener(OnFollowerLongClickListener listener){
        try {
            this.longClickListener = listener;
        } catch(Exception e) {
            Crashlytics.logException(new Exception("Eccezione da verificare: Errore nell'assegnazione del LongClickListener in FollowersAdapter - Messaggio: " + e.getMessage()));
        }
    }

    public static class FollowerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Generated binding for the row layout; its views are reached through fields instead of
         * findViewById.
         */
        ProfileHeaderBinding binding;

        public FollowerViewHolder(ProfileHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(Character character, final int position, final Context context, final OnFollowerLongClickListener longClickListener, final OnFollowerClickListener clickListener){

            binding.followerNameText.setText(character.getCharacterName());
            binding.raceText.setText(character.getBreed());
            // A latest-live value of exactly "01-01-1970" is shown as a dash. getLatestLive must
            // not return null, or equals throws.
            if(character.getLatestLive().equals("01-01-1970")){
                binding.lastLiveText.setText("-");
            }else{
                binding.lastLiveText.setText(character.getLatestLive());
            }

            // Skipping both Picasso caches means the avatar is fetched from the network on every
            // bind, so a changed image at the same URL shows at once, and each row that scrolls in
            // downloads it again.
            Picasso.with(context).load(character.getImage()).noFade().placeholder(R.drawable.pgnoimg).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.pgnoimg).into(binding.avatarImage);

            // Each icon is set in both branches because holders are reused; setting only VISIBLE
            // would leave a previous row's icon showing. GONE also removes the icon's space.
            if (character.getWaiting()) {
                binding.waitingIcon.setVisibility(View.VISIBLE);
            } else {
                binding.waitingIcon.setVisibility(View.GONE);
            }
            if (character.getHeir()) {
                binding.heirIcon.setVisibility(View.VISIBLE);
            } else {
                binding.heirIcon.setVisibility(View.GONE);
            }
            if (character.getAssigned()) {
                binding.assignedIcon.setVisibility(View.VISIBLE);
            } else {
                binding.assignedIcon.setVisibility(View.GONE);
            }

            // Both listeners sit on the root layout and report the position captured when the row
            // was bound.
            binding.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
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

            binding.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(clickListener != null){

                        clickListener.onItemClick(v, position);

                    }

                }
            });

        }

    }

    @Override
    public FollowerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context and without attaching, because RecyclerView adds the
        // row to the parent itself.
        ProfileHeaderBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.list_party_followers, parent, false);
        return new FollowerViewHolder(binding);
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
    public void onBindViewHolder(FollowerViewHolder vh, int position) {

        // Passes the current listeners on each bind, so the static holder needs no reference to
        // the adapter.
        vh.bind(followers.get(position), position, context, longClickListener, clickListener);

    }

    @Override
    public int getItemCount() {

        return followers.size();

    }

}
