/*
 * Shows the powerups list for the character chosen in PowerupsActivity. onCreateView runs
 * initialize and then loadPowerups, which fills the list from the cached JSON when offline and
 * then always calls fetchPowerups. fetchPowerups requests the list over the network, caches the
 * raw response and rebuilds the recycler through setupRecycler. The fragment shares state with
 * PowerupsActivity through its class fields power, selectedPosition, scrollPosition and
 * powerPurchased: a click stores the chosen item and scroll offset there and opens
 * PowerDetailsFragment, and a later rebuild reads them back. Search text filters
 * powerupsUnfiltered into the adapter, and onStop and onDestroyView cancel and stop the request
 * queue.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.transition.Slide;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.PowerupsActivity;
import com.lorvilor.bollaverdeliveapp.adapters.PowerListAdapter;
import com.lorvilor.bollaverdeliveapp.binding.ListBaseBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.Powup;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the powerups for the host activity's characterId. They are loaded from the network, or
 * offline from the JSON cached under "jsonPowers". The list supports swipe-to-refresh and a name
 * search.
 */
public class PowerupsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private PowerupsActivity activity;
    private StringRequest request;
    private Context context;
    private AppUtils connectivity;
    /**
     * One queue per view: initialize creates it and onDestroyView stops it.
     */
    private RequestQueue requestQueue;
    private ParameterStore preferences;
    private ErrorReporter crashLogger;
    private String token;
    private int characterId;
    /**
     * Backs the adapter and is indexed by item clicks and by the purchase restore in
     * setupRecycler.
     */
    private List<Powup> powerups;
    /**
     * Source list for the search filter, so a narrowing query never drops items that a wider query
     * needs back.
     */
    private List<Powup> powerupsUnfiltered;
    private Powup powerupParser;
    private PowerListAdapter adapter;
    private ErrorDialogHelper dialogHelper;
    private LinearLayoutManager layoutManager;
    private View rootView;
    private ListBaseBinding binding;
    /**
     * Set by loadPowerups when it finished offline and cleared by fetchPowerups when still
     * offline, which stops the two methods from calling each other again. Only ever assigned true
     * or false.
     */
    private Boolean dataLoaded = false;

    /**
     * Must run before loadPowerups, which reads preferences, connectivity and the parser.
     * characterId and token are read once here, so later changes are not seen until the view is
     * recreated.
     */
    public void initialize() {
        context = getActivity();
        activity = (PowerupsActivity) getActivity();
        dialogHelper = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        connectivity = new AppUtils(context);
        powerupParser = new Powup();
        token = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        crashLogger = new ErrorReporter(context);
        characterId = activity.characterId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_powerups, container, false);
        rootView = binding.getRoot();
        // Without this, onPrepareOptionsMenu is not called and the search listener is never
        // attached.
        setHasOptionsMenu(true);
        initialize();
        loadPowerups();
        // activity is assigned by onAttach and again by initialize, so it is set by the time the
        // title is changed here.
        if(activity.getSupportActionBar() != null) activity.getSupportActionBar().setTitle(getString(R.string.powers_title));
        return rootView;
    }

    /**
     * Requires powerups to be non-null. When PowerupsActivity.powerPurchased is set, selectedPosition must
     * be a valid index into the list just parsed. A new adapter is built on every call, so each
     * refresh replaces the previous one.
     */
    private void setupRecycler() {
        // After a purchase, power is pointed at the freshly parsed item at the same position, so
        // the activity holds the object from the current list and not from the previous one.
        if (PowerupsActivity.powerPurchased) {
            PowerupsActivity.power =
                    powerups.get(PowerupsActivity.selectedPosition);
        }
        binding.recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.loadingBar.setVisibility(View.VISIBLE);
        binding.swipeContainer.setOnRefreshListener(PowerupsFragment.this);
        binding.swipeContainer.setColorSchemeResources(R.color.colorAccent);
        // The adapter is built from powerups itself, so a click position indexes the same list
        // that was passed in here.
        adapter = new PowerListAdapter(powerups, context, PowerupsActivity.character);
        adapter.setListener(itemClickListener);
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down and scrolling up switch the activity's bottom sheet between two states
                if (dy > 0) {
                    activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    activity.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        // Each rebuild starts with the sheet collapsed, whatever state the last scroll left it in.
        activity.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        binding.recyclerView.setVisibility(View.VISIBLE);
        binding.loadingBar.setVisibility(View.GONE);
        binding.emptyText.setVisibility(View.GONE);
        // Stops the pull-to-refresh spinner, which onRefresh starts but never stops itself.
        binding.swipeContainer.setRefreshing(false);
        // Passes back the scrollPosition value saved on item click. This is skipped while
        // selectedPosition is negative.
        if (PowerupsActivity.selectedPosition >= 0)
            binding.recyclerView.scrollToPosition(PowerupsActivity.scrollPosition);
    }

    public void loadPowerups() {
        String jsonResponse = preferences.getParameter("jsonPowers");

        // Both "0" and "" count as no cache; "0" is what the parse-failure branch below writes.
        // Example: offline with a cached list, it is shown, dataLoaded becomes true, and
        // fetchPowerups then shows the no-connection message and resets dataLoaded to false.
        if (!connectivity.isNetworkAvailable() && !jsonResponse.equals("0") && !jsonResponse.equals("")) {

            try {
                // Parsed twice into two separate lists, one for display and clicks and one as the
                // search source.
                powerups = powerupParser.parseList(jsonResponse);
                powerupsUnfiltered = powerupParser.parseList(jsonResponse);
                dataLoaded = true;
                setupRecycler();
            }
            catch (Exception parsingError) {

                // An anonymous class declared here has loadPowerups as its enclosing method, so
                // methodName is "loadPowerups" for the report.
                String methodName = new Object() {
                }
                        .getClass()
                        .getEnclosingMethod()
                        .getName();
                crashLogger.reportError("Eccezione gestita: errore nella creazione oggetto POWERUP da dati locali.",
                        this.getClass().getName(),
                        methodName,
                        parsingError);

                // Marks the cache as empty, so the next offline load skips parsing instead of
                // failing on the same text.
                preferences.updateParameter("jsonPowers", "0");
            }
        }
        else if (!connectivity.isNetworkAvailable() && (jsonResponse.equals("0") || jsonResponse.equals("")))
            dataLoaded = true;

        // Called on every path. Online it refreshes from the server; offline it shows the
        // no-connection message and uses dataLoaded to decide whether to call loadPowerups once
        // more.
        fetchPowerups();
    }

    public void fetchPowerups() {
        if (connectivity.isNetworkAvailable()) {
            // characterId is appended with no separator: 3 adds "3". The stored base must already
            // end in whatever the endpoint expects.
            String apiCall = preferences.getParameter("powersUrl") + characterId;

            // Volley delivers both listeners on the main thread, so they can touch the views
            // directly.
            request = new StringRequest(Request.Method.GET, apiCall, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        binding.loadingBar.setVisibility(View.GONE);
                        // An empty body or "false" counts as no data: the empty text is shown, and
                        // the cache and the current list are left untouched.
                        if(!response.equals("") && !response.equals("false")) {
                            binding.emptyText.setVisibility(View.GONE);
                            // Stored before parsing, so a response that then fails to parse stays
                            // cached until the offline path resets it to "0".
                            preferences.updateParameter("jsonPowers", response);
                            powerups = powerupParser.parseList(response);
                            powerupsUnfiltered = powerupParser.parseList(response);
                            setupRecycler();
                        }
                        else
                            binding.emptyText.setVisibility(View.VISIBLE);

                    } catch (Exception callError) {

                        // Here the enclosing method is onResponse, and this.getClass() below is
                        // the anonymous listener class, not PowerupsFragment.
                        String methodName = new Object() {
                        }
                                .getClass()
                                .getEnclosingMethod()
                                .getName();
                        crashLogger.reportError("Eccezione gestita: errore interpretazione risultato chiamata CallApi",
                                this.getClass().getName(),
                                methodName,
                                callError);

                        // The retry calls fetchPowerups again, which re-reads the base URL and
                        // checks connectivity anew.
                        dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PowerupsFragment.this.fetchPowerups();
                            }
                        }, null);
                    }
                }
            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A false result means handleError did not deal with the error, so the
                            // spinner is stopped here and a retry is offered.
                            if (!dialogHelper.handleError(error)) {
                                binding.swipeContainer.setRefreshing(false);
                                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PowerupsFragment.this.fetchPowerups();
                                    }
                                }, null);
                            }
                        }
                    })
                    {
                        // The auth token is sent as a request header
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<>();
                            params.put("authToken", token);
                            return params;
                        }
                    };

            requestQueue.add(request);
        } else {
            // Offline trace: when loadPowerups has just run, dataLoaded is true and is only reset.
            // Otherwise, as from onResume or a pull-to-refresh, loadPowerups runs, sets dataLoaded
            // and calls back here once, which shows the message a second time and then resets the
            // flag.
            dialogHelper.showMessageWithIcon("", getString(R.string.login_noconnection_download), 0);
            if(!dataLoaded)
                loadPowerups();
            else
                dataLoaded = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume issues a new request, in addition to the one that onCreateView starts on
        // first display.
        fetchPowerups();
    }

    @Override
    public void onAttach(Context context) {
        // Assigned before super so the field is set from the moment of attach, ahead of
        // onCreateView.
        activity = (PowerupsActivity) getActivity();
        super.onAttach(context);
    }

    @Override
    public void onRefresh() {
        fetchPowerups();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem menuItem = menu.findItem(R.id.menuSearch);
        // The action view must be a support SearchView, or this cast throws ClassCastException.
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves the submit to the SearchView's default handling;
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Null until the first successful load, so typing before that changes nothing.
                if(powerupsUnfiltered != null){
                    final List<Powup> filteredModelList = filterPowerups(powerupsUnfiltered, s);
                    adapter.replaceItems(filteredModelList);
                }
                return true;
            }
        });
    }

    /**
     * Case-insensitive substring match on getName, using the default locale. An empty query keeps
     * every item. getName must not return null.
     */
    private static List<Powup> filterPowerups(List<Powup> models, String query) {
        // Example: the query "Sh" becomes "sh" and keeps an item named "Shield", whose lowercased
        // name contains it.
        query = query.toLowerCase();

        final List<Powup> filteredModelList = new ArrayList<>();
        for (Powup model : models) {
            final String text = model.getName();
            if (text.toLowerCase().contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    private PowerListAdapter.ItemClickListener itemClickListener = new PowerListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            PowerDetailsFragment detailsFragment = new PowerDetailsFragment();
            // The item is taken from powerups at the adapter position, and selectedPosition keeps
            // that index for the purchase restore in setupRecycler.
            PowerupsActivity.power = powerups.get(position);
            PowerupsActivity.selectedPosition = position;
            // Stores the first visible row, not the clicked one. Example: clicking row 7 while
            // rows 4 to 9 are on screen stores 4, so the rebuilt list starts at row 4 with row 7
            // still in view.
            PowerupsActivity.scrollPosition = layoutManager.findFirstVisibleItemPosition();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The name is set statically on PowerDetailsFragment so that the details view can
                // use the same transition name as the clicked row.
                PowerDetailsFragment.setTransitionName(v.getTransitionName());
                detailsFragment.setSharedElementEnterTransition(TransitionInflater.from(context).inflateTransition(android.R.transition.move));
                detailsFragment.setSharedElementReturnTransition(TransitionInflater.from(context).inflateTransition(android.R.transition.move));
                detailsFragment.setEnterTransition(new Slide());
            }

            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                transaction.addSharedElement(v, v.getTransitionName());
            }
            // add keeps this fragment's view underneath instead of replacing it, and
            // addToBackStack lets Back remove only the details fragment.
            transaction.add(R.id.main_fragment_container, detailsFragment, "PowerupDetail");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        if (requestQueue != null) {
            // Cancels every pending request in the queue
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    PowerupsFragment.this.request = new StringRequest(Request.Method.GET, "", null, null);
                    PowerupsFragment.this.request = null;
                    return true;
                }
            });
            // Volley delivers nothing for a cancelled request, so the spinner would otherwise be
            // left running.
            binding.swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // requestQueue is non-null here because onCreateView always runs initialize.
        requestQueue.stop();
    }
}
