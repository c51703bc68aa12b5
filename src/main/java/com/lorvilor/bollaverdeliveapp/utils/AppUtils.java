/*
 * Collects small app-wide helpers: a network check, string-resource lookup by name, Italian-locale
 * date and number formatting, a JSON syntax test, a fragment back-stack search, and one progress
 * dialog shared through a static field. The instance methods need the Context given to the
 * constructor, while the static methods need none. The progress dialog is shown with showProgress
 * and closed with dismissProgress, and ErrorDialogHelper also checks and closes it while handling
 * request errors.
 */
package com.lorvilor.bollaverdeliveapp.utils;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;

import com.lorvilor.bollaverdeliveapp.firebase.ErrorReporter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppUtils {

    /**
     * Shared by every isValidJson call, so no parser is built per check.
     */
    private static final Gson gson = new Gson();
    private Boolean busy = false;
    private Context context;
    /**
     * Static, so there is at most one progress dialog across all callers and instances;
     * showProgress replaces it and dismissProgress clears it.
     */
    static ProgressDialog progressDialog;
    private ErrorReporter firebaseLogger;

    public AppUtils(Context context) {
        this.context = context;

        this.firebaseLogger = new ErrorReporter(context);

    }

    public Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Reports true while a connection is still being set up, and false when there is no active
        // network at all.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public String getStringByName(String whatString){
        String packageName = context.getPackageName();
        // Looks the resource up by its name at runtime; an unknown name yields id 0, and getString
        // then throws Resources.NotFoundException.
        int resId = context.getResources().getIdentifier(whatString, "string", packageName);
        return context.getString(resId);
    }

    public static void showProgress(Context context, String title, String message) {
        // Chiude un Dialog ancora aperto, che altrimenti nessuno potrebbe più chiudere
        dismissProgress();
        // Avvia il Dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // Back and outside taps cannot close it, so only dismissProgress or handleErrorWithDialog
        // will remove it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Rilascia il Dialog e con esso la sua Activity
            progressDialog = null;
        }
    }

    static Boolean isProgressShowing() {
        if (progressDialog != null)
            return progressDialog.isShowing();
        else
            return false;
    }

    public static boolean hasBackStackEntry(FragmentManager fm, String tag) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            // Calling equals on tag means a null tag throws, and an entry with a null name never
            // matches.
            if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
                return true;
            }
        }
        return false;
    }

    public static long toMillis(String seconds) {
        // Expects a decimal count of seconds, for example "1500" gives 1500000; non-numeric text
        // throws NumberFormatException.
        return Long.valueOf(seconds)*1000;
    }

    public static String formatDate(String seconds) {
        // The locale is set but the time zone stays the device default, so "0" gives 01-01-1970
        // only in zones at or east of UTC.
        Calendar cal = Calendar.getInstance(Locale.ITALIAN);
        cal.setTimeInMillis(AppUtils.toMillis(seconds));
        return DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    public static String formatNumber(int number) {
        // The Italian locale groups with dots, so 1234567 becomes "1.234.567".
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.ITALIAN);
        return String.valueOf(formatter.format(number));
    }

    public static boolean isValidJson(String json) {
        try {
            // Any JSON value, including a bare number, counts as valid; only a JsonSyntaxException
            // makes the result false.
            gson.fromJson(json, Object.class);
            return true;
        } catch(JsonSyntaxException ex) {
            return false;
        }
    }

}
