/*
 * Shows a character's skill tabs and a bottom sheet that sums up that character, using data handed
 * over through static fields before the screen starts. setProfileData stores the character and
 * avatar. onCreate then runs initData, setupTabs and populateDetails in that order, and each step
 * uses values or views that the step before it prepared. setupTabs builds two or three
 * SkillsFragment pages in a ViewPager, and populateDetails fills the sheet with the name, free
 * experience, a status icon and a cluster list. Back handling first collapses an expanded sheet,
 * then either finishes the screen or pops a fragment back stack entry.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.adapters.ClusterAdapter;
import com.lorvilor.bollaverdeliveapp.fragments.SkillsFragment;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.Ability;
import com.lorvilor.bollaverdeliveapp.model.Cluster;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AffiliationsActivity extends AppCompatActivity {

    /**
     * Set only through setProfileData. Being static, it is shared by every instance of this screen
     * and keeps its value until it is overwritten.
     */
    public static PlayerCharacter profile;
    private static Drawable profileImage;
    private ViewPager viewPager;
    private TabsAdapter tabsAdapter;
    private TabLayout tabLayout;
    /**
     * Static and public, so it can be reached without an instance. setupTabs replaces it each time
     * the screen is created.
     */
    public static BottomSheetBehavior bottomSheet;
    private CircleImageView avatar;
    private TextView nameText;
    private TextView experienceText;
    private AwsomeTextView experienceIcon;
    private AwsomeTextView statusIcon;
    private RecyclerView bottomRecycler;
    private LinearLayoutManager layoutManager;
    private ClusterAdapter affiliationAdapter;
    private List<Cluster> affiliations;
    private Context context;
    private Activity activity;
    private ErrorDialogHelper dialogHelper;
    private AppUtils networkChecker;
    private ParameterStore preferences;
    private String token;
    private RequestQueue requestQueue;
    private ErrorReporter logger;
    /**
     * Filled by initData with the character id as text, so id 42 becomes "42".
     */
    public static String profileId;
    public static Boolean skillPurchased = false;
    public static Ability affiliation;
    private FragmentManager fragmentManager;
    public static int scrollPosition;
    public static int lastPosition = -1;

    /**
     * Needs profile to be set already, because it reads the character id. The request queue
     * created here is stopped in onDestroy.
     */
    public void initData(){

        this.context = this;
        this.activity = this;
        this.dialogHelper = new ErrorDialogHelper(context);
        this.preferences = new ParameterStore(context);
        this.networkChecker = new AppUtils(context);
        this.token = preferences.getParameter("token");
        this.requestQueue = Volley.newRequestQueue(context);
        this.logger = new ErrorReporter(context);
        profileId = String.valueOf(profile.getCharacterId());

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated after process death without the data set before the start: back to the screen below.
        if (profile == null) { super.onCreate(null); finish(); return; }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affiliations);

        // Used to manage the fragments layouts
        fragmentManager = getFragmentManager();

        // Adding custom made toolbar for this activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Visualizzo il tasto indietro
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.title_affiliations);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        // The order matters. initData sets context, which setupTabs uses for the tab colour.
        // setupTabs looks up the sheet views that populateDetails writes into.
        initData();
        setupTabs();
        populateDetails();
    }

    private void setupTabs() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabsAdapter = new TabsAdapter(getFragmentManager());
        // If the character is of nobility he will have a nobility tab object available
        if(profile.getNoble().equals("S")) {
            SkillsFragment f1 = new SkillsFragment();
            Bundle b1 = new Bundle();
            // Each page is the same SkillsFragment class and differs only by the skillsArea value
            // in its arguments: 5, 3 and 4 for the three tabs.
            b1.putInt("skillsArea",5);
            f1.setArguments(b1);
            tabsAdapter.addFragment(f1, getString(R.string.title_nobility));
        }

        SkillsFragment f2 = new SkillsFragment();
        Bundle b2 = new Bundle();
        b2.putInt("skillsArea",3);
        f2.setArguments(b2);
        tabsAdapter.addFragment(f2, getString(R.string.title_career));
        SkillsFragment f3 = new SkillsFragment();
        Bundle b3 = new Bundle();
        b3.putInt("skillsArea",4);
        f3.setArguments(b3);
        tabsAdapter.addFragment(f3, getString(R.string.title_guild));
        viewPager.setAdapter(tabsAdapter);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // Builds one tab per adapter page, labelled from getPageTitle, and keeps tab selection and
        // paging in step.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        bottomSheet  = BottomSheetBehavior.from((findViewById(R.id.bottom_sheet)));
        nameText = (TextView) findViewById(R.id.bottomsheet_text);
        experienceText = (TextView) findViewById(R.id.bottomsheet_experience);
        experienceIcon = (AwsomeTextView) findViewById(R.id.bottomsheet_experience_icon);
        statusIcon = (AwsomeTextView) findViewById(R.id.bottomsheet_status_icon);
        bottomRecycler = (RecyclerView) findViewById(R.id.bottom_recyclerview);

    }

    /**
     * Must run after setupTabs, since nameText, experienceText, both icons, bottomRecycler and
     * bottomSheet are assigned there.
     */
    private void populateDetails() {


        avatar = (CircleImageView) findViewById(R.id.skills_charimage);
        avatar.setImageDrawable(profileImage);
        nameText.setText(profile.getName());
        experienceText.setText(AppUtils.formatNumber(profile.getFreeXp()));

        // Setting callback to the bottom sheet
        bottomSheet.setBottomSheetCallback(bottomSheetCallback);

        // Managing colors for experience and status
        if(profile.getFreeXp()<=0){
            experienceIcon.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            experienceIcon.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        // Trace: enabled "S" and enrolled not "S" shows an open lock in the primary colour.
        // Enabled "S" with enrolled "S", or any other enabled value, shows a red lock.
        switch (profile.getEnabled()) {
            case "S":
                if(!profile.getEnrolled().equals("S")) {
                    statusIcon.setText(getString(R.string.fa_unlock));
                    statusIcon.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                } else {
                    statusIcon.setText(getString(R.string.fa_lock));
                    statusIcon.setTextColor(ContextCompat.getColor(this, R.color.red));
                }
                break;

            default:
                statusIcon.setText(getString(R.string.fa_lock));
                statusIcon.setTextColor(ContextCompat.getColor(this, R.color.red));
                break;
        }

        // Runs after the switch, so a deceased character always ends with the red lock, whatever
        // the enabled and enrolled flags are.
        if(profile.getDeceased().equals("S")) {
            statusIcon.setText(getString(R.string.fa_lock));
            statusIcon.setTextColor(ContextCompat.getColor(this, R.color.red));
        }

        bottomRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        bottomRecycler.setLayoutManager(layoutManager);
        // The character's cluster list is handed to the adapter as it is, with no copy or
        // filtering.
        affiliations = profile.getClusters();
        affiliationAdapter = new ClusterAdapter(affiliations,context);
        bottomRecycler.setAdapter(affiliationAdapter);



    }

    // Callback needed to manage bottom sheet
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        // Both overrides are empty, so registering this callback changes no sheet behaviour.
        // Because it is a field initializer, it is already built when populateDetails registers
        // it.
        @Override
        public void onStateChanged(View bottomSheet, int newState) {}

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            // The toolbar home arrow goes through onBackPressed, so it gets the same
            // sheet-collapsing and back-stack handling as the system back key.
            case android.R.id.home: {
                onBackPressed();
            }

        }

        // The result of the base class is returned for every item, including home.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // If the bottom sheet is visible, first onBackpressed call close the bottom sheet
        if(bottomSheet.getState()==BottomSheetBehavior.STATE_EXPANDED) {
            // Collapsing uses up this back press. Only a later press, with the sheet not expanded,
            // leaves the screen or pops a fragment.
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            // Looks up whichever fragment occupies the main container to decide between leaving
            // the screen and going back inside it.
            Fragment fragment = fragmentManager.findFragmentById(R.id.main_fragment_container);

            if (fragment instanceof SkillsFragment || fragment == null) {
                // With a skills page or no fragment in the container, the activity finishes,
                // playing its shared-element return transition where the platform supports one.
                android.support.v4.app.ActivityCompat.finishAfterTransition(this);
            } else {
                // Any other fragment in the container is removed by undoing the last back stack
                // entry, and the screen stays open.
                fragmentManager.popBackStack();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the search menu entries to the toolbar.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Pager adapter for platform fragments. Pages must be added through addFragment before it is
     * set on the ViewPager.
     */
    class TabsAdapter extends android.support.v13.app.FragmentPagerAdapter {

        /**
         * The two lists run in parallel: index i in titles is the tab label for the fragment at
         * index i.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        private Fragment currentFragment;

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in setupTabs. The pager asks for it only when no
            // fragment is already attached for that position.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public Fragment getCurrentFragment(){
            return this.currentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Tracks the page the pager marks as primary. currentFragment stays null until the
            // first call.
            if (getCurrentFragment() != object){
                currentFragment = ((Fragment)object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Must be called before the screen starts. If profile is still null, onCreate finishes at
     * once.
     */
    public static void setProfileData(PlayerCharacter data,Drawable avatar){
        profile = data;
        profileImage = avatar;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is null when onCreate finished early without running initData, hence the
        // check.
        if (requestQueue != null) requestQueue.stop();
    }
}
