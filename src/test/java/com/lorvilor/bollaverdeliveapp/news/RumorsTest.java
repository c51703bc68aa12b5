/*
 * Tests the rumors tile and the RumorActivity it opens. The unread glyph turns to read in the list
 * on tap, the screen loads the rumor's text, and the server adds the rumor to the first user's
 * readRumors. Other tests page through a failed retry and close a screen recreated without its
 * static rumor id. One more loads a rumor whose answer arrives while its screen is stopped.
 */
package com.lorvilor.bollaverdeliveapp.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonPrimitive;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.RumorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The rumors tile lists the rumors; a tapped one is marked read in the list and opens with its text. */
@RunWith(RobolectricTestRunner.class)
public class RumorsTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aTappedRumorIsMarkedReadAndShown() {
        MainActivity main = standIn.main(1001);
        StandIn.tap(main.findViewById(R.id.main_rumors));
        RecyclerView list = Lists.list(main.findViewById(R.id.recyclerview), 3);
        View row = list.getChildAt(0);
        assertEquals("Lupi alle porte di Torrechiara", StandIn.text(row, R.id.rumor_list_title));
        assertEquals(main.getString(R.string.fa_commenting), StandIn.text(row, R.id.rumor_list_readed));

        row.findViewById(R.id.list_container).performClick();
        // The row changes at once on the tap, before the detail screen is even built.
        assertEquals(main.getString(R.string.fa_commenting_o), StandIn.text(row, R.id.rumor_list_readed));
        // The dispatcher count is read before the screen is built and passed to close at the end,
        // which compares against it.
        long dispatchers = StandIn.dispatchers();
        ActivityController<RumorActivity> screen = Robolectric.buildActivity(RumorActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RumorActivity rumor = screen.get();
        assertEquals("Lupi alle porte di Torrechiara", rumor.getSupportActionBar().getTitle().toString());
        // The body loads asynchronously, and the progress bar going away marks when it is done.
        StandIn.until(() -> rumor.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("Si dice che un branco di lupi neri sia stato visto vicino al castello.", StandIn.text(rumor.getWindow().getDecorView(), R.id.rumor_body).trim());
        // The server must have added the tapped rumor's code, 3, to the first user's readRumors.
        assertTrue(standIn.state(s -> s.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("readRumors").contains(new JsonPrimitive(3))));
        StandIn.close(screen, dispatchers);
    }

    @Test
    public void aRetryAfterAFailedNextPageShowsEachRumorOnce() throws Exception {
        Lists.grow(standIn, "rumors", "Cod_rumor", 40);
        MainActivity main = standIn.main(1001);
        StandIn.tap(main.findViewById(R.id.main_rumors));
        Lists.retryAfterANextPageFailed(standIn, main.findViewById(R.id.recyclerview));
    }

    /** The system recreates the screen in a new process, where no screen has set its static data. */
    @Test
    public void recreatedWithoutItsRumorTheScreenCloses() {
        ReflectionHelpers.setStaticField(RumorActivity.class, "contentId", null);
        assertTrue(Robolectric.buildActivity(RumorActivity.class).create(new Bundle()).get().isFinishing());
    }

    @Test
    public void aRumorThatComesWhileTheAppIsAwayIsShown() {
        standIn.signIn(1001);
        // The screen is built without an intent, so its id and title are set statically first.
        RumorActivity.setRumorArgs("3", "Lupi alle porte di Torrechiara");
        ActivityController<RumorActivity> rumor;
        synchronized (standIn.server) { // the text comes after the user has left the app
            rumor = Robolectric.buildActivity(RumorActivity.class).setup();
            rumor.pause().stop();
        }
        // On coming back, the text that arrived while the screen was stopped must show: the
        // progress bar is hidden and the body holds the rumor.
        rumor.restart().start().resume();
        StandIn.settle();
        assertEquals(View.GONE, rumor.get().findViewById(R.id.progress_bar).getVisibility());
        assertTrue(StandIn.text(rumor.get(), R.id.rumor_body).startsWith("Si dice che un branco di lupi neri"));
    }
}
