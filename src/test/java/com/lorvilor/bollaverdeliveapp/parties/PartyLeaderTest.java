/*
 * Exercises the leader's screen: the follower list, the party sheet at the bottom, and the action
 * sheet that opens when a follower row is tapped. Each action is checked as a sequence: tap,
 * answer its dialogs with confirm(), then wait until the row's marks or the list change and read
 * the character or party that the StandIn rule holds. Rows are addressed by position, so
 * followers() waits until every adapter item is laid out. This only holds because the tall screen
 * qualifier fits all four rows. Static helpers here are also used by PartyFollowerTest.
 */
package com.lorvilor.bollaverdeliveapp.parties;

import static com.lorvilor.bollaverdeliveapp.StandIn.confirm;
import static com.lorvilor.bollaverdeliveapp.StandIn.message;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.PartyLeaderActivity;
import com.lorvilor.bollaverdeliveapp.fragments.LeaderBackgroundFragment;
import com.lorvilor.bollaverdeliveapp.fragments.LeaderPartyFragment;
import com.lorvilor.bollaverdeliveapp.model.PlayerCharacter;
import com.lorvilor.bollaverdeliveapp.utils.AwsomeTextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // the four followers' rows fit above the party sheet
public class PartyLeaderTest {
    @Rule public StandIn standIn = new StandIn();

    /**
     * Action ids in the column order of the enabled table in actionsFollowFollowerFlags: admit,
     * bonus, exclude, heir, reject.
     */
    static final int[] ACTIONS = {R.id.constraintLayout_admit, R.id.constraintLayout_bonus, R.id.constraintLayout_exclude,
            R.id.constraintLayout_heir, R.id.constraintLayout_reject};

