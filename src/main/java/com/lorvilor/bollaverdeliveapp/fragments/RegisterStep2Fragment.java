/*
 * Second registration step: takes email, password and knownAs from the arguments built by
 * RegisterStep1Fragment, collects the profile fields, and posts everything to the "register"
 * endpoint under the stored userUrl. The submit listener validates the form and the privacy box,
 * shows a progress dialog and calls submitRegistration. A successful response stores the returned
 * token and shows a dialog with the returned codBV, whose button finishes the activity. A parse
 * failure or an unhandled network error offers a retry that calls submitRegistration again.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.binding.SubscribeProfileBaseBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.DatePickerListener;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStep2Fragment extends Fragment {

    private Context context;
    private Activity activity;
    private ErrorDialogHelper dialogHelper;
    private AppUtils connectivity;
    private RequestQueue requestQueue;
    private ParameterStore preferences;
    private ErrorReporter logger;
    private View rootView;
    private SubscribeProfileBaseBinding binding;
    /**
     * email, password and knownAs come from the arguments; token is only set after a successful
     * registration.
     */
    private String email, password, knownAs, token;

    public void initialize() {
        context = getActivity();
        activity = getActivity();
        dialogHelper = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        connectivity = new AppUtils(context);
        requestQueue = Volley.newRequestQueue(context);
        logger = new ErrorReporter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_registerstep2, container, false);
        rootView = binding.getRoot();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initialize();

        // getArguments must be non-null here. When the bundle has no "email" key, the three fields
        // stay null.
        Bundle emailPassBundle = getArguments();

        if (emailPassBundle.containsKey("email")) {
            email = emailPassBundle.getString("email");
            password = emailPassBundle.getString("password");
            knownAs = emailPassBundle.getString("knownAs");
        }

        setupViews();

        return rootView;
    }

    private void setupViews() {

        // Only constructed, with no reference kept, so whatever it does with birthDateField must
        // happen through its constructor.
        new DatePickerListener(context, binding.birthDateField);

        binding.submitButton.setOnClickListener(submitListener);

        binding.countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Enabling follows the spinner position, while validateFields follows the label
                // "Italia", so both must be kept in step if the country entries change.
                if (position == 1) {
                    binding.fiscalCodeField.setEnabled(false);
                    binding.fiscalCodeField.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_default_disabled));

                } else {
                    binding.fiscalCodeField.setEnabled(true);
                    binding.fiscalCodeField.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_default));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Fields are validated before the privacy box, so the box's error only appears once
            // the fields pass. The progress shown here is dismissed in the response listener, by
            // handleError, or offline by submitRegistration.
            if (validateFields()) {

                if (!binding.privacyCheckBox.isChecked()) {
                    binding.privacyCheckBox.setError("Per proseguire è necessario accettare le condizioni");
                } else {
                    AppUtils.showProgress(context, "", getString(R.string.loading));
                    submitRegistration();
                }
            }
        }
    };

    private Boolean validateFields() {
        Boolean valid = true;

        // Only direct children of formLayout that are EditText are checked; fields nested inside
        // other layouts are skipped.
        for (int i = 0; i < binding.formLayout.getChildCount(); i++) {
            if (binding.formLayout.getChildAt(i) instanceof EditText) {
                EditText editText = (EditText) binding.formLayout.getChildAt(i);
                // Only an exactly empty string fails; a field holding only spaces passes.
                if (editText.getText().toString().equals("")) {
                    String country = binding.countrySpinner.getSelectedItem().toString();
                    // The fiscal code is only required for Italy
                    if (editText.getId() != R.id.subscribe_fiscalcode) {
                        editText.setError("Campo obbligatorio");
                        valid = false;
                    } else if (country.equals("Italia")) {
                            editText.setError("Campo obbligatorio");
                            valid = false;
                    }
                    else {
                        // Clears any earlier error on an empty fiscal code once another country is
                        // selected; fields that are not empty are left as they are.
                        editText.setError(null);
                    }
                }
            }
        }

        return valid;
    }

    private void submitRegistration() {

        if (connectivity.isNetworkAvailable()) {

            // Plain concatenation, so the stored base must already end with the separator the
            // endpoint needs.
            String apiCall = preferences.getParameter("userUrl") + "register";

            StringRequest request = new StringRequest(Request.Method.POST, apiCall,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // getString throws JSONException if either "token" or "codBV" is
                                // missing, which sends control to the catch below.
                                JSONObject result = new JSONObject(response);
                                String tokenResponse = result.getString("token");
                                String codBV = result.getString("codBV");
                                preferences.updateParameter("token", tokenResponse);
                                // Read back from preferences instead of using tokenResponse
                                // directly.
                                token = preferences.getParameter("token");

                                AppUtils.dismissProgress();

                                // String.replace is literal, not regex, so "$1" is replaced as
                                // text. Example: a body of "Code: $1" with codBV "X9" gives "Code:
                                // X9".
                                String message = getString(R.string.subscribe_complete_body).
                                        replace("$1", codBV);

                                // Only the positive button has a listener. It logs the completed
                                // sign-up and finishes the activity.
                                dialogHelper.showTwoButtonDialog(
                                        getString(R.string.subscribe_complete_title), message,
                                        0, "Accedi", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Answers.getInstance().logSignUp(new SignUpEvent()
                                                        .putMethod("Register Activity")
                                                        .putSuccess(true)
                                                        .putCustomAttribute("Step", "RegComplete"));
                                                activity.finish();
                                            }
                                        }, null, null);

                            } catch (JSONException e) {

                                AppUtils.dismissProgress();

                                // The enclosing method here is onResponse, and this.getClass() is
                                // the anonymous listener, so these are the names reported.
                                String methodName = new Object() {
                                }
                                        .getClass()
                                        .getEnclosingMethod()
                                        .getName();
                                logger.reportError("Eccezione gestita: Errore risposta creazione nuovo utente",
                                        this.getClass().getName(),
                                        methodName,
                                        e);

                                // The positive button posts the same registration again; the
                                // negative one finishes the activity.
                                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        RegisterStep2Fragment.this.submitRegistration();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.finish();
                                    }
                                });

                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A false result means handleError did not deal with the error, so a retry is
                    // offered here.
                    if (!dialogHelper.handleError(error)) {
                        dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RegisterStep2Fragment.this.submitRegistration();
                            }
                        }, null);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the request body, so the field values are
                    // read then and not when the request was created.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", email);
                    params.put("password", password);
                    params.put("name", binding.nameField.getText().toString());
                    params.put("surname", binding.surnameField.getText().toString());
                    // Sends only the first character of the selected label, so every gender label
                    // must be non-empty or substring throws.
                    params.put("gender", binding.genderSpinner.getSelectedItem().toString().substring(0, 1));
                    params.put("country", binding.countrySpinner.getSelectedItem().toString());
                    params.put("birthDate", binding.birthDateField.getText().toString());
                    params.put("fiscalCode", binding.fiscalCodeField.getText().toString());
                    params.put("city", binding.cityField.getText().toString());
                    params.put("province", binding.provinceField.getText().toString());
                    params.put("birthCity", binding.birthCityField.getText().toString());
                    params.put("birthProvince", binding.birthProvinceField.getText().toString());
                    params.put("knownAs", knownAs);
                    // The submit listener only gets this far with the box checked, so on that path
                    // this sends "true".
                    params.put("privacy", String.valueOf(binding.privacyCheckBox.isChecked()));
                    return params;
                }
            };

            requestQueue.add(request);

        } else {
            // Offline, nothing is queued: the progress shown by the submit button is dismissed
            // and only the message is shown.
            AppUtils.dismissProgress();
            dialogHelper.showMessageWithIcon(
                    "", getString(R.string.login_noconnection_download), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this view's own queue, which initialize created.
        requestQueue.stop();
    }
}
