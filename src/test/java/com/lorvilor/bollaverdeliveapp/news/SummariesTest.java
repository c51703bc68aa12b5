/*
 * Tests the summaries list reached from the main screen's navigation drawer, and the
 * SummaryActivity opened from one of its rows. It checks the list's title, date and unread glyph,
 * the glyph turning on tap, and the detail screen's fields. It also checks the read mark on the
 * server and the share intent. Other tests page through a failed retry and check that a screen
 * recreated without its static summary finishes.
 */
package com.lorvilor.bollaverdeliveapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonPrimitive;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.SummaryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The drawer's summaries list the past events; a tapped one opens with date, place, text and its share link. */
@RunWith(RobolectricTestRunner.class)
public class SummariesTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aSummaryOpensFromTheDrawer() {
        MainActivity main = standIn.main(1001);
        // The drawer is itself a RecyclerView, so it is waited for and laid out before its
        // summaries entry is looked up and tapped.
        StandIn.tap(Lists.list(main.findViewById(R.id.nav_recycler), 1).findViewById(R.id.nav_menu_summaries));
        RecyclerView list = Lists.list(main.findViewById(R.id.recyclerview), 3);
        View row = list.getChildAt(0);
        assertEquals("Il Sigillo di Ferro", StandIn.text(row, R.id.summary_list_title));
        assertEquals("14-11-2026", StandIn.text(row, R.id.summary_list_date));
        assertEquals(main.getString(R.string.fa_comment), StandIn.text(row, R.id.summary_list_readed));

        row.findViewById(R.id.list_container).performClick();
        // The row shows the read glyph as soon as it is tapped.
        assertEquals(main.getString(R.string.fa_comment_o), StandIn.text(row, R.id.summary_list_readed));
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = summary.getWindow().getDecorView();
        assertEquals("Il Sigillo di Ferro", summary.getSupportActionBar().getTitle().toString());
        assertEquals("14-11-2026", StandIn.text(screen, R.id.summary_date));
        assertEquals("Rocca di Vignola", StandIn.text(screen, R.id.summary_location));
        assertEquals("I Grifoni hanno difeso la rocca fino all'alba.", StandIn.text(screen, R.id.summary_text).trim());
        // the screen tells the server that the summary was read
        StandIn.until(() -> standIn.state(s -> s.getAsJsonArray("users").get(0).getAsJsonObject().has("readSummaries")
                && s.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("readSummaries").contains(new JsonPrimitive(2))));

        summary.findViewById(R.id.event_share).performClick();
        Intent share = Lists.chosen(summary);
        // The subject carries the title, and the text is the server's base URL plus the summary's
        // path.
        assertEquals("Il Sigillo di Ferro", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(standIn.server.baseUrl() + "site/eventi/sigillo-di-ferro", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRetryAfterAFailedNextPageShowsEachSummaryOnce() throws Exception {
        // Summaries carry their codes under Cod_live, as events do.
        Lists.grow(standIn, "summaries", "Cod_live", 40);
        MainActivity main = standIn.main(1001);
        StandIn.tap(Lists.list(main.findViewById(R.id.nav_recycler), 1).findViewById(R.id.nav_menu_summaries));
        Lists.retryAfterANextPageFailed(standIn, main.findViewById(R.id.recyclerview));
    }

    /** The system recreates the screen in a new process, where no screen has set its static data. */
    @Test
    public void recreatedWithoutItsSummaryTheScreenCloses() {
        // Clearing the static summary mimics a fresh process; create alone must make the screen
        // finish.
        ReflectionHelpers.setStaticField(SummaryActivity.class, "summary", null);
        assertTrue(Robolectric.buildActivity(SummaryActivity.class).create(new Bundle()).get().isFinishing());
    }
}
