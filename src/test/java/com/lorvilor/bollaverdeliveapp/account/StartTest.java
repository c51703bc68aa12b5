/*
 * Runs LoadingActivity on ParameterStore values set by each test, then checks which activity it
 * starts next. With a token other than "0" and a network, the start goes through the loads into
 * MainActivity, filling codBV, jsonBaseInfo, jsonSettings, jsonSchools and jsonCharactersList. A
 * token of "0" leads to LoginActivity, and a token with no active network leads to MainActivity
 * flagged with connectionError. The last test points baseInfoUrl at another endpoint, showing that
 * an answer of the wrong kind leaves jsonBaseInfo at "0".
 */
package com.lorvilor.bollaverdeliveapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.LoadingActivity;
import com.lorvilor.bollaverdeliveapp.activities.LoginActivity;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher with a stored token runs the three loads and opens MainActivity; without one, or offline, it doesn't load. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void aStoredTokenLoadsThenMainOpens() {
        ParameterStore store = standIn.store();
        // Set to "0" first, so the assertions below prove that this start wrote these keys and
        // that they were not left over.
        for (String key : new String[] {"codBV", "jsonBaseInfo", "jsonSchools", "jsonCharactersList"}) store.updateParameter(key, "0");
        store.updateParameter("token", "tok-1001");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = StandIn.nextStarted(loading);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so the assertion fails when the extra is missing as well as when it
        // is true.
        assertFalse(next.getBooleanExtra("connectionError", true));
        assertTrue(loading.isFinishing());
        assertEquals("1001", store.getParameter("codBV"));
        assertTrue(store.getParameter("jsonBaseInfo").contains("\"Cognome\":\"Rossi\""));
        assertTrue(store.getParameter("jsonSettings").contains("Nuove notizie"));
        assertTrue(store.getParameter("jsonSchools").contains("Scuola della Fiamma"));
        assertTrue(store.getParameter("jsonCharactersList").contains("\"2001\""));
        // A MainActivity built from that same intent must stay open on the data just stored.
        assertFalse(Robolectric.buildActivity(MainActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void withoutTokenLoginOpensAndOfflineMainOpensFromTheStore() {
        standIn.store().updateParameter("token", "0");
        Intent next = shadowOf(Robolectric.buildActivity(LoadingActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 tells an absent extra apart from an explicit resetToken of 0; a
        // password change in SettingsTest sends 1.
        assertEquals(0, next.getIntExtra("resetToken", -1));

        standIn.store().updateParameter("token", "tok-1001");
        // With no active network, the start opens MainActivity from what is already stored, and
        // connectionError is set.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        next = shadowOf(Robolectric.buildActivity(LoadingActivity.class).setup().get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so only an explicit true passes.
        assertTrue(next.getBooleanExtra("connectionError", false));
    }

    @Test
    public void anAnswerThatIsNoBaseInfoIsNotStored() {
        standIn.store().updateParameter("token", "tok-1001");
        // Pointing baseInfoUrl at loaderUrl makes the base-info request get an answer of another
        // kind.
        standIn.store().updateParameter("baseInfoUrl", standIn.store().getParameter("loaderUrl"));
        Robolectric.buildActivity(LoadingActivity.class).setup();
        StandIn.settle();
        assertEquals("0", standIn.store().getParameter("jsonBaseInfo")); // what an offline start reads
    }
}
