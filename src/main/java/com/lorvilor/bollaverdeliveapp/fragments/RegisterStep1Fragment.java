/*
 * First registration step: collects an email, a password with its confirmation and a
 * howKnowsSpinner choice, and validates them in the submit handler. When every check passes, it
 * hides the keyboard and adds RegisterStep2Fragment on the back stack, with the values in its
 * arguments. Answers sign-up events with success false mark the arrival at each step.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.binding.SubscribeBaseBinding;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterStep1Fragment extends Fragment {

    private Context context;
    private Activity activity;
    private ErrorDialogHelper dialogHelper;
    private AppUtils connectivity;
    private RequestQueue requestQueue;
    private ParameterStore preferences;
    private ErrorReporter logger;
    private View rootView;
    private SubscribeBaseBinding binding;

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
                R.layout.fragment_registerstep1, container, false);
        rootView = binding.getRoot();

        // Keeps the keyboard hidden on entry and resizes the window when it is shown, so the form
        // is laid out above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initialize();

        setupListeners();

        return rootView;
    }

    public void setupListeners(){

        // Logged on each onCreateView, so a recreated view logs "Reg1" again.
        Answers.getInstance().logSignUp(new SignUpEvent()
                .putMethod("Register Activity")
                .putSuccess(false)
                .putCustomAttribute("Step", "Reg1"));

        binding.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = binding.emailField.getText().toString();
                String password = binding.passwordField.getText().toString();
                String confirmPassword = binding.confirmPasswordField.getText().toString();

                // Every check runs, with no early exit, so all failing fields show their error at
                // once.
                Boolean hasErrors = false;

                if (TextUtils.isEmpty(email)){
                    binding.emailField.setError("Email obbligatoria");
                    hasErrors = true;
                }

                if (TextUtils.isEmpty(password)) {
                    binding.passwordField.setError("Inserisci una password");
                    hasErrors = true;
                }

                // Also runs on an empty password, and the later setError replaces the earlier
                // message, so an empty password shows this pattern message.
                if(!isValidPassword(password)){
                    binding.passwordField.setError("La password deve contenere almeno un numero, " +
                            "una lettera maiuscola, ed essere lunga almeno 8 caratteri");
                    hasErrors = true;
                }

                if (TextUtils.isEmpty(confirmPassword)) {
                    binding.confirmPasswordField.setError("Conferma la password inserita");
                    hasErrors = true;
                }

                // Exact, case-sensitive comparison. When the confirmation is empty but the
                // password is not, this message replaces the empty-field one.
                if(!password.equals(confirmPassword)){
                    binding.confirmPasswordField.setError("Le password inserite non coincidono");
                    hasErrors = true;
                }

                if (!hasErrors) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard from the button's window before step 2 is shown on top.
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    openStep2();
                }
            }
        });
    }

    public void openStep2(){

        Answers.getInstance().logSignUp(new SignUpEvent()
                .putMethod("Register Activity")
                .putSuccess(false)
                .putCustomAttribute("Step", "Reg2"));

        // The keys "email", "password" and "knownAs" must match what RegisterStep2Fragment reads
        // from its arguments.
        Bundle emailPassBundle = new Bundle();
        emailPassBundle.putString("email", binding.emailField.getText().toString());
        emailPassBundle.putString("password", binding.passwordField.getText().toString());
        // Sends the label text of the selected item, so the spinner must have a selection or this
        // throws NullPointerException.
        emailPassBundle.putString("knownAs",
                binding.howKnowsSpinner.getSelectedItem().toString());

        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        RegisterStep2Fragment registerStep2Fragment = new RegisterStep2Fragment();
        registerStep2Fragment.setArguments(emailPassBundle);
        // Added on top and put on the back stack, so Back returns to this step.
        transaction.add(R.id.main_fragment_container, registerStep2Fragment,"registerStep2");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public boolean isValidPassword(String password) {
        Pattern patternPass;
        Matcher matcherPass;

        // Requires at least one digit and one ASCII letter, allows only letters, digits and !@#$%,
        // and needs 8 or more characters. Example: "abc12345" matches, "abcdefgh" fails for lack
        // of a digit, and "abc 12345" fails on the space.
        final String PASSWORD_PATTERN = "^(?=.*\\d)(?=.*[A-Za-z])[0-9A-Za-z!@#$%]{8,}$";

        patternPass = Pattern.compile(PASSWORD_PATTERN);
        matcherPass = patternPass.matcher(password);

        return matcherPass.matches();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this view's own queue, which initialize created.
        requestQueue.stop();
    }
}
