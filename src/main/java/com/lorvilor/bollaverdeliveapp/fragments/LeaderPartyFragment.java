/*
 * Shows a party leader the party's followers and lets the leader act on one of them. On view
 * creation it reads the party from PartyLeaderActivity and builds its services. Offline, it shows
 * the saved follower list; online, it asks the server for the current list, sending the stored
 * token as an authToken header. Every reply, from that GET or from an action POST, goes through
 * followersListener, which parses it, saves it as the offline copy, asks the activity to refresh
 * the party and redraws the list. Tapping a row fills a bottom sheet whose buttons are enabled
 * from the follower's flags, and each button confirms in a dialog before posting the follower and
 * party codes.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.PartyLeaderActivity;
import com.lorvilor.bollaverdeliveapp.adapters.FollowersAdapter;
import com.lorvilor.bollaverdeliveapp.binding.MemberBinding;
import com.lorvilor.bollaverdeliveapp.binding.SwipeListBaseBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.Character;
import com.lorvilor.bollaverdeliveapp.model.Clan;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.ApiRequester;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the SwipeRefreshLayout listener, so a pull gesture calls onRefresh, which goes
 * straight to fetchFollowers.
 */
public class LeaderPartyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private Context context;
    private PartyLeaderActivity activity;
    private ErrorDialogHelper dialogs;
    private ParameterStore prefs;
    private AppUtils connectionChecker;
    private String token;
    private RequestQueue requestQueue;
    private StringRequest followersRequest;

    private int selectedPosition;
    /**
     * Static, so the class holds one dialog and each setupBottomSheet call replaces it.
     * followersListener dismisses it whenever a reply arrives.
     */
    public static BottomSheetDialog bottomSheetDialog;
    /**
     * Backs the adapter. Row positions passed to the click listeners index into it, so it must be
     * the same list the adapter was built from. It is replaced as a whole on each parsed reply or
     * offline load.
     */
    private List<Character> followers;

    /**
     * The follower that the sheet and the action dialogs work on. Its codes are read when Confirm
     * is pressed, not when the sheet opened.
     */
    private Character selectedFollower;
    /**
     * Set when loadFollowers runs offline, whether or not a saved list was shown; fetchFollowers
     * flips it back to false.
     */
    private Boolean followersLoaded = false;
    /**
     * Supplies the group code for the list URL and the action posts, and the assign flag that
     * gates the bonus action.
     */
    private Clan party;
    private int partyId;
    private ApiRequester requestSender;

    private FollowersAdapter adapter;
    private static View bottomSheetView;
    /**
     * Static like the dialog it fills. setupActionButtons wires its click handlers once, and
     * updateActionButtons rewrites its states on every open.
     */
    private static MemberBinding bottomSheetBinding;
    private SwipeListBaseBinding binding;

    private ErrorReporter crashReporter;


    public LeaderPartyFragment() {}

    /**
     * initServices must run first, since loadFollowers and setupBottomSheet read prefs, context
     * and the queue. Building the sheet after loadFollowers is still in time: the online fetch is
     * asynchronous, Volley delivers replies on the main thread after this method returns, and
     * followersListener needs bottomSheetDialog to exist by then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get root view and binding
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_leader_party,
                container, false);
        rootView = binding.getRoot();

        // Get the current party
        party = PartyLeaderActivity.partyData;

        // party must already be non-null, because when online loadFollowers reaches
        // fetchFollowers, which calls party.getGroupCode() right away.
        initServices();

        // Setup SwipeRefreshLayout for pull to refresh
        binding.swipeContainer.setOnRefreshListener(this);
        binding.swipeContainer.setColorSchemeResources(R.color.colorAccent);

        loadFollowers();
        setupBottomSheet();

        return rootView;
    }

    /**
     * Casts the host to PartyLeaderActivity, so hosting this fragment in any other activity throws
     * ClassCastException. A new request queue is made on each call; onDestroyView stops it, and
     * the next onCreateView creates a fresh one. The token is read once here and sent with each
     * list request.
     */
    public void initServices() {
        context = getActivity();
        activity = (PartyLeaderActivity) getActivity();
        dialogs = new ErrorDialogHelper(context);
        prefs = new ParameterStore(context);
        connectionChecker = new AppUtils(context);
        token = prefs.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        crashReporter = new ErrorReporter(context);
        requestSender = new ApiRequester(context);

        partyId = activity.partyIndex;
    }


    /**
     * Offline with a saved list, the stored JSON is parsed and shown at once; offline without one,
     * only the flag is set. Either way fetchFollowers runs next. Online, it sends the request.
     * Offline, the flag is now true, so it resets the flag instead of calling back here, and the
     * two methods don't loop. Example: an offline refresh with the flag false goes fetchFollowers,
     * loadFollowers, fetchFollowers, and each fetchFollowers call shows the no-connection message.
     */
    public void loadFollowers() {

        // If not connected, try using saved follower list
        String jsonList = prefs.getParameter("jsonFollowersList");
        if(!connectionChecker.isNetworkAvailable() && !jsonList.equals("0") && !jsonList.equals("")) {

            followers = Character.listFromJson(jsonList);
            followersLoaded = true;
            showFollowers();
        }
        else if(!connectionChecker.isNetworkAvailable()) followersLoaded = true;

        // Try to download the followers from server
        fetchFollowers();
    }


    /**
     * Builds a fresh adapter over the current followers list and attaches both click listeners. It
     * then shows the list and hides the loading bar and the refresh spinner. It is called on the
     * offline load and after each parsed reply, so the view shows the followers field as it stood
     * at that call.
     */
    private void showFollowers() {

        binding.swipeContainer.setOnRefreshListener(this);
        binding.swipeContainer.setColorSchemeResources(R.color.colorAccent);

        adapter = new FollowersAdapter(followers, context);
        adapter.setOnItemClickListener(clickListener);
        adapter.setOnItemLongClickListener(longClickListener);
        binding.recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);

        binding.recyclerView.setVisibility(View.VISIBLE);
        binding.loadingBar.setVisibility(View.GONE);
        binding.swipeContainer.setRefreshing(false);

        // Scroll direction drives the activity's own bottom sheet. A dy above zero (the user
        // scrolling down) hides it; a dy of zero or less returns it to the collapsed state.
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    activity.setBottomSheetState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    activity.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

    }


    /**
     * A long press does the same as a tap and also records the row index in selectedPosition.
     */
    private FollowersAdapter.OnFollowerLongClickListener longClickListener = new FollowersAdapter.OnFollowerLongClickListener() {

        @Override
        public void onItemLongClick(View v, int position) {
            selectedFollower = followers.get(position);
            selectedPosition = position;

            updateActionButtons();

            bottomSheetDialog.show();
        }
    };


    /**
     * Sets the title, then enables or greys out each action from the selected follower's flags and
     * the party's assign flag. An enabled action has a dark grey label and an untinted icon; a
     * disabled one has its layout disabled and its label and icon in light grey. Example: a
     * waiting follower who is not heir gets admit and reject enabled, and exclude, heir and bonus
     * disabled, since bonus and heir both need a follower who is not waiting.
     */
    public void updateActionButtons() {

        bottomSheetBinding.title.setText(selectedFollower.getCharacterName());

        // Bonus button state
        if(selectedFollower.getLastLive() && !selectedFollower.getAssigned()
                && !selectedFollower.getWaiting() && party.getAssignPx()) {
            // Bonus needs all four conditions: last live true, not assigned, not waiting, and
            // party.getAssignPx() true.
            bottomSheetBinding.bonusLayout.setEnabled(true);
            bottomSheetBinding.bonusLabel.setTextColor(ContextCompat
                    .getColor(context, R.color.darkGrey));

            bottomSheetBinding.bonusIcon.clearColorFilter();
        } else {
            bottomSheetBinding.bonusLayout.setEnabled(false);
            bottomSheetBinding.bonusLabel.setTextColor(ContextCompat
                    .getColor(context, R.color.lightGrey));

            bottomSheetBinding.bonusIcon.setColorFilter(ContextCompat
                    .getColor(context, R.color.lightGrey));
        }


        bottomSheetBinding.setMember(selectedFollower);


        // Exclude, admit and reject button states
        if(!selectedFollower.getWaiting()) {
            // Admit and reject are available only for a waiting follower, and exclude only for one
            // who is not waiting. Exactly one of these two groups is enabled.
            bottomSheetBinding.admitLayout.setEnabled(false);
            bottomSheetBinding.admitLabel.setTextColor(ContextCompat
                    .getColor(context, R.color.lightGrey));

            bottomSheetBinding.admitIcon.setColorFilter(ContextCompat
                    .getColor(context, R.color.lightGrey));

            bottomSheetBinding.rejectLayout.setEnabled(false);
            bottomSheetBinding.rejectLabel.setTextColor(ContextCompat
                    .getColor(context, R.color.lightGrey));

            bottomSheetBinding.rejectIcon.setColorFilter(ContextCompat
                    .getColor(context, R.color.lightGrey));

            bottomSheetBinding.excludeLayout.setEnabled(true);
            bottomSheetBinding.excludeLabel.setTextColor(ContextCompat
                    .getColor(context, R.color.darkGrey));
            bottomSheetBinding.excludeIcon.clearColorFilter();
        } else {

            bottomSheetBinding.excludeLayout.setEnabled(false);
            bottomSheetBinding.excludeLabel.setTextColor(ContextCompat
                    .getColor(context, R.color.lightGrey));
            bottomSheetBinding.excludeIcon.setColorFilter(ContextCompat
                    .getColor(context, R.color.lightGrey));

            bottomSheetBinding.admitLayout.setEnabled(true);
            bottomSheetBinding.admitLabel.setTextColor(ContextCompat
                    .getColor(context, R.color.darkGrey));
            bottomSheetBinding.admitIcon.clearColorFilter();

            bottomSheetBinding.rejectLayout.setEnabled(true);
            bottomSheetBinding.rejectLabel.setTextColor(ContextCompat
                    .getColor(context, R.color.darkGrey));
            bottomSheetBinding.rejectIcon.clearColorFilter();
        }

        // Heir button state
        if(selectedFollower.getHeir() || selectedFollower.getWaiting()) {
            // Heir is disabled for a follower who is already heir or still waiting.
            bottomSheetBinding.heirLayout.setEnabled(false);
            bottomSheetBinding.heirLabel.setTextColor(ContextCompat
                    .getColor(context, R.color.lightGrey));

            bottomSheetBinding.heirIcon.setColorFilter(ContextCompat
                    .getColor(context, R.color.lightGrey));
        } else {
            bottomSheetBinding.heirLayout.setEnabled(true);
            bottomSheetBinding.heirLabel.setTextColor(ContextCompat
                    .getColor(context, R.color.darkGrey));

            bottomSheetBinding.heirIcon.clearColorFilter();
        }
    }


    /**
     * A tap picks the follower by adapter position and runs updateActionButtons before showing the
     * sheet, so the sheet doesn't open with the previous follower's title and button states.
     */
    private FollowersAdapter.OnFollowerClickListener clickListener = new FollowersAdapter.OnFollowerClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            selectedFollower = followers.get(position);
            updateActionButtons();
            bottomSheetDialog.show();
        }
    };


    /**
     * Online, sends a GET for the party's followers. Success goes to followersListener. Failure
     * stops the spinner and, if the helper does not handle the error, offers retry (this method
     * again) or closing the activity. Offline, it shows the no-connection message and coordinates
     * with loadFollowers through followersLoaded.
     */
    private void fetchFollowers() {

        if(connectionChecker.isNetworkAvailable()) {

            // Get followers list URL
            final String url = prefs.getParameter("followersUrl") + party.getGroupCode();

            // Request object creation
            StringRequest request  = new StringRequest(
                    Request.Method.GET,
                    url,
                    followersListener,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Dismiss loading progress
                            binding.swipeContainer.setRefreshing(false);

                            // Handle network or server error occurred. If can't handle, show it
                            if(!dialogs.handleError(error)) {

                                dialogs.showRetryDialog(
                                        requestQueue, // Volley request queue
                                        new DialogInterface.OnClickListener() { //Positive button handler
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Fetch the followers list from server
                                                fetchFollowers();
                                            }
                                        },
                                        new DialogInterface.OnClickListener() { //Negative button handler
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                activity.finish();
                                            }
                                        }
                                );
                            }
                        }
                    }) {

                // Volley asks for headers when it sends the request, so the token read in
                // initServices goes out as the authToken header on every attempt, retries
                // included.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("authToken", token);

                    return params;
                }
            };

            // Add the request to the queue
            requestQueue.add(request);

        } else {
            dialogs.showMessageWithIcon(
                    "",
                    getString(R.string.login_noconnection_download),
                    0);

            // Offline, the saved list is tried once if it has not been tried yet. Once tried, the
            // flag is reset so a later offline refresh reads the saved list again.
            if(!followersLoaded) loadFollowers();
            else followersLoaded = false;
        }
    }


    /**
     * Shared by the list GET and by every action POST from confirmActionWithParams, so action
     * replies are also parsed as the follower list. The order matters: progress and any open sheet
     * are dismissed first, then the reply is parsed. Only after a successful parse is it saved,
     * the party refreshed and the list redrawn.
     */
    private Response.Listener<String> followersListener =  new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {

                AppUtils.dismissProgress();

                // Closing the sheet means a later tap rebinds it from the newly parsed list,
                // instead of leaving it on the old follower object.
                if(bottomSheetDialog.isShowing()) bottomSheetDialog.dismiss();

                // The raw response is saved below, after this parse, so a body that throws
                // never becomes the offline list.
                followers = Character.listFromJson(response);

                // Update stored jsonList of followers
                prefs.updateParameter("jsonFollowersList", response);

                activity.fetchParty(); // Refresh the party data

                showFollowers();

            } catch (JsonParseException e) {

                // Name of the method where the exception was caught, for the report
                String methodName = new Object() {}.getClass().getEnclosingMethod().getName();

                // Parse failures land here, ahead of the general catch. The assignment to
                // followers never ran, so the old list and the stored copy stay unchanged.
                // methodName resolves to onResponse, the method that encloses the anonymous
                // Object. The retry dialog's retry refetches, and its cancel closes the activity.
                crashReporter.reportError(
                        "Eccezione gestita: errore nel parsing " +
                                "oggetto Lista seguaci in risposta dal server",
                        getClass().getName(),
                        methodName,
                        e
                );

                dialogs.showRetryDialog(
                        requestQueue, // Volley request queue
                        new DialogInterface.OnClickListener() { //Positive button handler
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fetchFollowers();
                            }
                        },
                        new DialogInterface.OnClickListener() { //Negative button handler
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        }
                );


            } catch (Exception e){

                // Name of the method where the exception was caught, for the report
                String methodName = new Object() {}.getClass().getEnclosingMethod().getName();

                // Any other exception lands here, including one thrown after the parse, for
                // example from fetchParty or showFollowers. In that case the new list may already
                // be in followers and saved as the offline copy.
                crashReporter.reportError(
                        "Eccezione gestita: errore nella creazione " +
                                "oggetto Lista seguaci in risposta dal server",
                        getClass().getName(),
                        methodName,
                        e
                );

                dialogs.showRetryDialog(
                        requestQueue, // Volley request queue
                        new DialogInterface.OnClickListener() { //Positive button handler
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fetchFollowers();
                            }
                        },
                        new DialogInterface.OnClickListener() { //Negative button handler
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        }
                );
            }
        }
    };


    @Override
    public void onRefresh() {
        // The offline branch of fetchFollowers handles a pull with no connection.
        fetchFollowers();
    }


    /**
     * The filter returns true for every request, so all queued or running requests are cancelled
     * and no reply reaches the listeners after stop. The refresh spinner is then cleared.
     */
    @Override
    public void onStop() {
        super.onStop();

        if(requestQueue != null) {

            // Cancel all pending requests
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {

                    followersRequest = new StringRequest(Request.Method.GET,"",null,null);
                    followersRequest = null;

                    return true;
                }
            });

            // Dismiss loading progress
            if(binding.swipeContainer != null) binding.swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Must run before any row click or reply: the click listeners show the dialog it creates, and
     * followersListener checks whether that dialog is showing. The layout is inflated with no
     * parent and then set as the dialog's content.
     */
    private void setupBottomSheet() {

        // Setup party sheet
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.fragment_leader_bottomsheet, null, false);
        bottomSheetView = bottomSheetBinding.getRoot();
        bottomSheetDialog.setContentView(bottomSheetView);
        setupActionButtons();
    }


    /**
     * Four actions go straight to a confirmation with their stored URL. Exclude first asks for a
     * claim text and then confirms with that claim as an extra parameter. Each URL is read from
     * prefs at click time, so a changed stored URL takes effect without rebuilding the sheet.
     */
    public void setupActionButtons() {

        // Reject button
        bottomSheetBinding.rejectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmAction(prefs.getParameter("partyRejectUrl"), // Action URL
                        getString(R.string.leader_reject_dialog)); // Dialog message
            }
        });


        // Admit button
        bottomSheetBinding.admitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmAction(prefs.getParameter("partyAdmitUrl"), // Action URL
                        getString(R.string.leader_admit_dialog)); // Dialog message
            }
        });

        // Heir button
        bottomSheetBinding.heirLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmAction(prefs.getParameter("partySetHeirUrl"), // Action URL
                        getString(R.string.leader_heir_dialog)); // Dialog message
            }
        });


        // Bonus button
        bottomSheetBinding.bonusLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmAction(prefs.getParameter("partyGivePxUrl"), // Action URL
                        getString(R.string.leader_bonus_dialog)); // Dialog message
            }
        });


        // Exclude button
        bottomSheetBinding.excludeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogs.showCustomDialog(
                        getString(R.string.leader_exclude_title),
                        getString(R.string.leader_exclude_instruction),
                        R.layout.get_text_dialog,
                        getString(R.string.confirm),

                        new DialogInterface.OnClickListener() { // Positive click action
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Get the view of dialog input box
                                EditText claimInput = (EditText) ((Dialog) dialog)
                                        .findViewById(R.id.text_dialog_input);

                                // The cast throws ClassCastException if the callback's
                                // dialog is not a Dialog.
                                EditText[] views = {claimInput};

                                // If the claim field is empty, a message is shown and nothing is
                                // sent. If it is filled, a second dialog asks for confirmation
                                // before the post.
                                if(dialogs.areFieldsFilled(views)){

                                    // Pack claim in params Map
                                    Map<String, String> params = new HashMap<>();
                                    // The claim is trimmed of leading and trailing spaces before
                                    // it is packed.
                                    params.put("claim", claimInput.getText().toString().trim());

                                    confirmActionWithParams(
                                            prefs.getParameter("partyExcludeUrl"), // Action URL
                                            getString(R.string.leader_exclude_dialog), // Dialog message
                                            params);
                                } else {

                                    dialogs.showMessage(context.getString(R.string.form_required_field_title),
                                            context.getString(R.string.leader_exclude_required_claim));
                                }
                            }
                        }
                );
            }
        });
    }


    /**
     * Same as confirmActionWithParams with no extra parameters, so the bundle holds only the
     * follower and party codes.
     */
    public void confirmAction(String url, String message) {

        confirmActionWithParams(url, message, null);
    }


    /**
     * Shows a confirm/cancel dialog. Cancel has no handler and sends nothing. On confirm,
     * selectedFollower and party are read at that moment to build the POST parameters.
     */
    public void confirmActionWithParams(String url, String message, Map<String, String> params) {

        dialogs.showTwoButtonDialog(
            "",
            message,
            0,

            getString(R.string.confirm),

            new DialogInterface.OnClickListener() { // Positive button handler
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // All actions require codPG and codParty
                    Bundle rqParams = new Bundle();
                    rqParams.putInt("codPG", selectedFollower.getCharacterCode());
                    rqParams.putInt("codParty", party.getGroupCode());

                    // Add other params if provided
                    if (params != null) {
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            // Extra entries are stored as strings. Bundle keeps one value per key,
                            // so a key named codPG or codParty would replace the integer code.
                            rqParams.putString(entry.getKey(), entry.getValue());
                        }
                    }

                    // The reply goes to followersListener, so the server's answer to an action is
                    // parsed as the follower list, saved and redrawn, and the party is refreshed.
                    requestSender.sendRequest(
                            url, // Action URL
                            Request.Method.POST, // Type of request

                            rqParams, // Request parameters

                            followersListener, // Volley response listener defined above
                            null, // No error listener

                            true
                    );
                }
            },

            getString(R.string.cancel),
            null
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue made in initServices; a recreated view gets a new queue when
        // onCreateView calls initServices again.
        requestQueue.stop();
    }
}
