/*
 * Tests the messages screen, which the main screen's messages tile starts as its own activity. It
 * checks the first rows, a tapped message shown in a dialog and marked read on the server, and
 * paging through a failed retry. It also covers the empty state and rebuilding the list on resume,
 * both online and offline. The open helpers tap the tile and then build the next started activity,
 * so each test starts from the main screen of a chosen user.
 */
package com.lorvilor.bollaverdeliveapp.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.MessagesActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The messages tile lists the user's messages; a tapped one is shown and marked read on the server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Rule
    public StandIn standIn = new StandIn();

    private ActivityController<MessagesActivity> open() {
        return open(1001);
    }

    /**
     * User 1001 has messages in the server's state; 1003 has none, which
     * aUserWithoutMessagesIsToldSo relies on.
     */
    private ActivityController<MessagesActivity> open(int user) {
        MainActivity main = standIn.main(user);
        main.findViewById(R.id.main_messages).performClick();
        return Robolectric.buildActivity(MessagesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void aTappedMessageIsShownAndMarkedRead() {
        MessagesActivity screen = open().get();
        RecyclerView list = Lists.list(screen.findViewById(R.id.recyclerview), 3);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Conferma iscrizione a La Notte dei Lupi", StandIn.text(row, R.id.message_list_subject));
        assertEquals("Sistema", StandIn.text(row, R.id.message_list_sender));
        // An unread message shows the closed-envelope glyph; after the tap it must turn into the
        // open one.
        assertEquals(screen.getString(R.string.fa_envelope), StandIn.text(row, R.id.message_list_readed));

        row.findViewById(R.id.list_container).performClick();
        assertEquals("La tua iscrizione è confermata.", StandIn.message().trim());
        // The glyph is waited for, since it changes only after the asynchronous mark-read call has
        // been answered.
        StandIn.until(() -> StandIn.text(row, R.id.message_list_readed).equals(screen.getString(R.string.fa_envelope_open_o)));
        // The server's own state is read, to prove that the read flag reached the server and not
        // just the row.
        assertEquals(true, standIn.state(s -> s.getAsJsonArray("messages").get(0).getAsJsonObject().get("isReaded").getAsBoolean()));
    }

    @Test
    public void aRetryAfterAFailedNextPageShowsEachMessageOnce() throws Exception {
        Lists.grow(standIn, "messages", "Progressivo", 40);
        Lists.retryAfterANextPageFailed(standIn, open().get().findViewById(R.id.recyclerview));
    }

    @Test
    public void aUserWithoutMessagesIsToldSo() {
        MessagesActivity screen = open(1003).get();
        // settle lets the empty answer arrive before the no-items view is checked.
        StandIn.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_noitems).getVisibility());
    }

    @Test
    public void comingBackRebuildsTheListOnlineAndOffline() {
        ActivityController<MessagesActivity> screen = open();
        RecyclerView list = Lists.list(screen.get().findViewById(R.id.recyclerview), 3);
        // The first adapter is kept, so the new adapter set on resume can be told apart by
        // identity.
        RecyclerView.Adapter<?> first = list.getAdapter();
        // the user comes back later, when the next page that the short list asked for has been answered (empty)
        StandIn.settle();
        // Pausing and resuming rebuilds the list; until then waits for the adapter that replaces
        // the first one.
        screen.pause().resume();
        StandIn.until(() -> list.getAdapter() != first);
        assertEquals(3, Lists.list(list, 3).getAdapter().getItemCount());

        // offline the page cached by the last load is shown, with one message
        Lists.offline();
        // With no active network, the resume shows the page cached by the last load and a single
        // no-connection message.
        screen.pause().resume();
        assertEquals(3, Lists.list(list, 3).getAdapter().getItemCount());
        assertEquals("Richiesta di Luca", StandIn.text(list.getChildAt(1), R.id.message_list_subject));
        assertEquals(1, Lists.shown(screen.get().getString(R.string.login_noconnection_download)));
    }
}
