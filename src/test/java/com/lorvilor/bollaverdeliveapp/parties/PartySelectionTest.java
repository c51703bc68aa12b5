/*
 * Covers the party selection screen and provides the shared entry point partyItem. partyItem signs
 * a user in, picks a character in the drawer, and taps its party item in the menu. Which screen
 * that intent opens depends on the character, so the other test classes rely on it. The tests send
 * a join request and then check three places: the server state, the stored character list, and the
 * recreated screen. Two failure paths are also tested, going offline and an answer that is not a
 * character, and in both the request must leave Attesa and the stored character unchanged.
 */
package com.lorvilor.bollaverdeliveapp.parties;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.PartySelectionActivity;
import com.lorvilor.bollaverdeliveapp.fragments.CharacterMenuFragment;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PartySelectionTest {
    @Rule public StandIn standIn = new StandIn();

    /** The user signed in, the app started, the drawer's character and its menu's item 5 tapped: the intent started. */
    static Intent partyItem(StandIn standIn, int user, String name) {
        // MainActivity is built from the intent standIn.loaded(user) returns, as the app would
        // open it after signing in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, standIn.loaded(user)).setup().get();
        RecyclerView rows = StandIn.laidOut(main.findViewById(R.id.nav_recycler));
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(R.id.nav_char_name);
            // Only the drawer row whose name matches is clicked. If no row matches, nothing is
            // tapped and the wait for a menu character below does not succeed.
            if (label != null && label.getText().toString().equals(name)) rows.getChildAt(i).findViewById(R.id.nav_char_container).performClick();
        }
        // Lets 300 ms of delayed work run, so the fragment opened by the drawer click is in the
        // container before it is looked up.
        StandIn.later(300);
        CharacterMenuFragment menu = (CharacterMenuFragment) main.getFragmentManager().findFragmentById(R.id.main_fragment_container);
        StandIn.until(() -> menu.character != null);
        GridView grid = menu.getView().findViewById(R.id.charmenu_grid_view);
        // Item 5 is clicked with a view from the grid's own adapter, the way a tap would reach the
        // click listener.
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        // The menu's click starts the party screen from MainActivity, so its next started intent
        // is the one returned.
        return shadowOf(main).getNextStartedActivity();
    }

    static ExpandableListView parties(PartySelectionActivity activity) {
        ExpandableListView list = activity.findViewById(R.id.party_parties_list);
        // Three rows means the three party groups are shown, all collapsed.
        StandIn.until(() -> list.getExpandableListAdapter() != null && list.getChildCount() == 3);
        return list;
    }

    @Test
    public void joinParty() throws Exception {
        Intent intent = partyItem(standIn, 1001, "Aldric il Grigio");
        assertEquals(PartySelectionActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PartySelectionActivity> controller = Robolectric.buildActivity(PartySelectionActivity.class, intent).setup();
        ExpandableListView list = parties(controller.get());
        // The new-party button is GONE for this character.
        assertEquals(View.GONE, controller.get().findViewById(R.id.party_fab_newparty).getVisibility());
        // Expanding group 2 adds its one child directly after it, at index 3, which makes four
        // rows.
        list.expandGroup(2);
        StandIn.until(() -> list.getChildCount() == 4);
        View rose = list.getChildAt(3);
        assertEquals("Madonna Rosalba", StandIn.text(rose, R.id.party_item_leadername));
        assertTrue(StandIn.text(rose, R.id.party_item_description).startsWith("Cavalieri e dame"));

        // The request's confirmation names the party, "Ordine della Rosa", before anything is
        // sent.
        rose.findViewById(R.id.party_send_request).performClick();
        assertTrue(StandIn.message().contains("Ordine della Rosa"));
        StandIn.confirm();
        StandIn.until(() -> StandIn.message().startsWith("La tua richiesta è stata inviata"));
        // The server now records party 3003 as the party character 2001 is waiting for.
        assertEquals("3003", standIn.state(s -> s.getAsJsonArray("characters").get(0).getAsJsonObject().get("Attesa").getAsString()));
        // The stored list is a JSON object whose value under "2001" is itself a JSON string, so it
        // is parsed twice to read Attesa.
        assertEquals("3003", new JSONObject(new JSONObject(standIn.store().getParameter("jsonCharactersList")).getString("2001")).getString("Attesa"));

        // Confirming the success message recreates the screen, so the list is fetched again from
        // the same controller.
        StandIn.confirm(); // recreates the screen
        ExpandableListView again = parties(controller.get());
        // After the reload only group 2, the requested party, shows the waiting mark.
        assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.party_group_wait).getVisibility());
        assertEquals(View.VISIBLE, again.getChildAt(2).findViewById(R.id.party_group_wait).getVisibility());
        again.expandGroup(0);
        StandIn.until(() -> again.getChildCount() == 4);
        // Expanding group 0 puts its child at index 1. While a request is pending, its request
        // button is disabled.
        assertFalse(again.getChildAt(1).findViewById(R.id.party_send_request).isEnabled());
    }

    @Test
    public void requestOffline() throws Exception {
        // The current character is set directly, without the menu flow.
        PartySelectionActivity.setCurrentCharacter(character(standIn, 1001, "2001"));
        PartySelectionActivity activity = Robolectric.buildActivity(PartySelectionActivity.class, new Intent()).setup().get();
        ExpandableListView list = parties(activity);
        list.expandGroup(0);
        StandIn.until(() -> list.getChildCount() == 4);
        // The network is removed after the list has loaded, so only the request itself goes
        // offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.getChildAt(1).findViewById(R.id.party_send_request).performClick();
        StandIn.confirm();
        // No ProgressDialog may stay showing after the failed request.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("progress left on screen", d instanceof android.app.ProgressDialog && d.isShowing());
        // The server state still has Attesa "0", so no request was recorded.
        assertEquals("0", standIn.state(s -> s.getAsJsonArray("characters").get(0).getAsJsonObject().get("Attesa").getAsString()));
    }

    @Test
    public void anAnswerThatIsNoCharacterOffersARetryAlone() throws Exception {
        PartySelectionActivity.setCurrentCharacter(character(standIn, 1001, "2001"));
        // Points the request at the parties list for character 2001, so the answer is not a
        // character.
        standIn.store().updateParameter("partyRequestUrl", standIn.store().getParameter("listPartiesUrl") + "2001"); // the parties list
        PartySelectionActivity activity = Robolectric.buildActivity(PartySelectionActivity.class, new Intent()).setup().get();
        ExpandableListView list = parties(activity);
        list.expandGroup(0);
        StandIn.until(() -> list.getChildCount() == 4);
        list.getChildAt(1).findViewById(R.id.party_send_request).performClick();
        StandIn.confirm();
        // Lets the failed call finish before the retry message is read.
        StandIn.settle();
        assertEquals(activity.getString(R.string.connection_message_noconn), StandIn.message());
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("confirmation beside the retry", d.isShowing() && d != ShadowDialog.getLatestDialog());
        assertEquals("0", standIn.store().getParameter("jsonCharacter")); // not kept for the skill lists, which read it
    }

    /** The user signed in and the app started (LoadingActivity's loads): a character as the stored list holds it. */
    static PlayerCharacter character(StandIn standIn, int user, String code) throws Exception {
        // loaded is called for its effect of filling the store with the user's characters; its
        // return value is not used here.
        standIn.loaded(user);
        // Each entry of jsonCharactersList is a JSON string, so Gson parses the text stored under
        // the code into a PlayerCharacter.
        return new Gson().fromJson(new JSONObject(standIn.store().getParameter("jsonCharactersList")).getString(code), PlayerCharacter.class);
    }

    /** The system recreates the screen in a new process, where no screen has set its static data. */
    @Test
    public void recreatedWithoutItsCharacterTheScreenCloses() {
        // With currentCharacter null, as in a new process, the restored screen must finish.
        ReflectionHelpers.setStaticField(PartySelectionActivity.class, "currentCharacter", null);
        assertTrue(Robolectric.buildActivity(PartySelectionActivity.class).create(new Bundle()).get().isFinishing());
    }
}
