/*
 * Shows one power-up's details for the character that PowerupsActivity holds, and lets the user
 * buy the power. onCreateView first sets up helpers and reads the activity's static character and
 * power. bindData then fills the layout, working out the status colour, icon, cost and warning
 * from three things: the purchased flag, the power's state code, and the character's level
 * compared with a configured threshold. A confirmed purchase posts to a stored URL.
 * purchaseListener saves the returned character, publishes it and the powerPurchased flag through
 * PowerupsActivity's static fields, and recreates the activity. Requests are cancelled in onStop,
 * and the queue is stopped in onDestroyView.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.PowerupsActivity;
import com.lorvilor.bollaverdeliveapp.binding.PowerDetailBaseBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.JsonParameter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.model.Powup;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This extends the platform android.app.Fragment, so getActivity() returns the host activity.
 * initDependencies casts that host to PowerupsActivity, so hosting this fragment in any other
 * activity throws a ClassCastException.
 */
public class PowerDetailsFragment extends Fragment {
    private Context context;
    private PowerupsActivity activity;
    private ErrorDialogHelper errorHandler;
    private ParameterStore preferences;
    private RequestQueue requestQueue;
    private StringRequest pendingRequest;
    private ErrorReporter crashLogger;
    private AppUtils networkChecker;
    private JsonParameter configPrefs;
    private PowerDetailBaseBinding binding;
    private View rootView;

    private String token;
    private String characterCode; // Indica codice del personaggio.
    private PlayerCharacter character;
    /**
     * Static, so every instance shares it and it outlives the fragment. It only takes effect if
     * set before bindData runs.
     */
    private static String transitionName;
    /**
     * Static copy of PowerupsActivity.power, refreshed on each onCreateView. The click handler,
     * getParams and purchaseListener all read it, so they act on the power that was bound most
     * recently.
     */
    private static Powup power;

