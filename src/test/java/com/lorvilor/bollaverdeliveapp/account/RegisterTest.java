package com.lorvilor.bollaverdeliveapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.LoginActivity;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.SubscribeActivity;
import com.lorvilor.bollaverdeliveapp.fragments.RegisterStep1Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** SubscribeActivity's two steps register a new user, whose token LoginActivity then goes on with. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Null when the field shows no error, so assertNull can check that a field passed.
     */
    private static String error(View root, int id) {
        CharSequence error = ((TextView) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Step 1 filled with a valid password: the step 2 fragment's view. */
    private static View step2(SubscribeActivity subscribe) {
        Account.type(subscribe, R.id.subscribe_email, "anna.neri@example.org");
        Account.type(subscribe, R.id.subscribe_password, "Segreta12");
        Account.type(subscribe, R.id.subscribe_confirm_password, "Segreta12");
        ((Spinner) subscribe.findViewById(R.id.subscribe_howknows)).setSelection(1);
        subscribe.findViewById(R.id.subscribe_submit_button).performClick();
        // Lets the fragment transaction run, so the second step's fragment is attached and has a
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        return subscribe.getFragmentManager().findFragmentByTag("registerStep2").getView();
    }

    private static void fill(View form, int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    @Test
    public void aCompleteFormRegistersAndLoginGoesOnWithTheNewToken() {
        // Signed out, so the login stays on screen and offers registration.
        standIn.store().updateParameter("token", "0");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.login_register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        // Paused and stopped, as when the subscription screen covers the login.
        controller.pause().stop();
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class, next).setup().get();
        View form = step2(subscribe);
        fill(form, R.id.subscribe_name, "Anna");
        fill(form, R.id.subscribe_surname, "Neri");
        ((Spinner) form.findViewById(R.id.subscribe_gender)).setSelection(1);
        form.findViewById(R.id.subscribe_birth_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 3 is April, and the server receives birthDate "15-04-1992".
        picker.updateDate(1992, 3, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fill(form, R.id.subscribe_fiscalcode, "NRENNA92D55A944X");
        fill(form, R.id.subscribe_city, "Bologna");
        fill(form, R.id.subscribe_province, "BO");
        fill(form, R.id.subscribe_birth_city, "Ferrara");
        fill(form, R.id.subscribe_birth_province, "FE");
        ((CheckBox) form.findViewById(R.id.subscribe_privacy)).setChecked(true);
        form.findViewById(R.id.subscribe_submit).performClick();
        // 1004 is the new user's code, the next after the three seeded users; the test waits for
        // the message that reports it.
        StandIn.until(() -> StandIn.message() != null && StandIn.message().contains("1004"));
        // Index 3 is the fourth user, the one just registered.
        JsonElement registered = standIn.state(s -> s.getAsJsonArray("users").get(3).getAsJsonObject().get("registration").deepCopy());
        // The country was never changed, so it is the default "Italia"; the privacy box arrives as
        // the string "true".
        assertEquals(JsonParser.parseString("{\"birthProvince\":\"FE\",\"country\":\"Italia\",\"gender\":\"F\",\"city\":\"Bologna\",\"privacy\":\"true\","
                + "\"birthCity\":\"Ferrara\",\"birthDate\":\"15-04-1992\",\"password\":\"Segreta12\",\"province\":\"BO\",\"surname\":\"Neri\","
                + "\"knownAs\":\"Internet\",\"fiscalCode\":\"NRENNA92D55A944X\",\"name\":\"Anna\",\"email\":\"anna.neri@example.org\"}"), registered);
        // Confirming the dialog that reports the code finishes the subscription screen.
        StandIn.confirm();
        assertTrue(subscribe.isFinishing());

        // Back on the login, the app goes on by itself with the new session: the token starts with
        // "tok-1004-" and codBV is "1004".
        controller.restart().start().resume();
        assertEquals(MainActivity.class.getName(), StandIn.nextStarted(login).getComponent().getClassName());
        assertTrue(standIn.store().getParameter("token").startsWith("tok-1004-"));
        assertEquals("1004", standIn.store().getParameter("codBV"));
    }

    @Test
    public void step1KeepsThePasswordRule() {
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        Account.type(subscribe, R.id.subscribe_email, "anna.neri@example.org");
        // No digit in the password, and a confirmation that differs, so both fields show an error.
        Account.type(subscribe, R.id.subscribe_password, "abcdefgh");
        Account.type(subscribe, R.id.subscribe_confirm_password, "abcdefgX");
        subscribe.findViewById(R.id.subscribe_submit_button).performClick();
        View root = subscribe.getWindow().getDecorView();
        assertTrue(error(root, R.id.subscribe_password).startsWith("La password deve contenere almeno un numero"));
        assertEquals("Le password inserite non coincidono", error(root, R.id.subscribe_confirm_password));
        // With errors on the first step, the second step is never added.
        assertNull(subscribe.getFragmentManager().findFragmentByTag("registerStep2"));

        RegisterStep1Fragment step1 = (RegisterStep1Fragment) subscribe.getFragmentManager().findFragmentByTag("registerStep1");
        // Accepted and refused inputs as the check sees them: a letter and a digit with at least
        // eight characters pass, the symbols !@#$% are allowed, while only letters, only digits,
        // four characters, or a password containing & are all refused.
        assertTrue(step1.isValidPassword("abcdefg1") && step1.isValidPassword("Ab1!@#$%"));
        assertFalse(step1.isValidPassword("abcdefgh") || step1.isValidPassword("12345678") || step1.isValidPassword("abc1")
                || step1.isValidPassword("abcdef1&"));
    }

    @Test
    public void step2NeedsItsFieldsAndThePrivacyBox() {
        View form = step2(Robolectric.buildActivity(SubscribeActivity.class).setup().get());
        // An empty submit marks the required fields; the fiscal code is required while the country
        // is left at its default.
        form.findViewById(R.id.subscribe_submit).performClick();
        assertEquals("Campo obbligatorio", error(form, R.id.subscribe_name));
        assertEquals("Campo obbligatorio", error(form, R.id.subscribe_fiscalcode));

        ((Spinner) form.findViewById(R.id.subscribe_country)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.findViewById(R.id.subscribe_fiscalcode).isEnabled());
        for (int id : new int[] {R.id.subscribe_name, R.id.subscribe_surname, R.id.subscribe_birth_date, R.id.subscribe_city,
                R.id.subscribe_province, R.id.subscribe_birth_city, R.id.subscribe_birth_province}) fill(form, id, "X");
        form.findViewById(R.id.subscribe_submit).performClick();
        // A disabled fiscal code is no longer required, so it shows no error.
        assertNull(error(form, R.id.subscribe_fiscalcode));
        // With every field filled, the unchecked privacy box is the only thing that still blocks
        // the submit.
        assertEquals("Per proseguire è necessario accettare le condizioni", error(form, R.id.subscribe_privacy));
        // Still only the three seeded users, so no refused form reached the server.
        assertEquals(Integer.valueOf(3), standIn.state(s -> s.getAsJsonArray("users").size()));

        // offline, a complete form only tells, and its progress goes away
        ((CheckBox) form.findViewById(R.id.subscribe_privacy)).setChecked(true);
        shadowOf((ConnectivityManager) form.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.findViewById(R.id.subscribe_submit).performClick();
        assertEquals("Nessuna connessione a internet: impossibile scaricare i dati aggiornati.", StandIn.message());
        // After the offline refusal, no progress dialog is left showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
