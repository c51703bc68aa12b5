/*
 * Shows news items in a paged, swipe-to-refresh list, filled first from the "jsonNews" cache and
 * then from the server in pages of six. onCreateView shows any cached list and requests page 1.
 * That response replaces the list and the cache, while pages triggered by scrolling are appended.
 * loadingMore chooses between the two; the scroll callback sets it, and page-1 requests, onRefresh
 * and onResume clear it. Offline, fetchNews shows a notice and reloads the cache with
 * usingLocalData set, so it does not fetch again. Tapping an item hands it and its image to
 * NewsActivity and opens it, with a shared-element transition on Lollipop and later.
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
import com.lorvilor.bollaverdeliveapp.activities.NewsActivity;
import com.lorvilor.bollaverdeliveapp.adapters.NewsListAdapter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.NewsModel;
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
 * swipeRefresh and its refresh listener are set only in setupList, which is why the error listener
 * and onStop check swipeRefresh for null.
 */
public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private Activity activity;
    private View rootView;
    private AppUtils networkChecker;
    private ErrorDialogHelper dialogHelper;
    private ParameterStore preferences;
    private String authToken;
    private ErrorReporter logger;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private NewsListAdapter adapter;
    private RequestQueue requestQueue;
    private StringRequest request;
    private List<NewsModel> news;
    private NewsModel newsParser;
    /**
     * Replaced by a new instance on each setupList; the endless-scroll listener added there is
     * bound to the instance current at that time.
     */
    private LinearLayoutManager layoutManager;

    /**
     * False makes the next response replace the list and the cache; true appends. onResume only
     * clears it and, unlike the other lists, does not fetch.
     */
    private Boolean loadingMore = false;
    // senza rete la cache e' gia' stata letta: evito di richiedere di nuovo la prima pagina
    private Boolean usingLocalData = false;

    /**
     * NewsActivity receives the item, the image drawable and the transition name through static
     * setNewsData, called before startActivity.
     */
    private NewsListAdapter.OnNewsClickListener itemClickListener = new NewsListAdapter.OnNewsClickListener() {
        @Override
        public void onItemClick(final View view, final int position) {

            ImageView image = (ImageView) view.findViewById(R.id.news_list_image);

            //Messaggio pagina successiva
            Intent newsDetail = new Intent(context, NewsActivity.class);

            //Passo immagine e news a Activity
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //Nuove versioni Android supportano transazioni animate
                NewsActivity.setNewsData(news.get(position), image.getDrawable(), image.getTransitionName());
            } else {
                // View.getTransitionName exists only from Lollipop on, so older versions pass
                // null.
                NewsActivity.setNewsData(news.get(position), image.getDrawable(), null);
            }

            //Avvio transazione
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // The shared element is the whole tapped row, tagged with the image's transition
                // name, the same name handed to NewsActivity above.
                Pair<View, String> namePair =
                        Pair.create(view, image.getTransitionName());

                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), namePair);

                startActivity(newsDetail, options.toBundle());
            } else {
                startActivity(newsDetail);
            }
        }
    };

    /**
     * Unlike the other list fragments, swipeRefresh and the layout manager are not set here but in
     * setupList.
     */
    public void initViews() {

        // Inizializzo riferimenti
        context = getActivity();
        activity = getActivity();

        dialogHelper = new ErrorDialogHelper(context);

        preferences = new ParameterStore(context);
        networkChecker = new AppUtils(context);
        newsParser = new NewsModel();

        authToken = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);

        logger = new ErrorReporter(context);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_recycler);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        initViews();
        // Runs once per view creation and is this fragment's only automatic page-1 request; it
        // shows the cached list at once, network or not.
        loadCachedNews();

        Answers.getInstance().logCustom(new CustomEvent("View").putCustomAttribute("Pagina", "News"));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing loadingMore on resume makes the next response a first load, which replaces the
        // list.
        loadingMore = false;
    }

    /**
     * Shows the cached list whenever it is neither "" nor the "0" marker. It then asks for page 1
     * unless usingLocalData says the call came from the offline branch of fetchNews.
     */
    public void loadCachedNews() {
        String result = preferences.getParameter("jsonNews");

        //Se caricamento precedente OK faccio setup lista con dati cached
        if(!result.equals("0") && !result.equals("")) {
            try {
                news = newsParser.listFromJson(result);
                setupList();
                // niente scroll infinito sulla cache: la prima pagina dal server la sostituisce
                recyclerView.clearOnScrollListeners();
            } catch (Exception e) {
                // Logs "loadCachedNews" as the action name, taken from the method that encloses
                // the anonymous class.
                String logActionName = new Object() { }.getClass().getEnclosingMethod().getName();
                logger.reportError("Eccezione gestita: errore nella creazione oggetto NEWS da dati locali", getClass().getName(), logActionName, e);
                // The "0" marker makes later calls skip this cache instead of failing on it again.
                preferences.updateParameter("jsonNews", "0");
            }
        }

        if (!usingLocalData) loadNextPage(1);
    }

    /**
     * Called for each first load, cached or from the server: a new layout manager and adapter are
     * built, so the list restarts from the top.
     */
    public void setupList() {

        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The progress bar is shown here and hidden again at the end of this same call.
        progressBar.setVisibility(View.VISIBLE);

        // Looked up here, so swipeRefresh stays null until the first setupList.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        adapter = new NewsListAdapter(news, context);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        // lo scroll infinito della lista precedente non serve piu'
        recyclerView.clearOnScrollListeners();
        //Define endless scroll
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                loadingMore = true;
                // The callback's page plus one is requested, e.g. page 1 fetches page 2 with six
                // items.
                loadNextPage(page + 1); // Effettua la richiesta
            }
        });

        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Unlike onCreateView, a refresh skips the cache and goes straight to the server.
        loadingMore = false;
        loadNextPage(1);
    }

    /**
     * Every news request passes through here with six items per page; page 1 is a first load
     * whoever set loadingMore.
     */
    public void loadNextPage(int page) {
        // la prima pagina sostituisce sempre la lista, anche dopo uno scroll
        if (page == 1) loadingMore = false;
        int pageSize = 6;

        fetchNews(page, pageSize);
    }

    public void fetchNews(int page, int num) {

        if (networkChecker.isNetworkAvailable()) {

            String url = preferences.getParameter("listNewsUrl");
            // No separator is added before the page, so the page number follows listNewsUrl
            // directly, e.g. page 3 gives <listNewsUrl>3/6.
            url = url + page + "/" + num;

            request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        //Se primo caricamento
                        if (loadingMore == false) {
                            // The body is cached before parsing, so a body that fails here is
                            // stored too and goes through the catch in loadCachedNews on the next
                            // view, which marks it "0".
                            preferences.updateParameter("jsonNews", result);

                            news = newsParser.listFromJson(result);
                            setupList();
                        } else {
                            //Secondo caricamento (pagine successive)
                            if(new JSONArray(result).length() > 0)
                            {
                                // Reached only for a non-empty JSON array; a body that is not an
                                // array, such as "false", makes the JSONArray constructor throw
                                // and ends in the retry dialog below.
                                List<NewsModel> tempList = newsParser.listFromJson(result);
                                news.addAll(tempList);
                                adapter.notifyItemInserted(news.size() - 1);
                            }
                        }
                    } catch (Exception e) {
                        String logActionName = new Object() { }.getClass().getEnclosingMethod().getName();
                        logger.reportError("Eccezione gestita: errore interpretazione risultato chiamata CallApi", getClass().getName(), logActionName, e);

                        // Retry restarts from page 1, replacing the list instead of repeating the
                        // failed page.
                        dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        loadNextPage(1);    //Caricamento prima pagina
                                    }
                                },
                                null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only when handleError returns false is the spinner stopped and a page-1
                    // retry offered.
                    if (!dialogHelper.handleError(error)) {

                        if(swipeRefresh != null) swipeRefresh.setRefreshing(false);

                        //Visualizzo messaggio
                        dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        loadNextPage(1);    //Caricamento prima pagina
                                    }
                                },
                                null);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("authToken", authToken);
                    return headers;
                }
            };

            requestQueue.add(request);
        } else {
            dialogHelper.showMessageWithIcon("", getString(R.string.login_noconnection_download), 0);

            // usingLocalData makes loadCachedNews show the cache without calling loadNextPage,
            // which would lead straight back here; clearing it afterwards lets later loads use the
            // network.
            usingLocalData = true;
            loadCachedNews();
            usingLocalData = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancel volley requests
        if (requestQueue != null) {
            // A filter that returns true matches every request, so all queued news requests are
            // cancelled when the fragment stops.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    NewsFragment.this.request = new StringRequest(Request.Method.GET, "", null, null);
                    NewsFragment.this.request = null;
                    return true;
                }
            });

            if(swipeRefresh != null) swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue is not reused; initViews makes a new one for the next view.
        requestQueue.stop();
    }
}
