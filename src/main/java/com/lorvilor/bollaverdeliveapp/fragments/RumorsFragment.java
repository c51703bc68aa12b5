/*
 * Shows a paged list of rumors in a RecyclerView, fetched with Volley from a URL kept in
 * ParameterStore and sent with the stored token as an authToken header. onCreateView inflates the
 * layout and runs initialize, then loadRumors shows the cached JSON when offline and always asks
 * for page 1. A page-1 response is cached under jsonRumors and rebuilds the adapter through
 * setupRecyclerView. Later pages, asked for by the endless scroll listener, are appended to the
 * same list. The loadingMore flag, shared by loadPage, onRefresh, the scroll listener and the
 * response handler, picks between these two paths.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.RumorActivity;
import com.lorvilor.bollaverdeliveapp.adapters.RumorListAdapter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.Rumor;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;
import com.lorvilor.bollaverdeliveapp.utils.EndlessScrollListener;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RumorsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private Activity activity;
    private ErrorReporter logger;
    private View rootView;
    private StringRequest listRequest;
    private AppUtils connectionHelper;
    private ParameterStore preferences;
    private ErrorDialogHelper dialogs;
    private RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    private RumorListAdapter adapter;
    /**
     * Used only for its parseList method, which turns a JSON string into a list of Rumor objects.
     */
    private Rumor rumorParser;
    /**
     * Backing list handed to the adapter; later pages are appended to it in place, and item clicks
     * read from it by position.
     */
    private List<Rumor> rumors;
    private LinearLayoutManager layoutManager;
    private String token;
    /**
     * True after the scroll listener asks for more, false again as soon as page 1 is requested.
     */
    private Boolean loadingMore = false;

    /**
     * Must run after rootView is inflated, because it looks up the RecyclerView and ProgressBar
     * inside it.
     */
    public void initialize() {
        context = getActivity();
        activity = getActivity();
        dialogs = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        connectionHelper = new AppUtils(context);
        rumorParser = new Rumor();
        token = preferences.getParameter("token");
        // Each call builds a new queue; onDestroyView stops it, and the next onCreateView builds
        // another through this method.
        requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loadingbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_rumors, container, false);
        initialize();
        loadRumors();
        Answers.getInstance().logCustom(new CustomEvent("View")
                .putCustomAttribute("Pagina", "Dicerie"));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void loadRumors() {
        // The values "0" and "" both mean there is no usable cache; "0" is also written below when
        // a cached list fails to parse.
        String json = preferences.getParameter("jsonRumors");

        // Offline: show the cached list, if any
        if (!connectionHelper.isNetworkAvailable()) {
            if (!json.equals("0") && !json.equals("")) {
                try {
                    rumors = rumorParser.parseList(json);
                    setupRecyclerView();
                } catch (Exception e) {
                    String nomeMetodo = new Object() {
                    }.getClass().getEnclosingMethod().getName();
                    logger.reportError("Eccezione gestita: errore nella creazione oggetto DICERIE da dati locali",
                            getClass().getName(), nomeMetodo, e);
                    // Resetting the cache means a broken list is not parsed again on the next
                    // offline start.
                    preferences.updateParameter("jsonRumors", "0");
                }
            }
        }

        // Runs online and offline alike; when offline, fetchPage puts a retry dialog over whatever
        // cached list was just shown.
        loadPage(1);
    }

    /**
     * Each call builds a new layout manager, adapter and EndlessScrollListener for the current
     * rumors list, so every page-1 response starts a fresh list.
     */
    public void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        loadingBar.setVisibility(View.VISIBLE);

        // The refresh layout is looked up here, not in initialize, so it stays null until the
        // first list is shown; the error listener and onStop check for that.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        adapter = new RumorListAdapter(rumors, context);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // lo scroll infinito della lista precedente non serve piu'
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Responses are appended from here on, not used to replace the list, until
                // a request for page 1 clears the flag.
                loadingMore = true;
                // Asks for the page after the one the listener reports, for example a report of
                // page 1 leads to fetchPage(2, 10).
                loadPage(page + 1);
            }
        });

        recyclerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        // Ends the spinner started by a swipe refresh once the new list is in place.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // loadPage(1) clears the flag as well; clearing it here also covers the time before the
        // call.
        loadingMore = false;
        loadPage(1);
    }

    /**
     * Every page holds 10 records.
     */
    public void loadPage(int page) {
        // la prima pagina sostituisce sempre la lista, anche dopo uno scroll
        if (page == 1) loadingMore = false;
        fetchPage(page, 10);
    }

    public void fetchPage(int pagNumber, int recordsForPage) {

        if (connectionHelper.isNetworkAvailable()) {
            // The page number and page size are added to the stored base URL, so page 3 asks for
            // the stored value followed by "3/10".
            String url = preferences.getParameter("listRumorsUrl") + pagNumber + "/" + recordsForPage;

            listRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        // Page 1 replaces the cache and the whole list; any other page only adds
                        // to it.
                        if (!loadingMore) {
                            preferences.updateParameter("jsonRumors", response);
                            rumors = rumorParser.parseList(response);
                            setupRecyclerView();
                        } else {
                            // An empty page leaves the list and adapter untouched. A response that
                            // is not a JSON array makes JSONArray throw, and that ends in the
                            // catch below.
                            if (new JSONArray(response).length() > 0) {
                                List<Rumor> rumors_parsed = rumorParser.parseList(response);
                                rumors.addAll(rumors_parsed);
                                adapter.notifyItemInserted(rumors.size());
                            }
                        }

                    } catch (Exception e) {
                        // The anonymous class is declared inside onResponse, so
                        // getEnclosingMethod().getName() yields "onResponse" for the report.
                        String nomeMetodo = new Object() {
                        }.getClass().getEnclosingMethod().getName();
                        logger.reportError("Eccezione gestita: errore interpretazione risultato chiamata CallApi",
                                getClass().getName(), nomeMetodo, e);
                        // Retrying goes through loadPage(1), so a failed append becomes a full
                        // reload.
                        dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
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
                    // Only when handleError returns false does this fragment stop the refresh
                    // spinner and offer a page-1 retry.
                    if (!dialogs.handleError(error)) {
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                        dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadPage(1);
                            }
                        }, null);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // The token is the value read once in initialize.
                    headers.put("authToken", token);
                    return headers;
                }
            };

            requestQueue.add(listRequest);

        } else {
            // Without a network, the retry button reruns loadRumors, which shows the cache and
            // checks again. The second button closes the host activity.
            dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loadRumors();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
        }
    }

    private RumorListAdapter.ItemClickListener itemClickListener = new RumorListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The read marker is changed on the clicked row right away, before the detail screen
            // opens.
            AwsomeTextView readed = (AwsomeTextView) view.findViewById(R.id.rumor_list_readed);
            readed.setText(getString(R.string.fa_commenting_o));

            Intent intent = new Intent(context, RumorActivity.class);
            // The rumor's code and title reach RumorActivity through its static setter, not
            // through intent extras.
            RumorActivity.setRumorArgs(String.valueOf(rumors.get(position).getCodRumor()),
                    rumors.get(position).getTitle());
            startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // The filter returns true for every request, so all pending requests on this queue are
        // cancelled.
        if (requestQueue != null) {
            // Cancel every pending request
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {

                    listRequest = new StringRequest(Request.Method.GET, "", null, null);
                    listRequest = null;

                    return true;
                }
            });

            // A cancelled request never calls its listeners, so the spinner is stopped here
            // instead.
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }
}
