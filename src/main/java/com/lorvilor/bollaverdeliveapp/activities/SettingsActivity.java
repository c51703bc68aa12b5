/*
 * Hosts two tabs in a ViewPager backed by the nested TabsAdapter: a profile page and a
 * notification settings page. onCreate creates the helpers, colours the toolbar and builds the
 * pager. The adapter remembers whichever fragment the pager last made primary. After a camera or
 * gallery pick, onActivityResult turns the result into a Bitmap through ImagePicker and uses that
 * remembered fragment to find the visible page. A Volley queue is created with the screen and
 * stopped in onDestroy.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.fragments.ProfileFragment;
import com.lorvilor.bollaverdeliveapp.fragments.SettingsFragment;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.lorvilor.bollaverdeliveapp.utils.ImagePicker;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private ParameterStore prefs;
    private ErrorDialogHelper dialogs;
    private RequestQueue requestQueue;

    private String token;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabsAdapter tabsAdapter;

    private Bitmap bitmap;
    private ImagePicker imagePicker;

    /**
     * cameraRequestCode is static and never assigned in this class, so it holds the int default 0;
     * galleryRequestCode is 1, so the two codes stay distinct.
     */
    private static int cameraRequestCode;
    private int galleryRequestCode = 1;
    private static String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    private static String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Only results equal to RESULT_OK are processed, so a cancelled pick changes nothing.
     */
    private int expectedResultCode = RESULT_OK;

    private void initFields() {
        activity = this;
        context = this;
        dialogs = new ErrorDialogHelper(this);
        prefs = new ParameterStore(this);
        requestQueue = Volley.newRequestQueue(context);
        // ImagePicker receives both the activity and the context; it converts camera and gallery
        // results into bitmaps.
        imagePicker = new ImagePicker(activity, context);

        token = prefs.getParameter("token");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initFields();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.title_settings);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The toolbar colour is set only inside this branch, so it is skipped when no action
            // bar exists.
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        setupViewPager();
    }

    /**
     * Tab order follows the order of the addFragment calls: position 0 is the profile and position
     * 1 the notifications page.
     */
    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabsAdapter = new TabsAdapter(getSupportFragmentManager());

        tabsAdapter.addFragment(new ProfileFragment(), getString(R.string.title_useraccount));
        tabsAdapter.addFragment(new SettingsFragment(), getString(R.string.title_notifications));
        // The adapter is filled before it is attached, because the pager reads getCount and
        // getItem as soon as it is set.
        viewPager.setAdapter(tabsAdapter);


        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager takes each tab label from getPageTitle.
        tabLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Dispatches on the request code: 0 (the camera code) and 1 (the gallery code) each decode
        // an image, and any other code goes to the settings branch.
        if (resultCode == expectedResultCode) {
            if (requestCode == cameraRequestCode) {
                bitmap = imagePicker.processCameraImage();
                // getCurrentFragment returns the last fragment passed to setPrimaryItem, or null
                // before the pager has set one; instanceof is false for null.
                Fragment fragment = tabsAdapter.getCurrentFragment();
                if (fragment instanceof ProfileFragment) {
                    ProfileFragment profileFragment = (ProfileFragment) fragment;
                }
            } else if (requestCode == galleryRequestCode) {
                bitmap = imagePicker.processGalleryImage(data);
                Fragment fragment = tabsAdapter.getCurrentFragment();
                if (fragment instanceof ProfileFragment) {
                    ProfileFragment profileFragment = (ProfileFragment) fragment;
                }
            } else {
                Fragment fragment = tabsAdapter.getCurrentFragment();
                if (fragment instanceof SettingsFragment) {
                    SettingsFragment settingsFragment = (SettingsFragment) fragment;
                }
            }
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists indexed by pager position, so addFragment
     * must always add to both together.
     */
    class TabsAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        /**
         * Updated by setPrimaryItem, which the pager calls with the page currently shown.
         */
        private Fragment currentFragment;

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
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

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // This is a reference comparison, so only a different object replaces the stored
            // fragment.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }

            super.setPrimaryItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Like getItem, this throws IndexOutOfBoundsException for a position that has no
            // entry.
            return titles.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is null only if initFields never ran.
        if (requestQueue != null) requestQueue.stop();
    }
}
