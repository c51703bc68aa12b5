/*
 * Tests of the notification list that opens from the toolbar bell. The server state is seeded,
 * MainActivity is started, and the bell is tapped. Each test then checks the unread mark, paging
 * in steps of 15, marking as read, showing a note, deleting after a long press, the stored list
 * when offline, and that pausing and resuming does not duplicate rows. The private helpers list
 * and longPress wait for the fragment to appear and send a real touch sequence.
 */
package com.lorvilor.bollaverdeliveapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.fragments.NotificationsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The bell's unread mark, the list (pages of 15, marked read), a tap shows the note, a long press asks to delete. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theBellShowsTheUnreadMarkAndTheListPagesOnScroll() {
        standIn.state(s -> { // 20 notifications for 1001: two unread
            JsonArray all = s.getAsJsonArray("notifications");
            // Indices 4 to 20 add 17 copies of the third notification, each with its own Cod_not
            // and text. With the three already there, that makes 20: one page of 15 and a second
            // page of 5.
            for (int i = 4; i <= 20; i++) {
                JsonObject n = all.get(2).getAsJsonObject().deepCopy();
                n.addProperty("Cod_not", i);
                n.addProperty("Notifica", "Avviso " + i);
                all.add(n);
            }
            return null;
        });
        MainActivity main = standIn.main(1001);
        View mark = Home.bell(main).findViewById(R.id.badge_alert);
        assertEquals(View.VISIBLE, mark.getVisibility());

        Home.bell(main).performClick();
        RecyclerView list = list(main);
        StandIn.settle(); // the list as the screen lays it out: the first page, and no second one before a scroll
        assertEquals(15, list.getAdapter().getItemCount());
        assertEquals("Nuovo evento: La Notte dei Lupi", StandIn.text(list.getChildAt(0), R.id.notification_list_title));
        // Returns false at the first notification still unread, so this passes only when every
        // stored notification is read.
        assertTrue(standIn.state(s -> { // the shown page has been marked read
            for (JsonElement n : s.getAsJsonArray("notifications")) if (!n.getAsJsonObject().get("isReaded").getAsBoolean()) return false;
            return true;
        }));
        // Scrolling past the end of the first page makes the list ask for the next one, so the
        // count becomes 15 + 5 = 20.
        list.scrollBy(0, 3000);
        StandIn.settle();
        assertEquals(20, list.getAdapter().getItemCount());

        // The bell on the list is Back: MainActivity asks the unread count again, then leaves the list through the
        // framework's Back (which Robolectric's ShadowActivity turns into finish(), so the pop itself is not checked).
        assertEquals(View.VISIBLE, mark.getVisibility()); // reading the list has not refreshed the mark yet
        Home.bell(main).performClick();
        StandIn.settle();
        // The mark clears only after the second bell tap has asked for the unread count again.
        assertEquals(View.GONE, mark.getVisibility());
    }

    @Test
    public void aTapShowsTheNoteALongPressAsksBeforeDeleting() {
        MainActivity main = standIn.main(1001);
        Home.bell(main).performClick();
        RecyclerView list = list(main);
        StandIn.settle();
        // A user with only the three seeded notifications gets a single short page.
        assertEquals(3, list.getAdapter().getItemCount());
        StandIn.laidOut(list).getChildAt(0).findViewById(R.id.list_container).performClick();
        assertEquals("Le iscrizioni sono aperte.", StandIn.message().trim());
        Home.dialog().dismiss();

        View row = list.getChildAt(1).findViewById(R.id.list_container);
        // A real touch sequence is used here, not performLongClick. It also delivers the up event
        // that could fire a click, and the message check below proves the note did not open too.
        longPress(row);
        assertEquals("Vuoi eliminare il messaggio selezionato?", StandIn.message().trim()); // and not the note over it
        // While the delete question is showing, the row is tinted lightRed.
        assertEquals(ContextCompat.getColor(main, R.color.lightRed), ((ColorDrawable) row.getBackground()).getColor());
        StandIn.press(DialogInterface.BUTTON_NEGATIVE); // Annulla
        // Cancelling puts the background back to colour 0, which is fully transparent.
        assertEquals(0, ((ColorDrawable) row.getBackground()).getColor());
        // The second time only the dialog matters, so a plain long click is enough.
        row.performLongClick();
        StandIn.press(DialogInterface.BUTTON_POSITIVE); // Elimina
        assertEquals("Elemento eliminato", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheStoredListShowsWithTheNotice() {
        MainActivity online = standIn.main(1001);
        Home.bell(online).performClick(); // stores the first page
        // The store holds "0" until a page has been saved, so the test waits for any other value.
        StandIn.until(() -> !standIn.store().getParameter("jsonNotifications").equals("0"));

        shadowOf((ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A second MainActivity is built without the signed-in intent, now with no active network,
        // so it must show the stored list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.later(100);
        Home.bell(main).performClick();
        StandIn.later(100);
        assertEquals(main.getString(R.string.login_noconnection_download), StandIn.message().trim());
        // The three rows are the page that the online activity stored.
        assertEquals(3, list(main).getAdapter().getItemCount());
    }

    @Test
    public void comingBackShowsEachNotificationOnce() {
        // The controller is kept so the same activity can be paused and resumed below.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, standIn.loaded(1001)).setup();
        StandIn.settle();
        Home.bell(screen.get()).performClick();
        RecyclerView list = list(screen.get());
        StandIn.settle();
        StandIn.laidOut(list); // the whole short list is shown: it asks for a next page, which is empty
        StandIn.settle();
        screen.pause().resume(); // the user leaves the app and comes back
        StandIn.settle();
        // Three rows after the resume means the reload replaced the rows instead of adding to
        // them.
        assertEquals(3, StandIn.laidOut(list).getAdapter().getItemCount());
    }

    /** A finger on the view: down, held past the long-press timeout, up. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Waiting the tap timeout plus the long-press timeout covers a view in a scrolling
        // container, where the press only begins after the tap timeout. The extra 100 ms is slack.
        StandIn.later(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        // Both events share the same down time and point (5, 5), so the view sees one gesture held
        // in place.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        StandIn.later(100);
    }

    private static RecyclerView list(MainActivity main) {
        // Lets the fragment transaction started by the bell tap run before the container is read.
        StandIn.later(100);
        Fragment top = main.getFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(top instanceof NotificationsFragment);
        return top.getView().findViewById(R.id.recyclerview);
    }

    @Test
    public void anEmptyCountBeforeTheToolbarIsReadyLeavesTheBellUnmarked() {
        // the count's answer is an empty body (the empty first page of a user without notifications)
        standIn.store().updateParameter("notificationsUrl", standIn.store().getParameter("notificationsUrl") + "1099/1/15?of=");
        MainActivity main = standIn.main(1001); // the answer is applied before the toolbar makes its menu
        StandIn.later(100);
        StandIn.settle();
        // The empty answer must leave the mark hidden, even though it was applied before the bell
        // existed.
        assertEquals(View.GONE, Home.bell(main).findViewById(R.id.badge_alert).getVisibility());
    }
}
