/*
 * Shows the signed-in user's profile from stored JSON and lets them change their email and
 * password through one Volley POST. onCreateView reads settings and parses the user record, then
 * binds the views, then fills them; populateViews needs both of the earlier steps. Submitting
 * sends the form fields and the stored auth token. The reply's "password" flag decides the next
 * step: a plain confirmation, or clearing the token and sending the user back to login. The
 * request queue is created with the view, cancelled in onStop and stopped in onDestroyView.
 */
package com.lorvilor.bollaverdeliveapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.LoginActivity;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.BaseInfoResponse;
import com.lorvilor.bollaverdeliveapp.model.Item;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.lorvilor.bollaverdeliveapp.utils.AppUtils;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fmsirvent.ParallaxEverywhere.PEWImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    private PEWImageView profileImage;
    private TextView nameText;
    private TextView subscriptionText;
    private TextView cityText;
    private TextView provinceText;
    private TextView birthText;
    private TextView mainPgText;
    private TextView counterText;
    private TextView lastEventText;
    private AwsomeTextView insuranceText;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private Button confirmButton;
    /**
     * Read from the stored "token" parameter and sent as the authToken header on each submission.
     */
    private String authToken;
    private String profilesUrl;
    private String userUrl;
    /**
     * Parsed once in initData from the stored "jsonBaseInfo" parameter. Every displayed field
     * comes from it.
     */
    private Item userInfo;
    private Context context;
    private Activity activity;
    private ParameterStore preferences;
    private RequestQueue requestQueue;
    private ErrorDialogHelper dialogHelper;
    private ErrorReporter crashLogger;
    private AppUtils networkChecker;
    /**
     * Holds the last submission built by submitChanges.
     */
    private StringRequest passwordRequest;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_user, container, false);


        // The order matters: populateViews reads userInfo from initData and the widgets from
        // bindViews.
        initData();
        bindViews();
        populateViews();

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (requestQueue != null) {
            // Cancels every queued request
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    passwordRequest = new StringRequest(Request.Method.GET, "", null, null);
                    passwordRequest = null;
                    return true;
                }
            });
            // A cancelled request never reaches the listener that would close its progress.
            AppUtils.dismissProgress();
        }
    }

    public void initData() {
        context = getActivity();
        activity = getActivity();
        dialogHelper = new ErrorDialogHelper(context);
        preferences = new ParameterStore(context);
        networkChecker = new AppUtils(context);

        authToken = preferences.getParameter("token");
        // A fresh queue is made each time the view is created. onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(context);
        crashLogger = new ErrorReporter(context);

        profilesUrl = preferences.getParameter("profilesUrl");
        userUrl = preferences.getParameter("userUrl");

        String jsonParams = preferences.getParameter("jsonBaseInfo");

        // If the stored JSON cannot give an Item, populateViews below has nothing to read from.
        userInfo = new BaseInfoResponse().fromJson(jsonParams).getInfo();
    }

    private void bindViews() {
        profileImage = (PEWImageView) rootView.findViewById(R.id.profile_image);
        nameText = (TextView) rootView.findViewById(R.id.profile_name);
        subscriptionText = (TextView) rootView.findViewById(R.id.profile_subscription);
        cityText = (TextView) rootView.findViewById(R.id.profile_city);
        provinceText = (TextView) rootView.findViewById(R.id.profile_province);
        birthText = (TextView) rootView.findViewById(R.id.profile_birth);
        mainPgText = (TextView) rootView.findViewById(R.id.profile_mainpg);
        counterText = (TextView) rootView.findViewById(R.id.profile_counter);
        lastEventText = (TextView) rootView.findViewById(R.id.profile_lastevent);
        insuranceText = (AwsomeTextView) rootView.findViewById(R.id.profile_insurance);
        emailInput = (EditText) rootView.findViewById(R.id.profile_email);
        passwordInput = (EditText) rootView.findViewById(R.id.profile_password);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.profile_confirm_password);
        confirmButton = (Button) rootView.findViewById(R.id.profile_confirm_button);
    }

    private void populateViews() {

        // The photo path is built from the user's alphacode and code. For example, base "P/",
        // alphacode "AB" and code "12" give "P/AB.12/user_12.jpg".
        String imageUrl = profilesUrl + userInfo.getAlphacode() + "." + userInfo.getCode() + "/user_" + userInfo.getCode() + ".jpg";

        // Both network and memory caching are turned off, so a newly uploaded photo appears on the
        // next view. The placeholder shows while loading and also on failure.
        Picasso.with(context).load(imageUrl).placeholder(R.drawable.pgnoimg).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.pgnoimg).into(profileImage);

        // Reverse the order of the date parts for display
        ArrayList<String> dateParts = new ArrayList<>(Arrays.asList(userInfo.getSubscriptionDate().split("-")));
        // The date must have at least three dash-separated parts. For example, "2015-03-07"
        // becomes "07-03-2015", while a shorter string throws IndexOutOfBoundsException.
        String subscriptionDate = dateParts.get(2) + "-" + dateParts.get(1) + "-" + dateParts.get(0);
        String subscribedFrom = getString(R.string.profile_subscribedfrom) + " " + subscriptionDate;

        nameText.setText(userInfo.getFirstName() + " " + userInfo.getSurname());
        subscriptionText.setText(subscribedFrom);
        emailInput.setText(userInfo.getMail());
        cityText.setText(userInfo.getCity());
        provinceText.setText(userInfo.getProvince());

        String birthDate = userInfo.getBirthDate();

        // Same reordering as the subscription date; fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] dataSplit = birthDate.split("-");
        String birthDateText = dataSplit[2] + "-" + dataSplit[1] + "-" + dataSplit[0];

        birthText.setText(birthDateText);
        mainPgText.setText(userInfo.getMainCharacter());
        counterText.setText(userInfo.getCounter());
        lastEventText.setText(userInfo.getLastPlay());

        String icon;
        Integer color;

        // Only the exact value "S" shows the check icon in the primary color; any other value
        // shows the warning triangle in light red. A null value throws here.
        if (userInfo.getInsurance().equals("S")) {
            icon = getString(R.string.fa_check);
            color = ContextCompat.getColor(context, R.color.colorPrimary);
        } else {
            icon = getString(R.string.fa_exclamation_triangle);
            color = ContextCompat.getColor(context, R.color.lightRed);
        }

        insuranceText.setText(icon);
        insuranceText.setTextColor(color);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                submitChanges();
            }
        });
    }

    private void submitChanges() {

        String message;
        String title = "";

        // A mismatch is reported only when the password field is not empty. "abc"/"abd" shows the
        // error, while ""/"x" goes ahead and sends an empty password with the email.
        if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString()) && !passwordInput.getText().toString().equals("")) {
            message = getString(R.string.profile_password_notmatch);
            dialogHelper.showMessageWithIcon(title, message, 0);
        } else {

            message = getString(R.string.loading);
            // The progress indicator is closed by either listener, or by onStop if the request is
            // cancelled.
            AppUtils.showProgress(context, title, message);

            passwordRequest = new StringRequest(Request.Method.POST, userUrl, responseListener, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.dismissProgress();

                    // When handleError does not deal with the error, a retry dialog reruns
                    // submitChanges, which reads the fields again.
                    if (!dialogHelper.handleError(error)) {
                        dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialogInterface, int i) {
                                submitChanges();
                            }
                        }, null);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("authToken", authToken);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("email", emailInput.getText().toString());
                    params.put("password", passwordInput.getText().toString());
                    return params;
                }
            };
            requestQueue.add(passwordRequest);
        }
    }

    /**
     * Created with the fragment, so submitChanges can pass it before any view exists. The reply
     * must be a JSON object with a boolean "password" field.
     */
    private Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {

            AppUtils.dismissProgress();

            Boolean passwordChanged = false;

            try {
                JSONObject jsonObject = new JSONObject(response);

                // A missing or non-boolean field throws JSONException and goes down the retry path
                // below.
                passwordChanged = jsonObject.getBoolean("password");

                // Logged for every reply that parses, whether or not the password changed.
                Answers.getInstance().logCustom(new CustomEvent("User").putCustomAttribute("Profilo", "Modifica mail"));
            } catch (Exception e) {
                // The anonymous class sits inside onResponse, so that is the method name reported.
                String metodo = new Object() {
                }
                        .getClass()
                        .getEnclosingMethod()
                        .getName();
                crashLogger.reportError("Eccezione gestita: errore interpretazione risultato chiamata CallApi",
                        getClass().getName(),
                        metodo,
                        e);
                dialogHelper.showRetryDialog(requestQueue, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        submitChanges();
                    }
                }, null);
                // An unreadable reply shows only the retry dialog, not the success message below.
                return;
            }

            // When this is true, the user has to confirm the dialog before being logged out.
            // Otherwise a plain data-changed message is shown.
            if (passwordChanged) {
                dialogHelper.showMessageWithListener("", getString(R.string.profile_data_changed), 0, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, int i) {
                        // Resetting the stored token to "0" makes the next screen see no valid
                        // session. The resetToken extra is also passed to LoginActivity.
                        preferences.updateParameter("token", "0");

                        Answers.getInstance().logCustom(new CustomEvent("User").putCustomAttribute("Profilo", "Modifica password"));

                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        Bundle extras = new Bundle();
                        extras.putInt("resetToken", 1);
                        loginIntent.putExtras(extras);
                        context.startActivity(loginIntent);
                        // Finishing the host activity keeps Back from returning to the profile
                        // with the old session.
                        activity.finish();
                    }
                });
            } else {
                dialogHelper.showMessageWithIcon("", getString(R.string.data_changed), 0);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this view's queue. The next onCreateView builds a new one in initData.
        requestQueue.stop();
    }
}
