package com.lorvilor.bollaverdeliveapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

/** J10: the bell's unread mark, the list (pages of 15, marked read), a tap shows the note, a long press asks to delete. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theBellShowsTheUnreadMarkAndTheListPagesOnScroll() {
        standIn.state(s -> { // 20 notifications for 1001: two unread
            JsonArray all = s.getAsJsonArray("notifications");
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
        StandIn.until(() -> mark.getVisibility() == View.VISIBLE);

        Home.bell(main).performClick();
        RecyclerView list = list(main);
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 15);
        assertEquals("Nuovo evento: La Notte dei Lupi", StandIn.text(list.getChildAt(0), R.id.notification_list_title));
        StandIn.until(() -> standIn.state(s -> {
            for (JsonElement n : s.getAsJsonArray("notifications")) if (!n.getAsJsonObject().get("isReaded").getAsBoolean()) return false;
            return true;
        }));
        list.scrollBy(0, 3000);
        StandIn.until(() -> list.getAdapter().getItemCount() == 20);

        Home.bell(main).performClick(); // on the list: back, and the mark is asked again
        StandIn.until(() -> mark.getVisibility() == View.GONE);
    }

    @Test
    public void aTapShowsTheNoteALongPressAsksBeforeDeleting() {
        MainActivity main = standIn.main(1001);
        Home.bell(main).performClick();
        RecyclerView list = list(main);
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        StandIn.laidOut(list).getChildAt(0).findViewById(R.id.list_container).performClick();
        assertEquals("Le iscrizioni sono aperte.", StandIn.message().trim());
        Home.dialog().dismiss();

        View row = list.getChildAt(1).findViewById(R.id.list_container);
        row.performLongClick();
        assertEquals("Vuoi eliminare il messaggio selezionato?", StandIn.message().trim());
        assertEquals(ContextCompat.getColor(main, R.color.lightRed), ((ColorDrawable) row.getBackground()).getColor());
        StandIn.press(DialogInterface.BUTTON_NEGATIVE); // Annulla
        assertEquals(0, ((ColorDrawable) row.getBackground()).getColor());
        row.performLongClick();
        StandIn.press(DialogInterface.BUTTON_POSITIVE); // Elimina
        assertEquals("Elemento eliminato", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheStoredListShowsWithTheNotice() {
        MainActivity online = standIn.main(1001);
        Home.bell(online).performClick(); // stores the first page
        StandIn.until(() -> !standIn.store().getParameter("jsonNotifications").equals("0"));

        shadowOf((ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.later(100);
        Home.bell(main).performClick();
        StandIn.later(100);
        assertEquals(main.getString(R.string.login_noconnection_download), StandIn.message().trim());
        assertEquals(3, list(main).getAdapter().getItemCount());
    }

    private static RecyclerView list(MainActivity main) {
        StandIn.later(100);
        Fragment top = main.getFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(top instanceof NotificationsFragment);
        return StandIn.laidOut(top.getView().findViewById(R.id.recyclerview));
    }
}
