package com.lorvilor.bollaverdeliveapp.activities;

import weather.forecast.client.api.WeatherClient;
import weather.forecast.client.api.WeatherData;
import weather.forecast.client.api.WeatherListener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.adapters.WeatherAdapter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.EventModel;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

/**
 * Shows one event picked elsewhere. setEventData must run before this activity starts, because
 * onCreate reads the static fields; without them (a recreated process) it finishes at once. The
 * activity is also the listener for the weather forecast.
 */
public class EventActivity extends AppCompatActivity implements WeatherListener {

    /**
     * These fields are static so setEventData can fill them before any instance exists. Every
     * instance shares them, and they keep their values until the next setEventData call.
     */
    private static EventModel event;
    private static String eventId;
    // nome dell'evento da mostrare nella toolbar
    private static String eventTitle;
    // immagine dell'evento per l'immagine collapsing
    private static Drawable eventImage;
    // nome di transizione per l'immagine collapsing
    private static String transitionName;

    private ImageView eventImageView;
    private TextView eventTextView;

    private TextView monthView;
    private TextView yearView;
    private TextView daysView;
    private TextView locationNameView;
    private TextView locationCityView;
    private TextView locationProvinceView;

    private TextView loadingStringView;

    private LinearLayout loadingLayout;
    private LinearLayout eventLayout;
    private LinearLayout loadingView;
    private RelativeLayout navigationLayout;
    private RelativeLayout calendarLayout;
    private LinearLayout weatherBar;
    private ProgressBar progressBar;

    // token di accesso
    private String token;

    // contesto attuale
    private Context context;

    // activity utilizzata per mostrare gli errori
    private Activity activity;

    // dialog per la visualizzazione degli errori
    private ErrorDialogHelper errorHandler;

    // preference store
    private ParameterStore preferenceStore;

    // helper per i test della connettività
    private AppUtils networkHelper;

    // instanzio la coda delle richieste
    private RequestQueue requestQueue;

    // richiesta
    private StringRequest request;

    // logger degli errori
    private ErrorReporter crashLogger;

    // RecyclerView
    private RecyclerView recyclerView;

    // LayoutManager per la RecyclerView
    private LinearLayoutManager layoutManager;

    // adapter per i dati da visualizzare nella RecyclerView
    private WeatherAdapter adapter;

    // metodo per inizializzare le variabili globali
    public void initialize() {
        // salvo il contesto attuale
        context = this;
        // inizializzo l'activity utilizzata per mostrare gli errori
        activity = this;
        // creo l'istanza del dialog per le eccezioni
        errorHandler = new ErrorDialogHelper(context);
        // preference store
        preferenceStore = new ParameterStore(context);
        // helper per la connettività
        networkHelper = new AppUtils(context);
        // recupero il token
        token = preferenceStore.getParameter("token");
        // instanzio la coda delle richieste
        requestQueue = Volley.newRequestQueue(context);
        // logger degli errori
        crashLogger = new ErrorReporter(context);

        // This lookup needs the inflated layout, so initialize must run after setContentView or
        // the RecyclerView field stays null.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated after process death without the data set before the start: back to the screen below.
        if (event == null) { super.onCreate(null); finish(); return; }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        // Runs after setContentView because initialize looks up the RecyclerView in the inflated
        // layout.
        initialize();

        Toolbar toolbar = (Toolbar) findViewById(R.id.collapsing_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // eventTitle can be null when the event has no title; setEventData uppercases it only
            // when it is non-null.
            getSupportActionBar().setTitle(eventTitle);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // imposto il titolo della toolbar
        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) this.findViewById(R.id.collapsing);
        collapsingToolbar.setTitle(eventTitle);

        // imposto l'immagine dell'evento nell'immagine collapsing
        ImageView eventImage = (ImageView) findViewById(R.id.event_image);
        // this.eventImage is the static Drawable field. The local ImageView of the same name
        // shadows it, so the qualifier is what picks the field.
        eventImage.setImageDrawable(this.eventImage);
        // Transition names exist only from API 21; on older versions the image is shown without a
        // shared-element name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            eventImage.setTransitionName(this.transitionName);
        }

