/*
 * SkillsActivity serves several menu cells and reads which one from the Intent's int extra area,
 * which is 0 for base skills. The tests open the screen from the Intent the grid click started.
 * They find the list in the fragment tagged Skills and the detail in the one tagged SkillDetail,
 * and wait for an adapter before reading rows. Buying a skill recreates the screen, so the list is
 * fetched again afterwards. Spells first ask for a school, and the choice is confirmed and stored
 * before their list appears.
 */
package com.lorvilor.bollaverdeliveapp.characters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.lorvilor.bollaverdeliveapp.R;
import com.lorvilor.bollaverdeliveapp.StandIn;
import com.lorvilor.bollaverdeliveapp.activities.MainActivity;
import com.lorvilor.bollaverdeliveapp.activities.SkillsActivity;
import com.lorvilor.bollaverdeliveapp.fragments.CharacterMenuFragment;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Menu entries 0, 2 and 4 open SkillsActivity on base skills, spells and crafts. */
@RunWith(RobolectricTestRunner.class)
public class SkillsTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void baseSkillsAreListedSearchedAndBought() throws Exception {
        MainActivity main = standIn.main(1001);
        CharacterMenuFragment menu = Chars.open(main, "Aldric il Grigio");
        Intent intent = Chars.grid(main, menu, 0);
        // -1 comes back only when the extra is missing, which fails here.
        assertEquals(0, intent.getIntExtra("area", -1));
        ActivityController<SkillsActivity> screen = Robolectric.buildActivity(SkillsActivity.class, intent).setup();
        RecyclerView list = skills(screen);
        StandIn.until(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Uso delle armi corte", "Uso delle armi lunghe", "Pronto soccorso", "Seguire tracce", "Ambidestria"),
                Chars.names(list, R.id.skill_item_name));
        // "ARMI" finds the lowercase "armi" in two names, so the search ignores case.
        Chars.search(screen.get(), "ARMI");
        assertEquals(Arrays.asList("Uso delle armi corte", "Uso delle armi lunghe"), Chars.names(list, R.id.skill_item_name));
        Chars.search(screen.get(), "");

        // Ambidestria's requirement is not owned, so its detail opens with the purchase button
        // disabled.
        Chars.tap(list, R.id.skill_item_name, "Ambidestria", R.id.list_container); // its requirement is missing
        assertFalse(detail(screen).findViewById(R.id.skill_detail_purchase).isEnabled());
        // The detail sits on the back stack, so popping it returns to the list for the next tap.
        screen.get().getFragmentManager().popBackStackImmediate();

        Chars.tap(list, R.id.skill_item_name, "Seguire tracce", R.id.list_container);
        assertEquals("120", StandIn.text(detail(screen), R.id.skill_detail_cost));
        detail(screen).findViewById(R.id.skill_detail_purchase).performClick();
        assertEquals("Vuoi acquistare l'abilità SEGUIRE TRACCE?", StandIn.message());
        StandIn.confirm();
        // 120 taken from the free XP leaves 480, which the recreated screen's bottom sheet shows.
        StandIn.until(() -> StandIn.text(screen.get(), R.id.bottomsheet_experience).equals("480")); // the screen is recreated
        assertEquals(View.GONE, detail(screen).findViewById(R.id.skill_detail_purchase).getVisibility());
        // The purchase recreated the screen, so the list is looked up again rather than reused.
        RecyclerView owned = skills(screen);
        StandIn.until(() -> owned.getAdapter() != null);
        // An owned skill's status icon shows the fa_check glyph string.
        assertEquals(screen.get().getString(R.string.fa_check),
                StandIn.text(Chars.row(owned, R.id.skill_item_name, "Seguire tracce"), R.id.skill_item_status_icon));
        assertEquals(480, standIn.character(2001).get("PX_Lib").getAsInt());
        // the menu's offline copy follows the purchase
        assertEquals(480, new JSONObject(new JSONObject(standIn.store().getParameter("jsonCharactersList")).getString("2001")).getInt("PX_Lib"));
    }

    @Test
    public void spellsAskForASchoolAndCraftsAreListed() {
        MainActivity main = standIn.main(1001);
        CharacterMenuFragment menu = Chars.open(main, "Aldric il Grigio");
        ActivityController<SkillsActivity> spells = Robolectric.buildActivity(SkillsActivity.class, Chars.grid(main, menu, 2)).setup();
        // The school choice becomes visible only after the screen has loaded, so the test waits
        // for it.
        StandIn.until(() -> spells.get().findViewById(R.id.school_choice_layout).getVisibility() == View.VISIBLE);
        ((Spinner) spells.get().findViewById(R.id.school_choice_spinner)).setSelection(1); // Scuola del Gelo
        spells.get().findViewById(R.id.school_choice_submit).performClick();
        // Submitting the school asks for confirmation first; the spell list is loaded only after
        // that.
        StandIn.confirm();
        RecyclerView list = skills(spells);
        StandIn.until(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Tocco gelido", "Tempesta di neve"), Chars.names(list, R.id.skill_item_name));
        // Position 1 of the school spinner is stored as school 2.
        assertEquals(2, standIn.character(2001).get("school").getAsInt());

        ActivityController<SkillsActivity> crafts = Robolectric.buildActivity(SkillsActivity.class, Chars.grid(main, menu, 4)).setup();
        RecyclerView craftList = skills(crafts);
        StandIn.until(() -> craftList.getAdapter() != null);
        // Crafts use the same menu and character; only the grid cell differs.
        assertEquals(Arrays.asList("Fabbro", "Armaiolo"), Chars.names(craftList, R.id.skill_item_name));
    }

    private static RecyclerView skills(ActivityController<SkillsActivity> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        // No wait for the adapter here; each caller polls for it.
        return screen.get().getFragmentManager().findFragmentByTag("Skills").getView().findViewById(R.id.recyclerview);
    }

    private static View detail(ActivityController<SkillsActivity> screen) {
        Fragment detail = screen.get().getFragmentManager().findFragmentByTag("SkillDetail");
        return detail.getView();
    }

    /** The system recreates the screen in a new process, where no screen has set its static data. */
    @Test
    public void recreatedWithoutItsCharacterTheScreenCloses() {
        // Clears the static currentCharacter, then creates the screen with a non-null Bundle, the
        // restore path. The screen must finish rather than run without a character.
        ReflectionHelpers.setStaticField(SkillsActivity.class, "currentCharacter", null);
        assertTrue(Robolectric.buildActivity(SkillsActivity.class).create(new Bundle()).get().isFinishing());
    }
}
