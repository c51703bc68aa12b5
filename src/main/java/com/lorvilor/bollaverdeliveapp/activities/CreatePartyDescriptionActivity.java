/*
 * Collects a formatted description of a new party in a rich-text editor and passes it, with the
 * character and party name stored beforehand in static fields, to CreatePartyBackgroundActivity. A
 * caller must call setCharacterAndPartyName before starting the activity. onCreate finishes at
 * once when no character is set, and initServices reads the character's id, so it depends on that
 * guard having passed. The toolbar buttons drive the editor directly. The submit button checks for
 * non-empty HTML, asks for confirmation, then hands the text to the next step through that
 * activity's static setter and finishes.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.binding.PartyCreateDescriptionLandscapeBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

/**
 * First step of party creation: collects an HTML description for the character passed in through
 * setCharacterAndPartyName and hands it on to CreatePartyBackgroundActivity.
 */
public class CreatePartyDescriptionActivity extends AppCompatActivity {

    private Context appContext;
    /**
     * Static, so the value set by setCharacterAndPartyName is shared by every instance of this
     * screen and lasts until the next call; it is null when nothing has set it in the current
     * process.
     */
    private static PlayerCharacter characterData;
    /**
     * Decimal text of the character's id, filled in initServices; an id of 42 gives "42".
     */
    public String characterIdText;
    private Activity activity;
    private ParameterStore preferences;
    private AppUtils networkChecker;
    private ErrorDialogHelper dialogs;
    private ErrorReporter errorLogger;
    private String authToken;
    private RequestQueue requestQueue;
    private Boolean draftConfirmed = false;

    private PartyCreateDescriptionLandscapeBinding binding;
    /**
     * Kept static alongside characterData and passed on unchanged to the next step.
     */
    private static String partyName;

    /**
     * Must run before the activity starts. It only overwrites the two static fields, so a second
     * call replaces the first call's data, even for a screen that is already open.
     */
    public static void setCharacterAndPartyName(PlayerCharacter characterData, String partyName){
        CreatePartyDescriptionActivity.characterData = characterData;
        CreatePartyDescriptionActivity.partyName = partyName;
    }

    /**
     * Dereferences characterData, so it must not run on the path where onCreate finishes early;
     * the auth token is read once here from the stored parameters.
     */
    public void initServices() {
        this.appContext = this;
        this.activity = this;
        this.dialogs = new ErrorDialogHelper(appContext);
        preferences = new ParameterStore(appContext);
        networkChecker = new AppUtils(appContext);
        authToken = preferences.getParameter("token");
        requestQueue = Volley.newRequestQueue(appContext);
        errorLogger = new ErrorReporter(appContext);
        characterIdText = String.valueOf(characterData.getCharacterId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recreated after process death without the data set before the start: back to the screen below.
        if (characterData == null) { super.onCreate(null); finish(); return; }
        super.onCreate(savedInstanceState);
        // Every editor and button reference used below comes from this binding object, so it must
        // be assigned before setupEditorButtons runs.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_create_party_description);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, hence the guard; the up arrow's clicks arrive in
        // onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.party_create_description_title));
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }

        this.initServices();
        this.setupEditorButtons();

    }

    /**
     * Wires each formatting button to the matching editor command, with the three heading buttons
     * passing levels 1, 2 and 3. The submit listener is a field initialised when the instance is
     * built, so it already exists when it is attached here.
     */
    private void setupEditorButtons() {
        binding.editor.setPadding(12, 12, 12, 12);
        binding.editor.setPlaceholder(getString(R.string.party_create_description_placeholder));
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
        binding.submitButton.setOnClickListener(nextStepClickListener);
    }

    /**
     * An editor that returns null or an empty string gets a required-field message, and the user
     * stays on this screen.
     */
    private View.OnClickListener nextStepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (binding.editor.getHtml() == null || binding.editor.getHtml().equals("")) {
                dialogs.showMessage(getString(R.string.form_required_field_title), getString(R.string.party_create_description_required));
            } else {
                // If the user picks go on, the flow moves to the next step. If the user picks
                // cancel, this screen also finishes, so cancelling leaves the description step
                // rather than returning to the editor.
                dialogs.showTwoButtonDialog("", getString(R.string.party_create_second_step_alert),
                        0, getString(R.string.go_on),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String descriptionText = binding.editor.getHtml();
                                Intent i = new Intent(appContext, CreatePartyBackgroundActivity.class);
                                // The data goes into the next activity's static fields before
                                // startActivity, so it is in place when that activity is created;
                                // finish then removes this step from the back stack.
                                CreatePartyBackgroundActivity.setPartyData(characterData, partyName, descriptionText);
                                startActivity(i);
                                finish();
                            }
                        },
                        getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }
                );
            }

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so this screen closes with a fade instead of the default
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            // The up arrow behaves like back, including the fade; the item still reaches the
            // superclass handler, whose result is returned.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue stays null when onCreate finished early without calling initServices, hence
        // the check.
        if (requestQueue != null) requestQueue.stop();
    }
}
