/*
 * Shows the summary page of one live event: a collapsing toolbar with the event image and title,
 * then the start date, location and description, and a share button. Callers set the event, the
 * image and a shared-element transition name through setSummaryArgs before launch. onCreate
 * applies these, binds the views and queues a POST through loadSummaries. populateSummary then
 * fills the page at once from the stored event. Pending requests are cancelled in onStop and the
 * queue is stopped in onDestroy.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.LiveEvent;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.HashMap;
import java.util.Map;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

public class SummaryActivity extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private ErrorDialogHelper dialogs;
    private ParameterStore prefs;
    private AppUtils connectivity;
    private RequestQueue requestQueue;
    private StringRequest request;
    private ErrorReporter logger;

    /**
     * Static event data written by setSummaryArgs and read by each new instance; summaryId and
     * summaryTitle are derived from the event when it is stored.
     */
    private static LiveEvent summary;
    private static String summaryId;
    private static String summaryTitle;
    private static Drawable summaryImage;

    private ImageView imageView;
    private TextView dateText;
    private TextView bodyText;
    private TextView locationText;
    private LinearLayout loadingLayout;
    private LinearLayout contentLayout;

    /**
     * Given to the header image so that a shared-element animation can pair it with the view of
     * the same name in the launching screen.
     */
    private static String transitionName;
    private String token;

    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

        }
    };

    public void initFields() {
        context = this;
        activity = this;
        dialogs = new ErrorDialogHelper(context);
        prefs = new ParameterStore(context);
        connectivity = new AppUtils(context);
        token = prefs.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated after process death without the data set before the start: back to the screen below.
        if (summary == null) { super.onCreate(null); finish(); return; }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        // Helpers must exist before loadSummaries, which uses connectivity, prefs, token and the
        // queue.
        initFields();

        Toolbar toolbar = (Toolbar) findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(summaryTitle);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        // The title is set on both the action bar and the collapsing layout, which draws it over
        // the image.
        collapsingToolbarLayout.setTitle(summaryTitle);

        ImageView image = (ImageView) findViewById(R.id.summary_image);
        image.setImageDrawable(summaryImage);

        // setTransitionName exists only from Lollipop (API 21) on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            image.setTransitionName(transitionName);
        }

        bindViews();
        // populateSummary fills the page from the static event already in memory, so it runs
        // straight after the request is queued.
        loadSummaries();
        populateSummary();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Riepilogo: " + summaryTitle)
                .putContentType("Riepiloghi")
                .putContentId(summaryId));
    }

    public void bindViews() {
        // imageView refers to the same summary_image view that onCreate already filled through its
        // local variable.
        imageView = (ImageView) findViewById(R.id.summary_image);
        dateText = (TextView) findViewById(R.id.summary_date);
        bodyText = (TextView) findViewById(R.id.summary_text);
        locationText = (TextView) findViewById(R.id.summary_location);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        contentLayout = (LinearLayout) findViewById(R.id.summary_layout);
    }

    public void populateSummary() {
        // The start timestamp is formatted for display by AppUtils.formatDate.
        String date = AppUtils.formatDate(summary.getStartTimestamp());
        dateText.setText(date);
        locationText.setText(summary.getLocation());
        bodyText.setText(ErrorDialogHelper.toSpanned(summary.getDescription()));
        bodyText.setMovementMethod(LinkMovementMethod.getInstance());
        // The loading layout is swapped for the content only after every field has been filled.
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        FloatingActionButton shareButton = (FloatingActionButton) findViewById(R.id.event_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String siteRoot = prefs.getParameter("siteRoot");
                // No separator is inserted between siteRoot and "eventi/": a permalink p yields
                // siteRoot followed directly by eventi/p.
                String permalink = siteRoot + "eventi/" + summary.getPermalink();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, summaryTitle);
                shareIntent.putExtra(Intent.EXTRA_TEXT, permalink);
                // createChooser makes the system ask which app to share with every time, using
                // condividi_su as the prompt.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.condividi_su)));
            }
        });

    }

    /**
     * Must be called with a non-null event before launch, because the id and title are read from
     * it here; for an event with id 12, summaryId becomes "12". onCreate finishes immediately
     * while summary is null.
     */
    public static void setSummaryArgs(LiveEvent event, Drawable eventImage, String name) {
        summary = event;
        summaryId = String.valueOf(event.getId());
        summaryTitle = event.getTitle();
        summaryImage = eventImage;
        transitionName = name;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    public void loadSummaries() {
        if (connectivity.isNetworkAvailable()) {
            String url = prefs.getParameter("listSummariesUrl");
            // Sends a POST carrying the codLive form parameter (the event id) and the authToken
            // header.
            request = new StringRequest(Request.Method.POST, url, responseListener, null) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("codLive", summaryId);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authToken", token);
                    return params;
                }
            };
            requestQueue.add(request);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (requestQueue != null) {

            // Cancel every pending request when the screen is left
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    SummaryActivity.this.request = new StringRequest(Request.Method.GET,
                            "", null, null);
                    SummaryActivity.this.request = null;
                    return true;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop has already cancelled pending work; stop then halts the queue's dispatcher
        // threads.
        if (requestQueue != null) requestQueue.stop();
    }
}