    /**
     * Must run before bindData, because it sets the context, activity, character and configPrefs
     * fields that bindData dereferences. The token and character code are read once here, so
     * requests from this instance keep those values even if preferences change later.
     */
    public void initDependencies(){
        context = getActivity();
        errorHandler = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        networkChecker = new AppUtils(context);
        token = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        crashLogger = new ErrorReporter(context);
        activity = (PowerupsActivity)getActivity();
        characterCode = String.valueOf(activity.characterId);
        // The character comes from a static field on the activity rather than from fragment
        // arguments, so the activity has to fill that field before this fragment creates its view.
        character = PowerupsActivity.character;
        configPrefs = new JsonParameter(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set contentView
        binding = DataBindingUtil.inflate(inflater,R.layout.fragment_power_details, container, false);
        rootView = binding.getRoot();
        // Registers for onPrepareOptionsMenu, where the activity's search view gets its listener.
        setHasOptionsMenu(true);

        initDependencies();
        // Read after initDependencies and before the title update and bindData, which both call
        // methods on it.
        power = PowerupsActivity.power;

        // Cambia il titolo visualizzato sull'activity.
        if(activity.getSupportActionBar() != null){
            activity.getSupportActionBar().setTitle(power.getName());
        }

        // Nasconde la tastiera.
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus() returns null when no view has focus. The exception that follows is
            // caught below, so the fragment still renders.
            if(imm != null) imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch(Exception e){
            e.printStackTrace();
        }
        bindData();
        // Logs a content-view event with the power's name and code every time the view is created,
        // including after a purchase recreates the activity.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("PowerUp: "+ power.getName())
                .putContentType("Dettaglio PowerUp")
                .putContentId(String.valueOf(power.getCodPowup())));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Fills every view from power and character. It expects binding, context, character and
     * configPrefs to be set already.
     */
    private void bindData(){
        // Impostazioni grafiche.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Transition names exist only from API 21 (Lollipop), hence the version check.
            binding.powerBox.setTransitionName(transitionName);
        }

        binding.name.setText(ErrorDialogHelper.toSpanned(power.getName()));
        binding.category.setText(power.getCategory());
        binding.description.setText(ErrorDialogHelper.toSpanned(power.getDescription()));

        // Quantity is shown only when getPng() is "S". Otherwise the text is cleared and the view
        // is set to GONE, so it takes no space.
        if(character.getPng().equals("S")){
            String quantityText = context.getString(R.string.powers_quantity_text) + power.getQuantity();
            binding.quantity.setText(quantityText);
            binding.quantity.setVisibility(View.VISIBLE);
        }else{
            binding.quantity.setText("");
            binding.quantity.setVisibility(View.GONE);
        }

        // An owned power always gets the primary colour with a check icon, a hidden purchase
        // button and its cost. The state code is not consulted in this case.
        if(power.getPurchased()){
            binding.statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            binding.statusIcon.setText(context.getString(R.string.fa_check));
            binding.purchaseButton.setVisibility(View.GONE);
            binding.cost.setText(String.valueOf(power.getCost()));

        }else{
            // The threshold is parsed on every bind from the "PowerThreshold" config value. A
            // non-numeric value makes Integer.parseInt throw a NumberFormatException at this
            // point.
            int threshold = Integer.parseInt(configPrefs.getParameterValue("PowerThreshold"));
            // Any state other than "N" or "S" falls to default and leaves the status views as they
            // were inflated.
            switch (power.getState()){
                case "N":
                    binding.statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightRed));
                    binding.statusIcon.setText(context.getString(R.string.fa_lock));
                    // In state "N" the button is disabled and dimmed even for a qualifying
                    // character. Qualifying only shows the real cost instead of "-".
                    binding.purchaseButton.setEnabled(false);
                    binding.purchaseButton.setAlpha(0.5f);

                    // Java groups this test as (main && level >= threshold) || png is "S". With a
                    // threshold of 10, a main character at level 12 qualifies, a main character at
                    // level 8 gets the threshold warning, and a non-main character gets the
                    // not-main warning unless png is "S".
                    if(character.getMain() && Integer.parseInt(character.getLevel()) >= threshold ||
                            character.getPng().equals("S")){
                        binding.cost.setText(String.valueOf(power.getCost()));

                    }else{
                        if (!character.getMain()) {
                            binding.warning.setText(getString(R.string.powers_warning_notmain,
                                    String.valueOf(threshold)));
                        } else{
                            binding.warning.setText(getString(R.string.powers_warning_threshold,
                                    String.valueOf(threshold)));
                        }

                        binding.cost.setText("-");
                    }
                    break;

                case "S":
                    // Same eligibility test as in state "N". Here a qualifying character gets the
                    // accent colour, a plus icon and the real cost, and this branch does not
                    // disable the button.
                    if(character.getMain() && Integer.parseInt(character.getLevel()) >= threshold
                            || character.getPng().equals("S")){
                        // Potenziamento acquistabile.
                        binding.statusCircle.setCardBackgroundColor(ContextCompat.getColor(context,R.color.colorAccent));
                        binding.statusIcon.setText(context.getString(R.string.fa_plus));
                        binding.cost.setText(String.valueOf(power.getCost()));
                        binding.warning.setText("");
                        binding.warning.setVisibility(View.GONE);

                    }else{
                        // A non-qualifying character sees the power shown as locked, as in state
                        // "N", with "-" for the cost and a warning that names the threshold.
                        binding.statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightRed));
                        binding.statusIcon.setText(context.getString(R.string.fa_lock));
                        binding.purchaseButton.setEnabled(false);
                        binding.purchaseButton.setAlpha(0.5f);
                        binding.cost.setText("-");

