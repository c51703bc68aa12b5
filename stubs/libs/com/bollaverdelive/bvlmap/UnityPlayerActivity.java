package com.bollaverdelive.bvlmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the game map's UnityPlayerActivity (a Unity export, not served): a plain screen that says so.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's activity would show a UnityPlayer view here; this stub shows only fixed text.
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setPadding(32, 32, 32, 32);
        text.setText("Mappa di gioco (Unity)\n\nQuesta schermata sostituisce la mappa Unity, che non fa parte di questa build.");
        setContentView(text);
    }
}
