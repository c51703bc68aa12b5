package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.elements.HtmlImageGetter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.NewsModel;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

/**
 * Classe che permette la visualizzazione dettagliata di una notizia
 */

public class NewsActivity extends AppCompatActivity {
    //region Attributi
    //region dati passati
    private static NewsModel newsItem;
    /**
     * These statics are filled only by setNewsData, before the activity starts. Every NewsActivity
     * instance shares them, and they keep their values until the next call overwrites them.
     */
    private static String newsTitle;
    private static String newsId;
    private static Drawable newsImage;
    private static String transitionName;
    //endregion

    //region Interfaccia
    private ImageView newsImageView;
    private TextView newsDateView;
    private TextView newsTextView;
    private LinearLayout loadingLayout;
    private LinearLayout newsLayout;
    //endregion

    //region Helper
    private ErrorDialogHelper dialogHelper;
    private ParameterStore preferences;
    private AppUtils networkChecker;
    private ErrorReporter errorLogger;
    private RequestQueue requestQueue;
    private StringRequest newsRequest;
    //endregion

    //region Informazioni contesto
    private Context context;
    private Activity activity;
    private String authToken;
    //endregion
    //endregion

    //region Listeners
    // response listener
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                // The response is decoded through the item given to setNewsData, so that call must
                // come first. A null result skips binding and shows no dialog, so the current
                // content stays on screen.
                newsItem = newsItem.fromJson(response); // decodifica e attribuzione dati relativi alla notizia

