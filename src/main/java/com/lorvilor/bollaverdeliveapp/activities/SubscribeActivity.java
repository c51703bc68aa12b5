/*
 * Hosts the sign-up screen. It sets up a toolbar with the subscription title and, on first
 * creation, places RegisterStep1Fragment in the main container. initFields builds the helpers and
 * a Volley queue, and onDestroy stops that queue.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.fragments.RegisterStep1Fragment;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

public class SubscribeActivity extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private ErrorDialogHelper dialogs;
    private AppUtils connectivity;
    private FragmentManager fragmentManager;
    private ParameterStore prefs;
    private RequestQueue requestQueue;
    private ErrorReporter logger;

    /**
     * Creates the helpers and this screen's own Volley queue; unlike RumorActivity and
     * SkillsActivity, it reads no token.
     */
    public void initFields() {
        context = this;
        activity = this;
        dialogs = new ErrorDialogHelper(context);
        prefs = new ParameterStore(context);
        connectivity = new AppUtils(context);
        requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Iscriviti");
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        fragmentManager = getFragmentManager();
        // Runs only on first creation; after recreation the fragment manager restores the fragment
        // already in the container, so no second copy is added.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.main_fragment_container, new RegisterStep1Fragment(), "registerStep1");
            transaction.commit();
        }

        initFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is null only if initFields never ran.
        if (requestQueue != null) requestQueue.stop();
    }
}
