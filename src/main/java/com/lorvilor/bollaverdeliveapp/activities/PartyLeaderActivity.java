package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.adapters.FragmentTabAdapter;
import com.lorvilor.bollaverdeliveapp.binding.LeaderActivityBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.fragments.LeaderBackgroundFragment;
import com.lorvilor.bollaverdeliveapp.fragments.LeaderPartyFragment;
import com.lorvilor.bollaverdeliveapp.model.Character;
import com.lorvilor.bollaverdeliveapp.model.Clan;
import com.lorvilor.bollaverdeliveapp.model.JsonParameter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ApiRequester;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Classe che gestisce l'interfaccia e la logica nel caso in cui il personaggio sia capo casato.
 * @see LeaderActivityBinding
 */
public class PartyLeaderActivity extends AppCompatActivity {
    //region Attributi
    // variabili generali
    private static PlayerCharacter partySource; // dati parziali del party
    /**
     * Both statics are set through the setters before the activity starts. partyData is public and
     * is replaced by each successful server response.
     */
    public static Clan partyData; // parametri di partenza, solo lettura

    private LeaderActivityBinding binding;

    // Helpers
    private ErrorDialogHelper dialogHelper;
    private ParameterStore preferences;
    private JsonParameter config;
    private AppUtils networkChecker;
    private ErrorReporter errorLogger;
    private RequestQueue requestQueue;
    private BottomSheetBehavior bottomSheet;

    // Informazioni contesto
    private String token;
    private static Context context;
    private Activity activity;

    // Variabili tab
    private FragmentTabAdapter pagerAdapter;

    // Parametri
    public int partyIndex;
    //endregion

    //region Setters
    /**
     * Inizialza il dato fonte del casato
     * @param party parametro iniziale passato dall'activity
     */
    public static void setPartySource(PlayerCharacter party) {
        PartyLeaderActivity.partySource = party;
    }

    /**
     * Inizialza il casato vero e proprio da mostrare
     * @param party parametro iniziale passato dall'activity
     */
    public static void setParty(Clan party) {
        partyData = party;
    }
    //endregion

    //region Response listeners
    /**
     * Response relativo al server: decodifica la risposta contenente i dati del casato preso in esame.
     */
    public Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // nasconde il popup
            AppUtils.dismissProgress();

