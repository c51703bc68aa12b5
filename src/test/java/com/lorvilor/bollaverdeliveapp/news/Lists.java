package com.lorvilor.bollaverdeliveapp.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.LoadingActivity;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The joins the news/events/rumors/summaries/messages tests go through. */
final class Lists {
    private Lists() {
    }

    /** User 1001 signed in: LoadingActivity loads and starts MainActivity, which is built from that intent. */
    static MainActivity main(StandIn standIn) {
        standIn.signIn(1001);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandIn.nextStarted(loading)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a view that opens its screen after a delay (MainFragment's tiles, the drawer's items). */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Waits until the list has at least so many rows, then lays it out as a screen would. */
    static RecyclerView list(View list, int count) {
        RecyclerView rows = (RecyclerView) list;
        StandIn.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= count);
        rows.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 360, 2000);
        return rows;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the message dialog shown last. */
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** How many dialogs have shown this message. */
    static long shown(String message) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> {
            View text = d.findViewById(android.R.id.message);
            return text instanceof TextView && ((TextView) text).getText().toString().equals(message);
        }).count();
    }

    /** The intent offered by the chooser started last. */
    static Intent chosen(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** No network from now on (AppUtils.isNetworkAvailable reads the active network). */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
