package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.binding.PartyFollowerBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.squareup.picasso.Picasso;

/**
 * Classe che gestisce l'interfaccia e la logica nel caso in cui il personaggio appartenga ad un casato
 * @see PartyFollowerBinding
 */

public class PartyFollowerActivity extends AppCompatActivity {
    //region Attributi
    // variabili generali
    private static PlayerCharacter partySource; // parametri di partenza, solo lettura

    private PartyFollowerBinding binding;

    // Helpers
    private ErrorDialogHelper dialogHelper;
    private ParameterStore preferences;
    private AppUtils networkChecker;
    private ErrorReporter errorLogger;
    private RequestQueue requestQueue;

    // Informazioni contesto
    private Context context;
    private String token;
    private Activity activity;

    // Parametri
    public String partyId;
    //endregion

    //region Funzioni di inizializzazione
    /**
     * Inizializzazione dei campi di base di questa activity
     */
    public void initFields(){
        context = this;
        activity = this;

        // inizializzazione helper
        dialogHelper = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        networkChecker = new AppUtils(context);
        // creazione coda per richieste
        token = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        // istanziazione logger
        errorLogger = new ErrorReporter(context);

        // setPartySource must be called before this activity starts. partySource is static and is read here
        // without a null check.
        partyId = String.valueOf(partySource.getCharacterId());// copia id di famiglia
    }

    /**
     * Inizializzazione vera e propria dell'activity
     * @param savedInstanceState parametro passato attraverso il ciclo di vita dell'app
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated after process death without the data set before the start: back to the screen below.
        if (partySource == null) { super.onCreate(null); finish(); return; }
        super.onCreate(savedInstanceState);

        // inizializzazione e preparazione data binding
        binding = DataBindingUtil.setContentView(this, R.layout.activity_party_follower);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.party_my_title));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // Must precede bindParty, which needs the preferences and context set in initFields.
        initFields();
        bindParty();
    }
    //endregion

    //region Funzioni logiche
    /**
     * Associa il proprio party ai componenti del layout
     */
    private void bindParty(){
        binding.setParty(partySource.getParty());
        // The heraldry path is appended to siteRoot as is. The noimg drawable shows while the
        // image loads and stays if loading fails.
        String heraldryUrl = preferences.getParameter("siteRoot") + partySource.getParty().getHeraldryEn();
        Picasso.with(context).load(heraldryUrl).placeholder(R.drawable.noimg).error(R.drawable.noimg).into(binding.partyFollowerHerald);
        binding.executePendingBindings();
    }
    //endregion

    //region Listeners
    /**
     * Gestione comandi interfaccia
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();// permette il funzionamento del pulsante "indietro"
        // Replaces the default exit animation with a fade. It must follow super.onBackPressed,
        // which finishes the activity.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // There is no break, so the item still reaches the superclass handler.
                this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
    //endregion
    //region Getters/setters
    public static void setPartySource(PlayerCharacter party) {
        PartyFollowerActivity.partySource = party;
    }
    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }
}
