/*
 * Test helpers shared by the home tests: they reach into the drawer, the toolbar bell, the showing
 * dialog and the next started activity of a running MainActivity. fcmToken writes a push token
 * into Firebase's own stored preferences so that the app later finds it as if Play services had
 * issued it. The view helpers return live views, so callers read them after StandIn has let
 * pending work run.
 */
package com.lorvilor.bollaverdeliveapp.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** The joins the home tests go through: the drawer, the bell, the dialogs. */
final class Home {
    private Home() {
    }

    /**
     * The FCM token that Google Play services (absent under Robolectric) gave this device, where firebase-iid 20.0.1
     * keeps it: its static store's preferences, key "|T|sender id|*". FirebaseInstanceId.getInstanceId() answers it.
     */
    static void fcmToken(String token) throws Exception {
        // Called only for its side effect, before the static field zzb is read. If that field were
        // still null, store.getClass() below would throw a NullPointerException.
        FirebaseInstanceId.getInstance();
        Field storeField = FirebaseInstanceId.class.getDeclaredField("zzb");
        storeField.setAccessible(true);
        // The field is static, so get takes null as its instance.
        Object store = storeField.get(null);
        Field prefs = store.getClass().getDeclaredField("zza");
        prefs.setAccessible(true);
        // The stored value is a JSON object holding the token, an app version and the current time
        // in milliseconds. commit() writes synchronously, so the entry is there before the test
        // starts MainActivity.
        String entry = new JSONObject().put("token", token).put("appVersion", "1").put("timestamp", System.currentTimeMillis()).toString();
        ((SharedPreferences) prefs.get(store)).edit().putString("|T|000000000000|*", entry).commit();
    }

    /** The drawer's list, laid out (row 0 is the header). */
    static RecyclerView drawer(MainActivity main) {
        return StandIn.laidOut(main.findViewById(R.id.nav_recycler));
    }

    /**
     * Goes through drawer so the list is laid out again first. getChildAt only counts attached
     * rows, so index 0 is the header only while the list is at its top.
     */
    static View header(MainActivity main) {
        return drawer(main).getChildAt(0);
    }

    /** The toolbar's bell (its action view). */
    static View bell(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notifications).getActionView();
    }

    /** The dialog shown last, if still showing. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null once the latest dialog has been dismissed, so callers that chain dismiss()
        // or a cast expect a dialog to be up.
        return d != null && d.isShowing() ? d : null;
    }

    static Intent next(android.app.Activity activity) {
        // Robolectric removes the intent it returns from its queue, so a second call gives the
        // next start, or null when there was none.
        return shadowOf(activity).getNextStartedActivity();
    }
}
