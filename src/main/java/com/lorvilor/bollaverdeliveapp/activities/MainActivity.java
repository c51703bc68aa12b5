/*
 * MainActivity runs the main screen: a fragment container, a toolbar with a notification badge,
 * and a navigation drawer that lists the user's characters and menu entries. onCreate builds
 * services from stored preferences, parses the cached base info JSON into baseInfo and userInfo,
 * registers the Firebase token with the server, and picks the start fragment. Drawer clicks go
 * through itemClickListener, which swaps fragments, starts activities or begins an image pick
 * whose result returns through onActivityResult. All network calls share one Volley queue and the
 * request field, and each sends the stored authToken header. Base info replies rebuild baseInfo,
 * userInfo and the drawer list through setupNavigationList.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.MyApplication;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.adapters.CharacterNavAdapter;
import com.lorvilor.bollaverdeliveapp.fragments.CharacterMenuFragment;
import com.lorvilor.bollaverdeliveapp.fragments.MainFragment;
import com.lorvilor.bollaverdeliveapp.fragments.NotificationsFragment;
import com.lorvilor.bollaverdeliveapp.fragments.SummariesFragment;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.BaseInfoResponse;
import com.lorvilor.bollaverdeliveapp.model.Item;
import com.lorvilor.bollaverdeliveapp.model.JsonParameter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.lorvilor.bollaverdeliveapp.utils.ImagePicker;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawer entries are handled by the CharacterNavAdapter listener below, not by NavigationView
 * selection, whose callback returns false. Swipe-to-refresh on the drawer reloads base info.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    private static String[] storagePermissions =
            {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    private static String[] cameraPermissions = {Manifest.permission.CAMERA};

    /**
     * A result is treated as a camera image only when its request code equals this value;
     * galleryRequestCode plays the same role for gallery results.
     */
    private static int cameraRequestCode = 0;
    /**
     * Results with this request code carry a "response" extra holding PlayerCharacter JSON, which
     * is passed to CharacterMenuFragment.populateHeader.
     */
    private int characterRequestCode = 2;
    private int galleryRequestCode = 1;
    /**
     * onActivityResult handles a result only when its result code equals this value. The one
     * exception is a cancelled pick, which just clears uploadPending.
     */
    private int resultOkCode = RESULT_OK;

    /**
     * Set only by the drawer's user image entry, and read in onActivityResult to choose the target
     * of a picked image. While true, the camera or gallery bitmap is uploaded as the user's
     * picture and not passed to CharacterMenuFragment. It is cleared after an OK camera or gallery
     * result has queued the upload, or by a cancelled camera or gallery result.
     */
    private boolean uploadPending = false;

    private ParameterStore preferenceStore;
    private Context context;
    private Activity activity;
    private ErrorDialogHelper dialogHelper;
    private AppUtils networkChecker;
    private ErrorReporter errorLogger;
    private NavigationView navigationView;
    private SwipeRefreshLayout swipeRefresh;
    DrawerLayout drawerLayout;

    /**
     * Read once in initServices from the "token" parameter. Every request header sends this value,
     * so a token stored later is not picked up until the activity is created again.
     */
    private String authToken;
    /**
     * Drawer list source. The character container click indexes it by adapter position, and it is
     * reassigned on each setupNavigationList call.
     */
    private List<PlayerCharacter> characters;
    private BaseInfoResponse baseInfo;
    private RequestQueue requestQueue;
    /**
     * Shared by all request builders. Each call overwrites it, so it holds only the most recently
     * built request.
     */
    private StringRequest request;
    private Menu menu;
    /**
     * Set by resolveStartFragment and used as the transaction tag of the start fragment.
     */
    private String fragmentName;
    private Tracker analyticsTracker;
    /**
     * badgeText and badgeImage stay null until onCreateOptionsMenu runs. refreshNotificationBadge
     * checks badgeText before touching either one, since both are assigned together.
     */
    private TextView badgeText;
    private ImageView badgeImage;
    private Boolean characterCreated = false;

    /**
     * Taken from baseInfo.getInfo(). It is replaced whenever a base info or upload reply parses,
     * and its code and alphacode build the image and notification URLs.
     */
    private Item userInfo;

    /*-- Variabili usate per la gestione della scelta immagine da galleria/fotocamera --*/
    private CircleImageView userImageView;
    /**
     * onActivityResult processes the pick with whatever instance this field holds when the result
     * arrives. The user image entry replaces it with a fresh picker before showing the source
     * dialog.
     */
    private ImagePicker photoHelper;
    /**
     * Set from each camera or gallery result. uploadUserImage reads it only when Volley builds the
     * request body, not at the moment the upload is queued.
     */
    private Bitmap userBitmap;

    /**
     * Handles adapter clicks by switching on the id of the clicked view. Position is used only by
     * the character container case, where it indexes characters.
     */
    private CharacterNavAdapter.OnItemClickListener itemClickListener = new CharacterNavAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, final int position) {

            switch (view.getId()) {

                case R.id.nav_user_image:

                    //Prelevo la vista dell'immagine utente per aggiornarla dopo il caricamento
                    userImageView = (CircleImageView) view.findViewById(R.id.nav_user_image);

                    // Camera and storage write permissions are requested together, and the image
                    // source dialog opens only when both are granted.
                    Dexter.withActivity(activity)
                            .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    // check if all permissions are granted
                                    if (report.areAllPermissionsGranted()) {
                                        // Set before the dialog opens, so the coming camera or
                                        // gallery result is uploaded as the user's picture rather
                                        // than handed to a fragment.
                                        uploadPending = true;
                                        photoHelper = new ImagePicker(activity, context);
                                        photoHelper.showImageSourceDialog();
                                    } else {
                                        // permission denied, offer to open the app settings
                                        dialogHelper.showTwoButtonDialog(
                                                "",
                                                context.getString(R.string.permission_denied),
                                                0,
                                                context.getString(R.string.settings),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // Apriamo la schermata del sistema per l'abilitazione dei permessi all'applicazione
                                                        Intent intent = new Intent();
                                                        // Opens the system details page for this package,
                                                        // where the user can grant the denied permissions by
                                                        // hand.
                                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                                        intent.setData(uri);
                                                        context.startActivity(intent);
                                                    }
                                                },
                                                context.getString(R.string.cancel),
                                                null);
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    // Continues to the system permission prompt without showing a
                                    // custom rationale first.
                                    token.continuePermissionRequest();
                                }
                            })
                            .check();
                    break;

                case R.id.nav_menu_discussion:
                case R.id.nav_user_facebook:

                    dialogHelper.showMessageWithIcon("", getString(R.string.function_not_enabled), 0);
                    break;

                case R.id.nav_icon_createpg:

                    // Only a stored value of 1 opens character creation. Any other integer shows
                    // the manager_not_enabled message instead.
                    Integer managerEnabled = Integer.parseInt(new JsonParameter(context).getParameterValue("ManagerEnabled"));
                    if (managerEnabled == 1) {

                        // The drawer is closed first, and the 250 ms delay lets it close before
                        // the next screen starts. The other navigating cases follow the same
                        // pattern.
                        drawerLayout.closeDrawer(Gravity.START);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Intent createChrIntent = new Intent(activity, CreateCharActivity.class);
                                // Request code 60 is handled by the last branch of
                                // onActivityResult, which reloads base info and opens the new
                                // character.
                                startActivityForResult(createChrIntent, 60);
                            }
                        }, 250L);

                    } else {

                        dialogHelper.showMessageWithIcon("", getString(R.string.manager_not_enabled), 0);
                    }
                    break;

                case R.id.nav_menu_settings:

                    drawerLayout.closeDrawer(Gravity.START);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent setupIntent = new Intent(activity, SettingsActivity.class);
                            context.startActivity(setupIntent);
                        }
                    }, 250L);

                    break;

                case R.id.nav_menu_faq:

                    dialogHelper.showMessageWithIcon("", getString(R.string.function_not_enabled), 0);
                    break;

                case R.id.nav_menu_summaries:

                    drawerLayout.closeDrawer(Gravity.START);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            FragmentManager fragmentManager = activity.getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // Replaced without a back stack entry, so Back is handled by
                            // onBackPressed, which returns to MainFragment.
                            fragmentTransaction.replace(R.id.main_fragment_container, new SummariesFragment(), "Summaries");
                            fragmentTransaction.commit();
                        }
                    }, 250L);
                    break;

                case R.id.nav_menu_reports:

                    dialogHelper.showMessageWithIcon("", getString(R.string.function_not_enabled), 0);
                    break;

                case R.id.nav_menu_logout:

                    // Stores "0", the value this class treats as unset when it reads stored
                    // parameters.
                    preferenceStore.updateParameter("token", "0");
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    Bundle config = new Bundle();
                    config.putInt("resetToken", 0);
                    loginIntent.putExtras(config);
                    context.startActivity(loginIntent);
                    // Finishing here removes the main screen, so Back from the login screen does
                    // not return to it.
                    activity.finish();
                    break;

                case R.id.nav_char_container:

                    drawerLayout.closeDrawer(Gravity.START);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Read when the Runnable runs, 250 ms after the click. If a refresh
                            // has replaced characters in the meantime, position indexes the new
                            // list.
                            PlayerCharacter character = characters.get(position);

                            Bundle characterBundle = new Bundle();
                            // The id travels as a String under the "character" key, the same key
                            // the create-character branch of onActivityResult uses.
                            characterBundle.putString("character", String.valueOf(character.getCharacterId()));

                            FragmentManager fragmentManager = activity.getFragmentManager();
                            CharacterMenuFragment characterMenuFragment = new CharacterMenuFragment();
                            characterMenuFragment.setArguments(characterBundle);

                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
                            fragmentTransaction.replace(R.id.main_fragment_container, characterMenuFragment, "CharSummary");
                            fragmentTransaction.commit();
                        }
                    }, 250L);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Must run before any method that reads preferenceStore, authToken or the queue. baseInfo and
     * userInfo are filled only when cached JSON exists, that is, when "jsonBaseInfo" is not "0";
     * otherwise both stay null.
     */
    public void initServices() {

        context = this;
        activity = this;
        dialogHelper = new ErrorDialogHelper(context);
        preferenceStore = new ParameterStore(context);
        networkChecker = new AppUtils(context);
        authToken = preferenceStore.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        photoHelper = new ImagePicker(activity, context);
        errorLogger = new ErrorReporter(context);

        // This cache is written by baseInfoListener and userImageListener after each successful
        // parse.
        String baseInfoJson = preferenceStore.getParameter("jsonBaseInfo");
        if (!baseInfoJson.equals("0")) {

            baseInfo = new BaseInfoResponse().fromJson(baseInfoJson);
            userInfo = baseInfo.getInfo();
        }
    }

    /**
     * Builds the start fragment from the "callFragment" extra as getPackageName() + ".fragments."
     * + name. With package com.lorvilor.bollaverdeliveapp, "SummariesFragment" gives
     * com.lorvilor.bollaverdeliveapp.fragments.SummariesFragment. Any failure, such as an unknown
     * class, a non-Fragment class or no public no-arg constructor, returns null, and onCreate then
     * shows MainFragment.
     */
    private Fragment resolveStartFragment() {

        Bundle fragmentBundle = getIntent().getExtras();

        if (fragmentBundle != null && fragmentBundle.containsKey("callFragment")) {

            // Kept in the field so onCreate can use the same name as the fragment tag.
            fragmentName = fragmentBundle.getString("callFragment");
            try {
                return (Fragment) Class.forName(getPackageName() + ".fragments." + fragmentName).newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Steps run in this order: services, tracker, notification channel, Firebase token, survey
     * check, toolbar, start fragment, drawer, cached news dialogs, character list, badge reset and
     * manager check. Later steps read baseInfo and userInfo set by initServices.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initServices();

        // Obtain the shared Tracker instance.
        MyApplication application = (MyApplication) getApplication();
        // This tracker sends the "Load user image" event after a successful upload.
        analyticsTracker = application.getDefaultTracker();

        /*-- Creazione del canale di notifica per dispositivi Android uguali o superiori alla versione 8.0 --*/
        //Verifichiamo se la versione è uguale o maggiore alla versione Oreo e per questo occorre utilizzare un nuovo metodo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //Impostiamo il canale di notifica
            NotificationChannel channel = new NotificationChannel(
                    "BVL_channel",
                    "Applicazione",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            channel.setDescription("Notifiche applicazione");

            //Accediamo al Notification Manager per creare il canale di notifiche per la nostra applicazione.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            //Creiamo il canale se il gestore delle notifiche è disponibile
            if (notificationManager != null) {

                // Creating a channel whose id already exists does not add a second one, so running
                // this on every onCreate keeps a single channel.
                notificationManager.createNotificationChannel(channel);
            }
        }

        //Registrazione del Token di Firebase per le Notifiche Push.

        /*-- Metodo per l'aggiornamento del deviceId per la registrazione alle notifiche push --*/
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.iid.InstanceIdResult> task) {

                        // When the task fails, nothing is stored and the server is not called.
                        if (!task.isSuccessful()) {

                            Crashlytics.logException(new Exception("Registrazione Token FCM non riuscita: task.isSuccessful() FALSE"));
                            return;
                        }

                        try {

                            // Lettura del Token generato da Firebase
                            String deviceId = task.getResult().getToken();

                            //Salvataggio del Token nelle SharedPreferences
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("deviceId", deviceId);
                            // apply() updates the in-memory preferences at once, so getParams in
                            // registerDevice can read the new deviceId even before the disk write
                            // finishes.
                            editor.apply();

                            //Chiamata al servizio di registrazione del Token al Server
                            registerDevice();

                        } catch (NullPointerException obj) {

                            // Covers a null result or token, which ends the callback without
                            // registering the device.
                            Crashlytics.logException(new Exception("Registrazione Token FCM non riuscita: " + obj.getMessage()));
                        }
                    }
                }
        );

        // When the survey is due, SurveyActivity starts and this activity finishes. finish() does
        // not stop onCreate, so the setup below still runs.
        if (userInfo.getSurvey().equals("S")) {

            Intent surveyIntent = new Intent(this, SurveyActivity.class);
            surveyIntent.putExtra("lastEvent", userInfo.getLastEvent());
            startActivity(surveyIntent);
            finish();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        Fragment startFragment = resolveStartFragment();
        // On recreation the FragmentManager restores the previous fragment, so one is added only
        // on a fresh start. resolveStartFragment runs either way, but its result is used only
        // here.
        if (savedInstanceState == null) {

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (startFragment != null) {
                fragmentTransaction.replace(R.id.main_fragment_container, startFragment, fragmentName);
            } else {

                fragmentTransaction.replace(R.id.main_fragment_container, new MainFragment(), "Main");
            }
            fragmentTransaction.commit();
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Sets the toolbar icon to match the drawer's current open or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nvView);

        if (navigationView != null) {

            navigationView.setNavigationItemSelectedListener(this);
            menu = navigationView.getMenu();
        }
        // Cached news dialogs are shown before the drawer list is built from baseInfo.
        showUpdates();
        setupNavigationList();

        // Clears the launcher icon count and resets the stored waitingBadge counter to 0.
        me.leolin.shortcutbadger.ShortcutBadger.removeCount(context);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("waitingBadge", 0).apply();

        JsonParameter parameters = new JsonParameter(context);
        // Same parameter as the drawer check. A value of 0 shows the message when the screen
        // opens.
        Integer managerEnabled = Integer.parseInt(parameters.getParameterValue("ManagerEnabled"));
        if (managerEnabled == 0) {

            dialogHelper.showMessageWithIcon("", context.getString(R.string.manager_not_enabled), 0);
        }
    }

    /**
     * Builds the drawer's character list from baseInfo and attaches a new adapter with
     * itemClickListener. It is called from onCreate and after each parsed base info reply, and it
     * also ends the swipe refresh spinner.
     */
    private void setupNavigationList() {

        characters = baseInfo.getCharacters();
        // For example, profilesUrl P, alphacode "ab" and code 12 give P + "ab.12/bigchar_".
        String userImageUrl =
                preferenceStore.getParameter("profilesUrl") +
                        userInfo.getAlphacode() + "." + userInfo.getCode() +
                        "/bigchar_";

        // Written only while still unset ("0"), so later changes to profilesUrl or to the user do
        // not update it here.
        if (preferenceStore.getParameter("userImagesUrl").equals("0")) {

            preferenceStore.updateParameter("userImagesUrl", userImageUrl);
        }

        //Swipe per richaricare BaseInfo (menu laterale)
        swipeRefresh = (SwipeRefreshLayout) navigationView.findViewById(R.id.swipe_container);
        // A swipe calls onRefresh, which calls loadBaseInfo; a parsed reply comes back into this
        // method.
        swipeRefresh.setOnRefreshListener(this);

        RecyclerView navChar = (RecyclerView) navigationView.findViewById(R.id.nav_recycler);
        navChar.setHasFixedSize(true);

        LinearLayoutManager navCharLayoutManager = new LinearLayoutManager(context);
        navChar.setLayoutManager(navCharLayoutManager);

        // The recycler is made visible only for a non-empty list. An empty result is replaced with
        // a new list, so the adapter still receives a list.
        if (characters.size() > 0) {
            navChar.setVisibility(View.VISIBLE);
        } else {

            characters = new ArrayList<>();
        }

        CharacterNavAdapter characterNavAdapter = new CharacterNavAdapter(characters, userInfo, context, activity);
        characterNavAdapter.setOnItemClickListener(itemClickListener);
        navChar.setAdapter(characterNavAdapter);

        // Ends the spinner started by a swipe. This also runs on the first build from onCreate.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Routes each result by request code: camera (0), gallery (1), character edit (2) and
     * character creation (60).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored, except that a cancelled pick clears uploadPending.
        if (resultCode == resultOkCode) {

            //Gestione del risultato della scelta immagine da fotocamera
            if (requestCode == cameraRequestCode) {

                // The camera result is read through photoHelper, not from data.
                userBitmap = photoHelper.processCameraImage();
                Fragment characterSelectedFragment = getFragmentManager().findFragmentById(R.id.main_fragment_container);

                // A picked image goes to the CharacterMenuFragment on screen only when it is not a
                // user picture upload. If any other fragment is shown, the bitmap only updates
                // userBitmap.
                if (characterSelectedFragment instanceof CharacterMenuFragment && !uploadPending) {

                    ((CharacterMenuFragment) characterSelectedFragment).onImageSelected(userBitmap);
                }

                if (uploadPending) {

                    // The flag is cleared right after queueing. The request body is built later
                    // from userBitmap.
                    uploadUserImage();
                    uploadPending = false;
                }
            } else if (requestCode == galleryRequestCode) {

                userBitmap = photoHelper.processGalleryImage(data);
                Fragment characterSelectedFragment = getFragmentManager().findFragmentById(R.id.main_fragment_container);

                if (characterSelectedFragment instanceof CharacterMenuFragment && !uploadPending) {

                    ((CharacterMenuFragment) characterSelectedFragment).onImageSelected(userBitmap);
                }

                if (uploadPending) {

                    uploadUserImage();
                    uploadPending = false;
                }
                //Fine gestione caricamento dell'immagine

            } else if (requestCode == characterRequestCode) {

                // Expects non-null data with a "response" extra holding PlayerCharacter JSON.
                String characterJson = data.getExtras().getString("response");
                Fragment characterSelectedFragment = getFragmentManager().findFragmentById(R.id.main_fragment_container);
                // If the container no longer shows CharacterMenuFragment, the result is dropped.
                if (characterSelectedFragment instanceof CharacterMenuFragment) {

                    PlayerCharacter character = (new Gson().fromJson(characterJson, PlayerCharacter.class));
                    ((CharacterMenuFragment) characterSelectedFragment).populateHeader(character);
                }
            } else if (requestCode == 60) {

                // Reloads base info so the drawer list includes the new character.
                characterCreated = true;
                loadBaseInfo();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        //callback dalla creazione del personaggio
                        Bundle characterBundle = new Bundle();
                        // The new character's id comes from the "character" extra and is turned
                        // into a String with toString().
                        characterBundle.putString("character", data.getExtras().get("character").toString());

                        FragmentManager fragmentManager = activity.getFragmentManager();
                        CharacterMenuFragment characterMenuFragment = new CharacterMenuFragment();
                        characterMenuFragment.setArguments(characterBundle);

                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
                        fragmentTransaction.replace(R.id.main_fragment_container, characterMenuFragment, "CharSummary");
                        fragmentTransaction.commit();
                    }
                }, 250L);
            }
        } else if (requestCode == cameraRequestCode || requestCode == galleryRequestCode) {

            // A cancelled pick ends the choice of the user's image too.
            uploadPending = false;
        }
    }

    /**
     * Back first closes an open drawer. From any fragment other than MainFragment or
     * NotificationsFragment, it replaces the screen with MainFragment instead of leaving.
     */
    @Override
    public void onBackPressed() {

        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {

            Fragment lastFragment = getFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (!(lastFragment instanceof MainFragment) && !(lastFragment instanceof NotificationsFragment)) {

                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_out, android.R.animator.fade_in);
                fragmentTransaction.replace(R.id.main_fragment_container, new MainFragment(), "Main");
                fragmentTransaction.commit();
            } else {

                // The badge is refreshed on leaving notifications, since the unread count may have
                // changed there.
                if (lastFragment instanceof NotificationsFragment) {

                    refreshNotificationBadge();
                }
                // Pops the "Notifiche" back stack entry when one exists. From MainFragment with an
                // empty back stack, it leaves the activity.
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every resume. Before onCreateOptionsMenu the badge views are null, so only the
        // request is made.
        refreshNotificationBadge();
    }

    @Override
    public void onRefresh() {

        loadBaseInfo();
    }

    /**
     * Sends a GET to baseInfoUrl. Success goes to baseInfoListener. On error, the retry dialog
     * appears only when handleError returns false: retry calls this method again with a fresh
     * request, and the other button finishes the activity.
     */
    public void loadBaseInfo() {

        String baseInfoUrl = preferenceStore.getParameter("baseInfoUrl");
        request = new StringRequest(Request.Method.GET, baseInfoUrl, baseInfoListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Boolean hasServerError = dialogHelper.handleError(error);
                if (!hasServerError) {

                    dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    loadBaseInfo();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    finish();
                                }
                            }
                    );
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                // Uses the token read in initServices.
                params.put("authToken", authToken);

                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Sends a POST to firebaseUrl with device details as form fields. The reply goes to
     * ignoreResponseListener and errors are dropped, so a failed registration is not retried.
     */
    public void registerDevice() {

        String firebaseUrl = preferenceStore.getParameter("firebaseUrl");
        request = new StringRequest(Request.Method.POST, firebaseUrl, ignoreResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Reads the token stored by the Firebase callback, or "0" if none was saved.
                String deviceId = PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .getString("deviceId", "0");
                Map<String, String> params = new HashMap<>();

                String carrier = "";
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;

                params.put("deviceType", "Android");
                params.put("deviceId", deviceId);
                params.put("appVersion", "2.2.6");
                params.put("manufacturer", manufacturer);
                params.put("model", model);
                params.put("deviceOS", String.valueOf(version));
                params.put("dbVer", String.valueOf(35));

                try {
                    // The operator name can be empty without a network. Both that and an exception
                    // end up as "NotRegistered"; for example, "" becomes "NotRegistered".
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (manager != null) {
                        carrier = manager.getNetworkOperatorName();
                    }
                } catch (Exception e) {
                    carrier = "NotRegistered";
                }

                if (carrier.length() <= 0) carrier = "NotRegistered";
                params.put("carrier", carrier);

                return params;
            }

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
     * Inflates the toolbar menu and wires the notifications action view. That view toggles
     * NotificationsFragment, which is added over the current fragment with the back stack entry
     * "Notifiche".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        View actionViewCounter = menu.findItem(R.id.action_notifications).getActionView();
        actionViewCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fragmentManager = getFragmentManager();

                Fragment lastFragment = getFragmentManager().findFragmentById(R.id.main_fragment_container);
                // findFragmentById returns the fragment most recently added to the container.
                // Tapping while notifications are on top therefore acts like Back, which also
                // refreshes the badge.
                if (lastFragment instanceof NotificationsFragment) {

                    onBackPressed();
                } else if (AppUtils.hasBackStackEntry(fragmentManager, "Notifiche")) {
                    // Flag 0 pops the entries above "Notifiche" but keeps that entry itself.
                    fragmentManager.popBackStackImmediate("Notifiche", 0);
                } else {

                    // Uses add, not replace, so the fragment underneath stays, and Back pops only
                    // the notifications layer.
                    fragmentManager
                            .beginTransaction()
                            .setCustomAnimations(
                                    R.animator.slide_in_down,
                                    R.animator.slide_out_down,
                                    R.animator.slide_in_down,
                                    R.animator.slide_out_up)
                            .add(R.id.main_fragment_container, new NotificationsFragment(), "Notifiche")
                            .addToBackStack("Notifiche")
                            .commit();
                }
            }
        });

        //Alert all'icona
        badgeText = (TextView) actionViewCounter.findViewById(R.id.badge_alert);
        badgeImage = (ImageView) actionViewCounter.findViewById(R.id.badge_image);
        // The count asked in onResume can arrive before these views exist: ask again now that they do.
        refreshNotificationBadge();
        return true;
    }

    /**
     * Returning false leaves the item unselected. The drawer's entries are handled through the
     * adapter listener.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Asks the server for the user's unread count and updates the toolbar badge. A count above 0
     * shows the badge and tints the icon yellow; 0 or an empty reply hides it with a white icon.
     * Network errors leave the badge unchanged.
     */
    public void refreshNotificationBadge() {

        String vNotificationUrl = preferenceStore.getParameter("notificationsUrl");
        // These three values are fixed path segments, each 1.
        int categoria = 1;
        int numeroRecord = 1;
        int offset = 1;

        // For example, user code 12 gives notificationsUrl + "12/1/1/1".
        vNotificationUrl += userInfo.getCode() + "/" + categoria + "/" + numeroRecord + "/" + offset;
        // This constructor has no method argument, so Volley sends a GET.
        request = new StringRequest(vNotificationUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (!response.equals("")) {

                    try {

                        JSONObject notificationsObj = new JSONObject(response);
                        // getInt throws JSONException when "countUnreaded" is missing or not
                        // numeric, and the badge then stays as it was.
                        int totalUnread = notificationsObj.getInt("countUnreaded");
                        if (totalUnread > 0) {

                            if (badgeText != null) {
                                badgeText.setVisibility(View.VISIBLE);
                                badgeImage.setColorFilter(ContextCompat.getColor(context, R.color.yellow));
                            }

                        } else {

                            if (badgeText != null) {
                                badgeText.setVisibility(View.GONE);
                                badgeImage.setColorFilter(ContextCompat.getColor(context, R.color.white));
                            }
                        }

                    } catch (JSONException ex) {

                        // The anonymous class gives the enclosing method's name, here
                        // "onResponse". getClass() refers to the listener, so the reported class
                        // is an inner class of MainActivity.
                        String methodName = new Object() {
                        }.getClass().getEnclosingMethod().getName();
                        errorLogger.reportError("Eccezione gestita: Errore nel parser delle notifiche", getClass().getName(), methodName, ex);
                    } catch (Exception ex) {

                        // Catches the remaining failures, such as those from colour lookup or
                        // tinting.
                        String methodName = new Object() {
                        }.getClass().getEnclosingMethod().getName();
                        errorLogger.reportError("Eccezione gestita: Errore nella gestione colore e numero per l'icona di notifiche", getClass().getName(), methodName, ex);
                    }
                } else if (badgeText != null) {

                    badgeText.setVisibility(View.GONE);
                    badgeImage.setColorFilter(ContextCompat.getColor(context, R.color.white));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("authToken", authToken);

                return params;
            }
        };

        requestQueue.add(request);
    }

    /**
     * Shows a progress dialog and POSTs the user's code and userBitmap as Base64 JPEG to
     * userImageUrl. The reply goes to userImageListener. It returns true once the request is
     * queued, whatever the upload's outcome.
     */
    public Boolean uploadUserImage() {

        String userImageUrl = preferenceStore.getParameter("userImageUrl");
        AppUtils.showProgress(context, "", getString(R.string.loading));
        request = new StringRequest(Request.Method.POST, userImageUrl, userImageListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The progress dialog is closed before any toast or dialog appears.
                AppUtils.dismissProgress();
                Boolean hasServerError = dialogHelper.handleError(error);
                // The toast appears on every error, but the retry dialog appears only when
                // handleError returns false.
                Toast.makeText(context, "Invio immagine fallito!!", Toast.LENGTH_SHORT).show();
                if (!hasServerError) {

                    dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // Retry runs the whole method again: a new progress dialog, a
                                    // new request and the current userBitmap.
                                    uploadUserImage();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }
                    );
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // Quality 70 of 100. NO_WRAP keeps the Base64 on one line, and Volley
                    // form-encodes the value in the request body.
                    userBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bao);
                    byte[] ba = bao.toByteArray();
                    String image = Base64.encodeToString(ba, Base64.NO_WRAP);

                    params.put("codUT", String.valueOf(userInfo.getCode()));
                    params.put("image", image);
                } catch (Exception e) {

                    String methodName = new Object() {
                    }.getClass().getEnclosingMethod().getName();
                    errorLogger.reportError("Eccezione gestita: errore nella conversione dell'immagine utente per il caricamento", getClass().getName(), methodName, e);

                    dialogHelper.showMessageWithIcon("", "Impossibile caricare l'immagine selezionata. Provare a selezionare un'altra immagine e ritentare.", 0);
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();
                params.put("authToken", authToken);

                return params;
            }
        };

        requestQueue.add(request);

        return true;
    }

    /**
     * Used by registerDevice, whose reply is not read.
     */
    private Response.Listener<String> ignoreResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            //TODO: Occorre il callback dal server?
        }
    };

    /**
     * Parses a base info reply, replaces baseInfo and userInfo, caches the JSON and rebuilds the
     * drawer list.
     */
    private Response.Listener<String> baseInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            try {

                baseInfo = new BaseInfoResponse().fromJson(response);
                userInfo = baseInfo.getInfo();
                // Stored only once parsed, so a reply that fails to parse keeps the cached one.
                preferenceStore.updateParameter("jsonBaseInfo", response);

                setupNavigationList();

                new Object() {
                }.getClass().getEnclosingMethod().getName();

            } catch (Exception e) {

                String methodName = new Object() {
                }.getClass().getEnclosingMethod().getName();
                errorLogger.reportError("Eccezione gestita: errore nella creazione oggetto baseInfo in risposta dal server", getClass().getName(), methodName, e);
                // setupNavigationList was not reached, so the spinner is stopped here instead.
                swipeRefresh.setRefreshing(false);
            }
        }
    };

    /**
     * Handles the upload reply. It rebuilds userInfo from the reply, loads the new picture into
     * the drawer's user image view and closes the progress dialog. A failure offers to upload
     * again, or else finishes the activity.
     */
    private Response.Listener<String> userImageListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            try {
                // The upload reply is a full base info JSON. Once parsed, it replaces userInfo and
                // the cached copy before the image URL is built from it.
                baseInfo = new BaseInfoResponse().fromJson(response);
                userInfo = baseInfo.getInfo();
                preferenceStore.updateParameter("jsonBaseInfo", response);
                // For example, profilesUrl P, alphacode "ab", code 12 and image "pic.jpg" give P +
                // "ab.12/pic.jpg".
                String imageUrl =
                        preferenceStore.getParameter("profilesUrl") +
                                userInfo.getAlphacode() + "." + userInfo.getCode() + "/" +
                                userInfo.getImage();

                // Both cache policies are off, so Picasso fetches the picture again instead of
                // reusing an older copy that may sit under the same URL. The target is the view
                // saved when the image entry was clicked.
                Picasso.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.pgnoimg)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .error(R.drawable.pgnoimg) // optional
                        .into(userImageView);

                // Picasso loads asynchronously, so the progress dialog closes once the load has
                // started, not once the picture appears.
                AppUtils.dismissProgress();
                Toast.makeText(context, "Immagine caricata", Toast.LENGTH_SHORT).show();
                analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Load user image")
                        .build());

            } catch (Exception e) {

                AppUtils.dismissProgress();
                String methodName = new Object() {
                }.getClass().getEnclosingMethod().getName();
                errorLogger.reportError("Eccezione gestita: errore caricamento immagine dell'utente", getClass().getName(), methodName, e);

                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                uploadUserImage();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // The second button finishes the whole activity, not just the
                                // dialog.
                                activity.finish();
                            }
                        }
                );
            }
        }
    };

    /**
     * Shows one dialog per item in the cached "jsonUpdates" array, skipping the array when the
     * value is "0" or empty. Titolo and News go through ErrorDialogHelper.toSpanned and then to
     * plain strings.
     */
    private void showUpdates() {

        String jsonUpdates = preferenceStore.getParameter("jsonUpdates");
        if (!jsonUpdates.equals("0") && !jsonUpdates.equals("")) {

            try {

                JSONArray newsArr = new JSONArray(jsonUpdates);
                for (int i = 0; i < newsArr.length(); i++) {

                    // Each element is parsed again from its string form, so each must be a JSON
                    // object with both keys.
                    JSONObject obj = new JSONObject(newsArr.get(i).toString());
                    String title = ErrorDialogHelper.toSpanned(obj.getString("Titolo")).toString();
                    String description = ErrorDialogHelper.toSpanned(obj.getString("News")).toString();
                    dialogHelper.showMessageWithIcon(title, description, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels every queued request so no listener runs after destruction, stops the refresh
     * spinner and then stops the queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {

            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    MainActivity.this.request = new StringRequest(Request.Method.GET, "", null, null);
                    MainActivity.this.request = null;
                    // Returning true matches every request in the queue.
                    return true;
                }
            });

            swipeRefresh.setRefreshing(false);
            // Stops the queue's dispatcher threads, so nothing more is sent from this queue.
            requestQueue.stop();
        }
    }
}
