/*
 * Feeds a navigation drawer list in which row 0 is a header showing the given user and the menu
 * entries, and each later row shows one PlayerCharacter. Row positions are shifted by one against
 * the characters list, so row n binds characters.get(n - 1). Both row kinds forward taps to one
 * OnItemClickListener, and for header controls the listener must tell entries apart by the view it
 * receives. Images are loaded by Picasso with caching off, from URLs built on the "profilesUrl"
 * parameter plus the user's alphacode and code. Whether character rows appear at all depends on
 * the "ManagerEnabled" value read in getItemCount.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.Item;
import com.lorvilor.bollaverdeliveapp.model.JsonParameter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.lorvilor.bollaverdeliveapp.utils.VolleySingleton;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CharacterNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_HEADER = 1;
    private final int VIEW_TYPE_CHARACTER = 2;
    private com.android.volley.toolbox.ImageLoader imageLoader;
    private List<PlayerCharacter> characters;
    private int selectedPosition = RecyclerView.NO_POSITION;
    private Context context;
    private OnItemClickListener clickListener;
    /**
     * Supplies the "profilesUrl" base used in every image URL built by this adapter.
     */
    private ParameterStore configStore;
    private Item user;
    private Activity activity;

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it appear after
     * the adapter is notified of them.
     */
    public CharacterNavAdapter(List<PlayerCharacter> _characters, Item _user, Context _context, Activity _activity) {
        characters = _characters;
        context = _context;
        user = _user;
        activity = _activity;
        configStore = new ParameterStore(context);
        imageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.clickListener = listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        RecyclerView.ViewHolder vh;
        // getItemViewType returns 1 for every row after position 0, so this branch inflates the
        // character row; any other value, in practice 0 for the header, inflates nav_header_main.
        if (viewType == 1) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nav_characters_list, parent, false);

            vh = new CharacterViewHolder(v);
        } else {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nav_header_main, parent, false);

            vh = new HeaderViewHolder(v);
        }

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof CharacterViewHolder) {
            // the header takes the first row
            int characterPosition = position - 1;

            // characterPosition runs from 0 to characters.size() - 1 while getItemCount reports
            // size() + 1 rows; for example, row 3 binds characters.get(2).
            final PlayerCharacter character = getCharacter(characterPosition);
            String newName = character.getName();
            // The level label carries the literal prefix "Livello: ", so level 5 reads "Livello:
            // 5".
            String newLevel = "Livello: "+ character.getLevel();
            CharacterViewHolder characterHolder = (CharacterViewHolder) holder;
            characterHolder.nameView.setText(ErrorDialogHelper.toSpanned(newName));
            characterHolder.levelView.setText(ErrorDialogHelper.toSpanned(newLevel));

                // An empty image name shows the pgnoimg drawable instead of loading from the
                // network. getImage must not return null, because equals is called on its result.
                if(!character.getImage().equals("")){

                // The URL is profilesUrl + alphacode + "." + code + "/" + image; with base B,
                // alphacode "u", code "42" and image "a.png", it becomes B + "u.42/a.png".
                String url = configStore.getParameter("profilesUrl") + user.getAlphacode() +
                        "." + user.getCode() + "/" + character.getImage();

                    // NO_CACHE on both the network and memory policies makes Picasso fetch the
                    // image again on every bind instead of reusing a cached copy. pgnoimg is shown
                    // while loading and again if the load fails.
                    Picasso.with(context)
                            .load(url)
                            .placeholder(R.drawable.pgnoimg)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .error(R.drawable.pgnoimg)
                            .into(characterHolder.imageView);
                }else {
                    characterHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pgnoimg));
                }

            // The listener receives the index into characters, not the adapter position, so the
            // first character reports 0.
            characterHolder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CharacterNavAdapter.this.clickListener != null) {
                        CharacterNavAdapter.this.clickListener.onItemClick(view, characterPosition);
                    }
                }
            });

       } else {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            // The header line is code + " - " + first name + " " + surname, which reads "42 -
            // First Last" for code 42.
            String newName = user.getCode() + " - " + user.getFirstName() + " " + user.getSurname();
            String newMail = user.getMail();
            headerHolder.nameView.setText(ErrorDialogHelper.toSpanned(newName));
            headerHolder.mailView.setText(ErrorDialogHelper.toSpanned(newMail));

            // A non-empty getImage decides whether a header image is loaded. The file name is
            // always "user_" + code + ".jpg", so for code "42" the path ends in
            // "u.42/user_42.jpg".
            if (!user.getImage().equals("")) {

                String url = configStore.getParameter("profilesUrl") + user.getAlphacode() +
                        "." + user.getCode() + "/user_" + user.getCode() + ".jpg";

                Picasso.with(context)
                        .load(url)
                        .placeholder(R.drawable.pgnoimg)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .error(R.drawable.pgnoimg)
                        .into(headerHolder.imageView);
            } else {
                headerHolder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pgnoimg));
            }

            // Every header control reports the header's position, which is 0, so the listener has
            // to branch on the view (for example its id) to know which entry was tapped.
            headerHolder.facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CharacterNavAdapter.this.clickListener != null) {
                        CharacterNavAdapter.this.clickListener.onItemClick(view, position);
                    }
                }
            });

            headerHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CharacterNavAdapter.this.clickListener != null) {
                        CharacterNavAdapter.this.clickListener.onItemClick(view, position);
                    }
                }
            });

            headerHolder.summariesMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CharacterNavAdapter.this.clickListener != null) {
                        CharacterNavAdapter.this.clickListener.onItemClick(view, position);
                    }
                }
            });

            headerHolder.reportsMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CharacterNavAdapter.this.clickListener != null) {
                        CharacterNavAdapter.this.clickListener.onItemClick(view, position);
                    }
                }
            });

            headerHolder.settingsMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CharacterNavAdapter.this.clickListener != null) {
                        CharacterNavAdapter.this.clickListener.onItemClick(view, position);
                    }
                }
            });

            headerHolder.logoutMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CharacterNavAdapter.this.clickListener != null) {
                        CharacterNavAdapter.this.clickListener.onItemClick(view, position);
                    }
                }
            });

            headerHolder.createCharacterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CharacterNavAdapter.this.clickListener != null) {
                        CharacterNavAdapter.this.clickListener.onItemClick(view, position);
                    }
                }
            });

            // Both branches set visibility because a recycled header keeps whatever visibility it
            // had from its previous bind.
            if (characters.size() == 0) {
                headerHolder.noCharactersView.setVisibility(View.VISIBLE);
            } else {
                headerHolder.noCharactersView.setVisibility(View.GONE);
            }
        }
    }
        // Returns the size of the dataset (invoked by the layout manager)
        @Override
        public int getItemCount () {
            // Reads "ManagerEnabled" on every call, and a value of 0 limits the list to the header
            // row, whatever characters holds. Integer.parseInt throws NumberFormatException if the
            // stored value is not a whole number.
            JsonParameter jsonParameter = new JsonParameter(context);
            int partyManagerEnabled = Integer.parseInt(
                    jsonParameter.getParameterValue("ManagerEnabled"));

            if(partyManagerEnabled == 0) {
                return 1;
            }
            else {
                // Otherwise the count is one header row plus one row per character, so 3
                // characters give 4 rows. A null list gives 0 rows, so not even the header is
                // shown.
                return characters == null ? 0 : characters.size() + 1;
            }        }

        @Override
        public int getItemViewType (int position){
            // Position 0 is type 0 (the header) and every other position is type 1 (a character),
            // which are the values onCreateViewHolder branches on.
            return isHeaderPosition(position)
                    ? 0
                    : 1;
        }

        // Returns the character at the given list position
        private PlayerCharacter getCharacter ( int position){
            return characters.get(position);
        }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

        private boolean isHeaderPosition ( int position){
            return position == 0;
        }

        /**
         * Holds the header's views, looked up once per inflated header so that each bind does not
         * repeat findViewById.
         */
        public static class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            TextView mailView;
            CircleImageView imageView;
            AwsomeTextView facebookButton;
            AwsomeTextView createCharacterButton;
            RelativeLayout summariesMenu;
            RelativeLayout reportsMenu;
            RelativeLayout settingsMenu;
            RelativeLayout logoutMenu;
            TextView noCharactersView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.nav_user_name);
                mailView = (TextView) itemView.findViewById(R.id.nav_user_mail);
                imageView = (CircleImageView) itemView.findViewById(R.id.nav_user_image);
                facebookButton = (AwsomeTextView) itemView.findViewById(R.id.nav_user_facebook);
                createCharacterButton = (AwsomeTextView) itemView.findViewById(R.id.nav_icon_createpg);
                summariesMenu = (RelativeLayout) itemView.findViewById(R.id.nav_menu_summaries);
                reportsMenu = (RelativeLayout) itemView.findViewById(R.id.nav_menu_reports);
                settingsMenu = (RelativeLayout) itemView.findViewById(R.id.nav_menu_settings);
                logoutMenu = (RelativeLayout) itemView.findViewById(R.id.nav_menu_logout);
                noCharactersView = (TextView) itemView.findViewById(R.id.nav_nocharacters);
            }
        }

        /**
         * Holds a character row's name, level, picture and the clickable container that reports
         * taps.
         */
        public static class CharacterViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            TextView levelView;
            CircleImageView imageView;
            RelativeLayout containerView;

            public CharacterViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.nav_char_name);
                levelView = (TextView) itemView.findViewById(R.id.nav_char_level);
                imageView = (CircleImageView) itemView.findViewById(R.id.nav_char_image);
                containerView = (RelativeLayout) itemView.findViewById(R.id.nav_char_container);
            }
        }

        /**
         * One callback serves both row kinds; position is the characters index for character rows
         * and 0 for header controls.
         */
        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }
}
