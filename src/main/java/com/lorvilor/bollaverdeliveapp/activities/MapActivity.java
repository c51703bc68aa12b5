/*
 * Opens UnityPlayerActivity as soon as it is created, on top of its own layout. It stays
 * underneath in the back stack.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bollaverdelive.bvlmap.UnityPlayerActivity;
import com.lorvilor.bollaverdeliveapp.R;

public class MapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        Intent mapIntent = new Intent(this, UnityPlayerActivity.class);
        startActivity(mapIntent);
    }
}
