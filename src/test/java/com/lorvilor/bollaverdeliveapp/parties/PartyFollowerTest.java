/*
 * Checks that the character menu opens the follower screen for a party member, and that this
 * screen shows the party's name and description. It also checks that the screen finishes when it
 * is recreated without the static partySource it reads. Both tests rely on the StandIn rule and
 * reuse helpers from PartySelectionTest and PartyLeaderTest.
 */
package com.lorvilor.bollaverdeliveapp.parties;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Bundle;

import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.PartyFollowerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PartyFollowerTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void followParty() throws Exception {
        // User 1001 signs in and taps this character's party item; the returned intent is the one
        // the menu started.
        Intent intent = PartySelectionTest.partyItem(standIn, 1001, "Brom Piediveloci");
        // The component is checked first, so a wrong screen choice fails here rather than in the
        // text checks below.
        assertEquals(PartyFollowerActivity.class.getName(), intent.getComponent().getClassName());
        // The dispatcher count taken before the screen exists is handed to close below, along with
        // the controller.
        long dispatchers = StandIn.dispatchers();
        ActivityController<PartyFollowerActivity> screen = Robolectric.buildActivity(PartyFollowerActivity.class, intent).setup();
        // texts walks the whole window depth-first, so the list holds the title, the party name
        // and the description in layout order.
        assertEquals(List.of("Il mio gruppo", "Guardia della Torre", "Da tre generazioni la Guardia sorveglia il confine settentrionale."),
                PartyLeaderTest.texts(screen.get().getWindow().getDecorView(), new ArrayList<>()));
        StandIn.close(screen, dispatchers);
    }

    /** The system recreates the screen in a new process, where no screen has set its static data. */
    @Test
    public void recreatedWithoutItsCharacterTheScreenCloses() {
        ReflectionHelpers.setStaticField(PartyFollowerActivity.class, "partySource", null);
        // With partySource null, as in a new process, creating the screen from a Bundle must end
        // with it finishing.
        assertTrue(Robolectric.buildActivity(PartyFollowerActivity.class).create(new Bundle()).get().isFinishing());
    }
}
