/*
 * Shows the details of one ability for a SkillsActivity or an AffiliationsActivity host and lets
 * the user buy it. An instanceof check on the host decides where the ability, character code,
 * action bar, bottom sheet and static skillPurchased flag come from. onCreateView runs initialize,
 * picks the ability, then bindViews and bindSkill fill the layout. Buying posts the character and
 * ability codes with the stored token. A good response replaces the character's stored JSON, sets
 * the host's skillPurchased flag and recreates the activity; bindSkill then shows the ability as
 * owned and clears the flag.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.AffiliationsActivity;
import com.lorvilor.bollaverdeliveapp.activities.SkillsActivity;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.Ability;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SkillDetailsFragment extends Fragment {
    private Context context;
    /**
     * Static, so every instance shares it; onCreateView overwrites it from the host's static field
     * each time a view is built.
     */
    private static Ability skill;
    private ErrorReporter logger;
    private StringRequest statusRequest;
    private AppUtils connectionHelper;
    private ParameterStore preferences;
    private ErrorDialogHelper dialogs;
    private RequestQueue requestQueue;
    private SkillsActivity skillsActivity;
    private AffiliationsActivity affiliationsActivity;
    private View rootView;
    private TextView skillName;
    private TextView skillLevel;
    private TextView skillDescription;
    private TextView skillCost;
    private TextView skillArea;
    private TextView skillCluster;
    private TextView skillDefects;
    private TextView skillRequirements;
    private TextView skillOptionalRequirements;
    private TextView skillLocker;
    private Button purchaseButton;
    private CardView statusCircle;
    private AwsomeTextView statusIcon;
    private NestedScrollView detailsContainer;
    /**
     * Static, so setTransitionName can be called before the fragment's view exists; bindViews
     * applies it.
     */
    private static String transitionName;
    private String token;
    /**
     * Read from a SkillsActivity instance field or from the static AffiliationsActivity.profileId;
     * it stays null for any other host.
     */
    private String characterCode;

    /**
     * Must run before anything that uses the helpers or the host references; onCreateView calls it
     * first.
     */
    public void initialize() {
        context = getActivity();
        dialogs = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        connectionHelper = new AppUtils(context);
        token = preferences.getParameter("token");
        // A new queue for each created view; onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
        if (getActivity() instanceof SkillsActivity) {
            skillsActivity = (SkillsActivity) getActivity();
            characterCode = skillsActivity.characterId;
        } else if (getActivity() instanceof AffiliationsActivity) {
            affiliationsActivity = (AffiliationsActivity) getActivity();
            characterCode = AffiliationsActivity.profileId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_skill_details, container, false);
        setHasOptionsMenu(true);
        initialize();

        if (getActivity() instanceof SkillsActivity) {
            skill = SkillsActivity.selectedSkill;
            if (skillsActivity.getSupportActionBar() != null) {
                skillsActivity.getSupportActionBar().setTitle(skill.getName());
            }
            // getCurrentFocus() returns null when no view has focus. The exception that follows is
            // caught, so view creation goes on and the keyboard is just left as it is.
            try {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (getActivity() instanceof AffiliationsActivity) {
            skill = AffiliationsActivity.affiliation;
            if (affiliationsActivity.getSupportActionBar() != null) {
                affiliationsActivity.getSupportActionBar().setTitle(skill.getName());
            }
            try {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // bindViews has to come first, because bindSkill writes into the view fields it sets.
        bindViews();
        bindSkill();

        // Records the ability's name and code for analytics each time the detail view is built.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Abilità: " + skill.getName())
                .putContentType("Dettaglio Abilità")
                .putContentId(String.valueOf(skill.getCodAbility())));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindViews() {
        skillName = (TextView) rootView.findViewById(R.id.skill_detail_name);
        skillLevel = (TextView) rootView.findViewById(R.id.skill_detail_level);
        skillDescription = (TextView) rootView.findViewById(R.id.skill_detail_description);
        skillCost = (TextView) rootView.findViewById(R.id.skill_detail_cost);
        skillArea = (TextView) rootView.findViewById(R.id.skill_detail_area);
        skillCluster = (TextView) rootView.findViewById(R.id.skill_detail_cluster);
        skillDefects = (TextView) rootView.findViewById(R.id.skill_detail_defects);
        skillRequirements = (TextView) rootView.findViewById(R.id.skill_detail_requirements);
        skillOptionalRequirements = (TextView) rootView.findViewById(R.id.skill_detail_optional_requirements);
        skillLocker = (TextView) rootView.findViewById(R.id.skill_detail_locker);
        detailsContainer = (NestedScrollView) rootView.findViewById(R.id.skill_detail_container);

        statusCircle = (CardView) rootView.findViewById(R.id.skill_status_circle);
        statusIcon = (AwsomeTextView) rootView.findViewById(R.id.skill_status_icon);
        purchaseButton = (Button) rootView.findViewById(R.id.skill_detail_purchase);

        // View.setTransitionName exists only from API 21 (Lollipop), so older devices skip the
        // shared-element name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            detailsContainer.setTransitionName(transitionName);
        }
    }

    /**
     * Fills every view from the static skill, chooses the status badge and button state, wires the
     * bottom sheet to scrolling and the purchase click, and finally applies the flag set by a
     * purchase.
     */
    private void bindSkill() {
        skillName.setText(ErrorDialogHelper.toSpanned(skill.getName()));
        // For example, a level of 3 gives the label "Liv. 3".
        String skillLevelText = "Liv. " + skill.getLevel();
        skillLevel.setText(skillLevelText);
        skillDescription.setText(ErrorDialogHelper.toSpanned(skill.getDescription()));
        skillCost.setText(AppUtils.formatNumber(skill.getCost()));
        skillArea.setText(skill.getArea());

        // With no cluster, "none" is shown in grey. Otherwise the cluster text takes the color
        // from getHex, which Color.parseColor needs in a form like "#RRGGBB"; any other form makes
        // it throw IllegalArgumentException.
        if (skill.getCluster().equals("")) {
            skillCluster.setText(getString(R.string.none));
            skillCluster.setTextColor(ContextCompat.getColor(context, R.color.lightGrey));
        } else {
            skillCluster.setText(skill.getCluster());
            skillCluster.setTextColor(Color.parseColor(skill.getHex()));
        }

        // An owned ability gets the check badge and no button. Otherwise state "N" shows a lock
        // and a disabled, half-transparent button, and state "S" shows a plus with the button
        // still enabled. Any other state keeps the layout's defaults.
        if (skill.getPurchased()) {
            statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            statusIcon.setText(context.getString(R.string.fa_check));
            purchaseButton.setVisibility(View.GONE);
        } else {
            switch (skill.getState()) {
                case "N":
                    statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightRed));
                    statusIcon.setText(context.getString(R.string.fa_lock));

                    purchaseButton.setEnabled(false);
                    purchaseButton.setAlpha(0.5F);
                    break;
                case "S":
                    statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                    statusIcon.setText(context.getString(R.string.fa_plus));
                    break;
            }
        }

        // This and the three blocks below follow one pattern: a non-empty value goes through
        // formatRequirements and is shown as spanned HTML, and an empty one shows "none" in grey.
        if (!skill.getDefects().equals("")) {
            String defects = skill.formatRequirements(skill.getDefects());
            skillDefects.setText(ErrorDialogHelper.toSpanned(defects));
        } else {
            skillDefects.setText(getString(R.string.none));
            skillDefects.setTextColor(ContextCompat.getColor(context, R.color.lightGrey));
        }

        if (!skill.getRequirements().equals("")) {
            String requirements = skill.formatRequirements(skill.getRequirements());
            skillRequirements.setText(ErrorDialogHelper.toSpanned(requirements));
        } else {
            skillRequirements.setText(getString(R.string.none));
            skillRequirements.setTextColor(ContextCompat.getColor(context, R.color.lightGrey));
        }

        if (!skill.getOptionalRequirements().equals("")) {
            String optionalRequirements = skill.formatRequirements(skill.getOptionalRequirements());
            skillOptionalRequirements.setText(ErrorDialogHelper.toSpanned(optionalRequirements));
        } else {
            skillOptionalRequirements.setText(getString(R.string.none));
            skillOptionalRequirements.setTextColor(ContextCompat.getColor(context, R.color.lightGrey));
        }

        if (!skill.getBlockingRequirements().equals("")) {
            String locker = skill.formatRequirements(skill.getBlockingRequirements());
            skillLocker.setText(ErrorDialogHelper.toSpanned(locker));
        } else {
            skillLocker.setText(getString(R.string.none));
            skillLocker.setTextColor(ContextCompat.getColor(context, R.color.lightGrey));
        }

        // The bottom sheet starts collapsed, hides as soon as the details are scrolled down, and
        // collapses again when they are back at the top. SkillsActivity exposes it per instance
        // and AffiliationsActivity as a static.
        if (getActivity() instanceof SkillsActivity) {
            skillsActivity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            detailsContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > 0) {
                        skillsActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    } else {
                        skillsActivity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            });
        } else if (getActivity() instanceof AffiliationsActivity) {
            AffiliationsActivity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            detailsContainer.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > 0) {
                        AffiliationsActivity.bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    } else {
                        AffiliationsActivity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
            });
        }

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read at click time. "N" only shows the locked message. "S" asks for
                // confirmation with the name in upper case, and purchaseSkill runs only after the
                // confirm button.
                if (!skill.getPurchased()) {
                    String state = skill.getState();
                    switch (state) {
                        case "N":
                            dialogs.showMessageWithIcon("", getString(R.string.skills_purchase_locked), 0);
                            break;
                        case "S":
                            String question = getString(R.string.skills_purchase_confirm, skill.getName().toUpperCase());
                            dialogs.showTwoButtonDialog("", question, 0,
                                    getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            purchaseSkill();
                                        }
                                    }, getString(R.string.cancel), null);
                            break;
                    }
                }
            }
        });

        // Skill just purchased: show it as owned
        if (getActivity() instanceof SkillsActivity) {
            // The flag is set by purchaseListener just before it recreates the activity.
            if (SkillsActivity.skillPurchased) {
                statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                statusIcon.setText(context.getString(R.string.fa_check));
                // Cleared once it has been used, so later detail views show the ability's own
                // state again.
                SkillsActivity.skillPurchased = false;
                purchaseButton.setVisibility(View.GONE);
            }
        } else {
            if (AffiliationsActivity.skillPurchased) {
                statusCircle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                statusIcon.setText(context.getString(R.string.fa_check));
                AffiliationsActivity.skillPurchased = false;
                purchaseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The search view in the options menu is given a listener that takes no action. Returning
        // false on submit leaves the submit to the default handling, and returning true on text
        // change consumes each change with no filtering.
        SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
    }

    /**
     * Has to be called before the fragment's view is created, because bindViews reads the value
     * only there.
     */
    public static void setTransitionName(String name) {
        transitionName = name;
    }

    private void purchaseSkill() {
        String purchaseUrl = preferences.getParameter("skillsPurchaseUrl");
        // The progress indicator stays up until purchaseListener dismisses it, after recreating the
        // host or showing the retry dialog.
        AppUtils.showProgress(context, "", getString(R.string.loading));

        // The listener for a successful response is the shared purchaseListener field. The error
        // listener below handles only the failures that handleError leaves to it.
        StringRequest postRequest = new StringRequest(Request.Method.POST, purchaseUrl, purchaseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!dialogs.handleError(error)) {
                    // Retry runs purchaseSkill again, which shows a fresh progress indicator and
                    // posts a new request. The second button does nothing.
                    dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            purchaseSkill();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("codPG", characterCode);
                params.put("codAbi", String.valueOf(skill.getCodAbility()));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("authToken", token);
                return headers;
            }
        };

        requestQueue.add(postRequest);
    }

    /**
     * The response body is taken to be the updated character as JSON. It is written into the
     * stored character list, saved as the current character, parsed with Gson into the host's
     * static character, and followed by an activity recreate.
     */
    private Response.Listener<String> purchaseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String result) {
            try {
                // Throws JSONException when the stored list is not a JSON object, which sends the
                // flow to the retry dialog.
                JSONObject jsonObject = new JSONObject(preferences.getParameter("jsonCharactersList"));
                jsonObject.remove(characterCode);
                // The character's entry is stored as the raw response string under its code, not
                // as a nested object.
                jsonObject.put(characterCode, result);
                preferences.updateParameter("jsonCharactersList", jsonObject.toString());
                Gson gson = new Gson();
                PlayerCharacter character = gson.fromJson(result, PlayerCharacter.class);
                // Save the character, once parsed
                preferences.updateParameter("jsonCharacter", result);

                Answers.getInstance().logCustom(new CustomEvent("Acquisto abilità")
                        .putCustomAttribute("SkillName", skill.getName())
                        .putCustomAttribute("SkillCost", skill.getCost()));

                if (getActivity() instanceof SkillsActivity) {
                    SkillsActivity.currentCharacter = character;
                } else {
                    AffiliationsActivity.profile = character;
                }

                // Runs only when the block above did not throw. bindSkill reads this flag after
                // the recreate below.
                if (getActivity() instanceof SkillsActivity) {
                    SkillsActivity.skillPurchased = true;
                } else {
                    AffiliationsActivity.skillPurchased = true;
                }

                // Rebuilds the host activity so its screens read the updated character.
                getActivity().recreate();

            } catch (Exception e) {
                // The anonymous class sits inside onResponse, so the name reported is
                // "onResponse".
                String nomeMetodo = new Object() {
                }.getClass().getEnclosingMethod().getName();

                logger.reportError("Eccezione gestita: errore nella creazione oggetto personaggio " +
                        "in risposta dal server", getClass().getName(), nomeMetodo, e);

                dialogs.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchaseSkill();
                    }
                }, new DialogInterface.OnClickListener() {   // Annulla
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

            // Runs after both the success path and the catch, so the indicator is closed either
            // way.
            AppUtils.dismissProgress();
        }
    };

    /**
     * Puts back the list title on the host's action bar, which onCreateView had replaced with the
     * ability's name.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof SkillsActivity) {
            if (skillsActivity.getSupportActionBar() != null) {
                skillsActivity.getSupportActionBar().setTitle(getString(R.string.skills_my_title));
            }
        } else {
            if (getActivity() instanceof AffiliationsActivity) {
                if (affiliationsActivity.getSupportActionBar() != null) {
                    affiliationsActivity.getSupportActionBar().setTitle(getString(R.string.skills_my_title));
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (requestQueue != null) {
            // Cancel every pending request
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    statusRequest = new StringRequest(Request.Method.GET, "", null, null);
                    statusRequest = null;
                    return true;
                }
            });
            // A cancelled request never reaches the listener that would close its progress.
            AppUtils.dismissProgress();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops this view's queue; the next onCreateView creates a new one through initialize.
        super.onDestroyView();
        requestQueue.stop();
    }
}
