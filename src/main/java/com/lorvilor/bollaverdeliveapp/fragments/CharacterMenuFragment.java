/*
 * Shows one player character's summary (name, id, level, XP, race and faction, cult, portrait,
 * main-character star, XP ring), with a grid menu and a floating action menu for actions on that
 * character. onCreateView creates the helpers through initServices and builds the grid. onResume
 * then calls loadLocalCharacter, which shows a cached copy when offline and always goes on to
 * loadCharacter; online, the server reply reaches refreshResponseListener, which caches it and
 * calls populateHeader. Set-main, delete, leave-cult and picture upload send Volley requests with
 * the stored token as an authToken header, and their listeners replace the shared character field,
 * redraw parts of the header or navigate away. onStop cancels every queued request and
 * onDestroyView stops the queue, which initServices creates again with the next view.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.AffiliationsActivity;
import com.lorvilor.bollaverdeliveapp.activities.CultsDialogActivity;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.PartyFollowerActivity;
import com.lorvilor.bollaverdeliveapp.activities.PartyLeaderActivity;
import com.lorvilor.bollaverdeliveapp.activities.PartySelectionActivity;
import com.lorvilor.bollaverdeliveapp.activities.PowerupsActivity;
import com.lorvilor.bollaverdeliveapp.activities.QRCodeScannerActivity;
import com.lorvilor.bollaverdeliveapp.activities.SkillsActivity;
import com.lorvilor.bollaverdeliveapp.elements.CharMenuAdapter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.BaseInfoResponse;
import com.lorvilor.bollaverdeliveapp.model.Item;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.lorvilor.bollaverdeliveapp.utils.ImagePicker;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modulo che mostra il riepilogo del personaggio ed il menu relativo.
 */