    /** The visible texts under a view, in order (icons left out). */
    static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE stops the walk for its whole subtree, so a visible child
        // inside a GONE layout is never listed.
        if (view.getVisibility() != View.VISIBLE) return out;
        // AwsomeTextView is skipped because it draws icons; blank texts are dropped and the rest
        // trimmed, so "  3 " is added as "3".
        if (view instanceof TextView && !(view instanceof AwsomeTextView) && ((TextView) view).getText().toString().trim().length() > 0)
            out.add(((TextView) view).getText().toString().trim());
        // Children are visited in index order after their parent, which gives the top-to-bottom
        // order the expected lists are written in.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    static RecyclerView followers(PartyLeaderActivity activity) {
        RecyclerView list = activity.findViewById(R.id.party_leader_followers_list);
        // The adapter is set asynchronously. Until each item has a row, getChildAt(row) might not
        // match item positions.
        StandIn.until(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /** Taps a follower's row and an action of its sheet. */
    static void act(RecyclerView list, int row, int action) {
        list.getChildAt(row).performClick();
        // The action sheet is read through LeaderPartyFragment's static bottomSheetDialog, so that
        // field must refer to the sheet opened by this tap.
        assertTrue(LeaderPartyFragment.bottomSheetDialog.isShowing());
        LeaderPartyFragment.bottomSheetDialog.findViewById(action).performClick();
    }

    /**
     * Tells whether a row's mark view, such as waiting, heir or assigned, is VISIBLE.
     */
    static boolean shown(RecyclerView list, int row, int mark) {
        return list.getChildAt(row).findViewById(mark).getVisibility() == View.VISIBLE;
    }

    @Test
    public void leadParty() throws Exception {
        Intent intent = PartySelectionTest.partyItem(standIn, 1001, "Lady Elara");
        assertEquals(PartyLeaderActivity.class.getName(), intent.getComponent().getClassName());
        PartyLeaderActivity activity = Robolectric.buildActivity(PartyLeaderActivity.class, intent).setup().get();
        RecyclerView list = followers(activity);
        // The sheet fills in after the party loads; "1/3" appears only then, so the full
        // comparison below does not race the load.
        StandIn.until(() -> texts(activity.findViewById(R.id.included_bottom_sheet), new ArrayList<>()).contains("1/3"));
        assertEquals(List.of("Una compagnia di cavalieri erranti al servizio del Casato del Grifone.", "Eredi", "1/2", "Ruggero Saldamano",
                        "Seguaci", "3", "Seguaci all'ultimo live", "2", "Rendita", "120 monete", "Patrocini", "1/3", "Nives Corvina"),
                texts(activity.findViewById(R.id.included_bottom_sheet), new ArrayList<>()));
        assertEquals(List.of("Tobia Lesto", "Ilaria dei Pozzi", "Ruggero Saldamano", "Nives Corvina"), names(list));
        assertTrue(shown(list, 0, R.id.party_follower_waiting) && shown(list, 2, R.id.party_follower_heir) && shown(list, 3, R.id.party_follower_assigned));
        // The background fragment is found by type among the activity's fragments, and only its
        // own view's texts are compared.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof LeaderBackgroundFragment)
                assertEquals(List.of("Compagnia del Grifone", "Fondata dopo la battaglia di Valfonda, la compagnia protegge i passi di montagna."),
                        texts(f.getView(), new ArrayList<>()));

        // Admitting the waiting follower in row 0 first shows leader_admit_dialog, which must be
        // confirmed before anything is sent.
        act(list, 0, R.id.constraintLayout_admit);
        assertEquals(activity.getString(R.string.leader_admit_dialog), message());
        confirm();
        // The rows are fetched again on each check, because the list is refreshed after the
        // action.
        StandIn.until(() -> !shown(followers(activity), 0, R.id.party_follower_waiting));
        // Once admitted, character 2101 carries party code 3001.
        assertEquals(3001, standIn.character(2101).get("Cod_gruppo").getAsInt());

        act(followers(activity), 1, R.id.constraintLayout_bonus);
        confirm();
        StandIn.until(() -> shown(followers(activity), 1, R.id.party_follower_assigned));
        // Confirming the bonus for row 1 raises character 2102's PX_Tot to 1550 and shows that
        // row's assigned mark.
        assertEquals(1550, standIn.character(2102).get("PX_Tot").getAsInt());

        act(followers(activity), 1, R.id.constraintLayout_heir);
        confirm();
        StandIn.until(() -> shown(followers(activity), 1, R.id.party_follower_heir));

        // Excluding row 3 first asks for a claim. The padded text " Diserzione " checks that the
        // reason is stored trimmed.
        act(followers(activity), 3, R.id.constraintLayout_exclude);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_input)).setText(" Diserzione ");
        // The first confirm sends the claim; the exclusion's own leader_exclude_dialog follows and
        // is confirmed next.
        confirm();
        assertEquals(activity.getString(R.string.leader_exclude_dialog), message());
        confirm();
        StandIn.until(() -> followers(activity).getChildCount() == 3);
        assertEquals(List.of("Tobia Lesto", "Ilaria dei Pozzi", "Ruggero Saldamano"), names(list));
        // The party's claims now hold one entry, for character 2104 (row 3), with the trimmed
        // reason.
        assertEquals("[{\"Cod_PG\":2104,\"claim\":\"Diserzione\"}]", standIn.state(s -> s.getAsJsonArray("parties").get(0).getAsJsonObject().get("claims").toString()));
        // With row 1 named heir, the sheet's heirs count goes from "1/2" to "2/2".
        StandIn.until(() -> texts(activity.findViewById(R.id.included_bottom_sheet), new ArrayList<>()).contains("2/2"));
    }

    /**
     * Reads each laid-out row's name, in the same row order that act and shown index into.
     */
    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(StandIn.text(list.getChildAt(i), R.id.party_follower_name));
        return out;
    }

    @Test
    public void actionsFollowFollowerFlags() throws Exception {
        // Character 2002 is set as source and party directly, so the test does not go through the
        // sign-in menu flow.
        PlayerCharacter leader = PartySelectionTest.character(standIn, 1001, "2002");
        PartyLeaderActivity.setPartySource(leader);
        PartyLeaderActivity.setParty(leader.getParty());
        PartyLeaderActivity activity = Robolectric.buildActivity(PartyLeaderActivity.class, new Intent()).setup().get();
        RecyclerView list = followers(activity);
        // admit, bonus, exclude, heir, reject for: waiting, member at the last live, heir, XP assigned
        boolean[][] enabled = {{true, false, false, false, true}, {false, true, true, true, false},
                {false, false, true, false, false}, {false, false, true, true, false}};
        // Opens each row's sheet in turn and compares all five buttons with that row's line of the
        // table.
        for (int row = 0; row < 4; row++) {
            list.getChildAt(row).performClick();
            for (int a = 0; a < 5; a++)
                assertEquals(names(list).get(row) + " action " + a, enabled[row][a],
                        LeaderPartyFragment.bottomSheetDialog.findViewById(ACTIONS[a]).isEnabled());
            // The sheet is dismissed before the next row is tapped, so each check reads a fresh
            // sheet.
            LeaderPartyFragment.bottomSheetDialog.dismiss();
        }

        act(list, 1, R.id.constraintLayout_exclude);
        confirm();
        // Excluding without typing a claim must show leader_exclude_required_claim and send
        // nothing.
        assertEquals(activity.getString(R.string.leader_exclude_required_claim), message());
        // Character 2102 still has party code 3001, showing the refused exclusion left the member
        // in place.
        assertEquals(3001, standIn.character(2102).get("Cod_gruppo").getAsInt());

        // Rejecting the waiting follower in row 0 shows leader_reject_dialog, then drops the row.
        act(list, 0, R.id.constraintLayout_reject);
        assertEquals(activity.getString(R.string.leader_reject_dialog), message());
        confirm();
        StandIn.until(() -> followers(activity).getChildCount() == 3);
        assertEquals("0", standIn.character(2101).get("Attesa").getAsString());
        // After the rejection, 2101 has Attesa "0" and Cod_gruppo 1.
        assertEquals(1, standIn.character(2101).get("Cod_gruppo").getAsInt());
    }

    @Test
    public void offlineWithoutAStoredListTheScreenTells() throws Exception {
        PlayerCharacter leader = PartySelectionTest.character(standIn, 1001, "2002");
        PartyLeaderActivity.setPartySource(leader);
        PartyLeaderActivity.setParty(leader.getParty());
        // With no active network the screen has no stored list to fall back on, so it must report
        // that it cannot download.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(PartyLeaderActivity.class, new Intent()).setup();
        // Runs the main looper's posted work so the message dialog has been shown before message()
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nessuna connessione a internet: impossibile scaricare i dati aggiornati.", message());
    }

    /** The system recreates the screen in a new process, where no screen has set its static data. */
    @Test
    public void recreatedWithoutItsCharacterTheScreenCloses() {
        // With partySource null, the recreated screen must finish rather than load a party.
        ReflectionHelpers.setStaticField(PartyLeaderActivity.class, "partySource", null);
        assertTrue(Robolectric.buildActivity(PartyLeaderActivity.class).create(new Bundle()).get().isFinishing());
    }
}
