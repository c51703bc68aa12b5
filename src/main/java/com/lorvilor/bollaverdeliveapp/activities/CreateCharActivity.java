/*
 * Shows a character creation form whose spinners are filled from JSON lists cached in
 * ParameterStore and from a level limit in the JsonParameter config, and keeps a running point
 * cost as the user picks options. Each spinner or nobility change stores the chosen list element
 * in a field, calls updateTotalCost, then writes the new total to the screen; a negative total
 * disables the submit button. Submitting posts the form with the stored auth token through a
 * Volley queue. A successful reply ends the activity with the new character's id in the result
 * intent. Staff users also see, and send, level and career.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.binding.ContactFormBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.BaseInfoResponse;
import com.lorvilor.bollaverdeliveapp.model.Breed;
import com.lorvilor.bollaverdeliveapp.model.Career;
import com.lorvilor.bollaverdeliveapp.model.Faction;
import com.lorvilor.bollaverdeliveapp.model.Flaw;
import com.lorvilor.bollaverdeliveapp.model.Item;
import com.lorvilor.bollaverdeliveapp.model.JsonParameter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CreateCharActivity extends AppCompatActivity {

    /**
     * Both point to this activity and are set in initServices, so anything that reads them must
     * run after that call.
     */
    private Context context;
    private Activity activity;
    private StringRequest request;
    private RequestQueue requestQueue;
    private AppUtils networkChecker;
    private ErrorDialogHelper dialogHelper;
    private ParameterStore preferences;
    private JsonParameter config;
    private ErrorReporter errorLogger;
    private ContactFormBinding binding;

    /**
     * Read once from ParameterStore in initServices and sent as the authToken header of the create
     * request.
     */
    private String token;

    /**
     * Hold the current choice of each spinner. selectedDefect and selectedCareer start as the
     * empty instances used to parse their lists, and only become list elements once their spinner
     * listener fires.
     */
    private Faction selectedFaction;
    private Breed selectedRace;
    private Flaw selectedDefect;
    private Career selectedCareer;
    private BaseInfoResponse userInfoParser;
    private Item userInfo;

    /**
     * totalCost is the point total shown in initialPxText: start price plus defect bonus, minus
     * nobility when checked. nobilityCost holds the current race's nobility value for the checkbox
     * label.
     */
    private int totalCost;
    private int nobilityCost;

    /**
     * Each list keeps the same order as its spinner items, so a spinner position indexes straight
     * into it.
     */
    private List<Faction> factions;
    private List<Breed> races;
    private List<Flaw> defects;
    private List<Career> careers;


    /**
     * Creates the helpers used by the rest of the activity; it must run before anything reads
     * preferences, token, requestQueue or context.
     */
    public void initServices() {
        context = this;
        activity = this;
        dialogHelper = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        networkChecker = new AppUtils(context);
        token = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        errorLogger = new ErrorReporter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup form view
        binding = DataBindingUtil.setContentView(this, R.layout.activity_create_char);

        initServices();
        // JsonParameter takes context, which stays null until initServices assigns it, so this
        // line cannot move above that call.
        config = new JsonParameter(context);

        // Read user info
        String infoJson = preferences.getParameter("jsonBaseInfo");
        // Needs the "jsonBaseInfo" entry to be stored already. userInfo.isStaff() later decides
        // both the visible layout and which fields are sent.
        userInfoParser = new BaseInfoResponse().fromJson(infoJson);
        userInfo = userInfoParser.getInfo();

        // Setup action bar and title
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, hence the check; the up arrow enabled here is
        // handled in onOptionsItemSelected.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.create_title));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // Initialize spinners
        loadSpinners();

        // Analytics
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(getString(R.string.create_title))
                .putContentType("CreaPG"));
    }

    /**
     * Fills the five spinners, sets the nobility label and start price for the first race, and
     * shows the level and career section only to staff. It then attaches the listeners and runs
     * updateTotalCost once. Races and factions must each hold at least one entry: with an empty
     * adapter getSelectedItemPosition returns -1 and get throws.
     */
    public void loadSpinners() {

        //Seleziona menu difetto
        selectedDefect = new Flaw();
        defects = selectedDefect.parseList(preferences.getParameter("jsonDefects"));
        ArrayList<String> defectsItem = new ArrayList<String>();

        // Add items to spinner content
        for(int i = 0; i < defects.size(); i++)
            defectsItem.add(defects.get(i).getName() + " (+" + NumberFormat.getNumberInstance(Locale.ITALIAN).format(defects.get(i).getBonus()) + "px)");

        // Setup spinner
        ArrayAdapter<String> defectsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, defectsItem);
        defectsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.defectSpinner.setAdapter(defectsAdapter);

        //Seleziona menu razze
        selectedRace = new Breed();
        races = selectedRace.parseList(preferences.getParameter("jsonRaces"));
        ArrayList<String> racesItem = new ArrayList<String>();

        // Add items to spinner content
        for(int i = 0; i < races.size(); i++)
            racesItem.add(races.get(i).getBreed());

        // Setup spinner
        ArrayAdapter<String> racesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, racesItem);
        racesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.raceSpinner.setAdapter(racesAdapter);

        // Set currently selected race
        int currentRacePosition = binding.raceSpinner.getSelectedItemPosition();
        // Right after setAdapter a spinner with items sits on position 0, so this picks the first
        // race; the race listener replaces it on later changes.
        selectedRace = races.get(currentRacePosition);

        //Seleziona menu fazioni
        selectedFaction = new Faction();
        factions = selectedFaction.listFromJson(preferences.getParameter("jsonFactions"));
        ArrayList<String> factionsItem = new ArrayList<String>();

        // Add items to spinner content
        for(int i = 0; i< factions.size(); i++)
            factionsItem.add(factions.get(i).getName() + ", " + factions.get(i).getAlias());

        // Setup spinner
        ArrayAdapter<String> factionsAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,factionsItem);
        factionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.factionSpinner.setAdapter(factionsAdapter);

        // Set currently selected faction
        int currentFactionPosition = binding.factionSpinner.getSelectedItemPosition();
        selectedFaction = factions.get(currentFactionPosition);

        //Seleziona menu carriere
        selectedCareer = new Career();
        careers = selectedCareer.parseList(preferences.getParameter("jsonCareers"));
        ArrayList<String> careersItem = new ArrayList<String>();

        // Add items to spinner content
        for(int i = 0; i < careers.size(); i++)
            careersItem.add(careers.get(i).getName());

        // Setup spinner
        ArrayAdapter<String> careersAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, careersItem);
        careersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.careerSpinner.setAdapter(careersAdapter);

        //Seleziona Livello partenza
        int maxPGLevel = Integer.parseInt(config.getParameterValue("PGMaxLevel"));
        ArrayList<String> levelsItem = new ArrayList<String>();

        // Add items to spinner content
        for(int i = 0; i < maxPGLevel; i++)
            levelsItem.add(String.valueOf(i + 1));

        // Setup spinner
        ArrayAdapter<String> levelsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, levelsItem);
        levelsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.levelSpinner.setAdapter(levelsAdapter);

        // Initialize cost
        nobilityCost = selectedRace.getNobility();
        String nobilityAmount = NumberFormat.getNumberInstance(Locale.ITALIAN).format(nobilityCost);
        String nobilityLabel = getString(R.string.create_nobility_label) + ": -" + nobilityAmount + "px";
        binding.nobilityCheckBox.setText(nobilityLabel);

        // The same isStaff check in getParams decides whether level and career are sent, so the
        // section's visibility and the request stay in step.
        if (userInfo.isStaff()) {
            binding.levelCareerSection.setVisibility(View.VISIBLE);
        } else {
            binding.levelCareerSection.setVisibility(View.GONE);
        }
        // Shows the race start price before the listeners exist; the updateTotalCost call below
        // then sets colour and button state for the full total.
        totalCost = selectedRace.getStartPrice();
        binding.initialPxText.setText(NumberFormat.getNumberInstance(Locale.ITALIAN).format(totalCost));

        // Set spinner listeners
        setupListeners();
        updateTotalCost();
    }

    /**
     * Imposta i listener dei menu a tendina, della casella
     * di nobilta' e del pulsante di creazione; ogni cambio
     * ricalcola il costo totale del personaggio
     */
    private void setupListeners() {

        // Race listener
        binding.raceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Get ID selezionato piu' costo nobilta'
                selectedRace = races.get(position);
                totalCost = selectedRace.getStartPrice();
                nobilityCost = selectedRace.getNobility();
                String nobilityAmount = NumberFormat.getNumberInstance(Locale.ITALIAN).format(nobilityCost);
                String nobilityLabel = getString(R.string.create_nobility_label) + ": -" + nobilityAmount + "px";
                binding.nobilityCheckBox.setText(nobilityLabel);
                // updateTotalCost recomputes totalCost but does not write it to initialPxText, so
                // it must run before the text is set below; every listener here keeps that order.
                updateTotalCost();

                // Update total price widget
                binding.initialPxText.setText(NumberFormat.getNumberInstance(Locale.ITALIAN).format(totalCost));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Non usato
            }
        });

        // Faction listener
        binding.factionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Faction does not enter the cost; it is stored for the request, and the total is
                // refreshed the same way.
                selectedFaction = factions.get(position);
                updateTotalCost();

                // Update total price widget
                binding.initialPxText.setText(NumberFormat.getNumberInstance(Locale.ITALIAN).format(totalCost));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Defect Listener
        binding.defectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // From here on, the defect bonus in the total comes from the chosen list entry
                // instead of the empty parser instance.
                selectedDefect = defects.get(position);
                updateTotalCost();

                // Update total price widget
                binding.initialPxText.setText(NumberFormat.getNumberInstance(Locale.ITALIAN).format(totalCost));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Career listener
        binding.careerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Career does not affect the cost; it is only sent when the user is staff.
                selectedCareer = careers.get(position);
                updateTotalCost();

                // Update total price widget
                binding.initialPxText.setText(NumberFormat.getNumberInstance(Locale.ITALIAN).format(totalCost));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Nobility listener
        binding.nobilityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box subtracts the race's nobility value and unchecking restores it,
                // which can move the total across zero and toggle the submit button.
                updateTotalCost();

                // Update total price widget
                binding.initialPxText.setText(NumberFormat.getNumberInstance(Locale.ITALIAN).format(totalCost));
            }
        });

        // Create click listener
        binding.submitButton.setOnClickListener(createButtonListener);

    }

    /**
     * Listener del pulsante di submit foglio di creazione personaggio giocante
     */
    private View.OnClickListener createButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // matches("") is true only for an empty string, so a name made of spaces passes. An
            // empty name shows the field error and sends nothing.
            if (binding.nameField.getText().toString().matches("")) {
                binding.nameField.setError(getString(R.string.create_name_error));
            } else {
                submitCreate();
            }
        }
    };

    /**
     * Sends the create request, or shows a no-connection message when the network check fails. It
     * is also the retry action, so each retry builds and queues a fresh request.
     */
    private void submitCreate() {

        // Check connection
        if (networkChecker.isNetworkAvailable()) {

            // Show rotating dialog while loading
            AppUtils.showProgress(context, "", getString(R.string.create_character_loading));

            // Build POST URL
            String characterCreateUrl = preferences.getParameter("characterUrl");
            // Plain concatenation: a stored characterUrl of ".../character/" gives
            // ".../character/create", so the stored value must already end with its separator.
            String createUrl = characterCreateUrl + "create";

            // Setup request
            request = new StringRequest(Request.Method.POST, createUrl, createResponseListener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The progress shown before queueing is closed on both the error path here and
                    // the success path in createResponseListener.
                    AppUtils.dismissProgress();

                    // Manage error and prompt user with retry
                    if (!dialogHelper.handleError(error)) {
                        dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i) {
                               // Click retry
                               submitCreate();
                           }
                        }, null);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    // Setup request parameters
                    Map<String,String> params = new HashMap<>();
                    params.put("name", binding.nameField.getText().toString());
                    params.put("gender", binding.genderSpinner.getSelectedItem().toString());
                    params.put("race", String.valueOf(selectedRace.getCodBreed()));
                    params.put("faction", String.valueOf(selectedFaction.getFactionCode()));
                    params.put("defect", String.valueOf(selectedDefect.getCode()));
                    params.put("leadership", String.valueOf(binding.nobilityCheckBox.isChecked()));
                    params.put("isStaff", String.valueOf(userInfo.isStaff()));

                    if (userInfo.isStaff()) {
                        params.put("level", binding.levelSpinner.getSelectedItem().toString());
                        params.put("career", String.valueOf(selectedCareer.getCode()));
                    }
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    // The token travels in a custom authToken header, not in the form body.
                    Map<String, String> params = new HashMap<>();
                    params.put("authToken", token);
                    return params;
                }
            };

            // Send request
            requestQueue.add(request);

        } else {

            // Show no connection
            dialogHelper.showMessageWithIcon("", getString(R.string.connection_message_noconn), 0);
        }
    }

    /**
     * Response listener used when the creation process completes
     */
    private Response.Listener<String> createResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Gson maps the reply onto PlayerCharacter. Only its id is passed back, as the
            // "character" extra with RESULT_OK, before the activity closes.
            AppUtils.dismissProgress();

            // Store result and finish
            Gson gson = new Gson();
            PlayerCharacter result = gson.fromJson(response, PlayerCharacter.class);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("character", result.getCharacterId());
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };

    /**
     * Aggiorna dinamicamente il costo dei punti
     * in base al menu a tendina selezionato
     */
    private int updateTotalCost() {
        // Compute base cost with defect bonus and nobility if checked
        totalCost = selectedRace.getStartPrice();
        totalCost += selectedDefect.getBonus();
        if (binding.nobilityCheckBox.isChecked()) {
            totalCost -= selectedRace.getNobility();
        }

        // If total is below zero, prompt and disable creation
        if (totalCost < 0) {
            // Worked example: start price 100, defect bonus 20 and nobility 150 checked gives 100
            // + 20 - 150 = -30. The total turns red, the button is disabled and drawn at half
            // alpha, and the error text appears; unchecking nobility gives 120 and reverses all
            // four.
            binding.initialPxText.setTextColor(ContextCompat.getColor(context, R.color.lightRed));
            binding.submitButton.setEnabled(false);
            binding.submitButton.setAlpha(0.5f);
            binding.initialPxErrorText.setVisibility(View.VISIBLE);
        } else {
            binding.initialPxText.setTextColor(ContextCompat.getColor(context, R.color.grey));
            binding.submitButton.setEnabled(true);
            binding.submitButton.setAlpha(1.0f);
            binding.initialPxErrorText.setVisibility(View.GONE);
        }
        // The listeners ignore this return value and read the totalCost field instead.
        return totalCost;
    }

    /**
     * Override della back
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade transition applies to the close done by super.onBackPressed.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // After home is handled this still falls through to super, whose result is returned for
        // every item.
        switch (item.getItemId()) {

            // The home button is the left arrow
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in initServices so its dispatcher threads end with the activity.
        if (requestQueue != null) requestQueue.stop();
    }
}
