/*
 * Shows a character's skills: a main fragment for one skill area, plus a bottom sheet with the
 * avatar, name, free experience, lock status and the clusters of that area. The character and
 * image arrive through static fields set by setCharacterArgs, and the area comes from the intent
 * extra "area". onCreate adds SkillsFragment2 for that area on first creation, then calls
 * initFields, bindBottomSheet and populateSkill in that order. populateSkill needs both the
 * character id set up in initFields and the views bound in bindBottomSheet. Back collapses an
 * expanded sheet first, then pops fragments, and only then finishes the activity.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.adapters.ClusterAdapter;
import com.lorvilor.bollaverdeliveapp.fragments.SkillsFragment2;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.Ability;
import com.lorvilor.bollaverdeliveapp.model.Cluster;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SkillsActivity extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private ErrorDialogHelper dialogs;
    private AppUtils connectivity;
    private FragmentManager fragmentManager;
    private ParameterStore prefs;
    private RequestQueue requestQueue;
    private ErrorReporter logger;

    /**
     * These static fields are shared by all instances. currentCharacter must be non-null before
     * onCreate, because initFields and populateSkill both dereference it.
     */
    public static PlayerCharacter currentCharacter;
    /**
     * Behaviour of the bottom_sheet view; onBackPressed reads its state to collapse the sheet
     * before leaving.
     */
    public BottomSheetBehavior bottomSheet;
    public static Boolean skillPurchased = false;
    public static Ability selectedSkill;
    public static int scrollPosition;

    private CircleImageView avatarView;
    /**
     * Static avatar drawable shown in the bottom sheet, stored together with currentCharacter by
     * setCharacterArgs.
     */
    public static Drawable charImage;
    private TextView experienceText;
    private TextView bottomSheetText;
    private AwsomeTextView experienceIcon;
    private AwsomeTextView statusIcon;
    private String token;
    public String characterId;
    /**
     * Skill area index from the intent extra, 0 when the extra is absent; populateSkill maps 0 to
     * getClusters, 1 to getSpellClusters and any other value to getCraftClusters.
     */
    public int area = 0;
    public static int selectedPosition = -1;

    private List<Cluster> skillItems;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ClusterAdapter adapter;

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {

        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Reads currentCharacter, so it must run after the null check in onCreate; characterId is the
     * character id converted with String.valueOf, so 7 becomes "7".
     */
    public void initFields() {
        context = this;
        activity = this;
        dialogs = new ErrorDialogHelper(context);
        prefs = new ParameterStore(context);
        connectivity = new AppUtils(context);
        token = prefs.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);

        characterId = String.valueOf(currentCharacter.getCharacterId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated after process death without the data set before the start: back to the screen below.
        if (currentCharacter == null) { super.onCreate(null); finish(); return; }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skills);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.skills_my_title));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        // Without the extra, area keeps its default of 0.
        if (extras != null && extras.containsKey("area")) {
            area = extras.getInt("area");
        }

        fragmentManager = getFragmentManager();
        // Runs only on first creation; after recreation the fragment manager restores the fragment
        // already in the container rather than replacing it with a new one.
        if (savedInstanceState == null) {
            SkillsFragment2 fragment = new SkillsFragment2();
            Bundle args = new Bundle();
            // SkillsFragment2 reads the area from the skillsArea argument, and fragment arguments
            // survive recreation.
            args.putInt("skillsArea", area);
            fragment.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.main_fragment_container, fragment, "Skills");
            transaction.commit();
        }

        // Logged on every onCreate that passes the null check, including recreations, with the
        // area appended, for example "Abilità 2" for area 2.
        Answers.getInstance().logCustom(new CustomEvent("View").putCustomAttribute("Pagina", "Abilità " + area));

        // These three calls must keep this order: populateSkill dereferences views bound by
        // bindBottomSheet and the helpers created by initFields.
        initFields();
        bindBottomSheet();
        populateSkill();
    }

    private void bindBottomSheet() {
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        bottomSheetText = (TextView) findViewById(R.id.bottomsheet_text);
        experienceText = (TextView) findViewById(R.id.bottomsheet_experience);
        experienceIcon = (AwsomeTextView) findViewById(R.id.bottomsheet_experience_icon);
        statusIcon = (AwsomeTextView) findViewById(R.id.bottomsheet_status_icon);
        recyclerView = (RecyclerView) findViewById(R.id.bottom_recyclerview);
    }

    /**
     * Call this before starting the activity; onCreate finishes immediately while currentCharacter
     * is null.
     */
    public static void setCharacterArgs(PlayerCharacter character, Drawable image) {
        currentCharacter = character;
        charImage = image;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void populateSkill() {
        avatarView = (CircleImageView) findViewById(R.id.skills_charimage);
        // A null charImage leaves the avatar empty.
        avatarView.setImageDrawable(charImage);

        bottomSheetText.setText(currentCharacter.getName());
        // formatNumber formats the free experience for display; a value of zero or below turns the
        // experience icon red just below.
        experienceText.setText(AppUtils.formatNumber(currentCharacter.getFreeXp()));

        bottomSheet.setBottomSheetCallback(bottomSheetCallback);
        if (currentCharacter.getFreeXp() <= 0) {
            experienceIcon.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            experienceIcon.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        // Unlocked only when enabled is "S" and enrolled is not "S"
        switch (currentCharacter.getEnabled()) {
            case "S":
                // This branch is reached only when enabled equals "S"; enrolled must not be null
                // here, because equals is called on it.
                if (currentCharacter.getEnrolled().equals("S")) {
                    statusIcon.setText(getString(R.string.fa_lock));
                    statusIcon.setTextColor(ContextCompat.getColor(this, R.color.red));
                } else {
                    statusIcon.setText(getString(R.string.fa_unlock));
                    statusIcon.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                }
                break;
            default:
                statusIcon.setText(getString(R.string.fa_lock));
                statusIcon.setTextColor(ContextCompat.getColor(this, R.color.red));
                break;
        }

        // A deceased value of "S" overrides whatever the switch set, so a dead character always
        // shows the red lock.
        if (currentCharacter.getDeceased().equals("S")) {
            statusIcon.setText(getString(R.string.fa_lock));
            statusIcon.setTextColor(ContextCompat.getColor(this, R.color.red));
        }

        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // For example, an intent carrying area 1 fills the list with the character's spell
        // clusters, and area 5 falls through to the craft clusters.
        if (area == 0) {
            skillItems = currentCharacter.getClusters();
        } else if (area == 1) {
            skillItems = currentCharacter.getSpellClusters();
        } else {
            skillItems = currentCharacter.getCraftClusters();
        }

        // ClusterAdapter renders the chosen cluster list in the bottom sheet's RecyclerView.
        adapter = new ClusterAdapter(skillItems, context);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {


        // A back press while the sheet is expanded only collapses it; a further press is needed to
        // leave.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            // If the container holds anything other than SkillsFragment2, back pops the fragment
            // back stack; otherwise finishAfterTransition closes the activity, running its exit
            // transition where the platform supports one.
            if (!(fragmentManager.findFragmentById(R.id.main_fragment_container) instanceof SkillsFragment2)) {
                fragmentManager.popBackStack();
            } else {
                android.support.v4.app.ActivityCompat.finishAfterTransition(this);

            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates search_menu into the toolbar menu before the default handling runs.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is null only if onCreate finished early, before initFields ran.
        if (requestQueue != null) requestQueue.stop();
    }
}
