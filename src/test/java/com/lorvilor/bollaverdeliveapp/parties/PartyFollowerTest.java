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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PartyFollowerTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void followParty() throws Exception {
        Intent intent = PartySelectionTest.partyItem(standIn, 1001, "Brom Piediveloci");
        assertEquals(PartyFollowerActivity.class.getName(), intent.getComponent().getClassName());
        PartyFollowerActivity activity = Robolectric.buildActivity(PartyFollowerActivity.class, intent).setup().get();
        assertEquals(List.of("Il mio gruppo", "Guardia della Torre", "Da tre generazioni la Guardia sorveglia il confine settentrionale."),
                PartyLeaderTest.texts(activity.getWindow().getDecorView(), new ArrayList<>()));
    }

    /** The system recreates the screen in a new process, where no screen has set its static data. */
    @Test
    public void recreatedWithoutItsCharacterTheScreenCloses() {
        ReflectionHelpers.setStaticField(PartyFollowerActivity.class, "party", null);
        assertTrue(Robolectric.buildActivity(PartyFollowerActivity.class).create(new Bundle()).get().isFinishing());
    }
}
