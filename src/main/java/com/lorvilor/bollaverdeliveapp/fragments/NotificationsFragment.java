/*
 * Shows the user's notifications in a paged, swipe-to-refresh list of 15 per page, loaded from the
 * server with the "jsonNotifications" cache as an offline fallback. Each onResume shows the cache
 * when offline and then requests page 1. A non-empty first-page response replaces the list and the
 * cache and then posts to the server to mark the notifications read. Later pages, requested by the
 * scroll listener, are appended, and loadingMore chooses between the two paths. Tapping a row
 * shows its note in a dialog, and a long press highlights the row and asks for confirmation in a
 * two-button dialog.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.adapters.NotificationListAdapter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.NotificationModel;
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
 * Registered as its own refresh listener only in setupList, so a pull-down before a list is set up
 * triggers no load.
 */
public class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private Activity activity;
    private View rootView;
    private AppUtils networkChecker;
    private ErrorDialogHelper dialogHelper;
    private ParameterStore preferences;
    /**
     * codBV is read once in initViews and used by markAsRead, while fetchNotifications reads it
     * from preferences again on each call.
     */
    private String authToken, codBV;
    private ErrorReporter logger;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private RequestQueue requestQueue;
    /**
     * Holds whichever request was created last, page fetch or read-mark POST.
     */
    private StringRequest request;
    private NotificationListAdapter adapter;
    private NotificationModel notificationParser;
    private List<NotificationModel> notifications;
    private LinearLayoutManager layoutManager;
    /**
     * False makes the next non-empty response replace the list and the cache and send the read
     * mark; true appends. The scroll callback sets it; onRefresh and every page-1 request clear
     * it, and onResume reaches the clearing through loadNextPage(1).
     */
    private Boolean loadingMore = false;

    /**
     * Shows the title read from the tapped row's view and its note converted from markup;
     * String.valueOf on the Spanned yields plain text.
     */
    private NotificationListAdapter.OnNotificationClickListener itemClickListener = new NotificationListAdapter.OnNotificationClickListener(){
        @Override
        public void onItemClick(final View view, final int position) {
            TextView mTitle = (TextView) view.findViewById(R.id.notification_list_title);
            dialogHelper.showMessageWithIcon(mTitle.getText().toString(), String.valueOf(ErrorDialogHelper.toSpanned(notifications.get(position).getNote())), 0);
        }
    };

    /**
     * Long press: the row turns light red while the two-button dialog is up, and the second button
     * puts a transparent background back.
     */
    private NotificationListAdapter.OnNotificationLongClickListener deleteClickListener = new NotificationListAdapter.OnNotificationLongClickListener(){
        @Override
        public void onItemLongClick(final View view, final int position) {

            //Evidenzio elemento selezionato
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.lightRed));

            //Preparo dialog
            final String title = "Elimina";
            final String message = "Vuoi eliminare il messaggio selezionato?";
            final String btn1 = "Elimina";
            final String btn2= "Annulla";

            dialogHelper.showTwoButtonDialog(title,
                    message,
                    0,
                    btn1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            Toast.makeText(context,"Elemento eliminato", Toast.LENGTH_SHORT).show();

                        }
                    },
                    btn2,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Transparent replaces whatever background the row had before the
                            // highlight.
                            view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                        }
                    });
        }
    };

    /**
     * Must run after rootView is inflated, since every view lookup goes through it; each call
     * makes a new RequestQueue.
     */
    public void initViews(){
        // Inizializzo riferimenti
        context = getActivity();
        activity = getActivity();

        dialogHelper = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        networkChecker = new AppUtils(context);

        // Token and codBV stay fixed for the life of this view; later preference changes take
        // effect only after the view is recreated.
        authToken = preferences.getParameter("token");
        codBV = preferences.getParameter("codBV");
        requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
        notificationParser = new NotificationModel();

        // Swipe Refresh Layout
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingbar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        initViews();

        Answers.getInstance().logCustom(new CustomEvent("View").putCustomAttribute("Pagina", "Notifiche"));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen requests page 1 again whenever the
        // network is up.
        loadCachedNotifications();
    }

    @Override
    public void onRefresh() {
        // Goes straight to the server, skipping the cache check that onResume makes.
        loadingMore = false;
        loadNextPage(1);
    }

    /**
     * Builds a new layout manager and adapter on each first load, and swaps the old scroll
     * listener for one bound to the new layout manager, so the list restarts from the top.
     */
    private void setupList(){


        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        adapter = new NotificationListAdapter(notifications, context);

        //Imposto Listener
        adapter.setOnItemLongClickListener(deleteClickListener);
        adapter.setOnItemClickListener(itemClickListener);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // lo scroll infinito della lista precedente non serve piu'
        recyclerView.clearOnScrollListeners();
        //Define endless scroll
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                loadingMore = true;
                // The callback's page plus one is requested, e.g. page 1 fetches page 2;
                // loadingMore must already be true when the response arrives so it is appended.
                loadNextPage(page + 1); // Effettua la richiesta
            }
        });

        //Imposto view visibili
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Shows the cache only when offline and it holds something other than "" or "0", then always
     * asks for page 1; offline, that request only shows the no-connection notice.
     */
    public void loadCachedNotifications() {
        String result = preferences.getParameter("jsonNotifications");
        if(!networkChecker.isNetworkAvailable() && !result.equals("0") && !result.equals("")) {
            try {
                notifications = notificationParser.listFromJson(result);
                setupList();
            } catch (Exception e) {
                // Logs "loadCachedNotifications", the method enclosing the anonymous class.
                String logActionName = new Object() { }.getClass().getEnclosingMethod().getName();
                logger.reportError("Eccezione gestita: errore nella creazione oggetto NOTIFICHE da dati locali", getClass().getName(), logActionName, e);
                // The "0" marker makes the next call skip this cache instead of failing on it
                // again.
                preferences.updateParameter("jsonNotifications", "0");
            }
        }

        loadNextPage(1);
    }

    public void loadNextPage(int page) {
        // la prima pagina sostituisce sempre la lista, anche dopo uno scroll
        if (page == 1) loadingMore = false;
        int pageSize = 15;

        fetchNotifications(page, pageSize);
    }

    public void fetchNotifications(int page, int num) {

        if (networkChecker.isNetworkAvailable()) {

            // e.g. page 2 gives <notificationsUrl><codBV>/2/15.
            String url = preferences.getParameter("notificationsUrl") + preferences.getParameter("codBV");
            url = url + "/" + page + "/" + num;

            request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        //Blocco eccezione risultato vuoto o "false"
                        if(!result.equals("") && !result.equals("false")){
                            //Se primo caricamento
                            if (loadingMore ==false) {
                                // Empty and "false" bodies were filtered above, so they never
                                // overwrite the cache or clear the list on screen.
                                preferences.updateParameter("jsonNotifications", result);

                                //Creo lista notifiche
                                notifications = notificationParser.listFromJson(result);
                                setupList();
                                // The read mark is sent only after a first-page load; later pages
                                // are appended without it.
                                markAsRead();
                            } else {
                                //Secondo caricamento (pagine successive)
                                if(new JSONArray(result).length() > 0)
                                {
                                    // Reached only for a non-empty array; since "" and "false"
                                    // were filtered earlier, any other body that is not an array
                                    // throws and ends in the retry dialog.
                                    List<NotificationModel> tempList = notificationParser.listFromJson(result);
                                    notifications.addAll(tempList);
                                    adapter.notifyItemInserted(notifications.size() - 1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        String logActionName = new Object() { }.getClass().getEnclosingMethod().getName();
                        logger.reportError("Eccezione gestita: errore interpretazione risultato chiamata CallApi", getClass().getName(), logActionName, e);

                        // Retry asks for page 1, so a failed later page leads to a full reload.
                        dialogHelper.showRetryDialog(requestQueue,
                                new DialogInterface.OnClickListener() {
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
                        //Interrompo refresh
                        swipeRefresh.setRefreshing(false);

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
            // The cache is read only by loadCachedNotifications, so an offline refresh leaves the
            // current list as it is.
            dialogHelper.showMessageWithIcon("", getString(R.string.login_noconnection_download), 0);
        }
    }

    /**
     * Posts to the notifications URL plus codBV, with no page path and no form parameters; both
     * the response and any error are ignored, so a failed mark shows nothing.
     */
    private void markAsRead() {

        //Segno i messaggi come "Letto"
        String url = preferences.getParameter("notificationsUrl") + codBV;

        request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}

        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("authToken", authToken);
                return headers;
            }

        };

        requestQueue.add(request);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancel volley requests
        if (requestQueue != null) {
            // A filter that returns true matches every request, so all of them are cancelled when
            // the fragment stops, including a pending read mark.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    NotificationsFragment.this.request = new StringRequest(Request.Method.GET, "", null, null);
                    NotificationsFragment.this.request = null;
                    return true;
                }
            });

            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initViews builds a fresh queue for the next view, so this one is not reused.
        requestQueue.stop();
    }
}
