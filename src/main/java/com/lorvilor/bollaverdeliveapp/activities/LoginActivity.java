/*
 * Signs a user in and then downloads and caches that user's data before opening the main screen.
 * If a token is stored, onResume skips the form and goes straight to the download; otherwise the
 * submit button posts the credentials, and the returned token starts the same download. The
 * download is a fixed chain of callbacks: base info, then settings, then the character list, then
 * openMainActivity. Each step saves its reply through ParameterStore before starting the next. A
 * failed step shows a retry dialog that repeats that step or closes the activity. The request
 * queue, the current request and the token are shared by every step.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.BaseInfoResponse;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private ParameterStore prefs;
    private StringRequest request;
    private Context context;
    private Activity activity;
    private AppUtils networkUtils;
    private ErrorReporter crashLogger;
    private ErrorDialogHelper errorHandler;
    private RequestQueue requestQueue;
    /**
     * authToken holds the stored session token, where "0" means none; it is sent as a header by
     * each download step. codBv and password keep the trimmed form values so that a retried login
     * sends the same credentials.
     */
    private String authToken, codBv, password;
    /**
     * Set by baseInfoListener. fetchCharactersList needs it to build its URL, so it is only valid
     * after base info has been parsed.
     */
    private BaseInfoResponse baseInfo;


    private TextView userField, passwordField, passwordLostView, registerView;
    private Button submitButton;
    private View dialogView;



    /**
     * Must run before bindViews and setListeners, because the listeners use prefs, networkUtils
     * and the request queue created here.
     */
    public void initServices() {
        context = this;
        activity = this;
        errorHandler = new ErrorDialogHelper(context);
        prefs = new ParameterStore(context);
        networkUtils = new AppUtils(context);
        authToken = prefs.getParameter("token");
        // One queue carries the login and every download step. onStop cancels its requests and
        // onDestroy stops it.
        requestQueue = Volley.newRequestQueue(context);
        crashLogger = new ErrorReporter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initServices();
        bindViews();
        setListeners();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Read again on every resume rather than only in initServices, so a token saved or cleared
        // while the activity was in the background is picked up.
        authToken = prefs.getParameter("token");

        // A stored token skips the form. The progress shown here stays up across the whole chain
        // until charactersListener or an error handler dismisses it.
        if(!authToken.equals("0")){
            if(networkUtils.isNetworkAvailable()) {
                AppUtils.showProgress(context, "", getString(R.string.login_loading));
                fetchBaseInfo();
            }else {
                errorHandler.showMessageWithIcon("", getString(R.string.login_noconnection), android.R.drawable.ic_dialog_alert);
                // Offline with a stored session, the main screen opens on whatever an earlier run
                // cached.
                openMainActivity();
            }

        }else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Bundle.getInt returns 0 for a missing key, so either flag counts only when the
                // caller put exactly 1. If both are 1, both messages are shown.
                int resetToken = extras.getInt("resetToken");
                int deadToken = extras.getInt("deadToken");

                if(resetToken == 1){
                    String message = context.getResources().getString(R.string.connection_message_wrongdata);
                    errorHandler.showMessageWithIcon("", message, android.R.drawable.ic_dialog_alert);
                }
                if(deadToken == 1){
                    errorHandler.showMessageWithIcon("", getString(R.string.login_reinsert_data), android.R.drawable.ic_dialog_alert);
                }
            }
        }
    }


    private void bindViews(){
        userField        = (EditText)findViewById(R.id.login_user);
        passwordField    = (EditText)findViewById(R.id.login_password);
        registerView     = (TextView)findViewById(R.id.login_register);
        passwordLostView = (TextView)findViewById(R.id.login_password_lost);
        submitButton     = (Button)findViewById(R.id.login_submit);
    }



    private void setListeners(){

        //Click effettua o-login
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(networkUtils.isNetworkAvailable()) {
                    // Both values are trimmed, so input made only of spaces counts as empty below.
                    codBv = userField.getText().toString().trim();
                    password = passwordField.getText().toString().trim();

                    // The progress is shown before validation, so the empty-input branch has to
                    // dismiss it itself.
                    AppUtils.showProgress(context, "", getString(R.string.login_loading));

                    if(codBv.equals("") || password.equals("") ) {
                        errorHandler.showMessageWithIcon("", getString(R.string.login_data_empty), android.R.drawable.ic_dialog_alert);
                        AppUtils.dismissProgress();
                    }
                    else {
                        login();
                    }
                }else {
                    errorHandler.showMessageWithIcon("", getString(R.string.login_noconnection), android.R.drawable.ic_dialog_alert);
                    // Without a stored session there is nothing to show offline: the login stays.
                    if (!authToken.equals("0")) openMainActivity();
                }
            }
        });

        //Click apri sign-in
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent bvl_Subscribe = new Intent(context, SubscribeActivity.class);
                startActivity(bvl_Subscribe);
            }
        });

        //Click recupera pasword
        passwordLostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                // Every click inflates a new view and replaces dialogView. The inner listener
                // reads the email from this field, so it always uses the dialog currently open.
                dialogView = layoutInflater.inflate(R.layout.dialog_custom, null);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

                // A null positive button adds no button of its own. The only action is the recover
                // button inside the custom layout.
                dialogBuilder.setTitle("").setView(dialogView).setPositiveButton(null, null);
                final AlertDialog dialog = dialogBuilder.show();

                Button recoverBtn = (Button)dialogView.findViewById(R.id.recover_button);
                recoverBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The email is sent as typed, without trimming and without an empty check.
                        // The server decides whether it is valid.
                        final String email = ((TextView)dialogView.findViewById(R.id.recover_email)).getText().toString();

                        requestQueue = Volley.newRequestQueue(context);
                        final String recoverUrl = prefs.getParameter("recoverUrl");

                        request = new StringRequest(Request.Method.POST, recoverUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                Answers.getInstance().logCustom(new CustomEvent("Login")
                                        .putCustomAttribute("Forget", "Recupero Password") );

                                // The server's reply is shown as the message once its double
                                // quotes are removed; a reply of "\"Mail sent\"" is shown as Mail
                                // sent. The dialog closes only on success, so after an error the
                                // user can try again.
                                errorHandler.showMessageWithIcon("", response.replace("\"", ""), 0);
                                dialog.dismiss();
                            }
                        }, errorHandler.createErrorListener() ) {

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("email", email);
                                return params;
                            }
                        };

                        // Failures go to the helper's generic error listener, which shows no retry
                        // dialog of its own.
                        requestQueue.add(request);
                    }
                });
            }
        });
    }


    /**
     * Posts the credentials kept in codBv and password as form fields. A success goes to
     * loginListener. Because it reads the fields and not the form, the retry dialog resends
     * exactly what was first submitted.
     */
    public void login(){

        String url = prefs.getParameter("loginUrl");

        request = new StringRequest(Request.Method.POST, url, loginListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                AppUtils.dismissProgress();
                // A 401 reply means the server rejected the credentials, so only a wrong-data
                // message is shown and no retry is offered. Any other failure goes first to
                // handleError, and a retry dialog appears only when handleError returns false.
                if(response != null && response.statusCode == 401) {
                    errorHandler.showMessageWithIcon("", getString(R.string.connection_message_wrongdata), 0);
                } else{
                    if (!errorHandler.handleError(error)) {
                        errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                login();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                }
            }
        } ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("codBV", codBv);
                // The password is sent Base64-encoded, with NO_WRAP so no line break is added;
                // "abc" becomes "YWJj". The user code is sent as plain text.
                params.put("password", Base64.encodeToString(password.getBytes(), Base64.NO_WRAP) );
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Expects a JSON object with a "token" field. A reply that is not JSON, or that has no token,
     * goes to the catch, which logs it and offers a retry of the login.
     */
    private Response.Listener<String> loginListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject obj = new JSONObject(response);
                String token = obj.getString("token");

                if(token != null){
                    // The token is saved before base info is requested, because every later step
                    // sends authToken as a header. If the app stops partway through, the next
                    // onResume finds the token and starts the chain again.
                    prefs.updateParameter("token", token);
                    authToken = prefs.getParameter("token");

                    fetchBaseInfoAfterLogin();

                }else{
                    AppUtils.dismissProgress();
                    errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            login();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }

            } catch (Exception e) {
                AppUtils.dismissProgress();
                // The anonymous class is declared inside onResponse, so errTag becomes
                // "onResponse". The log entry then names the callback that failed.
                String errTag = new Object(){}.getClass().getEnclosingMethod().getName();
                crashLogger.reportError("Eccezione gestita: errore verifica dati di accesso", getClass().getName(), errTag, e);
                errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        login();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    };


    //----------------------------------------------------------------------------------------------
    private void fetchBaseInfo(){

        String url = prefs.getParameter("baseInfoUrl");

        request = new StringRequest(Request.Method.GET, url, baseInfoListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissProgress();
                if (!errorHandler.handleError(error)) {
                    errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fetchBaseInfo();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        } ) {
            // Volley asks for headers when it sends the request, so the header carries authToken
            // as it is at that moment.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("authToken", authToken);
                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Same request as fetchBaseInfo, with the same listener. Only the retry button differs: it
     * calls this method again, so a failure right after login retries here.
     */
    public void fetchBaseInfoAfterLogin(){

        String url = prefs.getParameter("baseInfoUrl");

        request = new StringRequest(Request.Method.GET, url, baseInfoListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissProgress();
                if (!errorHandler.handleError(error)) {
                    errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fetchBaseInfoAfterLogin();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        } ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("authToken", authToken);
                return params;
            }
        };

        requestQueue.add(request);
    }


    /**
     * The response is stored only once parsed, so a reply that fails to parse is not saved. A
     * parse failure always retries through fetchBaseInfo.
     */
    private Response.Listener<String> baseInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                // The code saved as "codBV" comes from the server's reply, not from the form, so
                // it is set even when login was skipped through a stored token.
                baseInfo = new BaseInfoResponse().fromJson(response);
                prefs.updateParameter("codBV", String.valueOf(baseInfo.getInfo().getCode()) );
                prefs.updateParameter("jsonBaseInfo", response);
                fetchSettings();
            } catch (Exception e) {
                AppUtils.dismissProgress();
                String errTag = new Object(){}.getClass().getEnclosingMethod().getName();
                crashLogger.reportError("Eccezione gestita: Errore creazione oggetto BaseInfo utente", getClass().getName(), errTag, e);
                errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchBaseInfo();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    };


    //----------------------------------------------------------------------------------------------
    private void fetchSettings(){

        String url = prefs.getParameter("loaderUrl");

        // This request stays in a local variable and does not replace the shared request field,
        // unlike the other steps.
        StringRequest request = new StringRequest(Request.Method.GET, url, settingsListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissProgress();
                if (!errorHandler.handleError(error)) {
                    errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fetchSettings();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("authToken", authToken);
                return params;
            }
        };

        requestQueue.add(request);
    }

    private Response.Listener<String> settingsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try{
                // Each getString throws if its key is missing. The first missing key therefore
                // stops the storing, and the keys before it stay saved with their new values.
                JSONObject object = new JSONObject(response);
                prefs.updateParameter("jsonSettings", object.getString("settings") );
                prefs.updateParameter("jsonParams", object.getString("params") );
                prefs.updateParameter("jsonCults", object.getString("cults") );
                prefs.updateParameter("jsonDefects", object.getString("defects") );
                prefs.updateParameter("jsonCareers", object.getString("careers"));
                prefs.updateParameter("jsonRaces", object.getString("races"));
                prefs.updateParameter("jsonFactions", object.getString("factions"));
                prefs.updateParameter("jsonSchools", object.getString("schools"));
                prefs.updateParameter("jsonUpdates", object.getString("updates"));

                // Starts only after every part has been stored, so the main screen never opens
                // with only some settings saved.
                fetchCharactersList();
            }catch (Exception e){
                String errTag = new Object(){}.getClass().getEnclosingMethod().getName();
                crashLogger.reportError("Eccezione gestita: Errore nel parser dei Custodi", getClass().getName(), errTag, e);
                errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry restarts from base info, not from settings, so the whole tail
                        // of the chain runs again. The progress indicator is not dismissed in this
                        // catch.
                        fetchBaseInfo();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    };


    //----------------------------------------------------------------------------------------------
    private void fetchCharactersList(){

        // The user's code is added straight onto the end of the configured URL, so
        // "listCharactersUrl" must end where the code belongs. baseInfo must already be set, which
        // baseInfoListener guarantees before this step runs.
        String url = prefs.getParameter("listCharactersUrl") + baseInfo.getInfo().getCode();

        request = new StringRequest(Request.Method.GET, url, charactersListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.dismissProgress();
                if (!errorHandler.handleError(error)) {
                    errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fetchCharactersList();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
        } ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("authToken", authToken);
                return params;
            }
        };

        requestQueue.add(request);
    }

    private Response.Listener<String> charactersListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                // The reply is stored unparsed. It is the last cached item, after which the
                // progress is closed and the main screen opens.
                prefs.updateParameter("jsonCharactersList", response);
                AppUtils.dismissProgress();
                openMainActivity();
            } catch (Exception e) {
                AppUtils.dismissProgress();
                String errTag = new Object(){}.getClass().getEnclosingMethod().getName();
                crashLogger.reportError("Eccezione gestita: errore download lista personaggi", getClass().getName(), errTag, e);
                errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fetchCharactersList();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    };



    /**
     * Ends both the online chain and the offline shortcut in onResume. A successful login event is
     * logged in both cases.
     */
    public void openMainActivity(){
        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod("Login Activity")
                .putSuccess(true));

        Intent bvl_MainActivity = new Intent(context, MainActivity.class);
        // The "login" extra set to 1 tells MainActivity that it was opened from here.
        Bundle extras = new Bundle(); extras.putInt("login", 1); bvl_MainActivity.putExtras(extras);
        context.startActivity(bvl_MainActivity);
        // Finishing removes the login screen from the back stack, so Back from the main screen
        // does not return to it.
        finish();
    }




    @Override
    public void onStop() {
        super.onStop();
        if (requestQueue != null) {
            // A filter that always returns true cancels every request still in the queue, so no
            // step of the chain can finish after the activity has stopped.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    LoginActivity.this.request = new StringRequest(Request.Method.GET, "", null, null);
                    LoginActivity.this.request = null;
                    return true;
                }
            });
            // A cancelled request never reaches the listener that would close its progress.
            AppUtils.dismissProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its worker threads, once the activity can no longer use them.
        if (requestQueue != null) requestQueue.stop();
    }
}