                        if (!character.getMain()) {
                            binding.warning.setText(getString(R.string.powers_warning_notmain,
                                    String.valueOf(threshold)));
                        } else{
                            binding.warning.setText(getString(R.string.powers_warning_threshold,
                                    String.valueOf(threshold)));
                        }
                    }

                    break;

                default:
                    break;

            }
        }

        // Imposta valore boolean a stringa.
        if (power.getSlot()) {
            binding.slot.setText("Sì");
        } else {
            binding.slot.setText("No");
        }

        // Mostra i difetti, se presenti.
        if (!power.getDefects().equals("")) {
            // formatRequirements reformats the raw string and toSpanned turns it into styled text.
            // An empty string shows the "none" text in light grey instead. Requirements and
            // optional requirements below follow the same pattern.
            String defects = power.formatRequirements(power.getDefects());
            binding.defects.setText(ErrorDialogHelper.toSpanned(defects));

        } else {
            binding.defects.setText(getString(R.string.none));
            binding.defects.setTextColor(ContextCompat.getColor(context, R.color.lightGrey));
        }

        // Mostra i requisiti, se presenti.
        if (!power.getRequirements().equals("")) {
            String requirements = power.formatRequirements(power.getRequirements());
            binding.requirements.setText(ErrorDialogHelper.toSpanned(requirements));

        } else {
            binding.requirements.setText(getString(R.string.none));
            binding.requirements.setTextColor(ContextCompat.getColor(context, R.color.lightGrey));
        }

        // Mostra i requisiti opzionali, se presenti.
        if (!power.getOptionalRequirements().equals("")) {
            String optionalRequirements = power.formatRequirements(power.getOptionalRequirements());
            binding.optionalRequirements.setText(ErrorDialogHelper.toSpanned(optionalRequirements));

        } else {
            binding.optionalRequirements.setText(getString(R.string.none));
            binding.optionalRequirements.setTextColor(ContextCompat.getColor(context, R.color.lightGrey));
        }

        // Stato iniziale del pannello inferiore.
        activity.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Hides the activity's bottom sheet as soon as the details scroll off the top, and
        // collapses it again at scrollY 0. For example, scrolling to 40 hides it and returning to
        // 0 brings it back collapsed.
        binding.powerBox.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(
                    NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                if(scrollY > 0){
                    activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                }else{
                    activity.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                }
            }
        });

        // Clicks on an owned power are ignored. State "N" shows the lock message. State "S" asks
        // for confirmation, and only the confirm button sends the request, because cancel passes a
        // null listener.
        binding.purchaseButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Verifica se è già finito in powerups del personaggio.
                if(!power.getPurchased()){
                    switch(power.getState()){
                        case "N":
                            errorHandler.showMessageWithIcon("", getString(R.string.powers_purchase_locked), 0);
                            break;

                        case "S":
                            // Genera finestra di conferma.
                            String message = getString(R.string.powers_purchase_confirm, power.getName().toUpperCase());
                            errorHandler.showTwoButtonDialog(
                                    "", message, 0, getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendPurchaseRequest();
                                        }
                                    },
                                    getString(R.string.cancel), null
                            );
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        // Verifica se è appena stato acquistata.
        if(PowerupsActivity.powerPurchased){
            binding.statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            binding.statusIcon.setText(context.getString(R.string.fa_check));
            // Reset straight after use, so only the first bindData after a purchase takes this
            // path.
            PowerupsActivity.powerPurchased = false;
            binding.purchaseButton.setVisibility(View.GONE);
        }

        // Makes pending data-binding changes apply now instead of on the next frame.
        binding.executePendingBindings();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem searchMenuItem = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView)searchMenuItem.getActionView();

        // Replaces the search view's query listener. Text changes are reported as handled (true)
        // and do nothing, and submit returns false so the SearchView applies its default
        // behaviour.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });

    }

    public static void setTransitionName(String name){
        transitionName = name;
    }

    // Invia la richiesta di acquisto.
    private void sendPurchaseRequest(){
        // Builds a form POST to the URL stored as "powersPurchaseUrl". The progress indicator
        // shown next is dismissed at the end of purchaseListener or in onStop.
        String url = preferences.getParameter("powersPurchaseUrl");

        AppUtils.showProgress(context, "", getString(R.string.loading));

        StringRequest request = new StringRequest(Request.Method.POST, url, purchaseListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // handleError returns false when it did not deal with the error itself.
                        // Only then is a retry dialog shown: retry builds a fresh request and the
                        // other button does nothing.
                        if (!errorHandler.handleError(error)) { // Non gestito.
                            errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendPurchaseRequest();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams while building the body, so the power code is read from
                // the static power at send time.
                HashMap<String, String> params = new HashMap<>();
                params.put("codPG", characterCode);
                params.put("codPowup",String.valueOf(power.getCodPowup()));

                return params;
            }

            // Aggiunge credenziali di sessione all'intestazione della richiesta.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("authToken", token);

                return headers;
            }
        };

        requestQueue.add(request);

    }

    /**
     * The response body is the updated character as JSON. It replaces "jsonCharacter", replaces
     * this character's entry in the stored list (as a string value under the character code key),
     * and is then parsed with Gson. Preferences are written before parsing, so they keep the
     * response even when parsing fails. Any exception in these steps is reported, and the retry
     * dialog re-sends the purchase.
     */
    private Response.Listener<String> purchaseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            try {
                // Salva il personaggio modificato.
                preferences.updateParameter("jsonCharacter", response);

                JSONObject charactersList = new JSONObject(preferences.getParameter("jsonCharactersList"));
                charactersList.remove(characterCode);
                charactersList.put(characterCode, response);
                preferences.updateParameter("jsonCharactersList", charactersList.toString());

                // Prepara il nuovo personaggio.
                final Gson gson = new Gson();
                // This local variable shadows the field, so the fragment's own character stays
                // unchanged. The new value reaches the screen through the static field once the
                // activity is recreated.
                final PlayerCharacter character = gson.fromJson(response, PlayerCharacter.class);

                // Crea l'evento per l'acquisto del PowerUp.
                Answers.getInstance().logCustom(new CustomEvent("Acquisto PowerUp")
                        .putCustomAttribute("PowerName", power.getName())
                        .putCustomAttribute("PowerCost", power.getCost()));

                // Memorizza le informazioni ricevute.
                PowerupsActivity.character = character;

                // Runs only when parsing succeeded; after a failure the retry dialog stays shown.
                PowerupsActivity.powerPurchased = true;
                // Recreating the activity rebuilds its views. Views built afterwards read the new
                // static character and the powerPurchased flag.
                getActivity().recreate();

            } catch (Exception e) {
                // Errore durante la creazione dell'oggetto personaggio.
                String method = new Object() {}.getClass().getEnclosingMethod().getName();
                crashLogger.reportError("Eccezione gestita: errore nella creazione " +
                        "oggetto personaggio in risposta dal server", getClass().getName(), method, e);

                errorHandler.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendPurchaseRequest();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }

            // Chiude la finestra di caricamento.
            AppUtils.dismissProgress();
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();

        // Cambia il titolo visualizzato sull'activity.
        if(activity.getSupportActionBar() != null){
            // Restores the list title that onCreateView replaced with the power's name.
            activity.getSupportActionBar().setTitle(getString(R.string.powers_title));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (requestQueue != null) {
            // The filter accepts every request, so everything in this fragment's queue is
            // cancelled, including an in-flight purchase. Volley then delivers neither a response
            // nor an error for those requests.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    pendingRequest = new StringRequest(Request.Method.GET,
                            "", null, null);
                    pendingRequest = null;

                    return true;
                }
            });
            // A cancelled request never reaches the listener that would close its progress.
            AppUtils.dismissProgress();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatcher threads. The next onCreateView creates a new queue through
        // initDependencies.
        requestQueue.stop();
    }
}