                if(newsItem != null) bindNews(); // se l'oggetto è valido, procedi alla visualizzazione
            } catch (Exception e) {
                // getEnclosingMethod on this anonymous subclass gives the name of the method it
                // sits in, onResponse, for the error report.
                String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
                errorLogger.reportError("Eccezione gestita: errore nella creazione oggetto news in risposta dal server", this.getClass().getName(), methodName, e);
                // Mostra errore all'utente
                dialogHelper.showRetryDialog(
                        requestQueue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fetchNews(); // ripeti
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish(); // torna indietro
                            }
                        }

                );
            }
        }
    };
    //endregion

    /**
     * Metodo per inserire valori nei campi statici dell'activity
     * @param newsItem oggetto con i dati della notizia
     * @param newsImage immagine associata
     * @param transitionName nome del transition effect usato da Android
     */
    public static void setNewsData(NewsModel newsItem, Drawable newsImage, String transitionName){
        // inizializzazione di tutti i campi
        NewsActivity.newsItem = newsItem;
        // newsItem must not be null. The id and title are read only here. fetchNews and the share
        // subject use these copies, even after a response replaces newsItem.
        NewsActivity.newsId = String.valueOf(newsItem.getNewsCode());
        NewsActivity.newsTitle = newsItem.getTitle();
        NewsActivity.newsImage = newsImage;
        NewsActivity.transitionName = transitionName;
    }

    //region Inizializzazioni
    /**
     * Inizializzazione di base dell'activity
     */
    public void initFields(){
        context = this;
        activity = this;

        // inizializzazione helper
        dialogHelper = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        networkChecker = new AppUtils(context);
        // creazione coda per richieste
        authToken = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        // istanziazione logger
        errorLogger = new ErrorReporter(context);
    }
    //endregion

    //region Metodi di lifecylle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated after process death without the data set before the start: back to the screen below.
        if (newsItem == null) { super.onCreate(null); finish(); return; }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // Must run before initViews and bindNews, which use the context, preferences and helpers
        // set here.
        initFields(); // inizializza campi di base
        // inizializzazione e preparazione immagine e toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() !=null){
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(newsTitle);// titolo passato dall'activity "chiamante"
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }


        // impostazione titolo
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing);
        collapsingToolbar.setTitle(newsTitle);
        // impostazione immagine
        ImageView newsActImage = (ImageView) findViewById(R.id.news_image);
        newsActImage.setImageDrawable(newsImage); // immagine passata dall'activity chiamante
        // Transition names exist only from API 21. The shared image transition plays only if this
        // name matches the one the calling screen used.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            newsActImage.setTransitionName(transitionName);

        initViews(); // creazione interfaccia
        // Binds the item passed through setNewsData directly, without sending a request. newsItem
        // must therefore already hold the date and body.
        bindNews(); // associazione dati

        // log di visualizzazione
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("News: " + newsItem.getTitle())
                .putContentType("Eventi")
                .putContentId(String.valueOf(newsItem.getNewsCode()))
        );

    }

    /**
     * Creazione dell'interfaccia
     */
    public void initViews(){
        // assegna componenti
        newsImageView = (ImageView) findViewById(R.id.news_image);
        newsDateView = (TextView) findViewById(R.id.news_date);
        newsTextView = (TextView) findViewById(R.id.news_text);
        FloatingActionButton newsShare = (FloatingActionButton) findViewById(R.id.news_share);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        newsLayout = (LinearLayout) findViewById(R.id.news_layout);

        // associa listener su condivisione
        newsShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ricostruisce l'url in modo formale, da passare ai social
                String url = preferences.getParameter("siteRoot") + "news/" + newsItem.getPermalink();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, newsTitle);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);

                // The chooser asks the user for a target app every time instead of using a
                // default.
                startActivity(Intent.createChooser(shareIntent, getString(R.string.condividi_su)));
            }
        });
    }
    //endregion

    //region Metodi per l'impostazione dei dati nei controlli e il collegamento al server
    /**
     * Metodo che imposta i dati nei controlli
     */
    public void bindNews(){
        // imposta data, testo notizia e img
        newsDateView.setText(newsItem.getDate());
        // The body is HTML. Images inside it are loaded through Picasso into this text view after
        // the text is set.
        newsTextView.setText(ErrorDialogHelper.toSpannedWithImages(newsItem.getBody(), new HtmlImageGetter(Picasso.with(context), newsTextView, context))); // parsing html img
        newsTextView.setMovementMethod(LinkMovementMethod.getInstance());// necessario per rendere i link nel testo cliccabili

        // mostra layout notizia
        loadingLayout.setVisibility(View.GONE);
        newsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Metodo che crea una richiesta al server
     */
    public void fetchNews(){
        // controlla connessione
        if(networkChecker.isNetworkAvailable()){
            // setup e creazione richiesta
            String url = preferences.getParameter("newsUrl") + newsId;

            newsRequest = new StringRequest(Request.Method.GET, url, responseListener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // alert generico con ripetizione
                    if(!dialogHelper.handleError(error)){
                        dialogHelper.showRetryDialog(
                                requestQueue,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry runs the network check again and enqueues a fresh
                                        // request.
                                        fetchNews(); // ripeti
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish(); // termina attività
                                    }
                                }

                        );
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                    // Carries the token read in initFields under the key "authToken".
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authToken", authToken);

                    return params;
                }
            };

            requestQueue.add(newsRequest);// aggiunge alla coda
        } else { // nessuna connessione
            // imposta messaggio in textview
            newsTextView.setText(getString(R.string.noconnection_download));

            // mostra layout notizia
            loadingLayout.setVisibility(View.GONE);
            newsLayout.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region Metodi per la gestione dell'interfaccia
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // There is no break, so after going back the item still reaches the superclass
                // handler.
                this.onBackPressed(); // permette il funzionamento del pulsante "indietro"
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop(){
        super.onStop();

        // pulizia coda richieste pendenti, in caso l'utente esca dall'activity
        if (requestQueue != null) {
            // The filter returns true for every request, so all pending requests in this queue are
            // cancelled and their listeners are not called after the stop.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    newsRequest = new StringRequest(Request.Method.GET, "", null, null); // richiesta dummy
                    newsRequest = null; // la richiesta NON verrà elaborata

                    return true;
                }
            });
        }
    }
    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }
}
