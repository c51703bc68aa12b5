/*
 * Shows a character's power slots in a bottom sheet, above a fragment container that starts with
 * PowerupsFragment. Callers must call setSelection with the character and its icon before starting
 * the activity, and onCreate finishes at once if no character was set. On the first creation
 * onCreate installs the fragment, then initServices builds the helpers, and populateView uses the
 * config and the character to fill the status icon, the warning label and the slot list. The
 * static fields hold their values across instances of the activity for the life of the process.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.adapters.SlotListAdapter;
import com.lorvilor.bollaverdeliveapp.binding.BottomSheetBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.fragments.PowerupsFragment;
import com.lorvilor.bollaverdeliveapp.model.JsonParameter;
import com.lorvilor.bollaverdeliveapp.model.Named;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.Powup;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

import java.util.List;

public class PowerupsActivity extends AppCompatActivity {

    /**
     * Starts at -1, a value that is never a valid list index.
     */
    public static int selectedPosition = -1;
    /**
     * Set only through setSelection and read by onCreate, initServices and populateView. Being
     * static, it survives recreation of the activity but not the death of the process, which is
     * why onCreate checks it for null.
     */
    public static PlayerCharacter character;
    public static int scrollPosition;
    public static Drawable icon;
    public static Boolean powerPurchased = false;
    public static Powup power;
    /**
     * Stays null until populateView runs, so onBackPressed checks for null before reading its
     * state.
     */
    public BottomSheetBehavior sheetBehavior;
    public int characterId;
    private Context context;
    private Activity activity;
    private ParameterStore preferences;
    private RequestQueue requestQueue;
    private AppUtils networkChecker;
    private ErrorDialogHelper dialogs;
    private ErrorReporter logger;
    private FragmentManager fragmentManager;
    private SlotListAdapter slotsAdapter;
    private List<Named> powerSlots;
    private BottomSheetBinding binding;
    private JsonParameter config;
    private String token;

    //Metodo che inizializza e rende pronti all'uso tutti i servizi utili alla classe tra cui il contesto, la
    //shared preferences ed il RequestQueue
    public void initServices() {
        context = this;
        activity = this;
        dialogs = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        networkChecker = new AppUtils(context);
        token = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
        // Needs character to be non-null, which the check at the top of onCreate guarantees.
        characterId = character.getCharacterId();
        // Must be ready before populateView, which reads the PowerThreshold value from it.
        config = new JsonParameter(context);
    }

    //Metodo attraverso il quale viene caricato il layout relativo alla classe, in questo caso si tratta del
    //layout activity_powerups.xml. Si imposta la ActionBar
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated after process death without the data set before the start: back to the screen below.
        if (character == null) { super.onCreate(null); finish(); return; }
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_powerups);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enabling Up / Back navigation
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.skills_my_title));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        fragmentManager = getFragmentManager();

        // The fragment is added only on the first creation, because on recreation the
        // FragmentManager restores the existing fragment and its back stack.
        if (savedInstanceState == null) {

            PowerupsFragment fragment = new PowerupsFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The transaction is not added to the back stack, so PowerupsFragment is the bottom
            // page that onBackPressed looks for before finishing the activity.
            transaction.replace(R.id.main_fragment_container, fragment, "PowerUps");
            transaction.commit();
        }
        // initServices must run before populateView, which reads config.
        initServices();
        populateView();
    }

    //Metodo che popola la view della lista abilitá del personaggio
    public void populateView() {

        binding.powersCharimage.setImageDrawable(icon);
        binding.setPower(character);
        sheetBehavior = BottomSheetBehavior.from(binding.bottomSheet);

        // The value "S" shows a lock icon when enrolled is also "S" and an unlock icon otherwise,
        // while every other value shows a lock. getEnabled must not return null, because a switch
        // on a null String throws NullPointerException.
        switch (character.getEnabled()) {
            case "S":
                String enrolled = character.getEnrolled();
                switch (enrolled) {
                    case "S":
                        binding.bottomsheetStatusIcon.setText(getString(R.string.fa_lock));
                        binding.bottomsheetStatusIcon.setTextColor(ContextCompat.getColor(this, R.color.red));
                        break;
                    default:
                        binding.bottomsheetStatusIcon.setText(getString(R.string.fa_unlock));
                        binding.bottomsheetStatusIcon.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        break;
                }
                // The config value must parse as an integer, otherwise parseInt throws
                // NumberFormatException and populateView stops.
                int levelThreshold = Integer.parseInt(config.getParameterValue("PowerThreshold"));
                // && binds tighter than ||, so the test reads (main and level at or above the
                // threshold) or png is "S". For example, with main true, level "4", threshold 5
                // and png "N", the test is false, and because main is true the threshold warning
                // is shown. A png value of "S" always hides the label.
                if ((character.getMain()) && (Integer.parseInt(character.getLevel()) >= levelThreshold) || character.getPng().equals("S")) {
                    binding.bottomsheetWarningLabel.setVisibility(View.GONE);
                } else if (!character.getMain()) {
                    binding.bottomsheetWarningLabel.setVisibility(View.VISIBLE);
                    binding.bottomsheetWarningLabel.setText(getString(R.string.powers_warning_notmain, String.valueOf(levelThreshold)));
                } else {
                    binding.bottomsheetWarningLabel.setVisibility(View.VISIBLE);
                    binding.bottomsheetWarningLabel.setText(getString(R.string.powers_warning_threshold, String.valueOf(levelThreshold)));
                }
                break;
            default:
                binding.bottomsheetStatusIcon.setText(getString(R.string.fa_lock));
                binding.bottomsheetStatusIcon.setTextColor(ContextCompat.getColor(this, R.color.red));
                break;
        }

        // This check runs after the switch, so a deceased character shows the lock icon whatever
        // the enabled and enrolled values were.
        if (character.getDeceased().equals("S")) {
            binding.bottomsheetStatusIcon.setText(getString(R.string.fa_lock));
            binding.bottomsheetStatusIcon.setTextColor(ContextCompat.getColor(this, R.color.red));
        }

        binding.bottomRecyclerview.setHasFixedSize(true);

        //Utilizzo un LinearLayoutManager per la lista di abilitá
        LinearLayoutManager llm = new LinearLayoutManager(context);
        binding.bottomRecyclerview.setLayoutManager(llm);

        //Renderizzo la lista di abilitá utilizzando lo SlotListAdapter
        powerSlots = character.getPowerSlots();
        slotsAdapter = new SlotListAdapter(powerSlots, context);
        binding.bottomRecyclerview.setAdapter(slotsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //Metodo utilizzato per definire il comportamento del tasto BACK
    @Override
    public void onBackPressed() {

        //Se il BottomSheet è aperto, viene chiuso
        if (sheetBehavior != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // An expanded sheet is only collapsed, so the first press of Back keeps the user on
            // this page.
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            //Se la pagina corrente è il tronco di abilitá, allora chiude l'activity
            //Altrimenti effettua un back alla pagina precedente
        } else if (fragmentManager.findFragmentById(R.id.main_fragment_container) instanceof PowerupsFragment) {
            ActivityCompat.finishAfterTransition(this);
        } else {
            fragmentManager.popBackStack();
        }
    }

    //Metodo che inizializza i contenuti del menú per questa activity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Uses the res/menu/search_menu.xml file as the menu source
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //Metodo utilizzato per impostare il personaggio e l'icona da mostrare
    public static void setSelection(PlayerCharacter pg, Drawable drawable) {
        character = pg;
        icon = drawable;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }
}
