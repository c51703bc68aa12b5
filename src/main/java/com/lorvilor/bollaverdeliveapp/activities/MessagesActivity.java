/*
 * Shows the messages screen. A toolbar serves as the action bar, titled "Messaggi" with an up
 * arrow, and a MessagesFragment is placed in main_fragment_container. The up arrow is handled like
 * the Back button.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.fragments.MessagesFragment;

public class MessagesActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Messaggi");
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }



        // Added only on first creation. After a recreation the FragmentManager restores the
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace clears anything already in the container, and the "Messaggi" tag lets the
            // fragment be found again through the FragmentManager.
            fragmentTransaction.replace(R.id.main_fragment_container, new MessagesFragment(), "Messaggi");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() { super.onBackPressed(); }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the up arrow. Routing it to onBackPressed closes the screen the
        // same way Back does, and the result of the superclass call is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