public class CharacterMenuFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Inflated in onCreateView; every view lookup in populateHeader and in the leave-cult listener
     * goes through it.
     */
    private View rootView;
    /**
     * Replaced by loadLocalCharacter and by the refresh, set-main and leave-cult replies. The grid
     * clicks and the cult button read whichever object is current, and it stays null until the
     * first of these has run.
     */
    public PlayerCharacter character;
    /**
     * Filled from the stored jsonBaseInfo in populateHeader, only when that value is not "0". Its
     * alphacode and code form the folder part of the portrait URL, both in populateHeader and
     * after an upload.
     */
    private Item baseInfo;
    /**
     * Group code compared in the party menu entry: a character whose getGroupCode() equals it
     * opens party selection, any other code a leader or follower screen.
     */
    private int partyStatus = 1;
    /**
     * A cult code above this value shows the leave-cult confirmation. Any other code opens cult
     * selection.
     */
    private int keeperLevel = 1;
    /**
     * Code of the shown character, read from the "character" argument. It is appended to the
     * character, set-main and leave-cult URLs, sent as codPG on upload and to the QR scanner, and
     * used as the key in the cached characters list.
     */
    private String characterCode;
    /**
     * Read once in initServices and sent by every request as the authToken header, so a token
     * stored later is seen only after the view is created again.
     */
    private String token;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Bound in populateHeader, so it is null until the first header is drawn; the grid handlers
     * fall back to the noimg drawable in that case.
     */
    private CircleImageView characterImage;
    /**
     * Kept in a field so that a retry of uploadPicture, which takes no argument, encodes the same
     * bitmap again.
     */
    private Bitmap pendingBitmap;
    /**
     * Dimming layer shown while the floating menu is expanded.
     */
    private View blurOverlay;
    private FloatingActionsMenu fabMenu;
    private ErrorDialogHelper dialogHelper;
    private Context context;
    private Activity activity;
    /**
     * Holds the service URLs, the token and the cached JSON; this code treats "0" as no stored
     * value, and for the characters list also "".
     */
    private ParameterStore preferences;
    private AppUtils appUtils;
    /**
     * One queue per view: created in initServices, cancelled in onStop, stopped in onDestroyView.
     */
    private RequestQueue requestQueue;
    /**
     * Holds the set-main request; the cancel filter in onStop sets it back to null.
     */
    private StringRequest pendingRequest;
    /**
     * Request code for cult selection. CultsDialogActivity is started through the hosting
     * activity, so its result arrives in that activity's onActivityResult with this code.
     */
    private int cultRequestCode = 2;
    private Boolean enabledFlag = true;
    /**
     * Set by loadLocalCharacter when offline, after a cached character is shown or when nothing is
     * cached, and cleared by the next offline loadCharacter.
     */
    private Boolean refreshSkipped = false;
    private ErrorReporter errorLogger;
    /**
     * A new picker is built each time both camera and storage permissions are granted.
     */
    private ImagePicker cameraCapture;

    /**
     * Inizializza servizi accessori.
     */
    public void initServices(){
        // context and activity both hold the same hosting activity, so getActivity() must be
        // non-null when this runs. Every helper used by dialogs, preferences and requests is
        // created here, so this must run before any of them.
        context = getActivity();
        activity = getActivity();
        dialogHelper = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        appUtils = new AppUtils(context);
        // The token is taken from preferences at this moment only; later requests reuse this copy.
        token = preferences.getParameter("token");
        // A fresh queue for each view, matching onDestroyView, which stops the previous one.
        requestQueue = Volley.newRequestQueue(context);
        errorLogger = new ErrorReporter(context);
    }

    /**
     * Builds the view and the grid only; the header is drawn later, when onResume loads the
     * character.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        rootView = inflater.inflate(R.layout.fragment_character_menu, container, false);

        // Requires an arguments Bundle: without one getArguments() returns null and this line
        // throws.
        characterCode = getArguments().getString("character");

        initServices();

        //eventi personalizzati
        Answers.getInstance().logCustom(new CustomEvent("View")
                .putCustomAttribute("Pagina", "Menu PG"));

        //configura l'adapter per la griglia
        String[] voices = getResources().getStringArray(R.array.charmenu_voices);
        // Labels and icons are read by position, so the order of these arrays fixes which case of
        // the click switch each grid cell runs.
        String[] icons = getResources().getStringArray(R.array.charmenu_icons);
        CharMenuAdapter adapter = new CharMenuAdapter(context,voices,icons);

        //configura la griglia
        GridView menu = (GridView) rootView.findViewById(R.id.charmenu_grid_view);
        // The click listener below switches on the cell position, not on the label text.
        menu.setAdapter(adapter);

        //gestisce i click sui menu
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0, 2 and 4 open SkillsActivity with area 0, 1 and 2; 1 opens
                // power-ups, 3 affiliations, 5 the party screens and 6 only shows a coming-soon
                // message. Any other position does nothing.
                switch (position){
                    case 0: {
                        //creo e inizializzo l'intent
                        Intent i = null;
                        // Sent as the "area" extra; positions 0, 2 and 4 all open SkillsActivity
                        // and differ only in this value.
                        int menuArea = 0;

                        //passo le informazioni del personaggio necessarie all'altra activity
                        if(characterImage != null && characterImage.getDrawable() != null) {
                            // Character and portrait reach the next activity through a static
                            // setter, not through the Intent, so this call must come before
                            // startActivity. Without a loaded portrait the noimg drawable is
                            // passed instead.
                            SkillsActivity.setCharacterArgs(character, characterImage.getDrawable());
                        }
                        else {
                            Drawable tempImg = ContextCompat.getDrawable(context, R.drawable.noimg);
                            SkillsActivity.setCharacterArgs(character, tempImg);
                        }
                        //definisco l'intent
                        i = new Intent(activity, SkillsActivity.class);
                        i.putExtra("area", menuArea);

                        //transizioni
                        Pair<View, String> img = Pair.create(characterImage, getString(R.string.skills_transition_image));
                        // Shares the portrait view with the next screen under the skills
                        // transition name; every animated grid target uses this same name.
                        ActivityOptionsCompat transition = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, img);

                        //passo l'intent all'activity successiva
                        startActivity(i, transition.toBundle());

                        break;
                    }
                    case 1: {
                        //creo e inizializzo l'intent
                        Intent i = null;

                        //passo le informazioni del personaggio necessarie all'altra activity
                        if(characterImage != null && characterImage.getDrawable() != null) {
                            // Same pattern as position 0, through the power-ups setter and without
                            // an area extra.
                            PowerupsActivity.setSelection(character, characterImage.getDrawable());
                        }
                        else {
                            Drawable tempImg = ContextCompat.getDrawable(context, R.drawable.noimg);
                            PowerupsActivity.setSelection(character, tempImg);
                        }
                        //definisco l'intent
                        i = new Intent(activity, PowerupsActivity.class);

                        //transizioni
                        Pair<View, String> img = Pair.create(characterImage, getString(R.string.skills_transition_image));
                        ActivityOptionsCompat transition = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, img);

                        //passo l'intent all'activity successiva
                        startActivity(i, transition.toBundle());

                        break;
                    }
                    case 2: {
                        //creo e inizializzo l'intent
                        Intent i = null;
                        int menuArea = 1;

                        //passo le informazioni del personaggio necessarie all'altra activity
                        if(characterImage != null && characterImage.getDrawable() != null) {
                            // Area 1 of the skills screen; otherwise identical to position 0.
                            SkillsActivity.setCharacterArgs(character, characterImage.getDrawable());
                        }
                        else {
                            Drawable tempImg = ContextCompat.getDrawable(context, R.drawable.noimg);
                            SkillsActivity.setCharacterArgs(character, tempImg);
                        }
                        //definisco l'intent
                        i = new Intent(activity, SkillsActivity.class);
                        i.putExtra("area", menuArea);

                        //transizioni
                        Pair<View, String> img = Pair.create(characterImage, getString(R.string.skills_transition_image));
                        ActivityOptionsCompat transition = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, img);

                        //passo l'intent all'activity successiva
                        startActivity(i, transition.toBundle());

                        break;
                    }
                    case 3: {
                        //creo e inizializzo l'intent
                        Intent i = null;

                        //passo le informazioni del personaggio necessarie all'altra activity
                        if(characterImage != null && characterImage.getDrawable() != null) {
                            // Affiliations take the data through their own static setter and get
                            // no area extra.
                            AffiliationsActivity.setProfileData(character, characterImage.getDrawable());
                        }
                        else {
                            Drawable tempImg = ContextCompat.getDrawable(context, R.drawable.noimg);
                            AffiliationsActivity.setProfileData(character, tempImg);
                        }
                        //definisco l'intent
                        i = new Intent(activity, AffiliationsActivity.class);

                        //transizioni
                        Pair<View, String> img = Pair.create(characterImage, getString(R.string.skills_transition_image));
                        ActivityOptionsCompat transition = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, img);

                        //passo l'intent all'activity successiva
                        startActivity(i, transition.toBundle());

                        break;
                    }
                    case 4: {
                        //creo e inizializzo l'intent
                        Intent i = null;
                        int menuArea = 2;

                        //passo le informazioni del personaggio necessarie all'altra activity
                        if(characterImage != null && characterImage.getDrawable() != null) {
                            // Area 2 of the skills screen.
                            SkillsActivity.setCharacterArgs(character, characterImage.getDrawable());
                        }
                        else {
                            Drawable tempImg = ContextCompat.getDrawable(context, R.drawable.noimg);
                            SkillsActivity.setCharacterArgs(character, tempImg);
                        }
                        //definisco l'intent
                        i = new Intent(activity, SkillsActivity.class);
                        i.putExtra("area", menuArea);

                        //transizioni
                        Pair<View, String> img = Pair.create(characterImage, getString(R.string.skills_transition_image));
                        ActivityOptionsCompat transition = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, img);

                        //passo l'intent all'activity successiva
                        startActivity(i, transition.toBundle());

                        break;
                    }
                    case 5: {
                        //creo e inizializzo l'intent
                        Intent i = null;

                        // Three outcomes: a group code equal to partyStatus (1) opens party
                        // selection; otherwise noble "S" with getLeader() true opens the leader
                        // screen with the party; any other mix, such as noble "S" but not leader,
                        // opens the follower screen. None of them uses the shared-element
                        // transition.
                        if (character.getGroupCode() == partyStatus) {
                            i = new Intent(activity, PartySelectionActivity.class);
                            PartySelectionActivity.setCurrentCharacter(character);
                        } else {
                            // equals is called on getNoble(), so that value must be non-null
                            // whenever the group code differs from partyStatus.
                            if (character.getNoble().equals("S") && character.getLeader()) {
                                i = new Intent(activity, PartyLeaderActivity.class);
                                PartyLeaderActivity.setPartySource(character);
                                PartyLeaderActivity.setParty(character.getParty());
                            } else {
                                i = new Intent(activity, PartyFollowerActivity.class);
                                PartyFollowerActivity.setPartySource(character);
                            }
                        }
                        //passo l'intent all'activity successiva
                        startActivity(i);

                        break;
                    }
                    case 6: {
                        // Only a message with icon id 0; no screen opens.
                        dialogHelper.showMessageWithIcon("Coming soon", "Quest'area sarà disponibile prossimamente.", 0);
                        break;
                    }
                    default:{
                        break;
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume(){
        // Every return to this screen reloads the character, which online means a new GET to the
        // server.
        super.onResume();
        //carica i dati del personaggio
        loadLocalCharacter();
    }

    /**
     * Popola i dati del personaggio.
     * @param character oggetto PlayerCharacter contenente le informazioni del personaggio
     */
    public void populateHeader(PlayerCharacter character){
        // Each call stores the character, redraws every header field and restarts both XP
        // animations. Because setOnClickListener and setOnRefreshListener replace any previous
        // listener, repeated calls after each load, refresh or set-main do not stack handlers.
        this.character = character;

        //carica l'ultima risposta salvata e la converte in un oggetto Item
        String JSON = preferences.getParameter("jsonBaseInfo");
        // "0" marks base info that was never stored; baseInfo then keeps the value from an earlier
        // call, or null on the first.
        if (!JSON.equals("0")) {
            BaseInfoResponse response = new BaseInfoResponse();

            //converte la risposta
            baseInfo = response.fromJson(JSON).getInfo();
        }

        TextView name = (TextView) rootView.findViewById(R.id.charmenu_header_name);
        TextView level = (TextView) rootView.findViewById(R.id.charmenu_header_level);
        TextView pxtot = (TextView) rootView.findViewById(R.id.charmenu_header_pxtot);
        TextView pxlib = (TextView) rootView.findViewById(R.id.charmenu_header_pxlib);
        TextView race = (TextView) rootView.findViewById(R.id.charmenu_header_race);
        Button cult = (Button) rootView.findViewById(R.id.charmenu_header_leavekeeper);
        characterImage = (CircleImageView) rootView.findViewById(R.id.charmenu_header_image);
        AwsomeTextView mainPG = (AwsomeTextView) rootView.findViewById(R.id.charmenu_header_mainpg);
        RelativeLayout diedOverlay = (RelativeLayout) rootView.findViewById(R.id.charmenu_died_overlay);

        FloatingActionButton fabPicture = (FloatingActionButton) rootView.findViewById(R.id.fab_charmenu_picture);
        // The maintenance button opens the email chooser.
        FloatingActionButton fabMaintenance = (FloatingActionButton) rootView.findViewById(R.id.fab_charmenu_maintenance);
        FloatingActionButton fabMain = (FloatingActionButton) rootView.findViewById(R.id.fab_charmenu_setmain);
        FloatingActionButton fabDelete = (FloatingActionButton) rootView.findViewById(R.id.fab_charmenu_delete);
        FloatingActionButton fabRedeem = (FloatingActionButton) rootView.findViewById(R.id.fab_charmenu_redeem);

        blurOverlay = rootView.findViewById(R.id.fabmenu_blur);
        fabMenu = (FloatingActionsMenu) rootView.findViewById(R.id.charmenu_fab_menu);

        //Imposta lo swipe refresh
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Registers this fragment as the refresh listener, so a pull runs onRefresh and from there
        // loadCharacter.
        swipeRefresh.setOnRefreshListener(this);

        // colori di caricamento
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        //Popola i dati
        name.setText(character.getName() + " (" + String.valueOf(character.getCharacterId()) + ")");
        level.setText(character.getLevel());
        pxtot.setText(AppUtils.formatNumber(character.getTotalXp()));
        // Free XP as formatted by AppUtils.formatNumber; the leave-cult listener later parses this
        // text back after removing the dots.
        pxlib.setText(AppUtils.formatNumber(character.getFreeXp()));
        race.setText(character.getRace() + " - " + character.getFaction());
        // "Nessuno" is the no-cult value. Otherwise "$1" in the leave-cult label is replaced by
        // the cult name; the click handler decides by cult code, not by this text.
        if (!character.getCult().equals("Nessuno")) {
            String cultButtonText = getResources().getString(R.string.btn_leavecult).replace("$1", character.getCult());
            cult.setText(cultButtonText);
        }
        else{
            String cultButtonText = getResources().getString(R.string.btn_selectcult);
            cult.setText(cultButtonText);
        }

        //imposto l'URL dell'immagine da caricare
        String imageUrl = preferences.getParameter("profilesUrl") + baseInfo.getAlphacode() + "." + baseInfo.getCode() + "/" + character.getImage();

        //uso un oggetto Picasso per caricare l'immagine (senza cache)
        Picasso.with(context).
                load(imageUrl).
                noFade().
                placeholder(R.drawable.pgnoimg).
                networkPolicy(NetworkPolicy.NO_CACHE).
                memoryPolicy(MemoryPolicy.NO_CACHE).
                error(R.drawable.pgnoimg).
                into(characterImage);

        //Mostra icona Personaggio Principale
        if (character.getMain()){
            // Star glyphs from the font strings: filled for the main character, outline otherwise.
            mainPG.setText(getResources().getString(R.string.fa_star));
        }
        else{
            mainPG.setText(getResources().getString(R.string.fa_star_o));
        }

        //Carica la barra dell'esperienza
        Drawable graphics = ContextCompat.getDrawable(context, R.drawable.circular);
        // The ring runs on a 0–100 scale, and getProgressPercent() is used as the target value as
        // it is.
        final ProgressBar expBar = (ProgressBar) rootView.findViewById(R.id.charmenu_header_progress);
        expBar.setProgress(character.getProgressPercent());
        expBar.setMax(100);
        expBar.setProgressDrawable(graphics);
        //animazione della barra
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(expBar, "progress", 0, character.getProgressPercent());
        // Both this animator and the timer below last 2000 ms, so the ring and the total-XP count
        // end together.
        progressAnimator.setDuration(2000);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        // CountDownTimer per animazione dei punti
        new CountDownTimer(2000, 100) {
            // Every 100 ms the total shown is totalXp times the ring's current progress over 100,
            // with integer division. Example: totalXp 5000 at progress 40 shows 2000, written
            // "2.000" by the Italian grouping. The count follows the ring, so it climbs to totalXp
            // × percent / 100, and onFinish then writes the full total.
            public void onTick(long millisUntilFinished) {
                int pxLib = Math.round((character.getTotalXp() * expBar.getProgress()) / 100);
                pxtot.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.ITALIAN).format(pxLib)));
            }

            public void onFinish() {
                // The last value is always the exact total, wherever the ring animation stands.
                pxtot.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.ITALIAN).format(character.getTotalXp())));
            }
        }.start();

        //controlla se il personaggio è morto
        if(character.getDeceased().equals("S")){
            // A deceased ("S") character gets the overlay and loses the cult button and
            // pull-to-refresh.
            diedOverlay.setVisibility(View.VISIBLE);
            cult.setEnabled(false);
            swipeRefresh.setEnabled(false);
        }
        else{
            diedOverlay.setVisibility(View.GONE);
            swipeRefresh.setEnabled(true);
        }

        //chiede conferma per abbandonare il culto oppure apre la selezione del culto
        cult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the field, not the populateHeader parameter. A character replaced
                // later, for example by the leave-cult response, is therefore used for the code
                // check. A code above keeperLevel asks for confirmation and then sends the DELETE.
                // Otherwise the selection dialog opens.
                if(CharacterMenuFragment.this.character.getCultCode() > keeperLevel){
                    // Empty title and icon id 0; the cancel button gets a null listener.
                    String modalTitle = "";
                    String modalMessage = getResources().getString(R.string.leave_keeper);
                    int iconID = 0;
                    String confirmLabel = getResources().getString(R.string.confirm);
                    String cancelLabel = getResources().getString(R.string.cancel);


                    dialogHelper.showTwoButtonDialog(modalTitle, modalMessage, iconID, confirmLabel, leaveCultDialogListener, cancelLabel, null);
                }
                else {
                    // Started through getActivity(), not through this fragment, so the result goes
                    // to the hosting activity under cultRequestCode.
                    Intent i = new Intent(activity, CultsDialogActivity.class);

                    //informazioni da passare al popup
                    Bundle bundle = new Bundle();
                    // The character code tells the dialog which character to change.
                    bundle.putString("character", characterCode);
                    i.putExtras(bundle);

                    getActivity().startActivityForResult(i, cultRequestCode);
                }
            }
        });

        //Listener per ombreggiare il menu
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

            // The two callbacks keep the dim layer in step with the expanded or collapsed state of
            // the menu.
            @Override
            public void onMenuExpanded() {
                //ombreggia la schermata
                blurOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                //rendi invisibile il layer di ombra
                blurOverlay.setVisibility(View.GONE);
            }
        });

        //intercetta i click sul layer di ombreggiatura
        blurOverlay.setOnClickListener(new View.OnClickListener() {
            // The empty handler makes the dim layer take the taps, so views beneath it do not
            // react while the menu is open.
            @Override
            public void onClick(View view) {
            }
        });

        //Listener sui FAB menu
        fabPicture.setOnClickListener(photoClickListener);
        fabMain.setOnClickListener(setMainClickListener);
        fabDelete.setOnClickListener(deleteClickListener);
        fabMaintenance.setOnClickListener(maintenanceEmailListener);
        fabRedeem.setOnClickListener(qrScannerListener);
        // Tapping the portrait runs the same permission and picker flow as the picture button.
        characterImage.setOnClickListener(photoClickListener);

        //interrompe la rotellina del multiswipe
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Imposta il personaggio come principale.
     */
    private void setMainCharacter(){
        //monta il link con i parametri del post
        String url = preferences.getParameter("set_mainUrl") + characterCode;

        //carica la progressbar
        AppUtils.showProgress(context, "", getString(R.string.loading));

        //crea la richiesta
        pendingRequest = new StringRequest(
                Request.Method.POST,
                url,
                setMainResponseListener,
                new Response.ErrorListener() {
                    // When handleError returns false, a retry dialog opens: Retry runs
                    // setMainCharacter again, which shows a new progress dialog and builds a new
                    // request; the other button finishes the hosting activity.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!dialogHelper.handleError(error)) {
                            //per eventuali altri errori mostra un messaggio
                            dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setMainCharacter();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.finish();
                                        }
                                    });
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                // Header only; the POST has no body, and the character is named by the code at the
                // end of the URL.
                Map<String, String> params = new HashMap<String, String>();
                params.put("authToken", token);
                return params;
            }
        };
        // POST on set_mainUrl followed by the character code; on success setMainResponseListener
        // redraws the header and closes the progress dialog opened above.
        requestQueue.add(pendingRequest);
    }

    /**
     * Esegue il delete del personaggio.
     */
    private void deleteCharacter(){
        //monta il link con i parametri del post
        String url = preferences.getParameter("characterUrl") + characterCode;

        //carica la progressbar
        AppUtils.showProgress(context, "", getString(R.string.loading));

        //crea la richiesta
        StringRequest deleteRequest = new StringRequest(
                Request.Method.DELETE,
                url,
                deleteResponseListener,
                new Response.ErrorListener() {
                    // Same error path as set-main; Retry sends the DELETE again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!dialogHelper.handleError(error)) {
                            //per eventuali altri errori mostra un messaggio
                            dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteCharacter();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.finish();
                                        }
                                    });
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authToken", token);
                return params;
            }
        };
        // DELETE on characterUrl followed by the code, sent only after the confirmation dialog; on
        // success deleteResponseListener leaves this screen for MainFragment.
        requestQueue.add(deleteRequest);
    }

    /**
     * Imposta l'immagine del personaggio in seguito ad una foto.
     * @param bitmap immagine selezionata
     */
    public void onImageSelected(Bitmap bitmap){
        //carica la progressbar
        AppUtils.showProgress(context, "", getString(R.string.loading));

        //usa la variabile globale per ripassare la bitmap al metodo utilizzato nelle retry
        pendingBitmap = bitmap;

        //metodo separato per poter ripetere l'upload in caso di errore
        uploadPicture();
    }
    
    /**
     * Esegue l'upload dell'immagine.
     */
    public void uploadPicture(){
        //monta il link con i parametri del post
        String url = preferences.getParameter("characterUrl");

        //crea la richiesta
        StringRequest uploadRequest = new StringRequest(
                Request.Method.POST,
                url,
                imageResponseListener,
                new Response.ErrorListener(){
                    // Same error path as the other requests; Retry calls uploadPicture, which
                    // encodes pendingBitmap again.
                    @Override
                    public void onErrorResponse(VolleyError error){
                        if (!dialogHelper.handleError(error)) {
                            //per eventuali altri errori mostra un messaggio
                            dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            uploadPicture();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.finish();
                                        }
                                    });
                        }
                    }
                }){
            // Volley calls getParams when it builds the body, so the bitmap is encoded at send
            // time from the pendingBitmap field, not when the request is created. The form carries
            // codPG and image, and the URL has no character code.
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                // If compressing or encoding throws, for example with a null pendingBitmap, the
                // error is reported and the user told, and the map comes back empty, since codPG
                // is put only after encoding succeeds.
                try {
                    //converto l'immagine di origine in Base64
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // JPEG at quality 70 on the 0–100 scale of Bitmap.compress.
                    pendingBitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);

                    // NO_WRAP gives a single line with no line breaks inside the form value.
                    String encodedBitmap = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);

                    params.put("codPG", characterCode);
                    params.put("image", encodedBitmap);
                }
                catch (Exception exception){
                    //reporting su Firebase
                    String method = new Object(){}.getClass().getEnclosingMethod().getName();
                    // The empty anonymous class exists only to ask for its enclosing method, which
                    // gives the name of the method holding this catch for the report.
                    errorLogger.reportError("Eccezione gestita: errore nella conversione dell'immagine personaggio per il caricamento", getClass().getName(), method, exception);

                    //informo l'utente
                    dialogHelper.showMessageWithIcon("", "Impossibile caricare l'immagine selezionata. Provare a selezionare un'altra immagine e ritentare.", 0);
                }

                // The map is returned even after a failure, so the request is still sent.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authToken", token);
                return params;
            }
        };
        // POST on characterUrl; on success imageResponseListener reloads the portrait.
        requestQueue.add(uploadRequest);
    }

    /**
     * Abbandona il culto tramite chiamata DELETE.
     */
    private void leaveCult(){
        //monta il link della chiamata
        String url = preferences.getParameter("set_cultUrl") + characterCode;

        //carica la progressbar
        AppUtils.showProgress(context, "", getString(R.string.loading));

        //crea la richiesta
        StringRequest request = new StringRequest(
                Request.Method.DELETE,
                url,
                leaveCultResponseListener,
                new Response.ErrorListener() {
                    // No retry here, unlike the other requests: if handleError returns false the
                    // no-connection text is shown, and the progress dialog is closed in both
                    // cases.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!dialogHelper.handleError(error)) {
                            //per eventuali altri errori mostra un messaggio
                            dialogHelper.showMessageWithIcon("", getString(R.string.login_noconnection), 0);
                        }

                        AppUtils.dismissProgress();
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authToken", token);
                return params;
            }
        };
        // DELETE on set_cultUrl followed by the code, reached only through the confirmation dialog
        // of the cult button.
        requestQueue.add(request);
    }

    @Override
    public void onRefresh(){
        // A pull goes straight to the server path and skips the local cache; populateHeader on
        // success or the error listener stops the spinner.
        loadCharacter();
    }

    /**
     * Carica i dati del personaggio dal server.
     */
    private void loadCharacter(){
        // The network check chooses between the GET and the offline branch; a request that fails
        // after this check ends in the error listener.
        if(appUtils.isNetworkAvailable()) {
            // URL completo da caricare
            String url = preferences.getParameter("characterUrl") + characterCode;

            //crea la richiesta
            StringRequest request = new StringRequest(
                    Request.Method.GET,
                    url,
                    refreshResponseListener,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Stops the spinner on failure, since populateHeader, which stops it
                            // on success, does not run.
                            swipeRefresh.setRefreshing(false);

                            //avviso l'utente
                            if (!dialogHelper.handleError(error)) {
                                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                loadCharacter();
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                activity.finish();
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
            // GET on characterUrl followed by the code; the reply goes to refreshResponseListener.
            requestQueue.add(request);
        }
        else{
            // Shown on every offline pass: once on an offline resume, twice when the cached list
            // could not be read.
            dialogHelper.showMessageWithIcon("", getString(R.string.login_noconnection_download), 0);

            // refreshSkipped is true only right after loadLocalCharacter has shown a cached
            // character or found none. In that case the offline branch clears the flag instead of
            // reading the cache again, so loadLocalCharacter and loadCharacter do not call each
            // other in a loop. After a failed read the cache is "0", and the second read sets it.
            if(!refreshSkipped) {
                loadLocalCharacter();
            }
            else{
                refreshSkipped = false;
            }
        }
    }

    /**
     * Carica un personaggio locale se c'è.
     */
    public void loadLocalCharacter(){
        // One JSON object whose keys are character codes and whose values are each character's
        // JSON as a string, as written by refreshResponseListener.
        String JSON = preferences.getParameter("jsonCharactersList");
        // Work happens here only offline; online the method falls through to loadCharacter.
        // Offline with a usable cache: the flag is set, the header drawn, then loadCharacter shows
        // the message and clears the flag.
        if(!appUtils.isNetworkAvailable() && !JSON.equals("0") && !JSON.equals("")){
            try{
                JSONObject charactersList = new JSONObject(JSON);

                //converte la risposta
                Gson gson = new Gson();

                // getString throws JSONException when this code is missing from the list, so a
                // list without this character also takes the catch branch and is reset to "0".
                character = gson.fromJson(charactersList.getString(characterCode), PlayerCharacter.class);

                // Set before populateHeader, so the following loadCharacter knows a cached copy
                // was already tried.
                refreshSkipped = true;

                populateHeader(character);

            }catch (JSONException exception){
                //reporting su Firebase
                String method = new Object(){}.getClass().getEnclosingMethod().getName();
                errorLogger.reportError("Eccezione gestita: errore nella creazione oggetto personaggio da dati locali", getClass().getName(), method, exception);

                //se c'è un errore cancella i dati locali, visto che sono corrotti
                preferences.updateParameter("jsonCharactersList", "0");
            }
        }
        else if(!appUtils.isNetworkAvailable() && (JSON.equals("0") || JSON.equals(""))){
            // Offline with no cache: nothing to draw, but the flag stops loadCharacter from
            // calling back here.
            refreshSkipped = true;
        }

        // Runs in every case; online it is all the method does.
        loadCharacter();
    }

    /**
     * Listener per la risposta alla richiesta di immagine.
     */
    private Response.Listener<String> imageResponseListener = new Response.Listener<String>() {
        // The upload reply body is not read. The portrait is reloaded from a URL built from the
        // current character's image name with both caches skipped, so a replaced file under the
        // same name shows the new picture.
        @Override
        public void onResponse(String response) {
            // The URL is profilesUrl + alphacode + "." + code + "/" + image; for example "P/" with
            // alphacode "ab", code "7" and image "c.jpg" gives "P/ab.7/c.jpg". Unlike
            // populateHeader, noFade is not set here, so the new picture fades in.
            try {
                //imposto l'URL dell'immagine da caricare
                String imageUrl = preferences.getParameter("profilesUrl") + baseInfo.getAlphacode() + "." + baseInfo.getCode() + "/" + character.getImage();

                //uso un oggetto Picasso per caricare l'immagine (senza cache)
                Picasso.with(context).
                        load(imageUrl).
                        placeholder(R.drawable.pgnoimg).
                        networkPolicy(NetworkPolicy.NO_CACHE).
                        memoryPolicy(MemoryPolicy.NO_CACHE).
                        error(R.drawable.pgnoimg).
                        into(characterImage);

                //nasconde la progressbar
                AppUtils.dismissProgress();

                //Analytics
                Answers.getInstance().logCustom(new CustomEvent("Immagine PG"));

                //ricarica le informazioni di base
                ((MainActivity)getActivity()).loadBaseInfo();

                // Shown after the progress dialog is closed and MainActivity has been asked to
                // reload the base info.
                Toast.makeText(context, "Immagine caricata",
                        Toast.LENGTH_SHORT).show();

            } catch (Exception exception) {
                //reporting su Firebase
                String method = new Object(){}.getClass().getEnclosingMethod().getName();
                // Any exception in the block, including a failed cast of the host to MainActivity,
                // is reported and offers to send the upload again.
                errorLogger.reportError("Eccezione gestita: errore caricamento immagine del personaggio", getClass().getName(), method, exception);

                //mostra la scelta per fare il retry
                dialogHelper.showRetryDialog(requestQueue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                uploadPicture();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
            }
        }
    };

    /*
        Listener al click sulla foto.
     */
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        // Collapses the menu first so the dim layer goes away, then asks Dexter for camera and
        // storage access; the picker opens only when both are granted.
        @Override
        public void onClick(View view) {
            //nasconde il menu
            fabMenu.collapse();

            //ottieni i permessi per la camera
            Dexter.withActivity(activity)
                    .withPermissions(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // check if all permissions are granted
                            if (report.areAllPermissionsGranted()) {
                                // A new ImagePicker is made on each grant and shows the choice of
                                // image source.
                                cameraCapture = new ImagePicker(activity, context);
                                cameraCapture.showImageSourceDialog();
                            }
                            else{
                                // With any permission denied, a dialog offers to open this app's
                                // system settings, where the user can grant them by hand.
                                String modalTitle = "";
                                String modalMessage = context.getString(R.string.permission_denied);
                                int iconID = 0;
                                String confirmLabel = context.getString(R.string.settings);
                                String cancelLabel = context.getString(R.string.cancel);

                                //OnClickListener per aprire le impostazioni
                                DialogInterface.OnClickListener settingsListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent();
                                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The "package" scheme with this app's package name points
                                        // the details screen at this app.
                                        i.setData(Uri.fromParts("package", context.getPackageName(), null));
                                        context.startActivity(i);
                                    }
                                };

                                //configura il click per il bottone
                                dialogHelper.showTwoButtonDialog(modalTitle, modalMessage, iconID,
                                        confirmLabel, settingsListener,
                                        cancelLabel, null);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, final PermissionToken token) {
                            // Continues the request without showing a rationale, so the system
                            // prompt appears at once. This token parameter is Dexter's
                            // PermissionToken and hides the auth token field inside the method.
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    };

    /*
        Listener al click sull'email manutenzione.
     */
    private View.OnClickListener maintenanceEmailListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //nasconde il menu
            fabMenu.collapse();

            Intent mail = new Intent(Intent.ACTION_SEND);
            // message/rfc822 limits the chooser to apps that handle email; the recipient comes
            // from the stored emailManutenzione value and the subject is fixed.
            mail.setType("message/rfc822");
            mail.putExtra(Intent.EXTRA_EMAIL  , new String[]{preferences.getParameter("emailManutenzione")});
            mail.putExtra(Intent.EXTRA_SUBJECT, "[BVLAPP]");
            mail.putExtra(Intent.EXTRA_TEXT   , getString(R.string.testo_manutenzione));

            // The catch shows a long toast when ActivityNotFoundException is thrown.
            try {
                //usa "invia mail" per poter scegliere il client di posta
                startActivity(Intent.createChooser(mail, "Invia mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context,
                        getString(R.string.no_email_client),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /*
        Listener al click sullo scanner QR.
     */
    private View.OnClickListener qrScannerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unlike the other menu buttons this does not collapse the menu. The scanner gets the
            // character code as codPG.
            Intent i = new Intent(activity, QRCodeScannerActivity.class);

            //informazioni da passare allo scanner
            i.putExtra("codPG", characterCode);

            activity.startActivity(i);
            // Zero for both resources removes the enter and exit animations of the scanner.
            activity.overridePendingTransition(0, 0);
        }
    };

    /*
        Listener al click sull'icona per impostare il personaggio come principale.
     */
    private View.OnClickListener setMainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sends the set-main request at once, with no confirmation.
            setMainCharacter();
        }
    };

    /*
        Listener per la risposta alla richiesta di eliminazione del personaggio.
     */
    private Response.Listener<String> deleteResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // The progress dialog is closed first, so both catch branches run with it already
            // gone.
            try {
                //nasconde la progressbar
                AppUtils.dismissProgress();

                //carica il messaggio del server
                JSONObject resObject = new JSONObject(response);
                // The server's text is read from "Message"; a missing key throws JSONException and
                // leads to the retry dialog.
                String message = resObject.getString("Message");

                //ricarica le informazioni di base
                ((MainActivity)activity).loadBaseInfo();

                //torna al MainFragment
                FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                //animazioni
                transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                        android.R.animator.fade_in, android.R.animator.fade_out);
                // Replacing this fragment with a new MainFragment tagged "Main" removes this one,
                // so its onStop and onDestroyView follow; no back stack entry is added, so Back
                // does not come here.
                transaction.replace(R.id.main_fragment_container, new MainFragment(), "Main");
                transaction.commit();

                //mostra la conferma
                dialogHelper.showMessageWithIcon("", message, 0);

            }
            catch (JSONException exception){
                //reporting su Firebase
                String method = new Object(){}.getClass().getEnclosingMethod().getName();
                // The raw response goes into the report to show what failed to parse.
                errorLogger.reportError("Eccezione gestita: errore nell'eliminazione del personaggio, parser risposta dal server: " + response, getClass().getName(), method, exception);

                // Retry sends the DELETE again; the other button finishes the hosting activity.
                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCharacter();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
            }
            catch (Exception exception) {
                //reporting su Firebase
                String method = new Object(){}.getClass().getEnclosingMethod().getName();
                // Any other exception, such as a host that is not MainActivity, gets the same
                // retry offer.
                errorLogger.reportError("Eccezione gestita: errore nell'eliminazione del personaggio in risposta dal server", getClass().getName(), method, exception);

                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCharacter();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
            }
        }
    };

    /*
        Listener al click sull'icona per la cancellazione del personaggio.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The confirmation comes first; only its confirm button reaches deleteCharacter,
            // through deleteCharacterListener.
            String modalTitle = getString(R.string.title_delete_character);
            String modalMessage = getString(R.string.alert_delete_character);
            int iconID = 0;
            String confirmLabel = getString(R.string.confirm);

            String cancelLabel = getString(R.string.cancel);

            //configura il click per il bottone
            dialogHelper.showTwoButtonDialog(modalTitle, modalMessage, iconID,
                    confirmLabel, deleteCharacterListener,
                    cancelLabel, null);
        }
    };

    /**
     * OnClickListener per confermare l'eliminazione del personaggio.
     */
    private DialogInterface.OnClickListener deleteCharacterListener = new DialogInterface.OnClickListener() {
        // Confirm button of the delete dialog.
        public void onClick(DialogInterface dialog, int which) {
            deleteCharacter();
        }
    };

    /**
     * Listener per la risposta dell'abbandono del culto (conferma/errore).
     */
    private Response.Listener<String> leaveCultResponseListener = new Response.Listener<String>() {
        // The reply is the updated character: it replaces the character field and is stored as
        // jsonCharacter, but populateHeader is not called, so on screen only the free XP and the
        // cult button label change. The cult button reads the field, so its next click sees the
        // new cult code.
        @Override
        public void onResponse(String response) {
            //elabora la risposta
            try {
                //converto la stringa in un oggetto personaggio
                Gson gson = new Gson();

                // Gson signals malformed JSON with a JsonParseException subtype, caught below.
                character = gson.fromJson(response, PlayerCharacter.class);

                //salva la nuova risposta nelle Preferences, una volta letta
                preferences.updateParameter("jsonCharacter", response);

                //riduco la barra dei PX gradualmente
                final TextView pxlibRef = (TextView) rootView.findViewById(R.id.charmenu_header_pxlib);

                //Punti esperienza liberi correnti
                final int futurePxLib = character.getFreeXp();
                //Quantità di punti esperienza da togliere
                int pxToRemove = Integer.parseInt(pxlibRef.getText().toString().replace(".", "")) - futurePxLib;

                // The label is reset to the select-cult text without looking at the new cult
                // value.
                Button cultRef = (Button) rootView.findViewById(R.id.charmenu_header_leavekeeper);
                cultRef.setText(getResources().getString(R.string.btn_selectcult));

                //riduco i punti da togliere in 20 step
                final int pxToStepRemove = pxToRemove / 20;

                //animo i punti
                new CountDownTimer(2000, 100) {
                    // Each tick reads the shown value again and subtracts one step. Example: shown
                    // "1.250" and new free XP 1000 give pxToRemove 250 and a step of 12 (integer
                    // division by 20), so the text goes 1.238, 1.226 and on; onFinish then writes
                    // exactly 1.000.
                    public void onTick(long millisUntilFinished) {
                        //aggiorno il valore in modo approssimato
                        int pxLibTemp = Integer.parseInt(pxlibRef.getText().toString().replace(".", "")) - pxToStepRemove;

                        // The Italian grouping puts the dots back, so the next tick can strip them
                        // and parse again.
                        pxlibRef.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.ITALIAN).format(pxLibTemp)));
                    }

                    public void onFinish() {
                        // The exact final value covers the remainder lost in the step division and
                        // any tick count other than 20.
                        pxlibRef.setText(String.valueOf(NumberFormat.getNumberInstance(Locale.ITALIAN).format(futurePxLib)));
                    }
                }.start();

                //Nasconde l'overlay che blocca l'interfaccia
                AppUtils.dismissProgress();

            } catch (NumberFormatException | JsonParseException exception) {
                //reporting su Firebase
                String method = new Object(){}.getClass().getEnclosingMethod().getName();
                // A NumberFormatException here means the shown free XP held characters other than
                // digits and dots; both kinds offer to send the DELETE again.
                errorLogger.reportError("Eccezione gestita: errore nell'abbandono del culto", getClass().getName(), method, exception);

                //Nasconde l'overlay che blocca l'interfaccia
                AppUtils.dismissProgress();

                //Mostra la possibilità di fare il retry
                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                leaveCult();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
            } catch (Resources.NotFoundException exception) {
                //reporting su Firebase
                String method = new Object(){}.getClass().getEnclosingMethod().getName();
                // Raised by the getResources() lookups; also offers to repeat the DELETE.
                errorLogger.reportError("Eccezione gestita: errore nell'abbandono del culto. Risorsa non trovata.", getClass().getName(), method, exception);

                //Mostra la possibilità di fare il retry
                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                leaveCult();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
            }
        }
    };

    /*
        Listener di conferma per l'abbandono del culto.
     */
    private DialogInterface.OnClickListener leaveCultDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Confirm button of the leave-cult dialog.
            leaveCult();
        }
    };

    /**
     * Listener per la risposta della richiesta del personaggio principale.
     */
    private Response.Listener<String> setMainResponseListener = new Response.Listener<String>() {
        // The reply replaces the character field, is stored as jsonCharacter and is drawn with
        // populateHeader, so the star reflects the new main state; it is not written into
        // jsonCharactersList.
        @Override
        public void onResponse(String response) {
            //elabora la risposta
            try {
                //converto la stringa in un oggetto personaggio
                Gson gson = new Gson();

                //imposto il personaggio corrente
                character = gson.fromJson(response, PlayerCharacter.class);

                //salva la nuova risposta nelle Preferences, una volta letta
                preferences.updateParameter("jsonCharacter", response);

                populateHeader(character);

                //Nasconde l'overlay che blocca l'interfaccia
                AppUtils.dismissProgress();

            } catch (Exception exception) {
                //reporting su Firebase
                String method = new Object(){}.getClass().getEnclosingMethod().getName();
                // Any failure, in parsing or in drawing, offers to send the set-main POST again.
                errorLogger.reportError("Eccezione gestita: errore nella creazione oggetto personaggio in risposta dal server", getClass().getName(), method, exception);

                //Mostra la possibilità di fare il retry
                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setMainCharacter();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
            }
        }
    };

    @Override
    public void onStop(){
        // Also runs when this fragment is replaced or the app goes to the background; every
        // pending request is dropped then, so a reply arriving later does not update the header.
        super.onStop();

        //annulla tutte le richieste in coda
        if(null != requestQueue) {
            //Define the Cancel Filter
            RequestQueue.RequestFilter filter = new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // The filter returns true for each request, so cancelAll cancels every queued
                    // request; along the way it leaves pendingRequest null.
                    pendingRequest = new StringRequest(Request.Method.GET, "", null, null);
                    pendingRequest = null;
                    return true;
                }
            };

            //annulla le richieste che soddisfano il filtro
            requestQueue.cancelAll(filter);
            // A cancelled request never reaches the listener that would close its progress.
            AppUtils.dismissProgress();

            //interrompi il refresh
            if(null != swipeRefresh) {
                // Clears a spinner left by a refresh whose request was just cancelled.
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Listener per la risposta della richiesta di aggiornamento del personaggio.
     */
    private Response.Listener<String> refreshResponseListener = new Response.Listener<String>() {
        // Stores the reply as jsonCharacter and inside jsonCharactersList under this code, then
        // parses it and redraws the header, which also stops the refresh spinner. The list entry
        // is what loadLocalCharacter reads when offline.
        @Override
        public void onResponse(String response) {
            //elabora la risposta
            try {
                //salva la nuova risposta nelle Preferences
                preferences.updateParameter("jsonCharacter", response);

                //recupera la lista esistente ed aggiorna la sola scheda
                String charactersJSON = preferences.getParameter("jsonCharactersList");
                JSONObject charactersList;

                //aggiorno la risposta effettiva
                if(!charactersJSON.equals("") && !charactersJSON.equals("0")){
                    // The existing list keeps the other characters; only this code's entry is
                    // replaced.
                    charactersList = new JSONObject(charactersJSON);
                    charactersList.remove(characterCode);
                    // Stored as a string value, so the list holds JSON text inside JSON;
                    // loadLocalCharacter reads it back with getString.
                    charactersList.put(characterCode, response);

                    //aggiorno il locale
                    preferences.updateParameter("jsonCharactersList", charactersList.toString());
                }
                else{
                    // With no cached list ("" or "0"), a new object holding only this character is
                    // created.
                    charactersList = new JSONObject();
                    charactersList.put(characterCode, response);

                    //aggiorno il locale
                    preferences.updateParameter("jsonCharactersList", charactersList.toString());
                }

                //converto la stringa in un oggetto personaggio
                Gson gson = new Gson();

                // Parsing happens after both cache writes.
                character = gson.fromJson(response, PlayerCharacter.class);

                populateHeader(character);
            } catch (JsonParseException exception) {
                //reporting su Firebase
                String method = new Object(){}.getClass().getEnclosingMethod().getName();
                // Retry runs loadCharacter, which checks the network again before sending.
                errorLogger.reportError("Eccezione gestita: errore nel parsing oggetto personaggio in risposta dal server", getClass().getName(), method, exception);

                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadCharacter();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
            } catch (Exception exception) {
                //reporting su Firebase
                String method = new Object(){}.getClass().getEnclosingMethod().getName();
                // Other exceptions, including JSONException from the list or errors while drawing,
                // take the same retry path.
                errorLogger.reportError("Eccezione gestita: errore nella creazione oggetto personaggio in risposta dal server", getClass().getName(), method, exception);

                //Mostra la possibilità di fare il retry
                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadCharacter();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatch threads; initServices makes a new queue with the next view,
        // so this one is not used again.
        requestQueue.stop();
    }
}
