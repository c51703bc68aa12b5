package com.lorvilor.bollaverdeliveapp.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.LoadingActivity;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The joins the home tests go through: the signed-in start, the drawer, the bell, the dialogs. */
final class Home {
    private Home() {
    }

    /** User 1001 signed in: LoadingActivity loads and starts MainActivity, which is built from that intent. */
    static MainActivity main(StandIn standIn) {
        standIn.signIn(1001);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandIn.nextStarted(loading)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * The FCM token that Google Play services (absent under Robolectric) gave this device, where firebase-iid 20.0.1
     * keeps it: its static store's preferences, key "|T|sender id|*". FirebaseInstanceId.getInstanceId() answers it.
     */
    static void fcmToken(String token) throws Exception {
        FirebaseInstanceId.getInstance();
        Field storeField = FirebaseInstanceId.class.getDeclaredField("zzb");
        storeField.setAccessible(true);
        Object store = storeField.get(null);
        Field prefs = store.getClass().getDeclaredField("zza");
        prefs.setAccessible(true);
        String entry = new JSONObject().put("token", token).put("appVersion", "1").put("timestamp", System.currentTimeMillis()).toString();
        ((SharedPreferences) prefs.get(store)).edit().putString("|T|000000000000|*", entry).commit();
    }

    /** The drawer's list, laid out (row 0 is the header). */
    static RecyclerView drawer(MainActivity main) {
        return laidOut((RecyclerView) main.findViewById(R.id.nav_recycler));
    }

    /** A list measured and laid out at a phone's size, so that its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 2000);
        return list;
    }

    static View header(MainActivity main) {
        return drawer(main).getChildAt(0);
    }

    /** The toolbar's bell (its action view). */
    static View bell(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notifications).getActionView();
    }

    /** Lets the main looper's clock run on (the app's 250 ms delays, animations). */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    /** The dialog shown last, if still showing. */
    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The message of the dialog shown last (a support AlertDialog). */
    static String message() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE...) of the dialog shown last (a support AlertDialog). */
    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
