package com.lorvilor.bollaverdeliveapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.LoadingActivity;
import com.lorvilor.bollaverdeliveapp.activities.LoginActivity;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.model.ParameterStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Log in, lost password, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public StandIn standIn = new StandIn();
    private ParameterStore store;
    private LoginActivity login;

    @Before
    public void signedOut() {
        // Token "0" and jsonSchools "0" mark both the session and the school list as missing, so
        // LoadingActivity starts the login, which is built from that intent.
        store = standIn.store();
        store.updateParameter("token", "0");
        store.updateParameter("jsonSchools", "0");
        Intent next = shadowOf(Robolectric.buildActivity(LoadingActivity.class).setup().get()).getNextStartedActivity();
        login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private void submit(String code, String password) {
        Account.type(login, R.id.login_user, code);
        Account.type(login, R.id.login_password, password);
        login.findViewById(R.id.login_submit).performClick();
    }

    @Test
    public void theUserLogsInAndMainOpensWithTheLoadsStored() {
        // Spaces around the code are trimmed, since the stored codBV is plain "1001".
        submit(" 1001 ", "Prova1234");
        Intent next = StandIn.nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        String token = store.getParameter("token");
        // The server records every token it issues; the token stored by the app must map to user
        // 1001.
        assertEquals(Integer.valueOf(1001), standIn.state(s -> s.getAsJsonObject("tokens").get(token).getAsInt()));
        assertEquals("1001", store.getParameter("codBV"));
        // The login also stores the schools and the character list that later screens read.
        assertTrue(store.getParameter("jsonSchools").contains("Scuola della Fiamma"));
        assertTrue(store.getParameter("jsonCharactersList").contains("\"2004\""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void leftDuringTheLoginTheScreenIsFreeAgainOnReturn() {
        // Built without an intent, as when the user comes back to the login.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        login = screen.get();
        // Holding the server's monitor keeps its answer back until the screen has been paused and
        // stopped.
        synchronized (standIn.server) { // the answer would come after the user has left the app
            submit("1001", "Prova1234");
            screen.pause().stop();
        }
        screen.restart().start().resume();
        StandIn.settle();
        // The progress dialog of the interrupted login is gone after the return.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the login's progress
        // A second submit must still go through, so the screen is not left blocked by the earlier
        // request.
        submit("1001", "Prova1234");
        assertEquals(MainActivity.class.getName(), StandIn.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsRefused() {
        // A password of a single space counts as empty and is refused before anything is sent.
        submit("1001", " ");
        assertEquals(login.getString(R.string.login_data_empty), StandIn.message());
        submit("1001", "Prova12345");
        // A wrong password gets the server's refusal, shown as the wrong-data message.
        StandIn.until(() -> login.getString(R.string.connection_message_wrongdata).equals(StandIn.message()));
        // A refused login leaves the signed-out token and opens no screen.
        assertEquals("0", store.getParameter("token"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLostPasswordMailIsSentAndTheAnswerShown() {
        login.findViewById(R.id.login_password_lost).performClick();
        Dialog recover = ShadowDialog.getLatestDialog();
        ((TextView) recover.findViewById(R.id.recover_email)).setText("marco.rossi@example.org");
        recover.findViewById(R.id.recover_button).performClick();
        // The recovery dialog closes only once the server has answered.
        StandIn.until(() -> !recover.isShowing());
        assertTrue(StandIn.message().startsWith("Ti abbiamo inviato una e-mail all'indirizzo marco.rossi@example.org"));
        // The server recorded the request with the typed address.
        assertEquals("marco.rossi@example.org", standIn.state(s -> s.getAsJsonArray("recoveries").get(0).getAsJsonObject().get("email").getAsString()));

        login.findViewById(R.id.login_password_lost).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((TextView) again.findViewById(R.id.recover_email)).setText("nessuno@example.org");
        again.findViewById(R.id.recover_button).performClick();
        // For an address no user has, the server's message is shown.
        StandIn.until(() -> "Nessun utente è registrato con l'indirizzo nessuno@example.org.".equals(StandIn.message()));
        // The recovery dialog stays open so the user can correct the address.
        assertTrue(again.isShowing());
    }

    @Test
    public void theDrawerLogsOut() {
        MainActivity main = standIn.main(1001);
        RecyclerView drawer = main.findViewById(R.id.nav_recycler);
        // The logout item is found inside the drawer's list after MainActivity has settled.
        drawer.findViewById(R.id.nav_menu_logout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logging out writes the signed-out token and finishes MainActivity.
        assertEquals("0", store.getParameter("token"));
        assertTrue(main.isFinishing());
        // The login started after a logout stays open, since the token is already "0".
        assertFalse(Robolectric.buildActivity(LoginActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void offlineWithoutASessionTheLoginStays() {
        // No active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit("1001", "Prova1234");
        assertEquals(login.getString(R.string.login_noconnection), StandIn.message());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anAnswerThatIsNoBaseInfoIsNotStored() {
        // Pointing baseInfoUrl at loaderUrl makes the base info request receive another endpoint's
        // answer, which BaseInfoResponse cannot parse.
        store.updateParameter("baseInfoUrl", store.getParameter("loaderUrl"));
        submit("1001", "Prova1234");
        StandIn.settle();
        assertEquals("0", store.getParameter("jsonBaseInfo")); // what an offline start reads
    }
}
