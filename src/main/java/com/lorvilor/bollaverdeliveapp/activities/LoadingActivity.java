package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Splash screen that chains three requests: base info, then settings, then the character list.
 * Each response is stored in the parameter store before the next step, and MainActivity opens at
 * the end. With no valid token, LoginActivity opens instead.
 */
public class LoadingActivity extends AppCompatActivity {

    // contesto attuale
    private Context context;

    // activity utilizzata per mostrare gli errori
    private Activity activity;

    // dialog per la visualizzazione degli errori
    private ErrorDialogHelper errorHandler;

    // preference store
    private ParameterStore preferenceStore;

    // helper per i test della connettività
    private AppUtils networkHelper;

    // instanzio la coda delle richieste
    private RequestQueue requestQueue;

    // logger degli errori
    private ErrorReporter crashLogger;

    /**
     * Set only by baseInfoListener. requestCharacters reads its codBV, so the character step must
     * never run before base info has been parsed.
     */
    private BaseInfoResponse baseInfo;

    // token di accesso
    private String token;

    // url per recuperare la lista dei personaggi dell'utente
    private String charactersUrl;

    /**
     * URL of the settings request, read once in onCreate from the parameter store.
     */
    private String loaderUrl;

    // variabile per controllare se c'è stato un errore di connessione all'apertura dell'applicazione
    private Boolean connectionError = false;

    private ProgressBar progressBar;

    // metodo per inizializzare le variabili globali
    public void initialize() {
        // salvo il contesto attuale
        context = this;
        // inizializzo l'activity utilizzata per mostrare gli errori
        activity = this;
        // creo l'istanza del dialog per le eccezioni
        errorHandler = new ErrorDialogHelper(context);
        // preference store
        preferenceStore = new ParameterStore(context);
        // helper per la connettività
        networkHelper = new AppUtils(context);
        // recupero il token
        token = preferenceStore.getParameter("token");
        // instanzio la coda delle richieste
        requestQueue = Volley.newRequestQueue(context);
        // logger degli errori
        crashLogger = new ErrorReporter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the window and layout are
        // created with it.
        this.setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Must run before anything below reads token, preferenceStore or networkHelper.
        initialize();

        // controllo la versione per impostare il colore della status bar
        // seguendo le specifiche delle nuove versioni di Android
        Window window = getWindow();
        // From API 19 the translucent status flag is cleared. From API 21 the window draws the
        // status bar background itself. setStatusBarColor only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorPrimary));
        }

        charactersUrl = preferenceStore.getParameter("listCharactersUrl");
        loaderUrl = preferenceStore.getParameter("loaderUrl");

        progressBar = (ProgressBar) findViewById(R.id.progress_loader);

