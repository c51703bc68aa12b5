/*
 * Tests of MainActivity once the user is signed in. They cover the drawer's header and characters,
 * the update note, device registration, the home tiles, the map entry, pull-to-refresh and the
 * notice shown when ManagerEnabled is off. Each test edits the server state through standIn.state
 * before or after starting the activity, then checks the screen or the state. Asynchronous work is
 * awaited with StandIn.until or settle before asserting.
 */
package com.lorvilor.bollaverdeliveapp.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.MapActivity;
import com.lorvilor.bollaverdeliveapp.activities.MessagesActivity;
import com.lorvilor.bollaverdeliveapp.fragments.CharacterMenuFragment;
import com.lorvilor.bollaverdeliveapp.fragments.EventListFragment;
import com.lorvilor.bollaverdeliveapp.fragments.NewsFragment;
import com.lorvilor.bollaverdeliveapp.fragments.RumorsFragment;
import com.bollaverdelive.bvlmap.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home and drawer (tiles, header, characters, refresh, device registration, update notes, ManagerEnabled), map. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Each test reaches the server state, the parameter store and a signed-in MainActivity through
     * this rule.
     */
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void signedInHomeShowsTheNotesTheDrawerAndRegistersTheDevice() throws Exception {
        // Set before the activity starts, because registration reads the token that Firebase has
        // stored.
        Home.fcmToken("fcm-1001");
        MainActivity main = standIn.main(1001);
        assertEquals("Ora puoi fondare un gruppo e gestirne i seguaci dall'app.", StandIn.message().trim()); // the loader's update note

        RecyclerView drawer = Home.drawer(main);
        assertEquals("1001 - Marco Rossi", StandIn.text(drawer.getChildAt(0), R.id.nav_user_name));
        assertEquals("marco.rossi@example.org", StandIn.text(drawer.getChildAt(0), R.id.nav_user_mail));
        List<String> characters = new ArrayList<>();
        // Starts at 1 to skip the header, so the list holds only the character names in row order.
        for (int i = 1; i < drawer.getChildCount(); i++) characters.add(StandIn.text(drawer.getChildAt(i), R.id.nav_char_name));
        assertEquals(Arrays.asList("Aldric il Grigio", "Lady Elara", "Brom Piediveloci", "Sveva la Caduta"), characters);

        // Registration finishes after the screen is up, so the test polls the server state until
        // exactly one device exists.
        StandIn.until(() -> standIn.state(s -> s.getAsJsonArray("devices").size()) == 1);
        JsonObject device = standIn.state(s -> s.getAsJsonArray("devices").get(0).getAsJsonObject());
        assertEquals("fcm-1001", device.get("deviceId").getAsString());
        assertEquals("Android", device.get("deviceType").getAsString());
        assertEquals("2.2.6", device.get("appVersion").getAsString());
        // The device is tied to the signed-in user's code, the same 1001 passed to main.
        assertEquals(1001, device.get("Cod_BV").getAsInt());
    }

    @Test
    public void tilesOpenNewsEventsRumorsMessagesAndTheMapItsStandIn() {
        MainActivity main = standIn.main(1001);
        int[] tiles = {R.id.main_news, R.id.main_events, R.id.main_rumors};
        Class<?>[] screens = {NewsFragment.class, EventListFragment.class, RumorsFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            // Each tile is looked up in the fragment that is current now, because the previous
            // pass has just popped back to the tiles.
            StandIn.tap(main.getFragmentManager().findFragmentById(R.id.main_fragment_container).getView().findViewById(tiles[i]));
            assertEquals(screens[i], main.getFragmentManager().findFragmentById(R.id.main_fragment_container).getClass());
            main.onBackPressed(); // back to the tiles
            // Gives the pop time to finish before the next pass looks up the container's fragment
            // again.
            StandIn.later(300);
        }
        // Messages is a separate activity, not a fragment, so the check is on the started intent.
        main.findViewById(R.id.main_messages).performClick();
        assertEquals(MessagesActivity.class.getName(), Home.next(main).getComponent().getClassName());

        // MapEnabled is 1, so the map preview shows and opens the map
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_map_container).getVisibility());
        main.findViewById(R.id.main_map_preview).performClick();
        Intent mapIntent = Home.next(main);
        assertEquals(MapActivity.class.getName(), mapIntent.getComponent().getClassName());
        // MapActivity is run from the exact intent MainActivity started, and what it starts next
        // is UnityPlayerActivity.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        assertEquals(UnityPlayerActivity.class.getName(), Home.next(map).getComponent().getClassName());
    }

    @Test
    public void aPullReloadsTheBaseInfoAndACharacterOpensItsMenu() {
        MainActivity main = standIn.main(1001);
        // The lambda changes only the server side. It returns null because state takes a function,
        // and the screen shows nothing until the refresh.
        standIn.state(s -> { // the profile's new e-mail and a character renamed by the staff
            s.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("Mail", "marco@nuovo.example");
            s.getAsJsonArray("characters").get(0).getAsJsonObject().addProperty("Nome_PG", "Aldric il Bianco");
            return null;
        });
        main.onRefresh(); // the pull: SwipeRefreshLayout calls it when its spinner's animation ends, which Robolectric never draws
        // The header is polled because the refreshed base info arrives asynchronously.
        StandIn.until(() -> StandIn.text(Home.header(main), R.id.nav_user_mail).equals("marco@nuovo.example"));
        // Row 1 is the first character, the one renamed above.
        assertEquals("Aldric il Bianco", StandIn.text(Home.drawer(main).getChildAt(1), R.id.nav_char_name));

        // Row 2 is the second character.
        StandIn.tap(Home.drawer(main).getChildAt(2).findViewById(R.id.nav_char_container)); // Lady Elara
        Fragment menu = main.getFragmentManager().findFragmentById(R.id.main_fragment_container);
        assertTrue(menu instanceof CharacterMenuFragment);
        // The fragment gets the character's code as a string argument.
        assertEquals("2002", menu.getArguments().getString("character"));
    }

    @Test
    public void managerDisabledShowsTheNoticeAndOnlyTheHeader() {
        standIn.state(s -> {
            // The code indexes the params array by position: entry 0 is ManagerEnabled and entry 5
            // is MapEnabled.
            s.getAsJsonArray("params").get(0).getAsJsonObject().addProperty("Valore", "0"); // ManagerEnabled
            s.getAsJsonArray("params").remove(5); // MapEnabled missing: the map preview hides
            // With the update note marked as seen, the first message shown is the ManagerEnabled
            // notice.
            s.getAsJsonArray("users").get(0).getAsJsonObject().addProperty("updatesSeen", true);
            return null;
        });
        MainActivity main = standIn.main(1001);
        String notice = main.getString(R.string.manager_not_enabled);
        assertEquals(notice, StandIn.message().trim());
        Home.dialog().dismiss();
        // Only the header row is left: with the manager off, no character rows are built.
        assertEquals(1, Home.drawer(main).getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.main_map_container).getVisibility());

        StandIn.tap(Home.header(main).findViewById(R.id.nav_icon_createpg));
        assertEquals(notice, StandIn.message().trim());
        // The create-character icon shows the same notice again and starts nothing.
        assertNull(Home.next(main));
    }

    @Test
    public void aPullAnsweredWithNoBaseInfoKeepsTheStoredOneAndStops() {
        MainActivity main = standIn.main(1001);
        String stored = standIn.store().getParameter("jsonBaseInfo");
        // Pointing baseInfoUrl at the loader's address makes the refresh receive a body that does
        // not parse as base info.
        standIn.store().updateParameter("baseInfoUrl", standIn.store().getParameter("loaderUrl")); // an answer that is no base info
        SwipeRefreshLayout pull = main.findViewById(R.id.swipe_container);
        // The spinner is set by hand, so the test can show that onRefresh turns it off even when
        // the answer is unusable.
        pull.setRefreshing(true);
        main.onRefresh();
        StandIn.settle();
        assertFalse(pull.isRefreshing());
        assertEquals(stored, standIn.store().getParameter("jsonBaseInfo"));
    }
}
