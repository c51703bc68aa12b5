/*
 * Drives an ExpandableListView of clans. Group rows are Clan entries, and child rows are the Clan
 * parties stored in childrenMap under the group's code converted to a String. A group row shows
 * the name, plus a waiting icon when the session character has a pending request for that group. A
 * child row shows the leader, description and heraldry, with a request button that calls
 * OnPartyRequestListener. The session's waiting value decides both the icon and whether request
 * buttons are enabled. Expanding a group collapses the one expanded before it, so at most one
 * stays open.
 */
package com.lorvilor.bollaverdeliveapp.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.model.Clan;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PartyListAdapter extends BaseExpandableListAdapter {

    public interface OnPartyRequestListener {
        void onRequestClick(View clickedView, Clan clan, int childPosition);
    }

    private Context context;
    private List<Clan> groups;
    private ExpandableListView listView;
    /**
     * Keyed by String.valueOf of the group code. Every group in groups needs an entry, or
     * getChildrenCount and getChild throw NullPointerException.
     */
    private HashMap<String, List<Clan>> childrenMap;
    private OnPartyRequestListener listener;
    /**
     * The logged-in character, whose id and waiting value decide the waiting icon and the request
     * buttons.
     */
    private PlayerCharacter session;

    /**
     * Position of the group expanded last, or -1 before any expansion.
     */
    private int expandedGroup = -1;

    private ErrorDialogHelper helper;
    private ParameterStore config;

    public PartyListAdapter(Context context, PlayerCharacter session, ExpandableListView listView, List<Clan> groups, HashMap<String, List<Clan>> childrenMap, OnPartyRequestListener listener) {

        super();
        this.context = context;
        this.listView = listView;
        this.groups = groups;
        this.childrenMap = childrenMap;
        this.listener = listener;
        this.session = session;

        // Created once here and reused by every row this adapter builds.
        helper = new ErrorDialogHelper(context);
        config = new ParameterStore(context);

    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenMap.get(String.valueOf(groups.get(groupPosition).getGroupCode())).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Ids are plain positions, so they are not stable when the data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childrenMap.get(String.valueOf(groups.get(groupPosition).getGroupCode())).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final Clan group = (Clan)getGroup(groupPosition);
        String title = group.getName();

        // A recycled row is reused as it is, and only a null convertView is inflated. Inflating
        // with a null root drops the layout root's layout params.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater != null) {
                convertView = inflater.inflate(R.layout.party_list_group, null);
            }

        }

        assert convertView != null;
        TextView name = (TextView) convertView.findViewById(R.id.party_group_name);
        AwsomeTextView wait = (AwsomeTextView) convertView.findViewById(R.id.party_group_wait);

        name.setTypeface(null, Typeface.BOLD);
        name.setText(title);

        // requests is a comma-separated list of character ids; a null or empty string means there
        // are none, so the icon is hidden.
        if(group.getRequests() != null && !group.getRequests().equals("")){
            // split does not trim, so ids must contain no spaces: "12,34" matches character 34,
            // but "12, 34" does not.
            List<String> requests = Arrays.asList(group.getRequests().split(","));

            // Both conditions must hold. For example, with requests "12,34", character id 34 and
            // session waiting "7", the icon shows only on the group whose code is 7.
            if(requests.contains(String.valueOf(session.getCharacterId())) && session.getWaiting().equals(String.valueOf(group.getGroupCode()))){

                wait.setVisibility(View.VISIBLE);

                wait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        helper.showMessage("In attesa", "Hai richiesto di accedere a questo gruppo. Attendi che il Capogruppo confermi o rifiuti la ta richiesta.");

                    }
                });

            } else {

                // Hiding the icon in every other branch resets a reused row that showed it
                // earlier.
                wait.setVisibility(View.GONE);

            }

        }else{

            wait.setVisibility(View.GONE);

        }

        return convertView;

    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final Clan party = (Clan)getChild(groupPosition, childPosition);

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater != null) {
                convertView = inflater.inflate(R.layout.party_list_item, null);
            }

        }

        assert convertView != null;
        TextView name = (TextView) convertView.findViewById(R.id.party_item_leadername);
        TextView description = (TextView) convertView.findViewById(R.id.party_item_description);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.party_item_herald);
        Button btnRequest = (Button) convertView.findViewById(R.id.party_send_request);

        name.setText(ErrorDialogHelper.toSpanned(party.getLeaderName()));
        description.setText(ErrorDialogHelper.toSpanned(party.getDescription()));

        // The heraldry path is appended to the configured base URL and loaded with both Picasso
        // caches skipped, so every bind downloads it again.
        String imageUrl = config.getParameter("imageHeraldsUrl") + party.getHeraldry();
        Picasso.with(context).load(imageUrl).placeholder(R.drawable.noimg).error(R.drawable.noimg).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(imageView);

        // Captured as final so that the click handler can pass the whole row view, not just the
        // button.
        final View finalConvertView = convertView;
        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // There is no null check here, so the listener given to the constructor must not
                // be null.
                listener.onRequestClick(finalConvertView, party, childPosition);

            }
        });

        // Requests are allowed only when the session's waiting value is "0"; any other value, such
        // as a group code, disables the button on every child row.
        if(session.getWaiting().equals("0")){
            btnRequest.setEnabled(true);
        }else{
            btnRequest.setEnabled(false);
        }

        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets ExpandableListView deliver clicks on child rows.
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Collapses the previously expanded group first; a group that expands again while already
        // recorded is left alone. expandedGroup is updated after the super call.
        if (groupPosition != expandedGroup) {
            listView.collapseGroup(expandedGroup);
        }
        super.onGroupExpanded(groupPosition);
        expandedGroup = groupPosition;
    }

}
