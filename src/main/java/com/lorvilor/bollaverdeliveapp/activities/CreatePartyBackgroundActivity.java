/*
 * Lets the leader of a new party write its background in a rich text editor and posts it to the
 * stored createPartyUrl, together with the name and description given earlier through
 * setPartyData. Party data and the leader character live in static fields, so setPartyData has to
 * run before the activity starts, and the server's reply later overwrites that same static
 * character. A successful reply is parsed, stored under jsonCharacter and confirmed in a dialog
 * that opens PartyLeaderActivity. Network errors and replies that cannot be parsed both offer a
 * retry or close the screen.
 */
package com.lorvilor.bollaverdeliveapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.binding.PartyCreateDescriptionBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class CreatePartyBackgroundActivity extends AppCompatActivity {

    private Context context;
    private Activity activity;
    private RequestQueue requestQueue;
    private AppUtils networkChecker;
    private ErrorDialogHelper dialogHelper;
    private ParameterStore preferences;
    private ErrorReporter errorLogger;
    private PartyCreateDescriptionBinding binding;

    /**
     * Static, so the values set by setPartyData reach the new instance and are shared by every
     * instance. partyBackground is filled from the editor on submit.
     */
    private static String partyName;
    private static String partyDescription;
    private static String partyBackground;
    private String token;
    private static PlayerCharacter character;
    /**
     * The leader id as a string, sent as codPG: id 42 becomes "42".
     */
    public String characterId;

    private Boolean submitted = false;

    /**
     * Funzione statica che imposta i dati del nuovo party
     * prima dell'apertura di questa activity
     * @param target Character leader del party in creazione
     * @param name   Stringa del nome del party
     * @param desc   Stringa breve descrizione del party
     */
    public static void setPartyData(PlayerCharacter target, String name, String desc) {
        // Must be called before starting the activity. initServices dereferences this character,
        // and onCreate finishes at once without it.
        character = target;
        partyName = name;
        partyDescription = desc;
    }

    /**
     * Creates the helpers and fixes characterId from the static character. It dereferences
     * character, which the early exit in onCreate guarantees is set.
     */
    public void initServices() {
        context = this;
        activity = this;
        dialogHelper = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        networkChecker = new AppUtils(context);
        token = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(context);
        errorLogger = new ErrorReporter(context);
        characterId = String.valueOf(character.getCharacterId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated after process death without the data set before the start: back to the screen below.
        if (character == null) { super.onCreate(null); finish(); return; }
        super.onCreate(savedInstanceState);

        // Setup view
        binding = DataBindingUtil.setContentView(this, R.layout.activity_create_party_background);

        // Setup action bar and title
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.party_create_background_title));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        // Initialize
        initServices();
        setupListeners();
    }

    /**
     * Initialize listener and editor
     */
    private void setupListeners() {

        // Set up editor
        binding.editor.setPadding(12, 12, 12, 12);
        binding.editor.setPlaceholder(getString(R.string.party_create_background_placeholder));

        // Toolbar buttons
        binding.undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editor.undo();
            }
        });
        binding.redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editor.redo();
            }
        });

        binding.bold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editor.setBold();
            }
        });
        binding.italic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editor.setItalic();
            }
        });

        binding.heading1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editor.setHeading(1);
            }
        });

        binding.heading2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editor.setHeading(2);
            }
        });

        binding.heading3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editor.setHeading(3);
            }
        });

        binding.alignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editor.setAlignLeft();
            }
        });
        binding.alignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editor.setAlignCenter();
            }
        });
        binding.alignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editor.setAlignRight();
            }
        });
        binding.insertBullets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editor.setBullets();
            }
        });
        binding.insertNumbers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.editor.setNumbers();
            }
        });

        // Submit button
        binding.submitButton.setOnClickListener(submitClickListener);
    }

    /**
     * Listener del pulsante di submit per i dati del party
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Null and the empty string both count as no background. The HTML goes into the static
            // partyBackground so that getParams can send it on this attempt and on any retry.
            if ((binding.editor.getHtml() != null) && (!binding.editor.getHtml().equals(""))) {
                partyBackground = binding.editor.getHtml();
                submitParty();
            } else {
                dialogHelper.showMessage(getString(R.string.form_required_field_title), getString(R.string.party_create_background_required));
            }
        }
    };

    /**
     * Posts the party, or shows a no-connection message. It is also the retry action on both
     * failure paths, and it rebuilds the same request from the static fields each time.
     */
    private void submitParty() {

        // Check online
        if (networkChecker.isNetworkAvailable()) {

            // Show progress while loading
            AppUtils.showProgress(context, "", getString(R.string.loading));
            String partyCreateUrl = preferences.getParameter("createPartyUrl");

            // Setup post request
            StringRequest request = new StringRequest(Request.Method.POST, partyCreateUrl, responseListener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The retry dialog appears only when handleError returns false; its cancel
                    // button closes the activity.
                    AppUtils.dismissProgress();

                    // Manage error and prompt user
                    if (!dialogHelper.handleError(error)) {
                        dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                submitParty();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Cancel action, close activity
                                activity.finish();
                            }
                        });
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley reads these when it builds the body. All four values come from
                    // fields, so a retry sends the same data.
                    Map<String,String> params = new HashMap<>();
                    params.put("codPG", characterId);
                    params.put("partyName", partyName);
                    params.put("partyDesc", partyDescription);
                    params.put("partyBackground", partyBackground);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("authToken", token);
                    return params;
                }
            };
            requestQueue.add(request);

        } else {

            // Show no connection
            dialogHelper.showMessageWithIcon("", getString(R.string.connection_message_noconn), 0);
        }

    }

    /**
     * Response listener used when party submit succeeded
     */
    private Response.Listener<String> responseListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            AppUtils.dismissProgress();
            try {

                Gson gson = new Gson();
                // The parsed reply replaces the static character, so the confirmation dialog reads
                // the updated party from it.
                character = gson.fromJson(response, PlayerCharacter.class);
                // Update char: stored only once parsed, so a reply that fails is not kept.
                preferences.updateParameter("jsonCharacter", response);

                // Show party created confirmation
                showCreatedDialog();
            } catch (Exception e) {

                // Safety
                String methodName = new Object() {
                }.getClass().getEnclosingMethod().getName();
                // The anonymous Object's enclosing method is onResponse, so that name is reported
                // along with the class name and the exception.
                errorLogger.reportError("Eccezione gestita: errore nella creazione oggetto personaggio in risposta dal server", getClass().getName(), methodName, e);
                // Retry resends the whole POST rather than parsing this reply again; cancel closes
                // the activity.
                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        submitParty();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Canceled
                        activity.finish();
                    }
                });
            }
        }
    };

    /**
     * Mostra un dialog per confermare la creazione del
     * party del PG
     */
    public void showCreatedDialog() {
        // Confirm passes the character returned by the server, and its party, to
        // PartyLeaderActivity through its static setters, then starts it. It also finishes this
        // screen, so back does not return here.
        dialogHelper.showTwoButtonDialog(getString(R.string.party_created_title), getString(R.string.party_created_message), 0,
                getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent managePartyIntent = new Intent(context, PartyLeaderActivity.class);
                        PartyLeaderActivity.setPartySource(character);
                        PartyLeaderActivity.setParty(character.getParty());
                        startActivity(managePartyIntent);
                        finish();
                    }
                },
                null, null);
        return;
    }

    /**
     * Override della back
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade transition applies to the close done by super.onBackPressed.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // After home is handled this still falls through to super, whose result is returned for
        // every item.
        switch (item.getItemId()) {

            // The home button is the left arrow
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When onCreate exits early, initServices never runs and requestQueue stays null, hence
        // the check before stopping it.
        if (requestQueue != null) requestQueue.stop();
    }
}
