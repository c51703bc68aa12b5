/*
 * Creates the shared helpers, the stored token and a Volley queue when it starts, then reads the
 * "title" extra from the intent that launched it. Its own request queue is stopped when it is
 * destroyed.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

public class MessageDialogActivity extends AppCompatActivity {

    private ParameterStore prefs;
    private AppUtils networkUtils;
    private ErrorReporter crashLogger;
    private ErrorDialogHelper errorHandler;
    private RequestQueue requestQueue;
    private Context context;
    private Activity activity;

    private String token;


    /**
     * The token is read once here and is not refreshed later. Any step that needs these helpers
     * must run after this call in onCreate.
     */
    public void initServices() {
        context = this;
        activity = this;
        errorHandler = new ErrorDialogHelper(context);
        prefs = new ParameterStore(context);
        networkUtils = new AppUtils(context);
        token = prefs.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        crashLogger = new ErrorReporter(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_dialog);

        initServices();

        Bundle extras = getIntent().getExtras();
        String titleText = extras.getString("title");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initServices has created the queue.
        if (requestQueue != null) requestQueue.stop();
    }
}
