/*
 * Shows the paged list of summaries, pulling pages of 10 from the server and caching only the
 * first page as JSON for offline use. loadSummaries shows the cache when offline and then always
 * asks for page 1. A page-1 reply replaces the list and rebuilds the adapter through setupList,
 * while later pages, requested by the endless scroll listener with loadingMore set, are appended.
 * Pull-to-refresh and every retry start again from page 1. Tapping a row marks its icon as read
 * and opens SummaryActivity, handing it the summary and its image, plus a shared-element
 * transition from Lollipop on.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.SummaryActivity;
import com.lorvilor.bollaverdeliveapp.adapters.SummaryAdapter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.LiveEvent;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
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

public class SummariesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private Context context;
    private ParameterStore preferences;
    private AppUtils connectionUtils;
    private RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SummaryAdapter adapter;
    private StringRequest summariesRequest;
    private ErrorDialogHelper dialogUtils;
    private ErrorReporter logger;
    private Activity activity;
    /**
     * False while page 1 is loading and true for later pages; fetchSummaries reads it to decide
     * between replacing and appending.
     */
    private Boolean loadingMore = false;
    /**
     * Marks that an offline pass already read the cache, so the next offline fetch clears it
     * instead of calling loadSummaries again.
     */
    private Boolean usingLocalData = false;

    private String authToken;
    private View rootView;
    /**
     * Backs the adapter: page 1 or the cache replaces it, and later pages are added to its end.
     */
    private List<LiveEvent> summaries;
    private LiveEvent summaryParser;

    /**
     * Rebuilds the layout manager, adapter and endless-scroll listener from summaries each time
     * page 1 or the cache is shown.
     */
    private void setupList() {

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        progressBar.setVisibility(View.VISIBLE);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        adapter = new SummaryAdapter(summaries, context);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        // lo scroll infinito della lista precedente non serve piu'
        recyclerView.clearOnScrollListeners();
        // a fine lista carico la pagina successiva
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // loadingMore makes the coming reply append rather than replace, and the page
                // passed by the listener is requested one higher.
                loadingMore = true;
                loadSummaryPage(page+1);
            }
        });

        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Must run after rootView is inflated, since it looks up views there; each call creates a new
     * request queue, which onDestroyView stops.
     */
    public void initServices() {
        context = getActivity();
        activity = getActivity();
        dialogUtils = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        connectionUtils = new AppUtils(context);
        summaryParser = new LiveEvent();
        authToken = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingbar);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_summaries, container, false);
        initServices();

        // faccio partire il caricamento dei dati sull'adapter; se non ci sono connessioni, verranno caricati solo i dati
        // in memoria
        loadSummaries();

        // Logs a "View" analytics event for this page each time the view is created.
        Answers.getInstance().logCustom(new CustomEvent("View")
                .putCustomAttribute("Pagina", "Riepiloghi"));

        return rootView;
    }

    /**
     * Offline with a usable cache (neither "" nor "0"), shows it, and a parse failure reports the
     * error and marks the cache "0". Offline, usingLocalData is also set, so the page-1 fetch that
     * follows shows the notice once and clears the flag instead of coming back here.
     */
    public void loadSummaries() {
        // carico i riepiloghi salvati dai dati senza connessione
        String localJson = preferences.getParameter("jsonSummaries");
        if (!connectionUtils.isNetworkAvailable() && !localJson.equals("0") && !localJson.equals("")) {

            try {
                summaries = summaryParser.parseList(localJson);
                setupList();
            } catch (Exception e) {
                final String methodName = new Object() {
                }.getClass().getEnclosingMethod().getName();
                logger.reportError("Eccezione gestita: errore nella creazione oggetto da dati locali", this.getClass().getName(), methodName, e);
                preferences.updateParameter("jsonSummaries", "0");
            }
        }
        // senza rete i dati locali sono gia' stati letti: evito di rileggerli all'infinito
        if (!connectionUtils.isNetworkAvailable()) usingLocalData = true;
        loadSummaryPage(1);     // leggo i riepiloghi dal server
    }

    // manage paging
    public void loadSummaryPage(int pageNumber) {
        // la prima pagina sostituisce sempre la lista, anche dopo uno scroll
        if (pageNumber == 1) loadingMore = false;
        int pageSize = 10;
        fetchSummaries(pageNumber, pageSize);

    }

    /**
     * Online, sends a GET for one page with the token header; offline, shows a notice and falls
     * back to the cache at most once per cycle.
     */
    public void fetchSummaries(final int page, final int pageSize) {

        if (connectionUtils.isNetworkAvailable()) {
            // Page and size become the last two URL segments, e.g. page 3 requests
            // listSummariesUrl + "3/10".
            String urlString = preferences.getParameter("listSummariesUrl") + page + "/" + pageSize;
            summariesRequest = new StringRequest(Request.Method.GET, urlString,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // salvo i dati dei riepiloghi ricevuti
                                if (!response.equals("") & !response.equals("false")) {
                                    // loadingMore separates the first page, which replaces the
                                    // cache and rebuilds the list, from later pages, which are
                                    // appended. A request for page 1 sets it back to false.
                                    if (!loadingMore) {
                                        preferences.updateParameter("jsonSummaries", response);
                                        summaries = summaryParser.parseList(response);
                                        setupList();
                                    } else {
                                        // Later pages are not cached; a reply that parses to an
                                        // empty JSON array adds nothing and leaves the list as it
                                        // is.
                                        if (new JSONArray(response).length() > 0) {
                                            List<LiveEvent> morePosts = summaryParser.parseList(response);
                                            summaries.addAll(morePosts);
                                            adapter.notifyItemInserted(summaries.size()-1);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                final String methodName = new Object() {
                                }.getClass().getEnclosingMethod().getName();
                                logger.reportError("Eccezione gestita: errore interpretazione risultato chiamata CallApi", this.getClass().getName(), methodName, e);
                                // Both retry paths restart from page 1, which clears loadingMore
                                // and rebuilds the list.
                                dialogUtils.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadSummaryPage(1);
                                    }
                                }, null);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // If handleError did not deal with the error, the spinner is stopped and a
                    // page-1 retry is offered.
                    if (!dialogUtils.handleError(error)) {
                        swipeRefreshLayout.setRefreshing(false);
                        dialogUtils.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadSummaryPage(1);
                            }
                        }, null);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {           // passaggio di parametri all'api
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authToken", authToken);
                    return params;
                }
            };
            requestQueue.add(summariesRequest);
        } else {
            // network non attiva
            dialogUtils.showMessageWithIcon("",getString(R.string.login_noconnection_download), 0);
            if (!usingLocalData) loadSummaries();    // leggo i riepiloghi dai dati in memoria
            else usingLocalData = false;
        }
    }

    // listener del click sull'item di un riepilogo
    private SummaryAdapter.OnItemClickListener itemClickListener = new SummaryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ImageView listImage = (ImageView) view.findViewById(R.id.summary_list_image);
            AwsomeTextView readed = (AwsomeTextView) view.findViewById(R.id.summary_list_readed);
            // The read icon is switched on the tapped row itself before the detail screen opens.
            readed.setText(getString(R.string.fa_comment_o));

            Intent intent = new Intent(context, SummaryActivity.class);
            // passo all'activity i dati dell'icona su cui ho cliccato
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) SummaryActivity.setSummaryArgs(summaries.get(position), listImage.getDrawable(), listImage.getTransitionName());
            else SummaryActivity.setSummaryArgs(summaries.get(position), listImage.getDrawable(), null);

            // From Lollipop on, the whole row is shared under the image's transition name, the
            // same name handed to SummaryActivity above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Pair<View, String> pair = Pair
                        .create(view, listImage.getTransitionName());
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(), pair);
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        }
    };

    @Override
    public void onRefresh() {
        loadingMore = false;
        loadSummaryPage(1);

    }

    @Override
    public void onStop() {
        super.onStop();
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    summariesRequest = new StringRequest(Request.Method.GET,"",null,null);
                    summariesRequest = null;
                    return true;
                }
            });
            // Cancelled requests never reach their listeners, so the refresh spinner is stopped
            // here.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue created by initServices for this view; the next onCreateView creates a
        // fresh one.
        requestQueue.stop();
    }
}
