/*
 * Drives CreateCharActivity and checks both the form's live XP total and what reaches the server
 * state. The first test follows the full round trip. The drawer's + starts the form for a result,
 * and the filled form posts the character. The test then reads it back as the last entry of the
 * state's characters array, hands the form's result to MainActivity and waits for the new
 * character's menu. The other two tests build the form alone after standIn.loaded. One checks how
 * race, nobility and defect move the total and gate the submit; the other checks the staff-only
 * level and career spinners.
 */
package com.lorvilor.bollaverdeliveapp.characters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.CreateCharActivity;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.fragments.CharacterMenuFragment;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The drawer's + opens the creation form; the new character comes back and its menu opens. */
@RunWith(RobolectricTestRunner.class)
public class CreateCharTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void drawerPlusCreatesACharacterAndOpensItsMenu() {
        MainActivity main = standIn.main(1001);
        // The drawer must be laid out before findViewById can reach the + icon inside its rows.
        StandIn.tap(StandIn.laidOut(main.findViewById(R.id.nav_recycler)).findViewById(R.id.nav_icon_createpg));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The form is started for a result under request code 60, and receiveResult below answers
        // that same started intent.
        assertEquals(60, started.requestCode);

        // The form is built from the intent MainActivity started, so whatever extras it carries
        // reach the form.
        CreateCharActivity form = Robolectric.buildActivity(CreateCharActivity.class, started.intent).setup().get();
        ((EditText) form.findViewById(R.id.createpg_name)).setText("Ilda la Rossa");
        ((Spinner) form.findViewById(R.id.createpg_race)).setSelection(2); // Nano, 950 XP
        ((Spinner) form.findViewById(R.id.createpg_defect)).setSelection(1); // Zoppo, +100
        // Spinner selections reach their listeners through the main Looper, so the total is
        // recalculated only once the Looper has idled.
        shadowOf(Looper.getMainLooper()).idle();
        // 950 for Nano plus 100 for Zoppo gives 1050, shown with a dot as the thousands separator.
        assertEquals("1.050", StandIn.text(form, R.id.create_initial_px));
        form.findViewById(R.id.createpg_submit).performClick();
        // Submitting is asynchronous; the form finishing is the sign that the server accepted the
        // character.
        StandIn.until(form::isFinishing);

        // Relies on the server appending new characters, so the newest is the last element.
        JsonObject created = standIn.state(s -> last(s.getAsJsonArray("characters")));
        assertEquals("Ilda la Rossa", created.get("Nome_PG").getAsString());
        assertEquals("Nano", created.get("Razza").getAsString());
        assertEquals(1050, created.get("PX_Lib").getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Delivers the form's result to MainActivity as a return from the form would, and that
        // delivery is what opens the new character's menu.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        StandIn.later(300);
        CharacterMenuFragment menu = (CharacterMenuFragment) main.getFragmentManager().findFragmentById(R.id.main_fragment_container);
        StandIn.until(() -> menu.character != null);
        // The header shows the name followed by the Cod_PG the server assigned, in brackets, so
        // the expected text is built from the created record rather than from a fixed number.
        assertEquals("Ilda la Rossa (" + created.get("Cod_PG").getAsInt() + ")", StandIn.text(menu.getView(), R.id.charmenu_header_name));
    }

    @Test
    public void totalFollowsTheChoicesAndGuardsTheSubmit() {
        // No MainActivity here: the form is built directly, with no intent extras and only
        // standIn.loaded's stored data behind it.
        standIn.loaded(1001);
        CreateCharActivity form = Robolectric.buildActivity(CreateCharActivity.class).setup().get();
        View submit = form.findViewById(R.id.createpg_submit), warning = form.findViewById(R.id.createpg_initialpx_error);
        assertEquals("1.000", StandIn.text(form, R.id.create_initial_px)); // Umano, no flaw
        assertEquals(View.GONE, form.findViewById(R.id.create_png_section).getVisibility()); // not staff

        ((Spinner) form.findViewById(R.id.createpg_race)).setSelection(4); // Mezzodrago: 1.100, nobility 1.200
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.createpg_nobility).performClick();
        assertEquals("Nobiltà: -1.200px", StandIn.text(form, R.id.createpg_nobility));
        // 1100 for Mezzodrago minus 1200 for nobility leaves -100. A negative total disables
        // submit and shows the warning.
        assertEquals("-100", StandIn.text(form, R.id.create_initial_px));
        assertFalse(submit.isEnabled());
        assertEquals(View.VISIBLE, warning.getVisibility());

        ((Spinner) form.findViewById(R.id.createpg_defect)).setSelection(2); // Analfabeta, +150
        shadowOf(Looper.getMainLooper()).idle();
        // Adding Analfabeta's 150 to -100 gives 50, which is not negative, so submit is enabled
        // again and the warning hides.
        assertEquals("50", StandIn.text(form, R.id.create_initial_px));
        assertTrue(submit.isEnabled());
        assertEquals(View.GONE, warning.getVisibility());

        int before = standIn.state(s -> s.getAsJsonArray("characters").size());
        // A blank name is refused at once: the field shows the error, the form stays open and the
        // state's character count does not change.
        submit.performClick(); // no name
        assertEquals(form.getString(R.string.create_name_error), ((EditText) form.findViewById(R.id.createpg_name)).getError().toString());
        assertFalse(form.isFinishing());
        assertEquals(before, (int) standIn.state(s -> s.getAsJsonArray("characters").size()));
    }

    @Test
    public void staffChoosesLevelAndCareer() {
        // 1002 sees the png section that 1001 does not, so the staff-only spinners can be set.
        standIn.loaded(1002);
        CreateCharActivity form = Robolectric.buildActivity(CreateCharActivity.class).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.create_png_section).getVisibility());
        ((EditText) form.findViewById(R.id.createpg_name)).setText("Guardia del passo");
        ((Spinner) form.findViewById(R.id.createpg_level)).setSelection(6);
        ((Spinner) form.findViewById(R.id.createpg_career)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.createpg_submit).performClick();
        StandIn.until(form::isFinishing);
        JsonObject created = standIn.state(s -> last(s.getAsJsonArray("characters")));
        // Level spinner position 6 is stored as Livello "7", a string; career position 1 is stored
        // as the number 2.
        assertEquals("7", created.get("Livello").getAsString());
        assertEquals(2, created.get("career").getAsInt()); // Mercante
    }

    /**
     * An empty array makes index -1 throw IndexOutOfBoundsException. The deep copy is what leaves
     * the state call, so later changes in the state do not show in it.
     */
    private static JsonObject last(com.google.gson.JsonArray list) {
        JsonElement e = list.get(list.size() - 1);
        return e.getAsJsonObject().deepCopy();
    }
}