        // Must come before populateViews, which writes into the fields bound here.
        this.bindViews();

        // mostro l'articolo nell'activity
        this.populateViews();

        // registro la visualizzazione dell'evento su Answers
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Evento: " + event.getTitle())
                .putContentType("Eventi")
                .putContentId(String.valueOf(event.getCodLive())));
    }

    /**
     * Resolves every view that populateViews and loadEvent write to. It must run before either of
     * them.
     */
    public void bindViews() {
        eventImageView = (ImageView) findViewById(R.id.event_image);
        eventTextView = (TextView) findViewById(R.id.event_text);

        monthView = (TextView) findViewById(R.id.event_month);
        yearView = (TextView) findViewById(R.id.event_year);
        daysView = (TextView) findViewById(R.id.event_days);
        locationNameView = (TextView) findViewById(R.id.event_location_name);
        locationCityView = (TextView) findViewById(R.id.event_location_city);
        locationProvinceView = (TextView) findViewById(R.id.event_location_province);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        eventLayout = (LinearLayout) findViewById(R.id.event_layout);
        navigationLayout = (RelativeLayout) findViewById(R.id.event_navigation_layout);
        calendarLayout = (RelativeLayout) findViewById(R.id.event_calendar_layout);

        loadingView = (LinearLayout)findViewById(R.id.loading_view);
        weatherBar = (LinearLayout) findViewById(R.id.event_weather_horizontal_bar);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        loadingStringView = (TextView) findViewById(R.id.loading_string);
    }

    // metodo per mostrare l'articolo nella schermata
    public void populateViews() {
        // mostro il testo (eventuali caratteri html vengono formattati)
        eventTextView.setText(ErrorDialogHelper.toSpanned(event.getNote()));
        // rendo i link dell'articolo cliccabili
        eventTextView.setMovementMethod(LinkMovementMethod.getInstance());

        monthView.setText(event.getMonth());
        yearView.setText(event.getYear());
        locationNameView.setText(event.getLocation());
        locationCityView.setText(event.getCity());
        locationProvinceView.setText(event.getProvince());
        daysView.setText(event.getDays());

        // The loading placeholder is swapped for the event layout only after every field has been
        // filled.
        loadingLayout.setVisibility(View.GONE);
        eventLayout.setVisibility(View.VISIBLE);

        // bottone per la condivisione
        FloatingActionButton eventShare = (FloatingActionButton) findViewById(R.id.event_share);
        eventShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is built by plain concatenation with no separator before "eventi/", so
                // the stored siteRoot must end with a slash.
                String eventUrl = preferenceStore.getParameter("siteRoot") + "eventi/" +
                        event.getPermalink();

                // imposto un intent con azione di tipo ACTION_SEND ed aggiungo il link all'evento
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                // With text/plain the chooser lists apps that accept plain text, which is where
                // the link goes.
                sendIntent.setType("text/plain");

                // oggetto della condivisione
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, eventTitle);
                // testo contenente l'url dell'evento
                sendIntent.putExtra(Intent.EXTRA_TEXT, eventUrl);

                // richiedo l'apertura di un'applicazione cosi da scegliere quale lanciare
                startActivity(Intent.createChooser(sendIntent, getString(R.string.condividi_su)));
            }
        });

        // click listener per il bottone di navigazione da evento
        navigationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mapIntent = null;

                // ascolto il click sul bottone di navigazione
                try {
                    // The geo URI with q= asks a map app to search the place text. URLEncoder
                    // turns spaces into '+' and escapes punctuation, so "Via Roma 1, Roma" becomes
                    // "Via+Roma+1%2C+Roma".
                    mapIntent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(String.format("geo:0,0?q=%s",
                                    URLEncoder.encode(event.getGeoSearch(), "UTF-8"))));
                } catch (UnsupportedEncodingException e) {
                    // recupero il nome del metodo
                    String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
                    // log dell'eccezione su firebase
                    crashLogger.reportError("Eccezione gestita: errore codificazione URL per " +
                            "EventNavigation navigazione mappa da evento", getClass().getName(),
                            methodName, e);
                }
                startActivity(mapIntent);
            }
        });

        // getGeoSearch must not be null here, or equals throws. When it is empty, the row is
        // disabled and a disabled view delivers no clicks to the listener set above.
        if (event.getGeoSearch().equals(""))
            navigationLayout.setEnabled(false);

        // layout per l'aggiunta del calendario
        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // timestamp di inizio e fine evento
                long beginTime = AppUtils.toMillis(event.getStartTimestampCopy());
                long endTime = AppUtils.toMillis(event.getEndTimestamp());

                // salvo il titolo dell'evento nel calendario
                String title = getString(R.string.event_title) + event.getTitle();

                // apro il calendario tramite intent

                Intent intent = new Intent(Intent.ACTION_EDIT);
                // The range is passed twice, as dtstart/dtend and as beginTime/endTime, with the
                // same values. A calendar app reading either pair gets the same start and end.
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("title", title);
                intent.putExtra("dtstart", beginTime);
                intent.putExtra("dtend", endTime);
                intent.putExtra("beginTime", beginTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("eventColor", ContextCompat.getColor(context, R.color.colorPrimary));
                intent.putExtra("eventLocation", event.getGeoSearch());
                // With allDay false the calendar app keeps the exact start and end times instead
                // of whole days.
                intent.putExtra("allDay", false);
                intent.putExtra("description", title);
                startActivity(intent);
            }
        });

        // listener vuoto per intercettare i click sulla barra meteo
        weatherBar.setOnClickListener(new View.OnClickListener() {
            // Setting a listener also makes the bar clickable, so taps are consumed here and go no
            // further.
            @Override
            public void onClick(View v) { }
        });

        // Inizializzo il client meteo.
        WeatherClient weather = WeatherClient.getInstance();
        // WeatherClient is a shared instance, so the unit and auto-refresh settings apply to every
        // caller of getInstance.
        weather.setUnit(WeatherClient.Unit.CELSIUS);
        // imposto l'autorefresh
        weather.setAutoRefresh(true);

        // provo a caricare i dati meteo
        weather.loadWeather(context, event.getGeoSearch(), this);
    }

    // interfaccia e dati per il meteo
    @Override
    public void onWeatherLoaded(WeatherData weatherData,
                  WeatherClient.Reason reason) {
        // A null weatherData means no forecast; the reason argument is not consulted on either
        // branch.
        if (weatherData != null) {
            // With nested scrolling off, the horizontal strip does not pass its scroll to the
            // collapsing parent.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            // layout manager orizzontale
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                    false);

            recyclerView.setLayoutManager(layoutManager);

            // impostiamo l'adapter sulla RecyclerView
            adapter = new WeatherAdapter(weatherData.getForecasts(), context);
            recyclerView.setAdapter(adapter);

            // The list is shown only after its adapter is set, and the loading block is hidden
            // only then.
            recyclerView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        else {
            // no data
            progressBar.setVisibility(View.GONE);
            // The loading block stays visible to carry this message; only its spinner is hidden.
            loadingStringView.setText(R.string.no_weather);
        }
    }

    // GESTIONE DELLA RISPOSTA DEL SERVER
    // metodo di gestione della risposta del backend
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        // Replaces the static event with the parsed one and redraws. Any exception is reported,
        // and a dialog offers to retry the download or close the activity.
        @Override
        public void onResponse(String response) {
            // recupero l'oggetto relativo alla risposta con il parsing dell'oggetto json
            try {
                // deserializzo l'oggetto json dell'evento
                event = event.fromJson(response);
                // A null parse result leaves the current screen as it is.
                if (event != null) {
                    // mostro l'articolo nell'activity
                    populateViews();
                }
            } catch (Exception e) {
                // recupero il nome del metodo
                String methodName = new Object(){}.getClass().getEnclosingMethod().getName();
                // log dell'eccezione su firebase
                crashLogger.reportError("Eccezione gestita: errore nella creazione oggetto news " +
                                "in risposta dal server", getClass().getName(),
                        methodName, e);
                // dialog per mostrare l'errore
                errorHandler.showRetryDialog(requestQueue,
                        new DialogInterface.OnClickListener() {
                            // acquisisco la chiusura del DialogBox e richiedo il download dell'evento
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry calls loadEvent again, which rebuilds the request from the
                                // same static eventId.
                                loadEvent();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing returns to the previous screen without any event data.
                                finish();
                            }
                        });
            }
        }
    };

    // metodo per richiedere l'articolo
    public void loadEvent() {
        // controllo la connessione prima di effettuare il download
        if (networkHelper.isNetworkAvailable()) {
            // recupero l'url e lo completo con l'id dell'evento
            String eventUrl = preferenceStore.getParameter("eventUrl") + eventId;
            // passiamo al costruttore le richieste da effettuare (che poi gli verranno date in
            // pasto al client Volley)
            request = new StringRequest(Request.Method.GET, eventUrl, responseListener,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The retry dialog appears only when handleError returns false; when
                            // it returns true, nothing more is done here.
                            if (!errorHandler.handleError(volleyError)) {
                                // dialog per mostrare l'errore
                                errorHandler.showRetryDialog(requestQueue,
                                        new DialogInterface.OnClickListener() {
                                            // acquisisco la chiusura del DialogBox e richiedo il
                                            // download dell'evento
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Each retry queues a brand new request; the failed
                                                // one is not reused.
                                                loadEvent();
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                            }
                        }
                    }) {
                // passiamo il token nella richiesta
                @Override
                public Map<String, String> getHeaders() {
                    // A new map is built on every call, holding the token read in initialize under
                    // "authToken".
                    Map<String, String> params = new HashMap<>();
                    params.put("authToken", token);
                    return params;
                }
            };
            // aggiungiamo la richiesta alla coda
            requestQueue.add(request);
        }
        else {
            // mostro il messaggio di errore e nascondo il caricamento
            eventTextView.setText(getString(R.string.noconnection_download));
            // Offline, the message overwrites the event text and the event layout is shown anyway,
            // so the fields filled earlier stay visible.
            loadingLayout.setVisibility(View.GONE);
            eventLayout.setVisibility(View.VISIBLE);
        }
    }

    // metodo per impostare i dati dell'articolo
    public static void setEventData(EventModel event, Drawable image,
                                             String transitionName) {
        // recupero il nome ed il riepilogo dell'articolo
        EventActivity.event = event;
        // id dell'articolo
        EventActivity.eventId = String.valueOf(EventActivity.event.getCodLive());
        // titolo dell'evento da mostrare nella toolbar
        EventActivity.eventTitle = EventActivity.event.getTitle();
        // controllo se il titolo è null prima di impostarlo come titolo della toolbar
        if (EventActivity.eventTitle != null)
            EventActivity.eventTitle = EventActivity.eventTitle.toUpperCase();
        // immagine dell'evento
        EventActivity.eventImage = image;
        // salvo il nome della transizione
        EventActivity.transitionName = transitionName;
    }

    // ritorno indietro dalla toolbar
    @Override
    public void onBackPressed() {
        // chiudo l'activity
        super.onBackPressed();
    }

    /**
     * The toolbar's home arrow goes through onBackPressed; the superclass is still called and its
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // se è stato premuto il bottone indietro della toolbar torno indietro
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // requestQueue is null only if initialize never ran.
        if (requestQueue != null) {
            // The filter returns true for every request, so cancelAll cancels everything pending
            // in this queue. In Volley, cancelled requests never reach their listeners.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // cancelliamo tutte le richieste rimaste in coda
                    EventActivity.this.request = new StringRequest(Request.Method.GET, "", null, null);
                    EventActivity.this.request = null;
                    return true;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) requestQueue.stop();
    }
}
