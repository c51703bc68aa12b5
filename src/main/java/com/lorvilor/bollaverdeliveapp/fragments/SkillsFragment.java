/*
 * Shows the current character's skills for one area, picked by the "skillsArea" argument, in a
 * pull-to-refresh list with search. onCreateView binds the views and calls loadLocalSkills, which
 * parses the area's cached JSON only while offline and then always calls loadSkills. loadSkills
 * sends an authenticated GET, caches areas 3 to 5, parses the reply into skills and allSkills and
 * rebuilds the list in setupRecyclerView. The loadedFromCache flag stops the two loaders calling
 * each other endlessly while offline. Row clicks share state with the detail screen through
 * AffiliationsActivity statics, and an empty career area offers a picker whose choice is POSTed
 * before reloading.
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
import android.view.MenuItem;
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
import com.lorvilor.bollaverdeliveapp.activities.AffiliationsActivity;
import com.lorvilor.bollaverdeliveapp.adapters.SkillListAdapter;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.Ability;
import com.lorvilor.bollaverdeliveapp.model.Career;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkillsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeContainer;
    private RecyclerView recyclerView;
    private ProgressBar loadingBar;
    private TextView emptyText;
    private SkillListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout careerLayout;
    private Spinner careerSpinner;
    private Button submitButton;

    private Context context;
    private AffiliationsActivity activity;
    private View rootView;
    private ParameterStore prefs;
    private StringRequest request;
    private RequestQueue requestQueue;
    private ErrorReporter logger;

    private AppUtils networkHelper;
    private ErrorDialogHelper dialogHelper;
    private String token, characterCode;

    /**
     * Used only for its parseList method.
     */
    private Ability skillParser;
    /**
     * skills backs the adapter and is indexed by click positions, while allSkills is the
     * unfiltered source for search. Both stay null until a list parses.
     */
    private List<Ability> skills;
    private List<Ability> allSkills;
    private Career career;
    private List<Career> careers;
    /**
     * Area code from the arguments: 0 to 5 each pick a cache key in loadLocalSkills, and areas 3
     * and 4 get their own empty-list texts.
     */
    private int area;
    /**
     * Set when the offline cache path has already run, so loadSkills does not call back into
     * loadLocalSkills. loadSkills resets it on its next offline pass.
     */
    private Boolean loadedFromCache = false;


    /**
     * Called from both onCreate and onCreateView, so every field here but the request queue (kept
     * until onDestroy) is rebuilt on each call. The host must be an AffiliationsActivity, or the
     * cast throws.
     */
    public void initDependencies() {
        context = getActivity();
        activity = ((AffiliationsActivity)getActivity());
        dialogHelper = new ErrorDialogHelper(context);
        prefs = new ParameterStore(context);
        networkHelper = new AppUtils(context);
        skillParser = new Ability();
        token = prefs.getParameter("token");
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
        // Re-read from the static profileId on each call, so a later change reaches this fragment
        // only when initDependencies runs again.
        characterCode = AffiliationsActivity.profileId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDependencies();
        // getArguments must not be null. A missing key gives getInt's default 0, which selects
        // area 0 and the "jsonSkills" cache.
        area = getArguments().getInt("skillsArea");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_skills, container, false);
        // Needed for onPrepareOptionsMenu to run, which wires the search box.
        setHasOptionsMenu(true);
        initDependencies();
        bindViews();
        // Runs once the views are bound, since a cached list is shown at once. loadLocalSkills
        // always ends by calling loadSkills, so this also starts the download.
        loadLocalSkills();
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setTitle(getString(R.string.skills_my_title));

        // Logs an analytics view event whose page attribute ends with the area number.
        Answers.getInstance().logCustom(new CustomEvent("View")
                .putCustomAttribute("Pagina", "Abilit\u00e0 " + area));

        return rootView;
    }

    /**
     * Opens the detail screen for a row. The clicked skill, its position and the first visible row
     * go into AffiliationsActivity statics, which setupRecyclerView reads later to restore
     * selection and scroll. Shared-element and slide transitions are set only on Lollipop and
     * later, where view transition names exist.
     */
    private SkillListAdapter.ItemClickListener itemClickListener = new SkillListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            final SkillDetailsFragment detailsFragment = new SkillDetailsFragment();
            AffiliationsActivity.affiliation = skills.get(position);
            AffiliationsActivity.lastPosition = position;
            AffiliationsActivity.scrollPosition = layoutManager.findFirstVisibleItemPosition();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Passes the row's transition name to SkillDetailsFragment through a static
                // setter, matching the addSharedElement call on the transaction below.
                SkillDetailsFragment.setTransitionName(view.getTransitionName());
                detailsFragment.setSharedElementEnterTransition(TransitionInflater.from(context).inflateTransition(android.R.transition.move));
                detailsFragment.setSharedElementReturnTransition(TransitionInflater.from(context).inflateTransition(android.R.transition.move));
                detailsFragment.setEnterTransition(new Slide());
            }
            FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                transaction.addSharedElement(view, view.getTransitionName());
            // The detail fragment is added over the list rather than replacing it, and the back
            // stack entry lets Back remove it and reveal this list again.
            transaction.add(R.id.main_fragment_container, detailsFragment, "SkillDetail");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };


    private void bindViews() {
        swipeContainer = ((SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container));
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.colorAccent);
        recyclerView = ((RecyclerView) rootView.findViewById(R.id.recyclerview));
        loadingBar = ((ProgressBar) rootView.findViewById(R.id.loadingbar));
        emptyText = (TextView) rootView.findViewById(R.id.list_noitems);
        careerLayout = ((LinearLayout) rootView.findViewById(R.id.skills_career_layout));
        careerSpinner = ((Spinner) rootView.findViewById(R.id.skills_career_choice));
        submitButton = ((Button) rootView.findViewById(R.id.skills_career_submit));

        Gson gson = new Gson();
        // The cached "jsonCharacter" must hold a character, since its deceased, enabled and
        // enrolled values are read below.
        PlayerCharacter currentCharacter = gson.fromJson(prefs.getParameter("jsonCharacter"), PlayerCharacter.class);
        career = new Career();
        careers = career.parseList(prefs.getParameter("jsonCareers"));

        // With no cached careers, an error dialog is shown and the spinner gets no adapter. The
        // submit button is still wired below.
        if (careers == null) {
            dialogHelper.showMessageWithIcon("", getString(R.string.skills_careers_error), 0);
        } else {
            List<String> list = new ArrayList<>();
            // Spinner positions match careers indices one to one, which requestCareer relies on
            // when it reads the selected position.
            for (int i=0; i < careers.size(); i++)
                list.add(careers.get(i).getName());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            careerSpinner.setAdapter(dataAdapter);
        }
        submitButton.setOnClickListener(noCareerConfirmListener);

        // The button is dimmed to half opacity and disabled when getDeceased is "S", getEnabled is
        // "N" or getEnrolled is "S". Any other combination enables it.
        if (currentCharacter.getDeceased().equals("S") || currentCharacter.getEnabled().equals("N") ||
                currentCharacter.getEnrolled().equals("S")) {
            submitButton.setAlpha(0.5f);
            submitButton.setEnabled(false);
        } else {
            submitButton.setAlpha(1.0f);
            submitButton.setEnabled(true);
        }
    }

    private void setupRecyclerView() {
        // After a purchase, AffiliationsActivity.affiliation is re-pointed at the newly loaded
        // entry at lastPosition, so the new list must still have that index.
        if (AffiliationsActivity.skillPurchased)
            AffiliationsActivity.affiliation = skills.get(AffiliationsActivity.lastPosition);

        recyclerView.setHasFixedSize(true);
        // A fresh layout manager is made on each call, and the click listener reads its first
        // visible position.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        loadingBar.setVisibility(View.VISIBLE);

        // specify an adapter
        adapter = new SkillListAdapter(skills, context);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        // Scrolling down (dy > 0) hides the activity's bottom sheet. Any other movement, including
        // a dy of 0, collapses it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0)
                    AffiliationsActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                else
                    AffiliationsActivity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        AffiliationsActivity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Show the recycler and hide the empty text
        recyclerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        careerLayout.setVisibility(View.GONE);
        // Ends any pull-to-refresh animation, whichever loader called this.
        swipeContainer.setRefreshing(false);

        // Restores the saved first visible row (scrollPosition), not the clicked row, once
        // lastPosition is non-negative.
        if (AffiliationsActivity.lastPosition >= 0)
            recyclerView.scrollToPosition(AffiliationsActivity.scrollPosition);
    }


    /*
     * Downloads the list of skills of a specific area
     */
    public void loadSkills() {

        if (networkHelper.isNetworkAvailable()) {
            String skillsUrl = prefs.getParameter("skillsUrl");
            // The code, a slash and the area are appended straight after skillsUrl. With
            // characterCode "12" and area 3 the URL is skillsUrl + "12/3", so skillsUrl must end
            // with its own separator.
            String url = skillsUrl + characterCode + "/" + area;

            // Call the API
            request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                loadingBar.setVisibility(View.GONE);
                                // If the list is empty, show the empty view
                                if (response.equals("") || response.equals("[]")) {
                                    swipeContainer.setRefreshing(false);
                                    recyclerView.setVisibility(View.GONE);
                                    // Only the career area (3) reveals the career picker.
                                    if (area == 3) {
                                        emptyText.setText(getString(R.string.skills_no_career));
                                        careerLayout.setVisibility(View.VISIBLE);
                                    } else if (area == 4) {
                                        emptyText.setText(getString(R.string.skills_no_guild));
                                        careerLayout.setVisibility(View.GONE);
                                    } else {
                                        emptyText.setText(getString(R.string.no_elements));
                                        careerLayout.setVisibility(View.GONE);
                                    }
                                    emptyText.setVisibility(View.VISIBLE);
                                } else {
                                    // Update the list, initialize the RecyclerView and update the cache
                                    emptyText.setVisibility(View.GONE);
                                    careerLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);

                                    // Update the local cache
                                    if (area == 3)
                                        prefs.updateParameter("jsonCareerSkills", response);
                                    else if (area == 4)
                                        prefs.updateParameter("jsonGuildSkills", response);
                                    else if (area == 5)
                                        prefs.updateParameter("jsonNobilitySkills", response);

                                    // Only areas 3 to 5 were written back above, so areas 0 to 2
                                    // keep whatever cache they had. Each field gets its own
                                    // parseList call, and allSkills stays the unfiltered search
                                    // source.
                                    skills = skillParser.parseList(response);
                                    allSkills = skillParser.parseList(response);
                                    setupRecyclerView();
                                }
                            } catch (Exception e) {
                                // Any exception while handling the reply, such as a parse failure,
                                // is logged, and a retry dialog re-runs loadSkills. The anonymous
                                // class's enclosing method is onResponse, so that is the method
                                // name reported.
                                String errore = "Eccezione gestita: errore interpretazione risultato chiamata CallApi";
                                String classe = getClass().getName();
                                String metodo = new Object() {}.getClass().getEnclosingMethod().getName();
                                logger.reportError(errore, classe, metodo, e);
                                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadSkills();
                                    }
                                }, null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Unless the error was already handled, offer a retry
                            if (!dialogHelper.handleError(error)) {

                                // Only on this path is the refresh animation stopped; when
                                // handleError took the error, the animation is left as it was.
                                swipeContainer.setRefreshing(false);
                                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loadSkills();
                                    }
                                }, null);
                            }
                        }
                    }
            ) {
                /** Passing some request headers* */
                @Override
                public Map<String, String> getHeaders() {
                    // token was read in initDependencies, so a token changed later is sent only
                    // after that method runs again.
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("authToken", token);
                    return headers;
                }
            };
            requestQueue.add(request);

        } else {
            // Offline with loadedFromCache false, as on a pull-to-refresh, loadLocalSkills shows
            // the cache and sets the flag before calling back here, where the flag is reset and
            // the chain ends. If the cache fails to parse, that callback finds the flag still
            // false, so loadLocalSkills runs once more. It then finds "0", sets the flag and the
            // chain stops.
            dialogHelper.showMessageWithIcon("", getString(R.string.login_noconnection_download), 0);
            if (!loadedFromCache)
                loadLocalSkills();
            else
                loadedFromCache = false;
        }
    }


    /*
     * If no connection is present, show the locally saved skills (previously downloaded)
     */
    public void loadLocalSkills() {
        // Stays empty for an area outside 0 to 5, which skips the cache and goes straight to
        // loadSkills.
        String skillsJson = "";
        // The area's cache key, wiped below when its list fails to parse.
        String cacheKey = "";
        switch (area) {
            case 0:
                cacheKey = "jsonSkills";
                skillsJson = prefs.getParameter(cacheKey);
                break;
            case 1:
                cacheKey = "jsonSpellSkills";
                skillsJson = prefs.getParameter(cacheKey);
                break;
            case 2:
                cacheKey = "jsonCraftSkills";
                skillsJson = prefs.getParameter(cacheKey);
                break;
            case 3:
                cacheKey = "jsonCareerSkills";
                skillsJson = prefs.getParameter(cacheKey);
                break;
            case 4:
                cacheKey = "jsonGuildSkills";
                skillsJson = prefs.getParameter(cacheKey);
                break;
            case 5:
                cacheKey = "jsonNobilitySkills";
                skillsJson = prefs.getParameter(cacheKey);
                break;
            default: break;
        }

        // The cache is shown only while offline, and only when it holds something other than "" or
        // the "0" marker written after a parse failure.
        if (!networkHelper.isNetworkAvailable() &&
                !skillsJson.equals("0") &&
                !skillsJson.equals("")) {
            try {
                // Show the list only if there's already something saved
                skills = skillParser.parseList(skillsJson);
                allSkills = skillParser.parseList(skillsJson);
                loadedFromCache = true;
                setupRecyclerView();

            } catch (Exception e) {
                String errore = "Eccezione gestita: errore nella creazione oggetto ABILITA da dati locali. AREA " + area;
                String classe = getClass().getName();
                String metodo = new Object() {}.getClass().getEnclosingMethod().getName();
                logger.reportError(errore, classe, metodo, e);
                // Marks this area's cache as empty, so later runs skip the unparsable JSON.
                prefs.updateParameter(cacheKey, "0");
            }
        } else if (!networkHelper.isNetworkAvailable() &&
                (skillsJson.equals("0") || skillsJson.equals("")))
            loadedFromCache = true;
        // Always runs. Online this is what fetches the list; offline it shows the no-connection
        // message and clears loadedFromCache.
        loadSkills();
    }


    private void requestCareer() {
        if (networkHelper.isNetworkAvailable()) {
            // The progress dialog is closed by either listener, or by onStop if the request is
            // cancelled.
            AppUtils.showProgress(context, "", getString(R.string.loading));
            String characterUrl = prefs.getParameter("characterUrl");
            String url = characterUrl + "career";

            request = new StringRequest(Request.Method.POST, url,
                    careerResponseListener,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppUtils.dismissProgress();
                            // Unless the error was already handled, offer a retry
                            if (!dialogHelper.handleError(error))
                                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestCareer();
                                    }
                                }, null);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("codPG", characterCode);
                    // getParams runs when Volley builds the request body, so the spinner's
                    // position at that moment picks the career. careers must have loaded, or
                    // careers.get fails.
                    career = careers.get(careerSpinner.getSelectedItemPosition());
                    params.put("codCareer", String.valueOf(career.getCode()));
                    return params;
                }

                /** Passing some request headers* */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("authToken", token);
                    return headers;
                }
            };

            requestQueue.add(request);
        } else {
            dialogHelper.showMessageWithIcon("", getString(R.string.connection_message_noconn), 0);
        }
    }


    @Override
    public void onRefresh() {
        // A pull-to-refresh always goes to the network loader first, which falls back to the cache
        // only while offline.
        loadSkills();
    }


    /**
     * The reply body is not read. Any success closes the progress dialog, shows the refresh
     * animation and reloads this area's list.
     */
    private Response.Listener<String> careerResponseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            AppUtils.dismissProgress();
            swipeContainer.setRefreshing(true);
            loadSkills();
        }
    };


    /**
     * The career is sent only after the user confirms, and Cancel passes a null listener.
     */
    private View.OnClickListener noCareerConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialogHelper.showTwoButtonDialog("", getString(R.string.skills_no_career_confirm),
                    0, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCareer();
                        }
                    }, getString(R.string.cancel), null);
        }
    };


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host menu must contain menuSearch with a SearchView action view, or the cast or the
        // listener setup fails.
        MenuItem searchItem = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                List<Ability> filteredSkillList;

                // Each change filters the full allSkills, not the shown list, so deleting
                // characters widens the results again. Until a list has loaded (an empty area
                // loads none), queries are ignored.
                if (allSkills != null) {
                    filteredSkillList = filterSkills(allSkills, newText);
                    adapter.replaceSkills(filteredSkillList);
                }
                return true;
            }
        });
    }

    private static List<Ability> filterSkills(List<Ability> pl, String query) {
        // Case-insensitive substring match on getName, using the default locale. List order is
        // kept, and an empty query matches every skill.
        final String lowerCaseQuery = query.toLowerCase();

        final List<Ability> filteredSkillList = new ArrayList<>();
        for (Ability skill: pl) {
            final String name = skill.getName().toLowerCase();
            // For example, the query "bow" keeps "Longbow" and drops "Sword". Each skill must have
            // a non-null name.
            if (name.contains(lowerCaseQuery)) {
                filteredSkillList.add(skill);
            }
        }
        return filteredSkillList;
    }

    /*
     * Cancels pending requests
     */
    @Override
    public void onStop() {
        /* Clear all pending requests when the fragment is stopped */
        super.onStop();

        if (requestQueue != null) {
            // The filter accepts every request, so all requests in this fragment's queue are
            // cancelled, and it leaves the request field null.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> pending) {
                    request = new StringRequest(Request.Method.GET, "", null, null);
                    request = null;
                    return true;
                }
            });
            // A cancelled request never reaches the listener that would close its progress.
            AppUtils.dismissProgress();
            // swipeContainer is bound in onCreateView, which must have run before this.
            swipeContainer.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue built in initDependencies, after onStop has already cancelled its
        // requests.
        requestQueue.stop();
    }
}
