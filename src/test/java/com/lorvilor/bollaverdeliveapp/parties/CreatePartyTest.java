/*
 * Drives party creation under Robolectric, from the selection screen's new-party button through a
 * name dialog, a description screen and a background screen, then on to the leader screen. Each
 * screen is built from the intent its predecessor started, so every step runs on what the earlier
 * one handed over. Between clicks the tests read message() and answer dialogs with confirm().
 * Afterwards they check the party that standIn.state holds. Two more tests cover a creation answer
 * that is not a character, and steps recreated after the static data they read was cleared.
 */
package com.lorvilor.bollaverdeliveapp.parties;

import static com.lorvilor.bollaverdeliveapp.StandIn.confirm;
import static com.lorvilor.bollaverdeliveapp.StandIn.message;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.CreatePartyBackgroundActivity;
import com.lorvilor.bollaverdeliveapp.activities.CreatePartyDescriptionActivity;
import com.lorvilor.bollaverdeliveapp.activities.PartyLeaderActivity;
import com.lorvilor.bollaverdeliveapp.activities.PartySelectionActivity;

import jp.wasabeef.richeditor.RichEditor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CreatePartyTest {
    @Rule public StandIn standIn = new StandIn();

    /** Submits the rich editor's screen empty (the required message), then with the text. */
    static void submit(android.app.Activity screen, String html, String required) {
        // The first click is made while the editor is still empty, so the step's validation must
        // answer with the required message before any text is set.
        screen.findViewById(R.id.party_create_desc_submit).performClick();
        assertEquals(required, message());
        ((RichEditor) screen.findViewById(R.id.party_create_description)).setHtml(html);
        // This second click sends the HTML set just above. Callers read the next started intent or
        // wait for a message after it.
        screen.findViewById(R.id.party_create_desc_submit).performClick();
    }

    @Test
    public void foundParty() throws Exception {
        // User 1003 signs in and taps the menu item for this character. Here the started intent is
        // for PartySelectionActivity, which is built from it.
        PartySelectionActivity selection = Robolectric.buildActivity(PartySelectionActivity.class,
                PartySelectionTest.partyItem(standIn, 1003, "Corrado di Valfonda")).setup().get();
        // Waits for the three group rows, so the new-party button is clicked on a screen that has
        // finished loading.
        PartySelectionTest.parties(selection);
        selection.findViewById(R.id.party_fab_newparty).performClick();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name is still empty, so the positive button must show the required-name message and
        // leave the dialog open for the second try.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Inserire un nome per il gruppo", message());
        ((EditText) name.findViewById(R.id.create_party_name)).setText("Lega del Cervo");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With a name given, the selection screen finishes and starts the description step read on
        // the next line.
        assertTrue(selection.isFinishing());

        CreatePartyDescriptionActivity description = Robolectric.buildActivity(CreatePartyDescriptionActivity.class,
                shadowOf(selection).getNextStartedActivity()).setup().get();
        submit(description, "<p>Cacciatori del bosco</p>", "Inserisci una descrizione del gruppo.");
        // Answers the dialog left by the description's second click before the background step is
        // built from that screen's started intent.
        confirm();

        CreatePartyBackgroundActivity background = Robolectric.buildActivity(CreatePartyBackgroundActivity.class,
                shadowOf(description).getNextStartedActivity()).setup().get();
        submit(background, "<p>Nati nella foresta</p>", "Inserisci il background del gruppo.");
        // Creation completes asynchronously, so the test waits for the success message before
        // reading the server state.
        StandIn.until(() -> message().startsWith("Il tuo gruppo è stato creato"));
        // Index 3 is the entry after the three parties the list showed, which makes it the one
        // just created. deepCopy carries a copy out of the lambda, so the assertions below read a
        // fixed snapshot.
        JsonObject party = standIn.state(s -> s.getAsJsonArray("parties").get(3).getAsJsonObject().deepCopy());
        assertEquals("Lega del Cervo", party.get("Nome").getAsString());
        assertEquals("<p>Cacciatori del bosco</p>", party.get("Descrizione").getAsString());
        assertEquals("<p>Nati nella foresta</p>", party.get("Background").getAsString());
        // 2303 is the code of user 1003's character, the same code failedAnswer passes to
        // character(). The creator becomes the party's leader.
        assertEquals(2303, party.get("leader").getAsInt());

        // Closes the success dialog; the leader screen is then built from the intent the
        // background step started.
        confirm();
        PartyLeaderActivity leader = Robolectric.buildActivity(PartyLeaderActivity.class,
                shadowOf(background).getNextStartedActivity()).setup().get();
        // A new party starts with "0" followers; waiting for that text ensures the leader screen
        // has loaded its data.
        StandIn.until(() -> StandIn.text(leader, R.id.party_info_followers_value).equals("0"));
        assertEquals("Cacciatori del bosco", StandIn.text(leader, R.id.party_info_name).trim());
    }

    @Test
    public void failedAnswer() throws Exception {
        // an answer that is no character (the parties list) to the creation
        CreatePartyBackgroundActivity.setPartyData(PartySelectionTest.character(standIn, 1003, "2303"), "Lega del Cervo", "<p>Cacciatori</p>");
        // The creation address is pointed at the parties list for character 2303. The answer is
        // then a list and not a character, so the step has to treat it as a failed answer.
        standIn.store().updateParameter("createPartyUrl", standIn.store().getParameter("listPartiesUrl") + "2303");
        CreatePartyBackgroundActivity background = Robolectric.buildActivity(CreatePartyBackgroundActivity.class, new Intent()).setup().get();
        ((RichEditor) background.findViewById(R.id.party_create_description)).setHtml("<p>Nati nella foresta</p>");
        background.findViewById(R.id.party_create_desc_submit).performClick();
        // The latest dialog right after the click is the progress dialog. It is captured so the
        // next line can wait for a newer dialog to replace it.
        Dialog progress = ShadowDialog.getLatestDialog();
        StandIn.until(() -> ShadowDialog.getLatestDialog() != progress);
        // Once the answer has failed, the progress dialog must be closed, not left under the
        // retry.
        assertFalse(progress.isShowing());
        assertEquals(background.getString(R.string.connection_message_noconn), message());
        // Every other dialog shown during the test must be closed, so only the retry offer stays
        // on screen.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("created dialog beside the retry", d.isShowing() && d != ShadowDialog.getLatestDialog());
    }

    /** The system recreates the screen in a new process, where no screen has set its static data. */
    @Test
    public void recreatedWithoutTheirCharacterTheStepsClose() {
        // Clearing the static field puts the screen in the state of a new process. Passing a
        // Bundle to create makes it a restore, and the screen must finish instead of using the
        // missing data.
        ReflectionHelpers.setStaticField(CreatePartyDescriptionActivity.class, "characterData", null);
        assertTrue(Robolectric.buildActivity(CreatePartyDescriptionActivity.class).create(new Bundle()).get().isFinishing());
        ReflectionHelpers.setStaticField(CreatePartyBackgroundActivity.class, "character", null);
        assertTrue(Robolectric.buildActivity(CreatePartyBackgroundActivity.class).create(new Bundle()).get().isFinishing());
    }
}
