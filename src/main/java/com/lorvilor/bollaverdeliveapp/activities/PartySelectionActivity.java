package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.adapters.PartyListAdapter;
import com.lorvilor.bollaverdeliveapp.binding.PartiesListBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.Clan;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the parties open to the current character, lets a leader start a new party and lets anyone
 * send a join request. The character comes from the static field, so setCurrentCharacter must run
 * before this activity starts.
 */
public class PartySelectionActivity extends AppCompatActivity implements PartyListAdapter.OnPartyRequestListener {

    public String characterCode;
    private int mode = 2;
    private List<Clan> parties;
    private PartiesListBinding binding;
    private AppUtils networkChecker;
    private ParameterStore preferences;
    private Context context;
    private Activity activity;
    private Clan selectedParty;
    private RequestQueue requestQueue;
    private static PlayerCharacter currentCharacter;
    private String partyName;
    private String token;
    private Boolean loadedFromLocal = false;
    private ErrorReporter logger;
    private ErrorDialogHelper dialogs;

    /**
     * The field is static, so the character survives recreate() and is replaced in place by the
     * join-request response below.
     */
    public static void setCurrentCharacter(PlayerCharacter pg) {
        currentCharacter = pg;
    }

    //Metodo che inizializza e rende pronti all'uso tutti i servizi utili alla classe tra cui il contesto, la
    //shared preferences ed il RequestQueue
    public void initServices() {
        context = this;
        activity = this;
        dialogs = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        networkChecker = new AppUtils(context);
        // The token is read once here, so a token stored later is not seen until the activity is
        // created again.
        token = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
        // The character id as text goes into both the list URL and the join request parameters.
        characterCode = String.valueOf(currentCharacter.getCharacterId());
    }