            if(AppUtils.isValidJson(response)){
                try{
                    // The decoded clan replaces partyData entirely, including the group code that
                    // the next fetchParty uses.
                    partyData = new Gson().fromJson(response, Clan.class);
                    bindPartyData();
                } catch (JsonParseException e){
                    String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
                    // Parse errors are only reported. The user sees no dialog and the previous
                    // data stays on screen.
                    errorLogger.reportError("Eccezione gestita: errore nel parsing oggetto Party in risposta dal server", this.getClass().getName(), methodName, e);
                }

            } else {
                // A reply that is not valid JSON is shown to the user as is, as a message.
                dialogHelper.showMessage("", response);
            }
        } //fine onResponse
    };
    //endregion

    //region Funzioni inizializzazione
    /**
     * Inizialzizzazione dei campi base di questa activity
     */
    public void initFields(){
        context = this;
        activity = this;

        // inizializzazione helper
        dialogHelper = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        config = new JsonParameter(context);
        networkChecker = new AppUtils(context);
        // creazione coda per richieste
        token = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        // istanziazione logger
        errorLogger = new ErrorReporter(context);

        // setPartySource must be called before the activity starts; partySource is read here
        // without a null check. The toolbar lookup below needs the layout already inflated by
        // onCreate.
        partyIndex = partySource.getCharacterId();

        // toolbar e opzioni menu superiori
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() !=null){
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.party_leader_my_title));

            getSupportActionBar().setDisplayShowTitleEnabled(true);

        }
    }

    /**
     * Inizializzazione vera e propria di questa activity
     * @param savedInstanceState parametro iniziale passato attraverso il ciclo di vita dell'app
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated after process death without the data set before the start: back to the screen below.
        if (partySource == null) { super.onCreate(null); finish(); return; }
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_party_leader);

        // Must follow the data-binding setContentView, because initFields looks up the toolbar in
        // the inflated layout.
        initFields(); // inizializza campi di base

        setupTabs();
        setupBottomSheet();
    }

    /**
     * Inizializzazione delle tab
     */
    public void setupTabs(){
        // istanziazione tab
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        LeaderPartyFragment partyFragment = new LeaderPartyFragment();
        pagerAdapter.addFragment(partyFragment, getString(R.string.party_leader_manager));
        LeaderBackgroundFragment backgroundFragment = new LeaderBackgroundFragment();
        pagerAdapter.addFragment(backgroundFragment, getString(R.string.party_leader_background));

        // Tabs follow the order of the addFragment calls: the party manager first, the background
        // second.
        binding.leaderViewpager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // Must come after the adapter is set, so that the tabs are built from its pages.
        tabLayout.setupWithViewPager(binding.leaderViewpager);
        tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
    }

    /**
     * Inizializzazione vera e propria del bottom sheet
     */
    public void setupBottomSheet(){
        // imposta comportamento
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.included_bottom_sheet));

        // comportamento durante uno scorrimento
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                if (binding.partyInfo != null) {// verifica che la vista sia stata inizializzata
                    // gestione freccia
                    binding.partyInfo.partyInfoDropArrow.setRotation(slideOffset * 180);
                }
            }
        });
    }
    //endregion

    //region Metodi logici
    /**
     * Metodo che imposta lo stato del bottom sheet
     * @param state stato di apertura/chiusura
     */
    public void setBottomSheetState(int state){
        bottomSheet.setState(state);
    }

    /**
     * Esegue la richiesta al server
     */
    public void fetchParty(){
        ApiRequester requester = new ApiRequester(context);

        // partyData must already be set, since its group code is appended to partyUrl to select
        // the party.
        requester.sendRequest(
                preferences.getParameter("partyUrl") + partyData.getGroupCode(),
                Request.Method.GET,
                null,
                responseListener,
                null,
                false
        );
    }

    /**
     * Raccoglie tutti i dati e li assegna all'interfaccia
     */
    public void bindPartyData(){
        // Each count is shown as current over limit. For example, 2 successors with a limit of 3
        // give "2/3".
        String partyHeirsLimit = partyData.getSuccessors().size() + "/" + config.getParameterValue("PartyHeirsLimit");
        String partyPatronLimit = partyData.getAssignments().size() + "/" + config.getParameterValue("Patron_Num");
        // attribuzioni base
        if(binding.partyInfo != null){


            binding.partyInfo.partyInfoHeirsValue.setText(partyHeirsLimit);
            binding.partyInfo.partyInfoFollowersValue.setText(String.valueOf(partyData.getFollowers()));
            binding.partyInfo.partyInfoLastValue.setText(String.valueOf(partyData.getLastFollowers()));
            binding.partyInfo.partyInfoRewardValue.setText(partyPatronLimit);
            binding.partyInfo.partyInfoIncomeValue.setText(String.valueOf(partyData.getIncome()));
            binding.partyInfo.partyInfoName.setText(ErrorDialogHelper.toSpanned(partyData.getDescription()));

            // popolamento heirs
            populateHeirs();
            // The label is primary colour while the count is below the limit and light red once it
            // reaches the limit. The limit parameter must parse as an integer, or parseInt throws.
            if(partyData.getSuccessors().size() < Integer.parseInt(config.getParameterValue("PartyHeirsLimit"))){
                binding.partyInfo.partyInfoHeirsLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                binding.partyInfo.partyInfoHeirsLabel.setTextColor(ContextCompat.getColor(context, R.color.lightRed));
            }

            // popolamento patron
            populatePatrons();
            if(partyData.getAssignments().size() < Integer.parseInt(config.getParameterValue("Patron_Num"))){
                binding.partyInfo.partyInfoRewardLabel.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                binding.partyInfo.partyInfoRewardLabel.setTextColor(ContextCompat.getColor(context, R.color.lightRed));
            }

            // imposizione herald
            String heraldryUrl = preferences.getParameter("siteRoot") + partyData.getHeraldryEn();
            // Both the memory and the disk cache are bypassed, so an image replaced at the same
            // URL appears on the next bind.
            Picasso.with(context).load(heraldryUrl).noFade().placeholder(R.drawable.pgnoimg).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.pgnoimg).into(binding.partyInfo.partyInfoHerald);
        }
    }

    /**
     * Pubblica gli eredi del casato nell'interfaccia in concatenazione
     */
    private void populateHeirs(){
        if(binding.partyInfo != null) {
            // rimuovi layout se già presente e riapplica
            binding.partyInfo.partyInfoHeirsList.removeAllViews();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (partyData.getSuccessors().size() > 0) {
                for (Character heir : partyData.getSuccessors()) {
                    TextView tv = new TextView(context);
                    tv.setText(heir.getCharacterName());
                    tv.setLayoutParams(lp);
                    binding.partyInfo.partyInfoHeirsList.addView(tv);
                }
            }
        }
    }

    /**
     * Pubblica i Patrocini del casato nell'interfaccia in concatenazione
     */
    private void populatePatrons(){
        if(binding.partyInfo != null) {
            // rimuovi layout se già presente e riapplica
            binding.partyInfo.partyInfoRewardList.removeAllViews();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so this is 8 px on any density. All rows share this one
            // params object.
            lp.setMargins(0, 8, 0, 0); // top

            if(partyData.getAssignments().size() > 0){
                for(Character patron : partyData.getAssignments()){
                    TextView tv = new TextView(context);
                    tv.setText(patron.getCharacterName());
                    tv.setLayoutParams(lp);
                    binding.partyInfo.partyInfoRewardList.addView(tv);
                }
            }
        }
    }
    //endregion

    //region Metodi ciclo di vita
    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so partyData must be set before the first
        // resume. The data is then fetched again every time the screen returns to the front.
        fetchParty(); // aggiorna contenuti
    }
    //endregion

    //region Listeners
    /**
     * Gestore comandi interfaccia
     */
    @Override
    public void onBackPressed() {
        if(bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else {
            super.onBackPressed();// permette il funzionamento del pulsante "indietro"
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }
}
