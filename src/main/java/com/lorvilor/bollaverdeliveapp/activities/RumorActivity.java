/*
 * Shows the text of one rumor fetched from the server for an item chosen before launch. The caller
 * stores the item's id and display name in static fields through setRumorArgs before starting the
 * screen. onCreate then builds the helpers in initFields, binds the views and calls loadRumor,
 * which queues an authenticated GET on a Volley queue owned by this screen. responseListener hides
 * the progress bar and renders the parsed reply with tappable links. Parse failures and network
 * errors not handled by the helper offer a dialog that either calls loadRumor again or closes the
 * screen, and onDestroy cancels queued requests and stops the queue.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.Rumor;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.HashMap;
import java.util.Map;

public class RumorActivity extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private ErrorDialogHelper dialogs;
    private ParameterStore prefs;
    private AppUtils connectivity;
    private RequestQueue requestQueue;
    private StringRequest request;
    private ErrorReporter logger;

    /**
     * Static so that setRumorArgs can fill them before any instance exists; each new RumorActivity
     * reads the most recently stored pair.
     */
    private static String contentId;
    private static String contentName;

    /**
     * Read from ParameterStore in initFields and sent as the authToken header by every request
     * built in loadRumor.
     */
    private String token;

    private TextView bodyView;
    private ProgressBar progressBar;

    /**
     * One success callback shared by every request loadRumor builds, so a retry reuses it; Volley
     * delivers responses on the main thread, which is why it can touch views directly.
     */
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                progressBar.setVisibility(View.GONE);
                // A null result from fromJson leaves the body unchanged with the spinner already
                // hidden; an exception from parsing or rendering goes to the catch block instead.
                Rumor rumor = new Rumor().fromJson(response);
                if (rumor != null) {
                    showRumor(rumor);
                }
            } catch (Exception ex) {
                // Name of the current method, for the error report
                String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
                // The report carries this class name and the method name found above, so it points
                // to the parsing step.
                logger.reportError("Eccezione gestita: errore nella creazione oggetto rumor in risposta dal server", getClass().getName(), methodName, ex);
                // The first listener retries by calling loadRumor again, which builds a new
                // request with the same listener; the second listener closes the screen.
                dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadRumor();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RumorActivity.this.finish();
                    }
                });

            }
        }
    };


    /**
     * Must run before loadRumor, which uses connectivity, prefs, token and requestQueue; each
     * instance creates its own Volley queue, which onDestroy stops.
     */
    public void initFields() {
        context = this;
        activity = this;
        dialogs = new ErrorDialogHelper(context);
        prefs = new ParameterStore(context);
        connectivity = new AppUtils(context);
        token = prefs.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated after process death without the data set before the start: back to the screen below.
        if (contentId == null) { super.onCreate(null); finish(); return; }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rumor);

        // Runs after setContentView but before loadRumor, because the request needs the token and
        // queue created here.
        initFields();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The title is the name passed to setRumorArgs.
            getSupportActionBar().setTitle(contentName);
            getSupportActionBar().setDisplayShowTitleEnabled(true);


        }

        // Views must be bound before loadRumor, since both its offline branch and the response
        // callback write to them.
        bindViews();
        loadRumor();

        // Logged as soon as the request is queued, not when it completes, using the static id and
        // name.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Dicerie: " + contentName)
                .putContentType("Dicerie")
                .putContentId(contentId));
    }

    private void bindViews() {
        bodyView = (TextView) findViewById(R.id.rumor_body);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * Call this before starting the activity; onCreate finishes immediately while the id is still
     * null.
     */
    public static void setRumorArgs(String id, String name) {
        contentId = id;
        contentName = name;
    }

    private void showRumor(Rumor rumor) {

        // toSpanned turns the rumor text into styled text, and LinkMovementMethod makes any links
        // in it respond to taps.
        bodyView.setText(ErrorDialogHelper.toSpanned(rumor.getText()));
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void loadRumor() {

        if (connectivity.isNetworkAvailable()) {

            // No separator is inserted between rumorUrl and the id: with contentId 42 the URL is
            // the stored rumorUrl followed directly by 42/1.
            String url = prefs.getParameter("rumorUrl") + contentId + "/" + "1";

            request = new StringRequest(Request.Method.GET, url, responseListener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // handleError gets the error first; this screen shows its own retry or close
                    // dialog only when handleError returns false.
                    if (!dialogs.handleError(error)) {

                        dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadRumor();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RumorActivity.this.finish();
                            }
                        });
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authToken", token);
                    return params;
                }


            };
            // The request runs asynchronously; its result arrives in responseListener or in the
            // error listener above.
            requestQueue.add(request);

        } else {
            // When offline, nothing is queued: the spinner is hidden and the body shows the
            // no-connection message instead of the rumor.
            progressBar.setVisibility(View.GONE);
            bodyView.setText(getString(R.string.noconnection_download));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade applies whether the screen is left with the back key or with the toolbar's Up
        // arrow, which onOptionsItemSelected routes here.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is treated as back, so it gets the same fade.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The queue is still null when onCreate finished early and initFields never ran.
        if (requestQueue != null) {

            // Cancel every pending request when the screen is closed
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    RumorActivity.this.request = new StringRequest(Request.Method.GET,
                            "", null, null);
                    RumorActivity.this.request = null;
                    return true;
                }
            });
            requestQueue.stop();
        }
    }
}
