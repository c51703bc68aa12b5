/*
 * Shows one area of the character's skill list (base skills, spells, or the area numbered 2),
 * chosen by the "skillsArea" argument. The list is read from a cached JSON string when offline,
 * and then always requested from the server with the stored token. A server reply is cached per
 * area, then parsed into both the shown list and a full list used by the search filter. It is
 * handed to setupList, which builds the adapter or, when the reply is "false", fills a school
 * spinner instead. Submitting a school posts it and then reloads the list from the server, while
 * tapping a skill records it in static SkillsActivity fields and adds a detail fragment on top
 * with a shared-element transition.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.transition.Slide;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.SkillsActivity;
import com.lorvilor.bollaverdeliveapp.adapters.SkillListAdapter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.Ability;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.model.School;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// fragment principale della lista abilità
public class SkillsFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Set to the host activity in initServices and used by the adapter, the transitions and the
     * dialogs.
     */
    private Context context;
    private ParameterStore preferences;
    private AppUtils connectionUtils;
    private RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private TextView emptyView;
    private StringRequest skillsRequest;
    private ErrorDialogHelper dialogUtils;
    private ErrorReporter logger;
    private SkillsActivity activity;
    private String authToken;
    private View rootView;
    /**
     * List the adapter is built from and the list that item clicks and the purchased-skill refresh
     * in setupList index into; it is replaced on each successful parse.
     */
    private List<Ability> skills;
    /**
     * Static, so every instance shares it; it is parsed separately from the same JSON as skills
     * and read only by the search filter, so each filter pass starts from the full list.
     */
    private static List<Ability> allSkills;
    private Ability skillParser;
    /**
     * Becomes true when a reply is "false"; setupList then hides the list and fills the school
     * spinner instead.
     */
    private Boolean showSchoolChoice = false;
    private List<School> schools;
    /**
     * Static adapter created in the list branch of setupList and reused by the search listener to
     * swap in filtered results.
     */
    private static SkillListAdapter skillsAdapter;
    private LinearLayout schoolChoiceLayout;
    private Spinner schoolSpinner;
    private Button submitButton;
    /**
     * Character code taken from the activity in initServices; used as a URL segment for the list
     * and as the codPG parameter when saving a school.
     */
    private String pgCode;
    /**
     * Area index read from the arguments in onCreate; it picks the cache key, the last URL segment
     * and how the reply is handled, e.g. 1 selects "jsonSpellSkills".
     */
    private int skillsArea;
    private int AREA_BASE = 0; // lista abilità base
    private int AREA_SPELL = 1; // lista incantesimi
    /**
     * Set once an offline pass has gone to the cache, so the next offline run of
     * loadSkillsFromServer clears it instead of calling loadLocalSkills again, which ends the
     * offline round after one cycle.
     */
    private Boolean usingLocalData =false;

    // listener del click dell'item della lista abilità (implementato per compatibilità tra versioni)
    private SkillListAdapter.ItemClickListener itemClickListener = new SkillListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            SkillDetailsFragment detailFragment = new SkillDetailsFragment();
            // Static fields carry the tapped skill, its index and the first visible row to the
            // detail fragment and to a later setupList, which scrolls back to that row.
            SkillsActivity.selectedSkill=skills.get(position);
            SkillsActivity.selectedPosition= position;
            SkillsActivity.scrollPosition=layoutManager.findFirstVisibleItemPosition();

            // Shared-element transitions exist only from Lollipop on; the detail fragment receives
            // the row's transition name to tag its matching view, and both enter and return use
            // the platform move transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SkillDetailsFragment.setTransitionName(view.getTransitionName());
                detailFragment.setSharedElementEnterTransition(TransitionInflater.from(context).
                        inflateTransition(android.R.transition.move));
                detailFragment.setSharedElementReturnTransition(TransitionInflater.from(context).
                        inflateTransition(android.R.transition.move));
                detailFragment.setEnterTransition(new Slide());
            }
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ft.addSharedElement(view, view.getTransitionName());
            }

            // add rather than replace keeps this fragment under the detail one, and the back-stack
            // entry lets Back pop the detail fragment off again.
            ft.add(R.id.main_fragment_container, detailFragment, "SkillDetail");
            ft.addToBackStack(null);
            ft.commit();
        }
    };

    /**
     * Builds the list screen from the current skills and showSchoolChoice, so skills must already
     * be parsed; it also needs a parsable "jsonCharacter" parameter, whose fields decide whether
     * the submit button works.
     */
    private void setupList() {
        // After a purchase the selected skill is reread at the saved index, so it points at the
        // object in the freshly parsed list.
        if (SkillsActivity.skillPurchased) {
            SkillsActivity.selectedSkill = skills.get(SkillsActivity.selectedPosition);
        }

        PlayerCharacter character = new Gson().fromJson(preferences.getParameter("jsonCharacter"),PlayerCharacter.class );

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        if (!showSchoolChoice) {
            // creo la nuova istanza dell'adapter
            progressBar.setVisibility(View.VISIBLE);
            // A new adapter is created on every call and stored in the static field the search
            // listener uses.
            skillsAdapter = new SkillListAdapter(skills, context);
            skillsAdapter.setListener(itemClickListener);
            recyclerView.setAdapter(skillsAdapter);
            recyclerView.setVisibility(View.VISIBLE);

        } else {
            // The reply was "false", so the list is hidden and the spinner is filled from the
            // locally stored schools.
            recyclerView.setVisibility(View.GONE);
            // recupero le scuole del PG dai dati locali
            schools = new School().parseList(preferences.getParameter("jsonSchools"));
            // costruisco lo spinner con le scuole del PG
            if (schools == null) {
                // errore
                dialogUtils.showMessageWithIcon("", getString(R.string.skills_schools_error), 0);
            } else {
                // Names are added in the same order as schools, so the spinner's selected index is
                // also the index into schools that submitSchoolChoice reads.
                List<String> spinnerArray = new ArrayList<>();
                for (int i=0; i<schools.size(); i++) {
                    spinnerArray.add(schools.get(i).getSchoolName());
                }
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                        context, android.R.layout.simple_spinner_item, spinnerArray);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                schoolSpinner.setAdapter(spinnerAdapter);
            }
        }
        // catturo lo scroll in modo da nascondere il menu in caso di scorrimento in basso
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) hides the activity's bottom sheet; any other scroll
                // step, including upward, collapses it back into view.
                if (dy > 0 )
                    activity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                else
                    activity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // verifico se il PG deve essere gestibile
        submitButton.setOnClickListener(submitClickListener);
        // The button is enabled only when getDeceased is not "S", getEnabled is not "N" and
        // getEnrolled is not "S"; any other combination dims it to half alpha and disables it.
        if (!character.getDeceased().equals("S") && !character.getEnabled().equals("N") && !character.getEnrolled().equals("S")) {
            submitButton.setAlpha(1);
            submitButton.setEnabled(true);
        } else {
            submitButton.setAlpha(0.5f);
            submitButton.setEnabled(false);
        }

        // Loading is over at this point, so the empty view, progress bar and pull-to-refresh
        // spinner are all cleared.
        activity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        // A non-negative selectedPosition means a skill was opened earlier, so the list returns to
        // the first row that was visible then.
        if (SkillsActivity.selectedPosition>=0) recyclerView.scrollToPosition(SkillsActivity.scrollPosition);

    }

    /**
     * Rebuilds helpers tied to the host activity, which must be a SkillsActivity, and rereads the
     * token and character code; the request queue is created only on the first call per instance.
     */
    public void initServices() {
        context = getActivity();
        activity = (SkillsActivity) getActivity();
        dialogUtils = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        connectionUtils = new AppUtils(context);
        skillParser = new Ability();
        authToken = preferences.getParameter("token");
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
        pgCode = activity.characterId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initServices();
        // The fragment must be created with arguments; a bundle without "skillsArea" yields 0, the
        // base area.
        skillsArea =  getArguments().getInt("skillsArea");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_skills, container, false);
        // Needed so onPrepareOptionsMenu runs and can attach the search listener.
        setHasOptionsMenu(true);
        // initServices already ran in onCreate. Calling it again here keeps its request queue and
        // rereads the token, the preferences and the activity reference each time the view is
        // created.
        initServices();

        // Views must be bound before loadLocalSkills, because setupList and the response handlers
        // write to them.
        bindViews();

        // faccio partire il caricamento dei dati sull'adapter; se non ci sono connessioni, verranno caricati solo i dati
        // in memoria
        loadLocalSkills();

        // imposto il titolo della barra superiore
        if (activity.getSupportActionBar()!=null) activity.getSupportActionBar().setTitle(getString(R.string.skills_my_title));

        return rootView;
    }

    private void bindViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingbar);
        emptyView = (TextView) rootView.findViewById(R.id.list_noitems);
        schoolChoiceLayout = (LinearLayout) rootView.findViewById(R.id.school_choice_layout);
        schoolSpinner = (Spinner) rootView.findViewById(R.id.school_choice_spinner);
        submitButton = (Button) rootView.findViewById(R.id.school_choice_submit);
    }

    /**
     * Online, sends a GET for this area with the token header and handles the reply in the
     * listener below; offline, shows a notice and either falls back to the cache once or, if the
     * cache was just used, clears usingLocalData to end the cycle.
     */
    public void loadSkillsFromServer() {
        if (connectionUtils.isNetworkAvailable()) {

            // The URL is the stored base plus character code and area, e.g. base + pgCode + "/1"
            // for spells.
            String urlString = preferences.getParameter("skillsUrl") + pgCode+"/"+skillsArea;

            skillsRequest = new StringRequest(Request.Method.GET, urlString,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                progressBar.setVisibility(View.GONE);
                                // An empty body means no list: the empty view is shown and the
                                // current list stays as it is.
                                if (!response.equals("")) {
                                    emptyView.setVisibility(View.GONE);
                                    if (skillsArea == AREA_BASE) {
                                        schoolChoiceLayout.setVisibility(View.GONE);
                                        preferences.updateParameter("jsonSkills", response);
                                    } else if (skillsArea == AREA_SPELL) {
                                        // For spells the literal reply "false" shows the school
                                        // choice and is not cached, so the previous spell cache
                                        // stays in place.
                                        if (!response.equals("false")) {
                                            // la ricevo quindi non mostro la scelta della scuola
                                            schoolChoiceLayout.setVisibility(View.GONE);
                                            preferences.updateParameter("jsonSpellSkills", response);
                                        } else {
                                            // non la ricevo quindi mostro la scelta della scuola
                                            schoolChoiceLayout.setVisibility(View.VISIBLE);
                                        }
                                    } else if (skillsArea== 2 ) {
                                        // Area 2 replies are cached under "jsonCraftSkills", the
                                        // key loadLocalSkills uses for every area other than 0 and
                                        // 1.
                                        schoolChoiceLayout.setVisibility(View.GONE);
                                        preferences.updateParameter("jsonCraftSkills", response);
                                    }

                                    // Any reply other than "false" is parsed twice, giving the
                                    // shown list and a separate full list for the search filter.
                                    if (!response.equals("false")) {
                                        skills = skillParser.parseList(response);
                                        allSkills = skillParser.parseList(response);
                                        showSchoolChoice = false;
                                    } else {
                                        showSchoolChoice = true;
                                    }

                                    // ora set lista
                                    setupList();

                                } else { // errore - la ricezione dell'elenco abilità dall'API non ha dato risultato
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                // The anonymous class's enclosing method is onResponse, whose name
                                // goes into the error report.
                                final String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
                                logger.reportError("Eccezione gestita: errore interpretazione risultato chiamata CallApi", this.getClass().getName(), methodName, e);
                                // Retry reruns the whole request for the same area.
                                dialogUtils.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadSkillsFromServer();
                                    }
                                }, null);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // When handleError returns false it has not dealt with the error itself, so
                    // the spinner is stopped and a retry dialog offered.
                    if (!dialogUtils.handleError(error) ) {
                        swipeRefreshLayout.setRefreshing(false);
                        dialogUtils.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadSkillsFromServer();
                            }
                        }, null);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {           // passaggio di parametri all'api
                    // The token is sent as an "authToken" header rather than in the URL.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authToken", authToken);
                    return params;
                }
            };
            requestQueue.add(skillsRequest);
        } else {
            // network non attiva
            dialogUtils.showMessageWithIcon("",getString(R.string.login_noconnection_download), 0);
            if (!usingLocalData) loadLocalSkills();
            else usingLocalData = false;
        }
    }

    /**
     * Offline with a usable cache (neither "" nor "0"), parses and shows it, and a parse failure
     * reports the error and marks the cache "0". Either way it then calls loadSkillsFromServer,
     * which fetches online or ends the offline cycle.
     */
    public void loadLocalSkills() {
        String localJson;
        // The area's cache key, wiped below when its list fails to parse.
        String cacheKey;
        if (skillsArea == AREA_BASE) {
            cacheKey = "jsonSkills";
        } else if (skillsArea== AREA_SPELL) {
            cacheKey = "jsonSpellSkills";
        } else {
            cacheKey = "jsonCraftSkills";
        }
        localJson = preferences.getParameter(cacheKey);
        // Network state is checked afresh here, so while online the cache is not parsed and only
        // the server reply fills the list.
        if (!connectionUtils.isNetworkAvailable() && !localJson.equals("0") && !localJson.equals("")) {
            try {
                skills = skillParser.parseList(localJson);
                allSkills = skillParser.parseList(localJson);
                usingLocalData = true;
                setupList();
            } catch (Exception e) {
                final String methodName = new Object() {}.getClass().getEnclosingMethod().getName();
                logger.reportError("Eccezione gestita: errore nella creazione oggetto ABILITA da dati locali. AREA "+skillsArea, this.getClass().getName(), methodName, e);
                preferences.updateParameter(cacheKey, "0");
            }

        } else if (!connectionUtils.isNetworkAvailable() && (localJson.equals("0") || localJson.equals(""))) {     // local data error
            // Example with a bad cache offline: parsing fails and the key becomes "0",
            // loadSkillsFromServer finds usingLocalData false and calls back here, this branch
            // then sets it, and the next offline pass clears it and stops.
            usingLocalData = true;
        }
        loadSkillsFromServer();
    }

    /* listener del click sul pulsante di invio scelta scuola */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Saving a school needs explicit confirmation; cancel passes no listener, so it only
            // closes the dialog.
            dialogUtils.showTwoButtonDialog("", getString(R.string.skills_no_school_confirm), 0,
                    getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitSchoolChoice(); // procedo
                        }
                    }, getString(R.string.cancel), null); // pulsante annulla

        }
    };

    /* listener del salvataggio della scelta scuola */
    private Response.Listener<String> schoolSavedListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // The reply body is not read; any success closes the progress dialog, shows the
            // refresh spinner and reloads this area from the server.
            AppUtils.dismissProgress();
            // ricarico la lista delle abilità
            swipeRefreshLayout.setRefreshing(true);
            loadSkillsFromServer();
        }
    };

    /**
     * Posts the spinner's school for this character, disabling the button and hiding the school
     * layout while the call runs; the error listener restores both so the choice can be sent
     * again.
     */
    public void submitSchoolChoice() {
        if (connectionUtils.isNetworkAvailable()) {
            // disabilito il pulsante di invio
            submitButton.setEnabled(false);
            // mostro il progresso
            schoolChoiceLayout.setVisibility(View.GONE);
            AppUtils.showProgress(context, "", getString(R.string.loading));
            // preparo e programmo la chiamata
            String urlString = preferences.getParameter("characterUrl") + "school";

            skillsRequest = new StringRequest(Request.Method.POST, urlString, schoolSavedListener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgress();
                    submitButton.setEnabled(true);
                    schoolChoiceLayout.setVisibility(View.VISIBLE);
                    if (!dialogUtils.handleError(error)) {
                        dialogUtils.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitSchoolChoice();
                            }
                        }, null);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("codPG", pgCode);
                    // getParams runs when Volley builds the body, so the school sent is the one
                    // selected at that moment, looked up at the same index in schools.
                    params.put("codSchool", String.valueOf(schools.get(schoolSpinner.getSelectedItemPosition()).getCodSchool()));
                    return params;
                }
                @Override
                public Map<String, String> getHeaders() {           // passaggio di parametri all'api
                    Map<String, String> params = new HashMap<>();
                    params.put("authToken", authToken);
                    return params;
                }
            };
            requestQueue.add(skillsRequest);
        } else {
            // connessione assente
            dialogUtils.showMessageWithIcon("", getString(R.string.connection_message_noconn), 0);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always goes through the server path; offline this ends in the
        // no-connection notice and the cache fallback.
        loadSkillsFromServer();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){

        // Runs each time the menu is prepared and replaces the listener; the menu must contain
        // menuSearch with a SearchView as its action view.
        SearchView searchView =
                (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters from the full allSkills list, so deleting characters
                // widens the result again; an empty query matches every skill.
                if (allSkills!=null) {
                    List<Ability> filteredSkillList = filterSkills(allSkills,newText);
                    skillsAdapter.replaceSkills(filteredSkillList);
                }
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default action.
                return false;
            }
        });
    }

    /**
     * Case-insensitive substring match on getName, using the default locale and keeping the list
     * order. For example, "fuo" matches "Fuoco". Every element needs a non-null name.
     */
    private static List<Ability> filterSkills(List<Ability> list, String query) {
        String lowerCaseQuery = query.toLowerCase();

        final List<Ability> filteredSkillList = new ArrayList<>();
        for (Ability model : list) {
            final String text = model.getName().toLowerCase();
            if (text.contains(lowerCaseQuery)) {
                filteredSkillList.add(model);
            }
        }
        return  filteredSkillList;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (requestQueue != null) {
            // Cancels every pending request in this queue, whether a list request or a school
            // request.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    skillsRequest = new StringRequest(Request.Method.GET,"",null,null);
                    skillsRequest = null;
                    return true;
                }
            });
            // A cancelled request never reaches the listener that would close its progress.
            AppUtils.dismissProgress();
            // A cancelled request never reaches its listener, so the refresh spinner is stopped
            // here.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads when the fragment is destroyed.
        requestQueue.stop();
    }
}
