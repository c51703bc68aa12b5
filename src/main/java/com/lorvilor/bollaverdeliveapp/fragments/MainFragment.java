/*
 * Drives the main menu screen, from which the user moves to news, rumors, events, messages or the
 * map. onCreateView inflates the layout and builds the services, and onResume wires the menu
 * items, so the listeners are set again on every resume. News, rumors and events replace the
 * content of main_fragment_container after a short delay. Messages and the map start activities,
 * and the map preview is shown only when the settings enable it.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.MapActivity;
import com.lorvilor.bollaverdeliveapp.activities.MessagesActivity;
import com.lorvilor.bollaverdeliveapp.model.JsonParameter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class MainFragment extends Fragment {

    private Context context;
    private Activity activity;

    private ErrorDialogHelper dialogs;
    private View rootView;

    private AppUtils connectionChecker;
    private ParameterStore prefs;

    private String token;
    private RequestQueue requestQueue;
    private JsonParameter settings;


    public MainFragment() { }


    /**
     * Must run before setupClickListeners, which reads settings. onCreateView calls it, and
     * onResume, which comes after, does the wiring. The request queue made here is stopped in
     * onDestroyView.
     */
    public void initServices() {

        context = getActivity();
        activity = getActivity();
        dialogs = new ErrorDialogHelper(context);

        prefs = new ParameterStore(context);
        connectionChecker = new AppUtils(context);

        settings = new JsonParameter(context);

        token = prefs.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initServices();
        return rootView;
    }



    /**
     * Runs after onCreateView and again on each resume, so setupClickListeners reattaches every
     * listener and recomputes the map preview's visibility from the current setting.
     */
    @Override
    public void onResume() {
        super.onResume();

        setupClickListeners();
    }


    public void setupClickListeners() {

        // Menu container clickable views
        final LinearLayout newsLayout = (LinearLayout) rootView.findViewById(R.id.main_news);
        final LinearLayout eventsLayout = (LinearLayout) rootView.findViewById(R.id.main_events);
        final LinearLayout rumorsLayout = (LinearLayout) rootView.findViewById(R.id.main_rumors);
        final LinearLayout messagesLayout = (LinearLayout) rootView.findViewById(R.id.main_messages);

        // Map preview FAB
        final CircleImageView mapPreview =
                (CircleImageView) rootView.findViewById(R.id.main_map_preview);

        final CardView mapContainer =
                (CardView) rootView.findViewById(R.id.main_map_container);

        // Map preview is shown only when the map setting is 1; missing or any other value hides it
        mapContainer.setVisibility(settings.getParameterValue("MapEnabled").equals("1") ? View.VISIBLE : View.GONE);

        // Setup FAB click listener
        mapPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mapIntent = new Intent(context, MapActivity.class);
                startActivity(mapIntent);
            }
        });

        // Click listeners for icon containers (launch fragments)

        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delay loading of the fragment to show item selection
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler was created on the main thread during onClick, so this runs
                        // there after 250 ms. The replace is not added to the back stack, so Back
                        // does not undo it. The "News" tag lets the fragment be found by tag
                        // later.
                        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                        transaction.replace(
                                R.id.main_fragment_container,
                                new NewsFragment(), "News"
                        );
                        transaction.commit();
                    }
                }, 250);
            }
        });


        rumorsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delay loading of the fragment to show item selection
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same pattern as news, with the rumors fragment tagged "Dicerie". The
                        // replace removes whatever fragment the container held.
                        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                        transaction.replace(
                                R.id.main_fragment_container,
                                new RumorsFragment(), "Dicerie"
                        );
                        transaction.commit();
                    }
                }, 250);
            }
        });

        eventsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delay loading of the fragment to show item selection
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Same pattern again, with the event list fragment tagged "Eventi".
                        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                        transaction.replace(
                                R.id.main_fragment_container,
                                new EventListFragment(), "Eventi"
                        );
                        transaction.commit();
                    }
                }, 250);
            }
        });


        // Messages activity launcher

        messagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // activity and context both come from getActivity() in initServices, so the intent
                // is built with one and started with the same host.
                Intent messagesIntent = new Intent(activity, MessagesActivity.class);
                context.startActivity(messagesIntent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue built in initServices; onCreateView makes a new one when the view is
        // created again.
        requestQueue.stop();
    }
}
