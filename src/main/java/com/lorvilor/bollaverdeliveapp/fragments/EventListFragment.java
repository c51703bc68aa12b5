/*
 * Shows the event list in a RecyclerView, fetching pages of JSON with Volley and caching each
 * response that replaces the list under "jsonEvents" in ParameterStore. onCreateView sets up views
 * and helpers, then loadInitialData shows the cache when offline and always requests page 1.
 * Scrolling requests later pages, and swipe-to-refresh requests page 1 again. The shared
 * loadingMore flag decides whether a response rebuilds the list or is appended to it. The events
 * list is shared by the adapter, the append path and the click handler. onStop cancels pending
 * requests and onDestroyView stops the queue.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.EventActivity;
import com.lorvilor.bollaverdeliveapp.adapters.EventListAdapter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.EventModel;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.EndlessScrollListener;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Lista degli eventi
 */
public class EventListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter: a full load replaces it, appended pages grow it in place, and
     * the click listener reads it by position.
     */
    private List<EventModel> events;
    private EventListAdapter eventsAdapter;
    private ProgressBar loadingBar;
    private SwipeRefreshLayout swipeRefresh;

    //Shared objects
    private Activity activity;
    private ParameterStore prefs;
    private AppUtils connectionChecker;
    private EventModel eventParser;
    /**
     * Latest request built by requestEvents; each call overwrites it.
     */
    private StringRequest eventsRequest;
    /**
     * Read once in initViews, so this fragment keeps the token it had when its view was created.
     */
    private String authToken;
    private Context context;
    private RequestQueue requestQueue;
    private LinearLayoutManager layoutManager;
    private ErrorDialogHelper errorHelper;
    private View rootView;
    private TextView emptyView;
    private ErrorReporter crashLogger;
    /**
     * True while scrolled-in pages are being appended; false means the next response replaces the
     * list. Only the scroll listener sets it true, and loadPage(1) and onRefresh set it false.
     */
    private Boolean loadingMore = false;

    /**
     * Must run after rootView is inflated, because the view lookups go through it, and before any
     * loading, which needs prefs, the network checker and the queue.
     */
    public void initViews() {
        context = getActivity();
        activity = getActivity();
        errorHelper = new ErrorDialogHelper(context);
        prefs = new ParameterStore(context);
        connectionChecker = new AppUtils(context);
        eventParser = new EventModel();
        authToken = prefs.getParameter("token");
        // Each created view gets its own queue, which onStop cancels and onDestroyView stops.
        requestQueue = Volley.newRequestQueue(context);
        crashLogger = new ErrorReporter(context);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loadingbar);
        emptyView = (TextView) rootView.findViewById(R.id.list_noitems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_events, container, false);
        initViews();
        loadInitialData();

        // Logs a view of the events page to Answers each time the view is created.
        Answers.getInstance().logCustom(new CustomEvent("View").
                putCustomAttribute("Pagina", "Eventi"));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This runs on every full load. Each call builds a new adapter over the freshly parsed list
     * and a new scroll listener in place of the last one.
     */
    private void setupRecyclerView(){
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        loadingBar.setVisibility(View.VISIBLE);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // A new adapter is built over the current events list on every full load; appended pages
        // in requestEvents reuse this adapter.
        eventsAdapter = new EventListAdapter(events, context);
        eventsAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(eventsAdapter);
        // lo scroll infinito della lista precedente non serve piu'
        recyclerView.clearOnScrollListeners();
        // onLoadMore sets loadingMore so the response is appended, and requests the page after the
        // one the listener reports: a reported page 1 asks for page 2.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadingMore = true;
                loadPage(page+1);
            }
        });
        recyclerView.setVisibility(View.VISIBLE);
        // Once the list is in place, hide the loading bar and stop the refresh spinner.
        loadingBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    public void loadPage(int page){
        // la prima pagina sostituisce sempre la lista, anche dopo uno scroll
        if (page == 1) loadingMore = false;
        // Every page request uses a page size of 8.
        requestEvents(page, 8);
    }

    public void requestEvents(int page, int pageSize){
        // Offline, no request is made; the dialog's retry goes back through loadInitialData, and
        // its other button finishes the activity.
        if (connectionChecker.isNetworkAvailable()){
            // The URL is the stored base followed by page and page size, so page 2 with size 8
            // appends "2/8".
            String url = prefs.getParameter("listEventsUrl")+page+"/"+pageSize;
            eventsRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        // While loadingMore is false, a response replaces the whole list and
                        // rebuilds the adapter. Once a scroll sets it true, it stays true until
                        // a request for page 1 resets it, and responses are appended instead.
                        if (!loadingMore){
                            // Only responses that replace the list are cached, so the offline view
                            // shows the last list loaded that way.
                            prefs.updateParameter("jsonEvents", response);
                            events = eventParser.listFromJson(response);
                            setupRecyclerView();
                        } else {
                            // The array is parsed here only to check its length, so an empty page
                            // adds nothing; a response that is not a JSON array throws into the
                            // catch below.
                            JSONArray items = new JSONArray(response);
                            if (items.length() > 0) {
                                List<EventModel> nextEvents = eventParser.listFromJson(response);
                                events.addAll(nextEvents);
                                eventsAdapter.notifyItemInserted(events.size());
                            }
                        }
                    } catch (Exception e){
                        // Calling getEnclosingMethod on this anonymous class gives the method it
                        // is declared in, here onResponse, for the error report.
                        String methodName = new Object() {
                        }.getClass().getEnclosingMethod().getName(); //recupero il nome del metodo
                        crashLogger.reportError("Eccezione gestita: errore interpretazione risultato chiamata CallApi",
                                getClass().getName(), methodName, e);
                        // Retry reloads from page 1, replacing the list rather than retrying the
                        // page that failed.
                        errorHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadPage(1);
                            }
                        }, null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The spinner is stopped and a retry dialog shown only when handleError
                    // returns false, meaning the helper did not deal with the error itself.
                    if (!errorHelper.handleError(error)){
                        swipeRefresh.setRefreshing(false);
                        errorHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadPage(1);
                            }
                        }, null);
                    }
                }
            }){
                @Override
                public Map<String,String> getHeaders(){
                    // The session token goes in an "authToken" header on every list request.
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("authToken", authToken);
                    return params;
                }
            };
            requestQueue.add(eventsRequest);
        } else {
            errorHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadInitialData();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
        }
    }

    public void loadInitialData(){
        String localData = prefs.getParameter("jsonEvents");
        // Cached data is shown only when offline; "0" marks a cache that failed to parse and is
        // treated like an empty cache.
        if (!connectionChecker.isNetworkAvailable() && !localData.equals("0") && !localData.equals("")) {
            try{
                events = eventParser.listFromJson(localData);
                setupRecyclerView();
            } catch (Exception e){
                String methodName = new Object() {
                }.getClass().getEnclosingMethod().getName(); //recupero il nome del metodo
                crashLogger.reportError("Eccezione gestita: errore nella creazione oggetto EVENTI da dati locali",
                        getClass().getName(), methodName, e);
                // Setting the cache to "0" keeps the broken JSON from being parsed again on the
                // next offline load.
                prefs.updateParameter("jsonEvents", "0");
            }
        }
        // Runs in every case. Offline, after showing the cache, requestEvents finds no network and
        // shows its retry dialog.
        loadPage(1);
    }

    @Override
    public void onRefresh() {
        loadingMore = false;
        loadPage(1);
    }

    private EventListAdapter.OnEventClickListener itemClickListener = new EventListAdapter.OnEventClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // On Lollipop and later, the image's transition name goes to EventActivity and drives
            // a shared element transition; earlier versions pass a null name and start the
            // activity plainly.
            ImageView eventImage = (ImageView) view.findViewById(R.id.event_list_image);
            Intent intent = new Intent(context, EventActivity.class);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Event data reaches EventActivity through a static setter rather than the intent,
                // so it must be set before startActivity.
                EventActivity.setEventData(events.get(position),
                        eventImage.getDrawable(), eventImage.getTransitionName());
            } else {
                EventActivity.setEventData(events.get(position), eventImage.getDrawable(), null);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The clicked row view is paired with the image's transition name as the shared
                // element.
                Pair<View, String> elementTransitionImage = Pair.create(view, eventImage.getTransitionName());
                ActivityOptionsCompat transitionOpts = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), elementTransitionImage);
                startActivity(intent, transitionOpts.toBundle());
            } else {
                startActivity(intent);
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        if (requestQueue!=null){
            // The filter accepts every request, so all pending requests on this queue are
            // cancelled and Volley delivers none of their responses.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    eventsRequest = new StringRequest(Request.Method.GET, "", null, null);
                    eventsRequest = null;
                    return true;
                }
            });
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping ends the queue's dispatcher threads; initViews builds a new queue when the view
        // is created again.
        requestQueue.stop();
    }
}
