/*
 * Shows the user's messages in a paged, swipe-to-refresh list that is filled from a server
 * endpoint, with the "jsonMessages" cache as an offline copy of the first page. onResume and
 * onRefresh request page 1, and that response replaces both the list and the cache. The scroll
 * listener requests further pages of 15, and those responses are appended. The loadingMore flag is
 * shared by the scroll callback, loadNextPage and the response listener, and it decides between
 * replacing and appending, so it must be set before each request is queued. Offline, the cached
 * JSON is parsed instead, and usingLocalData stops loadMessages and fetchMessages from calling
 * each other again. Tapping a row shows the message and posts its code to the server so the row's
 * icon can switch to an opened envelope.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.adapters.MessageListAdapter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.MessageModel;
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

/**
 * Registered as its own SwipeRefreshLayout listener only in setupList, so a pull-down before the
 * first list is built triggers no load.
 */
public class MessagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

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
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private TextView emptyText;
    /**
     * Created anew in initViews for each view, emptied in onStop and stopped in onDestroyView;
     * every request of this fragment, page fetches and row-tap posts alike, goes through it.
     */
    private RequestQueue requestQueue;
    /**
     * Set by the row-tap POST; page requests are kept in a local variable instead.
     */
    private StringRequest request;
    private MessageListAdapter adapter;
    /**
     * Used here only for listFromJson, which turns a JSON string into a list of models.
     */
    private MessageModel messageParser;
    /**
     * Replaced by each first-load response or cache parse and extended in place by later pages;
     * adapter positions index into it.
     */
    private List<MessageModel> messages;
    /**
     * False means the next response is a first load that replaces the list and the cache. True
     * means it is a later page to append. Scrolling sets it; a request for page 1 (refresh,
     * resume, retry) clears it.
     */
    private Boolean loadingMore = false;
    // senza rete la cache e' gia' stata letta: evito di richiedere di nuovo la prima pagina
    private Boolean usingLocalData = false;

    /**
     * Handles a row tap: shows the subject read from the row view and the body converted from
     * markup, then posts the message's progressive number and, on a successful answer, swaps that
     * row's icon to the open-envelope glyph.
     */
    private MessageListAdapter.OnMessageClickListener itemClickListener = new MessageListAdapter.OnMessageClickListener(){
        @Override
        public void onItemClick(final View view, final int position) {
            TextView mSubject = (TextView) view.findViewById(R.id.message_list_subject);
            // toSpanned gives a Spanned and toString drops its spans, so the dialog body is plain
            // text.
            dialogHelper.showMessageWithIcon(mSubject.getText().toString(), ErrorDialogHelper.toSpanned(messages.get(position).getMessage()).toString(), 0);

            String url = preferences.getParameter("messagesUrl");

            // The POST goes to the bare messagesUrl, without the codBV suffix or page path; the
            // message is identified only by the codMsg form parameter.
            request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    //Segno messaggio come "Letto"
                    AwsomeTextView bookmarkIcon = (AwsomeTextView) view.findViewById(R.id.message_list_readed);
                    bookmarkIcon.setText(context.getString(R.string.fa_envelope_open_o));

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors go to handleError alone: the icon is left unchanged and no retry is
                    // offered.
                    dialogHelper.handleError(error);
                }
            }) {
                // Sends the token read once in initViews; a token changed later in preferences is
                // used only after the view is recreated.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("authToken", authToken);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    // position is the one captured at tap time, e.g. a message whose progressive
                    // is 42 is posted as codMsg=42.
                    params.put("codMsg",String.valueOf(messages.get(position).getProgressive()));

                    return params;
                }
            };
            requestQueue.add(request);

        }
    };

    /**
     * Must run after rootView is inflated, since every view lookup goes through it; it also builds
     * a fresh RequestQueue, so each new view gets its own queue.
     */
    public void initViews() {
        // Inizializzo riferimenti
        context = getActivity();
        activity = getActivity();

        dialogHelper = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        networkChecker = new AppUtils(context);
        authToken = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
        messageParser = new MessageModel();

        // Swipe Refresh Layout
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingbar);
        emptyText = (TextView) rootView.findViewById(R.id.list_noitems);
        // Created once per view; setupList attaches this same instance, which is also the one the
        // scroll listener below is bound to.
        layoutManager = new LinearLayoutManager(context);

        // loadingMore is set before the request so that its response is appended instead of replacing
        // the list and the cache.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                loadingMore = true;
                // The callback's page plus one is requested, e.g. page 1 fetches page 2; a
                // callback page of 0 would become page 1, which loadNextPage treats as a fresh
                // load and clears the flag again.
                loadNextPage(page + 1); // Effettua la richiesta
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_messages, container, false);
        initViews();

        // Logs one screen-view analytics event per view creation.
        Answers.getInstance().logCustom(new CustomEvent("View").putCustomAttribute("Pagina", "Messaggi"));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before loadMessages so the first response replaces the list even if a scroll
        // left the flag set when the user last left the screen.
        loadingMore = false;
        loadMessages();
    }

    @Override
    public void onRefresh() {
        // Goes straight to the network path; unlike onResume it does not look at the cache first.
        loadingMore = false;
        loadNextPage(1);
    }

    /**
     * Called on every first load, cached or from the server: a new adapter is built over the
     * current messages, so the list restarts from the top, and the progress bar and refresh
     * spinner are turned off.
     */
    private void setupList() {

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        adapter = new MessageListAdapter(messages, context);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Shows the cached first page only when offline and the cache holds something other than "" or
     * the "0" marker; online, the list waits for the server. Then it asks for page 1 unless called
     * from the offline branch of fetchMessages.
     */
    public void loadMessages() {
        String result = preferences.getParameter("jsonMessages");
        //Se caricamento precedente OK faccio setup lista con dati cached
        if(!networkChecker.isNetworkAvailable() && !result.equals("0") && !result.equals("")) {
            try {
                messages = messageParser.listFromJson(result);
                setupList();
            } catch (Exception e) {
                // The anonymous subclass lets getEnclosingMethod report the method it is declared
                // in, so the logged action is "loadMessages".
                String logActionName = new Object() { }.getClass().getEnclosingMethod().getName();
                logger.reportError("Eccezione gestita: errore nella creazione oggetto MESSAGGI da dati locali", getClass().getName(), logActionName, e);
                // The "0" marker makes the check above skip this cache on the next call instead of
                // failing on it again.
                preferences.updateParameter("jsonMessages", "0");
            }
        }

        //Carico messaggi
        if (!usingLocalData) loadNextPage(1);
    }

    /**
     * Every list request passes through here with 15 items per page; page 1 is a first load
     * whatever the caller set.
     */
    public void loadNextPage(int page) {
        // la prima pagina sostituisce sempre la lista, anche dopo uno scroll
        if (page == 1) loadingMore = false;
        int pageSize = 15;

        fetchMessages(page, pageSize);
    }

    /**
     * page and num are appended as path segments after the codBV suffix, e.g. page 2 with 15 per
     * page gives <messagesUrl><codBV>/2/15.
     */
    public void fetchMessages(int page, int num) {

        if (networkChecker.isNetworkAvailable()) {

            String url = preferences.getParameter("messagesUrl") + preferences.getParameter("codBV");
            url = url + "/" + page + "/" + num;

            // loadingMore is read when the response arrives, not when the request is queued, so a
            // change in between decides how this response is used.
            StringRequest pageRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    try {
                        // Se primo caricamento
                        if (loadingMore == false) {
                            // The raw body is cached before parsing, so a body that fails to parse
                            // here is stored too; loadMessages resets it to "0" if it fails there
                            // as well.
                            preferences.updateParameter("jsonMessages", result);
                            if (!result.equals("")) {
                                messages = messageParser.listFromJson(result);
                                setupList();
                                emptyText.setVisibility(View.GONE);
                            } else {
                                // An empty body is cached as "", which loadMessages treats as no
                                // cache; the list already on screen stays behind the empty text.
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            swipeRefresh.setRefreshing(false);
                        } else {
                            //Secondo caricamento (pagine successive)
                            if(!result.equals("false") && new JSONArray(result).length() > 0)
                            {
                                // Reached only for a non-empty JSON array; "false" or "[]" leaves
                                // the list as it is.
                                List<MessageModel> tempList = messageParser.listFromJson(result);
                                messages.addAll(tempList);
                                adapter.notifyItemInserted(messages.size() - 1);
                            }
                        }
                    } catch (Exception e) {
                        // Here the enclosing method is the listener's onResponse, so that is the
                        // name logged.
                        String logActionName = new Object() {}.getClass().getEnclosingMethod().getName();
                        logger.reportError("Eccezione gestita: errore interpretazione risultato chiamata CallApi", getClass().getName(), logActionName, e);

                        // Retry asks for page 1, so a failed later page leads to a full first load
                        // rather than a repeat of that page.
                        dialogHelper.showRetryDialog(requestQueue,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        loadNextPage(1);                    //Riprovo carica primi messaggi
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
                                        loadNextPage(1);    //Caricamento primi messaggi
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

            requestQueue.add(pageRequest);
        } else {
            // Offline: after the notice, loadMessages reruns with usingLocalData set, so it parses
            // the cache but does not call back here; resetting the flag afterwards lets the next
            // load reach the network again.
            dialogHelper.showMessageWithIcon("", getString(R.string.login_noconnection_download), 0);
            usingLocalData = true;
            loadMessages();
            usingLocalData = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancel volley requests
        if (requestQueue != null) {
            // A filter that returns true matches every request, so all pending page fetches and
            // row-tap posts are cancelled when the fragment stops, and Volley delivers no response
            // for them.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    MessagesFragment.this.request = new StringRequest(Request.Method.GET, "", null, null);
                    MessagesFragment.this.request = null;
                    return true;
                }
            });

            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The stopped queue is not reused; initViews creates a new one for the next view.
        requestQueue.stop();
    }
}
