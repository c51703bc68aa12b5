package com.lorvilor.bollaverdeliveapp.news;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.StandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The joins the news/events/rumors/summaries/messages tests go through. */
final class Lists {
    private Lists() {
    }

    /** Waits until the screen's answers are applied and the list has at least so many rows, then lays it out as a screen would. */
    static RecyclerView list(View list, int count) {
        RecyclerView rows = (RecyclerView) list;
        StandIn.settle();
        StandIn.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= count);
        return StandIn.laidOut(rows);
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
