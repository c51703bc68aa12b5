/*
 * Shows alert, retry and custom dialogs over an Activity and turns Volley request failures into
 * user feedback. Most methods cast the context to Activity, so it must be one, and they skip the
 * dialog when that activity is finishing. createErrorListener hands Volley errors to handleError,
 * which calls handleErrorWithDialog. That method closes any progress dialog, then acts on the HTTP
 * status: it shows the server's message for 400 and 500, and for 401 it resets the stored token
 * and moves to the login screen. Dialog messages are rendered as HTML through toSpanned.
 */
package com.lorvilor.bollaverdeliveapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.activities.LoginActivity;
import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;
import com.google.firebase.crash.FirebaseCrash;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ErrorDialogHelper {
    private AppUtils utility;
    private Context context;
    private Boolean pending = false;
    /**
     * Kept to overwrite the stored token during the 401 handling in handleErrorWithDialog.
     */
    private ParameterStore prefs;
    private String token;
    private ErrorReporter firebaseLogger;

    public ErrorDialogHelper(Context context) {
        this.context = context;

        this.prefs = new ParameterStore(context);

        // Utility
        this.utility = new AppUtils(context);

        // Token
        token = prefs.getParameter("token");

        this.firebaseLogger = new ErrorReporter(context);
    }

    public static Spanned toSpanned(String html) {
        Spanned result = null;
        // An empty string yields null instead of an empty Spanned, and a null string throws here.
        if (!html.equals("")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            } else {
                // Releases before N take the three-argument form, with a custom tag handler and no
                // image getter.
                result = Html.fromHtml(html, null, new ListTagHandler());
            }
        }
        return result;
    }

    public static Spanned toSpannedWithImages(String html, Html.ImageGetter imgGetter) {
        Spanned result = null;
        // There is no empty-string check here; imgGetter supplies the drawables for img tags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imgGetter, null);
        } else {
            result = Html.fromHtml(html, imgGetter, null);
        }
        return result;
    }

    public void showMessage(String title, String message) {
        showMessageWithIcon(title, message,  0);
    }

    public void showMessageWithIcon(String title, String message, int iconId) {
        if (context != null) {
            // Showing a dialog on a finishing activity fails, so in that case nothing is shown.
            if (!((Activity) context).isFinishing()) {
                new AlertDialog.Builder(context)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(title)
                        .setMessage(toSpanned(message))
                        .setCancelable(true)
                        .setIcon(iconId)
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
            }
        }

    }

    public void showMessageWithListener(String title, String message, int iconId, DialogInterface.OnClickListener listener) {
        if (context != null) {
            if (!((Activity) context).isFinishing()) {
                new AlertDialog.Builder(context)
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .setTitle(title)
                        .setMessage(toSpanned(message))
                        .setCancelable(false)
                        .setIcon(iconId)
                        .setPositiveButton(android.R.string.ok, listener).show();
            }
        }
    }

    public void showTwoButtonDialog(String title, String message, int iconId, String textOne, DialogInterface.OnClickListener listenerOne, String textTwo, DialogInterface.OnClickListener listenerTwo) {
        // Uses the app's own dialog theme and renders the message as HTML; the two listeners are
        // tied to the positive and negative buttons.
        new AlertDialog.Builder(context, R.style.MyDialogTheme)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(title)
                .setMessage(ErrorDialogHelper.toSpanned(message))
                .setCancelable(true)
                .setIcon(iconId)
                .setPositiveButton(textOne, listenerOne)
                .setNegativeButton(textTwo, listenerTwo)
                .show();
    }

    public void showRetryDialog(RequestQueue queue, DialogInterface.OnClickListener retryListener, DialogInterface.OnClickListener cancelListener) {
        if (!((Activity) context).isFinishing()) {
            if (queue != null)
                queue.cancelAll(context);
            new AlertDialog.Builder(context)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle("")
                    .setMessage(R.string.connection_message_noconn)
                    .setCancelable(true)
                    .setIcon(0)
                    .setPositiveButton(R.string.riprova, retryListener)
                    .setNegativeButton(R.string.abbandona, cancelListener)
                    .show();
        }
    }

    public AlertDialog showCustomDialog(String title, String message, int viewRes, String buttonText, DialogInterface.OnClickListener listener) {
        if (!((Activity) context).isFinishing()) {
            View dialogView = LayoutInflater.from(context).inflate(viewRes, null);
            ((TextView) dialogView.findViewById(R.id.text_dialog_text)).setText(message);
            return new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(dialogView)
                    .setCancelable(true)
                    .setPositiveButton(buttonText, listener)
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else return null ;
    }

    public boolean areFieldsFilled(EditText[] views) {
        boolean allFilled = true;
        for (int i = 0; i < views.length; i++) {
            // Text made only of whitespace counts as empty; an empty array gives true.
            if (views[i].getText().toString().trim().length() <= 0)
                allFilled = false;
        }
        return allFilled;
    }

    public Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Passes no progress dialog, so only the shared AppUtils dialog is closed.
                handleError(error);
            }
        };
    }

    private Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                // Successo
                Toast.makeText(context, "Dati inviati correttamente", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // The anonymous class is created inside onResponse, so this yields "onResponse"
                // for the report.
                String methodName = new Object() {
                }.getClass().getEnclosingMethod().getName();
                String errorDetail = "Eccezione gestita: errore in successSubmitListener";
                firebaseLogger.reportError(errorDetail, getClass().getName(), methodName, e);
            }
        }
    };

    public Boolean handleError(VolleyError error) {
        // Returns false only when there was no response and the error was not treated as an
        // expired login; it returns true otherwise.
        return handleErrorWithDialog(error, null);
    }

    public Boolean handleErrorWithDialog(VolleyError error, ProgressDialog dialog) {
        // Gestisce gli errori nelle chiamate Volley
        NetworkResponse networkResponse = error.networkResponse;
        AlertDialog alertErrorDialog = new AlertDialog.Builder(context)
                .create();

        if (alertErrorDialog.isShowing()) {
            alertErrorDialog.dismiss();
        }

        //Gestisce il dialog del progress
        if (AppUtils.isProgressShowing()) {
            // Closes the shared spinner before any error dialog or screen change.
            AppUtils.dismissProgress();
        }

        // Without a response there is no status or body to read, so only the message text is
        // checked.
        if (error instanceof NoConnectionError || networkResponse == null) {
            String errorMsg = error.getMessage();
            // This exact message is handled the same way as a 401: the token is cleared and the
            // login screen opens.
            if (errorMsg != null && errorMsg.equals("java.io.IOException: No authentication challenges found")) {
                FirebaseCrash.log("Risposta fallita dal server. - Utility.ParseErrorListener - Errore Gestito 500 con messaggio java.io.IOException: No authentication challenges found");
                // Writing "0" replaces the stored token, and the extras sent are resetToken=0 and
                // deadToken=1.
                prefs.updateParameter("token", "0");

                Intent gotoLogin = new Intent(context, LoginActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("resetToken", 0);
                bundle.putInt("deadToken", 1);

                gotoLogin.putExtras(bundle);

                // The current activity is finished right after this, so Back does not return to
                // the failed screen.
                context.startActivity(gotoLogin);

                ((Activity) context).finish();
                return true;
            }
            // All other failures without a response are only logged, and false tells the caller no
            // dialog was shown.
            FirebaseCrash.log("Risposta fallita dal server. - Utility.ParseErrorListener - Errore di Timeout generico Gestito.");
            return false;
        }

        // The caller's own dialog is closed only when a response exists; the no-response branches
        // above return before reaching here.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        if (networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) { //Bad Request
            try {
                // The body is decoded with the platform default charset.
                JSONObject jsonObject = new JSONObject(new String(networkResponse.data));
                String errorMsg = "";
                // "Message" is preferred over "error"; if neither key exists the text stays empty.
                if (jsonObject.has("Message")) errorMsg = jsonObject.getString("Message");
                else if (jsonObject.has("error")) errorMsg = jsonObject.getString("error");
                // Converting to Spanned and back strips the markup, so "<b>x</b>" is shown as "x".
                showMessageWithIcon("", String.valueOf(toSpanned(errorMsg)), android.R.drawable.ic_dialog_alert);
            } catch (JSONException e) {
                // The raw body goes into the report because it could not be parsed as JSON.
                String rispostaServer = new String(networkResponse.data);
                String methodName = new Object() {
                }.getClass().getEnclosingMethod().getName();
                String errorDetail = "Eccezione gestita: errore JsonObject in parser errori chiamate per HTTP_BAD_REQUEST: RispostaServer: " + rispostaServer;
                firebaseLogger.reportError(errorDetail, getClass().getName(), methodName, e);
            }

        } else if (networkResponse.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) { //Internal Server Error
            try {
                JSONObject jsonObject = new JSONObject(new String(networkResponse.data));
                // getString throws when "Message" is missing, and that case is reported instead of
                // shown.
                String errorMsg = jsonObject.getString("Message");
                showMessageWithIcon("", String.valueOf(toSpanned(errorMsg)), android.R.drawable.ic_dialog_alert);
            } catch (JSONException e) {
                String methodName = new Object() {
                }.getClass().getEnclosingMethod().getName();
                firebaseLogger.reportError("Eccezione gestita: errore JsonObject in parser errori chiamate per HTTP_SERVER_ERROR", getClass().getName(), methodName, e);
            }

        } else if (networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Same reset and redirect as the authentication-message case above.
            prefs.updateParameter("token", "0");

            Intent gotoLogin = new Intent(context, LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("resetToken", 0);
            bundle.putInt("deadToken", 1);

            gotoLogin.putExtras(bundle);

            context.startActivity(gotoLogin);

            ((Activity) context).finish();

        } else if (networkResponse.statusCode == HttpURLConnection.HTTP_BAD_METHOD) {
            // A 405 gets a fixed message, because its body is not read.
            showMessageWithIcon("", "Comunicazione con il server errata.", android.R.drawable.ic_dialog_alert);
        }

        // Any other status, such as 404, shows nothing and only makes sure the spinner is gone.
        AppUtils.dismissProgress();

        return true;
    }
}
