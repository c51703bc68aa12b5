/*
 * Helpers that the news, events, rumors, summaries and messages tests share. They wait for a list
 * to fill, grow the server's lists so that paging has work to do, and replay a failed next page
 * followed by a retry. They also count the dialogs shown, read the intent offered through a
 * chooser, and cut the network. They work through the StandIn rule's server and its static helpers
 * settle, until and laidOut.
 */
package com.lorvilor.bollaverdeliveapp.news;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.standin.GameServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assert;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The joins the news/events/rumors/summaries/messages tests go through. */
final class Lists {
    private Lists() {
    }

    /** Waits until the screen's answers are applied and the list has at least so many rows, then lays it out as a screen would. */
    static RecyclerView list(View list, int count) {
        RecyclerView rows = (RecyclerView) list;
        // settle runs first, so queued work is done before the row count is polled.
        StandIn.settle();
        StandIn.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= count);
        // laidOut gives the rows positions, so callers can read them with getChildAt.
        return StandIn.laidOut(rows);
    }

    /** The server's list KEY grown to COUNT items: copies of its first one, with new codes under ID. */
    static void grow(StandIn standIn, String key, String id, int count) {
        standIn.state(s -> {
            JsonArray all = s.getAsJsonArray(key);
            // Starts at the current size, so a list already at COUNT or more is left alone; with 4
            // items and COUNT 40, the copies get codes 104 to 139.
            for (int i = all.size(); i < count; i++) {
                JsonObject copy = all.get(0).getAsJsonObject().deepCopy();
                copy.addProperty(id, 100 + i);
                all.add(copy);
            }
            // The state callback must return a value; grow only edits, so it returns null.
            return null;
        });
    }

    /**
     * The list shows the pages it asked for; the server stops answering, the user scrolls to the end, the next page
     * fails and the retry dialog comes; the server is back and the user retries: the list holds the same rows again.
     */
    static void retryAfterANextPageFailed(StandIn standIn, View list) throws IOException {
        RecyclerView rows = (RecyclerView) list;
        StandIn.settle();
        // The count once the first pages have settled is also the expected count after the retry,
        // so rows added twice fail the last check.
        int shown = rows.getAdapter().getItemCount();
        // The server's state is saved to a temporary file before the server stops, so the
        // restarted server comes back with the same data.
        File state = File.createTempFile("server", ".json");
        state.deleteOnExit();
        Files.write(state.toPath(), standIn.state(JsonObject::toString).getBytes(StandardCharsets.UTF_8));
        // The port is kept, so the new server listens where the app's base URL still points.
        int port = URI.create(standIn.server.baseUrl()).getPort();
        standIn.server.stop();
        // A very large scroll reaches the list's end, which makes the endless scroll ask the
        // stopped server for the next page.
        rows.scrollBy(0, 100000);
        StandIn.settle();
        // Exactly one no-connection dialog must appear, not one for each scroll event.
        Assert.assertEquals(1, shown(list.getContext().getString(R.string.connection_message_noconn)));
        standIn.server = GameServer.start(port, state);
        // confirm answers the retry dialog, so the retried page comes from the restarted server.
        StandIn.confirm();
        StandIn.settle();
        Assert.assertEquals(shown, rows.getAdapter().getItemCount());
    }

    /** How many dialogs have shown this message. */
    static long shown(String message) {
        // getShownDialogs keeps every dialog shown so far in the test, so counts add up across
        // calls rather than starting again.
        return ShadowDialog.getShownDialogs().stream().filter(d -> {
            View text = d.findViewById(android.R.id.message);
            return text instanceof TextView && ((TextView) text).getText().toString().equals(message);
        }).count();
    }

    /** The intent offered by the chooser started last. */
    static Intent chosen(android.app.Activity activity) {
        // Reading the next started activity takes it off Robolectric's queue, so a second call
        // sees the one after it.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** No network from now on (AppUtils.isNetworkAvailable reads the active network). */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
