/*
 * Lets the player pick a cult for a character from a list stored as JSON in the app parameters,
 * then sends that choice to the server. A tap on a row records the chosen cult and asks for
 * confirmation. On confirmation it posts the character code and cult id with the stored auth
 * token. On success the reply is parsed as a PlayerCharacter, saved as the current character JSON
 * and returned to the calling activity as a result. Failed requests and unreadable replies both
 * offer a retry that repeats the post or closes the screen, and back returns a cancelled result.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.adapters.CultsAdapter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.Cult;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.DividerItemDecoration;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CultsDialogActivity extends AppCompatActivity {

    private Context appContext;
    private Activity activity;
    private PlayerCharacter character;
    /**
     * Read from the "character" extra and sent as codPG; it stays null when the intent carries no
     * extras.
     */
    private String characterCode;
    private List<Cult> cults;
    private StringRequest cultRequest;
    private ErrorDialogHelper dialogs;
    private ParameterStore preferences;
    private AppUtils networkChecker;
    private String authToken;
    private RequestQueue requestQueue;
    private ErrorReporter errorLogger;
    /**
     * Starts as an empty Cult used only to parse the stored list, then holds the last tapped cult.
     */
    private Cult selectedCult;
    /**
     * Copied from the tapped cult before the dialog opens, so a retry posts the same id without
     * reading the list again.
     */
    private int selectedCultId;

    public void initServices() {
        this.appContext = this;
        this.activity = this;
        this.dialogs = new ErrorDialogHelper(appContext);
        preferences = new ParameterStore(appContext);
        networkChecker = new AppUtils(appContext);
        authToken = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(appContext);
        errorLogger = new ErrorReporter(appContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cults_dialog);
        this.initServices();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            characterCode = bundle.getString("character");
        }

        setTitle(getString(R.string.string_choose_keeper));

        this.selectedCult = new Cult();
        // The list comes from the parameter store rather than the network, so no request is made
        // until a cult is confirmed.
        String listJson = preferences.getParameter("jsonCults");
        cults = selectedCult.parseList(listJson);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.cults_dialog_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(appContext, R.drawable.divider));
        // The adapter gets the same list object the click listener indexes, so an adapter position
        // maps straight to cults.get(position).
        CultsAdapter adapter = new CultsAdapter(cults, appContext, activity);
        adapter.setOnItemClickListener(cultClickListener);
        recyclerView.setAdapter(adapter);
    }

    private CultsAdapter.OnItemClickListener cultClickListener = new CultsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, final int position) {
            selectedCult = cults.get(position);
            selectedCultId = selectedCult.getCultId();
            // The cancel button gets a null listener, so only the confirm button sends the
            // selection.
            dialogs.showTwoButtonDialog(getString(R.string.confirm), getString(R.string.cult_choose_confirm) + " " + selectedCult.getName(), 0, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            sendCultSelection();
                        }
                    },
                    getString(R.string.cancel), null);
        }
    };

    /**
     * Builds a new POST request on every call, retries included, and shows the progress indicator
     * each time. The success, error and parse-failure paths each dismiss it.
     */
    private void sendCultSelection() {
        String url = preferences.getParameter("set_cultUrl");
        AppUtils.showProgress(appContext, "", "Elaborazione...");
        cultRequest = new StringRequest(Request.Method.POST, url, cultResponseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.dismissProgress();
                        // When handleError returns false the helper has not dealt with the error
                        // itself, so the retry dialog is shown. Its retry button calls this method
                        // again and its other button finishes the screen.
                        if (!dialogs.handleError(error)){
                            dialogs.showRetryDialog(requestQueue,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendCultSelection();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                        }
                    }
                }) {
            // Volley calls this when it builds the form body, so it sends whatever characterCode
            // and selectedCultId hold at send time; a cult id of 7 is sent as codCult "7".
            @Override
            protected Map<String, String> getParams() {
                //Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("codPG", characterCode);
                params.put("codCult", String.valueOf(selectedCultId));
                return params;
            }

            // The stored token goes out in an authToken header on every attempt, retries included.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("authToken", authToken);
                return headers;
            }
        };

        requestQueue.add(cultRequest);
    }

    private Response.Listener<String> cultResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String responseText) {
            try{
                Gson gson = new Gson();
                character = gson.fromJson(responseText, PlayerCharacter.class);
                // The response is saved only once it is parsed, so a reply that throws is not stored.
                preferences.updateParameter("jsonCharacter", responseText);
                AppUtils.dismissProgress();
                Bundle bundle = new Bundle();
                // The unparsed reply is returned under the "response" key, so the caller receives
                // the same JSON that was stored.
                bundle.putString("response", responseText);
                Intent inIntent = new Intent();
                inIntent.putExtras(bundle);
                setResult(Activity.RESULT_OK, inIntent);
                finish();
            } catch (Exception e) {
                // The anonymous object created inside onResponse lets reflection report onResponse
                // as the enclosing method name. The unqualified getClass below refers to the
                // anonymous listener, so its class name is the one reported.
                final String methodName = new Object() {
                }.getClass().getEnclosingMethod().getName();
                String errorMessage = "Eccezione gestita: errore gestione dati in risposta dal server";
                errorLogger.reportError(errorMessage, getClass().getName(), methodName, e);
                AppUtils.dismissProgress();
                dialogs.showRetryDialog(requestQueue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendCultSelection();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Skips super.onBackPressed; setting RESULT_CANCELED before finish tells the caller that
        // no cult was chosen.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Cancel every pending request when the activity is destroyed
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    cultRequest = new StringRequest(Request.Method.GET, "", null, null);
                    cultRequest = null;
                    return true;
                }
            });
            // Runs after cancelAll, so the queue stops its dispatchers once pending requests are
            // dropped.
            requestQueue.stop();
        }
    }
}