        // se il login è avvenuto correttamente (utente validato) allora richiedo le informazioni
        // di base dell'utente altrimenti mostro l'activity di login
        if (!token.equals("0")) {
            // controllo l'esistenza della connessione
            if (networkHelper.isNetworkAvailable()) {
                // requestBaseInfo only queues the request, and its answer arrives later on the
                // main thread. Setting connectionError after the call is therefore not racing it.
                this.requestBaseInfo();
                connectionError = false;
            }
            else {
                // apro l'activity principale informando che la connessione risulta assente
                connectionError = true;
                // Offline, MainActivity opens at once with connectionError true, and none of the
                // three requests is made.
                openMainActivity();
            }
        }
        else {
            // Reached when the stored token is "0". finish is not called here, so this activity
            // stays below LoginActivity in the back stack.
            Intent loginActivity = new Intent(context, LoginActivity.class);
            Bundle loginExtras = new Bundle();
            loginExtras.putInt("resetToken", 0);
            loginActivity.putExtras(loginExtras);
            startActivity(loginActivity);
        }
    }

    // iniziamo il processo per ottenere i dati base dell'utente
    // metodo per la richiesta dei dati base dell'utente
    private void requestBaseInfo() {
        // The spinner shows for the whole chain. It is hidden on any network error and after the
        // character list arrives, but not when a parse fails.
        progressBar.setVisibility(View.VISIBLE);
        String baseInfoUrl = this.preferenceStore.getParameter("baseInfoUrl");

        StringRequest request = new StringRequest(Request.Method.GET, baseInfoUrl,
                baseInfoListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.GONE);
                // creo il dialog per indicare l'errore
                if (!errorHandler.handleError(volleyError)) {
                    // Retry repeats the base info step; cancel closes the splash.
                    errorHandler.showRetryDialog(requestQueue,
                            new DialogInterface.OnClickListener() {
                                // acquisisco la chiusura del DialogBox e richiedo nuovamente i dati
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestBaseInfo();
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
            // passiamo il token nella richiesta
            @Override
            public Map<String, String> getHeaders() {
                // A new map is built on every call, holding the token under "authToken"; this
                // happens for all three requests.
                Map<String, String> params = new HashMap<>();
                params.put("authToken", token);
                return params;
            }
        };
        // aggiungiamo la richiesta alla coda
        requestQueue.add(request);
    }

    // metodo di gestione della risposta al download dei dati di base dell'utente
    private Response.Listener<String> baseInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // recupero l'oggetto relativo alla risposta con il parsing dell'oggetto json
            try {
                // If fromJson returns null, the resulting exception is caught below, before
                // anything is stored.
                baseInfo = new BaseInfoResponse().fromJson(response);
                // salvo il codice BV
                preferenceStore.updateParameter("codBV", String.valueOf(baseInfo.getInfo().getCode()));
                // salvo l'oggetto json delle informazioni di base
                preferenceStore.updateParameter("jsonBaseInfo", response);
                // Settings are requested only after baseInfo is set and codBV is stored.
                requestSettings();
            } catch (Exception e) {
                // recupero il nome del metodo
                String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
                // log dell'eccezione su firebase
                crashLogger.reportError("Eccezione gestita: Errore nel parser delle informazioni " +
                                "base dell'utente", getClass().getName(), methodName, e);

                // mostro il dialog per le eccezioni generate dal parser degli oggetti json
                errorHandler.showRetryDialog(requestQueue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A parse failure restarts the chain from base info.
                                requestBaseInfo();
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

    /**
     * Second step of the chain. A network error here retries only this step, while a settings
     * parse failure restarts from base info.
     */
    private void requestSettings() {
        StringRequest request = new StringRequest(Request.Method.GET, loaderUrl, settingsListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.GONE);
                        if (!errorHandler.handleError(volleyError)) {
                            // dialog per mostrare l'errore
                            errorHandler.showRetryDialog(requestQueue,
                                    new DialogInterface.OnClickListener() {
                                        // acquisisco la chiusura del DialogBox e richiedo
                                        // nuovamente i dati
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            requestSettings();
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
            // passiamo il token nella richiesta
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("authToken", token);
                return params;
            }
        };
        requestQueue.add(request);
    }

    // metodo di gestione della risposta del backend
    private Response.Listener<String> settingsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // recupero l'oggetto relativo alla risposta con il parsing dell'oggetto json
            try {
                // getString throws as soon as a key is missing. The keys stored before it keep
                // their new values, the later ones keep their old values, and the catch offers a
                // retry. Nested objects and arrays are stored as their JSON text.
                JSONObject loaderResponse = new JSONObject(response);
                preferenceStore.updateParameter("jsonSettings",
                        loaderResponse.getString("settings"));
                preferenceStore.updateParameter("jsonParams",
                        loaderResponse.getString("params"));
                preferenceStore.updateParameter("jsonCults",
                        loaderResponse.getString("cults"));
                preferenceStore.updateParameter("jsonDefects",
                        loaderResponse.getString("defects"));
                preferenceStore.updateParameter("jsonCareers",
                        loaderResponse.getString("careers"));
                preferenceStore.updateParameter("jsonRaces",
                        loaderResponse.getString("races"));
                preferenceStore.updateParameter("jsonFactions",
                        loaderResponse.getString("factions"));
                preferenceStore.updateParameter("jsonSchools",
                        loaderResponse.getString("schools"));
                preferenceStore.updateParameter("jsonUpdates",
                        loaderResponse.getString("updates"));
                // esego il download dei dati dei personaggi
                requestCharacters();
            } catch (Exception e) {
                // recupero il nome del metodo
                String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
                // log dell'eccezione su firebase
                crashLogger.reportError("Eccezione gestita: Errore nel parser dei Custodi",
                        getClass().getName(), methodName, e);
                // mostro il dialog per le eccezioni generate dal parser degli oggetti json
                errorHandler.showRetryDialog(requestQueue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unlike a network error in this step, a parse failure restarts
                                // the whole chain from base info.
                                requestBaseInfo();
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

    // metodo per la richiesta dei dati dei personaggi
    private void requestCharacters() {
        // passo l'id dell'utente per recuperare la lista dei propri personaggi
        // in questa maniera, solo quelli di cui si è proprietari vengono mostrati
        String userCharactersUrl = charactersUrl + baseInfo.getInfo().getCode();
        // viene creata la richiesta per il download della lista dei personaggi
        StringRequest request = new StringRequest(Request.Method.GET, userCharactersUrl,
                charactersListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The character URL is charactersUrl with codBV appended directly: codBV 42 adds
                // "42" to the stored URL, with no separator.
                progressBar.setVisibility(View.GONE);
                // creo il dialog per indicare l'errore
                if (!errorHandler.handleError(volleyError)) {
                    errorHandler.showRetryDialog(requestQueue,
                            new DialogInterface.OnClickListener() {
                                // acquisisco la chiusura del DialogBox e richiedo nuovamente i dati
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry restarts from base info, so baseInfo and codBV are
                                    // fetched again before the character URL is rebuilt.
                                    requestBaseInfo();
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
            // passiamo il token nella richiesta
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("authToken", token);
                return params;
            }
        };
        // aggiungiamo la richiesta alla coda
        requestQueue.add(request);
    }

    // metodo di gestione della risposta al download delle informazioni dei personaggi
    private Response.Listener<String> charactersListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // recupero l'oggetto relativo alla risposta con il parsing dell'oggetto json
            try {
                // The list is stored unparsed, so the only thing that can fail here is storing it
                // or opening MainActivity.
                preferenceStore.updateParameter("jsonCharactersList", response);
                progressBar.setVisibility(View.GONE);
                openMainActivity();
            } catch (Exception e) {
                // recupero il nome del metodo
                String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
                // log dell'eccezione su firebase
                crashLogger.reportError("Eccezione gestita: Errore nel parser dei Personaggi",
                        getClass().getName(), methodName, e);
                // mostro il dialog per le eccezioni generate dal parser degli oggetti json
                errorHandler.showRetryDialog(requestQueue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestBaseInfo();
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

    /**
     * Called after the full chain and also straight from onCreate when offline; connectionError
     * tells the two apart. login is always 1. finish removes the splash from the back stack.
     */
    public void openMainActivity() {
        // chiamo l'activity principale passando un bundle con lo stato della connessione
        Intent mainActivity = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        // controllo se c'è stato un errore di connessione nell'apertura dell'applicazione
        if (connectionError)
            bundle.putBoolean("connectionError", true);
        else
            bundle.putBoolean("connectionError", false);
        // passo il secondo campo con il valore per indicare che il login è stato appena effettuato
        bundle.putInt("login", 1);
        mainActivity.putExtras(bundle);
        // context is this activity, set in initialize, so this is an ordinary startActivity from
        // the splash.
        context.startActivity(mainActivity);
        // termino lo splash screen
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }
}
