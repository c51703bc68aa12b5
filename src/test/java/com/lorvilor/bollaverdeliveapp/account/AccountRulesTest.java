/*
 * Checks ErrorDialogHelper's handling of server errors, from messages to a forced sign-out, and
 * the key set that BaseInfoResponse needs before it parses anything.
 */
package com.lorvilor.bollaverdeliveapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.LoginActivity;
import com.lorvilor.bollaverdeliveapp.model.BaseInfoResponse;
import com.lorvilor.bollaverdeliveapp.utils.ErrorDialogHelper;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the account jobs rest on: the server errors' handling and the base info every screen parses. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Builds an error that carries a network response with the given status and body, as Volley
     * would for an HTTP failure.
     */
    private static VolleyError error(int status, String body) {
        return new VolleyError(new NetworkResponse(status, body.getBytes(), false, 0, Collections.emptyList()));
    }

    @Test
    public void handleErrorShowsTheServerMessageOrSignsOut() {
        // A token of "0" means signed out, so LoginActivity stays open instead of moving on.
        standIn.store().updateParameter("token", "0");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ErrorDialogHelper helper = new ErrorDialogHelper(activity);
        // A 400 reads the message from the "error" key, and true means the helper handled the
        // error.
        assertTrue(helper.handleError(error(400, "{\"error\":\"Dati non validi\"}")));
        assertEquals("Dati non validi", StandIn.message());
        // A 500 reads the message from the "Message" key instead.
        assertTrue(helper.handleError(error(500, "{\"Message\":\"Errore del server\"}")));
        assertEquals("Errore del server", StandIn.message());
        // An error with no network response is left to the caller, so the result is false.
        assertFalse(helper.handleError(new VolleyError("timeout")));

        standIn.store().updateParameter("token", "tok-1001");
        // With a real token stored, a 401 signs the user out: the token goes back to "0", the
        // screen finishes and a new login is started.
        assertTrue(helper.handleError(error(401, "{\"Message\":\"Sessione scaduta\"}")));
        assertEquals("0", standIn.store().getParameter("token"));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("deadToken", 0));
        // The login started with deadToken set to 1 asks the user to enter the data again.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertEquals(activity.getString(R.string.login_reinsert_data), StandIn.message());
    }

    @Test
    public void baseInfoNeedsEveryKey() throws Exception {
        // "characters" starts as a plain string and is replaced by an array further down.
        JSONObject json = new JSONObject().put("Cod_BV", 1001).put("isStaff", false).put("characters", "[]");
        // Every key is given its own name as its value, so getSurvey returning "Questionario"
        // shows which key it is read from.
        for (String key : new String[] {"Nome", "Cognome", "Alphacode", "Mail", "Data_isc", "Citta", "Provincia", "Nascita", "Assicurazione",
                "UltEvento", "lastPlay", "Questionario", "Abilitato", "MainPG", "Contatore", "numChar", "Immagine"}) json.put(key, key);
        assertEquals("Questionario", new BaseInfoResponse().fromJson(json.toString()).getInfo().getSurvey());
        JSONObject character = new JSONObject().put("Cod_PG", 2001).put("Cod_BV", 1001);
        for (String key : new String[] {"Alphacode", "Nome_PG", "Livello", "Abilitato", "Deceduto", "Iscritto", "Image"}) character.put(key, key);
        json.put("characters", new JSONArray().put(character));
        // A character with its keys in place parses, and its id comes from Cod_PG.
        assertEquals(2001, new BaseInfoResponse().fromJson(json.toString()).getCharacters().get(0).getCharacterId());

        json.remove("UltEvento");
        // Removing a single required key, UltEvento here, makes the whole parse give null instead
        // of a partial object.
        assertNull(new BaseInfoResponse().fromJson(json.toString()));
        assertNull(new BaseInfoResponse().fromJson(""));
    }
}