    //Metodo attraverso il quale viene caricato il layout relativo alla classe, in questo caso si tratta del
    //layout activity_party_selection.xml. Si imposta la ActionBar
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated after process death without the data set before the start: back to the screen below.
        if (currentCharacter == null) { super.onCreate(null); finish(); return; }
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_party_selection);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enabling Up / Back navigation
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.party_my_title));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        // initServices runs after the layout is bound. onResume then calls fetchParties, which
        // needs characterCode, token and the queue set here.
        initServices();
    }

    //Metodo che renderizza la lista delle Party
    private void showParties() {
        // groups keeps every clan in order, and chunks maps each group code as text to a
        // one-element list holding that clan. Two clans with the same code both stay in groups,
        // but chunks keeps only the later one. An empty list renders an empty ListView.
        List<Clan> groups = new ArrayList<>();
        HashMap<String, List<Clan>> chunks = new HashMap<>();
        int index = 0;
        for (Clan clan : parties) {
            List<Clan> chunkList = new ArrayList<>();
            groups.add(clan);//aggiungo alla lista di Clan tutti i clan del json delle party
            //Per ogni clan metto in chunks una lista col solo clan, con chiave il codice del gruppo come stringa
            chunkList.add(clan);
            // index always equals the position of clan in groups, so groups.get(index) is clan itself.
            chunks.put(String.valueOf(groups.get(index).getGroupCode()), chunkList);
            index++;
        }

        // Collega la Activity con la ListView ed il PartyListAdapter
        PartyListAdapter adapter = new PartyListAdapter(context, currentCharacter, binding.partyPartiesList, groups, chunks, this);
        binding.partyPartiesList.setAdapter(adapter);
        //Rendo visibile la lista di clan
        binding.partyPartiesList.setVisibility(View.VISIBLE);

        // Leaders and everyone else get different fab calls.
        if (currentCharacter.getLeader()) {
            binding.partyFabNewparty.show();
        } else {
            binding.partyFabNewparty.hide();
        }

        //listener che controlla se sta scrollando
        binding.partyPartiesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When scrolling stops, only a leader gets the fab call back. Non-leaders keep
                    // the state left by the scrolling branch.
                    if (currentCharacter.getLeader()) {
                        binding.partyFabNewparty.show();
                    }
                } else {
                    binding.partyFabNewparty.hide();
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        //listener del fab (bottoncino creazione clan)
        binding.partyFabNewparty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A dialog can't be shown on a finishing activity, so a click that arrives during
                // finish does nothing.
                if (!((Activity) context).isFinishing()) {
                    //carica la view del dialogo x nome del party
                    final View dialogView = LayoutInflater.from(context).inflate(R.layout.create_party_dialog, null);
                    //crea dialogo
                    final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.party_create_party)
                            .setView(dialogView).setCancelable(true).setPositiveButton(R.string.go_on, null).setNegativeButton(R.string.cancel, null).show();

                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View positive_button) {
                            //preleva l'edittext del dialogo col nome del party
                            final EditText partyName_et = (EditText) dialogView.findViewById(R.id.create_party_name);
                            // partyName is read when the button is clicked, not when the dialog
                            // opens.
                            partyName = partyName_et.getText().toString();
                            EditText[] fields = {partyName_et};
                            //Se l'edittext è vuoto non fa continuare
                            if (!dialogs.areFieldsFilled(fields)) {
                                dialogs.showMessage("", "Inserire un nome per il gruppo");
                            } else {
                                //altrimenti chiama la nuova activity di descrizione della party passando il personaggio e il nome della party
                                Intent createPartyWizard = new Intent(context, CreatePartyDescriptionActivity.class);
                                // The character and the name are handed over through the static
                                // setter before the wizard starts. This activity then finishes, so
                                // back does not return here.
                                CreatePartyDescriptionActivity.setCharacterAndPartyName(currentCharacter, partyName);
                                startActivity(createPartyWizard);
                                dialog.dismiss();
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }

    //Metodo che si prende i dati dalla cache
    public void loadLocalParties() {
        // The cache is used only when offline and the stored list is neither "0" nor empty. "0"
        // marks a cache that failed to parse. Online, this goes straight to fetchParties.
        String party_json = preferences.getParameter("jsonPartiesList");
        if ((!networkChecker.isNetworkAvailable()) && ((!party_json.equals("0")) && !party_json.equals(""))) {
            //Richiamo l'oggetto Clan e gli passo i dati relativi alla rappresentazione Json presenti nella cache
            parties = new Clan().listFromJson(party_json);
            if (parties != null) {
                loadedFromLocal = true;
                showParties();
            } else {
                String scope = new Object() {
                }.getClass().getEnclosingMethod().getName();
                logger.logError("Eccezione gestita: errore nella creazione oggetto da dati locali", getClass().getName(), scope);
                // Marking the cache "0" makes the next offline attempt skip it instead of parsing
                // the same data again.
                preferences.updateParameter("jsonPartiesList", "0");
            }
        }

        // This always runs, whether the cache was used or not. Offline, it closes the cache round
        // described in fetchParties.
        fetchParties();
    }

    //Metodo che chiede al server le informazioni sulle Party
    private void fetchParties() {
        if (networkChecker.isNetworkAvailable()) {

            //Preleva dalla cache l'URL per la lista dei Party
            String partiesUrl = preferences.getParameter("listPartiesUrl") + characterCode;

            // Prepara una requesting, in pratica quello che fa é una richiesta verso il server
            StringRequest partiesRequest = new StringRequest(Request.Method.GET,
                    partiesUrl, partiesListener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //Gestisce l'eventuale errore, mostrando un messaggio all'utente
                    if (!dialogs.handleError(error)) {
                        dialogs.showRetryDialog(requestQueue,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        fetchParties();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                }
                        );
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    //Invia il token di autenticazione al server quale parametro della richiesta
                    params.put("authToken", token);
                    return params;
                }
            };
            // Esegue la richiesta
            requestQueue.add(partiesRequest);
        } else {
            //messaggio di errore
            dialogs.showMessageWithIcon("", getString(R.string.login_noconnection_download), 0);
            // Offline round: with the flag false, it is set and loadLocalParties runs, which calls
            // back here. The flag is now true, so it is reset to false and the recursion stops.
            // The no-connection message shows on each pass.
            if (!loadedFromLocal) {
                //Segna il tentativo dalla cache per non ripeterlo all'infinito
                loadedFromLocal = true;
                loadLocalParties();
            } else {
                loadedFromLocal = false;
            }
        }
    }

    //Listener che attende la risposta del server
    private Response.Listener<String> partiesListener = new Response.Listener<String>() {

        //Al verificarsi dell'evento Response (risposta del server)
        @Override
        public void onResponse(String response) {

            // The raw response is cached before parsing, so an unparsable body is stored too. If
            // listFromJson later returns null for it, loadLocalParties resets it to "0". Any
            // exception from parsing or rendering ends in the retry dialog.
            try {
                //Utilizza il metodo updateParameter per aggiornare il file di cache
                preferences.updateParameter("jsonPartiesList", response);

                //Richiamo l'oggetto Clan e gli passo i dati relativi alla rappresentazione Json
                Clan clan = new Clan();
                parties = clan.listFromJson(response);

                //Renderizza la lista dei Party
                showParties();
            } catch (final Exception ex) {
                String scope = new Object() {
                }.getClass().getEnclosingMethod().getName();
                logger.reportError("Eccezione gestita: errore nella creazione oggetto in risposta dal server", getClass().getName(), scope, ex);
                //errore gestito dell'applicazione
                dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fetchParties();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        }
                );
            }
        }
    };

    @Override
    //Metodo utilizzato per gestire l'evento onClick (click) di ogni singola riga, in questo caso per la
    //ListView
    public void onRequestClick(View row, Clan party, int position) {
        // The party is kept in a field because the request parameters read it when sending,
        // including on retry.
        selectedParty = party;
        String messaggio = "Sei sicuro di voler inviare la richiesta d'accesso al gruppo <b>" + party.getName() + "</b>?";
        dialogs.showTwoButtonDialog("Invia richiesta", messaggio, 0,
                "Conferma", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both request listeners dismiss this progress dialog.
                        AppUtils.showProgress(context, "", getString(R.string.loading));
                        sendPartyRequest();
                    }
                },
                "Annulla", null);
    }

    /**
     * Posts the join request for selectedParty, which onRequestClick must have set. Offline, it
     * shows a message and may fall back to the cached list.
     */
    public void sendPartyRequest() {
        //Controlla se l'utente é connesso ad Internet
        if (networkChecker.isNetworkAvailable()) {

            String partyRequestUrl = preferences.getParameter("partyRequestUrl");

            // Prepara una requesting, in pratica quello che fa é una richiesta verso il server
            StringRequest joinRequest = new StringRequest(Request.Method.POST, partyRequestUrl, requestListener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgress();
                    //Gestisce l'eventuale errore, mostrando un messaggio all'utente
                    if (!dialogs.handleError(error)) {
                        dialogs.showRetryDialog(requestQueue,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendPartyRequest();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                }
                        );
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    //Invia il codice del gruppo e quello del personaggio al server quale parametro della richiesta
                    params.put("codParty", String.valueOf(selectedParty.getGroupCode()));
                    params.put("codPG", characterCode);

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    //Invia il token di autenticazione al server quale parametro della richiesta
                    params.put("authToken", token);
                    return params;
                }
            };
            // Esegue la richiesta
            requestQueue.add(joinRequest);
        } else {
            AppUtils.dismissProgress();
            dialogs.showMessageWithIcon("", getString(R.string.connection_message_noconn), 0);
            // Unlike fetchParties, this does not set the flag before loadLocalParties. The flag
            // becomes true only if the cache parses, and fetchParties then resets it.
            if (!loadedFromLocal) {
                loadLocalParties();
            } else {
                loadedFromLocal = false;
            }
        }
    }

    private Response.Listener<String> requestListener = new Response.Listener<String>() {

        //Al verificarsi dell'evento Response (risposta del server)
        @Override
        public void onResponse(String response) {

            try {
                // jsonCharactersList must be a JSON object, and the response a character. Otherwise
                // the exception leads to the retry dialog.
                JSONObject characters = new JSONObject(preferences.getParameter("jsonCharactersList"));
                //Elimina la vecchia versione del PG
                characters.remove(characterCode);
                //Crea la nuova versione con le modifiche
                characters.put(characterCode, response);
                preferences.updateParameter("jsonCharactersList", characters.toString());

                // currentCharacter is replaced with the server's version, which recreate() below
                // then uses.
                Gson gson = new Gson();
                //Crea l'oggetto PlayerCharacter partendo dal Json
                currentCharacter = gson.fromJson(response, PlayerCharacter.class);
                //Utilizza il metodo updateParameter per aggiornare il file di cache, una volta letta la risposta
                preferences.updateParameter("jsonCharacter", response);

                // Closing the message recreates the activity, which keeps the static character
                // and fetches the list again.
                dialogs.showMessageWithListener("", "La tua richiesta è stata inviata al Capogruppo. Attendi che venga accettata per accedere al gruppo.", 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recreate();
                    }
                });
            } catch (Exception ex) {
                String scope = new Object() {
                }.getClass().getEnclosingMethod().getName();
                logger.reportError("Eccezione gestita: errore nella creazione oggetto personaggio in risposta dal server", getClass().getName(), scope, ex);
                //errore gestito dell'applicazione
                dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendPartyRequest();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        }
                );
            }

            //Rimuove il messaggio di caricamento
            AppUtils.dismissProgress();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on first start right after onCreate and on every return to this screen, so the
        // list is refreshed each time.
        fetchParties();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // It runs after super, so the fade applies to the closing transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // The toolbar home button takes the same path as the back key, fade included.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }
}
