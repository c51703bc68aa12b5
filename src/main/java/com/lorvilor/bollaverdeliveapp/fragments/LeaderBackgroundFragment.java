/*
 * Shows a faction's heraldry image as the background of the leader page, taking the faction from
 * PartyLeaderActivity's static partyData and binding it to the layout. onCreateView inflates the
 * layout through data binding, copies the faction, sets up the helpers and then loads the image
 * with Picasso. The host must be a PartyLeaderActivity, because initDependencies casts to it. If
 * no faction is set, the layout stays unbound and no image is loaded.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.PartyLeaderActivity;
import com.lorvilor.bollaverdeliveapp.binding.HeraldBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.Clan;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.squareup.picasso.Picasso;

/**
 * Finestra di background nella pagina contenente le info sul leader di una fazione
 */
public class LeaderBackgroundFragment extends Fragment {

    //Shared objects
    private ParameterStore prefs;
    private String authToken;
    private Context context;
    private PartyLeaderActivity activity;
    private RequestQueue requestQueue;
    private ErrorDialogHelper errorHelper;
    private View rootView;
    private HeraldBinding binding;
    private AppUtils connectionChecker;
    private ErrorReporter crashLogger;

    private int partyId;
    /**
     * Static, so all instances share it, and each view creation overwrites it.
     */
    private static Clan party;

    public void initDependencies() {

        context = getActivity();
        activity = (PartyLeaderActivity) getActivity();
        errorHelper = new ErrorDialogHelper(context);
        prefs = new ParameterStore(context);
        connectionChecker = new AppUtils(context);
        authToken = prefs.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        crashLogger = new ErrorReporter(context);
        // Index read from the host activity's partyIndex field.
        partyId = activity.partyIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_leader_background, container, false);
        rootView = binding.getRoot();
        party = PartyLeaderActivity.partyData;
        initDependencies();

        loadBackgroundImage();
        return rootView;
    }

    private void loadBackgroundImage(){

        // With no faction data, nothing is bound and the view keeps its inflated defaults.
        if (party == null) return;

        binding.setParty(party);
        // The image URL is the stored site root followed by the faction's heraldry path.
        String imageUrl = prefs.getParameter("siteRoot")+party.getHeraldryEn();
        // noimg is shown while the image loads and also if the download fails.
        Picasso.with(context).load(imageUrl)
                .placeholder(R.drawable.noimg)
                .error(R.drawable.noimg)
                .into(binding.partyLeaderBackgroundHerald);

        // Applies the bound faction at once rather than on the next frame.
        binding.executePendingBindings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }
}
