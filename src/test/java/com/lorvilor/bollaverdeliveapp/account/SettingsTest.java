/*
 * Drives SettingsActivity through Robolectric against the StandIn rule's state, across both tabs.
 * The profile tab edits the first user's mail and password. The settings tab's switches post
 * values, which the tests read back from the server-side user and from the ParameterStore's
 * jsonSettings. Each test starts from open(), where standIn.loaded(1001) runs before the activity
 * is built, so the activity finds what the start's loads stored for that account. Server-side
 * checks go through user(), a deep copy of the first user, so a later change to the state cannot
 * alter a value already read.
 */
package com.lorvilor.bollaverdeliveapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.LoginActivity;
import com.lorvilor.bollaverdeliveapp.activities.SettingsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Profile and notification settings: SettingsActivity's two tabs, as the drawer opens it after the start's loads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own StandIn, with its
     * own state and store.
     */
    @Rule
    public StandIn standIn = new StandIn();
    /**
     * Set by open() before each test, and built again by the long-list test after it rewrites the
     * settings list.
     */
    private SettingsActivity settings;

    @Before
    public void open() {
        // Must come before buildActivity, because setup() runs onCreate, which reads the data that
        // the loads stored.
        standIn.loaded(1001);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private JsonElement user() {
        // The copy is taken inside state(), so the returned tree is detached from the server-side
        // user that later posts modify.
        return standIn.state(s -> s.getAsJsonArray("users").get(0).deepCopy());
    }

    @Test
    public void theProfileShowsTheAccountAndSavesItsChanges() {
        assertEquals("Marco Rossi", StandIn.text(settings, R.id.profile_name));
        assertEquals("Iscritto dal 21-03-2015", StandIn.text(settings, R.id.profile_subscription));
        assertEquals("12-06-1990", StandIn.text(settings, R.id.profile_birth));
        assertEquals("marco.rossi@example.org", StandIn.text(settings, R.id.profile_email));

        // The new password and its confirmation differ, so the first click stops at the mismatch
        // message and saves nothing.
        Account.type(settings, R.id.profile_email, "marco.r@example.org");
        Account.type(settings, R.id.profile_password, "Nuova1234");
        Account.type(settings, R.id.profile_confirm_password, "Nuova4321");
        settings.findViewById(R.id.profile_confirm_button).performClick();
        assertEquals(settings.getString(R.string.profile_password_notmatch), StandIn.message());
        // With the password empty, the mismatch check no longer applies and only the mail is
        // saved, which is announced by data_changed rather than profile_data_changed.
        Account.type(settings, R.id.profile_password, "");
        settings.findViewById(R.id.profile_confirm_button).performClick();
        StandIn.until(() -> settings.getString(R.string.data_changed).equals(StandIn.message()));
        assertEquals("marco.r@example.org", user().getAsJsonObject().get("Mail").getAsString());

        // A matching new password is announced by profile_data_changed. Once confirmed, it logs
        // the user out: LoginActivity starts with resetToken 1, the stored token becomes "0" (the
        // value StartTest uses for no token), and the activity finishes.
        Account.type(settings, R.id.profile_password, "Nuova1234");
        Account.type(settings, R.id.profile_confirm_password, "Nuova1234");
        settings.findViewById(R.id.profile_confirm_button).performClick();
        StandIn.until(() -> settings.getString(R.string.profile_data_changed).equals(StandIn.message()));
        assertEquals("Nuova1234", user().getAsJsonObject().get("password").getAsString());
        StandIn.confirm();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("resetToken", 0));
        assertEquals("0", standIn.store().getParameter("token"));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aSwitchOrTheMasterSwitchIsPostedAndKept() {
        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling the main looper lets the page chosen by setCurrentItem be laid out before its
        // RecyclerView and master switch are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = settings.findViewById(R.id.recyclerview);
        Switch all = settings.findViewById(R.id.settings_set_all);
        assertEquals(4, list.getChildCount()); // "Generale" and the three settings of a user who isn't staff
        assertEquals("Messaggi", StandIn.text(list.getChildAt(3), R.id.settings_item_voice));
        assertFalse(all.isChecked());

        ((Switch) list.getChildAt(3).findViewById(R.id.settings_item_switch)).setChecked(true);
        // Turning the fourth row on also checks the master switch, and the change reaches the
        // server's user settings under key "3".
        assertTrue(all.isChecked());
        StandIn.until(() -> user().getAsJsonObject().getAsJsonObject("settings").get("3").getAsString().equals("1"));

        all.setChecked(false);
        // Waits until no Valore of "1" remains in the locally stored settings, so the master's
        // change has been written before the server side is compared.
        StandIn.until(() -> standIn.store().getParameter("jsonSettings").contains("\"Valore\":\"1\"") == false);
        // The master switch posted "0" for every shown row. Key "4" is not among the rows shown to
        // a user who isn't staff, so it keeps its "1".
        assertEquals(JsonParser.parseString("{\"1\":\"0\",\"2\":\"0\",\"3\":\"0\",\"4\":\"1\"}"), user().getAsJsonObject().get("settings"));
        for (int i = 1; i < 4; i++) assertFalse(((Switch) list.getChildAt(i).findViewById(R.id.settings_item_switch)).isChecked());
    }

    @Test
    public void aLongListWithARowWithoutSwitchScrollsAndPostsNothing() {
        JsonElement before = standIn.state(s -> { // a row that is not a switch, then 30 switches, on and off in turn
            JsonArray list = new JsonArray();
            JsonObject values = s.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonObject("settings");
            // i runs from 0 to 30 inclusive, giving 31 rows with codes 10 to 40. Row 0 is a Testo
            // row, and rows 1 to 30 alternate values through i % 2: code 11 is "1", code 12 is
            // "0", and so on.
            for (int i = 0; i <= 30; i++) {
                JsonObject row = s.getAsJsonArray("settingsList").get(0).getAsJsonObject().deepCopy();
                row.addProperty("Cod_set", 10 + i);
                row.addProperty("Etichetta", i == 0 ? "Avvisi del gioco" : "Voce " + i);
                row.addProperty("Vista", i == 0 ? "Testo" : "Switch");
                list.add(row);
                values.addProperty(String.valueOf(10 + i), String.valueOf(i % 2));
            }
            // The usual rows follow the 31 new ones, so the list is far taller than the screen and
            // must scroll.
            list.addAll(s.getAsJsonArray("settingsList"));
            s.add("settingsList", list);
            // A copy of the values as they were before any activity ran, compared at the end.
            return values.deepCopy();
        });
        // The state changed after open(), so the data is loaded and the activity built again for
        // it to see the new list.
        standIn.loaded(1001);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ViewPager) settings.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = settings.findViewById(R.id.recyclerview);
        // Child 1, because child 0 is the Generale header row.
        assertEquals("Avvisi del gioco", StandIn.text(list.getChildAt(1), R.id.settings_item_voice));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.settings_item_switch).getVisibility());

        // The local copy before scrolling; scrolling must leave both it and the server-side values
        // unchanged.
        String stored = standIn.store().getParameter("jsonSettings");
        for (int i = 0; i < 20; i++) list.scrollBy(0, 200); // recycled rows are bound to other settings
        // StandIn.settle runs before the comparisons, so a post started while scrolling would
        // already show up in them.
        StandIn.settle();
        assertEquals(before, user().getAsJsonObject().get("settings"));
        assertEquals(stored, standIn.store().getParameter("jsonSettings"));
    }
}
